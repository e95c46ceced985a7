/*
 * Hosts a teacher comment fragment and passes it the teacher id, student id, score, starting
 * comment index and single-student flag from the launching intent as fragment arguments. The user
 * can leave through the navigation back button or the system back key. Either way, the fragment's
 * two scroll counters are logged as teacher_evaluate events before the default handling runs.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.StaticLogUtils;
import unnamed.TeacherCommentFragment;

public class TeacherCommentActivity extends BaseActivity{

    private TeacherCommentFragment commentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_content_view);
        long teacherId = getIntent().getLongExtra("teacherId", 0);
        // studentId defaults to -1 rather than 0 when the extra is absent, and the fragment
        // receives that value unchanged.
        long studentId = getIntent().getLongExtra("studentId", -1);
        double score = getIntent().getDoubleExtra("score", 0);
        int loadStudentCommentIndex = getIntent().getIntExtra("loadStudentCommentIndex", 0);
        boolean isSingleStudentComment = getIntent().getBooleanExtra("isSingleStudentComment", false);
        Bundle arg = new Bundle();
        arg.putLong("teacherId", teacherId);
        arg.putLong("studentId", studentId);
        arg.putDouble("score", score);
        arg.putInt("loadStudentCommentIndex", loadStudentCommentIndex);
        arg.putBoolean("isSingleStudentComment", isSingleStudentComment);
        commentFragment = new TeacherCommentFragment();
        commentFragment.setArguments(arg);
        // replace puts the fragment into the base_content_view container and removes any fragment
        // already there.
        getFragmentManager().beginTransaction().replace(R.id.base_content_view, commentFragment).commit();

    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        if(commentFragment != null){
            // The counts are logged before super runs, while the fragment reference still holds
            // the final scroll totals.
            StaticLogUtils.logEventWithParam(this, "teacher_evaluate","page_up","cnt",""+commentFragment.scrollDownCount);
            StaticLogUtils.logEventWithParam(this, "teacher_evaluate","page_down","cnt",""+commentFragment.scrollUpCount);
        }
        super.onLeftNaviBtnClick(v);
    }

    @Override
    public void onBackPressed() {
        if(commentFragment != null){
            StaticLogUtils.logEventWithParam(this, "teacher_evaluate","page_up","cnt",""+commentFragment.scrollDownCount);
            StaticLogUtils.logEventWithParam(this, "teacher_evaluate","page_down","cnt",""+commentFragment.scrollUpCount);
        }
        super.onBackPressed();
    }
}
