/*
 * Hosts one TeacherTabFragment in the base fragment layout, passing it the launching intent's
 * "isSearch" flag, which is false when absent.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.TeacherTabFragment;

/**
 * 教师列表
 */
public class TeacherListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		addListFragment();
	}

	private void addListFragment() {
		FragmentManager fm;
		FragmentTransaction ft;
		fm = this.getFragmentManager();
		TeacherTabFragment listFragment = TeacherTabFragment.newInstance(getIntent().getBooleanExtra("isSearch",false));
		ft = fm.beginTransaction();
		// replace removes any fragment already in flCommentList, and the tag lets the fragment be
		// looked up later.
		ft.replace(R.id.flCommentList, listFragment, "TeacherListAdapterActivity");
		ft.commit();
	}
}
