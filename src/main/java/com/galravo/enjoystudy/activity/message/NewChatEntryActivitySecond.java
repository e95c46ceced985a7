/*
 * Puts a ContactsListFragment over the whole content area, adding it only on first creation.
 * updateUi reads a contacts response grouped by first character into the flat items list and
 * refreshes the adapter: each section's header string comes first, followed by its ContactsVO
 * entries. onSearchClicked passes that list to the search screen as local_data. onClick opens new
 * contacts, the group list, or contact selection with type 1.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import unnamed.ContactsListFragment;
import unnamed.SelectableContactsAdapter;

public class NewChatEntryActivitySecond extends BaseActivity implements View.OnClickListener,PullListView.PullListViewListener{
	private SelectableContactsAdapter adapter;
	/**
	 * Mixed list in which String entries are section headers and ContactsVO entries are contacts.
	 * Example: charList [{A,[c1,c2]},{B,[c3]}] becomes A, c1, c2, B, c3.
	 */
	private ArrayList<Object> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null state means the activity is being recreated and the fragment manager restores
		// the fragment tagged "tag1"; adding it again would stack a second copy.
		if (savedInstanceState == null) {
			ContactsListFragment fragment = new ContactsListFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment, "tag1").commit();
		}
	}
	
	@Override
	protected void updateUi(BaseResult bd, int requestcode, String uri,
			Bundle requestData, String jsonResult, boolean needCache) {
		super.updateUi(bd, requestcode, uri, requestData, jsonResult, needCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (json.optInt("status") == 200) {
				JSONArray jsonList = json.getJSONObject("data").getJSONArray("charList");
				int len = jsonList.length();
				// The list is cleared only after data and charList are found; a failure in a later
				// section leaves the entries added so far, and the adapter is not notified.
				items.clear();
				for (int i = 0; i < len; i++) {
					JSONObject jsonItem = jsonList.getJSONObject(i);
					
					// each section: its first-char header followed by its contacts
					String firstChar = jsonItem.getString("firstChar");
					JSONArray contactsList = jsonItem.getJSONArray("contactsList");
					items.add(firstChar);
					for(int j = 0; j < contactsList.length(); j++){
						ContactsVO uio = new ContactsVO();
						JSONObject jsonUser = contactsList.getJSONObject(j);
						// The opt getters leave missing contact fields at 0 or an empty string
						// instead of throwing.
						uio.contactsId = jsonUser.optLong("contactID");
						uio.userHeadPic = jsonUser.optString("userHeadPic");
						uio.userName = jsonUser.optString("userName");
						uio.callName = jsonUser.optString("callName");
						uio.school = jsonUser.optString("school");
						uio.grade = jsonUser.optString("grade");
						uio.firstChar = firstChar;
						items.add(uio);
					}
					
				}
				
				adapter.notifyDataSetChanged();
			} else {
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.llNewFriend: {
			Intent i = new Intent();
			i.setClass(this, NewContactsActivity.class);
			startActivity(i);
			break;
		}
		case R.id.llSelectGroup:{
			Intent i = new Intent();
			i.setClass(this, MyGroupListActivity.class);
			startActivity(i);
			break;
		}
		case R.id.llMewGroup:
			ActivityLauncher.openContactSelectByType(this, 1);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore(int position) {
	}
	
	public void onSearchClicked(View view) {
		Intent i = new Intent();
		i.setClass(this, ContactsSearchActivity.class);
		// items goes as a Serializable extra, so the search screen gets the headers and contacts
		// in the same order.
		i.putExtra("local_data", items);
		startActivity(i);
	}

}
