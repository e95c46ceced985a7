/*
 * Hosts GroupNoticeListFragment as the screen's content, passes it the groupId extra and forwards
 * activity results to it.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.GroupNoticeListFragment;
import unnamed.StaticLogUtils;

/**
 * 群公告列表页面
 * 
 */
public class GroupNoticeListActivity extends BaseActivity
{
	private GroupNoticeListFragment noticeFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		initFragment();
	}
	
	private void initFragment(){
		FragmentManager fm = getFragmentManager();
		
		noticeFragment = GroupNoticeListFragment.newInstance();
		Bundle args = new Bundle();
		// groupId from the launching Intent goes to the fragment through its arguments; a missing
		// extra passes null.
		String groupId = getIntent().getStringExtra("groupId");
		args.putString("groupId", groupId);
		noticeFragment.setArguments(args);
		
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.flCommentList, noticeFragment, "GroupNoticeListActivity");
		transaction.commit();
	}
    
	@Override
	public void onLeftNaviBtnClick(View v)
	{
		super.onLeftNaviBtnClick(v);
		// Logged after super has handled the back navigation.
		StaticLogUtils.logPageEvent(this,
				"contacts_group_detail_notice",
				"back_click");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment receives activity results through this forward; noticeFragment is null only
		// if initFragment has not run.
		if (noticeFragment != null) {
			noticeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
