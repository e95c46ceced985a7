/*
 * Hosts a recommendation list fragment for one teacher and passes it the teacher id and name from
 * the launching intent. The send button and a manual-login refresh are both forwarded to that
 * fragment. When the user leaves by the navigation button or system back, the fragment's deletion
 * and refresh flags go back to the caller as a RESULT_OK result, and its page-up and page-down
 * counts are logged. listFragment is assigned in addRecommendFragment during onCreate, before the
 * send listener is registered, so every later handler finds it set.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.StaticLogUtils;
import unnamed.TeacherRecommendListFragment;

/**
 * 推荐界面
 */
public class TeacherRecommendActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacherrecommend);
        countText = (TextView) this.findViewById(R.id.activity_teacherrecommend_tv_count);
        sendButton = (Button) this.findViewById(R.id.activity_teacherrecommend_btn_send);
        rootLayout = (RelativeLayout) this.findViewById(R.id.activity_teacherrecommend_rl);
        setNaviHeadTitle("推荐");
        addRecommendFragment();

        //老师推荐菜单发送按钮
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StaticLogUtils.logPageEvent(TeacherRecommendActivity.this, "teacher_recommend_list", "recommend_click");
                // Guards the forward so a click while no fragment is attached only logs the event.
                if (listFragment != null) {
                    listFragment.onRecommendClick();
                }
            }
        });

    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        Intent it = new Intent();
        // The fragment's flags go into the result intent so the calling screen can decide whether
        // to reload; without a fragment the result is still RESULT_OK but carries no extras.
        if (listFragment != null) {
            it.putExtra("deleteFlag", listFragment.isDeleted);
            it.putExtra("refreshFlag", listFragment.needRefresh);
            StaticLogUtils.logEventWithParam(TeacherRecommendActivity.this, "teacher_recommend_list", "page_up",
                    "cnt", listFragment.pageUpCount + "");
            StaticLogUtils.logEventWithParam(TeacherRecommendActivity.this, "teacher_recommend_list", "page_down",
                    "cnt", listFragment.pageDownCount + "");
        }
        // The result is set before delegating to the base handler, so it is already in place if
        // that handler finishes the activity.
        setResult(RESULT_OK, it);
        StaticLogUtils.logPageEvent(TeacherRecommendActivity.this, "teacher_recommend_list", "back_click");
        super.onLeftNaviBtnClick(v);
    }

    /**
     * 加载推荐的fragment
     */
    private void addRecommendFragment() {

        FragmentManager fm = getFragmentManager();
        listFragment = TeacherRecommendListFragment.newInstance();
        Bundle bundle = new Bundle();
        // A missing teacherId extra reaches the fragment as -1, and a missing name reaches it as
        // null.
        bundle.putLong("teacherId", getIntent().getLongExtra("teacherId", -1));
        bundle.putString("teacherName", getIntent().getStringExtra("teacherName"));
        listFragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is also kept in listFragment, so the button and back handlers call it
        // directly instead of looking it up by tag.
        transaction.replace(R.id.flCommentList, listFragment, "TeacherRecommendActivity");
        transaction.commit();
    }

    @Override
    protected void doRefershByMaualLogin() {
        if (listFragment != null)
            listFragment.onRefresh();
    }

    /**
     * Returns the same result extras and page counts as onLeftNaviBtnClick, but does not log the
     * back_click event.
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        if (listFragment != null) {
            it.putExtra("deleteFlag", listFragment.isDeleted);
            it.putExtra("refreshFlag", listFragment.needRefresh);
            StaticLogUtils.logEventWithParam(TeacherRecommendActivity.this, "teacher_recommend_list", "page_up",
                    "cnt", listFragment.pageUpCount + "");
            StaticLogUtils.logEventWithParam(TeacherRecommendActivity.this, "teacher_recommend_list", "page_down",
                    "cnt", listFragment.pageDownCount + "");
        }
        setResult(RESULT_OK, it);
        // Activity's default back handling finishes the activity, so the result must already be
        // set here.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Assigned once in addRecommendFragment; every use is null-checked.
     */
    TeacherRecommendListFragment listFragment;

    /**
     * countText, sendButton and rootLayout are looked up in onCreate; of the three, only
     * sendButton is used in this class.
     */
    public TextView countText;

    public Button sendButton;

    public RelativeLayout rootLayout;

}
