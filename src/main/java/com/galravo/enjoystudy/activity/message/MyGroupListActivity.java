/*
 * Shows the user's group chats as a paged pull-to-refresh list loaded from the grouplist endpoint,
 * and opens a group chat when a row is tapped. onCreate registers a receiver for group exit and
 * group info broadcasts, builds the list, then requests page 1. Refresh, load-more and the
 * receiver all call loadGroupList, whose response reaches updateUi with request code 0. updateUi
 * turns each group into a GroupVO, saves it through ChatDbUtils and adds it to the groups list
 * behind the adapter. The page and hasMore fields decide whether a response replaces or extends
 * that list, and stopListRefreshing ends the list's pull indicators.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ChatDbUtils;
import unnamed.GroupListAdapter2;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

public class MyGroupListActivity extends BaseActivity implements
		View.OnClickListener {
	private PullListView listView;
	private GroupListAdapter2 adapter;
	/**
	 * Backing list handed to the adapter; updateUi changes it in place and then notifies the
	 * adapter, so the field must keep pointing at the same list after initListView.
	 */
	private ArrayList<GroupVO> groups;
	/**
	 * One-based page sent as the "p" parameter; when it is 1, updateUi clears the list before
	 * adding, so the response replaces earlier rows instead of extending them.
	 */
	private int page = 1;
	/**
	 * Copied from the last response's isMore flag; onLoadMore asks for another page only while it
	 * is true.
	 */
	private boolean hasMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygroup_list);
		// The receiver is registered before the first load, so a group change broadcast during the
		// initial request already triggers a reload; onDestroy unregisters it.
		IntentFilter updateGroupInfoIntentFilter = new IntentFilter(
				"action_exitgroup");
		updateGroupInfoIntentFilter.addAction("update_group_info");
		registerReceiver(groupChangeReceiver, updateGroupInfoIntentFilter);
		initListView();

		showProgressBar();
		loadGroupList();
	}

	@Override
	public void onLeftNaviBtnClick(View view) {
		super.onLeftNaviBtnClick(view);
		StaticLogUtils.logPageEvent(this, "contacts_group_list", "back_click");
	}

	private void initListView() {
		setNaviHeadTitle("群聊");
		setNaviLeftButton(R.drawable.back_icon);
		groups = new ArrayList<GroupVO>();
		listView = (PullListView) findViewById(R.id.listview);
		adapter = new GroupListAdapter2(this, listView, groups);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(new PullListView.PullListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting page to 1 makes updateUi clear the list before adding the fresh rows;
				// the response then overwrites hasMore.
				hasMore = true;
				page = 1;
				loadGroupList();
			}

			@Override
			public void onLoadMore(int position) {
				// A further page is requested only when the last response reported more and rows
				// are already shown; otherwise the footer is just stopped. Example: page 1 arrives
				// with isMore 1, so a load-more sends p=2.
				if (!hasMore) {
					stopListRefreshing();
				} else {
					if (groups == null || groups.size() <= 0) {
						stopListRefreshing();
					} else {
						++page;
						loadGroupList();
					}
				}
			}

		});
		setPullListView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The null check skips rows that give no group item.
				GroupVO gvo = (GroupVO) parent.getItemAtPosition(position);
				if (gvo != null) {
					ActivityLauncher.openGroupChat(MyGroupListActivity.this,
							gvo.groupId + "", gvo.hxGroupId);
					StaticLogUtils.logEventWithParam(MyGroupListActivity.this, "contacts_group_list", "group_click", "value", gvo.hxGroupId);
				}
			}
		});

	}

	public void stopListRefreshing() {
		// The stop calls are posted to the list view's queue so they run on its UI thread;
		// notifyLoadMore(hasMore) decides whether the load-more footer stays available.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				listView.notifyLoadMore(hasMore);
			}
		});
	}

	protected void loadGroupList() {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		// Request code 0 marks this as a list load, which sends updateUi into its parsing branch.
		String url = host + "/v3/message/grouplist";
		Bundle requestParam = getParamsBundle();
		requestParam.putString("p", "" + this.page);
		request.requestPost(url, 0, requestParam, null,
				getDefaultNetworkHandler());
	}

	@Override
	protected void updateUi(BaseResult bd, int requestcode, String uri,
			Bundle requestData, String jsonResult, boolean needCache) {
		super.updateUi(bd, requestcode, uri, requestData, jsonResult, needCache);
		hideProgressBar();
		// Code 0 is the list load from loadGroupList; any other code is handled as the reply to a
		// visibility toggle for one group.
		if (requestcode == 0) {
			try {
				JSONObject json = new JSONObject(jsonResult);
				if (json.optInt("status") == 200) {
					// Any status-200 list response sets the insertgroup flag, even one with an
					// empty page.
					PrefsUtils.putCircleBoolean(this, "insertgroup", true);
					JSONObject jsonData = json.optJSONObject("data");
					JSONArray jsonList = json.getJSONObject("data")
							.getJSONArray("groupList");
					int len = jsonList.length();
					// The clear comes after data and groupList were both found, so a response
					// without them throws before this point and the old rows stay.
					if (page == 1) {
						groups.clear();
					}
					// Only isMore equal to 1 keeps paging open; any other value or a missing key
					// ends it.
					hasMore = jsonData.optInt("isMore") == 1 ? true : false;
					for (int i = 0; i < len; i++) {
						JSONObject jsonItem = jsonList.getJSONObject(i);
						GroupVO gvo = new GroupVO();
						// The get* calls throw when a field is missing. The catch then skips the
						// remaining items and refreshes the adapter and empty view itself.
						gvo.groupId = jsonItem.getLong("groupID") + "";
						gvo.groupName = jsonItem.getString("groupName");
						gvo.groupImg = jsonItem.getString("groupHeadPic");
						gvo.userCount = jsonItem.getInt("userCount");
						gvo.hxGroupId = jsonItem.getString("hxGroupid");
						gvo.isOwner = jsonItem.getInt("isOwner") == 1;
						gvo.isShow = jsonItem.getInt("isShow") == 1;
						// Each group is saved as it is parsed, so the groups before a failing item
						// stay saved even though the rest are skipped.
						ChatDbUtils.saveGroupWithCount(this, gvo.hxGroupId,
								gvo.groupImg, gvo.groupName, gvo.userCount);
						groups.add(gvo);
					}

					adapter.notifyDataSetChanged();
				} else {
					showToast(json.optString("message"));
				}

				// The empty view follows the list, so after a non-200 reply the rows of earlier
				// pages stay visible.
				if (groups != null && groups.size() > 0) {
					findViewById(R.id.empty).setVisibility(View.GONE);
				} else {
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				findViewById(R.id.empty).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
			}
			// Runs after both a parsed response and a JSON failure, so a list load ends the pull
			// indicators in either case.
			stopListRefreshing();
		} else {
			try {
				JSONObject json = new JSONObject(jsonResult);
				if (json.optInt("status") == 200) {
					// toggle the visibility flag of the group the request was made for
					long gid = requestData.getLong("json_prefixgroupID");
					// Group ids are stored as strings, so each is parsed back to long to compare
					// with the requested id; only the first match is flipped before returning, and
					// no match changes nothing.
					for (int i = 0; i < groups.size(); i++) {
						if (Long.parseLong(groups.get(i).groupId) == gid) {
							groups.get(i).isShow = !groups.get(i).isShow;
							adapter.notifyDataSetChanged();
							return;
						}
					}

				} else {
					showToast(json.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Resetting page to 1 makes the reload replace the list with fresh data after a member leaves
	 * or a group's info changes; hasMore is left for the response to set.
	 */
	BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& ("action_exitgroup".equals(intent.getAction()) || "update_group_info"
							.equals(intent.getAction()))) {
				page = 1;
				loadGroupList();
			}
		}

	};
	
	@Override
	protected void onDestroy() {
		// The catch lets super.onDestroy run even when unregistering throws.
		if (groupChangeReceiver != null) {
			try{
				unregisterReceiver(groupChangeReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 101 the action.choose.tab broadcast is sent whatever the result code
        // is.
        if (requestCode==101){
            Intent intent=new Intent("action.choose.tab");
            sendBroadcast(intent);
        }
    }

    @Override
	protected void updateListViewWhenIdle() {
		super.updateListViewWhenIdle();
		// The null check covers calls that arrive before initListView has created the adapter.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

}
