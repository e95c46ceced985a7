/*
 * Shows the comment record of one course: the teacher's comment and the student's own comment with
 * score, stars and tags, plus a share button. Up to two requests run, both keyed by the "courseID"
 * extra: code 0 fetches the comment detail and is skipped when the caller passes a ready
 * CommentDetailVO with "isUnrequestData", while code 1 always fetches share data. updateUi
 * dispatches on the code, storing commentDetail before showCommentDetail renders it, and storing
 * shareInfo, which onShareClick needs before it opens the share dialog.
 */
package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CommentDetailVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.ExpandGridView;
import com.galravo.enjoystudy.widget.StarCommentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.LabelAdapter;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * 查看课程评价页面(Activity)
 */
public class LookCourseCommentActivity extends BaseActivity {
    
    private LinearLayout contentLayout;
    private ImageView teacherHeadIcon;
    private TextView teacherName;
    private TextView teacherComment;
    private ImageView studentHeadIcon;
    private TextView studentName;
    private TextView studentComment;
    private TextView studentAppendComment;
    private TextView scoreText;
    private StarCommentView starView;
    private TextView scoreView;
    private TextView shareView;
    /**
     * Read from the intent's "courseID" extra in initViews and sent by both the comment and share
     * requests.
     */
    private String courseId;
    private CommentDetailVO commentDetail;
    private ShareVO shareInfo;
    private ExpandGridView labelGrid;
    private LabelAdapter labelAdapter;
    /**
     * Backing list shared with labelAdapter, so tags are added to this instance and the adapter
     * notified rather than the list being replaced.
     */
    private List<String> labels = new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookcoursecomment);
        initViews();
    }
    
    public void initViews() {
        setNaviHeadTitle("课程评价");
        // courseId must be read before either request is built, since both put it in their
        // parameters.
        courseId = getIntent().getStringExtra("courseID");
        teacherHeadIcon = (ImageView) findViewById(R.id.iv_teacherheadicon);
        teacherName = (TextView) findViewById(R.id.tv_teachername);
        teacherComment = (TextView) findViewById(R.id.tv_teachercomment);
        studentHeadIcon = (ImageView) findViewById(R.id.iv_studentheadicon);
        studentName = (TextView) findViewById(R.id.tv_studentname);
        studentComment = (TextView) findViewById(R.id.tv_studentcomment);
        studentAppendComment = (TextView) findViewById(R.id.tv_studentappendcomment);
        scoreText = (TextView) findViewById(R.id.tv_scoretext);
        starView = (StarCommentView) findViewById(R.id.star);
        scoreView = (TextView) findViewById(R.id.tv_score);
        shareView = (TextView) findViewById(R.id.tv_share);
        contentLayout = (LinearLayout) findViewById(R.id.activity_lookcoursecomment_ll);
        labelGrid = (ExpandGridView) findViewById(R.id.gv_labellist);
        labelAdapter = new LabelAdapter(this, labels);
        labelGrid.setAdapter(labelAdapter);
        // With "isUnrequestData" true, the detail comes from the "commentDetailVO" serializable
        // extra and is rendered at once; no progress bar or comment request is used.
        if (getIntent().getBooleanExtra("isUnrequestData", false)) {// 如果直接有数据传入就不请求评论详情数据
            commentDetail = (CommentDetailVO) getIntent().getSerializableExtra("commentDetailVO");
            showCommentDetail();
        }
        else {
            requestCommentDetail();
        }
        // Share data is requested in both cases, whichever way the comment detail arrives.
        requestShareInfo();
    }
    
    // 加载课程评价数据
    public void requestCommentDetail() {
        try {
            // The progress bar is shown before the request is built and hidden again if building
            // or sending throws; otherwise updateUi hides it.
            showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            bundle.putString("courseID", courseId);
            String url = host + "/v3/student/course/coursecommentinfov4";
            Handler handler = getDefaultNetworkHandler();
            request.setNeedAttachedAuthId(false);
            request.requestPost(url, 0, bundle, null, handler);
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }
    
    // 加载分享数据
    public void requestShareInfo() {
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            bundle.putString("courseID", courseId);
            // The share endpoint gets a fixed type "1" alongside the course id.
            bundle.putString("type", "1");
            String url = host + "/v3/common/data/share";
            Handler handler = getDefaultNetworkHandler();
            request.setNeedAttachedAuthId(false);
            request.requestPost(url, 1, bundle, null, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 网络请求回调
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        // Hidden on every response, including the share response, so whichever of the two requests
        // returns first closes the bar.
        hideProgressBar();
        if (flag == 0) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject.optInt("status") == 200) {
                    JSONObject json = jsonObject.optJSONObject("data");
                    // When status is 200 but "data" is missing, commentDetail keeps its earlier
                    // value; showCommentDetail still runs and hides the content if that value is
                    // null.
                    if (json != null) {
                        commentDetail = CommentDetailVO.buildBeanFromJson(json);
                    }
                    showCommentDetail();
                }
                else {
                    showToast(jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (flag == 1) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject.optInt("status") == 200) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        // Only the nested "shareNode" object is parsed; without "data" shareInfo
                        // stays null and the share button does nothing.
                        JSONObject json = jsonData.optJSONObject("shareNode");
                        shareInfo = ShareVO.buildFromJson(json);
                    }
                }
                else {
                    showToast(jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // 展示页面数据
    public void showCommentDetail() {
        // With no detail the whole content area is hidden; otherwise each section is shown or
        // hidden by its own status flag, and each text by whether it is empty.
        if (commentDetail == null) {
            contentLayout.setVisibility(View.GONE);
        }
        else {
            // 渲染老师评价组件
            if (commentDetail.teacherCommentStatus == 1) {
                // 头像加载
                AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(commentDetail.teacherHeadPic, 100, 100), teacherHeadIcon, R.drawable.default_avatar, null);
                // 老师名称
                if (!StringUtil.isEmpty(commentDetail.teacherName)) {
                    teacherName.setText(commentDetail.teacherName + "的评价");
                    teacherName.setVisibility(View.VISIBLE);
                }
                else teacherName.setVisibility(View.GONE);
                // 老师评价内容
                if (!StringUtil.isEmpty(commentDetail.teacherCommentContent)) {
                    teacherComment.setText(commentDetail.teacherCommentContent);
                    teacherComment.setVisibility(View.VISIBLE);
                }
                else teacherComment.setVisibility(View.GONE);
                findViewById(R.id.ll_teachercomment).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.ll_teachercomment).setVisibility(View.GONE);
            }
            // 渲染学生评价组件
            if (commentDetail.studentCommentStatus == 1) {
                // 学生头像
                if (MyApplication.getInstance().userInfo != null) AsyncImgLoadEngine.getInstance()
                        .loadImage(BitmapUtil.getThumbnailUrl(MyApplication.getInstance().userInfo.headPic, 100, 100), studentHeadIcon, R.drawable.default_avatar, null);
                // 学生名称
                studentName.setText("我的评价");
                // 学生评价内容
                if (!StringUtil.isEmpty(commentDetail.studentCommentContent)) {
                    studentComment.setText(commentDetail.studentCommentContent);
                    studentComment.setVisibility(View.VISIBLE);
                }
                else studentComment.setVisibility(View.GONE);
                // 学生追加评价内容
                if (!StringUtil.isEmpty(commentDetail.studentCommentAppendContent)) {
                    studentAppendComment.setText("[追加] " + commentDetail.studentCommentAppendContent);
                    studentAppendComment.setVisibility(View.VISIBLE);
                }
                else studentAppendComment.setVisibility(View.GONE);
                // The star index is zero-based, so score − 1 is truncated to int: score 4.0 gives
                // 3, and 4.5 also gives 3 since the fraction is dropped; the text shows the raw
                // score, e.g. "4.5分".
                starView.setCheck((int) (commentDetail.score - 1.0));
                scoreView.setText(commentDetail.score + "分");
                // Tags are shown only when the list is non-null and non-empty; otherwise the grid
                // is hidden.
                if (commentDetail.tagList != null && commentDetail.tagList.size() > 0) {
                    labels.addAll(commentDetail.tagList);
                    labelAdapter.notifyDataSetChanged();
                    labelGrid.setVisibility(View.VISIBLE);
                }
                else labelGrid.setVisibility(View.GONE);
                findViewById(R.id.ll_studentcomment).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.ll_studentcomment).setVisibility(View.GONE);
            }
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
    
    // 分享按钮点击
    public void onShareClick(View v) {
        // Does nothing until the share response has filled shareInfo; the dialog gets its title,
        // description, image and link, sized by mScreenWidth.
        if (shareInfo != null) {
            DialogUtils.showScoreShareDialog(this, mScreenWidth, shareInfo.title, shareInfo.desc, shareInfo.imgUrl, shareInfo.link, null, null);
        }
    }
}
