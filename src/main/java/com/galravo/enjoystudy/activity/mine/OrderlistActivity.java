/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more. onCreate registers a
 * refund receiver, builds the list and loads page 1. onRefresh goes back to page 1 and onLoadMore
 * moves to the next page. Each reply arrives in updateUi with tag 1011, which fills the orders
 * list, sets the empty view and may add a header that links to live-course orders. finishLoading
 * runs after every load outcome: it stops the list's spinners and turns load-more on or off from
 * hasMore. Scrolling, clicks and the back button are reported through StaticLogUtils, and the
 * right navigation button offers to call a service phone number taken from the app config.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.OrderListVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.StaticLogUtils;
import unnamed.ActivityLauncher;
import unnamed.RequestNetworkProxy;
import unnamed.OrderListAdapter;
import unnamed.StringUtil;

public class OrderlistActivity extends BaseActivity implements PullListView.PullListViewListener {

	private PullListView listView;
	private OrderListAdapter adapter;
	/**
	 * Backing list that the adapter is built with. A reply for page 1 clears it before adding, and
	 * later pages append to it.
	 */
	private ArrayList<OrderListVO> orders = new ArrayList<OrderListVO>();
	/**
	 * Copied from the reply's "isMore" field. Zero means there is no further page, which stops
	 * onLoadMore and turns load-more off in finishLoading.
	 */
	private int hasMore = 0;
	/**
	 * The 1-based page to request next. Failed requests roll it back by one, but never below 1, so
	 * the same page is fetched again on retry.
	 */
	private int page = 1;
	private LinearLayout emptyView;
	private View headerView;
	private View footerView;
	private TextView footerText;
	/**
	 * True only while the user is dragging the list with a finger. Flings and programmatic scrolls
	 * leave it false, so they are not counted as swipes.
	 */
	private boolean isScrolling = false;

	private int lastFirstVisibleItem;
	// 网课订单入口地址
	private String liveCourseOrderListUrl;
	// 老师ID
	private String teacherId;
	//记录上下滑动的次数
	private int pageUpCount = 0;
	private int pageDownCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		// The receiver is registered before the first load, so a refund broadcast is not missed
		// while the list is filling. onDestroy unregisters it.
		registerStatusReceiver();
		initViews();
		page = 1;
		loadOrders();

	}
	@Override
	public void onLeftNaviBtnClick(View v) {
		try {
			// The logging call is wrapped in try/catch so that an analytics failure can never
			// block the back navigation below.
			StaticLogUtils.onEvent(this,"user_order_list","back_click");
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(v);
	}

	private void initViews() {
		setNaviHeadTitle("我的订单");
		setNaviLeftButton(R.drawable.back_icon);
		setNaviRightButton("联系客服");
		listView = (PullListView) findViewById(R.id.lv_orderList);
		listView.setPullRefreshEnable(true);
		// Auto-load together with pull-load means onLoadMore is called as the user reaches the
		// bottom. onLoadMore decides from hasMore whether a request is actually sent.
		listView.supportAutoLoad(true);
		listView.setPullLoadEnable(true);
		listView.setPullListViewListener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		listView.setDividerHeight(0);
		setPullListView(listView);
		// 订单页面上下滑事件统计
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL){//滑动
					isScrolling = true;
				} else{
					isScrolling = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Compares the first visible row with its value at the previous callback during a
				// drag. For example, moving from row 0 to row 2 counts one "page_up", and the
				// cumulative count is sent with the event. Unchanged rows send nothing.
				if (isScrolling){
					if (firstVisibleItem > lastFirstVisibleItem){
						// 上滑
						Log.d("jdoe","jdoe 上滑");
						try {
							pageUpCount ++;
							StaticLogUtils.onEventWithValue(OrderlistActivity.this, "user_order_list", "page_up", "cnt", pageUpCount + "");
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					if (firstVisibleItem < lastFirstVisibleItem){
						// 下滑
						Log.d("jdoe","jdoe 下滑");
						try {
							pageDownCount ++;
							StaticLogUtils.onEventWithValue(OrderlistActivity.this, "user_order_list", "page_down", "cnt", pageDownCount + "");
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					// The reference row is stored only while dragging, so movement during a fling
					// is not used as the baseline for the next drag.
					if (firstVisibleItem != lastFirstVisibleItem){
						lastFirstVisibleItem = firstVisibleItem;
					}
				}
			}
		});

		adapter = new OrderListAdapter(this, orders);
		listView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OrderListAdapter.OrderClickListener() {
			@Override
			public void onItemClick(int position, OrderListVO vo) {
				// Items without a value object are ignored, so no event is logged and no screen is
				// opened.
				if (vo != null) {
					try{
						StaticLogUtils.onEvent(OrderlistActivity.this,"user_order_list","order_click");
					}catch (Exception e){
						e.printStackTrace();
					}
					ActivityLauncher.openOrderListItem(OrderlistActivity.this,
							vo);
				}
			}
		});
		emptyView = (LinearLayout) findViewById(R.id.ll_empty);

	}

	// 添加header 网课订单入口
	private void addLiveHeader() {
		// The header is shown only when a reply has supplied a live-course URL. The header click
		// opens that URL as a web page.
		if (!StringUtil.isEmpty(liveCourseOrderListUrl)) {
			View view = getLayoutInflater().inflate(
					R.layout.orderlist_online_header, null);
			headerView = view.findViewById(R.id.orderlist_header);
			headerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityLauncher.openWebPageWithParse(
							OrderlistActivity.this, liveCourseOrderListUrl, "",
							true, -1);
				}
			});
			// Called after every successful load, so the header is added only while the list's
			// mHeaderView is still null, which avoids stacking duplicate headers.
			if (listView.mHeaderView == null) {
				listView.addHeaderView(view);
			}
		}

	}

	public void loadOrders() {
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			String url = host + "/v3/student/user/orderlist";
			Bundle bundle = getParamsBundle();
			// The page number is sent as a string under "p". The tag 1011 passed below is the one
			// updateUi switches on to recognise this reply.
			bundle.putString("p", "" + page);
			if (!TextUtils.isEmpty(teacherId)) {
				bundle.putString("teacherID", teacherId);
			}
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 1011, bundle, null,
					this.getDefaultNetworkHandler());
		} catch (Exception e) {
			// A failure before the request is sent undoes the increment from onLoadMore, then
			// stops the spinners directly because updateUi will not run.
			if (page > 1) {
				page--;
			}
			hideProgressBar();
			finishLoading();
			e.printStackTrace();
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int tag, String url,
			Bundle bundle, String result, boolean isCache) {
		super.updateUi(baseResult, tag, url, bundle, result, isCache);
		hideProgressBar();
		try {
			JSONObject obj = new JSONObject(result);
			switch (tag) {
			case 1011:
				int retCode = obj.optInt("status");
				if (retCode == 200) {
					JSONObject data = obj.optJSONObject("data");
					if (data != null) {
						// A missing "isMore" reads as 0, which is treated as the last page.
						hasMore = data.optInt("isMore");
						// 网课订单
						if (data.has("liveCourseOrderListURL")) {
							liveCourseOrderListUrl = data
									.optString("liveCourseOrderListURL");
						}
						// Only a first-page reply replaces the list, which covers both the initial
						// load and pull-to-refresh. Replies for later pages are appended to the
						// rows already shown.
						if (page == 1) {
							if (orders == null) {
								orders = new ArrayList<OrderListVO>();
							}
							orders.clear();
						}

						JSONArray orderListArr = data
								.optJSONArray("orderList");
						if (orderListArr != null && orderListArr.length() > 0) {
							emptyView.setVisibility(View.GONE);
							for (int i = 0; i < orderListArr.length(); i++) {
								JSONObject object = orderListArr
										.optJSONObject(i);
								OrderListVO vo = OrderListVO.buildFromJson(object);
								orders.add(vo);
							}
						}else {
							// 当网课开关关闭，且没有订单时不显示blankview
							if (StringUtil.isEmpty(liveCourseOrderListUrl)) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							} 
							removeFooter();
						}					
						adapter.notifyDataSetChanged();
					  
						addLiveHeader();
					}
				} else {
					// When the status is not 200, the page is rolled back so the next load-more
					// asks for the same page again, and the server's message is shown.
					if (page > 1) {
						page--;
					}
					showToast(obj.optString("message"));
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after both success and failure, including JSON errors, so the pull-to-refresh and
		// load-more indicators always stop.
		finishLoading();
	}

	private void addFooter() {
		// Idempotent: the footer is inflated and attached once and reused until removeFooter
		// clears the reference.
		if (footerView == null) {
			footerView = View.inflate(this, R.layout.footer_dynamic, null);
			footerText = (TextView) footerView.findViewById(R.id.tv);
			listView.addFooterView(footerView);
		}
	}

	private void showNoMoreData() {
		addFooter();
		footerText.setText(R.string.footer_dynamic_hint_no_more_data);
	}

	private void removeFooter() {
		if (footerView != null) {
			listView.removeFootView(footerView);
			// The reference is cleared so that a later showNoMoreData inflates and attaches a
			// fresh footer.
			footerView = null;
		}

	}

	@Override
	public void onRefresh() {
		page = 1;
		loadOrders();

	}

	@Override
	public void onLoadMore(int currentPage) {
		// With no further page, no request is sent. Only the load-more indicator is stopped.
		if (hasMore == 0) {
			finishLoading();
		} else {
			page++;
			loadOrders();
		}
	}

	private void finishLoading() {
		// Posted to the list's message queue, so the indicators are reset after the current layout
		// pass rather than during the reply handling.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				if (hasMore == 0) {
					// The "no more data" footer appears only for lists longer than five orders.
					// For example, 3 orders show no footer while 8 orders do. In both cases
					// load-more is turned off.
					if (orders != null && orders.size() > 5) {
						showNoMoreData();
					}
					listView.notifyLoadMore(false);
				} else {
					removeFooter();
					listView.notifyLoadMore(true);
				}
			}
		});
	}

	@Override
	protected void updateListViewWhenIdle() {
		super.updateListViewWhenIdle();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		finishLoading();
	}

	// 监听退款成功是否成功
	private OrderStatusReceiver statusReceiver;

	private void registerStatusReceiver() {
		statusReceiver = new OrderStatusReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("update_list_order");
		registerReceiver(statusReceiver, mFilter);
	}

	/**
	 * Listens for "update_list_order" broadcasts carrying an "orderNo" extra and marks the
	 * matching order in the adapter's list as refunded.
	 */
	class OrderStatusReceiver extends BroadcastReceiver {

		private OrderStatusReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null && adapter.orders != null) {
				String orderNo = intent.getStringExtra("orderNo");
				if (orderNo != null) {
					for (int i = 0; i < adapter.orders.size(); i++) {
						OrderListVO vo = adapter.orders.get(i);
						// The order number is compared with orderId converted to text, and only
						// the first match is changed to status 4. The adapter is refreshed even
						// when nothing matched.
						if (orderNo.equals("" + vo.orderId)) {
							vo.status = 4;
							vo.statusText = "已退款";
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onRightNaviBtnClick(View view) {
		super.onRightNaviBtnClick(view);
		try {
			StaticLogUtils.onEvent(this,"user_order_list","cs_phone_click");
		}catch (Exception e){
			e.printStackTrace();
		}
		// The phone number and hint text both come from the app-wide config map. Without that map,
		// only a toast is shown.
		if (MyApplication.getInstance().configMap == null) {
			showToast("获取客服电话失败");
		} else {
			DialogUtils.showFollowDialog(this,"提示", "是否确定拨打客服电话？\n"
					+ MyApplication.getInstance().configMap
							.get("service.online.phone")
					+ "\n"
					+ MyApplication.getInstance().configMap
							.get("service.online.phone.hinttext"), "立即拨打", "取消", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The dialog helper is expected to place the Dialog in the button's tag. It is
					// dismissed before the call is started, and a missing tag only skips the
					// dismiss.
					Dialog tag = (Dialog) view.getTag();
					if (tag != null) {
						tag.dismiss();
					}
					ActivityLauncher.callMobile(
							OrderlistActivity.this,
							""
									+ MyApplication.getInstance().configMap
											.get("service.online.phone"));

				}
			}, null);
		}
	}

}
