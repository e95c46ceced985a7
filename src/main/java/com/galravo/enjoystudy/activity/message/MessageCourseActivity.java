/*
 * Hosts the course list: onCreate sets a fragment layout, and showCourseList puts the
 * CourseMainFragment from initExtras into the flCommentList container with replace, so only that
 * one fragment is shown there.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.CourseMainFragment;

public class MessageCourseActivity extends BaseActivity
{
	@Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.activity_base_fragment);
		showCourseList();
	}

	private void showCourseList() 
	{
		final FragmentManager fm = getFragmentManager();
		CourseMainFragment listFragment = CourseMainFragment.initExtras();
		FragmentTransaction transaction = fm
				.beginTransaction();
		// Any code that finds this fragment by tag must use exactly this string.
		transaction
				.replace(R.id.flCommentList, listFragment, "MessageCourseAdapterActivity");
		transaction.commit();
		
	}
	
}
