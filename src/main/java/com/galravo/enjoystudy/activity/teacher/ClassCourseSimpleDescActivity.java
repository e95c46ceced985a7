/*
 * Shows the introduction text of a class course passed in as a ClassCourseStudentDetailVO under
 * the cvo extra, and leaves the text view unchanged when no course was passed.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ClassCourseStudentDetailVO;

public class ClassCourseSimpleDescActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_course);
		showCourseDesc();
	}

	private void showCourseDesc() {
		setNaviHeadTitle("课程简介");
		TextView tvDesc = (TextView) findViewById(R.id.tvDesc);
		ClassCourseStudentDetailVO cvo = (ClassCourseStudentDetailVO) this
				.getIntent().getSerializableExtra("cvo");
		// the detail may not be loaded yet when this screen is opened
		if (cvo != null) {
			// A null intro shows as empty text, because TextView treats null as an empty string.
			tvDesc.setText(cvo.intro);
		}
	}
}
