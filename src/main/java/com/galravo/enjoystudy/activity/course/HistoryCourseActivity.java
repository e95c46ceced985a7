/*
 * Shows the history course list by placing a CourseListFragment3 in the layout's container and
 * forwarding the caller's course type to it.
 */
package com.galravo.enjoystudy.activity.course;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.CourseListFragment3;

/**
 * 历史课程列表(Activity)
 */
public class HistoryCourseActivity extends BaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historycourse);
        initFragment();
    }
    
    private void initFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        CourseListFragment3 listFragment = new CourseListFragment3();
        Bundle bundle = new Bundle();
        // 课程类型值
        bundle.putInt("type", getIntent().getIntExtra("type", 0));
        listFragment.setArguments(bundle);
        transaction.replace(R.id.flComment, listFragment, "HistoryCourseActivity");
        transaction.commit();
    }
}
