/*
 * Drives the "mine" profile screen: a header with avatar, order hint and login button, and a menu
 * list that differs for logged-in and logged-out users. Two POST requests (profile and update
 * check) send their JSON back through updateUi, told apart by the flags 0 and 1. The profile JSON
 * is cached under "minehome", and refreshUi rebuilds mineData from that cache before redrawing. A
 * dynamically registered receiver patches single profile fields sent from elsewhere and writes the
 * result back to the cache and the shared user info. refreshUi relies on the view fields that
 * initViews looks up.
 */
package com.galravo.enjoystudy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.mine.SystemSettingActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.MineVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.CacheUtils;
import unnamed.RequestNetworkProxy;
import unnamed.SimpleHttpClient;
import unnamed.DensityUtil;
import unnamed.ActivityLauncher;
import unnamed.PrefsUtils;
import unnamed.StringUtil;

public class MineFragmentV3 extends BaseFragment implements View.OnClickListener {

	/**
	 * Profile parsed from the server response or the "minehome" cache; null until one of them
	 * yields data, and several click and receiver paths toast or do nothing while it is null.
	 */
	private MineVO mineData;
	private ImageView headImageView;
	private TextView orderDescText;
	private View modifyButton;
	private LinearLayout itemsLayout;
	private BroadcastReceiver withDrawReceiver;
	private UpdateDisplayUserDataReceiver updateDataReceiver;
	/**
	 * Set only from the update-check response (flag 1); false until that response arrives, and
	 * read by refreshUi for the settings row text.
	 */
	private boolean hasNewVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void asyncLoadData() {
		super.asyncLoadData();
		// The profile request needs a login, which requestData(0) also checks itself; the update
		// check below runs whether or not the user is logged in.
		if (activity != null && activity.isLogin()) {
			requestData(0);
		}
		requestData(1);
	}

	@Override
	public boolean getHideFragmentView() {
		return false;
	}

	@Override
	public int getFragmentContentViewId() {
		return R.layout.fragment_mine_v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateDataReceiver = new UpdateDisplayUserDataReceiver();
		IntentFilter filter = new IntentFilter(
				"intent.action.update_userdata");
		// From API 33 on, a runtime receiver must declare its exported state, and
		// RECEIVER_NOT_EXPORTED limits it to this app's broadcasts; older versions instead require
		// senders to hold the named permission, and the null scheduler delivers on the main
		// thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(updateDataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(updateDataReceiver, filter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("with_draw_successful");
		activity.registerReceiver(withDrawReceiver, myIntentFilter);
		initViews();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated, so each view lifetime registers this
		// receiver once.
		activity.unregisterReceiver(updateDataReceiver);
		updateDataReceiver = null;
		if (withDrawReceiver != null) {
			// Exceptions such as IllegalArgumentException, which unregisterReceiver throws for a
			// receiver that is not registered, are swallowed here.
			try {
				activity.unregisterReceiver(withDrawReceiver);
			} catch (Exception e) {}
		}
		super.onDestroyView();
	}

	private void initViews() {
		// With no view yet, nothing is bound and the view fields stay null.
		if (getView() != null) {
			getView().setOnClickListener(this);
			headImageView = (ImageView) getView().findViewById(R.id.head_img);
			headImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openDataSetting(getActivity(), mineData);
				}
			});

			orderDescText = (TextView) getView().findViewById(R.id.orderDescText);
			itemsLayout = (LinearLayout) getView().findViewById(R.id.itemsLayout);
			modifyButton = getView().findViewById(R.id.modifyBtn);
			modifyButton.setOnClickListener(this);
			// Reads the cached profile so the screen can draw before the network answers; a
			// malformed cache entry is logged and mineData keeps its previous value.
			String mineJson = CacheUtils.getString(activity, "minehome");
			if (!StringUtil.isEmpty(mineJson)) {
				try {
					JSONObject json = new JSONObject(mineJson);
					mineData = MineVO.buildFromJson(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			refreshUi();
		}
	}

	private void addItemViews() {
		if (activity != null) {
			// refreshUi calls this on every refresh, so the list is cleared first to avoid
			// stacking duplicate rows.
			itemsLayout.removeAllViews();
			if (activity.isLogin()) {
				View v = activity.getLayoutInflater().inflate(R.layout.item_mine_login, null);
				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
				itemsLayout.addView(v, lp);
				v.findViewById(R.id.zhye).setOnClickListener(this);
				v.findViewById(R.id.yhq).setOnClickListener(this);
				v.findViewById(R.id.tjm).setOnClickListener(this);
				v.findViewById(R.id.syfk).setOnClickListener(this);
				v.findViewById(R.id.gnjs).setOnClickListener(this);
				v.findViewById(R.id.sz).setOnClickListener(this);

				// The tjm row shows only when showCouponCode equals 1; with no profile yet it
				// keeps the layout's default visibility.
				if (mineData != null) {
					if (mineData.showCouponCode != 1) {
						v.findViewById(R.id.tjm).setVisibility(View.GONE);
					} else {
						v.findViewById(R.id.tjm).setVisibility(View.VISIBLE);
					}
				}
			} else {
				View v = activity.getLayoutInflater().inflate(R.layout.item_mine_unlogin, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
				itemsLayout.addView(v, lp);
				v.findViewById(R.id.syfk).setOnClickListener(this);
				v.findViewById(R.id.gnjs).setOnClickListener(this);
				v.findViewById(R.id.gy).setOnClickListener(this);
				v.findViewById(R.id.sz).setOnClickListener(this);
			}
		}
	}

	public void showRedDot(boolean show) {
		// Casts the host to MainFrameTabActivity, so this fragment must be hosted there or the
		// cast throws ClassCastException; the same flag drives the red image and the status bar
		// call.
		ImageView iv = (ImageView) getView().findViewById(R.id.redImage);
		iv.setVisibility(show ? View.VISIBLE : View.GONE);
		MainFrameTabActivity act = (MainFrameTabActivity) activity;
		act.setTranslucentStatus(show);
	}

	@Override
	public void onClick(View v) {
		// One handler for every view wired with this, dispatched by view id.
		switch (v.getId()) {
			case R.id.modifyBtn:
				if (mineData == null) {
					showToast("请等待加载数据");
				} else {
					ActivityLauncher.openDataSetting(activity, mineData);// 编辑资料
				}
				break;
			case R.id.myOrderBtn:
				ActivityLauncher.openOrderList(getActivity());//我的订单
				break;
			case R.id.loginBtn:
				activity.redirectToLoginInput();
				break;
			case R.id.zhye:
				// Balance and coupon entries need a login; without one the user is sent to the
				// login input instead.
				if (activity.isLogin()) {
					ActivityLauncher.openAccountBalance(activity);
				} else {
					activity.redirectToLoginInput();
				}
				break;
			case R.id.yhq:
				if (activity.isLogin()) {
					if (mineData == null) {
						showToast("请等待加载数据");
					} else {
						Intent webViewIntent = new Intent(activity, WebViewActivity.class);
						webViewIntent.putExtra("load_url", mineData.couponLink);
						startActivity(webViewIntent);
					}
				} else {
					activity.redirectToLoginInput();
				}
				break;
			case R.id.tjm:
				// Without a profile this entry does nothing. Only the first click stores the
				// clicked flag and broadcasts "coupon.click.intent"; later clicks just open the
				// page.
				if (mineData != null) {
					if (!PrefsUtils.isCouponClicked(activity)) {
						PrefsUtils.saveCouponClicked(activity, true);
						activity.sendBroadcast(new Intent("coupon.click.intent"));
					}
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("title", mineData.couponCodeName);
					intent.putExtra("load_url", mineData.couponCodeLink);
					startActivity(intent);
				}
				break;
			case R.id.syfk:
				// Combines host_m plus "app/suggest" with the activity's parameter bundle through
				// buildGetUrl before handing it to the web view.
				String url = SimpleHttpClient.buildGetUrl(activity.host_m + "app/suggest", activity.getParamsBundle());
				Intent webIntent = new Intent();
				webIntent.setClass(activity, WebViewActivity.class);
				webIntent.putExtra("is_show_nav", true);
				webIntent.putExtra("title", "使用反馈");
				webIntent.putExtra("load_url", url);
				startActivity(webIntent);
				break;
			case R.id.gnjs:
				Intent webViewIntent = new Intent(activity, WebViewActivity.class);
				String url2 = activity.host_m + "app/funcintro";
				webViewIntent.putExtra("load_url", url2);
				startActivity(webViewIntent);
				break;
			case R.id.sz:
				Intent systemSetting = new Intent(activity, SystemSettingActivity.class);
				startActivity(systemSetting);
				break;
			case R.id.gy:
				// Path relative to host_m, with a fixed platform and version query.
				String u = "app/about?plat=android&ver=3.0";
				Intent webIntent1 = new Intent();
				webIntent1.setClass(activity, WebViewActivity.class);
				webIntent1.putExtra("is_show_nav", true);
				webIntent1.putExtra("title", "关于我们");
				webIntent1.putExtra("load_url", activity.host_m + u);
				startActivity(webIntent1);
				break;

			default:
				break;
		}
	}

	/**
	 * requestType is also passed as the request flag, so updateUi's flag says which answer
	 * arrived: 0 for profile, 1 for update check. Both run without a progress indicator.
	 */
	protected void requestData(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url;
		switch (requestType) {
			case 0:// 个人中心
				if (activity.isLogin()) {
					url = activity.host + "/v3/student/user/studentinfo";
					request.setShowProgress(false);
					request.requestPost(url, 0, bundle, null, handler);
				}
				break;
			case 1:
				url = activity.host + "/v3/common/update/check";
				// productID is added only for the update check.
				bundle.putString("productID", "102");
				request.setShowProgress(false);
				request.requestPost(url, 1, bundle, null, handler);
				break;
			default:
				break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle bundle, final String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			// A response that is not valid JSON is logged and ignored, leaving the screen as it
			// was.
			final JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
				case 0:
					if (json.optInt("status") == 200 && activity != null) {
						// The data object is cached before parsing because refreshUi re-reads the
						// cache and would otherwise overwrite mineData with older content.
						CacheUtils.putString(activity, "minehome", json.optJSONObject("data").toString());
						JSONObject dataJson = json.optJSONObject("data");
						mineData = MineVO.buildFromJson(dataJson);
						refreshUi();
					}
					break;
				case 1:// 版本检测
					if (json.optInt("status") == 200 && activity != null) {
						// getJSONObject throws JSONException when "data" is absent, caught below;
						// update equal to 1 sets the flag, any other value clears it.
						if (json.getJSONObject("data").optInt("update") == 1) {
							hasNewVersion = true;
						} else {
							hasNewVersion = false;
						}
						refreshUi();
					}
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void refreshUi() {
		// Every refresh reparses the cache, so mineData follows the last cached profile; for
		// example, after the receiver stores a new amount in case 9, the next refresh parses that
		// amount back.
		String mineJson = CacheUtils.getString(activity, "minehome");
		if (!StringUtil.isEmpty(mineJson)) {
			try {
				JSONObject json = new JSONObject(mineJson);
				mineData = MineVO.buildFromJson(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The logged-in header needs both a login and a profile; a logged-in user with no profile
		// yet sees the logged-out header.
		if (mineData != null && activity.isLogin()) {
			// The pixel value DensityUtil.dip2px returns for 100 is used as both thumbnail width
			// and height.
			int dp_100 = DensityUtil.dip2px(activity, 100);
			addItemViews();
			if (getView() != null) {
				getView().findViewById(R.id.head).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.logo).setVisibility(View.GONE);
				AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(mineData.headPic, dp_100, dp_100), 
							headImageView, R.drawable.default_avatar, null);
				
				getView().findViewById(R.id.loginBtn).setVisibility(View.GONE);
				getView().findViewById(R.id.loginBtn).setOnClickListener(this);
				getView().findViewById(R.id.myOrderBtn).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.myOrderBtn).setOnClickListener(this);
				// For example, noArrangeHour 3 shows "订单中有3小时等待老师排课"; zero or a negative value
				// hides the line.
				if (mineData.noArrangeHour > 0) {
					orderDescText.setText(String.format("订单中有%d小时等待老师排课", mineData.noArrangeHour));
					orderDescText.setVisibility(View.VISIBLE);
				} else {
					orderDescText.setVisibility(View.GONE);
				}

				// Only the value 1 shows the red dot; any other value hides it.
				if (mineData.isHaveNewCCOrder == 1) {
					showRedDot(true);
				} else {
					showRedDot(false);
				}

				TextView tv = (TextView) getView().findViewById(R.id.tvValZhye);
				tv.setText(mineData.amount);
				TextView tv1 = (TextView) getView().findViewById(R.id.tvValYhq);
				tv1.setText(mineData.couponCount);
				// Coupon code texts are written only when the code is shown; otherwise those views
				// keep earlier text.
				if (mineData.showCouponCode == 1) {
					TextView tv2 = (TextView) getView().findViewById(R.id.tvValYhm);
					tv2.setText(mineData.couponCode);
					TextView tv3 = (TextView) getView().findViewById(R.id.tvKey3);
					tv3.setText(mineData.couponCodeName);
				}
				TextView tv2 = (TextView) getView().findViewById(R.id.tvValSz);
				if (hasNewVersion) {
					tv2.setText("有新版");
				} else {
					tv2.setText("");
				}
				modifyButton.setVisibility(View.VISIBLE);
			}
		} else {
			addItemViews();
			if (getView() != null) {
				// head and logo are null-checked here but not in the logged-in branch.
				View head = getView().findViewById(R.id.head);
				if (head != null) {
					head.setVisibility(View.GONE);
				}
				View logo = getView().findViewById(R.id.logo);
				if (logo != null) {
					logo.setVisibility(View.VISIBLE);
				}
				getView().findViewById(R.id.loginBtn).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.loginBtn).setOnClickListener(this);
				getView().findViewById(R.id.myOrderBtn).setVisibility(View.GONE);
				getView().findViewById(R.id.myOrderBtn).setOnClickListener(this);
				orderDescText.setVisibility(View.GONE);
				modifyButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * send_type (default 0) picks which profile field the "content" string replaces; the receiver
	 * does not call refreshUi, so most edits appear at the next refresh.
	 */
	public class UpdateDisplayUserDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("send_type", 0);
			String content = intent.getStringExtra("content");
			switch (type) {
				case 1:
					// Cases 1 to 6 update both mineData and the global userInfo, so both must
					// exist; cases 7 to 9 and 11 need only mineData.
					if (mineData == null || MyApplication.getInstance().userInfo == null) {
						return;
					}
					// Only the avatar change is shown at once, by loading content as the image
					// source.
					AsyncImgLoadEngine.getInstance().loadImage(content, headImageView, R.drawable.default_avatar, null);
					mineData.headPic = content;
					MyApplication.getInstance().userInfo.headPic = content;
					break;
				case 2:
					if (mineData == null || MyApplication.getInstance().userInfo == null) {
						return;
					}
					mineData.studentName = content;
					MyApplication.getInstance().userInfo.studentName = content;
					break;
				case 3:
					if (mineData == null || MyApplication.getInstance().userInfo == null) {
						return;
					}
					mineData.gradeName = content;
					MyApplication.getInstance().userInfo.gradeName = content;
					break;
				case 4:
					if (mineData == null || MyApplication.getInstance().userInfo == null) {
						return;
					}
					mineData.city = content;
					MyApplication.getInstance().userInfo.city = content;
					break;
				case 5:
					if (mineData == null || MyApplication.getInstance().userInfo == null) {
						return;
					}
					mineData.address = content;
					MyApplication.getInstance().userInfo.address = content;
					break;
				case 6:
					if (mineData == null || MyApplication.getInstance().userInfo == null) {
						return;
					}
					mineData.school = content;
					MyApplication.getInstance().userInfo.school = content;
					break;
				case 7:
					if (mineData == null) {
						return;
					}
					// content must be a decimal integer string here; Integer.parseInt throws
					// NumberFormatException otherwise.
					mineData.gender = Integer.parseInt(content);
					break;
				case 8:
					if (mineData == null) {
						return;
					}
					mineData.isPushCloesd = Integer.parseInt(content);
					System.out.println("notify:" + content);
					break;
				case 9:
					if (mineData == null) {
						return;
					}
					mineData.amount = content;
					break;
				case 10:// 重新请求个人信息
					// The new profile arrives later through updateUi with flag 0.
					requestData(0);
					break;
				case 11:// 更新优惠券个数
					if (mineData == null) {
						return;
					}
					mineData.couponCount = content;
					break;
				default:
					break;
			}
			// After any case that did not return early, the profile is serialized back into
			// "minehome" so refreshUi parses the edit, and userInfo is saved under "loginJsonInfo"
			// when present.
			CacheUtils.putString(activity, "minehome", MineVO.ObjectFromJson(mineData));
			if (MyApplication.getInstance().userInfo != null) {
				PrefsUtils.putString(getActivity(), "loginJsonInfo", MyApplication.getInstance().userInfo.createJson());
			}
		}
	}
}
