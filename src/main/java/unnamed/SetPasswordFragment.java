/*
 * Takes a new password twice, either to finish registration (registerParams.type 1) or to reset a
 * forgotten password (any other type). submitPassword validates the two entries, encrypts them
 * into registerParams and sends request 1 (register) or request 0 (reset). updateUi drives the
 * LoadingLayout button through its loading, success and failed states. A successful registration
 * calls autoLogin, whose reply arrives as flag 2. That handler stores the login, syncs the locally
 * chosen city and grade through request 3, and opens the main screen. Focusing either input
 * returns a failed button to normal so it can be pressed again.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.LoadingLayout;
import com.galravo.enjoystudy.R;
import com.lg.jni.JNIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码，设置密码
 * 
 */

public class SetPasswordFragment extends BaseFragment {

	private EditText passwordInput;
	private EditText passwordAgainInput;
	private LoadingLayout submitButton;

	/**
	 * Comes from the "param" argument. It carries the phone, regcode and optional couponCode, and
	 * submitPassword writes the encrypted passwords into it.
	 */
	private RegisterTransmitParamsVO registerParams;

	/**
	 * Both values are filled while handling the login reply, and request 3 sends each one only
	 * when its changed flag is true.
	 */
	private int cityId;
	private int gradeId;

	private boolean cityChanged;
	private boolean gradeChanged;

	private TextView protocolLink; // 服务协议
	private CheckBox protocolCheckBox; // 协议checkbox
	/**
	 * Starts true; during a reset the checkbox row is invisible, so it stays true and never blocks
	 * submission.
	 */
	private boolean protocolAccepted; // 协议勾选状态
	private LinearLayout protocolContainer; // 协议整行，注册时显示，设置密码时隐藏

	@Override
	public int getFragmentContentViewId() {
		return R.layout.fragment_register_setpwd;
	}

	@Override
	public boolean getHideFragmentView() {
		return false;
	}

	@Override
	public void initWidget(View parentView) {

		// Requires non-null arguments; registerParams itself may be null, which skips the title
		// setup below.
		registerParams = (RegisterTransmitParamsVO) getArguments().getSerializable("param");

		passwordInput = (EditText) parentView.findViewById(R.id.et_pwd); // 密码输入框
		passwordInput.requestFocus();

		// Enables submit only when both boxes hold at least 6 characters. It reads submitButton
		// and passwordAgainInput, which are assigned further down, so it relies on running only
		// for edits made after initWidget.
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() >= 6 && passwordAgainInput.getText().toString().length() >= 6) {

					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// STATE_FAILED is set by a failed response. Focusing an input returns the button to
				// STATE_NORMAL so it can be pressed again.
				if (hasFocus && submitButton.getState() == LoadingLayout.STATE_FAILED) {
					submitButton.setState(LoadingLayout.STATE_NORMAL);
				}
			}
		});

		passwordAgainInput = (EditText) parentView.findViewById(R.id.et_pwd_again); // 密码再次输入框
		// Mirrors the first box's rule, so the button state depends on whichever box changed last.
		passwordAgainInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() >= 6 && passwordInput.getText().toString().length() >= 6) {

					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordAgainInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && submitButton.getState() == LoadingLayout.STATE_FAILED) {
					submitButton.setState(LoadingLayout.STATE_NORMAL);
				}
			}
		});

		submitButton = (LoadingLayout) parentView.findViewById(R.id.tv_complete_register); // 完成注册
		// The button starts disabled until both text watchers see at least 6 characters in each
		// box.
		submitButton.setEnabled(false); // 默认按钮灰掉的
		protocolLink = (TextView) parentView.findViewById(R.id.tv_service_protocol); // 服务协议
		protocolLink.getPaint().setUnderlineText(true);

		submitButton.setOnClickListener(new LoadingLayout.ClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing both inputs' focus here means the next tap on either input fires its
				// focus listener, which resets a failed button.
				passwordInput.clearFocus();
				passwordAgainInput.clearFocus();
				submitButton.requestFocus();
				submitPassword();
			}
		});

		protocolLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLauncher.openWebPage(activity, "http://www.baidu.com", "服务协议");
			}
		});

		protocolContainer = (LinearLayout) parentView.findViewById(R.id.ll_register_protocol);
		protocolAccepted = true; // 是否勾选服务协议,默认是勾选的
		protocolCheckBox = (CheckBox) parentView.findViewById(R.id.cb_register_protocol);
		protocolCheckBox.setChecked(protocolAccepted);
		protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				protocolAccepted = isChecked;
			}
		});

		// Type 1 shows the registration title and protocol row. Other types relabel the button's
		// title and its loading, success, failure and retry texts for a reset.
		if (registerParams != null) {
			if (registerParams.type == 1) {
				setNaviHeadTitle(getResources().getString(R.string.register_set_pwd)); // 设置密码

				submitButton.setTitle(getString(R.string.complete_register));
				protocolContainer.setVisibility(View.VISIBLE);
			} else {
				setNaviHeadTitle(getResources().getString(R.string.re_set_pwd));
				submitButton.setTitle(getResources().getString(R.string.re_set_pwd));
				protocolContainer.setVisibility(View.INVISIBLE);

				submitButton.setLoadingText("重置中...");
				submitButton.setSuccessedText("重置成功");
				submitButton.setFailedText("重置失败");
				submitButton.setRetryText("重试");
			}
		}

		activity.initIntelligentSoftInputPanel(getView());
	}

	/**
	 * Checks run in this order, and the first failure shows a toast and stops: first entry
	 * present, first entry 6–16 letters or digits, confirmation present, confirmation 6–16 letters
	 * or digits, both equal, protocol accepted. Values are trimmed here, unlike in the enabling
	 * watchers; for example "abc12" (5 characters) fails the second check.
	 */
	public void submitPassword() {
		String pwd = passwordInput.getText().toString().trim();
		String pwdAgain = passwordAgainInput.getText().toString().trim();

		if (StringUtil.isEmpty(pwd)) {
			showToast("请输入密码");
			passwordInput.requestFocus();
		} else {
			if (pwd.length() < 6 || pwd.length() > 16 || !StringUtil.isAlphanumeric(pwd)) {
				showToast("6-16位的数字或字母密码");
				passwordInput.requestFocus();
			} else {
				if (StringUtil.isEmpty(pwdAgain)) {
					showToast("再确认一次密码");
					passwordAgainInput.requestFocus();
				} else {
					if (pwdAgain.length() < 6 || pwdAgain.length() > 16 || !StringUtil.isAlphanumeric(pwdAgain)) {
						showToast("6-16位的数字或字母密码");
						passwordAgainInput.requestFocus();
					} else {
						if (!pwd.equals(pwdAgain)) {
							showToast("两次输入的密码不一致，请重试");
							// A mismatch clears both boxes, which also disables the button through
							// the watchers.
							passwordInput.setText("");
							passwordAgainInput.setText("");
							passwordInput.requestFocus();
						} else {// 2个密码相等
							if (!protocolAccepted) {// 没有勾选服务协议
								showToast("请阅读并同意服务协议");
							} else {
								// Only the encrypted forms are kept; autoLogin later sends
								// password1 exactly as stored here.
								registerParams.password1 = CryptoUtils.encrypt(pwd);
								registerParams.password2 = CryptoUtils.encrypt(pwdAgain);

								// 注册逻辑
								submitButton.setState(LoadingLayout.STATE_LOADING);
								if(registerParams.type == 1){
									sendRequest(1); // 提交到网络
								}else{
									sendRequest(0); // 提交到网络
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);

			switch (flag) {
			case 0: // 忘记密码

				if (json.optInt("status") != 200) {
					submitButton.setState(LoadingLayout.STATE_FAILED);
					showToast(json.optString("message"));
				} else {
					// The runnable passed with the success state opens the login screen and closes
					// this one.
					submitButton.setState(LoadingLayout.STATE_SUCCESS, new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(activity, LoginActivity.class);
							activity.startActivity(intent);
							activity.finish();
						}
					});
				}
				break;
			case 1: // 注册
				if (json.optInt("status") != 200) {
					submitButton.setState(LoadingLayout.STATE_FAILED);
					showToast(json.optString("message"));
				} else {
					submitButton.setState(LoadingLayout.STATE_SUCCESS, new Runnable() {
						@Override
						public void run() {
							submitButton.setTitle(getResources().getString(R.string.register_success));
							// autoLogin shows the loading bar and sends the login whose reply
							// comes back as flag 2.
							autoLogin();
						}
					});
				}
				break;
			case 2: // 完成注册，登录

				// Hides the loading bar that autoLogin showed.
				activity.hideLoadingBar();
				// A reply without the user counts as a failed login.
				UserInfoVO userInfo = UserInfoVO.buildFromJson(json.optJSONObject("data"));
				// Login counts as successful only when the status is 200 and a user could be built
				// from "data".
				if (json.optInt("status") == 200 && userInfo != null) { // 登录成功
					// The raw login response is stored as it came.
					PrefsUtils.putCircleString(getActivity(), "loginJsonInfo", jsonResult);

					// The app's current city replaces the account's city when they differ, and
					// cityChanged marks it for request 3.
					cityId = getMyApplication().city.cityID;

					if (cityId != userInfo.cityID) {
						userInfo.cityID = cityId;
						cityChanged = true;
					}

					// 判断年纪
					String s_grade = PrefsUtils.getCircleString(activity, "KEY_GRADEVO");
					// The grade is stored locally as JSON; if parsing fails, gradeId keeps its
					// earlier value.
					if (!StringUtil.isEmpty(s_grade)) {
						try {
							gradeId = CityVO.Grade.buildFromjson(new JSONObject(s_grade)).gradeID;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						// Example: a stored grade with ID 7 and userInfo.grade "5" set
						// userInfo.grade to "7" and mark gradeChanged. A non-numeric
						// userInfo.grade throws here and is caught, so nothing changes.
						if (!StringUtil.isEmpty(s_grade) && gradeId != Integer.valueOf(userInfo.grade)) {
							userInfo.grade = gradeId + "";
							gradeChanged = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Sent before the user info is saved, and its reply is not handled by
					// updateUi.
					sendRequest(3);
					// 保存用户信息
					MyApplication.getInstance().setUserInfo(userInfo);

					activity.sendBroadcast(new Intent("updateGroupInterruptList"));

					Intent mainFrame = new Intent(activity, MainFrameTabActivity.class);
					// NEW_TASK together with CLEAR_TASK removes the task's existing activities, so
					// the main screen becomes the only one.
					mainFrame.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(mainFrame);
					activity.finish();

					// Chat login uses the user ID together with the value JNIHelper.s derives from
					// it.
					ChatUtils.loginChat(activity, userInfo.userID, JNIHelper.s(userInfo.userID), null);
				} else { // 登录失败
					// On failure the login screen opens on top, and this activity is not finished.
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that isn't JSON ends the wait as a refused one does.
			if (flag == 0 || flag == 1) {
				submitButton.setState(LoadingLayout.STATE_FAILED);
			} else if (flag == 2) {
				activity.hideLoadingBar();
				startActivity(new Intent(activity, LoginActivity.class));
			}
		}
	}

	/**
	 * Builds and sends request 0 (reset), 1 (register) or 3 (save city and grade). The request
	 * type is also the flag updateUi receives for the reply.
	 */
	protected void sendRequest(int requestType) {

		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();

		String url = null;

		switch (requestType) {
		case 0: // 忘记密码

			bundle.putString("json_prefixphone", registerParams.phonenumber);
			bundle.putString("json_prefixregcode", registerParams.regcode);
			bundle.putString("json_prefixpassword1", registerParams.password1);
			bundle.putString("json_prefixpassword2", registerParams.password2);

			url = activity.host + "/v3/student/user/resetpass";

			request.setNeedAttachedAuthId(false);
			request.requestGet(url, requestType, bundle, null, handler);
			break;

		case 1: // 注册

			bundle.putString("json_prefixphone", registerParams.phonenumber);
			bundle.putString("json_prefixpassword1", registerParams.password1);
			bundle.putString("json_prefixpassword2", registerParams.password2);
			// The coupon code is included only when it is non-empty.
			if (!StringUtil.isEmpty(registerParams.couponCode))
				bundle.putString("json_prefixcouponCode", registerParams.couponCode);
			bundle.putString("json_prefixregcode", registerParams.regcode);

			url = activity.host + "/v3/student/user/register";
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, requestType, bundle, null, handler);
			break;
		// Sends cityID and gradeID only when they changed; if neither changed, only the base
		// parameters go out. Unlike types 0 and 1, this type leaves the proxy's auth-id setting
		// unchanged.
		case 3:
			url = activity.host + "/v3/student/user/savestudentinfov4";
			if (cityChanged) {
				bundle.putInt("json_prefixcityID", cityId);
			}

			if (gradeChanged) {
				bundle.putInt("json_prefixgradeID", gradeId);
			}

			request.requestGet(url, requestType, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	protected void autoLogin() {
		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		Bundle bundle = getParamsBundle();

		activity.showLoadingBar();

		// The push ID encrypts the phone number joined with the current time in milliseconds, so
		// it differs on each login.
		String pushID = CryptoUtils.encrypt(registerParams.phonenumber + "" + System.currentTimeMillis());
		bundle.putString("json_prefixphone", registerParams.phonenumber);
		// password1 is already encrypted by submitPassword and is sent as is.
		bundle.putString("json_prefixpassword", registerParams.password1);
		bundle.putString("json_prefixpushID", pushID);

		String url = activity.host + "/v3/student/user/login";
		Handler handler = getDefaultNetworkHandler();

		request.setNeedAttachedAuthId(false);
		// Flag 2 routes the reply to the login branch of updateUi.
		request.requestGet(url, 2, bundle, null, handler);
	}

}
