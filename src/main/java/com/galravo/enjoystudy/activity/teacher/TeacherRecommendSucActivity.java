/*
 * Confirms a successful teacher recommendation by showing the text from the "recommend" extra. It
 * also offers a share dialog built from the SaveRecommendVO in the "recommendShare" extra. Each
 * time the screen finishes, it broadcasts an action so that other components can react to the
 * completed recommendation.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.SaveRecommendVO;

import unnamed.DialogUtils;

/**
 * 名师推荐成功页面
 */
public class TeacherRecommendSucActivity extends BaseActivity implements View.OnClickListener {

    private TextView contentText;
    private String recommendText;
    private SaveRecommendVO shareVO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_recommend_suc);
        recommendText = getIntent().getStringExtra("recommend");
        shareVO = (SaveRecommendVO) getIntent().getSerializableExtra("recommendShare");
        setupViews();
    }

    private void setupViews() {
        setNaviHeadTitle("推荐成功");
        contentText = (TextView) findViewById(R.id.tv_recommend_suc_content);
        contentText.setText(recommendText);
    }

    /**
     * Does nothing when either the share data or its shareNode is missing; otherwise the node's
     * title, description, image URL and link fill the dialog, with the screen width sizing it.
     */
    public void onShareClick(View view) {
        if (shareVO != null && shareVO.shareNode != null) {
            DialogUtils.showScoreShareDialog(this, mScreenWidth, shareVO.shareNode.title, shareVO.shareNode.desc, shareVO.shareNode.imgUrl,
                    shareVO.shareNode.link, null, null);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void finish() {
        // Sent from finish itself, so the broadcast fires however the screen is closed, before the
        // activity is torn down.
        sendBroadcast(new Intent("TeacherRecommendSucActivity_recommend"));
        super.finish();
    }
}
