/*
 * Lists every session of a class course, taken from the ClassCourseStudentDetailVO in the cvo
 * extra, by inflating one row per CourseTimeVO into a LinearLayout. Each row shows the date with
 * start and end times, with the session's status text in a second view. With no course or no
 * sessions, the container stays empty.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ClassCourseStudentDetailVO;
import com.galravo.enjoystudy.vo.CourseTimeVO;

public class ClassCourseTimeListedActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_time_listed);
		showCourseTimes();
	}

	private void showCourseTimes() {
		setNaviHeadTitle("授课时间");
		LinearLayout container = (LinearLayout) findViewById(R.id.timeListContainer);
		container.removeAllViews();

		ClassCourseStudentDetailVO cvo = (ClassCourseStudentDetailVO) this
				.getIntent().getSerializableExtra("cvo");
		container.removeAllViews();
		if (cvo != null && cvo.courseTimeList != null
				&& cvo.courseTimeList.size() > 0) {
			for (int i = 0; i < cvo.courseTimeList.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_list_createonetoonesuccess, null);
				TextView date = (TextView) view
						.findViewById(R.id.item_list_createonetoonesuccess_dateTxt);
				TextView time = (TextView) view
						.findViewById(R.id.item_list_createonetoonesuccess_timeTxt);
				CourseTimeVO tvo = cvo.courseTimeList.get(i);
				// Date and time range share one text view, joined by a tab and spaces, and the
				// start and end times are separated by " - ".
				date.setText(tvo.courseDate + "\t   " + tvo.courseStartTime
						+ " - " + tvo.courseEndTime);
				time.setText(tvo.statusText);
				container.addView(view);
			}
		}

	}
}
