/*
 * Hosts a CourseCommentFragment3 in the flCommentList container of a plain fragment layout through
 * the platform FragmentManager. The activity itself holds no data.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.CourseCommentFragment3;

public class CommentShowActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment);
		addFragment();
	}

	private void addFragment() {
		FragmentManager fm = this.getFragmentManager();
		CourseCommentFragment3 listFragment = CourseCommentFragment3
				.newInstance();
		FragmentTransaction transation = fm.beginTransaction();
		// replace removes whatever the container already holds, so only one fragment remains even
		// when onCreate runs again.
		transation.replace(R.id.flCommentList, listFragment,
				"CommentShowAdapterActivity");
		transation.commit();
	}

}
