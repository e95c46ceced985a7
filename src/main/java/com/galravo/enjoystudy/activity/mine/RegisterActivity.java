/*
 * Runs the first step of registration: the user enters a phone number, requests an SMS code and
 * submits that code. sendRequest sends request 0 (get code) or 1 (check code), and updateUi
 * receives the reply under the same tag. A successful code request starts a 60-second countdown on
 * the button through countdownHandler. A successful check passes the phone number and the returned
 * registration data to SettingPwdActivity and closes this screen.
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
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class RegisterActivity extends BaseActivity {

	private EditText phoneEdit, codeEdit;
	private TextView getCodeButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_register);
			initViews();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		setNaviHeadTitle("注册账号");
		setNaviRightButton("下一步");
		phoneEdit = (EditText) findViewById(R.id.et_phonenumber);
		codeEdit = (EditText) findViewById(R.id.et_code);
		getCodeButton = (TextView) findViewById(R.id.tv_getcode);
	}

	/**
	 * 获取验证码(倒计时)
	 */
	public void onGetCodeClock(View view) {
		// The button is disabled before sending, which prevents duplicate code requests. It is
		// re-enabled on a failed reply, on a JSON error, or when the countdown ends.
		String phoneNo = phoneEdit.getText().toString().trim();
		if (StringUtil.isEmpty(phoneNo)) {
			showToast("请输入手机号码!");
		} else if (phoneNo.length() < 11) {
			showToast("手机号码小于11位!");
		} else if (!phoneNo.startsWith("1")) {
			showToast("手机号码必须以1开头!");
		} else {
			getCodeButton.setEnabled(false);
			sendRequest(0);
		}
	}



	/**
	 * 点击下一步
	 */
	@Override
	public void onRightNaviBtnClick(View view) {
		// Only the minimum lengths are checked here: at least 11 characters for the phone number
		// and 6 for the code.
		if (StringUtil.isEmpty(phoneEdit.getText().toString().trim())) {
			showToast("请输入手机号码!");
		} else if (phoneEdit.getText().toString().trim().length() < 11) {
			showToast("手机号码小于11位!");
		} else if (StringUtil.isEmpty(codeEdit.getText().toString().trim())) {
			showToast("请输入验证码!");
		} else if (codeEdit.getText().toString().trim().length() < 6) {
			showToast("验证码小于6位!");
		} else {
			sendRequest(1);
		}
	}

	@Override
	protected void updateUi(BaseResult obj, int tag, String url, Bundle bundle,
			String result, boolean isCache) {
		super.updateUi(obj, tag, url, bundle, result, isCache);
		try {
			JSONObject jo = new JSONObject(result);
			switch (tag) {
			case 0:
				hideLoadingBar();
				if (jo.optInt("status") == 200) {
					/**
					 * 倒计时开始
					 */
					Message msg=countdownHandler.obtainMessage(1, 60);  
					countdownHandler.sendMessage(msg); 
				} else {
					getCodeButton.setEnabled(true);
					showToast(jo.optString("message"));
				}
				break;
			case 1:
				hideProgressBar();
				if (jo.optInt("status") == 200) {
					// The "regcode" and "showCouponCodeArea" values from the reply travel to the
					// password screen inside RegisterTransmitParamsVO, together with the trimmed
					// phone number.
					String regCode = jo.optJSONObject("data").optString(
							"regcode");
					int showCouponCodeArea = jo.optJSONObject("data").optInt(
							"showCouponCodeArea");

					Intent intent = new Intent(this, SettingPwdActivity.class);
					RegisterTransmitParamsVO params= new RegisterTransmitParamsVO();
					params.regcode=regCode;
					params.showCouponCodeArea=showCouponCodeArea;
					params.phonenumber=phoneEdit.getText().toString().trim();
					intent.putExtra("registertransmitparams", params);
					startActivity(intent);
					finish();
				} else {
					showToast(jo.optString("message"));
				}
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Only the code request has a disabled button and a loading bar to undo after an
			// unparseable reply.
			if (tag == 0) {
				hideLoadingBar();
				getCodeButton.setEnabled(true);
			}
		}
	}

	/**
	 * 验证码倒计时，每秒更新一次按钮文字
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int s = (Integer) msg.obj;
				if (s > 0) {
					s--;
					/**
					 * UI修改
					 */
					getCodeButton.setText(s + "秒后重新获取");
					// Each message schedules the next one with the decremented value, so the chain
					// ends by itself when the value reaches 0.
					sendMessageDelayed(obtainMessage(1, s), 1000);
				} else {
					getCodeButton.setText("获取验证码");
					getCodeButton.setEnabled(true);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes any pending countdown message, so no callback touches the button after the
		// activity is gone.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Flag 0 shows the loading bar and flag 1 the progress bar. Each flag is also used as the
	 * request tag, matching the cases in updateUi. Other flags do nothing.
	 */
	protected void sendRequest(int flag) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url;
		switch (flag) {
		case 0:
			showLoadingBar();
			url = host + "/v3/student/user/getcode";
			bundle.putString("json_prefixphone", phoneEdit.getText().toString()
					.trim());
			bundle.putInt("json_prefixtype", 1);
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 0, bundle, null, handler);
			break;
		case 1:
			showProgressBar();
			url = host + "/v3/student/user/checkcode";
			bundle.putString("json_prefixphone", phoneEdit.getText().toString()
					.trim());
			bundle.putString("json_prefixverifyCode", codeEdit.getText()
					.toString().trim());
			bundle.putInt("json_prefixtype", 1);
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 1, bundle, null, handler);
			break;
		default:
			break;
		}
	}

}
