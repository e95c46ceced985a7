/*
 * Edits one text value, either a class address or a school, chosen by the "inputType" Intent
 * extra. The type picks which of two EditText views is shown, the title, and a character limit of
 * 50 or 20 shown as a remaining count. Saving checks that the trimmed text is not empty, then
 * either sends it to the server or returns it directly. initViews must run before bindListeners,
 * because the listeners attach to whichever EditText initViews picked.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class SettingLocationAndSchoolActivity extends BaseActivity {

	/**
	 * Points at et_content for an address or et_content2 for a school; the other view is hidden.
	 */
	private EditText inputView;
	private TextView countView;
	
	private String inputType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_locationandschool);
		initViews();
		bindListeners();
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		try {
			StaticLogUtils.onEvent(this, "user_center_information_school", "back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(v);
	}

	private void bindListeners() {
		inputView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					StaticLogUtils.onEvent(SettingLocationAndSchoolActivity.this, "user_center_information_school", "text_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The remaining count is the limit minus the current length. For example, 12
				// characters typed in an address leave 38.
				if(inputType.equals("location")){
					countView.setText("还可以输入" + (50 - s.length()) + "字");
				}else if(inputType.equals("school")){
					countView.setText("还可以输入" + (20 - s.length()) + "字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 屏蔽回车键
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
	}

	private void initViews() {
		inputType = getIntent().getStringExtra("inputType");
		
		if(inputType.equals("location")){
			inputView = (EditText)findViewById(R.id.et_content);
			findViewById(R.id.et_content2).setVisibility(View.GONE);
		}else if(inputType.equals("school")){
			inputView = (EditText)findViewById(R.id.et_content2);
			findViewById(R.id.et_content).setVisibility(View.GONE);
		}
		// The "content" extra must be non-null, since its length is read below for the counter and
		// the cursor position.
		String content = getIntent().getStringExtra("content");
		countView = (TextView) findViewById(R.id.tvContentCount);
		setNaviRightButton("保存");
		if(inputType.equals("location")){
			setNaviHeadTitle("上课地址");
			countView.setText("还可以输入" + (50 - content.length()) + "字");
		}else if(inputType.equals("school")){
			setNaviHeadTitle("所在学校");
			countView.setText("还可以输入" + (20 - content.length()) + "字");
		}
		
		inputView.setText(content);
		// Puts the cursor after the existing text.
		inputView.setSelection(content.length());
		
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		try {
			StaticLogUtils.onEvent(this, "user_center_information_school", "save_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Trimming makes text that is only whitespace count as empty.
		if(StringUtil.isEmpty(inputView.getText().toString().trim())){
			if(inputType.equals("location")){
				showToast("请输入上课地址!");
			}else if(inputType.equals("school")){
				showToast("请输入您的学校");
			}
		}else{
			// An address is saved to the server and handed back when the reply comes. A school
			// is handed back to the caller with RESULT_OK and no request.
			if(inputType.equals("location")){
				saveInfo(1);
			}else if(inputType.equals("school")){
				Intent intent = new Intent();
				intent.putExtra("contentText", inputView.getText().toString().trim());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * requestType picks the saveType sent to the shared endpoint and is also passed as the request
	 * code that updateUi receives.
	 */
	protected void saveInfo(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
		case 0:
			showProgressBar();
			String url = host + "/v3/student/user/savestudentinfo";
			bundle.putString("json_prefixsaveType", "school");
			bundle.putString("json_prefixsaveValue", inputView.getText().toString().trim());// 所在学校
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 0, bundle, null, handler);
			break;
		case 1:
			showProgressBar();
			String urls = host + "/v3/student/user/savestudentinfo";
			bundle.putString("json_prefixsaveType", "address");
			bundle.putString("json_prefixsaveValue", inputView.getText().toString().trim());
			request.setNeedAttachedAuthId(false);
			request.requestGet(urls, 1, bundle, null, handler);
			break;
		}
	}
	
	@Override
	protected void updateUi(BaseResult result, int requestType, String url, Bundle bundle, String resultStr,
			boolean fromCache) {
		super.updateUi(result, requestType, url, bundle, resultStr, fromCache);
		try {
			// The progress bar is hidden before parsing, so a JSON failure does not leave it
			// showing.
			hideProgressBar();
			JSONObject obj = new JSONObject(resultStr);
			// Any status-200 reply sets RESULT_OK with the trimmed text, whichever type
			// was saved, as the caller takes only RESULT_OK.
			if (obj.optInt("status") == 200) {
				Intent intent = new Intent();
				intent.putExtra("contentText", inputView.getText().toString().trim());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				showToast(obj.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
