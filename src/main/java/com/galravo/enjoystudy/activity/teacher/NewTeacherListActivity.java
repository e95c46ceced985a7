/*
 * Shows teacher lists in two swipeable tabs, one for one-to-one teachers and one for class
 * courses, and gives each tab its own ScreenTeacherFIlter, which is handed to that tab's fragment.
 * On start the activity copies the saved grade, the subject and the city into both filters, builds
 * the pager, and posts a request for the filter options. That reply is handled in updateUi, where
 * it fills screenInfo and reveals the filter bar. The three filter tabs open one shared
 * PopupWindow, whose content is either a list (level or order) or a scrolling chip panel. A list
 * pick applies at once, while a chip pick goes to the filter's temp fields until the confirm
 * button calls enter(). Every applied change reloads only the current tab's list from page 1, and
 * the chosen page is saved to preferences when the user leaves.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.FirstEntryVO;
import com.galravo.enjoystudy.vo.ScreenInfoVO;
import com.galravo.enjoystudy.vo.ScreenInfoVO.FilterItem;
import com.galravo.enjoystudy.vo.ScreenTeacherFIlter;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout.LayoutParams;
import com.galravo.enjoystudy.widget.RefreshDisableScrollViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.DensityUtil;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.SortFilterAdapter;
import unnamed.StarFilterAdapter;
import unnamed.StringUtil;
import unnamed.TeacherFilterAdapter;
import unnamed.TeacherListFragment;
import unnamed.TeacherListFragment2;

/**
 * Answers clicks on the three filter tabs and on the popup's reset, confirm and grade-arrow views
 * through the single onClick switch below.
 */
public class NewTeacherListActivity extends TransStatusBarBaseActivity implements OnClickListener {

	private GridView gradeGridView;
	private TeacherFilterAdapter gradeAdapter;
	private StarFilterAdapter levelAdapter;
	private SortFilterAdapter orderAdapter;
	private RefreshDisableScrollViewPager viewPager;
	private TextView one2OneTitleView;
	private TextView courseTitleView;
	/**
	 * Holds the two tab titles in pager order, so index 0 is the one-to-one tab and index 1 the
	 * class tab; the title click listeners and selectTabTitle both rely on this order matching the
	 * pager positions.
	 */
	private TextView[] titleViews;
	/**
	 * Points at whichever instance the pager last handed out for page 0, so refreshCurrentList
	 * reaches the fragment actually on screen.
	 */
	private TeacherListFragment2 one2OneFragment;
	private TeacherListFragment classFragment;
	private LinearLayout tipLayout;
	private TextView o2oTeacherNumView;
	private TextView tipTitleView;
	private TextView courseTeacherNumView;
	/**
	 * The same object as this, set at the start of initViews and used there as the context for
	 * reading the saved grade.
	 */
	private Activity activity;
	private String cityName;
	private CityVO city;
	/**
	 * Read from the launch intent, with -1 when the extra is absent.
	 */
	private int type;
	/**
	 * Subject from the launch intent, 0 when absent; it picks subjectName, goes into both filters,
	 * and is sent with the first-list and search requests.
	 */
	private int subjectId;
	private LinearLayout screenLayout;
	private RelativeLayout starFilterLayout;
	private RelativeLayout sortFilterLayout;
	private RelativeLayout screenFilterLayout;
	private TextView starFilterText;
	private TextView sortFilterText;
	private TextView screenFilterText;
	private TextView selectGradeText;
	private View filterBottomLine;
	/**
	 * One popup shared by all three filter tabs, created lazily by ensurePopup the first time any
	 * tab opens it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Inflated once by ensurePopupContent; its list, scroll panel and bottom bar are shown or
	 * hidden depending on which popup kind is opening.
	 */
	private View popupView;

	private ListView listView;
	private LinearLayout oneCourseScreenLayout;
	private RelativeLayout gradeArrowLayout;
	/**
	 * Filter options parsed from the teacherlistfilter reply; null until a status 200 reply
	 * arrives, and the popups and chip builders read it without a null check.
	 */
	private ScreenInfoVO screenInfo;

	/**
	 * Filter state of the one-to-one tab; its fragment receives this same object in its arguments,
	 * while the activity keeps writing its level, order and temp fields.
	 */
	private ScreenTeacherFIlter one2OneFilter;
	/**
	 * Filter state of the class tab, handled the same way as one2OneFilter but with the class
	 * option lists.
	 */
	private ScreenTeacherFIlter classFilter;
	private int arrowWidth;
	private int arrowHeight;
	private LinearLayout bottomLayout;
	private ScrollView scrollView;
	private AutoLineBreakLayout teacherAuthLayout;
	private AutoLineBreakLayout schoolAgeLayout;
	private AutoLineBreakLayout sexLayout;
	private AutoLineBreakLayout teachingMethodLayout;
	private LinearLayout classCourseScreenLayout;
	private AutoLineBreakLayout classPriceLayout;
	private AutoLineBreakLayout classTypeLayout;
	private AutoLineBreakLayout classStuCountLayout;
	private AutoLineBreakLayout classOpenLayout;
	/**
	 * Chip width in pixels, computed once in initViews and shared by every chip and by the grade
	 * grid adapter.
	 */
	private int itemWidth;
	private int itemHeight;
	private int itemSpacing;
	/**
	 * Popup top offset in pixels; added to the status bar height, it is subtracted from the screen
	 * height to size the popup.
	 */
	private int popupTopOffset;
	/**
	 * Preferences key for the pager index that is saved on leaving and restored in initListeners.
	 */
	private static final String selectedTabKey = "SP_SELECTEDTAB";
	/**
	 * Request flag for the first-entry summary; updateUi tells this reply apart from the
	 * filter-options reply, which uses 17.
	 */
	private int firstListFlag = 18;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_teacherlist);
		// The toolbar's search button, which onRightNaviBtnClick answers.
		setNaviRightButton(R.drawable.search_white, "搜索");
		// initViews must run first, because it finds the tab and filter views that initListeners
		// attaches to and creates the filters the pager fragments receive.
		initViews();
		initListeners();
		// The filter options are fetched for the application's current city, and the reply comes
		// back through updateUi under flag 17.
		requestTeacherFilter(String.valueOf(getMyApplication().city.cityID));
	}

	/**
	 * Posts the city id together with the base parameters; updateUi matches the reply by flag 17
	 * and rebuilds screenInfo from it. Called at start, and again when the one-to-one filter is
	 * confirmed, this time with that filter's city.
	 */
	private void requestTeacherFilter(String cityId) {
		RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(this);
		String url = host + "/v3/student/teacher/teacherlistfilter";
		Bundle bundle = getParamsBundle();
		bundle.putString("searchCityID", cityId);
		requestNetworkProxy.requestPost(url, 17, bundle, null, getDefaultNetworkHandler());
	}

	private void initViews() {
		activity = this;
		// Launch extras: the screen type and the subject whose teachers are listed.
		type = getIntent().getIntExtra("type", -1);
		subjectId = getIntent().getIntExtra("subjectId", 0);
		// The saved grade is stored as JSON. When it is missing or fails to parse, gradeId keeps
		// its initial value of 1 and the exception is only printed.
		String s_grade = PrefsUtils.getCircleString(activity, "KEY_GRADEVO");
		if (!StringUtil.isEmpty(s_grade)) {
			try {
				gradeId = CityVO.Grade.buildFromjson(new JSONObject(s_grade)).gradeID;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Linear search for the subject's display name; if no subject matches, subjectName stays
		// empty and both fragments get an empty subject.
		for (SubjectVO subject : getMyApplication().subjects) {
			if (subject.subjectID == subjectId) {
				subjectName = subject.subjectName;
				break;
			}
		}
		cityName = getMyApplication().city.cityName;
		city = getMyApplication().city;
		one2OneFilter = new ScreenTeacherFIlter();
		classFilter = new ScreenTeacherFIlter();
		// With a saved grade, both filters start with that grade in filterGradeId, nativeGradeId
		// and tempFilterGradeId; without one, those fields keep whatever defaults the filter has.
		if (!StringUtil.isEmpty(s_grade)) {
			try {
				one2OneFilter.filterGradeId = CityVO.Grade.buildFromjson(new JSONObject(s_grade)).gradeID;
				one2OneFilter.nativeGradeId = one2OneFilter.filterGradeId;
				one2OneFilter.tempFilterGradeId = one2OneFilter.filterGradeId;
				classFilter.filterGradeId = one2OneFilter.filterGradeId;
				classFilter.nativeGradeId = one2OneFilter.filterGradeId;
				classFilter.tempFilterGradeId = one2OneFilter.filterGradeId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The city id is copied into all three city fields of both filters so they start equal.
		one2OneFilter.filterCityId = getMyApplication().city.cityID;
		one2OneFilter.tempFilterCityId = one2OneFilter.filterCityId;
		one2OneFilter.nativeCityId = one2OneFilter.filterCityId;
		// filterGradeId is set again from gradeId. This equals the parsed grade on success and 1
		// otherwise, so even a failed parse leaves a grade of 1 here.
		one2OneFilter.filterGradeId = gradeId;
		classFilter.filterCityId = one2OneFilter.filterCityId;
		classFilter.tempFilterCityId = one2OneFilter.filterCityId;
		classFilter.nativeCityId = one2OneFilter.filterCityId;
		one2OneFilter.subjectID = subjectId;
		classFilter.subjectID = subjectId;
		classFilter.filterGradeId = gradeId;
		tipLayout = (LinearLayout) findViewById(R.id.ll_teacher_list_tip);
		// Tapping the first-entry tip records it as seen, so isEntryTipShown keeps it hidden on
		// later launches.
		tipLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				markEntryTipShown();
				tipLayout.setVisibility(View.GONE);
			}
		});
		tipTitleView = (TextView) findViewById(R.id.tv_tip_title);
		o2oTeacherNumView = (TextView) findViewById(R.id.tv_o2o_teacher_num_desc);
		courseTeacherNumView = (TextView) findViewById(R.id.tv_course_teacher_num_desc);
		one2OneTitleView = (TextView) findViewById(R.id.tv_one2oneTitle);
		courseTitleView = (TextView) findViewById(R.id.tv_courseTitle);
		titleViews = new TextView[] { one2OneTitleView, courseTitleView };
		// position is copied into a final local so each listener keeps its own index. A tap
		// switches the page without animation and then closes any open popup.
		for (int i = 0; i < titleViews.length; i++) {
			final TextView tvTitle = titleViews[i];
			final int position = i;
			tvTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTabTitle(position);
					viewPager.setCurrentItem(position, false);
					hidePopupAndDeselect();
				}
			});
		}
		viewPager = (RefreshDisableScrollViewPager) findViewById(R.id.viewPager);
		// A limit of 1 keeps both pages alive, since the adapter only has two.
		viewPager.setOffscreenPageLimit(1);
		// The adapter builds both fragments right away, so subjectName, cityName and both filters
		// must already be set by the code above.
		viewPager.setAdapter(new TeacherPagerAdapter(getFragmentManager()));

		screenLayout = (LinearLayout) findViewById(R.id.ll_screen);
		starFilterLayout = (RelativeLayout) findViewById(R.id.rl_selectStar);
		sortFilterLayout = (RelativeLayout) findViewById(R.id.rl_selectSort);
		screenFilterLayout = (RelativeLayout) findViewById(R.id.rl_selectScreen);

		starFilterText = (TextView) findViewById(R.id.tv_filterStar);
		sortFilterText = (TextView) findViewById(R.id.tv_filterSort);
		screenFilterText = (TextView) findViewById(R.id.tv_filterScreen);
		filterBottomLine = (View) findViewById(R.id.filterBottomLine);

		// Chip width for four chips per row: if dip2px(75) gives 225 on a 1080-pixel-wide screen,
		// each chip is (1080 - 225) / 4 = 213 pixels, because the integer division drops the 0.75.
		itemWidth = (mScreenWidth - DensityUtil.dip2px(this, 75)) / 4;
		itemHeight = DensityUtil.dip2px(this, 25);
		itemSpacing = DensityUtil.dip2px(this, 15);

		arrowWidth = DensityUtil.dip2px(this, 6);
		arrowHeight = DensityUtil.dip2px(this, 3);
		// This offset, plus the status bar height, is the space above the popup that ensurePopup
		// leaves out of its height.
		popupTopOffset = DensityUtil.dip2px(this, 85.5);
		// On first entry the tip is shown at once, and the first-list reply fills in its texts
		// when it arrives.
		if (!isEntryTipShown()) {
			tipLayout.setVisibility(View.VISIBLE);
			requestFirstList();
		}
	}

	/**
	 * Reads the flag that markEntryTipShown sets when the tip is tapped; false until then.
	 */
	private boolean isEntryTipShown() {
		return PrefsUtils.getCircleBoolean(this, "KEY_HAS_ENTRY_TEACHER_LIST");
	}

	private void markEntryTipShown() {
		PrefsUtils.putCircleBoolean(this, "KEY_HAS_ENTRY_TEACHER_LIST", true);
	}

	/**
	 * Asks for the first-entry summary for the subject, without the auth id attached; updateUi
	 * fills the tip from the reply under firstListFlag.
	 */
	private void requestFirstList() {
		RequestNetworkProxy network = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		bundle.putString("subjectID", subjectId + "");
		String url = host + "/v3/student/teacher/firstlist";
		network.setNeedAttachedAuthId(false);
		network.requestPost(url, firstListFlag, bundle, null, handler);
	}

	/**
	 * Pager index mirrored by onPageSelected; every filter branch reads it to choose the
	 * one-to-one (0) or class (1) filter and option lists.
	 */
	private int currentTab = 0;
	private final int classTabIndex = 1;

	/**
	 * Resets every title to 15sp semi-transparent, then lifts the chosen one to 17sp white; a
	 * position outside 0..1 leaves all titles dimmed.
	 */
	private void selectTabTitle(int position) {
		for (int i = 0; i < titleViews.length; i++) {
			final TextView tvTitle = titleViews[i];
			tvTitle.setTextColor(getResources().getColor(R.color.color_white_alpha50));
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			if (position == i) {
				tvTitle.setTextColor(getResources().getColor(R.color.white));
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
		}
	}

	/**
	 * Reloads only the visible tab's list from page 1, using that tab's filter; a fragment not yet
	 * handed out by the pager is skipped.
	 */
	private void refreshCurrentList() {
		if (currentTab == 0) {
			if (one2OneFragment != null) {
				one2OneFragment.applyFilter(one2OneFilter, 1, cityName);
			}
		} else if (currentTab == classTabIndex) {
			if (classFragment != null) {
				classFragment.reloadWithFilter(classFilter, 1, cityName);
			}
		}
	}

	/**
	 * A failing dismiss is only printed, so the three filter tabs are still deselected afterward.
	 */
	private void hidePopupAndDeselect() {
		if (popupWindow != null && popupWindow.isShowing()) {
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		starFilterLayout.setSelected(false);
		sortFilterLayout.setSelected(false);
		screenFilterLayout.setSelected(false);
	}

	/**
	 * Grade used for both filters' filterGradeId; 1 unless initViews parsed a saved grade. Field
	 * initializers run at construction, before onCreate, so this default is already in place when
	 * initViews reads it.
	 */
	private int gradeId = 1;

	private void initListeners() {
		starFilterLayout.setOnClickListener(this);
		sortFilterLayout.setOnClickListener(this);
		screenFilterLayout.setOnClickListener(this);

		// Keeps currentTab, the level and order texts, and the title styles in step with the page
		// being shown.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only pages 0 and 1 exist, so currentTab always becomes the new page index.
				if (arg0 == 0) {
					currentTab = 0;
				} else if (arg0 == 1) {
					currentTab = 1;
				}
				updateFilterTexts(currentTab);
				selectTabTitle(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// 设置刚进来的时候选中
		int selectTabStatus = PrefsUtils.getNickIntOrDefault(getMyApplication(), selectedTabKey, 0);
		// The listener is added before this call, so restoring page 1 fires onPageSelected, which
		// styles the titles. Restoring page 0 while already on page 0 fires no page change, so the
		// titles are styled by hand below.
		viewPager.setCurrentItem(selectTabStatus);
		if (selectTabStatus == 0) {
			selectTabTitle(0);
		}
	}

	/**
	 * For the given tab, finds the first option whose value equals levelType and the first whose
	 * value equals orderType, and shows their names. If none matches, the texts stay unchanged;
	 * before screenInfo arrives the method does nothing.
	 */
	private void updateFilterTexts(int courseType) {
		if (screenInfo != null) {
			if (courseType == 0) {
				// 一对一
				int i;
				for (i = 0; i < screenInfo.levelInfos.size(); i++) {
					FilterItem vo = screenInfo.levelInfos.get(i);
					if (vo.value == one2OneFilter.levelType) {
						starFilterText.setText(vo.name);
						break;
					}
				}
				for (i = 0; i < screenInfo.orderInfos.size(); i++) {
					FilterItem vo = screenInfo.orderInfos.get(i);
					if (vo.value == one2OneFilter.orderType) {
						sortFilterText.setText(vo.name);
						break;
					}
				}
			} else if (courseType == 1) {
				// 班课
				int i;
				for (i = 0; i < screenInfo.classLevelInfos.size(); i++) {
					FilterItem vo = screenInfo.classLevelInfos.get(i);
					if (vo.value == classFilter.levelType) {
						starFilterText.setText(vo.name);
						break;
					}
				}
				for (i = 0; i < screenInfo.classOrderInfos.size(); i++) {
					FilterItem vo = screenInfo.classOrderInfos.get(i);
					if (vo.value == classFilter.orderType) {
						sortFilterText.setText(vo.name);
						break;
					}
				}
			}
			// Also restyles the screen tab to match the filter of the page now shown.
			updateFilterArrow();
		}
	}

	@Override
	protected void updateUi(final BaseResult baseResult, int flag, String url, Bundle params, String jsonResult, boolean isFromCache) {
		super.updateUi(baseResult, flag, url, params, jsonResult, isFromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (flag == 17) {
				if (json.optInt("status") == 200) {
					// The filter bar is revealed only here, after screenInfo is set, and the popup
					// builders depend on that value.
					screenLayout.setVisibility(View.VISIBLE);
					screenInfo = ScreenInfoVO.buildFromJson(json.optJSONObject("data"));
				}
			} else if (flag == firstListFlag) {
				if (json.optInt("status") == 200) {
					JSONObject jsonData = json.optJSONObject("data");
					FirstEntryVO firstEntryVO = FirstEntryVO.buildFromJson(jsonData);
					if (firstEntryVO != null) {
						// Appending "" turns a null field into the text "null" instead of passing
						// null to setText.
						tipLayout.setVisibility(View.VISIBLE);
						tipTitleView.setText(firstEntryVO.title + "");
						o2oTeacherNumView.setText(firstEntryVO.oneTeacherCountText + "");
						courseTeacherNumView.setText(firstEntryVO.classTeacherCountText + "");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The star, sort and screen tabs share onFilterTabClick; the remaining ids belong to views
		// inside the popup.
		switch (v.getId()) {
		case R.id.rl_selectStar:
			onFilterTabClick(v);
			break;
		case R.id.rl_selectSort:
			onFilterTabClick(v);
			break;
		case R.id.rl_selectScreen:
			onFilterTabClick(v);
			break;
		case R.id.tv_teacherFilterReset:
			// Reset clears the current tab's filter with init() and redraws the chips from the
			// temp fields; the list is not reloaded until confirm.
			if (currentTab == 0) {
				one2OneFilter.init();
				syncTempTeacherFilterViews();
			} else if (currentTab == 1) {
				classFilter.init();
				syncTempClassFilterViews();
			}
			updateFilterArrow();
			break;
		case R.id.tv_teacherFilterEnter:
			// popupWindow is already created here, since this button only exists inside its
			// content.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (currentTab == 0) {
				// After enter(), the one-to-one tab also refetches the filter options for the
				// filter's city. The chips built earlier are not rebuilt, because
				// ensurePopupContent builds them only once.
				one2OneFilter.enter();
				requestTeacherFilter(String.valueOf(one2OneFilter.filterCityId));
			} else if (currentTab == 1) {
				classFilter.enter();
			}
			updateFilterArrow();
			screenFilterLayout.setSelected(false);
			// The list reloads from page 1 with the confirmed filter of the current tab.
			refreshCurrentList();
			break;
		// Toggles the grade grid under the grade row, and the arrow's selected state tracks
		// whether the grid is open.
		case R.id.rl_gradeArrow:
			if (v.isSelected()) {
				v.setSelected(false);
				gradeGridView.setVisibility(View.GONE);
			} else {
				v.setSelected(true);
				gradeGridView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Highlights the screen tab's text and arrow when the current tab's filter reports a selection
	 * through isSelected, and shows it plain otherwise; the star and sort tabs are not touched.
	 */
	private void updateFilterArrow() {
		if (currentTab == 0) {
			if (one2OneFilter.isSelected(currentTab)) {
				screenFilterText
						.setTextColor(getResources().getColorStateList(R.color.filter_textcolor_selected));
				Drawable right = getResources().getDrawable(R.drawable.filter_right_arrow_selected);
				right.setBounds(0, 0, arrowWidth, arrowHeight);
				screenFilterText.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			} else {
				screenFilterText.setTextColor(getResources().getColorStateList(R.color.filter_textcolor));
				Drawable right = getResources().getDrawable(R.drawable.filter_right_arrow);
				right.setBounds(0, 0, arrowWidth, arrowHeight);
				screenFilterText.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			}
		} else if (currentTab == 1) {
			if (classFilter.isSelected(currentTab)) {
				screenFilterText
						.setTextColor(getResources().getColorStateList(R.color.filter_textcolor_selected));
				Drawable right = getResources()
						.getDrawable(R.drawable.filter_right_arrow_selected);
				right.setBounds(0, 0, arrowWidth, arrowHeight);
				screenFilterText.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			} else {
				screenFilterText.setTextColor(getResources().getColorStateList(R.color.filter_textcolor));
				Drawable right = getResources().getDrawable(R.drawable.filter_right_arrow);
				right.setBounds(0, 0, arrowWidth, arrowHeight);
				screenFilterText.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			}
		}
	}

	/**
	 * Shows the current tab's level options as a list, hiding the chip panel and its bottom bar;
	 * it needs screenInfo to be loaded.
	 */
	private void showLevelPopup() {
		ensurePopup();
		ensurePopupContent();
		if (popupWindow.getContentView() == null) {
			popupWindow.setContentView(popupView);
		}
		listView.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		// The adapter and its listener are made once. The listener checks currentTab at click
		// time, so one adapter serves both tabs.
		if (levelAdapter == null) {
			levelAdapter = new StarFilterAdapter(this);
			levelAdapter.setOnItemClickListener(new StarFilterAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					if (currentTab == 0) {
						FilterItem vo = screenInfo.levelInfos.get(position);
						one2OneFilter.levelType = vo.value;
						starFilterText.setText(vo.name);
					} else if (currentTab == classTabIndex) {
						FilterItem vo = screenInfo.classLevelInfos.get(position);
						classFilter.levelType = vo.value;
						starFilterText.setText(vo.name);
					}
					// A level pick applies immediately: the filter field is written, the list
					// reloads, and the popup closes.
					refreshCurrentList();
					popupWindow.dismiss();
					starFilterLayout.setSelected(false);
				}
			});
		}
		// Data is reset on every opening because the two tabs have different option lists.
		if (currentTab == 0) {
			levelAdapter.setData(screenInfo.levelInfos);
			levelAdapter.setSelectedIndex(one2OneFilter.levelType);
		} else if (currentTab == 1) {
			levelAdapter.setData(screenInfo.classLevelInfos);
			levelAdapter.setSelectedIndex(classFilter.levelType);
		}
		listView.setAdapter(levelAdapter);

		// If the popup is already up, as when switching from another filter tab, only its content
		// changes.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(filterBottomLine);
		}
	}

	/**
	 * Same flow as showLevelPopup, but for the sort options; a pick writes orderType and reloads
	 * at once.
	 */
	private void showOrderPopup() {
		ensurePopup();
		ensurePopupContent();
		if (popupWindow.getContentView() == null) {
			popupWindow.setContentView(popupView);
		}
		listView.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		if (orderAdapter == null) {
			orderAdapter = new SortFilterAdapter(this);
			orderAdapter.setOnItemClickListener(new SortFilterAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					if (currentTab == 0) {
						FilterItem vo = screenInfo.orderInfos.get(position);
						one2OneFilter.orderType = vo.value;
						sortFilterText.setText(vo.name);

					} else if (currentTab == classTabIndex) {
						FilterItem vo = screenInfo.classOrderInfos.get(position);
						classFilter.orderType = vo.value;
						sortFilterText.setText(vo.name);
					}
					refreshCurrentList();
					popupWindow.dismiss();
					sortFilterLayout.setSelected(false);

				}
			});
		}
		if (currentTab == 0) {
			orderAdapter.setData(screenInfo.orderInfos);
			orderAdapter.setSelectedIndex(one2OneFilter.orderType);
		} else if (currentTab == 1) {
			orderAdapter.setData(screenInfo.classOrderInfos);
			orderAdapter.setSelectedIndex(classFilter.orderType);
		}
		listView.setAdapter(orderAdapter);

		if (!popupWindow.isShowing()) {
			try {
				popupWindow.showAsDropDown(filterBottomLine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the chip panel for the current tab. The chips are drawn from the committed values, not
	 * the temp ones, so unconfirmed picks from an earlier opening are not shown.
	 */
	private void showScreenPopup() {
		ensurePopup();
		ensurePopupContent();
		if (popupWindow.getContentView() == null) {
			popupWindow.setContentView(popupView);
		}
		listView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		// Each opening starts at the top of the panel.
		scrollView.scrollTo(0, 0);
		if (currentTab == 0) {
			oneCourseScreenLayout.setVisibility(View.VISIBLE);
			classCourseScreenLayout.setVisibility(View.GONE);
			syncTeacherFilterViews();
		} else if (currentTab == 1) {
			oneCourseScreenLayout.setVisibility(View.GONE);
			classCourseScreenLayout.setVisibility(View.VISIBLE);
			syncClassFilterViews();
		}
		if (!popupWindow.isShowing()) {
			try {
				popupWindow.showAsDropDown(filterBottomLine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sizes the popup to fill the screen below the filter bar: with popupTopOffset 257 and a
	 * 72-pixel status bar, a 1920-pixel screen gets a 1920 - 329 = 1591-pixel popup.
	 */
	private void ensurePopup() {
		if (popupWindow == null) {
			int popupDifHeight = popupTopOffset + getStatusBarHeight();
			popupWindow = new PopupWindow(mScreenWidth, mScreenHeight - popupDifHeight);
			popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					R.color.color_black_alpha_70)));
		}
	}

	/**
	 * Inflates the popup content once and builds both tabs' chip panels from whatever screenInfo
	 * holds at that moment.
	 */
	private void ensurePopupContent() {
		if (popupView == null) {
			popupView = View.inflate(this, R.layout.popupwindow_common_teacherfilter, null);
			View ll_popupContentView = popupView.findViewById(R.id.ll_popupContentView);
			// 设置点击空白区域消失
			ll_popupContentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hidePopupAndDeselect();
				}
			});
			// This list view is shared by the level and order popups.
			listView = (ListView) popupView.findViewById(R.id.lv);
			buildTeacherScreenViews();
			buildClassScreenViews();
		}
	}

	/**
	 * Fills the class panel with one chip per option, each tagged with its value, so a tap stores
	 * that value in the matching temp field.
	 */
	private void buildClassScreenViews() {
		classCourseScreenLayout = (LinearLayout) popupView.findViewById(R.id.ll_classCourseScreen);
		classPriceLayout = (AutoLineBreakLayout) popupView.findViewById(R.id.albl_classCourseSinglePrice);
		classTypeLayout = (AutoLineBreakLayout) popupView.findViewById(R.id.albl_classCourseType);
		classStuCountLayout = (AutoLineBreakLayout) popupView.findViewById(R.id.albl_classCourseStuCount);
		classOpenLayout = (AutoLineBreakLayout) popupView.findViewById(R.id.albl_classCourseMsg);

		// One params object serves every chip in this panel.
		LayoutParams lp = new LayoutParams(itemWidth, itemHeight, itemSpacing, itemSpacing / 2);
		int i;
		// 单次价格
		for (i = 0; i < screenInfo.classPriceInfos.size(); i++) {
			FilterItem vo = screenInfo.classPriceInfos.get(i);
			final TextView tv = (TextView) View.inflate(this, R.layout.textview_teacherfilter, null);
			tv.setTag(vo.value);
			tv.setText(vo.name);
			// The initial selection compares the option's position, not its value, with the filter
			// field.
			if (i == classFilter.classPriceType) {
				tv.setSelected(true);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < classPriceLayout.getChildCount(); i++) {
						// Walks every chip in the row, so the tapped chip ends highlighted and the
						// rest are cleared.
						if (classPriceLayout.getChildAt(i).getTag() == v.getTag()) {
							classFilter.tempClassPriceType = (Integer) v.getTag();
							classPriceLayout.getChildAt(i).setSelected(true);
						} else {
							classPriceLayout.getChildAt(i).setSelected(false);
						}
					}
				}
			});
			classPriceLayout.addView(tv, lp);
		}
		// 课程类型
		if (screenInfo.classTypeInfos.size() > 0) {
			popupView.findViewById(R.id.ll_classCourseType).setVisibility(View.VISIBLE);
			for (i = 0; i < screenInfo.classTypeInfos.size(); i++) {
				FilterItem vo = screenInfo.classTypeInfos.get(i);
				final TextView tv = (TextView) View.inflate(this, R.layout.textview_teacherfilter, null);
				tv.setTag(vo.value);
				tv.setText(vo.name);
				if (i == classFilter.classType) {
					tv.setSelected(true);
				}
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < classTypeLayout.getChildCount(); i++) {
							if (classTypeLayout.getChildAt(i).getTag() == v.getTag()) {
								classFilter.tempClassType = (Integer) v.getTag();
								classTypeLayout.getChildAt(i).setSelected(true);
							} else {
								classTypeLayout.getChildAt(i).setSelected(false);
							}
						}
					}
				});
				classTypeLayout.addView(tv, lp);
			}
		} else {
			popupView.findViewById(R.id.ll_classCourseType).setVisibility(View.GONE);
		}
		// 开班人数
		for (i = 0; i < screenInfo.classStuCountInfos.size(); i++) {
			FilterItem vo = screenInfo.classStuCountInfos.get(i);
			final TextView tv = (TextView) View.inflate(this, R.layout.textview_teacherfilter, null);
			tv.setTag(vo.value);
			tv.setText(vo.name);
			if (i == classFilter.classStuCountType) {
				tv.setSelected(true);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < classStuCountLayout.getChildCount(); i++) {
						if (classStuCountLayout.getChildAt(i).getTag() == v.getTag()) {
							classFilter.tempClassStuCountType = (Integer) v.getTag();
							classStuCountLayout.getChildAt(i).setSelected(true);
						} else {
							classStuCountLayout.getChildAt(i).setSelected(false);
						}
					}
				}
			});
			classStuCountLayout.addView(tv, lp);
		}
		// 开班排课信息
		for (i = 0; i < screenInfo.classOpenInfos.size(); i++) {
			FilterItem vo = screenInfo.classOpenInfos.get(i);
			final TextView tv = (TextView) View.inflate(this, R.layout.textview_teacherfilter, null);
			tv.setTag(vo.value);
			tv.setText(vo.name);
			if (i == classFilter.classOpenType) {
				tv.setSelected(true);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < classOpenLayout.getChildCount(); i++) {
						if (classOpenLayout.getChildAt(i).getTag() == v.getTag()) {
							classFilter.tempClassOpenType = (Integer) v.getTag();
							classOpenLayout.getChildAt(i).setSelected(true);
						} else {
							classOpenLayout.getChildAt(i).setSelected(false);
						}
					}
				}
			});
			classOpenLayout.addView(tv, lp);
		}
	}

	/**
	 * Fills the one-to-one panel, and also wires the grade grid and the reset and confirm buttons
	 * that both panels share.
	 */
	private void buildTeacherScreenViews() {
		scrollView = (ScrollView) popupView.findViewById(R.id.scrollView);

		gradeGridView = (GridView) popupView.findViewById(R.id.gv_grade);

		selectGradeText = (TextView) popupView.findViewById(R.id.tv_selectGrade);
		gradeArrowLayout = (RelativeLayout) popupView.findViewById(R.id.rl_gradeArrow);
		gradeArrowLayout.setOnClickListener(this);

		oneCourseScreenLayout = (LinearLayout) popupView.findViewById(R.id.ll_oneCourseScreen);
		teacherAuthLayout = (AutoLineBreakLayout) popupView.findViewById(R.id.albl_teacherAuth);
		schoolAgeLayout = (AutoLineBreakLayout) popupView.findViewById(R.id.albl_teacheingAge);
		sexLayout = (AutoLineBreakLayout) popupView.findViewById(R.id.albl_teacherSex);
		teachingMethodLayout = (AutoLineBreakLayout) popupView.findViewById(R.id.albl_teachingMethod);
		bottomLayout = (LinearLayout) popupView.findViewById(R.id.ll_bottom);
		popupView.findViewById(R.id.tv_teacherFilterReset).setOnClickListener(this);
		popupView.findViewById(R.id.tv_teacherFilterEnter).setOnClickListener(this);

		LayoutParams lp = new LayoutParams(itemWidth, itemHeight, itemSpacing, itemSpacing / 2);
		int i;
		// 老师认证
		for (i = 0; i < screenInfo.teacherAuthInfos.size(); i++) {
			FilterItem vo = screenInfo.teacherAuthInfos.get(i);
			final TextView tv = (TextView) View.inflate(this, R.layout.textview_teacherfilter, null);
			tv.setTag(vo.value);
			tv.setText(vo.name);
			if (i == one2OneFilter.authType) {
				tv.setSelected(true);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < teacherAuthLayout.getChildCount(); i++) {
						if (teacherAuthLayout.getChildAt(i).getTag() == v.getTag()) {
							one2OneFilter.tempAuthType = (Integer) v.getTag();
							teacherAuthLayout.getChildAt(i).setSelected(true);
						} else {
							teacherAuthLayout.getChildAt(i).setSelected(false);
						}
					}
				}
			});
			teacherAuthLayout.addView(tv, lp);
		}
		// 学龄
		for (i = 0; i < screenInfo.schoolAgeInfos.size(); i++) {
			FilterItem vo = screenInfo.schoolAgeInfos.get(i);
			final TextView tv = (TextView) View.inflate(this, R.layout.textview_teacherfilter, null);
			tv.setTag(vo.value);
			tv.setText(vo.name);
			if (i == one2OneFilter.schoolAgeType) {
				tv.setSelected(true);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < schoolAgeLayout.getChildCount(); i++) {
						if (schoolAgeLayout.getChildAt(i).getTag() == v.getTag()) {
							one2OneFilter.tempSchoolAgeType = (Integer) v.getTag();
							schoolAgeLayout.getChildAt(i).setSelected(true);
						} else {
							schoolAgeLayout.getChildAt(i).setSelected(false);
						}
					}
				}
			});
			schoolAgeLayout.addView(tv, lp);
		}
		// 老师性别
		for (i = 0; i < screenInfo.sexInfos.size(); i++) {
			FilterItem vo = screenInfo.sexInfos.get(i);
			final TextView tv = (TextView) View.inflate(this, R.layout.textview_teacherfilter, null);
			tv.setTag(vo.value);
			tv.setText(vo.name);
			if (i == one2OneFilter.sexType) {
				tv.setSelected(true);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < sexLayout.getChildCount(); i++) {
						if (sexLayout.getChildAt(i).getTag() == v.getTag()) {
							one2OneFilter.tempSexType = (Integer) v.getTag();
							sexLayout.getChildAt(i).setSelected(true);
						} else {
							sexLayout.getChildAt(i).setSelected(false);
						}
					}
				}
			});
			sexLayout.addView(tv, lp);
		}
		// 老师教学方式
		for (i = 0; i < screenInfo.teachModeInfos.size(); i++) {
			FilterItem vo = screenInfo.teachModeInfos.get(i);
			final TextView tv = (TextView) View.inflate(this, R.layout.textview_teacherfilter, null);
			tv.setTag(vo.value);
			tv.setText(vo.name);
			if (i == one2OneFilter.teacheModeType) {
				tv.setSelected(true);
			}
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < teachingMethodLayout.getChildCount(); i++) {
						if (teachingMethodLayout.getChildAt(i).getTag() == v.getTag()) {
							one2OneFilter.tempTeachModeType = (Integer) v.getTag();
							teachingMethodLayout.getChildAt(i).setSelected(true);
						} else {
							teachingMethodLayout.getChildAt(i).setSelected(false);
						}
					}
				}
			});
			teachingMethodLayout.addView(tv, lp);
		}
		// 年级
		gradeAdapter = new TeacherFilterAdapter(this, itemWidth, itemHeight, screenInfo.gradeInfos);
		gradeAdapter.setSelectedValue(one2OneFilter.filterGradeId);
		gradeGridView.setAdapter(gradeAdapter);
		gradeAdapter.setOnTagClickListener(new TeacherFilterAdapter.OnTagClickListener() {

			@Override
			public void onTagClick(int position) {
				try {
					FilterItem vo = screenInfo.gradeInfos.get(position);
					if (currentTab == 0) {
						one2OneFilter.tempFilterGradeId = vo.value;
					} else if (currentTab == 1) {
						classFilter.tempFilterGradeId = vo.value;
					}
					gradeAdapter.setSelectedValue(vo.value);
					selectGradeText.setText(vo.name);
					gradeAdapter.notifyDataSetChanged();
					gradeGridView.setVisibility(View.GONE);
					gradeArrowLayout.setSelected(false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Redraws the class panel from the committed values. The grade label comes from the adapter's
	 * selected item, and each chip's Integer tag is unboxed and compared with its field.
	 */
	private void syncClassFilterViews() {
		if (gradeAdapter != null) {
			gradeAdapter.setSelectedValue(classFilter.filterGradeId);
			gradeAdapter.notifyDataSetChanged();
			selectGradeText.setText(gradeAdapter.getSelectedVo().name);
		}
		int i;
		// 单次价格
		for (i = 0; i < classPriceLayout.getChildCount(); i++) {
			if ((Integer) classPriceLayout.getChildAt(i).getTag() == classFilter.classPriceType) {
				classPriceLayout.getChildAt(i).setSelected(true);
			} else {
				classPriceLayout.getChildAt(i).setSelected(false);
			}
		}
		// 课程类型
		for (i = 0; i < classTypeLayout.getChildCount(); i++) {
			if ((Integer) classTypeLayout.getChildAt(i).getTag() == classFilter.classType) {
				classTypeLayout.getChildAt(i).setSelected(true);
			} else {
				classTypeLayout.getChildAt(i).setSelected(false);
			}
		}
		// 开班人数
		for (i = 0; i < classStuCountLayout.getChildCount(); i++) {
			if ((Integer) classStuCountLayout.getChildAt(i).getTag() == classFilter.classStuCountType) {
				classStuCountLayout.getChildAt(i).setSelected(true);
			} else {
				classStuCountLayout.getChildAt(i).setSelected(false);
			}
		}
		// 开班排课信息
		for (i = 0; i < classOpenLayout.getChildCount(); i++) {
			if ((Integer) classOpenLayout.getChildAt(i).getTag() == classFilter.classOpenType) {
				classOpenLayout.getChildAt(i).setSelected(true);
			} else {
				classOpenLayout.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * Same as syncClassFilterViews but reads the temp fields; used after reset so the panel shows
	 * the cleared state before confirm.
	 */
	private void syncTempClassFilterViews() {
		if (gradeAdapter != null) {
			gradeAdapter.setSelectedValue(classFilter.tempFilterGradeId);
			gradeAdapter.notifyDataSetChanged();
			selectGradeText.setText(gradeAdapter.getSelectedVo().name);
		}
		int i;
		// 单次价格
		for (i = 0; i < classPriceLayout.getChildCount(); i++) {
			if ((Integer) classPriceLayout.getChildAt(i).getTag() == classFilter.tempClassPriceType) {
				classPriceLayout.getChildAt(i).setSelected(true);
			} else {
				classPriceLayout.getChildAt(i).setSelected(false);
			}
		}
		// 课程类型
		for (i = 0; i < classTypeLayout.getChildCount(); i++) {
			if ((Integer) classTypeLayout.getChildAt(i).getTag() == classFilter.tempClassType) {
				classTypeLayout.getChildAt(i).setSelected(true);
			} else {
				classTypeLayout.getChildAt(i).setSelected(false);
			}
		}
		// 开班人数
		for (i = 0; i < classStuCountLayout.getChildCount(); i++) {
			if ((Integer) classStuCountLayout.getChildAt(i).getTag() == classFilter.tempClassStuCountType) {
				classStuCountLayout.getChildAt(i).setSelected(true);
			} else {
				classStuCountLayout.getChildAt(i).setSelected(false);
			}
		}
		// 开班排课信息
		for (i = 0; i < classOpenLayout.getChildCount(); i++) {
			if ((Integer) classOpenLayout.getChildAt(i).getTag() == classFilter.tempClassOpenType) {
				classOpenLayout.getChildAt(i).setSelected(true);
			} else {
				classOpenLayout.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * Closes the popup, saves the current page for the next visit, and sets RESULT_OK before the
	 * base class handles the button.
	 */
	@Override
	public void onLeftNaviBtnClick(View btn) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		PrefsUtils.saveNickInt(getMyApplication(), selectedTabKey, viewPager.getCurrentItem());
		setResult(RESULT_OK);
		super.onLeftNaviBtnClick(btn);
	}

	/**
	 * The first back press only closes an open popup; the next one saves the page and leaves.
	 */
	@Override
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing()) {
			hidePopupAndDeselect();
		} else {
			PrefsUtils.saveNickInt(getMyApplication(), selectedTabKey, viewPager.getCurrentItem());
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	/**
	 * Closes any popup, then opens the one-to-one teacher search for the same subject.
	 */
	@Override
	public void onRightNaviBtnClick(View btn) {
		super.onRightNaviBtnClick(btn);
		hidePopupAndDeselect();
		ActivityLauncher.openSearchO2oTeacher(this, subjectId);
	}

	/**
	 * One-to-one counterpart of syncClassFilterViews, drawn from the committed values.
	 */
	private void syncTeacherFilterViews() {
		if (gradeAdapter != null) {
			gradeAdapter.setSelectedValue(one2OneFilter.filterGradeId);
			gradeAdapter.notifyDataSetChanged();
			selectGradeText.setText(gradeAdapter.getSelectedVo().name);
		}
		int i;
		for (i = 0; i < teacherAuthLayout.getChildCount(); i++) {
			if ((Integer) teacherAuthLayout.getChildAt(i).getTag() == one2OneFilter.authType) {
				teacherAuthLayout.getChildAt(i).setSelected(true);
			} else {
				teacherAuthLayout.getChildAt(i).setSelected(false);
			}
		}
		for (i = 0; i < schoolAgeLayout.getChildCount(); i++) {
			if ((Integer) schoolAgeLayout.getChildAt(i).getTag() == one2OneFilter.schoolAgeType) {
				schoolAgeLayout.getChildAt(i).setSelected(true);
			} else {
				schoolAgeLayout.getChildAt(i).setSelected(false);
			}
		}
		for (i = 0; i < sexLayout.getChildCount(); i++) {
			if ((Integer) sexLayout.getChildAt(i).getTag() == one2OneFilter.sexType) {
				sexLayout.getChildAt(i).setSelected(true);
			} else {
				sexLayout.getChildAt(i).setSelected(false);
			}
		}
		for (i = 0; i < teachingMethodLayout.getChildCount(); i++) {
			if ((Integer) teachingMethodLayout.getChildAt(i).getTag() == one2OneFilter.teacheModeType) {
				teachingMethodLayout.getChildAt(i).setSelected(true);
			} else {
				teachingMethodLayout.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * One-to-one counterpart of syncTempClassFilterViews, drawn from the temp fields after a
	 * reset.
	 */
	private void syncTempTeacherFilterViews() {
		if (gradeAdapter != null) {
			gradeAdapter.setSelectedValue(one2OneFilter.tempFilterGradeId);
			gradeAdapter.notifyDataSetChanged();
			selectGradeText.setText(gradeAdapter.getSelectedVo().name);
		}
		int i;
		for (i = 0; i < teacherAuthLayout.getChildCount(); i++) {
			if ((Integer) teacherAuthLayout.getChildAt(i).getTag() == one2OneFilter.tempAuthType) {
				teacherAuthLayout.getChildAt(i).setSelected(true);
			} else {
				teacherAuthLayout.getChildAt(i).setSelected(false);
			}
		}
		for (i = 0; i < schoolAgeLayout.getChildCount(); i++) {
			if ((Integer) schoolAgeLayout.getChildAt(i).getTag() == one2OneFilter.tempSchoolAgeType) {
				schoolAgeLayout.getChildAt(i).setSelected(true);
			} else {
				schoolAgeLayout.getChildAt(i).setSelected(false);
			}
		}
		for (i = 0; i < sexLayout.getChildCount(); i++) {
			if ((Integer) sexLayout.getChildAt(i).getTag() == one2OneFilter.tempSexType) {
				sexLayout.getChildAt(i).setSelected(true);
			} else {
				sexLayout.getChildAt(i).setSelected(false);
			}
		}
		for (i = 0; i < teachingMethodLayout.getChildCount(); i++) {
			if ((Integer) teachingMethodLayout.getChildAt(i).getTag() == one2OneFilter.tempTeachModeType) {
				teachingMethodLayout.getChildAt(i).setSelected(true);
			} else {
				teachingMethodLayout.getChildAt(i).setSelected(false);
			}
		}
	}

	// Toggles the clicked filter tab, opens its popup and deselects the other tabs
	private void onFilterTabClick(View v) {
		// Opening or closing the star or sort tab calls cancel() on both filters. The screen tab
		// does so only when it closes, so its temp picks survive while its popup is open.
		if (v != null && v.getId() == R.id.rl_selectStar) {
			one2OneFilter.cancel();
			classFilter.cancel();
			// A second tap on an open tab flips it off and dismisses the popup.
			starFilterLayout.setSelected(!starFilterLayout.isSelected());
			if (starFilterLayout.isSelected()) {
				showLevelPopup();
			} else if (popupWindow != null) {
				popupWindow.dismiss();
			}
		} else {
			starFilterLayout.setSelected(false);
		}
		// Each block also deselects its own tab when a different one was tapped, so at most one
		// filter tab stays selected.
		if (v != null && v.getId() == R.id.rl_selectSort) {
			one2OneFilter.cancel();
			classFilter.cancel();
			sortFilterLayout.setSelected(!sortFilterLayout.isSelected());
			if (sortFilterLayout.isSelected()) {
				showOrderPopup();
			} else if (popupWindow != null) {
				popupWindow.dismiss();
			}
		} else {
			sortFilterLayout.setSelected(false);
		}
		if (v != null && v.getId() == R.id.rl_selectScreen) {
			// Confirm deselects this tab itself in onClick, while closing it here without
			// confirming cancels both filters.
			screenFilterLayout.setSelected(!screenFilterLayout.isSelected());
			if (screenFilterLayout.isSelected()) {
				showScreenPopup();
			} else {
				one2OneFilter.cancel();
				classFilter.cancel();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		} else {
			screenFilterLayout.setSelected(false);
		}
	}

	@Override
	public boolean isTranslucentEnabled() {
		return false;
	}

	/**
	 * Pager adapter holding two fragments built up front: position 0 is the one-to-one list and
	 * position 1 the class list.
	 */
	class TeacherPagerAdapter extends BaseFragmentPagerAdapter {

		private String[] titles = new String[] { "一对一", "班课" };
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public TeacherPagerAdapter(FragmentManager fm) {
			super(fm);
			// Fragments are created eagerly, one per title, so getCount is 2.
			for (int i = 0; i < titles.length; i++) {
				fragments.add(createFragment(i));
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return titles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			// The fragment manager may hand back a restored instance instead of the one built here.
			if (position == 0) {
				// Updating the fields lets refreshCurrentList reach the instance actually shown,
				// and its activity field is pointed back here.
				one2OneFragment = (TeacherListFragment2) item;
				one2OneFragment.activity = NewTeacherListActivity.this;
			} else if (position == 1) {
				classFragment = (TeacherListFragment) item;
				classFragment.activity = NewTeacherListActivity.this;
			}
			return item;
		}

		/**
		 * Each fragment gets type 0, the city and subject names, and its tab's filter object in
		 * its arguments; positions other than 0 and 1 return null.
		 */
		private Fragment createFragment(int position) {
			Fragment fragment = null;
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putString("city", cityName);
			bundle.putString("subject", subjectName);
			switch (position) {
			case 0:
				one2OneFragment = TeacherListFragment2.newInstance();
				one2OneFragment.activity = NewTeacherListActivity.this;
				bundle.putSerializable("filter", one2OneFilter);
				one2OneFragment.setArguments(bundle);
				fragment = one2OneFragment;
				break;

			case 1:
				classFragment = TeacherListFragment.newInstance();
				classFragment.activity = NewTeacherListActivity.this;
				bundle.putSerializable("filter", classFilter);
				classFragment.setArguments(bundle);
				fragment = classFragment;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment for the position.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Display name of the subject, filled in initViews; empty when no subject matches.
	 */
	private String subjectName = "";

	private int currentPage = 1;

}
