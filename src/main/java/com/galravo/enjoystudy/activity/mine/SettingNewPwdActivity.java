/*
 * Final step of a forgotten-password reset. It takes the phone number and verification code from
 * the Intent and checks the two new-password fields locally. It then sends both encrypted
 * passwords with the phone and code to the reset endpoint. On a status 200 reply it clears the
 * stored login info and opens LoginActivity.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.CryptoUtils;
import unnamed.PrefsUtils;
import unnamed.StringUtil;

/**
 * 忘记密码--设置新密码
 */
public class SettingNewPwdActivity extends BaseActivity {

	private EditText newPwdInput;
	private EditText confirmPwdInput;
	
	/**
	 * Read from the "phonenumber" and "regcode" extras and sent unchanged with the reset request.
	 */
	private String phoneNumber, regCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_newpwd);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("设置新密码");
		setNaviRightButton("完成");
		
		phoneNumber = getIntent().getStringExtra("phonenumber");
		regCode = getIntent().getStringExtra("regcode");
		
		newPwdInput = (EditText) findViewById(R.id.et_pwd1);
		confirmPwdInput = (EditText) findViewById(R.id.et_pwd2);
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		String p1 = newPwdInput.getText().toString().trim();
		String p2 = confirmPwdInput.getText().toString().trim();
		// Checks run in order: first field empty, first too short, second empty, second too short,
		// mismatch. Only the first failing check shows a toast and moves focus. For example, a
		// 5-character "abc12" stops at the length check.
		if (StringUtil.isEmpty(p1)) {
			showToast("请输入密码");
			newPwdInput.requestFocus();
		} else if (p1.length() < 6) {
			showToast("密码小于6位");
			newPwdInput.requestFocus();
		} else if (StringUtil.isEmpty(p2)) {
			showToast("请再次输入密码");
			confirmPwdInput.requestFocus();
		} else if (p2.length() < 6) {
			showToast("重复密码小于6位");
			confirmPwdInput.requestFocus();
		} else if (!p1.equals(p2)) {
			showToast("两次输入的密码不一致");
			// On a mismatch both fields are cleared, so the user types the password twice again.
			newPwdInput.setText("");// 清空已经输入的密码
			confirmPwdInput.setText("");
			newPwdInput.requestFocus();
		} else {
			requestResetPassword(0);
		}
	}

	/**
	 * 忘记密码，设置新密码
	 * @param requestType
	 */
	protected void requestResetPassword(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url;
		switch (requestType) {
		case 0:
			showProgressBar();
			bundle.putString("json_prefixphone", phoneNumber);
			bundle.putString("json_prefixregcode", regCode); //获取到的验证码
			// Each field is encrypted separately and both are sent, leaving the server to compare
			// them as well.
			bundle.putString("json_prefixpassword1", CryptoUtils.encrypt(newPwdInput.getText().toString().trim()));
			bundle.putString("json_prefixpassword2", CryptoUtils.encrypt(confirmPwdInput.getText().toString().trim()));
			
			url = host + "/v3/student/user/resetpass";
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 0, bundle, null, handler);
			break;
		}
	}
	
	@Override
	protected void updateUi(BaseResult result, int requestType, String url, Bundle bundle, String resultStr,
			boolean fromCache) {
		super.updateUi(result, requestType, url, bundle, resultStr, fromCache);
		try {
			JSONObject obj = new JSONObject(resultStr);
			switch (requestType) {
			case 0:
				hideProgressBar();
				if (obj.optInt("status") == 200) {
					// Clearing the saved login JSON means the old credentials are not reused.
					// LoginActivity opens on top, and this screen is not finished.
					PrefsUtils.putString(mApp, "loginJsonInfo", "");// 重置密码成功，清空登录信息
					
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					showToast(obj.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that cannot be parsed hides the progress bar and shows a generic
			// reset-failed toast.
			hideProgressBar();
			showToast("重置密码失败");
		}
	}
}
