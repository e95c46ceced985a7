/*
 * Hosts a single CircleFragment, put into the base_content_view container with replace in
 * onCreate; the activity adds no behavior of its own.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.CircleFragment;

public class MessageActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_content_view);
		CircleFragment messageFragment = new CircleFragment();
		getFragmentManager().beginTransaction().replace(R.id.base_content_view, messageFragment).commit();
	}
}
