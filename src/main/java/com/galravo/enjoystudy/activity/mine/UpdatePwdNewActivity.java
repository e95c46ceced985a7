/*
 * Lets the user change their password from three fields: the current one, a new one and its
 * repeat. Each field logs a page event when clicked and, through one shared text watcher, sets a
 * flag saying whether it holds text; the confirm view is enabled only while all three flags are
 * set. clickAlter checks the new password before requestChangePassword sends the phone number and
 * the three values passed through CryptoUtils.encrypt, and updateUi turns the JSON reply into a
 * success dialog that closes the screen or an error dialog.
 */
package com.galravo.enjoystudy.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.StaticLogUtils;
import unnamed.RequestNetworkProxy;

public class UpdatePwdNewActivity extends BaseActivity {

	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	private TextView sureAlterView;
	/**
	 * Non-empty flags for the three fields, written only by the watchers and read together by
	 * updateSubmitState.
	 */
	private boolean hasOldPassword, hasNewPassword, hasConfirmPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_new);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("修改密码");
		oldPasswordEdit = (EditText) findViewById(R.id.etCurPwd);
		oldPasswordEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					StaticLogUtils.logPageEvent(UpdatePwdNewActivity.this,"user_center_setup_password",
							"input_old_password_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		newPasswordEdit = (EditText) findViewById(R.id.etNewPwd);
		newPasswordEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					StaticLogUtils.logPageEvent(UpdatePwdNewActivity.this,"user_center_setup_password",
							"input_one_password_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		confirmPasswordEdit = (EditText) findViewById(R.id.etNewPwdAgain);
		confirmPasswordEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					StaticLogUtils.logPageEvent(UpdatePwdNewActivity.this,"user_center_setup_password",
							"input_again_password_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		sureAlterView = (TextView) findViewById(R.id.tvSureAlter);
		// Starts disabled because the fields begin empty and no watcher has fired yet.
		sureAlterView.setEnabled(false);
		// The position argument selects which flag the watcher writes: 0 for the current password,
		// 1 for the new one, 2 for the repeat.
		bindInputWatcher(oldPasswordEdit, 0);
		bindInputWatcher(newPasswordEdit, 1);
		bindInputWatcher(confirmPasswordEdit, 2);
	}

	private void bindInputWatcher(EditText tv, final int position) {
		tv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only emptiness is tracked here; length and equality are checked later in
				// clickAlter. Typing "a" into field 1 sets hasNewPassword, deleting it clears the
				// flag, and either way the submit state is recomputed.
				switch(position){
				case 0: 
					if(s.toString().length() > 0){
						hasOldPassword = true;
					}else{
						hasOldPassword = false;
					}
					break;
				case 1:
					if(s.toString().length() > 0){
						hasNewPassword = true;
					}else{
						hasNewPassword = false;
					}
					break;
				case 2:
					if(s.toString().length() > 0){
						hasConfirmPassword = true;
					}else{
						hasConfirmPassword = false;
					}
					break;
				}
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void updateSubmitState() {
		if(hasConfirmPassword && hasNewPassword && hasOldPassword){
			sureAlterView.setEnabled(true);
		}else{
			sureAlterView.setEnabled(false);
		}
	}

	public void clickAlter(View v) {
		try {
			StaticLogUtils.logPageEvent(UpdatePwdNewActivity.this,"user_center_setup_password",
					"ok_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The input is trimmed before checking, so "  abc12  " counts as five characters and fails
		// the minimum of six.
		String temp = newPasswordEdit.getText().toString().trim();
		if (temp.length() < 6) {
			DialogUtils.showFollowDialog(UpdatePwdNewActivity.this, "提示",
					"密码为6-16位数字或字母组成，请重新设置", "知道了", null, null, null);
			return;
		}
		// The comparison uses trimmed text, so a repeat that differs only by surrounding spaces
		// still matches; the same trimmed values are what requestChangePassword encrypts.
		if (!temp.equals(confirmPasswordEdit.getText().toString().trim())) {
			DialogUtils.showFollowDialog(UpdatePwdNewActivity.this, "提示",
					"两次输入的密码不一致，请重试", "知道了", null, null, null);
			return;
		}
		requestChangePassword(0);
	}

	protected void requestChangePassword(int flag) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (flag) {
		case 0:
			// The progress bar shown here is hidden again in updateUi, both on a parsed reply and
			// in the JSON error path.
			showProgressBar();
			// MyApplication's userInfo must be set before this runs, since its phone field is read
			// directly.
			bundle.putString("json_prefixphone",MyApplication.getInstance().userInfo.phone);
			bundle.putString("json_prefixoldPassword", CryptoUtils.encrypt(oldPasswordEdit.getText().toString().trim()));
			bundle.putString("json_prefixnewPassword1", CryptoUtils.encrypt(newPasswordEdit.getText().toString().trim()));
			bundle.putString("json_prefixnewPassword2", CryptoUtils.encrypt(confirmPasswordEdit.getText().toString().trim()));
			String url=host+"/v3/student/user/changepassword";
			request.setNeedAttachedAuthId(false);
			// Request id 0 is the flag that updateUi switches on when handling this reply.
			request.requestGet(url, 0, bundle,null,handler);

			break;
		}

	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle requestArguments, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, requestArguments, jsonResult,
				fromCache);
		JSONObject json;
		try {
			json = new JSONObject(jsonResult);
			switch (flag) {
			case 0:
				hideProgressBar();
				// Success is judged only by a status field of 200 inside the JSON body; a missing
				// status reads as 0 through optInt and leads to the error dialog.
				if (json.optInt("status") == 200) {
					DialogUtils.showFollowDialog(UpdatePwdNewActivity.this, "提示",
							"密码修改成功", "知道了", null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							}, null);
				} else {
					// getString throws when "message" is absent. The exception is caught below and
					// a generic failure dialog is shown.
					DialogUtils.showFollowDialog(UpdatePwdNewActivity.this,
							"提示", json.getString("message"), "知道了", null,
							null, null);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// This also covers a reply that is not valid JSON: the progress bar is still hidden
			// and a generic failure dialog appears.
			if (flag == 0) {
				hideProgressBar();
				DialogUtils.showFollowDialog(UpdatePwdNewActivity.this,
						"提示", "密码修改失败，请重试", "知道了", null,
						null, null);
			}
		}
	}

}
