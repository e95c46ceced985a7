/*
 * Lists requests to join the user's groups page by page and lets the user accept, ignore, or clear
 * them all. Three calls share updateUi and are told apart by flag: 0 loads a page of the list, 1
 * records one accept or ignore, and 3 clears everything. pageIndex and hasMore carry the paging
 * state between onRefresh, onLoadMore and the flag-0 response. isProcessing allows only one accept
 * or ignore in flight at a time. requestList is the same object the adapter renders, so each
 * change to it is followed by notifyDataSetChanged.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.GroupRequestVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GroupRequestAdapter;
import unnamed.RequestNetworkProxy;

public class GroupRequestActivity extends BaseActivity implements PullListView.PullListViewListener {

	private PullListView listView;
	private GroupRequestAdapter adapter;
	private ArrayList<GroupRequestVO> requestList;

	/**
	 * One-based page number sent as "p"; onRefresh resets it to 1, and each onLoadMore that finds
	 * more data adds one.
	 */
	private int pageIndex = 1;
	/**
	 * Taken from the server's "isMore"; 0 means there is no further page, and any other value lets
	 * load-more fetch the next one.
	 */
	private int hasMore;
	/**
	 * Set in the click handlers and cleared only by a flag-1 response or its JSON failure, so a
	 * second tap while a request is pending just shows a toast.
	 */
	boolean isProcessing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initView();
	}

	private void initView() {
		setNaviHeadTitle("加群请求");
		setNaviRightButton("清空");
		listView = (PullListView) this.findViewById(R.id.lv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);
		setPullListView(listView);
		// Created once and handed to the adapter, so later code clears and fills this same list
		// rather than replacing it.
		requestList = new ArrayList<GroupRequestVO>();
		adapter = new GroupRequestAdapter(this, requestList, listView);
		adapter.setListener(new GroupRequestAdapter.GroupRequestListener() {

			@Override
			public void onAgreeClick(GroupRequestVO vo, int selectedPosition) {
				if (isProcessing) {
					showToast("正在处理上一次的请求,请稍候");
				} else {
					isProcessing = true;
					// Remembered for this row; updateUi marks the row by applyID once the server confirms.
					GroupRequestActivity.this.selectedPosition = selectedPosition;
					showProgressBar();
					dealRequest(1, vo.applyID);
				}
			}

			@Override
			public void onIgnoreClick(GroupRequestVO vo, int selectedPosition) {
				if (isProcessing) {
					showToast("正在处理上一次的请求,请稍候");
				} else {
					isProcessing = true;
					GroupRequestActivity.this.selectedPosition = selectedPosition;
					showProgressBar();
					// Deal type 2 ignores; the agree handler above sends 1, and clearRequests
					// sends 3 with no applyID.
					dealRequest(2, vo.applyID);
				}
			}

		});
		listView.setAdapter(adapter);
		// 加载加群请求
		requestList(0);
	}

	@Override
	public void onRightNaviBtnClick(View view) {
		clearRequests();
	}

	/**
	 * Only type 0 sends anything; for any other value the parameters are built but no request goes
	 * out.
	 */
	protected void requestList(int type) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (type) {
		case 0:
			bundle.putString("p", String.valueOf(pageIndex));
			String url = host + "/v3/message/groupapplylist";
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 0, bundle, null, handler);
			break;
		}
	}

	int selectedPosition;

	protected void dealRequest(int type, long applyID) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		bundle.putInt("json_prefix" + "dealType", type);
		bundle.putLong("json_prefix" + "applyID", applyID);
		Handler handler = getDefaultNetworkHandler();
		String url = host + "/v3/message/savegroupapplydeal";
		request.setNeedAttachedAuthId(false);
		request.requestGet(url, 1, bundle, null, handler);
	}

	/**
	 * Sends deal type 3 with no applyID; the list is cleared locally only after the server returns
	 * status 200.
	 */
	protected void clearRequests() {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		bundle.putInt("json_prefix" + "dealType", 3);
		Handler handler = getDefaultNetworkHandler();
		String url = host + "/v3/message/savegroupapplydeal";
		request.setNeedAttachedAuthId(false);
		request.requestGet(url, 3, bundle, null, handler);
	}

	@Override
	protected void updateUi(BaseResult result, int flag, String requestURL,
			Bundle bundle, String response, boolean isHxCache) {
		super.updateUi(result, flag, requestURL, bundle, response, isHxCache);
		try {
			JSONObject json = new JSONObject(response);
			switch (flag) {
			case 0:
				if (json.optInt("status") == 200) {
					JSONObject object = json.optJSONObject("data");
					// Page 1 replaces the list, so a pull-to-refresh does not duplicate rows,
					// while later pages append. For example, after two pages are loaded, a refresh
					// sets pageIndex to 1 and the response wipes both before adding the new first
					// page.
					if (pageIndex == 1) {
						requestList.clear();
					}
					hasMore = object.optInt("isMore");
					JSONArray array = object.optJSONArray("groupApplyList");
					for (int i = 0; i < array.length(); i++) {
						GroupRequestVO vo = GroupRequestVO
								.buildFromjson(array.optJSONObject(i));
						requestList.add(vo);
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast(json.optString("message"));
				}
				// Runs whatever the status, so the pull and load-more indicators stop even when
				// the server reports an error.
				stopRefreshing();
				break;
			case 1:
				hideProgressBar();
				if (json.optInt("status") == 200) {
					// The type and applyID are read back from the bundle passed to updateUi, under
					// the same "json_prefix" keys that dealRequest wrote.
					int type = bundle
							.getInt("json_prefix" + "dealType");
					GroupRequestVO dealt = findRequest(bundle.getLong("json_prefix" + "applyID"));
					if (dealt == null) {
						// The row is no longer in the list.
					} else if (type == 2) {

						dealt.status = 2;
						dealt.statusText = "已忽略";

					} else if (type == 1) {
						dealt.status = 1;
						dealt.statusText = "已通过";
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast(json.optString("message"));
				}
				// Cleared on both a success and an error status, so the next accept or ignore is
				// allowed.
				isProcessing = false;
				break;
			case 3:
				if (json.optInt("status") == 200) {
					requestList.clear();
					adapter.notifyDataSetChanged();
				} else {
					showToast(json.optString("message"));
				}
				break;

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the deal request holds the progress bar and the processing lock, so only it
			// needs them released when parsing fails; otherwise every later tap would be refused.
			if (flag == 1) {
				hideProgressBar();
				isProcessing = false;
			}
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		requestList(0);
	}

	/**
	 * A linear search by applyID that returns the first match, or null once the row is gone, for
	 * example after a clear or a refresh that dropped it.
	 */
	private GroupRequestVO findRequest(long applyID) {
		for (GroupRequestVO vo : requestList) {
			if (vo.applyID == applyID) {
				return vo;
			}
		}
		return null;
	}

	private void stopRefreshing() {
		// Posted to the list view so the indicator changes run on the view's thread after the
		// current work; notifyLoadMore is told whether more pages exist.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				listView.notifyLoadMore(hasMore == 0 ? false : true);
			}
		});
	}

	@Override
	public void onLoadMore(int id) {
		// With no more pages, only the indicators are stopped and pageIndex stays as it is.
		if (hasMore == 0) {
			stopRefreshing();
		} else {
			pageIndex += 1;
			requestList(0);
		}
	}
}
