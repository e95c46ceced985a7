/*
 * Shows the signed-in user's points screen: a header with monthly and total points, a bar chart
 * ranking the user against up to two other users, and a paged list of point-history entries under
 * it. Loading is chained: onCreate sends the rank request, and updateUi hands a parsed MyRankVO to
 * bindRankUi. bindRankUi then sends the history request, whose response fills rankList and ends
 * the refresh state. Pull-to-refresh restarts this chain at page 1. Load-more skips the rank step
 * and asks for the next history page only. The fields pageIndex, hasNextPage, rankList and myRank
 * carry state between the request, response and click handlers.
 */
package com.galravo.enjoystudy.activity.mine;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.MyRankVO;
import com.galravo.enjoystudy.vo.RankVO;
import com.galravo.enjoystudy.widget.CustomColhView;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RiseNumberTextView.RiseNumberTextView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.RankLog;
import unnamed.RequestNetworkProxy;
import unnamed.ScoreHistoryAdapter;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class MyScoreActivity extends BaseActivity implements View.OnClickListener {

	private PullListView listView;// 列表控件

	// 积分历史适配器
	private ScoreHistoryAdapter adapter;

	/**
	 * One-based history page number, sent as the "p" parameter. Refresh resets it to 1, load-more
	 * raises it by one, and a failed history response lowers it again so the same page is asked
	 * for next time.
	 */
	private int pageIndex = 1;
	/**
	 * Copied from RankLog.hasMore on each successful history response. Only the value 1 lets
	 * onLoadMore fetch another page; 0 makes finishRefresh turn off load-more.
	 */
	private int hasNextPage;

	private LinearLayout monthLayout;

	/**
	 * History entries handed to the adapter when it is created. Page 1 replaces its contents,
	 * later pages append to it, and its size decides whether the no-more footer is shown.
	 */
	private ArrayList<RankVO> rankList = new ArrayList<RankVO>();

	private Typeface typeface;

	TextView monthScore;
	RiseNumberTextView totalScore;

	private LinearLayout leftContainer;
	private LinearLayout middleContainer;
	private LinearLayout rightContainer;

	CircleImageView leftAvatar;
	CircleImageView rightLastAvatar;
	CircleImageView myAvatar;

	TextView beforeLeftRanking;
	TextView myRanking;
	TextView rightLastRanking;
	private TextView beforeLeftScore;
	private TextView myScore;
	private TextView rightLastScore;

	private LinearLayout pointLayout;

	private CustomColhView leftColumnView;
	private CustomColhView middleColumnView;
	private CustomColhView rightColumnView;

	private ImageView emptyImage;
	private TextView emptyText;
	private View emptyView;

	private View headerView;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		setContentView(R.layout.activity_myscore);
		initViews();
		showProgressBar();
		// Only the rank request is sent here; the history request is sent from bindRankUi once a
		// rank response has been parsed.
		loadData(REQUEST_DYNAMIC_EARN);
	}

	private void loadData(int requestType) {
		// The shop URL is read again from the launching intent on every load, so onClick always
		// uses the intent value when one was passed.
		pointsShopUrl = getIntent().getStringExtra("pointsShopH5Url");
		requestData(requestType);
	}

	public void initViews() {
		typeface = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
		initTitleBar();
		initListView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		try {
			StaticLogUtils.logPageEvent(this, "user_center_points", "back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(v);
	}

	private void initListView() {
		listView = (PullListView) findViewById(R.id.lv);
		// The list, and with it the header, stays hidden until bindRankUi shows it after the first
		// rank response.
		listView.setVisibility(View.GONE);
		listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(new PullListView.PullListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh goes back through the rank request, so the chart is rebuilt and history
				// page 1 is then loaded by bindRankUi.
				pageIndex = 1;
				loadData(REQUEST_DYNAMIC_EARN);
			}

			@Override
			public void onLoadMore(int type) {
				// When the last response reported no more pages, the pull is ignored here;
				// finishRefresh has already called notifyLoadMore(false) in that case.
				if (hasNextPage == 1) {
					pageIndex++;
					loadData(REQUEST_DYNAMIC_ABOUTME);
				}
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only finger-driven scrolling sets the flag; fling and idle states clear it, so
				// movement during a fling is not counted.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					isScrolling = true;
				} else {
					isScrolling = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isScrolling) {

					// Direction comes from a change in the first visible row. Each change adds one
					// to the matching counter, and the running total is logged, so the third
					// upward step logs cnt "3".
					if (firstVisibleItem > lastFirstVisibleItem) {
						Log.d("demo", "demo 上滑");
						try {
							scrollUpCount++;
							StaticLogUtils.logEventWithParam(MyScoreActivity.this,
									"user_center_points", "page_up", "cnt", scrollUpCount + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (firstVisibleItem < lastFirstVisibleItem) {
						Log.d("demo", "demo 下滑");
						try {
							scrollDownCount++;
							StaticLogUtils.logEventWithParam(MyScoreActivity.this,
									"user_center_points", "page_down", "cnt", scrollDownCount
											+ "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The baseline moves only while the user is touch-scrolling, so a fling's
					// movement is taken into the next comparison as one step.
					if (firstVisibleItem != lastFirstVisibleItem) {
						lastFirstVisibleItem = firstVisibleItem;
					}
				}
			}
		});

		setPullListView(listView);
		initHeader();
		monthLayout = (LinearLayout) findViewById(R.id.lin_month);
		adapter = new ScoreHistoryAdapter(MyScoreActivity.this, rankList);
		listView.setAdapter(adapter);
	}

	private View footerView;
	private TextView footerText;

	/**
	 * The footer is inflated and attached at most once; a null footerView means no footer is
	 * currently attached to the list.
	 */
	private void addFooter() {
		if (footerView == null) {
			footerView = View.inflate(this, R.layout.footer_dynamic, null);
			footerText = (TextView) footerView.findViewById(R.id.tv);
			listView.addFooterView(footerView);
		}
	}

	private void showNoMoreFooter() {
		addFooter();
		footerText.setText(R.string.footer_dynamic_hint_no_more_data);
	}

	/**
	 * Clearing the field lets a later addFooter inflate and attach a new footer.
	 */
	private void removeFooter() {
		if (footerView != null) {
			listView.removeFootView(footerView);
			footerView = null;
		}
	}

	private void initHeader() {
		// The header holds the point totals, the three-column chart, the shop link and the
		// empty-history view. All of them scroll with the list.
		headerView = getLayoutInflater().inflate(R.layout.me_score_header_include, null);
		bindEmptyView(headerView);

		pointLayout = (LinearLayout) headerView.findViewById(R.id.ll_pointpoint);

		monthScore = (TextView) headerView.findViewById(R.id.month_score);
		totalScore = (RiseNumberTextView) headerView.findViewById(R.id.total_score);

		leftContainer = (LinearLayout) headerView.findViewById(R.id.left);
		middleContainer = (LinearLayout) headerView.findViewById(R.id.middle);
		rightContainer = (LinearLayout) headerView.findViewById(R.id.right);

		leftAvatar = (CircleImageView) headerView.findViewById(R.id.left_avater);
		myAvatar = (CircleImageView) headerView.findViewById(R.id.my_avater);
		rightLastAvatar = (CircleImageView) headerView.findViewById(R.id.right_last_avater);

		leftColumnView = (CustomColhView) headerView.findViewById(R.id.left_colh_one);
		middleColumnView = (CustomColhView) headerView.findViewById(R.id.middle_colh_two);
		rightColumnView = (CustomColhView) headerView.findViewById(R.id.right_colh_three);

		beforeLeftScore = (TextView) headerView.findViewById(R.id.before_left_score);
		myScore = (TextView) headerView.findViewById(R.id.myscore);
		rightLastScore = (TextView) headerView.findViewById(R.id.right_last_score);

		beforeLeftScore.setTypeface(typeface);
		myScore.setTypeface(typeface);
		rightLastScore.setTypeface(typeface);

		beforeLeftRanking = (TextView) headerView.findViewById(R.id.before_left_ranking);
		myRanking = (TextView) headerView.findViewById(R.id.myranking);
		rightLastRanking = (TextView) headerView.findViewById(R.id.right_last_ranking);

		// The shop link is found in the header, and its clicks go to onClick along with the three
		// avatars.
		goPointShop = (TextView) headerView.findViewById(R.id.go_point_shop);

		monthScore.setTypeface(typeface);
		totalScore.setTypeface(typeface);

		listView.addHeaderView(headerView);

		leftAvatar.setOnClickListener(this);
		myAvatar.setOnClickListener(this);
		rightLastAvatar.setOnClickListener(this);
		goPointShop.setOnClickListener(this);
	}

	private TextView goPointShop;

	private void bindEmptyView(View headerView) {
		emptyView = headerView.findViewById(R.id.empty);
		emptyText = (TextView) headerView.findViewById(R.id.empty_text);
		emptyImage = (ImageView) headerView.findViewById(R.id.empty_img);
	}

	public void initTitleBar() {
		setNaviHeadTitle("我的积分");
		setNaviRightButton("赚积分");
		setOnNaviRightClickListener(new OnNaviRightClickListener() {

			@Override
			public void onNaviRightClick(MenuItem item) {
				ActivityLauncher.openEarnScore(MyScoreActivity.this, 1);
			}
		});
	}

	/**
	 * Sends one of two POST requests. Its requestType is passed on as the flag that updateUi
	 * switches on, so each response reaches the matching branch there.
	 */
	protected void requestData(int requestType) {
		switch (requestType) {
		// 加载历史积分情况
		case REQUEST_DYNAMIC_ABOUTME: {
			try {
				RequestNetworkProxy request = new RequestNetworkProxy(this);
				Bundle bundleParams = getParamsBundle();
				String url = host + "/v3/points/pointslog";
				// Only the history request is paged; the rank request sends just the common
				// parameters.
				bundleParams.putString("p", pageIndex + "");
				request.requestPost(url, REQUEST_DYNAMIC_ABOUTME, bundleParams, null, getDefaultNetworkHandler());
			} catch (Exception e) {
				// If building or sending the request throws, updateUi is never reached, so the
				// progress bar is hidden here instead.
				hideProgressBar();
				e.printStackTrace();
			}
			break;
		}
		// 加载月份的积分情况
		case REQUEST_DYNAMIC_EARN: {
			try {
				RequestNetworkProxy request = new RequestNetworkProxy(this);
				Bundle bundleParams = getParamsBundle();
				String url = host + "/v3/points/rank";
				request.requestPost(url, REQUEST_DYNAMIC_EARN, bundleParams, null, getDefaultNetworkHandler());
			} catch (Exception e) {
				hideProgressBar();
				e.printStackTrace();
			}
			break;
		}
		}
	}

	/**
	 * Parses each response and branches on the request type. A rank response with status 200 goes
	 * to bindRankUi, which sends the history request. A history response updates rankList and
	 * always ends the progress and refresh state. A JSONException also ends that state.
	 */
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
			case REQUEST_DYNAMIC_ABOUTME: {
				if (json != null && json.optInt("status") == 200) {
					JSONObject jsonData = json.optJSONObject("data");
					RankLog rankLogVO = RankLog.fromJson(jsonData);
					if (rankLogVO != null) {
						hasNextPage = rankLogVO.hasMore;
						// Page 1 replaces the list so a refresh does not duplicate entries; later
						// pages are appended.
						if (pageIndex == 1) {
							rankList.clear();
						}
						rankList.addAll(rankLogVO.rankList);
					}
					// The list is redrawn even when RankLog.fromJson returns null, so the empty
					// view still reflects the adapter's count.
					refreshList();
				} else {
					if (pageIndex > 1) {
						pageIndex--;
					}
					showToast(json.optString("message"));
				}
				// The progress bar is hidden here, not in the rank branch's success path, because a
				// successful rank response is followed by this history request.
				hideProgressBar();
				finishRefresh();
				break;
			}

			case REQUEST_DYNAMIC_EARN: {
				if (json != null && json.optInt("status") == 200) {
					JSONObject jsonData = json.optJSONObject("data");
					// Kept in a field because bindRankUi and the avatar and shop click handlers
					// all read it.
					myRank = MyRankVO.buildFromJson(jsonData);
					if (myRank != null) {
						bindRankUi();
					}
				} else {
					// A failed rank response ends the chain here, since no history request will
					// follow to hide the progress bar.
					showToast(json.optString("message"));
					hideProgressBar();
					finishRefresh();
				}
				break;
			}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgressBar();
			finishRefresh();
		}
	}

	MyRankVO myRank;

	/**
	 * Fills the header from myRank and lays out the chart by the number of ranked users. Index 0
	 * always holds the highest score and sets the maximum for every column; the user is the last
	 * entry. Label positions are set in delayed runnables, so avatar positions and label sizes are
	 * read after the views have been measured and placed. The method ends by sending the history
	 * request.
	 */
	private void bindRankUi() {
		listView.setVisibility(View.VISIBLE);
		monthScore.setText(formatScore(myRank.curMonthPoints));
		totalScore.setText(formatScore(myRank.totalPoints));

		// Only lists of one, two or three entries change the chart; any other size leaves the
		// chart views as they are, and history is still loaded below.
		if (myRank.rankList != null && myRank.rankList.size() > 0) {
			int size = myRank.rankList.size();

			// The user alone: only the right column shows, shifted to the left edge and drawn full
			// height.
			if (size == 1) {
				beforeLeftScore.setVisibility(View.GONE);
				myScore.setVisibility(View.GONE);
				rightLastScore.setVisibility(View.VISIBLE);

				leftContainer.setVisibility(View.GONE);
				rightContainer.setVisibility(View.VISIBLE);
				middleContainer.setVisibility(View.GONE);
				pointLayout.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) rightContainer
						.getLayoutParams();
				params.leftMargin = 0;
				rightContainer.setLayoutParams(params);

				// Setting the current count equal to the maximum fills the column completely.
				final float po = (float) (myRank.rankList.get(0).points);
				rightColumnView.setMaxCount(po);
				rightColumnView.setCurrentCount(po);

				AsyncImgLoadEngine.getInstance().loadImage(myRank.rankList.get(0).headPic, rightLastAvatar,
						R.drawable.studio_list_defaulticon, null);
				// The right column is labelled first place.
				rightLastRanking.setText("第一名");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rightLastScore
								.getLayoutParams();
						// The top-score label sits 52dp − 5dp = 47dp from the top of its parent,
						// and its left margin is the avatar's right edge on screen.
						layoutParams.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52)
								- DensityUtil.dip2px(MyScoreActivity.this, 5);
						int[] args = new int[2];
						rightLastAvatar.getLocationOnScreen(args);
						int left = args[0];
						int w = rightLastAvatar.getWidth();
						layoutParams.leftMargin = left + w;
						rightLastScore.setLayoutParams(layoutParams);
						rightLastScore.setText(((int) po + ""));
					}
				}, 300);
			} else if (size == 2) {
				beforeLeftScore.setVisibility(View.GONE);
				myScore.setVisibility(View.VISIBLE);
				rightLastScore.setVisibility(View.VISIBLE);

				leftContainer.setVisibility(View.GONE);
				rightContainer.setVisibility(View.VISIBLE);
				middleContainer.setVisibility(View.VISIBLE);
				pointLayout.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) middleContainer
						.getLayoutParams();
				params.leftMargin = 0;
				middleContainer.setLayoutParams(params);
				LinearLayout.LayoutParams params2 = (android.widget.LinearLayout.LayoutParams) rightContainer
						.getLayoutParams();
				params2.leftMargin = DensityUtil.dip2px(this, 65);
				rightContainer.setLayoutParams(params2);
				// Both columns share index 0's points as their maximum, so the right column is
				// full and the middle one is proportional.
				middleColumnView.setMaxCount((float) myRank.rankList.get(0).points);
				rightColumnView.setMaxCount((float) myRank.rankList.get(0).points);

				middleColumnView.setCurrentCount((float) myRank.rankList.get(1).points);
				rightColumnView.setCurrentCount((float) myRank.rankList.get(0).points);

				AsyncImgLoadEngine.getInstance().loadImage(myRank.rankList.get(1).headPic, myAvatar,
						R.drawable.studio_list_defaulticon, null);

				AsyncImgLoadEngine.getInstance().loadImage(myRank.rankList.get(0).headPic, rightLastAvatar,
						R.drawable.studio_list_defaulticon, null);
				rightLastRanking.setText("第一名");

				// The middle column is labelled as the current user.
				myRanking.setText("我");

				myScore.setText(((int) myRank.rankList.get(1).points + ""));

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						int[] args = new int[2];
						rightLastAvatar.getLocationOnScreen(args);
						int left = args[0];
						int w = rightLastAvatar.getWidth();

						int[] args2 = new int[2];
						myAvatar.getLocationOnScreen(args2);
						int left2 = args2[0];
						int w2 = myAvatar.getWidth();

						RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rightLastScore
								.getLayoutParams();
						layoutParams.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52)
								- DensityUtil.dip2px(MyScoreActivity.this, 5);
						layoutParams.leftMargin = left + w;
						rightLastScore.setLayoutParams(layoutParams);
						rightLastScore.setText(((int) myRank.rankList.get(0).points + ""));

						// The height between the column top and the user's bar top is height × (1
						// − user/top). With height 300px, 60 and 100 points give h = 120.
						int height = DensityUtil.dip2px(MyScoreActivity.this, 150);
						float h = height - (float) myRank.rankList.get(1).points
								/ ((float) myRank.rankList.get(0).points) * height;

						RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) myScore
								.getLayoutParams();
						// The label goes just above the bar unless it would pass the chart bottom.
						// If the label is 40px tall, 40 + 120 ≤ 300 gives 52dp + 120 − 5dp; with
						// 10 points h = 270, and 310 > 300 pins it to 52dp + 300 − 40 + 2dp.
						if (myScore.getHeight() + h > height) {
							layoutParams2.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52) + height
									- myScore.getHeight() + DensityUtil.dip2px(MyScoreActivity.this, 2);
						} else {
							layoutParams2.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52) + (int) h
									- DensityUtil.dip2px(MyScoreActivity.this, 5);
						}

						layoutParams2.leftMargin = left2 + w2;
						myScore.setLayoutParams(layoutParams2);
					}
				}, 300);
			} else if (size == 3) {
				beforeLeftScore.setVisibility(View.VISIBLE);
				myScore.setVisibility(View.VISIBLE);
				rightLastScore.setVisibility(View.VISIBLE);

				leftContainer.setVisibility(View.VISIBLE);
				rightContainer.setVisibility(View.VISIBLE);
				middleContainer.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams11 = (android.widget.LinearLayout.LayoutParams) middleContainer
						.getLayoutParams();
				layoutParams11.leftMargin = DensityUtil.dip2px(this, 65);
				middleContainer.setLayoutParams(layoutParams11);

				// Whether the middle user is second overall decides the labels, the right column's
				// spacing and whether pointLayout appears.
				int rank = myRank.rankList.get(1).rank;

				// The middle entry is second overall, so the three columns sit 65dp apart with no
				// marker between them.
				if (rank == 2) {
					pointLayout.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) rightContainer
							.getLayoutParams();
					params.leftMargin = DensityUtil.dip2px(this, 65);
					rightContainer.setLayoutParams(params);
				} else {

					// Otherwise pointLayout is shown 34dp in and 48dp below the top plus the
					// middle column's height, once that height is known. The right column then
					// moves 34dp from the middle one.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) pointLayout
									.getLayoutParams();
							layoutParams.leftMargin = DensityUtil.dip2px(MyScoreActivity.this, 34);
							layoutParams.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 48)
									+ middleColumnView.getHeight();
							pointLayout.setLayoutParams(layoutParams);
							pointLayout.setVisibility(View.VISIBLE);
						}
					}, 100);

					LinearLayout.LayoutParams params2 = (android.widget.LinearLayout.LayoutParams) rightContainer
							.getLayoutParams();
					params2.leftMargin = DensityUtil.dip2px(this, 34);
					rightContainer.setLayoutParams(params2);
				}

				leftColumnView.setMaxCount((float) myRank.rankList.get(0).points);
				middleColumnView.setMaxCount((float) myRank.rankList.get(0).points);
				rightColumnView.setMaxCount((float) myRank.rankList.get(0).points);

				leftColumnView.setCurrentCount((float) myRank.rankList.get(2).points);
				middleColumnView.setCurrentCount((float) myRank.rankList.get(1).points);
				rightColumnView.setCurrentCount((float) myRank.rankList.get(0).points);

				AsyncImgLoadEngine.getInstance().loadImage(myRank.rankList.get(2).headPic, leftAvatar, R.drawable.studio_list_defaulticon,
						null);
				AsyncImgLoadEngine.getInstance().loadImage(myRank.rankList.get(1).headPic, myAvatar, R.drawable.studio_list_defaulticon,
						null);
				AsyncImgLoadEngine.getInstance().loadImage(myRank.rankList.get(0).headPic, rightLastAvatar,
						R.drawable.studio_list_defaulticon, null);
				// The labels are first and second place when ranks are adjacent. Otherwise they
				// read highest points and the one just ahead.
				if (rank == 2) {
					rightLastRanking.setText("第一名");
					myRanking.setText("第二名");
				} else {
					rightLastRanking.setText("积分最高");
					myRanking.setText("前一名");
				}
				beforeLeftRanking.setText("我");

				myScore.setText(((int) myRank.rankList.get(1).points + ""));

				beforeLeftScore.setText(((int) myRank.rankList.get(2).points + ""));

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						int[] args = new int[2];
						rightLastAvatar.getLocationOnScreen(args);
						int left = args[0];
						int w = rightLastAvatar.getWidth();

						int[] args2 = new int[2];
						myAvatar.getLocationOnScreen(args2);
						int left2 = args2[0];
						int w2 = myAvatar.getWidth();

						int[] args3 = new int[2];
						leftAvatar.getLocationOnScreen(args3);
						int left3 = args3[0];
						int w3 = leftAvatar.getWidth();

						RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rightLastScore
								.getLayoutParams();
						layoutParams.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52)
								- DensityUtil.dip2px(MyScoreActivity.this, 5);
						layoutParams.leftMargin = left + w;
						rightLastScore.setLayoutParams(layoutParams);
						rightLastScore.setText(((int) myRank.rankList.get(0).points + ""));

						// Here the bar math uses the middle column's measured height, while the
						// two-entry case uses a fixed 150dp.
						int height = middleColumnView.getHeight();
						float h = height - (float) myRank.rankList.get(1).points
								/ ((float) myRank.rankList.get(0).points) * height;

						RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) myScore
								.getLayoutParams();
						if (myScore.getHeight() + h > height) {
							layoutParams2.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52) + height
									- myScore.getHeight() + DensityUtil.dip2px(MyScoreActivity.this, 2);
						} else {
							layoutParams2.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52) + (int) h
									- DensityUtil.dip2px(MyScoreActivity.this, 5);
						}
						// If the middle user is not second and has under a tenth of the top score,
						// the label moves to the avatar's left. For example, 8/100 = 0.08 puts it
						// at left2 minus the label width.
						if (rank == 2) {
							layoutParams2.leftMargin = left2 + w2;
						} else {
							// 分数差距过大时，分数标签放到头像左侧
							float d = (float) myRank.rankList.get(1).points
									/ ((float) myRank.rankList.get(0).points);
							if (d < 0.1) {
								layoutParams2.leftMargin = left2 - myScore.getWidth();
							} else {
								layoutParams2.leftMargin = left2 + w2;
							}
						}
						myScore.setLayoutParams(layoutParams2);

						// The user's label uses the same height formula with index 2's points.
						// Equality with the chart height takes the pinned-to-bottom case.
						float h2 = height - (float) myRank.rankList.get(2).points
								/ ((float) myRank.rankList.get(0).points) * height;

						RelativeLayout.LayoutParams layoutParams3 = (android.widget.RelativeLayout.LayoutParams) beforeLeftScore
								.getLayoutParams();
						if (beforeLeftScore.getHeight() + h2 < height) {
							layoutParams3.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52) + (int) h2
									- DensityUtil.dip2px(MyScoreActivity.this, 5);
						} else {
							layoutParams3.topMargin = DensityUtil.dip2px(MyScoreActivity.this, 52) + height
									- beforeLeftScore.getHeight() + DensityUtil.dip2px(MyScoreActivity.this, 2);
						}
						if (rank == 2) {
							layoutParams3.leftMargin = left3 + w3;
						} else {
							// The left label's side is chosen by the middle-to-top ratio, not by
							// the user's own ratio, so both labels switch sides together.
							float d = (float) myRank.rankList.get(1).points
									/ ((float) myRank.rankList.get(0).points);
							if (d < 0.1) {
								layoutParams3.leftMargin = left3 - beforeLeftScore.getWidth();
							} else {
								layoutParams3.leftMargin = left3 + w3;
							}
						}
						beforeLeftScore.setLayoutParams(layoutParams3);
					}
				}, 300);
			}
		}

		// Every rank response that built myRank leads here, whatever its size, so the history list
		// always follows the chart.
		loadData(REQUEST_DYNAMIC_ABOUTME);
	}

	private static final int REQUEST_DYNAMIC_EARN = 101;
	/**
	 * Holds the first visible row from the last counted scroll step and starts at 0.
	 */
	private int lastFirstVisibleItem; // 标记上次滑动位置
	private int scrollUpCount = 0;
	private int scrollDownCount = 0;
	private boolean isScrolling = false;

	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the title bar's back button, so the back
		// event is logged for both.
		onLeftNaviBtnClick(null);
	}

	private static final int REQUEST_DYNAMIC_ABOUTME = 100;

	/**
	 * Posted to the list so the pull states end on the UI thread after the response is handled.
	 * Load-more is turned on again only while another page is reported.
	 */
	private void finishRefresh() {
		if (listView != null) {
			listView.post(new Runnable() {

				@Override
				public void run() {
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime("刚刚");
					if (hasNextPage == 0) {
						// The no-more footer appears only when more than five entries are shown,
						// so short histories end without it.
						if (rankList != null && rankList.size() > 5) {
							showNoMoreFooter();
						}
						listView.notifyLoadMore(false);
					} else {
						removeFooter();
						listView.notifyLoadMore(true);
					}
				}
			});
		}
	}

	public String pointsShopUrl;

	/**
	 * The shop link and the avatars do nothing until a rank response has set myRank. Each avatar
	 * opens the user at the list index its column shows, and only for list sizes where that column
	 * is visible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_point_shop:
			// 去积分商城
			if (myRank != null) {
				// The URL from the intent wins over the application-wide link; when both are empty
				// the click does nothing.
				if (StringUtil.isNotEmpty(pointsShopUrl)) {
					ActivityLauncher.openWebPage(MyScoreActivity.this, pointsShopUrl, "");
				} else {
					if (StringUtil.isNotEmpty(MyApplication.getInstance().getPointShopLink())) {
						ActivityLauncher.openWebPage(MyScoreActivity.this, MyApplication.getInstance().getPointShopLink(), "");
					}
				}
			}
			break;

		case R.id.left_avater:
			if (myRank != null && myRank.rankList != null && myRank.rankList.size() == 3) {
				ActivityLauncher.openContactDetail(this, myRank.rankList.get(2).userID);
			}
			break;
		case R.id.my_avater:
			if (myRank != null && myRank.rankList != null && (myRank.rankList.size() == 3 || myRank.rankList.size() == 2)) {
				ActivityLauncher.openContactDetail(this, myRank.rankList.get(1).userID);
			}
			break;
		case R.id.right_last_avater:
			if (myRank != null && myRank.rankList != null && myRank.rankList.size() > 0) {
				long id = myRank.rankList.get(0).userID;
				ActivityLauncher.openContactDetail(this, id);
			}
			break;
		}
	}

	public void refreshList() {
		updateEmptyView();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void updateEmptyView() {
		// The empty view sits inside the header, so it appears below the chart rather than
		// replacing the list.
		if (adapter == null || adapter.getCount() == 0) {
			emptyText.setText("还没有积分历史记录");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	// 整数直接输出，有小数时截断保留1位小数
	public  String formatScore(double score) {
		// Rounds toward zero at one decimal. 12.0 gives "12", 12.37 gives "12.3", and −3.78 gives
		// "−3.7". Because the result goes through a double, 12.05 gives "12.0" instead of "12".
		int intScore = (int) score;
		String s;

		if (score >= 0.0) {
			if (score > intScore) {
				BigDecimal b = BigDecimal.valueOf(score);
				double studioMutilSubjectD = b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
				s = studioMutilSubjectD + "";
			} else {
				s = intScore + "";
			}

		} else {
			// For negatives the int cast rounds toward zero, so a fractional value lies below
			// intScore; −3.78 casts to −3, and −3.78 < −3 selects the decimal path.
			if (score < intScore) {
				BigDecimal b = BigDecimal.valueOf(score);
				double studioMutilSubjectD = b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
				s = studioMutilSubjectD + "";
			} else {
				s = intScore + "";
			}
		}
		return s;
	}
}
