/*
 * Password-change screen: onSubmitClick checks the three fields in order and calls sendRequest
 * only when every check passes. sendRequest encrypts each password with CryptoUtils and sends them
 * together with the user's phone. updateUi closes the screen when the response status is 200. The
 * three fields found in initViews are read once during validation and again when the request is
 * built.
 */
package com.galravo.enjoystudy.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * 修改密码
 * 
 *
 */
public class UpdatePwdActivity extends BaseActivity {

	/**
	 * 当前密码
	 */
	private EditText oldPwdInput;
	
	/**
	 * 新密码
	 */
	private EditText newPwdInput;
	
	 /**
	  * 确认密码
	  */
	private EditText confirmPwdInput;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("密码修改");
		
		oldPwdInput = (EditText)findViewById(R.id.et_currentpwd);
		newPwdInput = (EditText)findViewById(R.id.et_newpwd1);
		confirmPwdInput = (EditText)findViewById(R.id.et_newpwd2);
	}

	public void onSubmitClick(View v) {
		
		// All three inputs are trimmed, so leading or trailing spaces do not count toward the
		// 6-character minimum.
		String currentPwd = oldPwdInput.getText().toString().trim(); // 当前密码
		String pwd1 = newPwdInput.getText().toString().trim(); // 新密码
		String pwd2 = confirmPwdInput.getText().toString().trim(); // 确认密码
		
		// Checking stops at the first failure, which shows a toast and focuses that field. Each
		// field must be non-empty and at least 6 characters long: for example, a 5-character new
		// password fails the second check on that field.
		if (StringUtil.isEmpty(currentPwd)) {
			showToast("请输入当前密码");
			oldPwdInput.requestFocus();
		} else if(currentPwd.length()<6){
			showToast("当前密码小于6位");
			oldPwdInput.requestFocus();
		} else if (StringUtil.isEmpty(pwd1)) {
			showToast("请输入密码");
			newPwdInput.requestFocus();
		} else if(pwd1.length()<6){
			showToast("密码小于6位");
			newPwdInput.requestFocus();
 		} else if (StringUtil.isEmpty(pwd2)) {
			showToast("请再次输入密码");
			confirmPwdInput.requestFocus();
		} else if(pwd2.length()<6){
			showToast("重复密码小于6位");
			confirmPwdInput.requestFocus();
		} else if (!pwd1.equals(pwd2)) {
			showToast("两次输入的密码不一致");
			newPwdInput.setText("");
			confirmPwdInput.setText("");
			newPwdInput.requestFocus();
		} else {
			sendRequest(0); //提交
		}
	}

	protected void sendRequest(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle requestData = getParamsBundle();
		Handler requestHandler = getDefaultNetworkHandler();
		String url;
		switch (requestType) {
		case 0: // 修改密码
			showProgressBar();

			// The values are read and trimmed again from the fields, in the same way as during
			// validation, and each password is sent through CryptoUtils.encrypt.
			requestData.putString("json_prefixphone", MyApplication.getInstance().userInfo.phone);
			requestData.putString("json_prefixoldPassword", CryptoUtils.encrypt(oldPwdInput.getText().toString().trim()));
			requestData.putString("json_prefixnewPassword1", CryptoUtils.encrypt(newPwdInput.getText().toString().trim()));
			requestData.putString("json_prefixnewPassword2", CryptoUtils.encrypt(confirmPwdInput.getText().toString().trim()));
			url = host + "/v3/student/user/changepassword";
			request.setNeedAttachedAuthId(false);
			// Request id 0 matches the case handled in updateUi.
			request.requestGet(url, 0, requestData, null, requestHandler);
			break;
		}
	}
	
	@Override
	protected void updateUi(BaseResult baseResult, int requestType, String url,
			Bundle requestData, String responseContent, boolean result) {
		super.updateUi(baseResult, requestType, url, requestData, responseContent, result);
		try {
			JSONObject jsonObject = new JSONObject(responseContent);
			switch (requestType) {
			case 0:
				hideProgressBar();
				// Any other status leaves the screen open, and this method shows no message.
				if (jsonObject.optInt("status") == 200) {
					showToast("修改成功");
					finish();
				}
				break;
			}
		} catch (JSONException e) {
			// A body that is not valid JSON hides the progress bar and shows a failure message.
			e.printStackTrace();
			hideProgressBar();
			showToast("修改失败");
		}
	}
}
