/*
 * Creates a new group chat from a name, an optional uploaded icon, a description, an approval
 * switch and a set of members. Choosing an image sets off a chain: a token request (flag 0), then
 * in updateUi an UploadTask with that token, whose callback stores the icon URL in groupHeadUrl.
 * Members arrive through the contactsReceiver broadcast, which is registered in onCreate and
 * unregistered in onDestroy, and they accumulate in selectedContacts. The right navigation button
 * validates the name and calls submitGroup(1), whose reply (flag 1) opens the new chat and closes
 * this screen.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.ImageChooserHelper;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.LogUtil2;
import unnamed.RequestNetworkProxy;
import unnamed.UploadTask;

public class CreateGroupchatActivity extends BaseActivity implements View.OnClickListener{

	private TextView memberCountView;
	private EditText descEdit;
	/**
	 * Sent as "isApproval". It starts at 1 and the toggle flips it between 1 and 0.
	 */
	private int approvalState=1;
	private EditText nameEdit;
	private RoundAngleImageView groupIconView;
	private ImageChooserHelper imageChooser;
	private ImageView toggleView;
	private TextView textLengthView;
	/**
	 * Local path of the chosen icon; updateUi reads it again to build the upload list once the
	 * token arrives.
	 */
	private String headImagePath;
	/**
	 * Stays empty until an upload finishes; submitGroup sends whatever value it holds at that
	 * moment.
	 */
	private String groupHeadUrl = "";
	private String bucketName;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creategroupchat);
		initViews();
		IntentFilter filter=new IntentFilter("intent.action.receive.contactsdata");
		registerReceiver(contactsReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(contactsReceiver!=null){
			unregisterReceiver(contactsReceiver);
			contactsReceiver=null;
		}
	}
	
	private void initViews(){
		setNaviHeadTitle("创建群聊");
		setNaviRightButton("完成");
		// As a TreeSet it orders and deduplicates members by ContactsVO's comparison, so contacts
		// that arrive again in later broadcasts are not counted twice.
		selectedContacts=new TreeSet<ContactsVO>();
		memberCountView =(TextView)findViewById(R.id.tv_groupPeopleNumber);
		nameEdit =(EditText)findViewById(R.id.et_groupName);
		groupIconView=(RoundAngleImageView)findViewById(R.id.iv_groupIcon);
		imageChooser=new ImageChooserHelper(this, true, new ImageChooserHelper.ImageChooserCallback() {
			
			@Override
			public void onImageChosen(String path) {
				try{
					headImagePath = path;
					AsyncImgLoadEngine.getInstance().loadUriImage(Uri.fromFile(new File(headImagePath)), groupIconView, R.drawable.default_user_head, null, true);
					requestUploadToken();
				}catch(OutOfMemoryError e){
					
				}
			}
			
			@Override
			public void onImagesChosen(ArrayList<String> paths) {
				
			}
		});
		
		descEdit =(EditText)findViewById(R.id.et_groupDesc);
		textLengthView =(TextView)findViewById(R.id.tv_textlength);
		descEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter assumes a 50-character limit: for example, 12 characters shows 38
				// remaining.
				textLengthView.setText("还可以输入" + (50 - s.length()) + "字");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		toggleView =(ImageView)findViewById(R.id.iv_toggle);
		toggleView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_toggle:
			// switch_1 is shown for state 1 and switch_2 for state 0.
			if(approvalState==0){
				approvalState=1;
				toggleView.setImageResource(R.drawable.switch_1);
			}else if(approvalState==1){
				approvalState=0;
				toggleView.setImageResource(R.drawable.switch_2);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求上传token
	 */
	public void requestUploadToken() {
		showProgressBar();
		Bundle bundle = getParamsBundle();
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		String url = host + "/v3/common/qiniu/token_entimg";
		Handler handler = getDefaultNetworkHandler();
		request.setNeedAttachedAuthId(false);
		request.requestPost(url, 0, bundle, null, handler);
	}
	
	/**
	 * Only requestType 1 is handled. It builds a JSON body with the name, icon URL, trimmed
	 * description, approval state and a groupUserList of {contactID} objects from
	 * selectedContacts. The body goes in the params bundle under "json_post_body", and flag 1
	 * sends the reply to the create branch of updateUi.
	 */
	private void submitGroup(int requestType){
		RequestNetworkProxy request=new RequestNetworkProxy(this);
		String url;
		JSONObject json;
		Bundle bundle=getParamsBundle();
		Handler handler=getDefaultNetworkHandler();
		switch (requestType) {
		case 1:
			showProgressBar();
			url=host+"/v3/message/creategroup";
			JSONObject contentJson=new JSONObject();
			try {
				contentJson.put("groupName", nameEdit.getText().toString().trim());
				contentJson.put("groupHeadPic", groupHeadUrl);
				contentJson.put("description", descEdit.getText().toString().trim());
				contentJson.put("isApproval", approvalState);
				JSONArray array=new JSONArray();
				Iterator<ContactsVO> iterator=selectedContacts.iterator();
				while(iterator.hasNext()){
					json=new JSONObject();
					json.put("contactID", iterator.next().contactsId);
					array.put(json);
				}
				contentJson.put("groupUserList", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			bundle.putString("json_post_body", contentJson.toString());
			request.setNeedAttachedAuthId(false);
	        request.requestGet(url , 1, bundle, null, handler);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Parses each reply as JSON and switches on the request flag. A JSONException, including one
	 * from getString when "token" is missing, ends up in the outer catch.
	 */
	@Override
	protected void updateUi(BaseResult baseResult,int flag, String url,Bundle params,String json, boolean fromCache){
		super.updateUi(baseResult, flag, url, params, json, fromCache);
		try {
			JSONObject jsonObject=new JSONObject(json);
			switch (flag) {
			case 1:
				hideProgressBar();
				if(jsonObject.optInt("status")==200){
					// On status 200 the new chat opens with data.groupID and data.hxGroupid before
					// this screen finishes; any other status shows the server message.
					ActivityLauncher.openGroupChat(this, jsonObject.optJSONObject("data").optString("groupID"),jsonObject.optJSONObject("data").optString("hxGroupid"));
					finish();
				}else{
					showToast(jsonObject.optString("message"));
				}	
				break;

			case 0:
				hideProgressBar();
				if (jsonObject.optInt("status") == 200) {
					String token=jsonObject.optJSONObject("data").getString("token");
					bucketName=jsonObject.optJSONObject("data").optString("bucketName");
					final String hosturl = jsonObject.optJSONObject("data").optString("hosturl");
					ArrayList<Uri> list = new ArrayList<Uri>();
					// Uploads the single file at headImagePath with the token just received.
					list.add(Uri.fromFile(new File(headImagePath)));
					UploadTask client = new UploadTask(this, list, new UploadTask.UploadCallback() {
						
						@Override
						public void onUploadStart() {
							System.out.println("");
						}
						
						@Override
						public void onAllUploaded(ArrayList<String> urlList) {
							hideProgressBar();
							if (urlList.size() > 0) {
								// The stored URL is the server's hosturl followed by the first key
								// returned from the upload. The preview is then reloaded from that
								// URL.
								groupHeadUrl = hosturl + urlList.get(0);
								LogUtil2.debug("onUploadFinshed", groupHeadUrl);
							}
							AsyncImgLoadEngine.getInstance().loadImage(groupHeadUrl, groupIconView, R.drawable.default_avatar, null);
						}
						
						@Override
						public void onUploadSuccess() {
							
						}
						
						@Override
						public void onUploadFailed(Uri uri) {
							hideProgressBar();
							showToast("上传失败");
							
						}
					}, token);
					client.upload();
				}else {
					showToast(jsonObject.optString("message"));
				}
				break;

			default:
				break;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Passes the result to the image chooser so a picked image reaches onImageChosen.
		imageChooser.handleActivityResult(arg0, arg1, arg2);
	}
	
	public void onSelectMemberClick(View v){
		// Picked members come back through the contacts broadcast, not as an activity result.
		ActivityLauncher.openFriendTypeSelect(this);
	}
	
	@Override
	public void onRightNaviBtnClick(View v){
		// A name that is blank after trimming blocks submission and opens the keyboard for input.
		if(nameEdit.getText().toString().trim().length()==0){
			showToast("请输入群名称");
			showSoftInput();
		}else{
			submitGroup(1);
		}
	}
	
	 public void onSelectGroupHeadClick(View v) {
		 imageChooser.showChooser();
	 }
	
	private TreeSet<ContactsVO> selectedContacts;
	/**
	 * Set to null after unregistering in onDestroy, so the null check there stops a second
	 * unregister.
	 */
	private BroadcastReceiver contactsReceiver=new BroadcastReceiver() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "contacts" extra must be a TreeSet of ContactsVO. addAll merges it into the
			// existing set, so several selection rounds add up, and the label shows the running
			// total.
			TreeSet<ContactsVO> contactss= (TreeSet<ContactsVO>) intent.getSerializableExtra("contacts");
				selectedContacts.addAll(contactss);
				memberCountView.setText("已选择"+selectedContacts.size()+"人");
				System.out.println(selectedContacts.toString());
		}
	};
}
