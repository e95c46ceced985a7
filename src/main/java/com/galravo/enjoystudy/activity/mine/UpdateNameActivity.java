/*
 * Nickname editor: shows the name from the username extra, cut to maxNameLength, and when the
 * right-hand save button is tapped returns the typed text to the caller under contentText with
 * RESULT_OK. No request is sent on the save path. updateUi handles a type 0 response by returning
 * nameText with result code 10000.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * 更改昵称
 * 
 *
 */
public class UpdateNameActivity extends BaseActivity {

	/**
	 * 昵称
	 */
	private EditText nameInput;
	
	/**
	 * 获取文案
	 */
	private String nameText;

	/**
	 * 最大的昵称长度
	 */
	private static int maxNameLength = 11;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_name);
		
		initViews();
		
		setNaviRightButton("保存");
	}
	

	@Override
	public void onLeftNaviBtnClick(View v) {
		try {
			StaticLogUtils.logPageEvent(this, "user_center_information_nickname", "back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(v);
	}


	private void initViews() {
		setNaviHeadTitle("学生昵称");
		// If the username extra is absent, nameInput is never looked up and stays null, so the
		// save button then does nothing.
		String usernameText=getIntent().getStringExtra("username");
		if(usernameText!=null){
			  // A name longer than 11 characters is cut: for example, a 13-character name keeps
			  // only its first 11.
			  if(!StringUtil.isEmpty(usernameText)&&usernameText.length()>maxNameLength){
				  usernameText=usernameText.substring(0,maxNameLength);
			  }
			  
			nameInput = (EditText)findViewById(R.id.et_name);
			nameInput.setText(usernameText);
			// Places the cursor at the end of the prefilled text.
			nameInput.setSelection(usernameText.length());
			nameInput.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						StaticLogUtils.logPageEvent(UpdateNameActivity.this, "user_center_information_nickname", "text_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			nameInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					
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
				if (jsonObject.optInt("status") == 200) {
					Intent intent = new Intent();
					// Returns nameText, the value captured at the last save tap, under result code
					// 10000.
					intent.putExtra("contentText", nameText);
					setResult(10000, intent);
					finish();
				} else {
					showToast(jsonObject.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onRightNaviBtnClick(View v) {
		try {
			StaticLogUtils.logPageEvent(this, "user_center_information_nickname", "save_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (nameInput != null) {
			nameText = nameInput.getText().toString();
			
			// An empty name keeps the screen open and shows a prompt; otherwise the text is
			// returned exactly as typed, without trimming.
			if (StringUtil.isEmpty(nameText)) {
				showToast("请输入您的昵称");
				
			} else {
				Intent intent = new Intent();
				intent.putExtra("contentText", nameText);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
}
