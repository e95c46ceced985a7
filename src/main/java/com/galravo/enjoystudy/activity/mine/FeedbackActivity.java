/*
 * Collects free-text feedback and submits it. The right navigation button trims the input and
 * rejects an empty string with a toast; otherwise it sends the user ID and the text with request
 * code 0. updateUi shows the server's message in every case and closes the screen only when the
 * status is 200.
 */
package com.galravo.enjoystudy.activity.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;

public class FeedbackActivity extends BaseActivity {
	private EditText feedbackInput;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		setNaviHeadTitle("意见反馈");
		setNaviRightButton("提交");
		feedbackInput = (EditText) findViewById(R.id.et_feedback_content);
		// Asking the parent not to intercept keeps drag gestures with the input so it scrolls its
		// own text. Returning false leaves the EditText's normal touch handling in place.
		feedbackInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	@Override
	public void onRightNaviBtnClick(View v) {
		String inputContent = feedbackInput.getText().toString().trim();
		if(TextUtils.isEmpty(inputContent)) {
			showToast("亲，请输入您的建议");
		} else {
			submitFeedback(inputContent);
		}
	}

	private void submitFeedback(String feedbackContent) {
		showProgressBar();
		Bundle bundle = new Bundle();
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		// User ID and content are added to the common parameter JSON, which is sent under
		// json_post_body. A failed put is only logged.
		JSONObject json = getParamsJson();
		try {
			json.put("user", MyApplication.getInstance().getUserInfo().userID);
			json.put("content", feedbackContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString("json_post_body", json.toString());
		String url = host + "/v3/common/data/feedback";
		Handler handler = getDefaultNetworkHandler();
		request.setNeedAttachedAuthId(false);
		request.requestGet(url, 0, bundle, null, handler);
	}
	
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		// Hidden before parsing, so the spinner goes away even when the reply is not JSON.
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(jsonResult);
			if(json.optInt("status") == 200) {
				showToast(json.optString("message"));
				finish();
			} else {
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
