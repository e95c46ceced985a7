/*
 * Shows a read-only list of course times passed in the "datas" intent extra, with a one-line
 * summary built from intent extras. Pull-to-refresh, load-more and auto-load are all switched off,
 * so the list only ever holds the data it was started with.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.CourseTimeVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import unnamed.CourseTimeAdapter;

public class CourseArrangementActivity extends BaseActivity {

    private PullListView pullListView;
    private TextView finishCourseText;
    private ArrayList<CourseTimeVO> courseTimes= new ArrayList<CourseTimeVO>();
    private CourseTimeAdapter courseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_course_info);
        // A missing extra becomes an empty list, so size() and the adapter always get a list.
        courseTimes = (ArrayList<CourseTimeVO>) getIntent().getSerializableExtra("datas");
        if(courseTimes==null){
            courseTimes = new ArrayList<CourseTimeVO>();
        }
        int over=getIntent().getIntExtra("over", 0);
        // The lesson count comes from the list length, not from an extra. For example, 5 items
        // with hourcount 7.5 and over 2 gives "共5节课/7.5小时,已结束2节课".
        int size=courseTimes.size();
        double hourcount=getIntent().getDoubleExtra("hourcount", 0);
        setNaviHeadTitle("课程安排");
        finishCourseText = (TextView) findViewById(R.id.tvFinishCourse);
        int totalHour=getIntent().getIntExtra("totalHour", 0);
        int finishHour=getIntent().getIntExtra("finishHour", 0);
        finishCourseText.setText("共"+size+"节课/"+hourcount+"小时,已结束"+over+"节课");
        pullListView = (PullListView) findViewById(R.id.lv);
        courseAdapter = new CourseTimeAdapter(this, courseTimes);
        pullListView.setAdapter(courseAdapter);
        pullListView.setPullRefreshEnable(false);
        pullListView.setPullLoadEnable(false);
        pullListView.supportAutoLoad(false);

    }

}
