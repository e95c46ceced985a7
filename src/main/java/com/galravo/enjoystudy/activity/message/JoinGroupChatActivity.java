/*
 * Shows a join screen for a group chat: it titles the bar and binds an icon, a title and a count
 * view from its layout, but nothing here fills those views.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

public class JoinGroupChatActivity extends BaseActivity {

	private ImageView iconView;

	private TextView titleView;

	private TextView countView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_groupchat);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("加入");
		iconView = (ImageView) findViewById(R.id.iv_icon);
		titleView = (TextView) findViewById(R.id.tv_title);
		countView = (TextView) findViewById(R.id.tv_count);
	}

	/**
	 * Public and taking a single View, so it can be wired up as a click handler; it only shows a
	 * toast.
	 */
	public void onJoinGroupChatClick(View view) {
		showToast("加入群聊");
	}

}
