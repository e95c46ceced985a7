/*
 * Shows teachers grouped by star level, with a wheel of levels and a ViewPager with one page per
 * level, both indexed through the shared levelValues list. onCreate builds filterParam from the
 * intent or saved state, forces the stored grade and the application city into it, and posts one
 * list request. updateUi then rebuilds levelValues and the page count from the response. Wheel
 * scroll, wheel click and page selection keep each other in step and write filterParam.level, and
 * the page fragments reload with that same filterParam. The filter screen is opened with request
 * code 100, and its result either reloads the current fragment or requests the whole list again.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.vo.TeacherFilterParam;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import com.galravo.enjoystudy.widget.spinnerwheel.AbstractWheel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TeacherFilterPagerAdapter;
import unnamed.TeacherListFragment3;
import unnamed.RequestNetworkProxy;
import unnamed.DensityUtil;
import unnamed.ActivityLauncher;
import unnamed.LogUtil2;
import unnamed.PrefsUtils;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.WheelClickingListener;
import unnamed.WheelScrollingListener;
import unnamed.WheelTextAdapter;

public class TeacherListNewActivity extends BaseActivity{
	private RelativeLayout levelContainer;
	/**
	 * Set only from the response's isMore flag, where 1 means true.
	 */
	private boolean hasMore = false;
	/**
	 * Comes from the intent extra "type", or -1 if it is absent. 2 sends keyword and city, 0 or 1
	 * send the full filter, and any other value sends only type and page. It becomes 1 after any
	 * filter result.
	 */
	private int requestType;
	/**
	 * One mutable object shared with the filter screen, the pager adapter and every fragment
	 * reload. gradeID, cityID and level are overwritten here.
	 */
	private TeacherFilterParam filterParam;
	private CityVO city;

	ViewPager teacherPager;
	TeacherFilterPagerAdapter pagerAdapter;

	RelativeLayout filterView;
	LinearLayout tagContainer;
	private int paddingSmall;
	private int marginSmall;
	private String subjectName;
	private String cityName;
	private TeacherlistVO levelData;
	public LinearLayout priceLayout;
	/**
	 * Half the screen width, minus and plus 22dp, computed once in onCreate.
	 */
	private int centerLeft,centerRight;
	private View emptyView;
	private TextView emptyTitle;
	private TextView emptyContent;
	private Button sureButton;
	private ImageView emptyIcon;
	private boolean firstWheelChange;// 是否已弹出过星级说明
	/**
	 * Wheel index last shown. The first-time star dialog appears only when a new index differs
	 * from it.
	 */
	private int lastWheelPosition;
	private Activity activity;
	private TextView unitText;
	private ImageSwitcher levelImageSwitcher;
	public TextSwitcher priceSwitcher;
	private AbstractWheel levelWheel;
	private TeacherLevelAdapter levelAdapter;
	private LinearLayout bottomMidLayout;
	// 滑动时条目的索引
	private int currentLevelIndex;
	private int pageNo = 1;
	/**
	 * Maps a wheel index and pager page to a level, for example [1..10, 99]. The same index is
	 * used for the wheel, the pager and the image lookup.
	 */
	private ArrayList<Integer> levelValues = new ArrayList<Integer>();
	/**
	 * Stays 1 unless the stored grade JSON parses.
	 */
	private int gradeId = 1;
	private final String TAG = "TeacherListFragment";
	/**
	 * Number of wheel items and pager pages. After each rebuild it equals levelValues.size().
	 */
	private int levelCount;
	// 星级图片
		private int[] levelImages = {R.drawable.mid_1, R.drawable.mid_2,
				R.drawable.mid_3, R.drawable.mid_4, R.drawable.mid_5,R.drawable.mid_6,
				R.drawable.mid_7, R.drawable.mid_8, R.drawable.mid_9, R.drawable.mid_10new,R.drawable.mid_11new };
		
		// 星级标签
		private List<String> levelLabels = new ArrayList<String>();
	
	private boolean loaded = false;

	/**
	 * The order matters: filterParam must exist before gradeID, cityID and the title are set, and
	 * levelValues must be filled before the wheel adapter is attached and the list is requested.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teachers_listnew);
		initLevelLabels();
		paddingSmall = DensityUtil.dip2px(this, 3);
		marginSmall = DensityUtil.dip2px(this, 4);
		centerLeft = mScreenWidth/2 - DensityUtil.dip2px(this, 22);
		centerRight = mScreenWidth/2 + DensityUtil.dip2px(this, 22);
		this.activity = this ;
		Intent intent = getIntent();
		requestType = intent.getIntExtra("type", -1);

		// A fresh start reads the filter from the intent. A restore reads the copy saved in
		// onSaveInstanceState instead.
		if(savedInstanceState == null) {
			filterParam = (TeacherFilterParam)intent.getSerializableExtra("filter");
		}
		
		if(filterParam == null && savedInstanceState != null) {
			filterParam = (TeacherFilterParam)savedInstanceState.getSerializable("teacherFilterParam");
		}
		// If the stored grade is missing or fails to parse, gradeId stays at 1.
		String s_grade = PrefsUtils.getString(this, "KEY_GRADEVO");
		if (!StringUtil.isEmpty(s_grade)) {
			try {
				CityVO.Grade gradeVO = CityVO.Grade.buildFromjson(new JSONObject(s_grade));
				gradeId = gradeVO.gradeID;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		if(filterParam == null) {
			filterParam = new TeacherFilterParam();
		}
		// Always overwritten, so any gradeID carried by the intent's filter is replaced by the
		// stored grade.
		filterParam.gradeID = gradeId;
		
		// Finds the name by subject id. If no subject matches, subjectName stays null and adds
		// nothing to the title.
		for(SubjectVO subject:getMyApplication().subjects) {
			if (subject.subjectID == filterParam.subjectID) {
				subjectName = subject.subjectName;
				break;
			}
		}

		filterParam.cityID = getMyApplication().city.cityID;
		cityName = getMyApplication().city.cityName;
		city = getMyApplication().city;
		// Joins city name, subject name and "老师", leaving out empty parts. For example, a city
		// with no matching subject gives the city name plus "老师".
		setNaviHeadTitle(((StringUtil.isEmpty(cityName))?"":cityName)+((StringUtil.isEmpty(subjectName))?"":subjectName)+"老师");

		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.navi_right:
						if(teacherPager != null) {
							// Converts the pager page to a level before opening the filter screen,
							// through levelValues, so page 10 of [1..10, 99] gives 99.
							if( teacherPager.getCurrentItem() < levelValues.size()){
								filterParam.level =  levelValues.get(teacherPager.getCurrentItem());
							}
						}
						// Request code 100 is the one onActivityResult checks for.
						ActivityLauncher.openTeacherFilter(activity, filterParam, 100);
						StaticLogUtils.onEvent(TeacherListNewActivity.this,"teacher_list","filter_click");
						break;
				}
				return true;
			}
		});
		
		levelImageSwitcher = (ImageSwitcher)findViewById(R.id.activity_teachers_listnew_is);
		priceSwitcher = (TextSwitcher)findViewById(R.id.activity_teachers_listnew_ts);
		unitText = (TextView)findViewById(R.id.activity_teachers_listnew_tv);
		priceLayout = (LinearLayout)findViewById(R.id.activity_teachers_listnew_ll_price);
		bottomMidLayout = (LinearLayout)findViewById(R.id.ll_bottom_mid);
		
		// Forwards touches on the bottom middle area to the wheel, so dragging there scrolls it.
		// Returning false leaves the event unconsumed.
		bottomMidLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(levelWheel != null) {
					levelWheel.onTouchEvent(event);
				}
				return false;
			}
		});

		// One Animation pair is shared by both switchers.
		Animation in = AnimationUtils.loadAnimation(this,R.anim.alpha_enter);
		Animation out = AnimationUtils.loadAnimation(this,R.anim.alpha_exit);
		
		levelImageSwitcher.setInAnimation(in);
		levelImageSwitcher.setOutAnimation(out);
		priceSwitcher.setInAnimation(in);
		priceSwitcher.setOutAnimation(out);
		
		
		//设置levelImageSwitcher,priceSwitcher视图切换器的view
		levelImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				// Each image view is 50dp by 28dp, to hold one level image.
				ImageView iv=new ImageView(TeacherListNewActivity.this);
				FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(DensityUtil.dip2px(TeacherListNewActivity.this, 50), DensityUtil.dip2px(TeacherListNewActivity.this, 28));
				iv.setLayoutParams(params);
				return iv;
			}
		});
		
		priceSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				 TextView t = new TextView(TeacherListNewActivity.this);  
				 t.setTextSize(11);
		         t.setTextColor(Color.parseColor("#555555"));
		         // The font is loaded from assets on every makeView call.
		         Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/DINCond-Bold.otf");
		         t.setTypeface(typeFace);
		         FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		         t.setLayoutParams(params);
		         return t;
			}
		});

		
		levelContainer = (RelativeLayout) findViewById(R.id.ll_teacher_level);
		teacherPager = (ViewPager) findViewById(R.id.teacherListViewPager);

		filterView = (RelativeLayout) findViewById(R.id.filter_view);
		tagContainer = (LinearLayout) findViewById(R.id.ll_tagContainer);

		levelWheel = (AbstractWheel) findViewById(R.id.wheel_teacher_level);

		levelWheel.addScrollingListener(new WheelScrollingListener() {
			
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
			
			@Override
			public void onScrolling(AbstractWheel wheel, int oldValue) {
				LogUtil2.debug("lq", "mCenterLeft="+centerLeft+"  mCenterRight="+centerRight);
				if (levelWheel != null && levelWheel.mItemsLayout != null
						&& levelWheel.mItemsLayout.getChildCount() > 0) {
					levelWheel.mItemsLayout.getChildCount();
				}
			}
			// Maps the settled wheel index to a level. Only a change of level updates the subtitle
			// and moves the pager, and moving the pager lets onPageSelected reload the list. For
			// example, index 10 of [1..10, 99] gives 99 and the subtitle "超级名师".
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				LogUtil2.debug("drawItem", "onScrollingFined");
				int currentItem = wheel.getCurrentItem();
				// 更新界面
				int level = levelValues.get(currentItem);
				if(filterParam.level != level) {
					filterParam.level = level;
					if (filterParam.level == 99) {
						setNaviHeadSubTitle("超级名师");
					} else {
						setNaviHeadSubTitle(level + "星名师");
					}
					teacherPager.setCurrentItem(wheel.getCurrentItem());
				}
				
				String url = "";
				if(levelData != null) {
					url = levelData.levelIntroUrl;
				}
				
				if (levelAdapter != null) {
					levelAdapter.notifyDataChangedEvent();
				}
				// The preference stays false until the first level change. It is written before
				// the dialog is shown, so the dialog appears once per install.
				firstWheelChange = PrefsUtils.getBoolean(TeacherListNewActivity.this,"isFirstChangeWheelPosition");
				if(!firstWheelChange){// 首次切换星级时弹出星级说明
					if(lastWheelPosition != wheel.getCurrentItem()){
						PrefsUtils.putBoolean(TeacherListNewActivity.this,"isFirstChangeWheelPosition",true);
						showStarWarnDialog(level,url);
					}
				}
				
				lastWheelPosition = wheel.getCurrentItem();
			}
		});

		levelWheel.addClickingListener(new WheelClickingListener() {
			
			@Override
			public void onItemClicked(AbstractWheel wheel,int x) {
				// Reads the level and intro URL the same way as the scroll listener. Here
				// filterParam.level is not written; it changes through onPageSelected when the
				// page moves.
				int currentItem = wheel.getCurrentItem();
				// 更新界面
				int level = levelValues.get(currentItem);
				
				String url = "";
				if(levelData != null) {
					url = levelData.levelIntroUrl;
				}
				if (levelAdapter != null) {
					levelAdapter.notifyDataChangedEvent();
				}
				firstWheelChange = PrefsUtils.getBoolean(TeacherListNewActivity.this,"isFirstChangeWheelPosition");
				if(!firstWheelChange){// 首次切换星级时弹出星级说明
					if(lastWheelPosition != wheel.getCurrentItem()){
						PrefsUtils.putBoolean(TeacherListNewActivity.this,"isFirstChangeWheelPosition",true);
						showStarWarnDialog(level,url);
					}
				}
				lastWheelPosition = wheel.getCurrentItem();
				
				
				// Moves the pager to the index x passed by the wheel, then updates the image and
				// price unit.
				teacherPager.setCurrentItem(x);
				refreshLevelSelection();
			}
		});
		
		 // Default levels before any response: 1 to 10 plus 99, which is 11 entries, matching
		 // levelCount.
		 levelCount = 11;
		 for(int i =0;i<levelCount -1;i++){
			 levelValues.add(i+1);
		 }
		 levelValues.add(99);
		 levelAdapter = new TeacherLevelAdapter(this);
		 levelWheel.setViewAdapter(levelAdapter);
		 // Preselects the filter's level. A level not in the list, such as 0, leaves the wheel
		 // where it is.
		 if(levelValues.indexOf(filterParam.level) >= 0) {
			 levelWheel.setCurrentItem(levelValues.indexOf(filterParam.level));
		 }
		 // The progress bar stays up until updateUi hides it.
		 showProgressBar();
		 initEmptyView();
		 requestTeacherList();
	}
	
	
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a recreated activity keep the user's current filter instead of rereading the
		// intent.
		outState.putSerializable("teacherFilterParam", filterParam);
	}

	/**
	 * Fills the labels "1" to "10" and then "super", in the same order as levelImages.
	 * levelLabels.indexOf("n") therefore gives image index n-1.
	 */
	public void initLevelLabels() {
		levelLabels.clear();
		for(int i = 1; i < 12; i++) {
			if (i == 11 ) {
				levelLabels.add("super");
			} else {
				levelLabels.add("" + i);
			}
		}
	}
	
	/**
	 * Needs the wheel's item layout to exist and does nothing before then. The event is logged
	 * before currentLevelIndex is updated, so "dl" holds the previous index.
	 */
	public void refreshLevelSelection() {
		if (levelWheel == null || levelWheel.mItemsLayout == null) {
			return;
		}
		StaticLogUtils.logEventWithTwoParams(this,"teacher_list","level_click","dl",String.valueOf(currentLevelIndex),"l",String.valueOf(levelWheel.getCurrentItem() +1));
		// The last entry is the super level only when 99 is present. That case hides the price row
		// and shows image 10.
		if(levelValues.contains(99) && levelWheel.getCurrentItem() == levelValues.size()-1){
			priceLayout.setVisibility(View.GONE);
			levelImageSwitcher.setImageResource(levelImages[10]);
		}else if(levelValues.size() > levelWheel.getCurrentItem()){
			// Level 10 shows the unit "元起"; every other level shows "元".
			if(levelValues.get(levelWheel.getCurrentItem()) == 10)
				unitText.setText("元起");
			else
				unitText.setText("元");
			// Finds the image through the label text. For example, level 4 gives label "4" at
			// index 3, which is mid_4.
			levelImageSwitcher.setImageResource(levelImages[levelLabels.indexOf(""+String.valueOf(levelValues.get(levelWheel.getCurrentItem())))]);
			currentLevelIndex = levelWheel.getCurrentItem() + 1;
		}
	}

	/**
	 * Takes the empty-state views. Its button reopens the filter with the same request code 100.
	 */
	private void initEmptyView() {
		emptyView = (View) findViewById(R.id.empty);
		emptyTitle = (TextView) findViewById(R.id.tv_empty_title);
		emptyContent = (TextView) findViewById(R.id.tv_empty_content);
		emptyIcon = (ImageView) findViewById(R.id.iv_empty_icon);
		sureButton = (Button) findViewById(R.id.btn_sure);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				// The result comes back through onActivityResult with code 100.
				ActivityLauncher.openTeacherFilter(TeacherListNewActivity.this, filterParam, 100);
			}
		});

	}

	/**
	 * Hides the empty view only if initEmptyView has already found it.
	 */
	@Override public void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the request from requestType and filterParam and posts it with tag 0, the tag that
	 * updateUi handles. pageNo stays 1 in this class.
	 */
	protected void requestTeacherList() {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url = "";
		bundle.putString("type", requestType + "");
		if (requestType == 2) {
			String word = "";
			try {
				// The keyword is URL-encoded as UTF-8 before it goes into the bundle. Java always
				// supports UTF-8, so the catch does not run in practice.
				word = URLEncoder.encode(filterParam.keyword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			bundle.putString("keyword", word);
			bundle.putString("cityid",filterParam.cityID+"");
		} else if (requestType == 1 || requestType == 0) {
			bundle.putString("subjectID", "" + filterParam.subjectID);
			bundle.putString("gradeID", "" + filterParam.gradeID);
			bundle.putString("sex", "" + filterParam.sex);
			bundle.putString("ageType", "" + filterParam.ageType);
			bundle.putString("courseType", "" + filterParam.courseType);
			bundle.putString("authenType", "" + filterParam.authenType);
			bundle.putString("level", "" + filterParam.level);
			bundle.putString("orderType", "" + filterParam.orderType);
			bundle.putString("distanceType", "" + filterParam.distanceType);
			bundle.putString("teachMode", "" + filterParam.teachMode);
		}


		
		bundle.putString("p", "" + pageNo);
		// The same endpoint serves every requestType; only the parameters differ.
		url = host + "/v3/student/teacher/listv4";
		
		//请求时不带authkey。
		request.setNeedAttachedAuthId(false);
		// Tag 0 routes the response to the list handling in updateUi.
		request.requestPost(url, 0, bundle, null, handler);
	}
	
	/**
	 * Maps the server's current level to a wheel and pager index, so levelData must be set. A
	 * level of 99 goes to the last index, no level (-1 or 0) goes to the filter's level in
	 * levelValues or else index 0, and any other level n goes to n-1. For example, level 3
	 * gives index 2, and with 11 entries level 99 gives index 10.
	 */
	private int getCurrentPageIndex() {
		int currentPageIndex =0;
		if(levelData.currentLevel == 99) {
			currentPageIndex = levelCount-1;
		} else if(levelData.currentLevel <= 0) {
			currentPageIndex = Math.max(levelValues.indexOf(filterParam.level), 0);
		} else {
			currentPageIndex = levelData.currentLevel-1;
		}
		return currentPageIndex;
	}

	/**
	 * Handles only tag 0. A status other than 200 clears the subtitle, and a JSON error is printed
	 * and the UI is left as it was.
	 */
	@Override protected void updateUi(BaseResult result, int tag, String info, Bundle param, String origin, boolean fromeCache) {
		super.updateUi(result, tag, info, param, origin, fromeCache);
		hideProgressBar();
		
		if (tag == 0) {
			try {
				JSONObject json = new JSONObject(origin);
				if(json.optInt("status") == 200) {
					setNaviRightButton("筛选");
					JSONObject jsonData = json.optJSONObject("data");
									
					hasMore = (jsonData.optInt("isMore") == 1) ? true : false;
					levelData = TeacherlistVO.buildFromJson(jsonData);
					if(levelData != null) {
						// Rebuilds the levels from the response. For example, lastLevel 8 with
						// isHaveSuperTeacher 1 gives [1..8, 99] and a levelCount of 9.
						levelCount = levelData.lastLevel;
						levelValues.clear();
						for(int i =0; i<levelCount; i++) {
							levelValues.add(i+1);
						}
						if(levelData.isHaveSuperTeacher == 1) {
							levelCount++;
							levelValues.add(99);
						}
						// -1 means the server chose no level, so the filter keeps its own level.
						if(levelData.currentLevel != -1){
							filterParam.level = levelData.currentLevel;
							currentLevelIndex = levelData.currentLevel;
						}
						// Zero levels, meaning lastLevel 0 and no super teachers, leads to the
						// empty-state branch.
						if(levelCount > 0) {
							levelContainer.setVisibility(View.VISIBLE);
							levelWheel.setVisibility(View.VISIBLE);
							teacherPager.setVisibility(View.VISIBLE);
							if (levelAdapter != null) {
								levelAdapter.notifyDataChangedEvent();
							} else {
								levelAdapter = new TeacherLevelAdapter(this);
								levelWheel.setViewAdapter(levelAdapter);
							}
							
							// Set before the wheel is moved, so this positioning by code is not
							// counted as a user change for the first-time dialog.
							lastWheelPosition = getCurrentPageIndex();
							levelWheel.setCurrentItem(getCurrentPageIndex());
							refreshLevelSelection();
							if(levelData.currentLevel == 99) {
								setNaviHeadSubTitle("超级名师");
							} else if(levelData.currentLevel != -1) {
								setNaviHeadSubTitle(levelData.currentLevel+"星名师");
							} else {
								setNaviHeadSubTitle("");
							}
							// On the first response the adapter is created, and the fragment at
							// the computed index is reloaded directly.
							if(pagerAdapter == null) {
								pagerAdapter = new TeacherFilterPagerAdapter(this,getFragmentManager(),filterParam,teacherPager);
								pagerAdapter.setLevelCount(levelCount);
								teacherPager.setAdapter(pagerAdapter);
								teacherPager.setCurrentItem(getCurrentPageIndex());
								pagerAdapter.getFragment(getCurrentPageIndex()).reloadWithFilter(filterParam,requestType,true);
							} else {
								// When the level count shrinks, a new adapter replaces the old one
								// and takes over its cached fragments. Otherwise the existing
								// adapter only gets the new count.
								int oldLevelCount = pagerAdapter.getLevelCount();
								if(oldLevelCount > levelCount) {
									SparseArray<SoftReference<TeacherListFragment3>> fragments = pagerAdapter.getFragments();
									pagerAdapter = new TeacherFilterPagerAdapter(this, getFragmentManager(), filterParam, teacherPager);
									pagerAdapter.setFragments(fragments);
									teacherPager.setAdapter(pagerAdapter);
								}
								pagerAdapter.setLevelCount(levelCount);
								pagerAdapter.notifyDataSetChanged();
								
								//刷新当前页面
								int p = teacherPager.getCurrentItem();
								teacherPager.setCurrentItem(getCurrentPageIndex());
								if(p == getCurrentPageIndex()) {
									pagerAdapter.getFragment(getCurrentPageIndex()).reloadWithFilter(filterParam,requestType,true);
								}
							}
							// Registered on each successful response, replacing the earlier
							// listener.
							teacherPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override public void onPageScrolled(int i, float v, int i1) {

								}

								@Override public void onPageSelected(int position) {
									levelWheel.setCurrentItem(position);
									TeacherListFragment3 fragment = pagerAdapter.getFragment(position);
									// Page and wheel index share one list. For example, page 2 of
									// [1..10, 99] gives level 3.
									filterParam.level = levelValues.get(position);
									
									if (filterParam.level == 99) {
										setNaviHeadSubTitle("超级名师");
									} else {
										setNaviHeadSubTitle(position+1+"星名师");
									}
									if (fragment != null) {
										// The progress bar is shown only when a fragment exists to
										// reload.
										showProgressBar();
										fragment.reloadWithFilter(filterParam ,requestType,true);
									}
									
									String url = "";
									if(levelData != null) {
										url = levelData.levelIntroUrl;
									}
									
									if (levelAdapter != null) {
										levelAdapter.notifyDataChangedEvent();
									}
									// Same one-time star dialog rule as the wheel listeners,
									// compared against the selected page.
									firstWheelChange = PrefsUtils.getBoolean(TeacherListNewActivity.this,"isFirstChangeWheelPosition");
									if(!firstWheelChange){// 首次切换星级时弹出星级说明
										if(lastWheelPosition != position){
											PrefsUtils.putBoolean(TeacherListNewActivity.this,"isFirstChangeWheelPosition",true);
											showStarWarnDialog(filterParam.level,url);
										}
									}
									
									lastWheelPosition = position;
									if (levelAdapter != null) {
										levelAdapter.notifyDataChangedEvent();
									}
									refreshLevelSelection();
								}

								@Override public void onPageScrollStateChanged(int i) {

								}
							});
						} else {
							levelContainer.setVisibility(View.GONE);
							teacherPager.setVisibility(View.INVISIBLE);
							emptyView.setVisibility(View.VISIBLE);
							if(requestType == 0) {
								sureButton.setVisibility(View.GONE);
								if(levelData.noLevelDataMessage == null) {


										emptyContent.setText("");
										emptyTitle.setText("当前科目暂时没有老师");

									emptyContent.setText("");
									emptyIcon.setImageResource(R.drawable.empty_no_subject_teacher);
								} else {
									emptyTitle.setText(""+levelData.noLevelDataMessage.title);
									emptyContent.setText("");
									emptyIcon.setImageResource(R.drawable.empty_no_subject_teacher);
									emptyIcon.setImageResource(R.drawable.empty_no_subject_star);
								}
								
							} else if(requestType == 1) {
								// If the server sends no search message, the empty view stays with
								// its current content.
								if(levelData.noSearchDataMessage != null) {
									emptyTitle.setText(""+levelData.noSearchDataMessage.title);
									emptyContent.setText(""+levelData.noSearchDataMessage.body);
									emptyIcon.setImageResource(R.drawable.empty_no_subject_shaixuan);
									sureButton.setText(""+levelData.noSearchDataMessage.btnShowName);
									sureButton.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} else {
					setNaviHeadSubTitle("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles only code 100 with RESULT_OK, and reads the new filter from data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			TeacherFilterParam tempTeacherFilterParam = (TeacherFilterParam) data.getSerializableExtra("filter");
			cityName = getMyApplication().city == null ? "" : getMyApplication().city.cityName;
			setNaviHeadTitle(((StringUtil.isEmpty(cityName))?"":cityName)+((StringUtil.isEmpty(subjectName))?"":subjectName)+"老师");
			// If grade and city are unchanged, the current fragment applies the result itself and
			// the levels stay as they are. A changed grade or city requests the whole list again
			// with the new filter.
			if(tempTeacherFilterParam.gradeID == filterParam.gradeID && tempTeacherFilterParam.cityID == filterParam.cityID) {
				// 没有改变年级和城市时,刷新当前页面
				if(levelCount > 0 && pagerAdapter != null) {
					TeacherListFragment3 fragment = pagerAdapter.getFragment(teacherPager.getCurrentItem());
					if(fragment != null) {
						fragment.onFilterResult(data);
					}
				}
				filterParam = tempTeacherFilterParam;
			} else {
				// 年级或城市发生修改,刷新全部数据
				filterParam = tempTeacherFilterParam;
				requestType = 1;
				requestTeacherList();
			}
			// After any filter result, later requests and reloads use type 1.
			requestType = 1;
			refreshFilterTags();
		}
	}

	@Override
	public void onLeftNaviBtnClick(View v){
		StaticLogUtils.onEvent(TeacherListNewActivity.this,"teacher_list","back_click");
		super.onLeftNaviBtnClick(v);
	}
	
	/**
	 * Adds one removable tag for each filter field that is not 0. The tag bar is hidden when no
	 * tag was added or when filterParam is null.
	 */
	public void refreshFilterTags() {
		if(filterParam != null) {
			tagContainer.removeAllViews();
			if(filterParam.sex != 0) {
				addFilterTag(filterParam.getSexName(), "sex");
			}
			if(filterParam.ageType != 0) {
				addFilterTag(filterParam.getFilterAgeType(), "age");
			}
			if(filterParam.courseType != 0) {
				addFilterTag(filterParam.getCourseTypeName(), "course");
			}
			if(filterParam.authenType != 0) {
				addFilterTag(filterParam.getAuthenTypeName(), "authen");
			}
			
			if(filterParam.distanceType != 0) {
				addFilterTag(filterParam.getRangeTypeName(),"range");
			}
			if(filterParam.teachMode != 0) {
                addFilterTag(filterParam.getTeachModeName(),"teachMode");
            }
			if(tagContainer.getChildCount() == 0) {
				filterView.setVisibility(View.INVISIBLE);
			} else {
				filterView.setVisibility(View.VISIBLE);
			}
		} else {
			filterView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Empty text adds no tag. The tag string names the field that a click resets to 0. A click
	 * then hides the bar if this was the last tag and reloads the current page with the changed
	 * filter.
	 */
	public void addFilterTag(String text, String tag) {
		if(!StringUtil.isEmpty(text)) {
			TextView tv = new TextView(this);
			tv.setTextColor(getResources().getColor(R.color.color_66));
			tv.setTextSize(13);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = marginSmall;
			lp.rightMargin = marginSmall;
			tv.setLayoutParams(lp);
			tv.setPadding(paddingSmall*2, paddingSmall, paddingSmall*2, paddingSmall);
			tv.setTag(tag);
			tv.setText(text);
			tv.setBackgroundResource(R.drawable.border_dd_press);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					tagContainer.removeView(v);
					if(v.getTag().toString().equals("sex")) {
						filterParam.sex = 0;
					} else if(v.getTag().toString().equals("age")) {
						filterParam.ageType = 0;
					} else if(v.getTag().toString().equals("course")) {
						filterParam.courseType = 0;
					} else if(v.getTag().toString().equals("authen")) {
						filterParam.authenType = 0;
					} else if(v.getTag().toString().equals("range")) {
						filterParam.distanceType = 0;
					} else if(v.getTag().toString().equals("order")) {
						filterParam.orderType = 0;
					}else if(v.getTag().toString().equals("teachMode")) {
                        filterParam.teachMode = 0;
                    }
					if(tagContainer.getChildCount() == 0) {
						filterView.setVisibility(View.INVISIBLE);
					}
					// Only the current page is reloaded; other pages keep their loaded lists.
					if(pagerAdapter != null && teacherPager != null) {
						TeacherListFragment3 fragment = pagerAdapter.getFragment(teacherPager.getCurrentItem());
						if (fragment != null) {
							fragment.reloadWithFilter(filterParam, requestType, true);
						}
					}
				}
			});
			tagContainer.addView(tv);
		}
	}

	@Override
	protected void updateListViewWhenIdle() {
		super.updateListViewWhenIdle();
	}

	/**
	 * Opens a focusable popup about one level. Level 99 shows a large "超级名师" and hides both
	 * description lines. Any other level shows its number and the first matching description from
	 * the application's level list. The link opens the given URL in a WebView and is "" when
	 * levelData is null.
	 */
	public void showStarWarnDialog(int level,final String url){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_starwarn, null);
		final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView dialog_starwarn_tv_warn = (TextView) view.findViewById(R.id.dialog_starwarn_tv_warn);
		TextView tv_star = (TextView) view.findViewById(R.id.dialog_starwarn_tv_starcount);
		TextView tv_warn2 = (TextView) view.findViewById(R.id.dialog_starwarn_tv_warn2);

		Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/dinregular.otf");
		tv_star.setTypeface(typeFace);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_star.getLayoutParams();
		if(level == 99) {
			layoutParams.topMargin = DensityUtil.dip2px(this,10);
			tv_star.setLayoutParams(layoutParams);
			tv_star.setText("超级名师");
			tv_star.setTextSize(50);
			tv_warn2.setVisibility(View.GONE);
		} else {
			layoutParams.topMargin = DensityUtil.dip2px(this,0);
			tv_star.setLayoutParams(layoutParams);
			tv_star.setText(""+level);
			tv_star.setTextSize(100);
			tv_warn2.setVisibility(View.VISIBLE);
		}
		if(level!= 99) {
			dialog_starwarn_tv_warn.setVisibility(View.VISIBLE);
			// If no entry in the list matches, the description keeps the layout's text.
			for(int i=0; i<MyApplication.getInstance().teacherLevelList.size(); i++) {
				if(MyApplication.getInstance().teacherLevelList.get(i).level == level) {
					dialog_starwarn_tv_warn.setText(MyApplication.getInstance().teacherLevelList.get(i).levelDesc);
					break;
				}
			}
		} else {
			dialog_starwarn_tv_warn.setVisibility(View.GONE);
		}

		TextView tv_liaojie = (TextView) view.findViewById(R.id.dialog_starwarn_tv_liaojie);
		tv_liaojie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.onEvent(TeacherListNewActivity.this,"teacher_list","level_explain_click");
				pw.dismiss();
				Intent intent = new Intent (TeacherListNewActivity.this, WebViewActivity.class);
				intent.putExtra("load_url", url);
				startActivity(intent);
			}
		});
		// A background drawable is set so that touches outside the popup dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(R.style.myanimation);
		// Anchored to the bottom of the root layout, raised 60dp.
		pw.showAtLocation((View) findViewById(R.id.rl),
				Gravity.BOTTOM, 0, DensityUtil.dip2px(this, 60));


	}



	/**
	 * Wheel adapter whose item count is levelCount. Item text comes from levelValues, and the last
	 * item shows "super" when 99 is present.
	 */
	class TeacherLevelAdapter extends WheelTextAdapter
	{
		public TeacherLevelAdapter(Context context)
		{
			super(context, R.layout.level_item, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			// Returns empty text here because getItemView writes the real text after the base
			// class builds the view.
			return "";
		}

		@Override
		public int getItemsCount()
		{
			return levelCount;
		}

		@Override
		public View getItemView(int index, View convertView, ViewGroup parent)
		{
			View view = super.getItemView(index, convertView, parent);
			TextView textView = (TextView) view.findViewById(R.id.country_name);
			// The font is loaded from assets each time an item view is built.
			Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/DINCond-Bold.otf");
	         textView.setTypeface(typeFace);
	         textView.getPaint().setFakeBoldText(true);
			textView.setTextSize(20);
			textView.setTextColor(Color.parseColor("#888888"));
			// Indexes past the end of levelValues keep whatever text the base view already had.
			if(levelValues.contains(99) && index == levelValues.size()-1){
				textView.setText("super");
			}else if(levelValues.size() > index){
				textView.setText(""+levelValues.get(index));
			}
			return view;
		}

	}
}
