package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.CourseListFragment2;

/**
 * Only a holder for the course list fragment.
 */
public class CourseActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_content_view);
		
		CourseListFragment2 courseListFragment = new CourseListFragment2();
		// replace keeps base_content_view down to this single fragment.
		getFragmentManager().beginTransaction().replace(R.id.base_content_view, courseListFragment).commit();
	}
	
}
