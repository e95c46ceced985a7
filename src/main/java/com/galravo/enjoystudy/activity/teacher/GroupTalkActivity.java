/*
 * Hosts the group-talk list fragment in the shared fragment container. The teacher id from the
 * "teacherId" intent extra, or -1 when it is absent, reaches the fragment through its arguments
 * bundle under the same key.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.GroupTalkListFragment;

public class GroupTalkActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_base_fragment);
		
		showListFragment();

	}
	
	private void showListFragment() {
		FragmentManager fm = getFragmentManager();
		GroupTalkListFragment listFragment = GroupTalkListFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putLong("teacherId", getIntent().getLongExtra("teacherId", -1));
		// Arguments are attached before the transaction adds the fragment, as the platform
		// requires.
		listFragment.setArguments(bundle);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.flCommentList, listFragment, "GroupTalkActivity");
		transaction.commit();
	}
}
