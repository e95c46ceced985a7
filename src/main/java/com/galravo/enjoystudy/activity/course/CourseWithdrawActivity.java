/*
 * Hosts the course withdrawal form: the course passed in the intent under "course" is handed to a
 * WithdrawFragment as its arguments. The toolbar back button and the system back key share one
 * rule: pop a fragment from the back stack if there is one, otherwise leave the screen.
 */
package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.vo.CourseListVO;

import unnamed.WithdrawFragment;

/**
 * 课程退班申请页面
 */
public class CourseWithdrawActivity extends TransStatusBarBaseActivity implements View.OnClickListener {
    
    /** 传入的课程 */
    private CourseListVO course;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = (CourseListVO) getIntent().getSerializableExtra("course");
        setContentView(R.layout.activity_course_withdraw);
        setNaviLeftButton(R.drawable.back_icon);
        WithdrawFragment withdrawFragment = new WithdrawFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", course);
        withdrawFragment.setArguments(bundle);
        // Tagged with the fragment's simple class name so it can be found again by that tag.
        getFragmentManager().beginTransaction().replace(R.id.content, withdrawFragment, WithdrawFragment.class.getSimpleName()).commit();
        setNavigationOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() == 0) CourseWithdrawActivity.this.finish();
                else getFragmentManager().popBackStack();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) super.onBackPressed();
        else getFragmentManager().popBackStack();
    }
    
    
    @Override
    public void onClick(View v) {
    }
}
