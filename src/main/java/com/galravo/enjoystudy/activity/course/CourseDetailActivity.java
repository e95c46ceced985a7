/*
 * Shows the details of a one-to-one or class course loaded from the server, and lets the student
 * ask for a refund. requestData sends a request whose request code equals its loadType: 0 loads
 * one-to-one detail, 1 loads class detail and 2 cancels the course. updateUi receives the response
 * under the same loadType, checks for status 200 and fills the views. A successful cancel reloads
 * the detail chosen by courseStatus. updateStatus turns the numeric status into a label, locks the
 * action area and, for one-to-one statuses 0 to 2, shows a refund button that onRightNaviBtnClick
 * answers with a dialog built from the last loaded one2OneDetail.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseDetailVO;
import com.galravo.enjoystudy.vo.One2OneCourseDetailVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.DialogUtils;
import unnamed.StringUtil;

/**
 * @Description: 一对一，班课通用课程详情活动
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read after a successful cancel to choose what to reload: 2 reloads class detail (type 1), 0
     * or 1 reload one-to-one detail (type 0), and any other value reloads nothing.
     */
    private int courseStatus;

    //课程ID
    private long courseId;

    //老师头像
    private RoundAngleImageView teacherHead;
    //老师姓名
    private TextView teacherName;
    //课程时间
    private TextView courseTime;
    //所在地
    private TextView address;
    //年级科目
    private TextView gradeSubjectText;
    //评价状态
    private TextView commentStatus;
    //课程状态
    private TextView statusText;
    /**
     * Made non-clickable by lockActions for statuses 0, 1, 2 and 4.
     */
    private LinearLayout actionLayout;

    /**
     * Set from a type-0 response; while it is null, a click on the right navigation button does
     * nothing.
     */
    private One2OneCourseDetailVO one2OneDetail;
    private ClassCourseDetailVO classDetail;

    /**
     * Set to null after unregistering so onDestroy unregisters it at most once.
     */
    private BroadcastReceiver receiver;
    /**
     * -1 means no reason was chosen, so the cancel request sends no reason ID; the reason text is
     * sent only when the ID is 4 and the text is not empty.
     */
    private int refundReasonId = -1;
    private String refundReasonText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * @todo填充一对一课程详情
     */
    private void fillOne2OneDetail(One2OneCourseDetailVO detail) {
        gradeSubjectText.setText(detail.grade + " " + detail.subject);
        teacherName.setText(detail.teacherName);
        courseTime.setText(detail.courseDate + " " + detail.timeRegion);
        address.setText(detail.address);
        commentStatus.setText(detail.commentStatusText);
        //加载老师头像
        AsyncImgLoadEngine.getInstance().loadImage(detail.teacherHeadPic, teacherHead, R.drawable.default_avatar, null);
        //更新课程状态
        updateStatus(detail.status, true);

        // The complaint view is made visible only for a non-empty URL; with an empty URL its
        // visibility is left as the layout set it.
        showComplaintLink(detail.complaintLinkUrl);
    }

    private void showComplaintLink(final String url) {
        if (!StringUtil.isEmpty(url)) {
            View tvWarn = findViewById(R.id.tv_warn);
            tvWarn.setVisibility(View.VISIBLE);
            tvWarn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CourseDetailActivity.this, WebViewActivity.class);
                    // The URL is handed to WebViewActivity under the "load_url" extra.
                    intent.putExtra("load_url", url);
                    startActivity(intent);
                }
            });
        }

    }


    @Override
    public void onRightNaviBtnClick(View v) {
        if (one2OneDetail != null) {
            // A null list is replaced with an empty one stored on the detail object, so the dialog
            // always gets a list.
            if (one2OneDetail.refundReasons == null) {
                one2OneDetail.refundReasons = new ArrayList<>();
            }
            // Appending "" turns the numeric teacher ID into the String the dialog takes.
            DialogUtils.showRefundDialog(this, one2OneDetail.teacherID + "", one2OneDetail.teacherName,
                    one2OneDetail.teacherHeadPic, one2OneDetail.cancelConfirmText2, one2OneDetail.refundReasons);
        }
    }

    /**
     * @todo填充班课程详情
     */
    private void fillClassDetail(ClassCourseDetailVO detail) {
    }

    /**
     * @param status 课程的状态值
     * @param isOne2One 是否为一对一的课程
     * @Description：传入状态值更新状态
     */
    private void updateStatus(int status, boolean isOne2One) {
        // Clears the right button first, so statuses 3, 4 and unknown values leave no refund
        // button from an earlier update.
        setNaviRightButton("");
        switch (status) {
            case 0:
                statusText.setText("待授课");//设置状态为待授课
                lockActions();//键位锁定
                if (isOne2One) {
                    setNaviRightButton("退款");
                }
                break;
            case 1:
                statusText.setText("已出发");//设置状态为已出发
                lockActions();//键位锁定
                if (isOne2One) {
                    setNaviRightButton("退款");
                }
                break;
            case 2:
                statusText.setText("已到达");//设置状态为已到达
                lockActions();//键位锁定
                if (isOne2One) {
                    setNaviRightButton("退款");
                }
                break;
            // A completed course is not locked: the action area and comment status stay as they
            // were.
            case 3:
                statusText.setText("授课完成");//设置状态为授课完成
                break;
            case 4:
                lockActions();//键位锁定
                statusText.setText("取消");//设置状态为取消
                break;
            // An unknown status changes nothing beyond clearing the right button, so statusText
            // keeps its earlier text.
            default:
                break;
        }
    }

    /**
     * @todo锁定操作区域并隐藏评价状态
     */
    private void lockActions() {
        actionLayout.setClickable(false);
        // INVISIBLE hides the comment status but keeps its space in the layout.
        commentStatus.setVisibility(View.INVISIBLE);
    }

    public void clickStatus(View view) {
    }

    /**
     * @description 加载数据的方法
     */
    protected void requestData(int loadType) {
        // The request code given to the proxy is the same as loadType, which is how updateUi tells
        // the responses apart.
        RequestNetworkProxy proxy = new RequestNetworkProxy(this);
        Bundle params = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        showProgressBar();
        switch (loadType) {
            case 0:
                String one2OneUrl = host + "/v3/student/course/courseinfoone";
                params.putString("courseID", String.valueOf(courseId));
                proxy.setNeedAttachedAuthId(false);
                proxy.requestPost(one2OneUrl, 0, params, null, handler);
                break;
            case 1:
                showProgressBar();
                String classUrl = host + "/v3/student/course/courseinfoclass";
                params.putString("courseID", String.valueOf(courseId));
                proxy.setNeedAttachedAuthId(false);
                proxy.requestPost(classUrl, 1, params, null, handler);
                break;
            case 2:
                String cancelUrl = host + "/v3/student/course/cancelcourseone";
                // Unlike the detail requests, the cancel request sends the course ID as a long
                // under prefixed keys and is sent with GET.
                params.putLong("json_prefixcourseID", courseId);

                if (refundReasonId != -1) {
                    params.putInt("json_prefixreasonID", refundReasonId);
                }
                if (refundReasonId == 4 && !StringUtil.isEmpty(refundReasonText)) {
                    params.putString("json_prefixreasonText", refundReasonText);
                }
                proxy.setNeedAttachedAuthId(false);
                proxy.requestGet(cancelUrl, 2, params, null, handler);
                break;
            default:
                break;
        }
    }

    /**
     * @description 填充数据的方法
     */
    @Override
    protected void updateUi(BaseResult baseResult, int loadType, String dataKey, Bundle params, String responseString, boolean isCache) {
        super.updateUi(baseResult, loadType, dataKey, params, responseString, isCache);
        // Once the activity is finishing, the response is dropped so no views are updated.
        if (this == null || this.isFinishing()) {
            return;
        }
        // The progress bar is hidden before parsing, so it also goes away when parsing fails.
        hideProgressBar();
        try {
            // Invalid JSON is caught below, printed and reported to the user with a message.
            JSONObject json = new JSONObject(responseString);
            switch (loadType) {
                case 0:
                    // optInt gives 0 when "status" is missing, so a response without a status
                    // shows the server message as a failure.
                    if (json.optInt("status") == 200) {
                        JSONObject data = json.optJSONObject("data");
                        // optJSONObject gives null when "data" is missing or is not an object, and
                        // that value is passed straight to the builder.
                        one2OneDetail = One2OneCourseDetailVO.buildFromjson(data);
                        fillOne2OneDetail(one2OneDetail);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                case 1:
                    if (json.optInt("status") == 200) {
                        JSONObject data = json.optJSONObject("data");
                        classDetail = ClassCourseDetailVO.buildFromJson(data);
                        fillClassDetail(classDetail);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                case 2:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        showToast("取消成功");
                        // After a cancel, courseStatus 2 refetches class detail and 0 or 1 refetch
                        // one-to-one detail, so the screen shows the new state.
                        if (courseStatus == 2) {
                            requestData(1);
                        } else if (courseStatus == 1 || courseStatus == 0) {
                            requestData(0);
                        }
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON from any load type ends here and shows one general parse-failure
            // message.
            showToast("数据解析失败");
        }
    }

    @Override
    public void onClick(View v) {
    }
}
