/*
 * Shown after a pennant is sent. On creation it broadcasts two refresh actions, one for a teacher
 * detail page and one for the pennant list, and reads the share data passed as "shareNode". The
 * share handler opens a share dialog with that data and does nothing when it is absent.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ShareNewVO;

import unnamed.DialogUtils;

public class SilkFlagSendSucActivity extends BaseActivity implements View.OnClickListener {

    private Button sendButton;
    ShareNewVO shareInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silk_flag_send_suc);
        shareInfo = (ShareNewVO) getIntent().getSerializableExtra("shareNode");
        sendRefreshBroadcasts();
    }

    /**
     * The broadcasts go out as soon as the page is created, before any user action; this method
     * also binds sendButton.
     */
    private void sendRefreshBroadcasts() {
        sendBroadcast(new Intent("intent.action.teacherdetail.REFRESHFLAG"));
        sendBroadcast(new Intent("SILKFLAGFRAGMENTREFRESH"));
        sendButton = (Button) findViewById(R.id.btn_send_flag);
    }

    public void onShareClick(View v){
        if(shareInfo != null)
            DialogUtils.showScoreShareDialog(this,mScreenWidth,shareInfo.title,shareInfo.desc,shareInfo.imgUrl,shareInfo.link,null,null);
    }

    @Override
    public void onClick(View arg0) {

    }
}
