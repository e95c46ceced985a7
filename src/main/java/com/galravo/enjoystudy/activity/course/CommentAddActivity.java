/*
 * A form for appending a comment to a course. DynamicTextHelper limits the text to 1000 characters
 * and shows a live counter. The text is checked for blank input when the right navigation button
 * is pressed, then sent to the savecoursecommentappend endpoint under request code 101. On a
 * status-200 reply the activity shows a success toast, sends an
 * intent.action.request_commentdetail broadcast for any receiver registered for that action, and
 * finishes; unlike AddCourseCommentActivity, it returns no result to its caller.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DynamicTextHelper;
import unnamed.RequestNetworkProxy;

public class CommentAddActivity extends BaseActivity {

    private EditText commentEdit;
    private TextView countView;
    private String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        initNavi();
        initViews();
        // Runs after initViews because it needs commentEdit and countView to be assigned.
        bindInputLimit();
    }

    private void initViews() {
        courseId = this.getIntent().getStringExtra("courseID");
        commentEdit = (EditText) findViewById(R.id.etCommentContent);
        countView = (TextView)findViewById(R.id.tvContentCount);
    }

    private void initNavi() {
        setNaviHeadTitle("追加评价");
        setNaviRightButton("提交");
    }
    
    private void bindInputLimit(){
    	DynamicTextHelper.bindInputCounter(commentEdit, countView, 1000);
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        String contentString = commentEdit.getText().toString().trim();
        // Whitespace-only input counts as empty and is rejected before the progress bar is shown.
        if (TextUtils.isEmpty(contentString)) {
            showToast("请输入评价内容！");
        } else {
            showProgressBar();
            this.submitComment(101);
        }
    }

    protected void submitComment(int requestTypeCode) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestTypeCode) {
            case 101:
                // The courseID extra arrives as a string and is parsed to an int here, so "42"
                // becomes 42. The request is built with setNeedAttachedAuthId(false) before it is
                // sent.
                bundle.putInt("json_prefixcourseID", Integer.parseInt(courseId));
                bundle.putString("json_prefixcommentText", commentEdit.getText().toString().trim());
                String url = host + "/v3/student/course/savecoursecommentappend";
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, 101, bundle, null, handler);
                break;
        }
    }


    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle requestParam, String result, boolean fromCache) {
        super.updateUi(baseResult, flag, url, requestParam, result, fromCache);
        // Ignores replies that arrive while the screen is finishing, so no toast or finish is
        // attempted on a closing activity.
        if (this == null || isFinishing()) {
            return;
        }
        hideProgressBar();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only code 101 is handled, matching the code submitComment sends; other flags only
            // hide the progress bar.
            switch (flag) {
                case 101:
                    hideProgressBar();
                    if (jsonObject.optInt("status") == 200) {
                        showToast("评价成功!");
                        this.sendBroadcast(new Intent("intent.action.request_commentdetail"));
                        finish();
                    } else {
                        showToast(jsonObject.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("提交失败，请稍后重试！");
        }
    }

}
