/*
 * Final registration screen. It greets the user with the city passed in the intent, and its button
 * logs in with the phone number and password carried in RegisterTransmitParamsVO. A successful
 * login stores the user, notifies listeners, opens the main tabs on a fresh task and signs in to
 * chat. A failed login opens the regular login screen instead.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.lg.jni.JNIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatUtils;
import unnamed.CryptoUtils;
import unnamed.RequestNetworkProxy;
import unnamed.PrefsUtils;

public class RegisterSuccessActivity extends BaseActivity {

	private RegisterTransmitParamsVO transmitParams;
	private String pushId;
	private String city;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("注册成功");
		Intent i = getIntent();
		// Both the city and the registration data come from the starting intent. requestLogin
		// relies on transmitParams being present.
		city = i.getStringExtra("city");
		transmitParams = (RegisterTransmitParamsVO) getIntent()
				.getSerializableExtra("registertransmitparams");
		TextView tv_city_msg = (TextView) findViewById(R.id.tv_city_msg);
		tv_city_msg.setText(city + "最好的的辅导老师都在这里");
		findViewById(R.id.btnFindTeacher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLogin(0);
			}
		});
	}

	protected void requestLogin(int flag) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		switch (flag) {
		case 0:
			showProgressBar();
			// A new push ID is created for each login attempt by hashing the phone number together
			// with the current time in milliseconds.
			pushId = CryptoUtils.md5(transmitParams.phonenumber
					+ System.currentTimeMillis());
			bundle.putString("json_prefixphone", transmitParams.phonenumber);
			bundle.putString("json_prefixpassword", transmitParams.password1);
			bundle.putString("json_prefixpushID", pushId);
			String url = host + "/v3/student/user/login";
			Handler handler = getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			// Sent as a GET with tag 0, which is the case updateUi handles.
			request.requestGet(url, 0, bundle, null, handler);
			break;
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
				hideProgressBar();
				// A reply without the user counts as a failed login.
				UserInfoVO vo = UserInfoVO.buildFromJson(jo.optJSONObject("data"));
				if (jo.optInt("status") == 200 && vo != null) {
					// The raw login response is stored under "loginJsonInfo" as it came.
					PrefsUtils.putString(mApp, "loginJsonInfo", result);
					MyApplication.getInstance().setUserInfo(vo);

					// Tells other components, through this broadcast, that the login has changed.
					sendBroadcast(new Intent("updateGroupInterruptList"));

					Intent intent = new Intent(this, MainFrameTabActivity.class);
					// NEW_TASK together with CLEAR_TASK removes the registration screens from the
					// back stack, so Back from the main screen does not return to them.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					// Chat login starts after the activity has been handed off. It uses the user
					// ID and a value JNIHelper.s derives from that ID.
					ChatUtils.loginChat(this, vo.userID, JNIHelper.s(vo.userID), null);
				} else {
					// This screen stays open underneath, so the user can come back and try again.
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			hideProgressBar();
			e.printStackTrace();
		}

	}

}
