/*
 * Shows a paged, pull-to-refresh list of teachers in a RecyclerView hosted by
 * NewTeacherListActivity. initWidget reads the list type, filter, city and subject from the
 * fragment arguments and wires the listeners. Refresh, load-more, asyncLoadData and the retry
 * button all go through loadData, which posts the filter fields and the current page unless
 * requestedPages already holds that page. The response arrives in updateUi, and parseTeacherList
 * replaces or appends teachers and chooses between the list and an empty-state panel. page,
 * hasMore and requestedPages are shared by every path, which resets or advances them.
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

import com.galravo.enjoystudy.activity.teacher.NewTeacherListActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.ScreenTeacherFIlter;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import com.galravo.enjoystudy.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TeacherListFragment2 extends BaseFragment {
	private UltimateRecyclerView recyclerView;
	private TeacherListAdapter2 adapter;

	private int listType;
	private ScreenTeacherFIlter filter;

	private NewTeacherListActivity teacherListActivity;
	private String city;

	private TeacherlistVO teacherListResult;
	/**
	 * Pages whose response contained at least one teacher. loadData skips a page that is already a
	 * key here, and refresh, retry and applyFilter clear the map.
	 */
	private HashMap<Integer, Boolean> requestedPages = new HashMap<Integer, Boolean>();
	/**
	 * Set from the isMore field of each response, where 1 means more pages exist; load-more stops
	 * asking once it is false.
	 */
	private boolean hasMore = true;
	/**
	 * The same list instance is handed to the adapter, so teachers added here show up without
	 * rebuilding the adapter.
	 */
	private ArrayList<TeacherlistVO.TeacherItem> teachers = new ArrayList<TeacherlistVO.TeacherItem>();
	/**
	 * 1-based page number sent as "p". Load-more increments it, and refresh, retry and applyFilter
	 * reset it to 1.
	 */
	private int page = 1;
	private String jsonResult;
	private List<CityVO.Grade> grades = new ArrayList<CityVO.Grade>();
	private String subject;
	private TextView cityAddressView;
	private LinearLayout cityAddressLayout;
	private LinearLayout emptyLayout;
	private View emptyContainer;
	private TextView emptyTitleView;
	private TextView emptyContentView;
	private ImageView emptyIconView;
	private Button emptyButton;

	/**
	 * Scroll offset of the touched view at touch-down, compared on touch-up to decide which
	 * direction gets logged.
	 */
	float scrollY;
	/**
	 * Count of completed touches on the list, sent with every scroll event.
	 */
	int scrollCount;
	private boolean isReload;
	private LinearLayout noNetworkLayout;

	public static TeacherListFragment2 newInstance() {
		TeacherListFragment2 fragment = new TeacherListFragment2();
		return fragment;
	}

	@Override
	public int getFragmentContentViewId() {
		return R.layout.fragment_teacher_list_new;
	}

	private void initViews(View view) {
		Bundle bundle = this.getArguments();
		// listType decides which filter fields are sent and which empty-state text appears; 0, 1
		// and 2 are handled, and -1 is the default when absent.
		listType = bundle.getInt("type", -1);
		// Every request reads this filter's fields directly, so the arguments are expected to hold
		// a "filter" entry.
		filter = (ScreenTeacherFIlter) bundle.getSerializable("filter");
		isReload = bundle.getBoolean("isReload", true);
		jsonResult = bundle.getString("jsonResult", "");
		city = bundle.getString("city");

		subject = bundle.getString("subject");
		teachers = new ArrayList<TeacherlistVO.TeacherItem>();
		recyclerView = (UltimateRecyclerView) view
				.findViewById(R.id.recyclerView_teachers);
		recyclerView.setHasFixedSize(false);

		recyclerView.setOnCcmScrollListener(new UltimateRecyclerView.OnCcmScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// While the list moves, the activity's bLoadingLvImage flag is cleared. When
				// scrolling goes idle, the flag is set and updateListViewWhenIdle redraws the
				// adapter.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					teacherListActivity.bLoadingLvImage = true;
					updateListViewWhenIdle();
				} else {
					teacherListActivity.bLoadingLvImage = false;
				}
				LogUtil.log("janedoe bLoadingLvImage:"
						+ teacherListActivity.bLoadingLvImage);
			}
		});

		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scrollY = v.getScrollY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollCount++;
					// A positive difference means the offset shrank since touch-down, which is
					// logged as page_up; zero or growth is logged as page_down. Returning false
					// leaves the touch to the list, so scrolling still works.
					if (scrollY - v.getScrollY() > 0) {
						StaticLogUtils.onEvent(activity, "teacher_list", "page_up", "cnt", scrollCount + "");
					} else {
						StaticLogUtils.onEvent(activity, "teacher_list", "page_down", "cnt", scrollCount + "");
					}
				}
				return false;
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				teacherListActivity);
		recyclerView.setLayoutManager(linearLayoutManager);

		adapter = new TeacherListAdapter2(teacherListActivity, teachers, city, subject,
				recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.enableLoadmore();

		adapter.setFooterView(LayoutInflater.from(teacherListActivity).inflate(
				R.layout.footer_view, null));

		// Pull-to-refresh restarts at page 1 and forgets the loaded pages so that loadData does
		// not skip the request. Passing true keeps the activity progress bar hidden.
		recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				showContent();
				hasMore = true;
				page = 1;
				requestedPages.clear();
				loadData(true);
			}
		});

		recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {

			@Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
				// A next page is requested only when the server reported more and at least one
				// teacher is already shown. Otherwise showLoadMoreDone stops the refresh indicator
				// and passes hasMore to the footer.
				if (!hasMore) {
					showLoadMoreDone();
				} else if (teachers != null && teachers.size() > 0) {
					page++;
					loadData(true);
				} else {
					showLoadMoreDone();
				}
			}
		});

		adapter.setOnItemClickListener(new TeacherListAdapter2.TeacherClickListener() {
			@Override
			public void onItemClick(int position, TeacherlistVO.TeacherItem vo) {
				StaticLogUtils.onEvent(teacherListActivity, "teacher_list", "item_click", "teacherid", String.valueOf(vo.teacherID));
				ActivityLauncher.openTeacherDetail(teacherListActivity, vo.teacherID);
			}
		});

		bindEmptyViews();
		bindNoNetworkLayout();

		// Paging starts at page 1, with more pages assumed until the first response says
		// otherwise.
		hasMore = true;
		page = 1;
	}

	private void loadData(boolean isOnRefresh) {
		// Prevents asking for a loaded page twice: a second load-more on page 3 sends nothing once
		// page 3 is recorded. Only pages that returned teachers are recorded, so an empty page can
		// be requested again.
		if (requestedPages.get(page) == null) {
			if (!isOnRefresh) {
				activity.showProgressBar();
			}
			requestTeacherList();
		}
	}

	@Override
	public void asyncLoadData() {
		super.asyncLoadData();
		// The initial load shows the activity progress bar, unlike refresh and load-more.
		loadData(false);
	}

	@Override
	protected void updateListViewWhenIdle() {
		super.updateListViewWhenIdle();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindEmptyViews() {
		emptyLayout = (LinearLayout) getView().findViewById(R.id.empty);

		cityAddressLayout = (LinearLayout) getView().findViewById(
				R.id.ll_teacher_city_addr);
		cityAddressView = (TextView) getView().findViewById(
				R.id.tv_teacher_city_addr);

		emptyContainer = getView().findViewById(R.id.ll_empty);
		emptyTitleView = (TextView) getView().findViewById(R.id.tv_empty_title);
		emptyContentView = (TextView) getView().findViewById(
				R.id.tv_empty_content);
		emptyIconView = (ImageView) getView().findViewById(R.id.iv_empty_icon);
		emptyButton = (Button) getView().findViewById(R.id.btn_sure);
	}

	public void showLoadMoreDone() {
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
		// The adapter is created here if it is still missing, so setFooterState always has a
		// target.
		if (adapter == null) {
			adapter = new TeacherListAdapter2(teacherListActivity, teachers, city,
					subject, recyclerView);
		}
		adapter.setFooterState(hasMore);
	}

	public void requestTeacherList() {
		RequestNetworkProxy request = new RequestNetworkProxy(teacherListActivity);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		// All values are sent as strings. The six extra filter fields are added only for listType
		// 1.
		bundle.putString("listtype", "" + listType);
		bundle.putString("subjectID", "" + filter.subjectID);
		bundle.putString("gradeID", "" + filter.nativeGradeId);
		bundle.putString("filterLevel", "" + filter.levelType);
		bundle.putString("orderType", "" + filter.orderType);
		if (listType == 1) {
			bundle.putString("filterCityID", "" + filter.filterCityId);
			bundle.putString("filterGradeID", "" + filter.filterGradeId);
			bundle.putString("superTeacher", "" + filter.authType);
			bundle.putString("schoolAge", "" + filter.schoolAgeType);
			bundle.putString("filterSex", "" + filter.sexType);
			bundle.putString("filterTeachMode", "" + filter.teacheModeType);
		}
		bundle.putString("p", "" + page);

		String url = activity.host + "/v3/student/teacher/teacherlistone";
		request.setNeedAttachedAuthId(false);
		request.requestPost(url, 0, bundle, null,
				handler);

	}

	/**
	 * Stores the new city and type, resets paging and posts the same parameters that
	 * requestTeacherList builds, always with the progress bar shown. It calls the endpoint
	 * directly rather than through loadData, so no requestedPages check applies.
	 */
	public void applyFilter(ScreenTeacherFIlter param, int type, String city) {
		this.city = city;
		this.listType = type;
		page = 1;
		requestedPages.clear();
		filter = param;
		activity.showProgressBar();
		RequestNetworkProxy request = new RequestNetworkProxy(teacherListActivity);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		bundle.putString("listtype", "" + type);
		bundle.putString("subjectID", "" + filter.subjectID);
		bundle.putString("gradeID", "" + filter.nativeGradeId);
		bundle.putString("filterLevel", "" + filter.levelType);
		bundle.putString("orderType", "" + filter.orderType);
		if (type == 1) {
			bundle.putString("filterCityID", "" + filter.filterCityId);
			bundle.putString("filterGradeID", "" + filter.filterGradeId);
			bundle.putString("superTeacher", "" + filter.authType);
			bundle.putString("schoolAge", "" + filter.schoolAgeType);
			bundle.putString("filterSex", "" + filter.sexType);
			bundle.putString("filterTeachMode", "" + filter.teacheModeType);
		}
		bundle.putString("p", "" + page);
		String url = activity.host + "/v3/student/teacher/teacherlistone";
		request.setNeedAttachedAuthId(false);
		request.requestPost(url, 0, bundle, null,
				handler);
	}

	@Override
	public void initWidget(View v) {
		// onAttach sets teacherListActivity as well; this reads it again from the attached activity.
		teacherListActivity = (NewTeacherListActivity) this.getActivity();
		// Views are bound only when the base class's activity field is already set.
		if (activity != null) {
			initViews(v);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		teacherListActivity = (NewTeacherListActivity) activity;
	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestType,
			String logcode, Bundle otherBundle, String result,
			boolean isNetwork) {
		super.updateUi(baseResult, requestType, logcode, otherBundle, result,
				isNetwork);
		// Every response to request type 0 hides the progress bar and shows the list before
		// parsing, so parseTeacherList starts from the content state.
		activity.hideProgressBar();
		showContent();
		switch (requestType) {
		case 0:
			parseTeacherList(result);
			break;
		}
	}

	public void parseTeacherList(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// A status other than 200 or a missing data object leaves the list and panels
			// unchanged. Any exception during parsing is caught and printed.
			if (json.optInt("status") == 200) {
				JSONObject jsonData = json.optJSONObject("data");
				if (jsonData != null) {
					hasMore = jsonData.optInt("isMore") == 1;
					teacherListResult = TeacherlistVO.buildFromJson(jsonData);

					if (teacherListResult != null) {
						// Page 1 replaces the previous teachers, and later pages append to them.
						if (page <= 1) {
							teachers.clear();
						}
						if (adapter == null) {
							adapter = new TeacherListAdapter2(teacherListActivity,
									teachers, city, subject, recyclerView);
						}
						if (teacherListResult.teacherList != null
								&& teacherListResult.teacherList.size() > 0) {
							// A page is recorded only when it actually returned teachers.
							requestedPages.put(page, true);
							for (TeacherlistVO.TeacherItem teacherVO : teacherListResult.teacherList) {
								teachers.add(teacherVO);
								// On later pages each appended teacher is announced at
								// adapter.getDataCount(). Page 1 instead gets a single
								// notifyDataSetChanged below.
								if(page != 1 )
									adapter.notifyItemInserted(adapter.getDataCount());
							}
							if (page == 1) {
								// On page 1, fewer than two teachers hides the footer: one teacher
								// gives showFooter false, and two or more give true. The list then
								// scrolls back to the top.
								if (teacherListResult.teacherList.size() < 2) {
									adapter.showFooter = false;
								} else {
									adapter.showFooter = true;
								}
								if (teacherListResult.targetDesc != null) {
									adapter.setTargetDesc(teacherListResult.targetDesc);
								}
								adapter.setCity(city);
								adapter.notifyDataSetChanged();
								if (recyclerView != null) {
									recyclerView.scrollTo(0, 0);
								}
							}
						}
					} else {

						// Reached when buildFromJson returns null; the server's message field is
						// shown as a toast.
						showToast(json.optString("message"));

					}

					// With no teachers, the list is hidden and the empty panel appears. Its
					// address line reads city·subject plus a suffix, and tapping it opens a dialog
					// with the default sort rules.
					if (teachers != null && teachers.size() > 0) {
						if (emptyContainer != null) {
							emptyLayout.setVisibility(View.GONE);
							emptyContainer.setVisibility(View.GONE);
						}
						recyclerView.setVisibility(View.VISIBLE);
					} else {

						if (emptyContainer != null) {
							emptyLayout.setVisibility(View.VISIBLE);
							emptyContainer.setVisibility(View.VISIBLE);
							cityAddressView.setText(city + "·" + subject
									+ "老师");
							cityAddressView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											DialogUtils
													.showFollowDialog(
															getActivity(),
															"默认排序规则",
															"1、1对1教师列表首先按照本月积分正序排列开通1对1课程的老师和新老师(30天内新注册的且无任何授课记录),其次排列仅有班课上课记录的老师\n2、班课教师列表首先按照本月积分正序排列有班课开课记录的老师,其次排列新老师和有班课开课记录但已开通的班课暂不可报名的老师",
															"确定", "", null,
															null);
										}
									});

						}
						recyclerView.setVisibility(View.GONE);
						// The empty-state text depends on listType: type 0 says the subject has no
						// teachers, type 1 says the filter found nothing and suggests changing it,
						// and type 2 says the search found nothing. For types 0 and 1, a null
						// parsed result shows the load-failed panel instead.
						if (listType == 0) {
							emptyContentView.setVisibility(View.GONE);
							emptyButton.setVisibility(View.GONE);
							if (teacherListResult != null) {
								emptyTitleView.setText("当前科目下暂无老师");
								emptyIconView
										.setImageResource(R.drawable.empty_no_subject_star);
							}else {
								showLoadFailed();
							}
							
						} else if (listType == 1) {
							emptyButton.setVisibility(View.GONE);
							emptyContentView.setVisibility(View.VISIBLE);
							if (teacherListResult != null) {
								emptyTitleView.setText("暂时没有筛选结果");
								emptyContentView.setText("更改筛选条件，您一定可以找到适合自己的老师");
								emptyIconView
										.setImageResource(R.drawable.empty_no_subject_shaixuan);
							}else {
								showLoadFailed();
							}
							
						} else if (listType == 2) {// 搜索的结果
							emptyButton.setVisibility(View.GONE);
							emptyContentView.setVisibility(View.GONE);
							emptyTitleView.setText("没有搜索结果");
							emptyIconView
									.setImageResource(R.drawable.empty_no_subject_search);
						}
					}

					// Runs for every parsed data object, stopping the refresh indicator and
					// updating the footer with the new hasMore.
					showLoadMoreDone();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Turns the empty panel into a retry screen. The button resets paging and calls
	 * loadData(false), which requests page 1 again with the progress bar.
	 */
	private void showLoadFailed() {

		emptyContentView.setVisibility(View.GONE);
		emptyButton.setVisibility(View.VISIBLE);
		emptyTitleView.setVisibility(View.VISIBLE);
		emptyTitleView.setText("加载失败");
		emptyButton.setText("重新加载");
		emptyIconView.setImageResource(R.drawable.empty_notify);
		
		emptyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				hasMore = false;
				page = 1;
				requestedPages.clear();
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
	public void networkfaile(String errormsg) {
		super.networkfaile(errormsg);
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
		showNetworkError();

	}

	@Override
	public void networkUnavailable() {
		super.networkUnavailable();
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
		showNetworkError();

	}

	@Override
	public void serverResponseError() {
		super.serverResponseError();
		if (recyclerView != null) {
			recyclerView.setRefreshing(false);
		}
		showNetworkError();
	}

	/**
	 * Hides both the list and the empty-result container, so only the no-network layout is shown.
	 */
	private void showNetworkError() {
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		if (recyclerView != null) {
			recyclerView.setVisibility(View.GONE);
		}
		if (emptyContainer != null) {
			emptyContainer.setVisibility(View.GONE);
		}
		if (noNetworkLayout != null) {
			noNetworkLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves emptyContainer as it is; parseTeacherList decides its visibility once the response is
	 * parsed.
	 */
	private void showContent() {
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

	private void bindNoNetworkLayout() {
		noNetworkLayout = (LinearLayout) getView().findViewById(
				R.id.ll_nonetwork);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
