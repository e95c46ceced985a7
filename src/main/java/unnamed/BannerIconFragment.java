package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.fragment.circle.HomeIconItem;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CircleBannerVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerIconFragment extends BaseFragment {
	/**
	 * Refilled from circleModuleList on each reply. Every item carries the reply's serverTime and
	 * serves as the tag of its grid cell.
	 */
	private ArrayList<HomeIconItem> iconItems=new ArrayList<HomeIconItem>();
	/**
	 * The same list object goes to the adapter once and is later cleared and refilled in place,
	 * never replaced.
	 */
	private ArrayList<CircleBannerVO> bannerItems=new ArrayList<CircleBannerVO>();
	private ViewPager bannerPager;
	private BannerPagerAdapter bannerAdapter;
	private AutoLineBreakLayout iconPanel;
	LinearLayout contentLayout;
	private LinearLayout indicatorPanel;//圆点
	private View headerView;
	/**
	 * A non-null value marks the receiver as registered, which onActivityCreated checks.
	 */
	private BroadcastReceiver updateReceiver;

	private void registerUpdateReceiver() {
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				fetchData();
			}
		};
		activity.registerReceiver(updateReceiver, new IntentFilter("INTENT_ACTION_UPDATE_DATA_CIRCLE_HOME"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending message 0 ends the auto-scroll loop so the handler no longer moves the
		// pager after destruction.
		activity.unregisterReceiver(updateReceiver);
		bannerHandler.removeMessages(0);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_circle,container, false);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null check keeps a repeated call from registering a second receiver.
		if (updateReceiver == null) {
			registerUpdateReceiver();
		}

		initViews(getView());
	}
	
	private void initViews(View view) {
		setNaviHeadTitle("圈子");
		contentLayout=(LinearLayout) view.findViewById(R.id.ll_content);
		getView().findViewById(R.id.naviBar).setVisibility(View.GONE);
		//顶部的广告图轮播
		headerView = getActivity().getLayoutInflater().inflate(R.layout.circle_headerview, null);
		indicatorPanel = (LinearLayout) headerView.findViewById(R.id.indicPanel);

		bannerPager = (ViewPager) headerView.findViewById(R.id.pager);
		bannerPager.setOffscreenPageLimit(0);
		
		iconPanel=(AutoLineBreakLayout) view.findViewById(R.id.itemPanel);
	}
	
	/**
	 * Each message advances the pager one page and queues the next message 5000 ms later, which
	 * forms a loop. The loop ends once the pager or adapter is missing or the adapter reports one
	 * page or fewer.
	 */
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (bannerPager != null && bannerAdapter != null && bannerAdapter.getCount() > 1) {
				int position = bannerPager.getCurrentItem();
				bannerPager.setCurrentItem(position + 1);

				this.sendEmptyMessageDelayed(0, 5000);
			}
		};
	};
	
	private void setupBanner() {
		if (bannerAdapter == null) {
			bannerAdapter = new BannerPagerAdapter(activity, bannerItems);
			bannerPager.setAdapter(bannerAdapter);
			if (bannerItems.size() > 0) {
				// Starts near the middle, rounded down to a multiple of the item count so the
				// first real item is shown. For example, a count of 1000 with 3 items gives 500 -
				// 500 % 3 = 498, and 498 % 3 = 0.
				bannerPager.setCurrentItem(bannerAdapter.getCount() / 2 - bannerAdapter.getCount() / 2 % bannerItems.size(), false);
			} else {
				bannerPager.setCurrentItem(bannerAdapter.getCount() / 2, false);
			}

			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
			// The pager spans the screen width with a 4:3 ratio. For example, a width of 1080
			// gives a height of 810.
			lp.width = MyApplication.getInstance().getScreenWidth();
			lp.height = (lp.width * 3) / 4;
			bannerPager.setLayoutParams(lp);
			 
			bannerPager.setBackgroundResource(R.drawable.circle_banner_default);
			bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					if (bannerItems.size() > 0) {
						// Maps the page position back to a real item index for the dots. For
						// example, with 3 items, page 499 selects dot 1.
						updateIndicator(position % bannerItems.size());
					}else{
						updateIndicator(position);
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
			bannerAdapter.setListener(new BannerPagerAdapter.OnBannerClickListener() {

				@Override
				public void onItemClick(int position) {
					// The adapter's click position is used directly as an index into bannerItems,
					// so it has to lie within 0 to size - 1.
					CircleBannerVO cvo = bannerItems.get(position);
					if (cvo != null) {
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("type", "2");
						temp.put("value", cvo.value);
						StaticLogUtils.logEventWithMap(getActivity(), "circle", "banner_click", temp);

						// The click is logged for every banner, but only a non-empty value is
						// opened.
						if (!StringUtil.isEmpty(cvo.value)) {
							openUrl(cvo.value);												
						}
					}
					
				}
			});
		// Added only when the adapter is first created. Later replies just notify the existing
		// adapter.
		contentLayout.addView(headerView,0);
		}else{
			bannerAdapter.notifyDataSetChanged();
		}	
		// Every setup restarts the 5-second timer.
		scheduleBannerScroll();
	}

	private void scheduleBannerScroll() {
		// Clearing pending messages first keeps a single scroll loop running when setupBanner runs
		// on each refresh.
		bannerHandler.removeMessages(0);
		bannerHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	private void updateIndicator(int position) {
		// Selects only the child whose index equals position. A position beyond the child count
		// selects none.
		for (int i = 0; i < indicatorPanel.getChildCount(); i++) {
			ImageView iv=(ImageView) indicatorPanel.getChildAt(i);
			if (i == position) {
				iv.setSelected(true);
			} else {
				iv.setSelected(false);
			}
		}
	}
	
	private void buildIndicator() {
		indicatorPanel.removeAllViews();
		int margin = DensityUtil.dip2px(activity, 7);
		for (int i = 0; i < bannerItems.size(); i++) {
			ImageView iv = new ImageView(activity);
			iv.setImageResource(R.drawable.pager_banner_indic_selector);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Adds a 7 dp gap after every dot except the last.
			lp.setMargins(0, 0, i == bannerItems.size() - 1 ? 0 : margin, 0);
			indicatorPanel.addView(iv,lp);
		}

		// With zero or one banner the dots are hidden.
		if (bannerItems.size() <= 1) {
			indicatorPanel.setVisibility(View.GONE);
		} else {
			indicatorPanel.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void buildIconGrid(){
		// Each cell is a third of the screen wide and 7/6 as tall. For example, 1080 gives 360 by
		// 420.
		int itemWidth=activity.getMyApplication().getScreenWidth()/3;
		int itemHeight=itemWidth*7/6;
		iconPanel.setEnableBorderLine(true);
		iconPanel.removeAllViews();
		//先放数据
		for (final HomeIconItem iconItem : iconItems) {
			RelativeLayout gridItem = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.item_home_icon,null);
			// The listener reads the item from the view's tag, which is set after addView. Views
			// without a HomeIconItem tag are ignored.
			gridItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof HomeIconItem) {
						HomeIconItem hii=(HomeIconItem) v.getTag();
						markIconVisited(hii);
						openUrl(hii.value);
					}
				}
			});

			ImageView ivNew=(ImageView) gridItem.findViewById(R.id.imgNew);
			TextView tv = (TextView) gridItem.findViewById(R.id.text);
			tv.setText(iconItem.title);
			TextView tv1=(TextView) gridItem.findViewById(R.id.descText);
			tv1.setText(iconItem.desc);
			
			ImageView iv = (ImageView) gridItem.findViewById(R.id.img);
			gridItem.findViewById(R.id.emptyTipText).setVisibility(View.GONE);
			loadIconImage(iv, BitmapUtil.getThumbnailUrl(iconItem.picUrl, 120, 120),1);
			AutoLineBreakLayout.LayoutParams lp=new AutoLineBreakLayout.LayoutParams(itemWidth,itemHeight,0,0);
			gridItem.setLayoutParams(lp);
			iconPanel.addView(gridItem);
			gridItem.setTag(iconItem);//置tag
			// Any nonzero flag shows the red dot.
			if (iconItem.isShowRedPoint==0) {
				ivNew.setVisibility(View.GONE);
			}else{
				ivNew.setVisibility(View.VISIBLE);
			}
		}
		
		// 补足空白格, 使最后一行填满3列
		int size=iconItems.size();
		// Pads the last row with blank cells. For example, 7 items give r = 1 and 2 blanks, so
		// there are 9 cells in 3 full rows. A multiple of 3, including 0, adds none.
		int r=size%3;
		int fakeCount=0;
		if (r!=0) {
			fakeCount=3-r;
		}
		for(int i=0;i<fakeCount;i++){
			RelativeLayout gridItem = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.item_home_icon,null);
			AutoLineBreakLayout.LayoutParams lp=new AutoLineBreakLayout.LayoutParams(itemWidth,itemHeight,0,0);
			// Blank cells hide their content, are not clickable and carry no tag.
			gridItem.findViewById(R.id.contentPanel).setVisibility(View.GONE);
			gridItem.setLayoutParams(lp);
			gridItem.setClickable(false);
			gridItem.findViewById(R.id.emptyTipText).setVisibility(View.GONE);
			iconPanel.addView(gridItem);
		}
	}
	
	private void loadIconImage(ImageView iv,String iconUrl,int groupIndex){
		// An invalid URL shows the default drawable. A valid one loads with that drawable as the
		// placeholder.
		if (!URLUtil.isValidUrl(iconUrl)) {
			AsyncImgLoadEngine.getInstance().loadImageRes(iv, R.drawable.icon_circle_default);
		}else{
			String imgUrl=iconUrl;
			AsyncImgLoadEngine.getInstance().loadImage(imgUrl, iv, R.drawable.icon_circle_default,null);
		}
	}

	private void openUrl(String url) {
		// Other schemes fall through and are ignored.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent i = new Intent();
			i.setClass(activity, WebViewActivity.class);
			i.putExtra("load_url", url);
			startActivity(i);
		} else if (url.startsWith("app://")) {
			handleAppUrl(url);
		}
	}
	
	private void handleAppUrl(String url) {
		if (url.startsWith("app://")) {
			// "/studentthread/index" does not contain "/thread/index", so the two routes never
			// overlap. They open feed 0 and feed 1, and only the second logs an event.
			if (url.contains("/thread/index")) {
				ActivityLauncher.openDynamicFeed(activity, 0);
			} else if (url.contains("/studentthread/index")) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("type", "2");
				StaticLogUtils.logEventWithMap(getActivity(), "circle", "item_click", temp);

				ActivityLauncher.openDynamicFeed(activity, 1);
			}
		}

	}
	
	public void fetchData() {
		LogUtil2.debug("", "fetchData");
		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		Bundle bundle = activity.getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		
		JSONObject json=new JSONObject();
		JSONArray jsonArray = new JSONArray();

		// Each preference key "time_stamp_<id>" becomes one entry. For example, "time_stamp_12"
		// gives moduleID "12" with the stored value as startTime. Other keys and an empty id are
		// skipped.
		Map<String,?> keys = PrefsUtils.getAllCircleValues(activity.getMyApplication());
		for(Map.Entry<String,?> entry : keys.entrySet()){ 
			String key=entry.getKey();
			if (key.startsWith("time_stamp_")) {
				try {
					String moduleId=entry.getKey().substring("time_stamp_".length());
					if (!TextUtils.isEmpty(moduleId)) {
						JSONObject jsonItem = new JSONObject();
						jsonItem.put("moduleID", moduleId);
						jsonItem.put("startTime", entry.getValue());
						
						// The module whose id updateUi stored as the teacher module gets filter
						// fields. dataType is 2 when any filter is positive, otherwise 0.
						if (!TextUtils.isEmpty(moduleId) && moduleId.equalsIgnoreCase(PrefsUtils.getDynamicString(MyApplication.getInstance(),"teacherDynamicModuleId",""))) {
							int cityId = PrefsUtils.getDynamicInt(MyApplication.getInstance(), "teacherDynamicCityId", 0);
							int subjectId = PrefsUtils.getDynamicInt(MyApplication.getInstance(), "teacherDynamicSubjectId", 0);
							int gradeType = PrefsUtils.getDynamicInt(MyApplication.getInstance(), "teacherDynamicGradeType", 0);

							int dataType = 0;
							if (cityId > 0 || subjectId > 0 || gradeType > 0) {
								dataType = 2;
							}
							jsonItem.put("dataType", dataType);
							jsonItem.put("cityID", cityId);
							jsonItem.put("subjectID", subjectId);
							jsonItem.put("gradeType", gradeType);
						}

						jsonArray.put(jsonItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		try {
			json.put("startTimeList", jsonArray);
			json.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON body travels in the bundle under "json_post_body", and the request is sent with
		// flag 1.
		bundle.putString("json_post_body", json.toString());
		
		String url = activity.host + "/v3/circle/index/home";

		request.requestGet(url, 1, bundle, null, handler);
	}
	
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			JSONObject json=new JSONObject(jsonResult);
			// Only status 200 is parsed. Any other status shows the reply's message as a toast.
			if(json.optInt("status")==200){
				JSONObject jsonData = json.getJSONObject("data");
				// iconItems is cleared on every status-200 reply, while bannerItems is cleared
				// only when circleAdList is present.
				iconItems.clear();
				long serverTime = jsonData.optLong("serverTime");
				int isShowRedPoint = jsonData.optInt("isShowTotalRedPoint");
				// The cast requires the host activity to be a MainFrameTabActivity.
				MainFrameTabActivity act = (MainFrameTabActivity) activity;
				act.setCircleRedPointVisible(isShowRedPoint == 1);
				
				JSONArray jsonCircleAdList = jsonData.optJSONArray("circleAdList");
				if (jsonCircleAdList != null) {
					bannerItems.clear();
					int n = jsonCircleAdList.length();
					for (int i = 0; i < n; i++) {
						CircleBannerVO cvo = new CircleBannerVO();
						JSONObject jsonItem = jsonCircleAdList.getJSONObject(i);
						cvo.type = jsonItem.optInt("type");
						cvo.value = jsonItem.optString("value");
						cvo.picUrl = jsonItem.optString("picUrl");
						bannerItems.add(cvo);
					}
					// The banner must be set up before the dots are built and selected, since the
					// selection reads the pager's current page.
					setupBanner();
					buildIndicator();
					if (bannerItems.size() > 0) {
						updateIndicator(bannerPager.getCurrentItem() % bannerItems.size());
					}
				}
				JSONArray jsonCircleModuleList=jsonData.optJSONArray("circleModuleList");
				if (jsonCircleModuleList!=null) {
					int n=jsonCircleModuleList.length();
					for(int i=0;i<n;i++){
						HomeIconItem hii=new HomeIconItem();
						JSONObject jsonItem=jsonCircleModuleList.getJSONObject(i);
						hii.desc = jsonItem.optString("desc");
						hii.isSaveLastTime = jsonItem.optInt("isSaveLastTime");
						hii.isShowRedPoint = jsonItem.optInt("isShowRedPoint");
						hii.isSaveLastTime=jsonItem.optInt("isSaveLastTime");
						hii.moduleID=jsonItem.optInt("moduleID");
						hii.value=jsonItem.optString("value");
						hii.title=jsonItem.optString("title");
						hii.picUrl=jsonItem.optString("picUrl");
						// The reply's server time becomes the value that saveTimestamps or
						// markIconVisited later stores and fetchData sends back.
						hii.lastVisitTimeStamp=serverTime;
						iconItems.add(hii);

						if (hii.value.contains("/thread/index")) {
							// The teacher module id stored here is the one fetchData compares
							// against to add filter fields.
							PrefsUtils.putDynamicString(MyApplication.getInstance(), "teacherDynamicModuleId", "" + hii.moduleID);
							if (hii.isShowRedPoint == 1) {
								MyApplication.getInstance().dynamicList = null;
							}
						} else if (hii.value.contains("/studentthread/index")) {
							PrefsUtils.putDynamicString(MyApplication.getInstance(), "studentDynamicModuleId", "" + hii.moduleID);
							if (hii.isShowRedPoint == 1) {
								MyApplication.getInstance().dynamicListBackup = null;
							}
						}
					}
					
					buildIconGrid();
					// Runs after iconItems is complete, so every module gets a stored timestamp.
					saveTimestamps();
				}
				
			}else{
				activity.showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes only when no value is stored, so the first-seen time is kept until markIconVisited
	 * overwrites it.
	 */
	private void saveTimestamps() {
		for (HomeIconItem hii : iconItems) {
			String val = PrefsUtils.getCircleString(activity.getApplicationContext(), "time_stamp_" + hii.moduleID);
			if (StringUtil.isEmpty(val)) {
				PrefsUtils.putCircleString(activity.getApplicationContext(), "time_stamp_" + hii.moduleID, "" + hii.lastVisitTimeStamp);	
			}
		}
	}

	private void markIconVisited(HomeIconItem hii) {
		// Always overwrites, so the next fetchData sends the server time of the fetch that built
		// this item.
		PrefsUtils.putCircleString(activity.getApplicationContext(), "time_stamp_" + hii.moduleID, "" + hii.lastVisitTimeStamp);
		
		if (hii.isShowRedPoint == 1) {
			// Finds the grid cell whose tag equals this item. The item's flag is reset only when
			// the cell is found.
			View gridItem = getView().findViewWithTag(hii);
			if (gridItem != null) {
				gridItem.findViewById(R.id.imgNew).setVisibility(View.GONE);
				hii.isShowRedPoint = 0;
			}
			// The tab's red dot is hidden only once no remaining item has its flag set to 1.
			boolean hasNewFlag = false;
			for (HomeIconItem _hii : iconItems) {
				if (_hii.isShowRedPoint == 1) {
					hasNewFlag = true;
					break;
				}
			}
			if (!hasNewFlag) {
				MainFrameTabActivity act = (MainFrameTabActivity) activity;
				act.setCircleRedPointVisible(false);
			}
		}
		
	}
}
