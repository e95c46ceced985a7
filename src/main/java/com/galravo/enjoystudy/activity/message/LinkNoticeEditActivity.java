/*
 * Hosts the announcement-editing fragment for a quoted announcement. onCreate sets the layout,
 * title and back button. It then passes the launching intent's "groupId" string and serialized
 * "annc" announcement to a new fragment as arguments under the same keys, and puts that fragment
 * into the flCommentList container.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.AnncDetailVO;

import unnamed.GroupNoticeEditFragment;

/**
 * 编辑引用公告
 */
public class LinkNoticeEditActivity extends BaseActivity{
	/**
	 * 编辑公告内容
	 */
	private GroupNoticeEditFragment noticeFragment;

	private String groupId;
	private AnncDetailVO announcement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_notice_fragment);
		setNaviHeadTitle("引用公告");
		setNaviLeftButton(R.drawable.back_icon);
		showNoticeFragment();
	}

	private void showNoticeFragment() {
		// A missing extra is forwarded to the fragment as null.
		groupId = getIntent().getStringExtra("groupId");
		announcement = (AnncDetailVO) getIntent().getSerializableExtra("annc");
		final FragmentManager fm = getFragmentManager();
		noticeFragment = GroupNoticeEditFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		bundle.putSerializable("annc",announcement);
		noticeFragment.setArguments(bundle);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.flCommentList, noticeFragment, "LinkNoticeEditActivity");
		transaction.commit();
	}

}
