/*
 * Shows a paged list of teacher items fetched from the teacher list endpoint. initView reads the
 * "type" argument and, with it, either a filter object or a search keyword. setRequestType turns
 * these into POST parameters, and parseList turns each JSON response into items. A receiver for
 * the "update_list_order" broadcast lives from onCreate to onDestroy and redraws the list. The
 * toolbar's right button offers to call the service phone number held in the application's config
 * map.
 */
package com.galravo.enjoystudy.fragment.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseVO;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.BaseListAdapter;
import unnamed.BasePullListFragment;
import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;

public class TeacherListFragment extends BasePullListFragment<TeacherlistVO.TeacherItem> {

	private String keyword;
	/**
	 * Taken from the "type" argument: 0 sends the default all-zero filter, 1 sends the filter
	 * passed under "filter", and 2 sends the keyword passed under "keyword".
	 */
	private int listType;
	/**
	 * Never null once initView has run, because a fresh instance with every field 0 is used when
	 * no filter is passed.
	 */
	private TeacherFilterParam filterParam;

	/**
	 * 老师筛选条件
	 */
	public static class TeacherFilterParam extends BaseVO {
		public int gradeID;
		public int subjectID;
		public int sex;
		public int ageType;
		public int courseType;
		public int authenType;
		public int level;
		public int orderType;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected String getTitle() {
		return "北京数学老师";
	}

	@Override
	protected View createDefaultEmptyView() {
		return null;
	}

	@Override
	protected void initView() {
		// Missing arguments become an empty Bundle, so getInt("type") gives 0 and the default
		// filter is used.
		Bundle param = getArguments();
		if(param == null) {
			param = new Bundle();
		}
		listType = param.getInt("type");
		if (listType != 0) {
			if (listType == 1) {
				filterParam = (TeacherFilterParam) param.getSerializable("filter");
			} else {
				keyword = param.getString("keyword");
			}
		}
		if(filterParam == null) {
			filterParam = new TeacherFilterParam();
		}
		// Runs after listType, keyword and filterParam are set, so whatever the base setup
		// triggers already sees them.
		super.initView();
	}

	private OrderUpdateReceiver orderReceiver;

	/**
	 * Registered on the host activity in onCreate and unregistered in onDestroy. Both calls go
	 * through getActivity(), so the fragment must be attached at both points.
	 */
	private void registerOrderReceiver() {
		orderReceiver = new OrderUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_list_order");
		getActivity().registerReceiver(orderReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		if (orderReceiver != null) {
			getActivity().unregisterReceiver(orderReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerOrderReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (activity != null) {
			activity.showProgressBar();
		}

		setNaviHeadTitle("北京数学老师");
		setNaviRightButton(R.drawable.phone_order, "拨打电话");
		setNaviLeftBackButton();
		// Routes the toolbar's right item to onRightNaviBtnClick with a null view. Every click
		// returns true, so the event counts as handled.
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.navi_right:
						onRightNaviBtnClick(null);
						break;
					default:
						break;
				}
				return true;
			}
		});

	}

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		// 点击拨打客服电话
		if (MyApplication.getInstance().configMap == null) {
			((BaseActivity) getActivity()).showToast("获取客服电话失败");
			return;
		} else {
			DialogUtils.createCancelableDialog((BaseActivity) getActivity(), "提示", "是否确定拨打客服电话？\n"
							+ MyApplication.getInstance().configMap.get("service.online.phone") + "\n"
							+ MyApplication.getInstance().configMap.get("service.online.phone.hinttext"), "立即拨打", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityLauncher.callMobile((BaseActivity) getActivity(),
									"" + MyApplication.getInstance().configMap.get("service.online.phone"));
						}
					}, null);
		}
	}

	@Override
	protected void onItemClicked(int position) {
		super.onItemClicked(position);
	}

	@Override
	public void setRequestType(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
		case 0:
			bundle.putString("type", "" + listType);
			if (listType == 2) {
				bundle.putString("keyword", keyword);
			} else if (listType == 1 || listType == 0){
				bundle.putString("subjectID", ""	+ filterParam.subjectID);
				bundle.putString("gradeID", ""	+ filterParam.gradeID);
				bundle.putString("sex", ""	+ filterParam.sex);
				bundle.putString("ageType", ""	+ filterParam.ageType);
				bundle.putString("courseType", ""	+ filterParam.courseType);
				bundle.putString("authenType", ""	+ filterParam.authenType);
				bundle.putString("level", ""+ filterParam.level);
				bundle.putString("orderType", ""+ filterParam.orderType);
			}
			bundle.putString("p", "" + page);
			String url = activity.host + "/v3/student/teacher/listv4";
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 0, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	@Override
	protected BaseListAdapter<TeacherlistVO.TeacherItem, ?> createAdapter(Context context, ArrayList<TeacherlistVO.TeacherItem> items,
			PullListView listview) {
		return null;
	}

	@Override
	protected ArrayList<TeacherlistVO.TeacherItem> parseList(JSONObject json) {
		TeacherlistVO teacherlistVO = TeacherlistVO
				.buildFromJson(json);
		ArrayList<TeacherlistVO.TeacherItem> temps = teacherlistVO.teacherList;
		return temps;
	}

	// 接收界面更新的广播
	class OrderUpdateReceiver extends BroadcastReceiver {

		private OrderUpdateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored until the adapter and its items exist, or when the "orderNo"
			// extra is missing. Otherwise the list is redrawn.
			if (adapter == null || adapter.items == null) {
				return;
			}
			String courseId = intent.getStringExtra("orderNo");
			if (courseId == null) {
					return;
			}
			for (int i = 0; i < adapter.items.size(); i++) {
				TeacherlistVO.TeacherItem itemvo = adapter.items.get(i);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
