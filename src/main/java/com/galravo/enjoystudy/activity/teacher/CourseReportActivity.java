/*
 * Shows a course screen inside the shared fragment-container layout, choosing the fragment and its
 * inputs from the launching intent. The "typeCourse" extra picks the branch: 2 opens a course
 * detail view for a class course, while 1 and 0 both open the ordering fragment, priced from
 * "onePrice" or "expPrice" respectively. Intent extras are copied straight into public fields of
 * the new fragment, which then replaces the container's content.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;

import unnamed.CourseDetailFragment;
import unnamed.CourseOrderFragment;

public class CourseReportActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_fragment);

		// Registers this activity in the application-wide activity stack before any fragment is
		// shown.
		MyApplication.getInstance().getActivityStack().add(this);
		showCourseFragment();

	}

	private void showCourseFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// A missing "typeCourse" extra defaults to 1, so a plain launch opens the ordering
		// fragment at the "onePrice" price. Any value other than 0, 1 or 2 adds no fragment and
		// commits an empty transaction.
		int type = getIntent().getIntExtra("typeCourse", 1);
		if (type == 2) {
			CourseDetailFragment listFragment = CourseDetailFragment
					.newInstance();
			int fromType = getIntent().getIntExtra("fromType", 0);
			listFragment.mode = fromType;
			listFragment.teacherId = getIntent().getLongExtra("teacherID", 0L);
			listFragment.classCourseId = getIntent().getLongExtra(
					"classCourseID", 0L);
			transaction.replace(R.id.flCommentList, listFragment,
					"CourseReportActivity");
		} else if (type == 1) {

			CourseOrderFragment listFragment = CourseOrderFragment
					.newInstance();
			long teacherID = getIntent().getLongExtra("teacherID", 0L);
			int subjectID = getIntent().getIntExtra("subjectID", 0);
			double onePrice = getIntent().getDoubleExtra("onePrice", 0);
			String courseName = getIntent().getStringExtra("courseName");
			listFragment.price = onePrice;
			// courseType records the branch value next to the price taken for it: 1 here, 0 in the
			// branch below, which also sets no subject id.
			listFragment.courseType = type;
			listFragment.teacherId = teacherID;
			listFragment.subjectId = subjectID;
			listFragment.courseName = courseName;
			transaction.replace(R.id.flCommentList, listFragment,
					"CourseReportActivity");
		} else if (type == 0) {

			CourseOrderFragment listFragment = CourseOrderFragment
					.newInstance();
			long teacherID = getIntent().getLongExtra("teacherID", 0L);
			double expPrice = getIntent().getDoubleExtra("expPrice", 0);
			String courseName = getIntent().getStringExtra("courseName");
			listFragment.price = expPrice;
			listFragment.courseType = type;
			listFragment.teacherId = teacherID;
			listFragment.courseName = courseName;
			transaction.replace(R.id.flCommentList, listFragment,
					"CourseReportActivity");
		}
		transaction.commit();
	}
}
