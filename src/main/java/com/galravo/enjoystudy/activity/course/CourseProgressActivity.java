/*
 * Shows one course's progress: a header with title, teacher, an hour-based progress bar and first
 * and last course dates, and below it a paged list of lessons from the server. Start data comes
 * from the launching intent and is copied into courseProgress. The header is bound once from that
 * data, while list responses refill the same object that the adapter reads. List requests (flag
 * 1001) and the uncommented-course lookup (flag 1002) both come back through updateUi, which
 * branches on the flag. Pull gestures move currentPage down or up and record whether updateUi
 * should then jump to the top or the bottom of the new page. Two broadcast actions trigger a
 * reload.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseProgressVO;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.ScoreTag;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.widget.ListViewExtra;
import com.galravo.enjoystudy.widget.ListViewExtraFooter;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.CourseProgressAdapter;
import unnamed.DensityUtil;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class CourseProgressActivity extends BaseActivity {

	private TextView titleView;
	private TextView applyView;
	private TextView teacherNameView;
	private TextView progressTextView;
	private ProgressBar progressBar;

	private TextView firstCourseTimeView;
	private TextView lastCourseTimeView;

	private ListViewExtra listView;
	private CourseProgressAdapter adapter;

	/**
	 * Set from a string resource and reused as the navigation title.
	 */
	private String courseProgressTitle;
	private String naviTitle;

	/**
	 * The reference is never reassigned, so the adapter built with it keeps reading the same
	 * object that copyInitValue and copyValue fill.
	 */
	private CourseProgressVO courseProgress = new CourseProgressVO();

	/**
	 * Set by requestCourseList and cleared by updateUi; while true, pull gestures and further list
	 * requests are ignored.
	 */
	private boolean loading = false;
	/**
	 * -1 means no page is known yet, so no "p" parameter is sent and the first response's page
	 * number is adopted.
	 */
	private int currentPage = -1;
	/**
	 * Only requestCourseList sets it, to 1001, so handleNetworkConnectionError reacts only once a
	 * list request has been made.
	 */
	private int requestFlag = -1;
	/**
	 * True only until the first successful list response, which then scrolls to the course
	 * matching showNum; broadcasts also clear it.
	 */
	private boolean firstLoad = true;
	private boolean needInitPosition = false;
	/**
	 * 1 selects the first row after a reload, 2 selects the last row.
	 */
	private int initPositionDirection = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_progress);
		// initListView must run before initTitleAndData, because findViews inside it sets the
		// header views that bindCourseInfo writes to.
		registerUpdateReceiver();
		initListView();
		initTitleAndData();
		initHook();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		// The back key is consumed and routed to onBackPressed, which just finishes.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBackPressed();
			rtn = true;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	@Override
	public void onLeftNaviBtnClick(android.view.View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					// Clearing firstLoad keeps a broadcast reload from jumping to showNum; the
					// reload passes false, so the list position is not reset. If a request is
					// already running, requestCourseList skips it.
					firstLoad = false;
					if ("CourseFragmentUpdateXuBao".equals(action)) {
						reloadCourseList(false);
					} else if ("CourseFragmentUpdateByCourseID".equalsIgnoreCase(action)) {
						reloadCourseList(false);
					}
				}
			}
		}
	};

	private void registerUpdateReceiver() {
		// Only these two actions reach the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CourseFragmentUpdateXuBao");
		filter.addAction("CourseFragmentUpdateByCourseID");
		registerReceiver(updateReceiver, filter);
	}

	private void initListView() {
		listView = (ListViewExtra) findViewById(R.id.lv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// With auto-loading off, pages change only through the explicit pull gestures below.
		listView.supportAutoLoadPrevPage(false);
		listView.supportAutoLoadNextPage(false);
		listView.setPullListViewListener(new PullListView.PullListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-down goes to the previous page only if the server reported one and
				// currentPage is above 1. Direction 2 then selects the last row, for example from
				// page 3 it requests p=2 and ends at the bottom of that page. Otherwise the list
				// is only redrawn.
				if (!loading) {
					if ((courseProgress != null)
							&& (courseProgress.courseList != null)
							&& (courseProgress.courseList.size() > 0)
							&& (1 == courseProgress.isUpPage)
							&& (currentPage > 1)) {
						--currentPage;
						reloadCourseList(true, 2);
					} else {
						refreshAdapter();
					}
				}
			}
			@Override
			public void onLoadMore(int type) {
				if (!loading) {
					if ((courseProgress != null)
							&& (courseProgress.courseList != null)
							&& (courseProgress.courseList.size() > 0)
							&& (1 == courseProgress.isDownPage)) {
						// The footer shows loading at once; direction 1 selects the first row of
						// the next page when it arrives.
						if (null != listView) {
							listView.mFooterView.setState(ListViewExtraFooter.STATE_LOADING);
						}						
						++currentPage;
						reloadCourseList(true, 1);
					} else {
						refreshAdapter();
					}
				}
			}
		});
		listView.setOnCustomScrollListener(new PullListView.CustomScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {					
				// Once scrolling settles, the pull-loading state is reset.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (null != listView)) {
					listView.setPullLoading(false);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		findViews();

		setEmptyViewEnable(true);
	}

	private void initTitleAndData() {
		courseProgressTitle = getResources().getString(R.string.course_progress);
		naviTitle = courseProgressTitle;
		this.setNaviHeadTitle(naviTitle);

		CourseProgressVO courseProgressVO = null;
		Intent dataIntent = getIntent();
		// The intent extra is required; without it a toast is shown and the activity finishes.
		if (null != dataIntent) {
			courseProgressVO = (CourseProgressVO)dataIntent.getSerializableExtra("keyCourseProgressData");
		}

		if (null != courseProgressVO) {
			courseProgress.copyInitValue(courseProgressVO);
		} else {
			showToast("参数错误，请重试");
			finish();
		}

		bindCourseInfo();
		
		// The first request runs with currentPage at -1, so the server picks the page.
		showProgressBar();
		requestCourseList();		
	}

	private void initHook() {
	}

	private void requestCourseList() {
		// The loading guard keeps only one list request running at a time.
		if (!loading) {
			loading = true;
			requestFlag = 1001;
			if (null == mRequestNetworkProxy) {
				mRequestNetworkProxy = new RequestNetworkProxy(this);
			}
			Handler handler = this.getDefaultNetworkHandler();
			Bundle bundle = this.getParamsBundle();
			// Course type 2 is identified by its class course ID, any other type by teacher and
			// subject.
			if (2 == courseProgress.courseType) {
				bundle.putString("classCourseID", ("" + courseProgress.classCourseId));
			} else {
				bundle.putString("teacherID", ("" + courseProgress.teacherId));
				bundle.putString("subjectID", ("" + courseProgress.subjectId));				
			}
			// The page number is sent only once one is known, that is above 0.
			if (currentPage > 0) {
				bundle.putString("p", ("" + currentPage));
			}
			String url = host + "/v3/student/course/studentcourselistv4";
			// Flag 1001 is the value updateUi switches on for list responses.
			mRequestNetworkProxy.requestPost(url, 1001, bundle, null, handler);
		}
	}
	
   /**
    * Uses flag 1002 and does not touch loading or requestFlag, so it can run alongside a list
    * request.
    */
   private void loadUncommentCourseList(long courseID) {
		RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(this);
		Handler handler = getDefaultNetworkHandler(true, null);
		Bundle bundle = getParamsBundle();
		bundle.putString("courseID", ("" + courseID));
		String url = host + "/v3/student/teacher/getuncommentcourselist";
		mRequestNetworkProxy.requestPost(url, 1002, bundle, null, handler);
	}
   
	@Override
	protected void updateUi(
			BaseResult baseResult, 
			int flag, 
			String url, 
			Bundle bundle,
			String jsonResult, 
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		
		// Progress bar, loading flag and pull indicators are reset for any flag before parsing, so
		// an empty or unparsable response still releases the loading guard.
		hideProgressBar();
		
		loading = false;
		if (null != listView) {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		
		if (!TextUtils.isEmpty(jsonResult)) {
			try {
				JSONObject json = new JSONObject(jsonResult);
				if (null != json) {
					int status = -1;
					String msg = "";
					switch (flag) {
					case 1001:
						status = json.optInt("status");
						msg = json.optString("message");
						if (200 == status) {
							JSONObject dataJsonObject = json.optJSONObject("data");
							if (null != dataJsonObject) {
								CourseProgressVO courseProgressVO = CourseProgressVO.buildFromJsonObject(dataJsonObject);
								courseProgress.copyValue(courseProgressVO);
								// Only the first response's page is adopted; after that,
								// currentPage is moved by the pull handlers.
								if (currentPage <= 0) {
									currentPage = courseProgress.currentPage;
								}
								if (null != listView) {
									listView.setVisibility(View.VISIBLE);
									// Pull-down stays enabled only while the server reports a
									// previous page.
									if (1 == courseProgress.isUpPage) {
										listView.setPullRefreshEnable(true);
									} else {
										listView.setPullRefreshEnable(false);
									}
									if (1 == courseProgress.isDownPage) {
										listView.mFooterView.setState(ListViewExtraFooter.STATE_READY);
									} else {
										// With no next page, more than 5 rows shows the "no more"
										// footer, otherwise the empty footer; for example 3 rows
										// gives STATE_EMPTY.
										if (courseProgress.courseList.size() > 5) {
											listView.mFooterView.setState(ListViewExtraFooter.STATE_FOOT_HIT_ISNOTMORE);
										} else {
											listView.mFooterView.setState(ListViewExtraFooter.STATE_EMPTY);
										}
									}
								}
								refreshAdapter();
								// A first load scrolls to the showNum course. A later paged load
								// selects row 0 for direction 1, or the adapter's last row for
								// direction 2.
								if (firstLoad) {
									firstLoad = false;
									scrollToShowCourse();
								} else if (needInitPosition) {
									if (null != listView) {
										int pos = 0;
										if ((2 == initPositionDirection) && (null != adapter)) {
											pos = adapter.getCount() - 1;
										}
										listView.setSelection(pos);
									}
								}
								// Reset after any successful load, so a later reload does not jump
								// unless asked again.
								needInitPosition = false;
							}
						} else {
							// On a non-200 status the list is hidden and the load-failure empty
							// view shown.
							showToast(msg);
							listView.setVisibility(View.GONE);
							showEmptyView(R.drawable.empty_notify, R.string.load_failure);							
						}
						break;
						
					case 1002:
						status = json.optInt("status");
						msg = json.optString("message");
						if (200 == status) {
							JSONObject dataJsonObject = json.optJSONObject("data");
							if (null != dataJsonObject) {
								int isExist = dataJsonObject.optInt("isExist");
								// Nothing happens unless the server reports isExist as 1.
								if (1 == isExist) {
									JSONArray courseListJsonArray = dataJsonObject.optJSONArray("courseList");									
									JSONArray scoreTagListJsonArray = dataJsonObject.optJSONArray("scoreTagList");									
									if (null != scoreTagListJsonArray) {
										// The app-wide score tag map is cleared before refilling,
										// so scores missing from this response do not keep old
										// tags; each score key maps to its list of parsed tags.
										MyApplication.getInstance().scoreTags.clear();
										int size = scoreTagListJsonArray.length();
										for (int i = 0; i < size; i++) {
											JSONObject scoreTagJsonObject = scoreTagListJsonArray.optJSONObject(i);
											int key = scoreTagJsonObject.optInt("score");
											List<ScoreTag> scoreTags = new ArrayList<ScoreTag>();
											JSONArray tagListJsonArray = scoreTagJsonObject.optJSONArray("tagList"); 
											int size2 = tagListJsonArray.length();
											for (int j = 0; j < size2; j++) {
												JSONObject tagJsonObject = tagListJsonArray.optJSONObject(j);
												ScoreTag scoreTag = ScoreTag.buildFromJson(tagJsonObject);
												if (null != scoreTag) {
													scoreTags.add(scoreTag);
												}
											}
											MyApplication.getInstance().scoreTags.put(key, scoreTags);
										}
									}									
									// Only the first entry of courseList is opened on the forced
									// comment screen.
									if ((null != courseListJsonArray) && (courseListJsonArray.length() > 0)) {
										JSONObject courseJsonObject = courseListJsonArray.optJSONObject(0);
										if (null != courseJsonObject) {
											CourseVO courseVO = new CourseVO();
									        courseVO.teacherID = courseJsonObject.optLong("teacherID");
									        courseVO.teacherName = courseJsonObject.optString("teacherName");
									        courseVO.teacherHeadPic = courseJsonObject.optString("teacherHeadPic");
									        courseVO.teacherSex = courseJsonObject.optInt("teacherSex");
									        courseVO.teacherCommentContent = courseJsonObject.optString("teacherCommentContent");
									        courseVO.courseID = courseJsonObject.optLong("courseID");
									        courseVO.type = courseJsonObject.optInt("courseType");
									        courseVO.courseTitle = courseJsonObject.optString("courseName");
									        courseVO.commentTips = courseJsonObject.optString("commentTips");
									        courseVO.materialInfo = CourseVO.MaterialInfoVO.buildFromJson(courseJsonObject.optJSONObject("materialInfo"));
										    JSONArray homeWorkListJsonArray = courseJsonObject.optJSONArray("homeWorkList");
										    // homeWorkList is always set, and left empty when the
										    // JSON has no list.
										    courseVO.homeWorkList = new ArrayList<CourseVO.HomeWorkListVO>();
											if (null != homeWorkListJsonArray) {
												for (int y = 0; y < homeWorkListJsonArray.length(); y++) {		 									
													CourseVO.HomeWorkListVO itemVO = CourseVO.HomeWorkListVO.buildFromJson(homeWorkListJsonArray.optJSONObject(y));
													if (null != itemVO) {
														courseVO.homeWorkList.add(itemVO);
													}
												}
											}
											ActivityLauncher.openForceComment(CourseProgressActivity.this, courseVO, false);
										}
									}
								}
							}
						} else {
							showToast(msg);							
						}
						break;						
						
					default:
						break;
					}
				}
			} catch (JSONException e) {
				// A parse failure is only printed; the screen keeps its current state.
				e.printStackTrace();
			}
		}
	}

	private void reloadCourseList(boolean mEnableInitPosition) {
		// Direction 1 (top) is the default.
		reloadCourseList(mEnableInitPosition, 1);
	}

	private void reloadCourseList(boolean mEnableInitPosition, int mInitPositionDirection) {
		// Both values are stored before the request, so they apply to whichever list response
		// arrives next.
		needInitPosition = mEnableInitPosition;
		initPositionDirection = mInitPositionDirection;
		requestCourseList();
	}

	private void refreshAdapter() {
		// The adapter is created on the first call and attached to the list; later calls only
		// notify it, since it already holds courseProgress.
		if (null == adapter) {
			adapter = new CourseProgressAdapter(this, courseProgress, courseProgress.courseType, new CourseProgressAdapter.CourseProgressListener() {
				@Override
				public void onItemClick(int position, CourseProgressVO.CourseVO vo) {
					if (null != vo) {
						// Every click handler opens the lesson screen for the tapped course, each
						// with its own fixed position code: 0 for the row, 101 sign, 102 video,
						// 103 homework, 104 material, 105 feedback.
						ActivityLauncher.openLessonWithPosition(CourseProgressActivity.this, vo.courseId, courseProgress.courseType, 0);
					}
				}
				@Override
				public void onCommentClick(int position, CourseProgressVO.CourseVO vo) {
					if (null != vo) {
						// The progress bar is hidden again in updateUi when the 1002 response
						// arrives.
						showProgressBar();
						loadUncommentCourseList(vo.courseId);
					}					
				}				
				@Override
				public void onSignClick(int position, CourseProgressVO.CourseVO vo) {
					if (null != vo) {
                       ActivityLauncher.openLessonWithPosition(CourseProgressActivity.this, vo.courseId, courseProgress.courseType, 101);
					}					
				}
				@Override
				public void onVideoClick(int position, CourseProgressVO.CourseVO vo) {
					if (null != vo) {						
						ActivityLauncher.openLessonWithPosition(CourseProgressActivity.this, vo.courseId, courseProgress.courseType, 102);
					}					
				}
				@Override
				public void onMaterialClick(int position, CourseProgressVO.CourseVO vo) {
					if (null != vo) {						
						ActivityLauncher.openLessonWithPosition(CourseProgressActivity.this, vo.courseId, courseProgress.courseType, 104);
					}					
				}
				@Override
				public void onHomeworkClick(int position, CourseProgressVO.CourseVO vo) {
					if (null != vo) {						
						ActivityLauncher.openLessonWithPosition(CourseProgressActivity.this, vo.courseId, courseProgress.courseType, 103);
					}					
				}
				@Override
				public void onFeedbackClick(int position, CourseProgressVO.CourseVO vo) {
					if (null != vo) {						
						ActivityLauncher.openLessonWithPosition(CourseProgressActivity.this, vo.courseId, courseProgress.courseType, 105);
					}					
				}
			});
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindCourseInfo() {
		String courseTitle = "";
		// Type 2 shows the course title. Other types show the subject name with a suffix, and an
		// unknown subject leaves the title empty.
		if (2 == courseProgress.courseType) {
			courseTitle = courseProgress.courseTitle;
		} else {
			SubjectVO subjectVO = MyApplication.getInstance().findSubjectById(courseProgress.subjectId);
			if (null != subjectVO) {
				courseTitle = String.format("%s一对一", subjectVO.subjectName);
			}
		}
		titleView.setText(courseTitle);

		teacherNameView.setText(formatTeacherName(courseProgress.teacherName));

		// The apply button shows only when isBuyCourse is 1. Type 2 opens the class course by
		// teacher ID; others open the priced report with the teacher name joined to the course
		// title.
		if (1 == courseProgress.isBuyCourse) {
			applyView.setVisibility(View.VISIBLE);
			applyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (2 == courseProgress.courseType) {
						ActivityLauncher.openClassCourse(CourseProgressActivity.this, ("" + courseProgress.teacherId), 0);
					} else {
						ActivityLauncher.openCourseReportPriced(
								CourseProgressActivity.this,
								courseProgress.teacherId, 
								courseProgress.subjectId, 
								courseProgress.price,
								courseProgress.teacherName + "的" + courseProgress.courseTitle);
					}
				}
			});
		} else {
			applyView.setVisibility(View.GONE);
			applyView.setOnClickListener(null);
		}

		int progressValue = 0;
		int maxValue = 100;
		String courseProgressText = "";
		// The finished flag fills the bar. Otherwise negative counts are clamped to 0 and written
		// back into courseProgress.
		if (1 == courseProgress.isFinshed) {
			courseProgressText = "全部结束";			
			progressValue = maxValue;
		} else {
			if (courseProgress.finishHourCount < 0) {
				courseProgress.finishHourCount = 0;
			}
			if (courseProgress.hourCount < 0) {
				courseProgress.hourCount = 0;
			}
			// An unknown total shows dashes in place of the missing numbers, with the bar left at
			// its minimum.
			if (courseProgress.hourCount == 0) {
				if (courseProgress.finishHourCount == 0) {
					courseProgressText = "-/-小时";
				} else {
					courseProgressText = String.format("%s/-小时", formatHours(courseProgress.finishHourCount));
				}
			} else if (courseProgress.finishHourCount >= courseProgress.hourCount) {
				courseProgressText = "全部结束";
				progressValue = maxValue;
			} else {
				courseProgressText = String.format(
						"%s/%s小时", 
						formatHours(courseProgress.finishHourCount), 
						formatHours(courseProgress.hourCount));
				// For example 3 of 8 hours gives the text "3/8" plus the unit and a bar value of
				// 37, since 37.5 is truncated.
				progressValue = (int)(100 * 1.0 * courseProgress.finishHourCount / courseProgress.hourCount);
			}
			if (progressValue > maxValue) {
				progressValue = maxValue;
			}
			// A value of 0 is raised to 1, so an unfinished course never shows an empty bar.
			if (progressValue == 0) {
				progressValue = 1;
			}
		}
		progressTextView.setText(courseProgressText);
		progressBar.setProgress(progressValue);
		progressBar.setMax(maxValue);

		// The label is centred over the end of the bar's fill, with the bar taken to span the
		// screen minus 25dp on each side. For example, a 1080px screen with 25dp at 75px and value
		// 37 gives a fill of 344px; a 100px label then gets 344+75-50=369px of margin.
		int dp2px25 = DensityUtil.dip2px(this, 25);
		int screenWidth = DensityUtil.getScreenWidth(this);
		int progressWidth = (int)((screenWidth - dp2px25 * 2) * progressValue * 1.0f / maxValue);
		int courseProgressTextWidth = 0;
		TextPaint tvCourseProgressPaint = progressTextView.getPaint();
		if ((null != tvCourseProgressPaint) && (!TextUtils.isEmpty(courseProgressText))) {
			courseProgressTextWidth = (int)tvCourseProgressPaint.measureText(courseProgressText);
		}
		int tvCourseProgressMarginLeft = progressWidth + dp2px25 - courseProgressTextWidth / 2;
		// The margin is clamped so the label stays at least 25dp inside both screen edges.
		if (tvCourseProgressMarginLeft < dp2px25) {
			tvCourseProgressMarginLeft = dp2px25;
		}
		if (tvCourseProgressMarginLeft + courseProgressTextWidth + dp2px25 > screenWidth) {
			tvCourseProgressMarginLeft = screenWidth - courseProgressTextWidth - dp2px25;
		}
		// The cast requires the label's parent to be a LinearLayout.
		LinearLayout.LayoutParams tvCourseProgressLayoutParams = (LinearLayout.LayoutParams)progressTextView.getLayoutParams();
		tvCourseProgressLayoutParams.leftMargin = tvCourseProgressMarginLeft;
		progressTextView.setLayoutParams(tvCourseProgressLayoutParams);

		String firstCourseTimeText = "";
		// A time of 0 or less leaves the date label empty; the same holds for the last course date
		// below.
		if (courseProgress.firstCourseTime > 0) {
			firstCourseTimeText = StringUtil.formatTime("yyyy年M月d日", courseProgress.firstCourseTime);
		}
		firstCourseTimeView.setText(firstCourseTimeText);

		String s2 = "";
		if (courseProgress.lastCourseTime > 0) {
			s2 = StringUtil.formatTime("yyyy年M月d日", courseProgress.lastCourseTime);
		}
		lastCourseTimeView.setText(s2);
	}

	private void scrollToShowCourse() {
		if ((null == courseProgress) || (null == courseProgress.courseList)) {
			return;
		}
		int pos = -1;
		int size = courseProgress.courseList.size();
		// The first row whose number equals showNum is selected; with no match, nothing scrolls.
		for (int i = 0; i < size; i++) {
			CourseProgressVO.CourseVO courseVO = courseProgress.courseList.get(i);
			if ((null != courseVO) && (courseVO.number == courseProgress.showNum)) {
				pos = i;
				break;
			}
		}
		if ((pos != -1) && (null != listView)) {
			// setSelection counts header rows, so the header count is added.
			listView.setSelection(pos + listView.getHeaderViewsCount());
		}
	}

	@Override
	protected void handleNetworkConnectionError() {
		// Only list requests hide the list on a connection error.
		if (1001 == requestFlag) {
			super.handleNetworkConnectionError();
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before bindCourseInfo.
	 */
	private void findViews() {
		titleView = (TextView) findViewById(R.id.tv_course_title);
		applyView = (TextView) findViewById(R.id.tv_apply);
		teacherNameView = (TextView) findViewById(R.id.tv_teacher_name);
		progressTextView = (TextView) findViewById(R.id.tv_course_progress);
		progressBar = (ProgressBar) findViewById(R.id.pb_course_progress);
		firstCourseTimeView = (TextView) findViewById(R.id.tv_first_course_time);
		lastCourseTimeView = (TextView) findViewById(R.id.tv_last_course_time);
	}

	private String formatTeacherName(String name) {
		String rtn = name;
		// The suffix is added only if missing; null or empty names are returned unchanged.
		if (!TextUtils.isEmpty(rtn) && !rtn.endsWith("老师")) {
			rtn += "老师";
		}
		return rtn;
	}	

	public static boolean isFinishedStatus(int status) {
		boolean rtn = false;
		// Only statuses 3 and 5 count as finished.
		if ((5 == status) || (3 == status)) {
			rtn = true;
		}
		return rtn;
	}

	private String formatHours(double d) {
		String rtnText = StringUtil.formatDecimal(d);
		// For example 2.0 gives "2", while 2.5 keeps its decimal.
		if (rtnText.endsWith(".0")) {
			rtnText = rtnText.replace(".0", "");
		}
		return rtnText;
	}
}
