/*
 * Loads either the contacts the user follows or the user's followers, chosen by the "VIEW_TYPE"
 * extra, and shows them in one list grouped under letter headers. loadContacts posts the type to
 * the contacts endpoint once, from onCreate. updateUi flattens the response into items, where each
 * String header is followed by the ContactsVO entries under it. The adapter renders that mixed
 * list, a row click opens a chat only for contact rows, and the search button passes the same list
 * on to the search screen.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.MixedContactsAdapter;
import unnamed.RequestNetworkProxy;

/**
 * @Description:我关注的／我的粉丝界面
 */
public class MyAttentedAndFansListActivity extends BaseActivity {

	/**
	 * 0 selects followed contacts and any other value selects followers; the same value is sent to
	 * the server as "type".
	 */
	private int viewType;

	private PullListView listView;
	private MixedContactsAdapter adapter;
	/**
	 * Holds two element types, String letter headers and ContactsVO rows, in the order the server
	 * sends them.
	 */
	private ArrayList<Object> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constacts_base);
		initViews();
		loadContacts();
	}

	private void initViews() {

		viewType = getIntent().getIntExtra("VIEW_TYPE", 0);
		if (viewType == 0) {// 我关注的
			setNaviHeadTitle("我关注的");
		} else {// 我的粉丝
			setNaviHeadTitle("我的粉丝");
		}

		items = new ArrayList<Object>();
		listView = (PullListView) findViewById(R.id.listview);
		adapter = new MixedContactsAdapter(this, listView, items);
		listView.setAdapter(adapter);
		// Pull-to-refresh is off, and the contacts load only once, from onCreate.
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// Header rows are Strings, so tapping one does nothing.
				if (obj != null && obj instanceof ContactsVO) {
					ContactsVO cvo = (ContactsVO) obj;
					ActivityLauncher.openChatWithType(MyAttentedAndFansListActivity.this, cvo.contactsId + "", cvo.userName,-1);
				}
			}
		});
	}

	/** 获取联系人 */
	protected void loadContacts() {
		showProgressBar();
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		String url = host + "/v3/message/contactslist";
		Bundle requestParam = getParamsBundle();
		requestParam.putString("type", viewType + "");
		request.requestPost(url, 0, requestParam, null, getDefaultNetworkHandler());
	}

	@Override
	protected void updateUi(BaseResult result, int flag, String messageId, Bundle dataBundle, String originalJson, boolean isFromCache) {
		super.updateUi(result, flag, messageId, dataBundle, originalJson, isFromCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(originalJson);
			if (json.optInt("status") == 200) {
				// getJSONObject and getJSONArray throw when a key is missing, which ends parsing
				// in the catch block. Nothing from a failed response reaches the list.
				JSONArray jsonList = json.getJSONObject("data").getJSONArray("charList");
				int len = jsonList.length();
				// Building into a separate list means that if a later entry throws, for example
				// because the third letter group has no "contactsList", items receives none of the
				// groups parsed before it.
				ArrayList<Object> parsed = new ArrayList<Object>();
				for (int i = 0; i < len; i++) {
					JSONObject jsonItem = jsonList.getJSONObject(i);
					String firstChar = jsonItem.getString("firstChar");
					JSONArray contactsList = jsonItem.getJSONArray("contactsList");
					// For example, a group {"firstChar":"A","contactsList":[u1,u2]} adds "A", then
					// u1, then u2.
					parsed.add(firstChar);

					for (int j = 0; j < contactsList.length(); j++) {
						ContactsVO uio = new ContactsVO();
						JSONObject jsonUser = contactsList.getJSONObject(j);
						// The per-contact fields use opt getters, so a missing field becomes 0 or
						// an empty string instead of aborting the parse.
						uio.contactsId = jsonUser.optLong("contactID");
						uio.userHeadPic = jsonUser.optString("userHeadPic");
						uio.userName = jsonUser.optString("userName");
						uio.callName = jsonUser.optString("callName");
						uio.school = jsonUser.optString("school");
						uio.grade = jsonUser.optString("grade");
						uio.firstChar = firstChar;
						parsed.add(uio);
					}
				}
				// Appends rather than replaces, which relies on this request running only once per
				// activity.
				items.addAll(parsed);
				adapter.notifyDataSetChanged();
			}else{
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onSearchClicked(View v) {
		Intent i = new Intent();
		i.setClass(mApp, ContactsSearchActivity.class);
		// Passes the whole mixed list, headers included, as a Serializable extra.
		i.putExtra("local_data", items);
		startActivity(i);
	}

}
