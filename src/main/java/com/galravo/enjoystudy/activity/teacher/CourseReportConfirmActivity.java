/*
 * Opens the ordering fragment in its confirmation form for a class course, with courseType fixed
 * at 2. Every order detail comes from an intent extra: teacher and class course ids, unit price,
 * hour count, total and title. A serialized recommendation-code check result is passed along as
 * promoInfo.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.TuiJianCodeANDClassCourseCheckVO;

import unnamed.CourseOrderFragment;

public class CourseReportConfirmActivity extends BaseActivity {

	private TuiJianCodeANDClassCourseCheckVO tuijianCodeInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_fragment);
		MyApplication.getInstance().getActivityStack().add(this);
		// getSerializableExtra yields null when "tuijianCodeInfo" was not supplied, and that null
		// is passed on unchanged as the fragment's promoInfo.
		tuijianCodeInfo = (TuiJianCodeANDClassCourseCheckVO)getIntent().getSerializableExtra("tuijianCodeInfo");
		showConfirmFragment();
	}

	private void showConfirmFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		CourseOrderFragment listFragment = CourseOrderFragment.newInstance();
		long teacherID = getIntent().getLongExtra("teacherID", 0);
		double hourCount = getIntent().getDoubleExtra("hourCount", 0);
		
		double price = getIntent().getDoubleExtra("price", 0);
		String courseName = getIntent().getStringExtra("courseName");
		double allPrice = getIntent().getDoubleExtra("allPrice", 0);
		String courseTitle = getIntent().getStringExtra("courseTitle");
		long classCourseID = getIntent().getLongExtra("classCourseID", 0);
		listFragment.price = price;
		listFragment.courseType = 2;
		listFragment.teacherId = teacherID;
		
		listFragment.courseName = courseName;
		listFragment.hourCount = hourCount;
		// amount is taken as given from the "allPrice" extra; it is not recomputed here from price
		// times hourCount.
		listFragment.amount = allPrice;
		listFragment.courseDesc = courseTitle;
		listFragment.promoInfo = tuijianCodeInfo;
		listFragment.classCourseId = classCourseID;
		transaction
				.replace(R.id.flCommentList, listFragment, "CourseReportConfirmActivity");
		transaction.commit();
	}
}
