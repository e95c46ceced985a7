/*
 * Shows a contact list: onCreate reads the chat SDK's blacklist, fills the users list from the
 * application's user map, then binds that list to a ListView that has a header row. The list has
 * to exist before initListView hands it to the adapter, which is why loadBlackList runs before
 * initViews. Tapping a row opens ContactsDetailActivity with the isFriend flag set. The onXxxClick
 * methods open the friend-request or group-chat screens, or show a toast.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMContactManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.UserListAdapter;

public class ConstactsActivity extends BaseActivity{

	private RelativeLayout searchLayout;
	private RelativeLayout searchLayout2;
	private EditText searchEdit;
	private ListView listView;
	protected UserListAdapter adapter;
	private List<String> blackList;
	private ArrayList<User> users;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// Must run before initViews: it creates and fills users, which initListView then passes to
		// the adapter.
		loadBlackList();
		initViews();
		setListeners();
	}

	protected int getLayoutId() {
		return R.layout.activity_constacts;
	}

	protected void initViews() {
		initTitle();
		findViews();
		initListView();
		addHeaderView();
	}

	protected void addHeaderView() {
		// The header takes list position 0, so contact rows start at position 1 in item-click
		// callbacks.
		View headerView = View.inflate(this, R.layout.contacts_headerview,null);
		listView.addHeaderView(headerView);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.lv);
		adapter = new UserListAdapter(this,users);
		listView.setAdapter(adapter);
	}

	protected void findViews() {
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		searchLayout2 = (RelativeLayout) findViewById(R.id.rl_search2);
		searchEdit = (EditText) findViewById(R.id.et_search);
	}

	protected void initTitle() {
		setNaviHeadTitle("联系人");
		setNaviRightButton("添加");
	}

	protected void loadBlackList() {
		// The blacklist is read once here, and loadContacts uses it to drop blocked usernames.
		blackList = EMContactManager.getInstance().getBlackListUsernames();
		users = new ArrayList<User>();
		loadContacts();
	}

	private void setListeners() {
		// 设置联系人项点击的监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent carries only the isFriend flag.
				Intent constactsDetail = new Intent(ConstactsActivity.this,ContactsDetailActivity.class);
				constactsDetail.putExtra("isFriend", true);
				startActivity(constactsDetail);
			}
		});
		if(searchLayout != null){
			searchLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});	

		}
	}

	public void onFriendRequestClick(View v){
		Intent friendRequest = new Intent(this,FriendRequestActivity.class);
		startActivity(friendRequest);
	}

	public void onAddGroupChatClick(View v){
		Intent selectContacts = new Intent(this,SelectContactsActivity.class);
		startActivity(selectContacts);
	}

	public void onSystemMsgClick(View v){
		showToast("系统消息");
	}

	public void onOnlineCustomerClick(View v){
		showToast("在线客服");
	}

	@Override
	public void onRightNaviBtnClick(View v) {
	}

	/**
	 * Rebuilds the users field from the application's user map. It keeps each entry whose key is
	 * not one of the two special item keys and is not blacklisted, sorts those by username, then
	 * inserts the groups entry and then the new-friends entry at index 0. With keys
	 * item_new_friends, item_groups, bob and amy, the result is new-friends, groups, amy, bob. A
	 * null map leaves the list empty.
	 */
	private void loadContacts() {
		users.clear();
		// This local map shadows the field, so below, this.users means the list and users means
		// the map.
		Map<String, User> users = MyApplication.getInstance().getUserMap();
		if(users != null) {
			Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, User> entry = iterator.next();
				if(!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !blackList.contains(entry.getKey())){
					this.users.add(entry.getValue());
				}
			}

			//排序
			Collections.sort(this.users, new Comparator<User>(){
				@Override
				public int compare(User lhs, User rhs) {
					return compareUsers(lhs,rhs);
				}

				public int compareUsers(User lhs,User rhs){
					// Uses plain String.compareTo, so the order is case-sensitive by char code:
					// "Zed" sorts before "amy".
					return lhs.getUsername().compareTo(rhs.getUsername());
				}
			});

			//添加“群聊”和"好友请求"
			//insert
			if(users.get("item_groups") != null)
				this.users.add(0,users.get("item_groups"));
			//insert
			if(users.get("item_new_friends") != null)
				this.users.add(0,users.get("item_new_friends"));

		}
	}
}
