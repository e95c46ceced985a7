/*
 * Shows a teacher's pennant list by placing SilkFlagFragment, given the intent's teacherId, into
 * flCommentList, and forwards the send button to that fragment. Leaving by the navigation button
 * or by system back returns RESULT_OK carrying the fragment's deleteSucceeded and needRefresh as
 * "deleteFlag" and "refreshFlag", after logging its scroll counters.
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

import unnamed.SilkFlagFragment;
import unnamed.StaticLogUtils;

public class SilkFlagActivity extends BaseActivity{

    /**
     * Created in initFragment during onCreate, before the click listener is set; both exit paths
     * read its flags.
     */
    private SilkFlagFragment commentFragment;

    public TextView countView;
    public Button sendButton;
    public TextView priceView;
    public RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silkflag);
        countView = (TextView) findViewById(R.id.activity_silkflag_tv_count);
        sendButton = (Button) findViewById(R.id.activity_silkflag_btn_send);
        priceView = (TextView) findViewById(R.id.activity_silkflag_tv_price);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_silkflag_rl);
        setNaviHeadTitle("锦旗");
        initFragment();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event logs the teacher id, or -1 when the intent has none.
                StaticLogUtils.logEventWithParam(SilkFlagActivity.this,"teacher_banner_list","banner_click","teacherid",""+getIntent().getLongExtra("teacherId", -1));
                // The send button hands the click to the fragment, and does nothing if the fragment
                // was not created.
                if(commentFragment != null){
                    commentFragment.onSendClick();
                }
            }
        });
    }

    @Override
    public void onLeftNaviBtnClick(View v){
        // The result is always set with RESULT_OK; when the fragment is missing the intent carries
        // no extras.
        Intent it = new Intent();
        if(commentFragment != null){
            it.putExtra("deleteFlag"   , commentFragment.deleteSucceeded);
            it.putExtra("refreshFlag"   , commentFragment.needRefresh);
            // The page_up event carries scrollDownCount and page_down carries scrollUpCount.
            StaticLogUtils.logEventWithParam(this, "teacher_banner_list","page_up","cnt",""+commentFragment.scrollDownCount);
            StaticLogUtils.logEventWithParam(this, "teacher_banner_list","page_down","cnt",""+commentFragment.scrollUpCount);
        }
        setResult(RESULT_OK,it);
        StaticLogUtils.logPageEvent(this,"teacher_banner_list","back_click");
        super.onLeftNaviBtnClick(v);
    }

    /**
     * replace leaves only this fragment in the container; commit schedules the transaction, so it
     * runs after this method returns.
     */
    private void initFragment() {
        FragmentManager fm = getFragmentManager();

        commentFragment = SilkFlagFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putLong("teacherId",getIntent().getLongExtra("teacherId", -1));
        commentFragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.flCommentList, commentFragment, "SilkFlagActivity");
        transaction.commit();
    }

    /**
     * Builds the same result as the navigation button, so the caller gets the flags whichever way
     * the user leaves; only this path skips the back_click event.
     */
    public void onBackPressed(){
        Intent it = new Intent();
        if(commentFragment != null){
            it.putExtra("deleteFlag"   , commentFragment.deleteSucceeded);
            it.putExtra("refreshFlag"   , commentFragment.needRefresh);
            StaticLogUtils.logEventWithParam(this, "teacher_banner_list","page_up","cnt",""+commentFragment.scrollDownCount);
            StaticLogUtils.logEventWithParam(this, "teacher_banner_list","page_down","cnt",""+commentFragment.scrollUpCount);

        }
        setResult(RESULT_OK,it);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
