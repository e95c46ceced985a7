/*
 * Hosts a group talk list fragment in the shared fragment layout, passing it the caller's
 * "teacherId" extra.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.GroupTalkListFragment;

public class TieziListActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_fragment);
		initFragment();

	}

	private void initFragment(){
		FragmentManager fm =getFragmentManager();
		GroupTalkListFragment listFragment = GroupTalkListFragment.newInstance();
		Bundle bundle = new Bundle();
		// A missing extra becomes -1.
		bundle.putLong("teacherId",getIntent().getLongExtra("teacherId",-1));
		listFragment.setArguments(bundle);
		FragmentTransaction transaction = fm.beginTransaction();
		// Runs on every onCreate, including recreation, so a new fragment replaces any restored
		// one under this tag.
		transaction.replace(R.id.flCommentList, listFragment, "GroupTalkActivity");
		transaction.commit();
	}

}
