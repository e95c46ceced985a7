/*
 * Lists teachers in a paged recycler view for the filter, city and subject passed in the
 * arguments. requestTeachers or reloadWithFilter posts the page request, and updateUi hands the
 * JSON to parseTeacherList. That method replaces or appends items, updates hasMore, records the
 * page in loadedPages and switches between the list, empty-message and no-network layouts.
 * loadedPages, keyed by pageNo, keeps a page that already returned items from being requested
 * again; pull-to-refresh, the retry button and reloadWithFilter clear it and go back to page 1.
 * Scroll idleness also gates image loading through an activity flag, and touch gestures are logged
 * as page-up or page-down events.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.ScreenTeacherFIlter;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import com.galravo.enjoystudy.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListFragment extends BaseFragment {
	private UltimateRecyclerView recyclerView;
	private TeacherListAdapter adapter;
	/**
	 * Set from the server's "isMore" == 1. While it is false, load-more only stops the spinner and
	 * updates the footer.
	 */
	private boolean hasMore = true;
	private ArrayList<TeacherlistVO.TeacherItem> teacherVOs = new ArrayList<TeacherlistVO.TeacherItem>();
	/**
	 * The page sent as "p". Page 1 replaces the list, and any later page appends to it.
	 */
	private int pageNo = 1;
	private int listType; // 0 常规数据 1 筛选数据 2 搜索数据
	private TextView emptyTitle;
	private TextView emptyContent;
	private Button emptyButton;
	private View emptyView;
	private ScreenTeacherFIlter filter;
	private String subject;
	private String city;
	private int pageIndex = 1;
	public static TeacherListFragment newInstance() {
		TeacherListFragment fragment = new TeacherListFragment();
		return fragment;
	}
	private ImageView emptyIcon;
	private LinearLayout cityAddrLayout;
	private TextView cityAddrText;
	private LinearLayout emptyLayout;
	private LinearLayout noNetworkLayout;
	@Override
	public int getFragmentContentViewId() {
		return R.layout.fragment_teacher_list_new;
	}

	private TeacherlistVO teacherListVO;

	/**
	 * Arguments must be present, because they are read without a null check, and listType is -1
	 * when "type" is missing. View lookups in bindViews and bindNoNetworkView go through getView()
	 * rather than v.
	 */
	private void initViews(View v) {
		Bundle bundle = getArguments();
		listType = bundle.getInt("type", -1);
		filter = (ScreenTeacherFIlter) bundle.getSerializable("filter");
		this.isReload = bundle.getBoolean("isReload", true);
		this.jsonResult = bundle.getString("jsonResult", "");
		city = bundle.getString("city");
		subject = bundle.getString("subject");
		teacherVOs = new ArrayList<TeacherlistVO.TeacherItem>();
		recyclerView = (UltimateRecyclerView) v.findViewById(R.id.recyclerView_teachers);
		recyclerView.setHasFixedSize(false);
		recyclerView.setOnCcmScrollListener(new UltimateRecyclerView.OnCcmScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// State 0 is RecyclerView's idle state. Images load and the list redraws only when
				// scrolling stops.
				if (newState == 0) {
					activity.bLoadingLvImage = true;
					updateListViewWhenIdle();
				} else {
					activity.bLoadingLvImage = false;
				}
				LogUtil.log("wangjianwei bLoadingLvImage:" + activity.bLoadingLvImage);
			}
		});
		recyclerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares scrollY at touch down with scrollY at touch up to log the direction,
				// and every up gesture increments pageScrollCount.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastTouchScrollY = v.getScrollY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					pageScrollCount++;
					if (lastTouchScrollY - v.getScrollY() > 0) {// 上移
						StaticLogUtils.logEventWithParam(activity, "teacher_list", "page_up", "cnt", pageScrollCount + "");

					} else {
						StaticLogUtils.logEventWithParam(activity, "teacher_list", "page_down", "cnt", pageScrollCount + "");
					}

				}
				return false;
			}
		});
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new TeacherListAdapter(activity, teacherVOs, city, subject, recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.enableLoadmore();
		adapter.setFooterView(LayoutInflater.from(activity).inflate(R.layout.footer_view, null));
		recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe refresh starts over from page 1. loadData(true) skips the progress bar
				// because the swipe indicator is already showing.
				showListState();
				hasMore = true;
				pageNo = 1;
				loadedPages.clear();
				loadData(true);
			}
		});

		recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {

			@Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
				// The page advances only when the server reported more and the list is non-empty.
				// For example, after page 1 returns isMore=1, pageNo becomes 2 and that page is
				// requested.
				if (!hasMore) {
					refreshAdapter();
				} else {
					if (teacherVOs != null && teacherVOs.size() > 0) {
						pageNo++;
						loadData(true);
					} else {
						refreshAdapter();
					}
				}
			}
		});
		adapter.setItemClickListener(new TeacherListAdapter.TeacherClickListener() {

			@Override
			public void onItemClick(int position, TeacherlistVO.TeacherItem vo) {
				StaticLogUtils.logEventWithParam(activity, "teacher_list", "item_click", "teacherid", vo.teacherID + "");
				ActivityLauncher.openTeacherDetail(activity, vo.teacherID);
			}
		});
		bindViews();
		bindNoNetworkView();

		hasMore = true;
		pageNo = 1;
	}

	private void loadData(boolean isOnRefresh) {
		// A page already in loadedPages is skipped entirely. Only pages that returned items are
		// recorded, so a page that came back empty can be requested again.
		if (loadedPages.get(pageNo) == null) {
			if (!isOnRefresh) {
				activity.showProgressBar();
			}
			requestTeachers();
		}
	}

	@Override
	public void asyncLoadData() {
		super.asyncLoadData();
		loadData(false);
	}
	
	@Override
	protected void updateListViewWhenIdle() {
		super.updateListViewWhenIdle();
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}
	float lastTouchScrollY;
	int pageScrollCount;
	private void bindViews() {
		emptyLayout = (LinearLayout) getView().findViewById(R.id.empty);
		cityAddrLayout = (LinearLayout) getView().findViewById(R.id.ll_teacher_city_addr);
		cityAddrText = (TextView) getView().findViewById(R.id.tv_teacher_city_addr);
		emptyView = getView().findViewById(R.id.ll_empty);
		emptyTitle = (TextView) getView().findViewById(R.id.tv_empty_title);
		emptyContent = (TextView) getView().findViewById(R.id.tv_empty_content);
		emptyIcon = (ImageView) getView().findViewById(R.id.iv_empty_icon);
		emptyButton = (Button) getView().findViewById(R.id.btn_sure);
	}

	/**
	 * Stops the swipe indicator and lets the adapter show or hide its load-more footer according
	 * to hasMore.
	 */
	public void refreshAdapter() {
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
		if (adapter==null) {
			adapter = new TeacherListAdapter(activity, teacherVOs, city, subject, recyclerView);
		}
		adapter.updateFooter(hasMore);
	}

	public void requestTeachers() {
		// Without a filter nothing is sent: the progress bar is hidden and the list layout is
		// shown as it is.
		if (filter == null) {
			if (activity != null) {
				activity.hideProgressBar();
			}
			showListState();
			return;
		} else {
			RequestNetworkProxy request = new RequestNetworkProxy(activity);
			Bundle bundle = getParamsBundle();
			Handler handler = getDefaultNetworkHandler();
			// Five parameters go with every request. Screening mode (listType 1) adds six filter
			// fields, and "p" carries the current page.
			bundle.putString("listtype", listType + "");
			bundle.putString("subjectID", filter.subjectID + "");
			bundle.putString("gradeID", filter.nativeGradeId + "");
			bundle.putString("filterLevel", filter.levelType + "");
			bundle.putString("orderType", filter.orderType + "");
			if (listType == 1) {
				bundle.putString("filterCityID", filter.filterCityId + "");
				bundle.putString("filterGradeID", filter.filterGradeId + "");
				bundle.putString("filterPrice", filter.classPriceType + "");
				bundle.putString("filterCourseType", filter.classType + "");
				bundle.putString("filterStuCount", filter.classStuCountType + "");
				bundle.putString("filterOpenstatus", filter.classOpenType + "");
			}
			bundle.putString("p", pageNo + "");
			String url = activity.host + "/v3/student/teacher/teacherlistclasscourse";
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 0, bundle, null, handler);
		}
	}

	private List<CityVO.Grade> grades = new ArrayList<CityVO.Grade>();
	private boolean unusedFlag = false;

	private String jsonResult;

	private boolean isReload;

	/**
	 * Replaces city, type and filter, restarts at page 1 and posts the same request that
	 * requestTeachers builds, but always with the progress bar showing. param must be non-null
	 * because its fields are read directly.
	 */
	public void reloadWithFilter(ScreenTeacherFIlter param, int type, String city) {
		this.city = city;
		this.listType = type;
		pageNo = 1;
		loadedPages.clear();
		filter = param;
		activity.showProgressBar();
		RequestNetworkProxy request = new RequestNetworkProxy(activity);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		bundle.putString("listtype", type + "");
		bundle.putString("subjectID", filter.subjectID + "");
		bundle.putString("gradeID", filter.nativeGradeId + "");
		bundle.putString("filterLevel", filter.levelType + "");
		bundle.putString("orderType", filter.orderType + "");
		if (type == 1) {
			bundle.putString("filterCityID", filter.filterCityId + "");
			bundle.putString("filterGradeID", filter.filterGradeId + "");
			bundle.putString("filterPrice", filter.classPriceType + "");
			bundle.putString("filterCourseType", filter.classType + "");
			bundle.putString("filterStuCount", filter.classStuCountType + "");
			bundle.putString("filterOpenstatus", filter.classOpenType + "");
		}
		bundle.putString("p", pageNo + "");
		String url = activity.host + "/v3/student/teacher/teacherlistclasscourse";
		request.setNeedAttachedAuthId(false);
		request.requestPost(url, 0, bundle, null, handler);
	}

	@Override
	public void initWidget(View v) {
		if (activity != null) {
			initViews(v);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private HashMap<Integer, Boolean> loadedPages = new HashMap<Integer, Boolean>();

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
		// The list layout is shown before parsing, so parseTeacherList can still switch to the
		// empty layout for this same response.
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		activity.hideProgressBar();
		showListState();
		if (flag == 0) {
			parseTeacherList(jsonResult);
		}
	}

	/**
	 * Does nothing, not even stopping the spinner, unless status is 200 and a "data" object
	 * exists. Page 1 clears the list first, while later pages append to it.
	 */
	public void parseTeacherList(String jsonResult) {
		JSONObject json;
		try {
			json = new JSONObject(jsonResult);
			if (json.optInt("status") == 200) {
				JSONObject jsonData = json.optJSONObject("data");
				if (jsonData != null) {
					hasMore = jsonData.optInt("isMore") == 1;
					teacherListVO = TeacherlistVO.buildFromJson(jsonData);
					if (teacherListVO != null) {
						if (pageNo <= 1) {
							teacherVOs.clear();
						}
						if (adapter==null) {
							adapter = new TeacherListAdapter(activity, teacherVOs, city, subject, recyclerView);
						}
						if (teacherListVO.teacherList != null && teacherListVO.teacherList.size() > 0) {
							// The page counts as loaded only when it returned at least one
							// teacher.
							loadedPages.put(pageNo, true);
							for (TeacherlistVO.TeacherItem teacherVO : teacherListVO.teacherList) {
								teacherVOs.add(teacherVO);
								if (pageNo != 1) {
									// Later pages notify one insertion per added item. Page 1
									// instead gets a single full refresh below.
									adapter.notifyItemInserted(adapter.getDataCount());
								}
							}
							if (pageNo == 1) {
								// A first page with one teacher hides the footer, and a first page
								// with two or more shows it.
								if (teacherListVO.teacherList.size() < 2) {
									adapter.showFooter = false;
								} else {
									adapter.showFooter = true;
								}
								if (teacherListVO.targetDesc != null && adapter != null && teacherListVO != null) {
									adapter.setTargetDesc(teacherListVO.targetDesc);
								}
								adapter.setCity(city);
								adapter.notifyDataSetChanged();
								if (recyclerView != null) {
									recyclerView.scrollTo(0, 0);
								}
								
							}

						}
					} else {
						// Reached when the data object couldn't be built into a list; the server
						// message is shown as a toast.
						showToast(json.optString("message"));
					}
					// emptyView is checked before emptyLayout is touched, and both are bound
					// together in bindViews.
					if (teacherVOs != null && teacherVOs.size() > 0) {
						if (emptyView != null) {
							emptyLayout.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
						}
						recyclerView.setVisibility(View.VISIBLE);
					} else {
						if (emptyView != null) {
							emptyLayout.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.VISIBLE);
							// The hint reads "city·subject老师", and tapping it opens a dialog that
							// explains the default sort order.
							cityAddrText.setText(city + "·" + subject + "老师");
							cityAddrText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtils.showFollowDialog(getActivity(), "默认排序规则", "1、1对1教师列表首先按照本月积分正序排列开通1对1课程的老师和新老师(30天内新注册的且无任何授课记录),其次排列仅有班课上课记录的老师\n"
															+ "2、班课教师列表首先按照本月积分正序排列有班课开课记录的老师,其次排列新老师和有班课开课记录但已开通的班课暂不可报名的老师", "确定", "", null, null);
								}
							});

						}
						if (recyclerView != null) {
							recyclerView.setVisibility(View.GONE);
						}
						// Type 0 shows "no teacher in this subject", type 1 shows "no screening
						// results" with a hint, and type 2 shows "no search results". For types 0
						// and 1, a response that couldn't be built shows the load-failed state
						// instead.
						if (listType == 0) {
							emptyContent.setVisibility(View.GONE);
							emptyButton.setVisibility(View.GONE);
							if (teacherListVO != null) {
								emptyTitle.setText("当前科目下暂无老师");
								emptyIcon.setImageResource(R.drawable.empty_no_subject_star);
							} else {
								showLoadFailed();
							}
							
						} else if (listType == 1) {
							emptyButton.setVisibility(View.GONE);
							emptyContent.setVisibility(View.VISIBLE);
							if (teacherListVO != null) {
								emptyTitle.setText("暂时没有筛选结果");
								emptyContent.setText("更改筛选条件，您一定可以找到适合自己的老师");
								emptyIcon.setImageResource(R.drawable.empty_no_subject_shaixuan);
							} else {
								showLoadFailed();
							}
						} else if (listType == 2) {
							emptyButton.setVisibility(View.GONE);
							emptyContent.setVisibility(View.GONE);
							emptyTitle.setText("没有搜索结果");
							emptyIcon.setImageResource(R.drawable.empty_no_subject_search);
						}
					}
					refreshAdapter();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The retry button resets to page 1 with an empty loadedPages and reloads with the progress
	 * bar showing.
	 */
	private void showLoadFailed() {
		emptyContent.setVisibility(View.GONE);
		emptyButton.setVisibility(View.VISIBLE);
		emptyTitle.setVisibility(View.VISIBLE);
		emptyTitle.setText("加载失败");
		emptyButton.setText("重新加载");
		emptyIcon.setImageResource(R.drawable.empty_notify);
		emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hasMore = false;
				pageNo = 1;
				loadedPages.clear();
				loadData(false);
			}
		});

	}

	@Override
	protected void connectServerTimeOut() {
		super.connectServerTimeOut();
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
	}

	@Override
	public void networkfaile(String text) {
		super.networkfaile(text);
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
		showErrorState();
	}

	@Override
	public void networkUnavailable() {
		super.networkUnavailable();
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
		showErrorState();
	}

	@Override
	public void serverResponseError() {
		super.serverResponseError();
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
		showErrorState();
	}

	/**
	 * Shows the outer empty layout with the no-network view, and hides both the list and the
	 * empty-message view.
	 */
	private void showErrorState() {
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		if (recyclerView != null) {
			recyclerView.setVisibility(View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (noNetworkLayout != null) {
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves emptyView's visibility unchanged; parseTeacherList sets that view itself.
	 */
	private void showListState() {
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.GONE);
		}
		if (recyclerView != null) {
			recyclerView.setVisibility(View.VISIBLE);
		}
		if (noNetworkLayout != null) {
			noNetworkLayout.setVisibility(View.GONE);
		}
	}

	private void bindNoNetworkView() {
		noNetworkLayout = (LinearLayout) getView().findViewById(R.id.ll_nonetwork);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
