/*
 * Edits one group field, chosen by the "type" extra: group name (0, 20 characters), group
 * description (1, 50 characters) or the user's nickname (2, 10 characters). initData sets the
 * limit, hint and title, and pre-fills the current "content". A live counter shows the characters
 * left. The right navigation button validates the text and calls saveInfo. On status 200, updateUi
 * returns the trimmed text and the type with RESULT_OK and broadcasts "update_group_info".
 */
package com.galravo.enjoystudy.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class EditGroupDetailActivity extends BaseActivity{
	
	private EditText contentEdit;
	private TextView countView;
	/**
	 * Stays 0 for a type outside 0 to 2, in which case the length filter accepts no input.
	 */
	private int maxLength=0;
	private int editType=0;
	private long groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editgroupdetail);
		initData();
		initTextWatcher();
	}

	public void initData() {
		String content=this.getIntent().getStringExtra("content");
		groupId=this.getIntent().getLongExtra("groupId",0L);
		editType=this.getIntent().getIntExtra("type",0);
		contentEdit = (EditText) findViewById(R.id.et_content);
		countView = (TextView) findViewById(R.id.tvContentCount);
		setNaviRightButton("完成");
		if (editType == 0) {
			setNaviHeadTitle("群名称");
			maxLength=20;
			contentEdit.setHint("请输入群名称");
		} else if (editType == 1) {
			maxLength=50;
			setNaviHeadTitle("群简介");
			contentEdit.setHint("请输入群简介");
		}else if(editType == 2){
			maxLength=10;
			setNaviHeadTitle("昵称");
			contentEdit.setHint("请输入昵称");
		}
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength), emFilter});
	
		// The "content" extra must not be null. Longer text is cut to the limit: a 25-character
		// name with type 0 keeps its first 20 characters and shows 0 remaining.
		if (content.length() > maxLength) {
			content = content.substring(0, maxLength);
		}
		if (!StringUtil.isEmpty(content)) {
			contentEdit.setText(content);
			contentEdit.setSelection(contentEdit.getText().length());
			countView.setText("还可以输入" + (maxLength - content.length()) + "字");
		} else {
			contentEdit.setText("");
			countView.setText("还可以输入" + (maxLength) + "字");
		}
	}

	private void initTextWatcher() {
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				countView.setText("还可以输入" + (maxLength - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		// Blank text is rejected for types 0 and 1 only; for type 2 execution falls through to
		// saveInfo.
		if(StringUtil.isEmpty(contentEdit.getText().toString().trim())){
			if(editType==0){
				showToast("请输入群名称");
				return;
			}else if(editType==1){
				showToast("请输入群简介");
				return;
			}
		}else if(contentEdit.getText().toString().trim().length()>maxLength){
			if(editType==0){
				showToast("群名称为1-20个字");
				return;
			}else if(editType==1){
				showToast("群简介为1-50个字");
				return;
			}
			else if (editType==2){
				showToast("昵称不能超过10个字");
			}
			return;
		}
		saveInfo();
	}
	
	/**
	 * 保存群资料
	 */
	public void saveInfo() {
		try {
			showProgressBar();
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle =getParamsBundle();
			bundle.putLong("json_prefixgroupID", groupId);
			if(editType==0){
				// saveType tells the server which field saveValue replaces.
				bundle.putString("json_prefixsaveType", "groupName");
			}else if(editType==1){
				bundle.putString("json_prefixsaveType", "description");
			}else if (editType==2){
				bundle.putString("json_prefixsaveType", "userNickName");
			}

			bundle.putString("json_prefixsaveValue", contentEdit.getText().toString().trim());
			String url=host+"/v3/message/savegroupinfo";
			Handler handler=getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 0, bundle, null, handler);			
		}catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}
	
	@Override
	protected void updateUi(BaseResult baseResult,int flag, String url,Bundle params,String json, boolean fromCache){
		super.updateUi(baseResult, flag, url, params, json, fromCache);
		// The progress bar is hidden for every reply before the flag is checked.
		hideProgressBar();
		switch (flag) {
		case 0:
			
			try{
				JSONObject jsonObject=new JSONObject(json);
				if(jsonObject.optInt("status")==200){
					showToast(jsonObject.optString("message"));
					Intent intent=new Intent();
					intent.putExtra("content", contentEdit.getText().toString().trim());
					intent.putExtra("type", editType);
					setResult(Activity.RESULT_OK, intent);
					// finish() does not end the method, so the broadcast below is still sent.
					finish();
					//修改群资料后，发送广播
					sendBroadcast(new Intent("update_group_info"));
				}else{
					showToast(jsonObject.optString("message"));
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}

	}

}
