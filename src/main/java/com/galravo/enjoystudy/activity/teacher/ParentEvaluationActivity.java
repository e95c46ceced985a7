/*
 * Shows parent evaluations of a teacher by placing a comment fragment, built from the teacher id
 * and "ParentNumber" extras, into the shared fragment container.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.CourseCommentFragment4;

public class ParentEvaluationActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_fragment);
		showFragment();

	}

	private void showFragment() {
		String parentNumber = "";
		long teacherId = 0;
		Intent intent = getIntent();
		// With no intent the fragment gets teacher id 0 and an empty parent number. With an intent
		// that lacks the extras it gets -1 and null instead.
		if (intent != null) {
			teacherId = intent.getLongExtra("teacherId", -1);
			parentNumber = intent.getStringExtra("ParentNumber");
		}
		FragmentManager fm = getFragmentManager();
		CourseCommentFragment4 listFragment = CourseCommentFragment4.newInstance(teacherId, parentNumber);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.flCommentList, listFragment, "ParentEvaluationActivity");
		transaction.commit();
	}

}
