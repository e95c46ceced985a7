/*
 * Shows a group's notices in a pull-to-refresh list, with a header entry for adding a new notice.
 * setRequestType(0) posts the group id and current page to the notice list endpoint, and the base
 * class hands the response to parseList. parseList builds the items and enables or disables the
 * add entry depending on how many came back. A receiver registered in initView reloads the list
 * when the edit screen broadcasts "action.change.groupnotice", and it is unregistered in
 * onDestroy.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.AnncVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupNoticeListFragment extends BasePullListFragment<AnncVO> {

	private View headerView;
	private LinearLayout addNoticeLayout;
	private ImageView addNoticeIcon;
	private TextView addNoticeText;
	private TextView hintText;

	public static GroupNoticeListFragment newInstance() {
		GroupNoticeListFragment fragment = new GroupNoticeListFragment();
		return fragment;
	}

	/**
	 * Returns "" when there are no arguments. If arguments exist without "groupId", the result is
	 * whatever getString gives for a missing key.
	 */
	public String getGroupId() {
		String groupId = "";
		Bundle bundle = getArguments();
		if (null != bundle) {
			groupId = bundle.getString("groupId");
		}
		return groupId;
	}
	
	@Override
	protected void initView() {
		super.initView();
		setupNavi();
		listView.setId(listId);
		listView.setBackgroundColor(getResources().getColor(R.color.color_f4));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.change.groupnotice");
		// Registered on the activity, so the receiver keeps getting updates until onDestroy
		// unregisters it.
		activity.registerReceiver(groupNoticeReceiver, intentFilter);
	}

	@Override
	protected String getTitle() {
		return "群公告";
	}

	@Override
	protected void onItemClicked(int position) {
		super.onItemClicked(position);
		// Passes the notice id as a string to the detail screen for the tapped row of dataList.
		ActivityLauncher.openGroupNoticeDetail(getActivity(), getGroupId(),
				"" + dataList.get(position).anncID);
	}

	@Override
	protected void onListInit() {
		headerView = View.inflate(getActivity(),
				R.layout.header_add_group_notice, null);
		addNoticeLayout = (LinearLayout) headerView
				.findViewById(R.id.ll_add_group_notice);
		addNoticeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(activity,
						"contacts_group_detail_notice",
						"add_click");
				// Opens the add-notice screen for this group. Its success broadcast comes back to
				// groupNoticeReceiver.
				ActivityLauncher.openAddGroupNotice(activity, getGroupId(), 1,
						8);
			}
		});
		addNoticeIcon = (ImageView) headerView
				.findViewById(R.id.iv_add_group_notice);
		addNoticeText = (TextView) headerView
				.findViewById(R.id.tv_add_group_notice);
		hintText = (TextView) headerView.findViewById(R.id.tv_hint);
		// The header has to be added here, before parseList runs, because parseList changes the
		// header's views.
		listView.addHeaderView(headerView);
	}

	private void setupNavi() {
		setNaviHeadTitle("群公告");
		// 设置左侧按钮
		setNaviLeftButton(R.drawable.back_icon);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void setRequestType(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
		case 0:
			String url = activity.host + "/v3/message/annclistmanager";
			// The page number comes from the base class's page field, so reloads and pagination
			// share this single request path.
			bundle.putString("groupid", "" + getGroupId());
			bundle.putString("p", "" + page);
			// This request is sent without the attached auth id.
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 0, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	@Override
	public void finishLoading() {
		super.finishLoading();
	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestType, String url,
			Bundle bundle, String result, boolean isForward) {
		// Only list responses (type 0) are passed to the base class; any other request type is
		// ignored.
		switch (requestType) {
		case 0:
			super.updateUi(baseResult, requestType, url, bundle, result,
					isForward);
			break;
		default:
			break;
		}
	}

	@Override
	protected ArrayList<AnncVO> parseList(JSONObject json) {
		// Stays null when "anncList" is missing or empty, so the base class gets null rather than
		// an empty list.
		ArrayList<AnncVO> anncVOs = null;
		JSONArray jsonArray = json.optJSONArray("anncList");

		if (jsonArray != null && jsonArray.length() > 0) {
			anncVOs = new ArrayList<AnncVO>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				AnncVO anncVO = AnncVO.buildFromJson(jsonObject);
				anncVOs.add(anncVO);
			}
		}

		// The add entry is blocked once three or more notices are returned. For example, 3 items
		// disable it and swap the icon, while 2 items or a null list re-enable it.
		if (anncVOs != null && anncVOs.size() >= 3) {
			addNoticeLayout.setEnabled(false);
			addNoticeLayout.setClickable(false);
			addNoticeText.setEnabled(false);
			hintText.setEnabled(false);
			addNoticeIcon.setImageResource(R.drawable.add_notice_unclickable);
		} else {
			addNoticeLayout.setEnabled(true);
			addNoticeLayout.setClickable(true);
			addNoticeText.setEnabled(true);
			hintText.setEnabled(true);
			addNoticeIcon.setImageResource(R.drawable.add_notice);
		}

		return anncVOs;
	}

	@Override
	protected BaseListAdapter<AnncVO, ?> createAdapter(Context context,
			ArrayList<AnncVO> baseVOs, PullListView listview) {
		return new AnnouncementAdapter(context, baseVOs, listview);
	}

	@Override
	protected void showEmptyView(int requestType) {
		super.showEmptyView(requestType);
		if (emptyView != null) {
		}
	}

	private int loadCount = 0;
	/**
	 * Assigned to the list view in initView.
	 */
	private int listId = 0x87654321;

	private BroadcastReceiver groupNoticeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (null != intent) {
				if ("action.change.groupnotice".equals(intent
						.getAction())) {
					activity.showProgressBar();
					// Shows progress and re-requests the list with the current page after a notice
					// was added or changed elsewhere.
					setRequestType(0);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unregistering can throw, for example if the receiver was never registered, so the
		// exception is caught to let super.onDestroy still run.
		try {
			activity.unregisterReceiver(groupNoticeReceiver);
			groupNoticeReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
