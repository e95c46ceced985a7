/*
 * FragmentActivity base that calls EMChatManager.activityResumed after each onResume.
 */
package com.galravo.enjoystudy.chat;

import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMChatManager;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}

}
