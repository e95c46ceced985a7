/*
 * Entry screen for starting a chat: five rows lead to the followed and fans lists, the new
 * contacts search, the group list, or group creation. Three labels show counts fetched from the
 * contactsstat endpoint. onCreate registers a receiver for the group exit broadcast, wires the
 * views and requests the counts, which updateUi writes into the labels. A group exit sends the
 * same request again so the group count stays current, and onDestroy unregisters the receiver.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.RequestNetworkProxy;

public class NewChatEntryActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The three count labels keep their layout text until a status-200 response with a data object
	 * arrives.
	 */
	protected TextView followText;
	protected TextView fansText;
	protected TextView groupText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_chat_entry);
		// Registered before the first load, so an exit broadcast during that request already
		// triggers a refresh.
		IntentFilter updateGroupInfoIntentFilter = new IntentFilter("action_exitgroup");
		registerReceiver(exitReceiver, updateGroupInfoIntentFilter);
		initViews();
		loadContactsStat();
	}
	
	private void initViews() {
		setNaviHeadTitle("发起聊天");
		findViewById(R.id.llMyAttented).setOnClickListener(this);
		findViewById(R.id.llMyFans).setOnClickListener(this);
		findViewById(R.id.llNewFriend).setOnClickListener(this);
		findViewById(R.id.llSelectGroup).setOnClickListener(this);
		findViewById(R.id.llMewGroup).setOnClickListener(this);
		followText = (TextView)findViewById(R.id.tvMyAttented);
		fansText = (TextView)findViewById(R.id.tvMyFans);
		groupText = (TextView)findViewById(R.id.tvSelectGroup);
	}

	@Override
	public void onClick(View v) {
		// Both the followed row and the fans row open the same activity, told apart by VIEW_TYPE 0
		// or 1.
		switch(v.getId()) {
		case R.id.llMyAttented:
		{
			Intent i = new Intent();
			i.setClass(this, MyAttentedAndFansListActivity.class);
			i.putExtra("VIEW_TYPE", 0);
			startActivity(i);
			break;
		}
		case R.id.llMyFans:
		{
			Intent i = new Intent();
			i.setClass(this, MyAttentedAndFansListActivity.class);
			i.putExtra("VIEW_TYPE", 1);
			startActivity(i);
			break;
		}
		case R.id.llNewFriend:
		{
			Intent i = new Intent();
			i.setClass(this, NewContactsActivity.class);
			startActivity(i);
			break;
		}
		case R.id.llSelectGroup:
		{
			Intent i = new Intent();
			i.setClass(this, MyGroupListActivity.class);
			startActivity(i);
			break;
		}
		case R.id.llMewGroup:
			ActivityLauncher.openCreateGroupChat(this);
			break;
		}
	}
	
	/**
	 * Each call shows the progress bar, and updateUi hides it on any response; updateUi does not
	 * check the request code, since this is the only request made here.
	 */
	protected void loadContactsStat() {
		showProgressBar();
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		String url = host + "/v3/message/contactsstat";
		Bundle requestParam = getParamsBundle();
		request.requestPost(url, 0, requestParam, null,
				getDefaultNetworkHandler());
	}

	@Override
	protected void updateUi(BaseResult bd, int requestcode, String uri,
			Bundle requestData, String jsonResult, boolean needCache) {
		super.updateUi(bd, requestcode, uri, requestData, jsonResult, needCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(jsonResult);
			// optInt gives 0 for a missing count, so a data object holding only followCount 3
			// shows 3, 0 and 0. A non-200 status shows the server message and leaves the labels
			// unchanged.
			if (json.optInt("status") == 200) {
				JSONObject jsonData = json.optJSONObject("data");
				if(jsonData != null) {
					int followCount = jsonData.optInt("followCount");
					int fansCount = jsonData.optInt("fansCount");
					int groupCount = jsonData.optInt("groupCount");
					followText.setText(String.format("我关注的（%d）", followCount));
					fansText.setText(String.format("我的粉丝（%d）", fansCount));
					groupText.setText(String.format("选择一个群聊（%d）", groupCount));
				}
			} else {
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the exit action is registered and checked, so group info updates do not refresh
			// the counts.
			if(intent != null && "action_exitgroup".equals(intent.getAction())) {
				loadContactsStat();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The catch lets super.onDestroy run even when unregistering throws.
		if (exitReceiver != null) {
			try{
				unregisterReceiver(exitReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
