/*
 * Shows the list of courses still awaiting evaluation and reloads it whenever the
 * "Intent.action.updatemutualcomment" broadcast arrives. onCreate registers the receiver, builds
 * the list, and calls loadComments(0), which posts a request tagged with flag 0. updateUi, under
 * flag 0, flattens the response's date groups into the comments list shared with the adapter. It
 * then switches between the list and a lazily inflated empty view.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.MutualCommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MutualCommentAdapter;
import unnamed.RequestNetworkProxy;

/**
 * 待评价页面
 */
public class MutualCommentActivity extends BaseActivity implements PullListView.PullListViewListener
{
	private PullListView listView;
	private MutualCommentAdapter adapter;
	private ArrayList<MutualCommentVO> comments;

	/**刷新时需要用到的广播接收器*/
	private UpdateReceiver receiver;
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mutualcomment);
		
		receiver = new UpdateReceiver();
		// Registered before initViews so that any later broadcast can trigger loadComments(0)
		// while the activity lives. It must be balanced by the unregister call in onDestroy.
		registerReceiver(receiver, new IntentFilter("Intent.action.updatemutualcomment"));
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		receiver = null;
	}

	private void initViews() {
		setNaviHeadTitle("待评价");
		
		listView = (PullListView) findViewById(R.id.lv);
		
		comments = new ArrayList<MutualCommentVO>();
		// The adapter holds this same list instance, and updateUi changes it in place before
		// notifying the adapter. Assigning a new list here would leave the adapter showing stale
		// data.
		adapter = new MutualCommentAdapter(this, comments, listView);
		
		listView.setAdapter(adapter);
		// Pull-to-refresh and load-more are disabled, so onRefresh and onLoadMore are never
		// driven by the list.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.supportAutoLoad(false);
		listView.setPullListViewListener(this);
		setPullListView(listView);
		
		loadComments(0);
	}

	@Override
	public void onRefresh() {
		// 下拉
	}

	@Override
	public void onLoadMore(int type) {
		// 上拉
	}
	
	/**
	 * 获得待评价信息列表数据
	 */
	protected void loadComments(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		
		String url;
		switch (requestType) {
		// Only type 0 sends a request; its request code 0 is the flag that updateUi handles. Any
		// other type does nothing.
		case 0:
			showProgressBar();
			url = host + "/v3/student/course/waitcomment";
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 0, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新界面
	 */
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String host,
			Bundle postParams, String result, boolean isFormCache) {
		super.updateUi(baseResult, flag, host, postParams, result, isFormCache);
		
		try {
			JSONObject json = new JSONObject(result);
			switch (flag) {
			case 0:
				hideProgressBar();
				if (json.optInt("status") == 200) {
					// Cleared before refilling so that a reload caused by a broadcast replaces the
					// list instead of appending to it.
					comments.clear();
					
					JSONArray courseInfoJsonArray = json.optJSONObject("data").optJSONArray("courseInfoList");
					for (int i = 0; i < courseInfoJsonArray.length(); i++) {
						JSONObject tempJson = courseInfoJsonArray.optJSONObject(i);
						String courseDate = tempJson.optString("courseDate");
						JSONArray courseJsonArray = tempJson.optJSONArray("courseList");
						for(int k = 0; k < courseJsonArray.length(); k++) {
							JSONObject courseInfoJson = courseJsonArray.optJSONObject(k);
							// Only the first course in each date group carries the date; the rest
							// get an empty string. For example, a date with three courses yields
							// entries dated that date, then "", then "".
							if(k == 0) {
								comments.add(MutualCommentVO.buildFromJson(courseInfoJson, courseDate));
							} else {
								comments.add(MutualCommentVO.buildFromJson(courseInfoJson, ""));
							}
						}
					}
					
					adapter.notifyDataSetChanged();
					
					if(comments.size() == 0) {
						// empty view
						listView.setVisibility(View.INVISIBLE);
						
						// A ViewStub inflates only once, so the inflated view is kept in emptyView
						// and reused on later empty results.
						if (emptyView == null) {
							ViewStub empty = (ViewStub) findViewById(R.id.empty);
							emptyView = empty.inflate();
						}
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						if (emptyView != null) {
							emptyView.setVisibility(View.GONE);
						}
					}
				} else {
					// When the status is not 200, the server message is shown and the current list
					// stays unchanged.
					showToast(json.optString("message"));
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			// On a parse failure the progress bar is still hidden, so the loading indicator does
			// not stay on screen.
			e.printStackTrace();
			hideProgressBar();
			showToast("加载失败");
		}
	}
	
	/**
	 * 收到广播后刷新待评价列表
	 */
	class UpdateReceiver extends BroadcastReceiver {
		private UpdateReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast reloads the whole list from the server.
			loadComments(0);
		}
	}
}
