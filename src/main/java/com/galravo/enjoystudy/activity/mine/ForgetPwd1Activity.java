/*
 * First step of a password reset: the user enters a phone number, asks for a code (request 0),
 * then enters the code and moves on (request 1). Both requests go through sendRequest and are told
 * apart in updateUi by their flag. A successful code request starts a countdown on the code button
 * through countdownHandler. A successful check reads regcode from the reply and opens
 * SettingNewPwdActivity with that code and the phone number.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class ForgetPwd1Activity extends BaseActivity {
	private EditText phoneInput;
	private EditText codeInput;
	private TextView getCodeButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);// 忘记密码
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("校验手机号码");
		setNaviRightButton("下一步");
		phoneInput = (EditText) findViewById(R.id.et_phonenumber);
		codeInput = (EditText) findViewById(R.id.et_code);
		getCodeButton = (TextView) findViewById(R.id.tv_getcode);
	}
	
	/**
	 * The phone number must be non-empty, at least 11 characters and start with 1. The button is
	 * disabled before sending so repeated taps cannot fire more requests. updateUi re-enables it
	 * on failure, and the countdown re-enables it on success.
	 */
	public void onGetCodeClock(View v) {
		String phoneNumber = phoneInput.getText().toString().trim();
		if(StringUtil.isEmpty(phoneNumber)) {
			showToast("请输入手机号码!");
			return;
		} else if(phoneNumber.length() < 11)  {
			showToast("手机号码小于11位!");
			return;
		} else if (!phoneNumber.startsWith("1")) {
			showToast("手机号码必须以1开头!");
			return;
		} else {
			getCodeButton.setEnabled(false);
			sendRequest(0);
		}
	}
	@Override
	public void onRightNaviBtnClick(View v) {
		// The code is checked first and needs at least 6 characters, then the phone number, which
		// needs at least 11. The leading-1 check from the code button is not repeated here.
		if(StringUtil.isEmpty(codeInput.getText().toString().trim())) {
			showToast("请输入验证码!");
			return;
		} else if(codeInput.getText().toString().trim().length() < 6)  {
			showToast("验证码小于6位!");
			return;
		} else if(StringUtil.isEmpty(phoneInput.getText().toString().trim())) {
			showToast("请输入手机号码!");
			return;
		} else if(phoneInput.getText().toString().trim().length() < 11)  {
			showToast("手机号码小于11位!");
			return;
		} else {
			sendRequest(1);
		}
	}
	
	/**
	 * Each message's what is the number of seconds left. Example: what 60 shows 59秒后重新获取 and posts
	 * 59 one second later. what 1 shows 0 and posts 0, and what 0 restores the label and
	 * re-enables the button, so the label counts from 59 down to 0.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what > 0) {
				getCodeButton.setText((msg.what - 1) + "秒后重新获取");
				sendEmptyMessageDelayed(msg.what - 1, 1000);
			} else {
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
			}
		}
	};
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
			case 0:
				// Request 0 uses the loading bar and request 1 the progress bar, so each case
				// hides only its own.
				hideLoadingBar();
				if(json.optInt("status") == 200) {
					countdownHandler.sendEmptyMessage(60);
				} else {
					getCodeButton.setEnabled(true);
					showToast(json.optString("message"));
				}
				break;
			case 1:
				hideProgressBar();
				if(json.optInt("status") == 200) {
					String regcode = json.optJSONObject("data").optString("regcode");
					Intent settingPwd = new Intent(this, SettingNewPwdActivity.class);
					settingPwd.putExtra("regcode", regcode);
					settingPwd.putExtra("phonenumber", phoneInput.getText().toString());
					startActivity(settingPwd);
				} else {
					showToast(json.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// For a code request whose reply is not JSON, the loading bar is hidden and the button
			// re-enabled, since the countdown will not start.
			if(flag == 0) {
				hideLoadingBar();
				getCodeButton.setEnabled(true);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Pending countdown messages are dropped so the handler stops touching the button after
		// destruction.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	///////////////////// 网络请求 //////////////////////////////////////
	protected void sendRequest(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
		case 0:
			showLoadingBar();
			bundle.putString("json_prefixphone", phoneInput.getText().toString().trim());
			bundle.putInt("json_prefixtype", 2);// 2：忘记密码
			String url = host + "/v3/student/user/getcode";
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 0, bundle, null, handler);
			break;
		case 1: 
			showProgressBar();
			bundle.putString("json_prefixphone", phoneInput.getText().toString().trim());
			bundle.putString("json_prefixverifyCode", codeInput.getText().toString().trim());
			bundle.putInt("json_prefixtype", 2);// 2：忘记密码
			String url2 = host + "/v3/student/user/checkcode";
			request.setNeedAttachedAuthId(false);
			request.requestGet(url2, 1, bundle, null, handler);
			break;
		}
	}
}
