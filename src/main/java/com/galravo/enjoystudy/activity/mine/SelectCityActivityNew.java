/*
 * City picker. The user can tap a city in a grid built from the application's city list, tap the
 * located city when location finds a city that is open, or keep the current city. Grid and
 * location choices go through ensureLocation. The "SELECTCITY" and "homeTeacher_selectCity" types
 * return the city as the activity result. Every other type caches it, sets the global city, opens
 * the main tab and broadcasts a city-change event. The from extra selects the analytics event
 * names. In "checkCity" mode, back is ignored until a city has been cached.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseLocationActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.CityVO;

import java.util.ArrayList;

import unnamed.ActivityLauncher;
import unnamed.CityListAdapter;
import unnamed.DensityUtil;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * 选择城市界面
 */
public class SelectCityActivityNew extends BaseLocationActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static String isLocationKey = "isLocation"; // 是否定位成功

	private TextView currentCityText; // 当前城市
	private TextView locationText; // 定位

	private GridView gridView;

	private CityListAdapter cityAdapter;
	private ArrayList<String> cityNames = new ArrayList<String>();

	/**
	 * Holds whether MyApplication.hasCity recognised the located city name. When true, the
	 * location row becomes clickable.
	 */
	private boolean cityOpened;
	private String locationCity;

	private CityVO selectedCity; // 当前选中的城市

	private int from;// 1:我的信息页，2：教师筛选城市
	private String type = "";// 启动该类的类别
	private String startFlag = "";// 标记该类从哪里启动
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// type is reset to "" whenever StringUtil.isEmpty reports it empty.
		type = getIntent().getStringExtra("type");
		if (StringUtil.isEmpty(type))
			type = "";
		startFlag = getIntent().getStringExtra("startFlag");
		from = getIntent().getIntExtra("from", 0);

		setContentView(R.layout.activity_select_city_new);
		setNaviLeftButton(R.drawable.back_icon);
		initViews();

		// This entry swaps the back icon for a close icon and plays a slide-down enter animation.
		// The overridden finish plays the matching exit animation.
		if ("homeTeacher_selectCity".equals(type)) {
			setNaviLeftButton(R.drawable.showcards_close);
			overridePendingTransition(R.anim.down_anim_enter_actiivty,
					R.anim.down_anim_exit_actiivty);
		}
	}

	/**
	 * 确认所在城市为选择选择或者定位的城市，保存城市
	 */
	private void ensureLocation() {
		// Nothing happens until a city has been chosen, either from the grid or from the location
		// row.
		if (selectedCity != null) {
			if (!StringUtil.isEmpty(type)
					&& (type.equals("SELECTCITY") || "homeTeacher_selectCity"
							.equals(type))) {
				Intent i = new Intent();
				// When startFlag is "startActivityForDataSetting", the city is only returned to
				// the caller. It is not cached and the global city is not changed.
				if (StringUtil.isEmpty(startFlag)
						|| !startFlag.equals("startActivityForDataSetting")) {
					// The city is saved to the server only when the user is logged in, the type is
					// not homeTeacher_selectCity, and the profile has no city yet.
					if (isLogin()
							&& !type.equals("homeTeacher_selectCity")
							&& StringUtil.isEmpty(MyApplication.getInstance().userInfo.city))
						saveStudentInfo(3);
					PrefsUtils.putCircleString(this,
							"city_check_cache",
							selectedCity.toJson());
					// The global city is looked up again by name in the application's list, rather
					// than being set to selectedCity itself.
					MyApplication.getInstance().city = MyApplication
							.getInstance().findCity(selectedCity.cityName);
				}
				i.putExtra("city", selectedCity);
				setResult(RESULT_OK, i);
				finish();
			} else {
			// Any other type caches the city and goes to the main tab.
			saveCityAndFinish(selectedCity);
			}
		}
	}

	@Override
	protected void setLocation(BDLocation poiLocation) {
		try {
			super.setLocation(poiLocation);
			if (this != null && !isFinishing()) {
				// Uses the located city name, or the full address string if the city name is
				// empty. If both are empty, the row shows a failure text and its icon is removed.
				locationCity = poiLocation.getCity();
				if (TextUtils.isEmpty(locationCity)) {
					locationCity = poiLocation.getAddrStr();
				}
				if (TextUtils.isEmpty(locationCity)) {
					locationText.setText("定位失败");
					locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				} else {
					// tv and locationText are the same view, since both are looked up as
					// tvCityLocation.
					final TextView tv = (TextView) findViewById(R.id.tvCityLocation);
					cityOpened = MyApplication.getInstance().hasCity(
							locationCity);
					// An open city gets dark text, a map icon and a click handler. A city that is
					// not open gets a "(未开通)" suffix and no click handler is set here.
					if (cityOpened) {
						tv.setTextColor(getResources().getColor(
								R.color.color_33));
						tv.setText(locationCity);
						locationText.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.map_gray, 0, 0, 0);
						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The lookup uses the displayed text, which is exactly the
								// locationCity set just above.
								selectedCity = MyApplication.getInstance()
										.findCity(tv.getText().toString());
								// Logging errors are caught and printed, so ensureLocation still
								// runs afterwards.
								try {
									if (from == 2)
										StaticLogUtils.logEventWithParam(
												SelectCityActivityNew.this,
												"teacher_filter_city",
												"gps_click", "value",
												"" + selectedCity.cityID);
									else if (from == 1)
										StaticLogUtils
												.logEventWithParam(
														SelectCityActivityNew.this,
														"user_center_information_city",
														"gps_click", "value",
														selectedCity.cityID
																+ "");
								} catch (Exception e) {
									e.printStackTrace();
								}
								ensureLocation();
							}
						});

					} else {
						tv.setText(locationCity + "(未开通)");
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onLocationTimeout() {
		super.onLocationTimeout();
		// A location timeout shows the same failure state as an empty location result.
		locationText.setText("定位失败");
		locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	private void initViews() {
		locationText = (TextView) findViewById(R.id.tvCityLocation);

		currentCityText = (TextView) findViewById(R.id.tvCurrentCity);
		currentCityText.setOnClickListener(this);
		setNaviHeadTitle("选择所在城市");

		// initCityList fills cityNames before initGridView builds the adapter, and
		// adjustGridHeight later reads cityNames.size().
		initCityList();

		initGridView();
	}

	private void initCityList() {
		String selectType = getIntent().getStringExtra("selectType");
		// 检查城市且没有缓存的城市时，隐藏返回按钮
		if (!StringUtil.isEmpty(selectType) && selectType.equals("checkCity")) {
			// In checkCity mode the cached city is parsed from preferences. A cityID of 0 means
			// nothing is cached, so the back button is hidden, and onBackPressed also refuses to
			// leave.
			CityVO curCity = new CityVO(PrefsUtils.getCircleString(this,
					"city_check_cache"));
			if (curCity.cityID == 0)
				hideNaviLeftButton();
		}

		for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
			cityNames.add(MyApplication.getInstance().cities.get(i).cityName);
		}
		// The current-city row is visible only when hasCheckCity finds a global city with a
		// non-zero ID.
		if (hasCheckCity()) {
			findViewById(R.id.llCurCity).setVisibility(View.VISIBLE);
			currentCityText.setText(getMyApplication().city.cityName);
		} else
			findViewById(R.id.llCurCity).setVisibility(View.GONE);

	}

	// 检查当前城市是否存在
	@Override
	protected boolean hasCheckCity() {
		// A null global city and a city whose ID is 0 both count as no current city.
		if (getMyApplication().city == null
				|| getMyApplication().city.cityID == 0) {
			return false;
		}
		return true;
	}

	private void initGridView() {
		gridView = (GridView) findViewById(R.id.gvCity);
		cityAdapter = new CityListAdapter(this, cityNames);
		gridView.setAdapter(cityAdapter);
		gridView.setOnItemClickListener(this);
		adjustGridHeight();
	}

	/**
	 * Checks every 100 ms until the grid has a non-zero height. It then sets height = (measured
	 * height + 16dp) × (cities / 3 + 1). For example, 10 cities, a measured height of 100px and
	 * 16dp = 32px give 132 × 4 = 528px. Nine cities also give 4 rows.
	 */
	private void adjustGridHeight() {
		// delay set grid height,/3+1 fixed with gird
		// column width,cause of gridview is not adapt to contentview
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (gridView.getHeight() != 0) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
					layoutParams.height = (gridView.getHeight() + DensityUtil
							.dip2px(SelectCityActivityNew.this, 16))
							* (cityNames.size() / 3 + 1);
					gridView.setLayoutParams(layoutParams);
				} else {
					// The check is retried while the grid has not been laid out yet.
					adjustGridHeight();
				}
			}
		}, 100);
	}

	@Override
	public void onBackPressed() {
		Intent i = getIntent();
		if ( i!= null) {
			String selectType = i.getStringExtra("selectType");
			// In checkCity mode, back is ignored while the cached city's ID is 0.
			if ("checkCity".equals(selectType)) {
				CityVO curCity = new CityVO(PrefsUtils.getCircleString(this,
						"city_check_cache"));
				if (curCity.cityID != 0)
					super.onBackPressed();
			} else
				super.onBackPressed();
		} else
			super.onBackPressed();
	}

	// 添加城市
	private void saveCityAndFinish(CityVO cityVO) {
		// A null city is ignored, so the screen stays open.
		if (cityVO != null) {
			PrefsUtils.putCircleString(this, "city_check_cache",
					cityVO.toJson());
			MyApplication.getInstance().city = MyApplication.getInstance()
					.findCity(cityVO.cityName);
			// The screen finishes first, then the main tab is opened, then
			// "updatae_data_by_city_change" is broadcast with isShowProgress set to true.
			finish();
			ActivityLauncher.openMainTab(this);
			sendBroadcast(new Intent("updatae_data_by_city_change")
			.putExtra("isShowProgress", true));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes cities directly, because cityNames was filled from cities in
		// the same order.
		selectedCity = MyApplication.getInstance().cities.get(position);
		try {
		if (from == 2)
			StaticLogUtils.logEventWithParam(this, "teacher_filter_city",
					"open_city_click", "value", ""+selectedCity.cityID);
		else if (from == 1)
			StaticLogUtils.logEventWithParam(this,"user_center_information_city", "open_city_click", "value", selectedCity.cityID+ "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ensureLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Keeping the current city only closes the screen; nothing is cached or saved. A null
		// global city makes the logging throw, and that exception is caught and printed.
		case R.id.tvCurrentCity:// 使用当前城市
			try {
				if (from == 2)
					StaticLogUtils
							.logEventWithParam(
									this,
									"teacher_filter_city",
									"default_click",
									"value",
									"" + MyApplication.getInstance().city.cityID);
				else if (from == 1)// 我的页面点击使用默认事件
					StaticLogUtils.logEventWithParam(this,
							"user_center_information_city", "default_click",
							"value", MyApplication.getInstance().city.cityID
									+ "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (hasCheckCity()) {
				finish();
			} else {
				showToast("请选择城市");
			}
			break;
		
		}
	}
	@Override
	public boolean isTranslucentEnabled() {
		return false;
	}
	/**
	 * 用于保存用户信息
	 * @param requestType
	 */
	protected void saveStudentInfo(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);

		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();

		String url;

		// Only request type 3 sends anything. cityID is added only when a city has been selected.
		switch (requestType) {
		case 3:
			url = host + "/v3/student/user/savestudentinfov4";
			if (selectedCity != null)
				bundle.putInt("json_prefixcityID", selectedCity.cityID);
			request.requestGet(url, 3, bundle, null, handler);
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation is set after super.finish, and only for the homeTeacher_selectCity
		// entry.
		if ("homeTeacher_selectCity".equals(type))
			overridePendingTransition(0, R.anim.down_anim_exit_actiivty);
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		// Back clicks are logged only when from is 2.
		if (from == 2) {
			StaticLogUtils.logPageEvent(this, "teacher_filter_city",
					"back_click");
		}
		super.onLeftNaviBtnClick(v);
	}

}
