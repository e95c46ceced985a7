/*
 * Shows a logged-in student's course list in a pull-to-refresh list, under a header of hour totals
 * and a progress ring, and shows a login prompt to anyone not logged in. Setup runs from
 * onActivityCreated through initView, which builds the login prompt, fonts, broadcast receiver,
 * header and adapter and then calls loadCourseData. Refresh gestures and the refresh broadcast
 * call loadCourseData again. Its POST reply comes back to updateUi under request code 0, which
 * fills the header through updateHours, refills mcourseList in place, toggles an empty footer and
 * ends the pull state. Scroll events drive updateTitleBarAlpha, which fades the toolbar while the
 * header row is at the top.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.course.CourseActivity;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseNewVO;
import com.galravo.enjoystudy.vo.CourseProgressVO;
import com.galravo.enjoystudy.widget.NewCircleProgressView;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own pull listener, so a pull-down gesture lands in onRefresh and reloads the whole
 * page.
 */
public class CourseFragment extends BaseFragment implements PullListView.PullListViewListener{

	private PullListView mCourseListView;
	private LinearLayout mTopLayout;
	private RelativeLayout mHeaderLayout;
	private TextView mTotalHours;
	private TextView mTotalHoursCount;
	private TextView mBeyondTheStudents;
	private TextView mBeyondTheStudentsCount;
	private TextView mTeachingHour;
	private NewCircleProgressView mProgressView;
	
	/**
	 * Assigned in showLoginPrompt during initView; onResume dereferences it, which works because
	 * onActivityCreated runs before onResume.
	 */
	public View emptyView;
	
	private Typeface mTypeface_Bold;
	private Typeface mTypeface_Regular;
	
	/**
	 * Recomputed on every updateTitleBarAlpha call from the header layout height, and stays 0
	 * until that layout has been measured.
	 */
	private int mTopHeight = 0;
	/**
	 * Both colors share the same RGB; the final one is fully opaque and the initial one has alpha
	 * 0, so blending between them fades the toolbar in.
	 */
	private int toolbarFinalColor = 0xFF2897F2;
	private int toolbarInitialColor = 0x002897F2;
	
	private CourseListAdapter2 mAdapter;

    private CourseReceiver receiver;
    private View emptyFooterView;

    /**
     * The adapter is given this same list instance, so updateUi clears and refills it rather than
     * replacing it.
     */
    private List<CourseNewVO> mcourseList = new ArrayList<CourseNewVO>();
    /**
     * Teacher of the course last opened from a click, or -1 for none; the update broadcast
     * compares its teacherID extra against this value.
     */
    private long mSelectedTeacherId = -1 ;
    private List<Integer> mIntegerList = new ArrayList<Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_course, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
	}

	private int loadMoreState = 0 ; //0不能加载更多，1可以加载更多
	
	@Override
	public void onResume() {
		super.onResume();
		// Login state can change while the fragment is hidden, for example after the login screen,
		// so the prompt's visibility is checked again on every resume.
		if(activity != null){
			if(activity.isLogin()){
			    emptyView.setVisibility(View.GONE);
			}else{
			    emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onRightNaviBtnClick(View view) {
		super.onRightNaviBtnClick(view);
		if(activity != null){
		    /** 统计课程表点击事件 */
		    try {
                StaticLogUtils.logPageEvent(activity, "course", "schedule_click");
            } catch (Exception e) {
                e.printStackTrace();
            }
		    Intent intent = new Intent(activity, CourseActivity.class);
			startActivity(intent);
		}
	}
	
	public void showLoginPrompt() {
		emptyView = getView().findViewById(R.id.emptyView);
		emptyView.findViewById(R.id.layout_contactemptyview_ll_toptitle).setVisibility(View.VISIBLE);
		((TextView)emptyView.findViewById(R.id.layout_contactemptyview_tv_toptitle)).setText("课程");
		((ImageView)emptyView.findViewById(R.id.layout_contactemptyview_iv_icon)).setImageResource(R.drawable.empty_nologin_course);
		
        ((TextView) emptyView.findViewById(R.id.tvTitle)).setText("没有登录");
        ((TextView) emptyView.findViewById(R.id.tvContent)).setText("登录后即可查看自己的课程，为已经上过课的老师打分，浏览每天详细的课程计划");
        Button btn_teacherlist = (Button) emptyView.findViewById(R.id.btn_gotosearchteacher);
        btn_teacherlist.setText("登录");
        btn_teacherlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application flag is set before the login screen is launched.
                getMyApplication().loginRequested = true;
            	ActivityLauncher.openLogin(getActivity());
            }
        });
    }
	
	public void initView(View rootView) {
		
		// Must run first, because it assigns emptyView, which onResume reads.
		showLoginPrompt();
		
		// Fonts are loaded before initHeaderView, which applies them to the header counters.
		mTypeface_Bold = Typeface.createFromAsset(activity.getAssets(), "fonts/DINCond-Bold.otf");
		mTypeface_Regular = Typeface.createFromAsset(activity.getAssets(), "fonts/dinregular.otf");
		
        // Registered on the host activity; onDestroy unregisters it.
        receiver = new CourseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CourseFragmentrefreshData");
        filter.addAction("CourseFragmentUpdateXuBao");
        filter.addAction("CourseFragmentUPDATEREDPOINT");
        getActivity().registerReceiver(receiver, filter);

		setNaviRightButton("课程表");

		mCourseListView = (PullListView) rootView.findViewById(R.id.lv_course) ;
		// Only pull-down refresh is enabled. Load-more stays off, and onLoadMore does nothing.
		mCourseListView.setPullLoadEnable(false);
		mCourseListView.setPullRefreshEnable(true);
		mCourseListView.supportAutoLoad(false) ;
		mCourseListView.setPullListViewListener(this);

		// Runs after mCourseListView is found, because the header is added to that list.
		initHeaderView() ;
		// Course type 2 opens the class course page, and any other type opens the priced report,
		// titled as teacherName + "的" + courseTitle. In both cases the teacher id is remembered so
		// that a later update broadcast for that teacher triggers a reload.
		mAdapter = new CourseListAdapter2(activity,mcourseList,new CourseListAdapter2.OnCourseClickListener() {
			@Override
			public void onCourseClick(CourseNewVO vo) {
				if(vo != null){
					try {
						StaticLogUtils.logEventWithTwoParams(
								activity, "course",
								"resubmit_click",
								"subject", vo.subjectID+"",
								"teacherid", vo.teacherID+"");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mSelectedTeacherId = vo.teacherID ;
					if(vo.courseType == 2){
						ActivityLauncher.openClassCourse(activity, vo.teacherID+"", 0);
					}else{
						ActivityLauncher.openCourseReportPriced(activity,vo.teacherID,vo.subjectID,vo.price,vo.teacherName+"的"+vo.courseTitle);
					}
				}
			}
		});
		mCourseListView.setAdapter(mAdapter);

		setPullListView(mCourseListView);
		
		mCourseListView.setOnCustomScrollListener(new PullListView.CustomScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					updateTitleBarAlpha();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateTitleBarAlpha();
			}
		});
		
		mCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseNewVO vo = (CourseNewVO) parent.getItemAtPosition(position);
				// The null check skips taps on positions that carry no course item.
				if(vo != null){
					if(activity != null){
						// Type 3 opens its H5 page. Other types open the progress screen only when
						// arranged is 1, so an unscheduled course does nothing on tap.
						if(vo.courseType == 3){
							ActivityLauncher.openWebPage(activity, vo.detailH5URL, vo.courseTitle);
						}else{
							if(vo.arranged == 1){//排课
								mSelectedTeacherId = vo.teacherID ;
								ActivityLauncher.openCourseProgress(activity, CourseProgressVO.copyCourseNewVO(vo));
							}
						}
					}
				}
			}
		});
		
		loadCourseData();
	}

	public void loadCourseData() {
		// No request is sent while logged out; the list keeps its current rows.
		if(activity == null || !activity.isLogin()){
			return ;
		}
		RequestNetworkProxy rnp = new RequestNetworkProxy(activity);
		Bundle paramsBundle = getParamsBundle();
		Handler mHandler = getDefaultNetworkHandler() ;
		String url = activity.host+"/v3/student/course/courseindexpageinfo";
		rnp.setNeedAttachedAuthId(false);
		// Request code 0 routes the reply to case 0 in updateUi.
		rnp.requestPost(url, 0, paramsBundle, null, mHandler);
	}
	
	public void initHeaderView() {
		if(activity != null){
			LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
			View mTopView = mLayoutInflater.inflate(R.layout.layout_course_header, null);
			mHeaderLayout = (RelativeLayout) mTopView.findViewById(R.id.rl);
			
			mTopLayout = (LinearLayout)mTopView.findViewById(R.id.ll_top);
			AsyncImgLoadEngine.getInstance().loadBackgroundRes(mTopLayout, R.drawable.courseheadbg);
			mTotalHours = (TextView)mTopView.findViewById(R.id.tv_totalhours);
			mTotalHoursCount = (TextView)mTopView.findViewById(R.id.tv_totalhourscount);
			mTotalHoursCount.setTypeface(mTypeface_Regular);
			mBeyondTheStudents = (TextView)mTopView.findViewById(R.id.tv_beyondthestudents);
			mBeyondTheStudentsCount = (TextView)mTopView.findViewById(R.id.tv_beyondthestudentscount);
			mBeyondTheStudentsCount.setTypeface(mTypeface_Regular);
			mTeachingHour = (TextView)mTopView.findViewById(R.id.tv_teachingHour);
			mTeachingHour.setTypeface(mTypeface_Bold);
			mProgressView = (NewCircleProgressView)mTopView.findViewById(R.id.ncp);
			mProgressView.setValid(true);
			
			// The header sits inside the list, so it scrolls with the rows; mTopLayout's height
			// later feeds getHeaderHeight.
			mCourseListView.addHeaderView(mTopView);
		}
	}
	
	public void updateHours(double teachedHour , double teachingHour , double teachingTotalHour ,double noArrangeHour) {
		mHeaderLayout.setVisibility(View.VISIBLE);
		mTotalHours.setVisibility(View.VISIBLE);
		mBeyondTheStudents.setVisibility(View.VISIBLE);
		// Each double is appended to an empty string before formatting, so formatDecimal receives
		// Java's double text, such as "12.5".
		mTotalHoursCount.setText(StringUtil.formatDecimal(teachedHour+""));
		mBeyondTheStudentsCount.setText(StringUtil.formatDecimal(noArrangeHour+""));
		mTeachingHour.setText(StringUtil.formatDecimal(teachingHour+""));	
		// A zero total is replaced by 1 to avoid dividing by zero, which makes the ring show 1 -
		// teachingHour.
		if (teachingTotalHour == 0) {
			teachingTotalHour = 1;
		}
		// The ring shows the share of total hours not counted in teachingHour: with a total of 40
		// and 10 teaching hours, (40-10)/40 = 0.75.
		mProgressView.setPercent((teachingTotalHour-teachingHour)/teachingTotalHour, (teachingTotalHour-teachingHour)/teachingTotalHour);
		mProgressView.playAnimation();
	}
	
	/**
	 * 更新TitleBar的透明度
	 */
	private void updateTitleBarAlpha() {
		// Defaults come first: the title is shown and the toolbar is opaque. These are overridden
		// only while a header row is the first visible item and has been laid out.
		int firstItem = mCourseListView.getFirstVisiblePosition();
		int childCount = mCourseListView.mPullListView.getChildCount();
		int headViewCount = mCourseListView.getHeaderViewsCount();
		this.setNaviHeadTitle("课程") ;
	    mToolbar.setBackgroundColor(toolbarFinalColor);
	    mTopHeight = getHeaderHeight() ;
		if(firstItem < headViewCount){
			if (mTopHeight != 0 && childCount != 0) {
				View View0 = mCourseListView.mPullListView.getChildAt(0);
				if (View0 != null) {
					setNaviHeadTitle("") ;
					mToolbar.setBackgroundColor(toolbarInitialColor);
					int headViewHunderHeight = 50 ;
					int top = View0.getTop();
					// Alpha is the first child's scroll offset over 50 px. At top -20 it is 0.4,
					// above 0.3, so the title shows and the color blends at 0.4. At -10 it is 0.2,
					// leaving the bar transparent with no title. At -80 it is 1.6, clamped to 1
					// for a fully opaque bar.
					float alpha = Math.abs(top) * 1.0f / headViewHunderHeight;
					// An offset under 2.5 px snaps alpha to 0.
					if(alpha < 0.05){
						alpha = 0 ;
					}
					String title = "" ;
					if(alpha >= 1){
						title = "课程" ;
					}else if(alpha > 0.3){
						title = "课程" ;
					}
					setNaviHeadTitle(title);
					if (alpha > 0.3){
						if(alpha > 1){
							alpha = 1 ;
						}
					   int color = DynamicActions.blendColor(alpha, toolbarInitialColor, toolbarFinalColor);
					   mToolbar.setBackgroundColor(color);
					} else {
				        mToolbar.setBackgroundColor(toolbarInitialColor);
				    }
				}
			}
		}
	}
	   
	/** 
	 * 获取头部View的高度
	 * @return 头部布局的高度
	 */
	public int getHeaderHeight() {
		// This is only mTopLayout's measured height. It is 0 before layout or before the header is
		// built, and then updateTitleBarAlpha keeps the opaque default.
		int topHeight = 0 ;
		if(mTopLayout != null){
			int ll_top_height = mTopLayout.getHeight() ;
			topHeight += ll_top_height ;
		}
		return topHeight;
	}

	/**
	 * 课程列表加载数据
	 */
	@Override
	public void onRefresh() {
		loadCourseData();
	}
	
	@Override
	public void onLoadMore(int headorfoot) {}

	@Override
	protected void updateListViewWhenIdle() {
		super.updateListViewWhenIdle();
		if(mAdapter != null){
			// Redraws the rows after the base class's idle handling.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void stopRefreshing() {
		// Posted to the list's message queue, so the stop calls run on the UI thread after the
		// current work finishes.
		mCourseListView.post(new Runnable() {
			public void run() {
				mCourseListView.stopRefresh();
				mCourseListView.stopLoadMore();
				mCourseListView.setRefreshTime("刚刚");
				mCourseListView.notifyLoadMore(loadMoreState==1);
			}
		});
	}
	
	public void showEmptyView(int flag) {
		if(activity != null){
			// Each call inflates a fresh footer; showEmptyFooter removes the previous one first,
			// so only one is ever attached.
			emptyFooterView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_noteacher, null) ;
			ImageView iv = (ImageView) emptyFooterView.findViewById(R.id.iv) ;
			TextView tv_warn = (TextView) emptyFooterView.findViewById(R.id.tv_warn) ;
			TextView tv_searchTeacher = (TextView) emptyFooterView.findViewById(R.id.tv_gotosearchteacher) ;
			tv_searchTeacher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(activity != null){
						// The search link asks, by broadcast, to switch to the teacher list.
						activity.sendBroadcast(new Intent("ACTION_CHANGE_TO_TEACHER_LIST")) ;
					}
				}
			});
			// Flag 0 shows the image and the search link with a 30 dp top margin on the warning.
			// Any other flag hides both and uses 50 dp with different text.
			if(flag == 0){//没有老师
				iv.setVisibility(View.VISIBLE) ;
				tv_searchTeacher.setVisibility(View.VISIBLE) ;
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_warn.getLayoutParams() ;
				lp.topMargin = DensityUtil.dip2px(activity, 30) ;
				tv_warn.setLayoutParams(lp) ;
				tv_warn.setText("为您的孩子挑选一个好老师吧，现在去找老师") ;
			}else{
				iv.setVisibility(View.GONE) ;
				tv_searchTeacher.setVisibility(View.GONE) ;
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_warn.getLayoutParams() ;
				lp.topMargin = DensityUtil.dip2px(activity, 50) ;
				tv_warn.setLayoutParams(lp) ;
				tv_warn.setText("老师还没有给你上过课") ;
			}
		} 
	}
	
	public void showEmptyFooter(int flag){
		removeEmptyFooter();
		showEmptyView(flag) ;
		mCourseListView.addFooterView(emptyFooterView) ;
	}
	
	public void removeEmptyFooter(){
		if(emptyFooterView != null && mCourseListView != null){
			// Clearing the reference makes a second removal a no-op.
			mCourseListView.removeFootView(emptyFooterView) ;
			emptyFooterView = null ;
		}
	}
	
	@Override
	protected void updateUi(BaseResult baseResult, int requestCode, String requestURL, Bundle paramsBundle, String result, boolean isNotification) {
		super.updateUi(baseResult, requestCode, requestURL, paramsBundle, result, isNotification);
		if(activity != null){
			// The progress bar is hidden for every request code, before the switch.
			activity.hideProgressBar();
		}
		switch (requestCode) {
		case 0:
			try {
				JSONObject resultJsonObject = new JSONObject(result);
				// Only status 200 is parsed; any other status shows the server's message as a
				// toast.
				if(resultJsonObject.optInt("status") == 200){
					JSONObject jsData = resultJsonObject.optJSONObject("data");
					if(jsData != null){
						double teachedHour = jsData.optDouble("teachedHour") ;
						double teachingHour = jsData.optDouble("teachingHour") ;
						double noArrangeHour = jsData.optDouble("noArrangeHour") ;
						double totalHour = jsData.optDouble("totalHour") ;//总课时
						updateHours(teachedHour, teachingHour,totalHour,noArrangeHour);
						
						JSONArray jsArr = jsData.optJSONArray("indexCourseList") ;
						// Cleared before parsing, so a refresh replaces the rows instead of
						// appending. If the array is missing, the list ends up empty and the
						// flag-0 footer is shown.
						mcourseList.clear();
						if(jsArr != null && jsArr.length() > 0){
							for (int i = 0; i < jsArr.length(); i++) {
								CourseNewVO vo = CourseNewVO.buildBeanFromJson(jsArr.optJSONObject(i)) ;
								mcourseList.add(vo);
							}
						}
						if (mcourseList != null && mcourseList.size() > 0) {//有分配老师
							removeEmptyFooter() ;
						} else {
							showEmptyFooter(0) ;
						}
						
						mAdapter.notifyDataSetChanged();
					}
				}else{
					showToast(resultJsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed after the catch, so the pull indicator stops for code 0 whether parsing
			// succeeded, failed or returned a non-200 status.
			stopRefreshing();
			break;
		}
	}
	
	class CourseReceiver extends BroadcastReceiver{

        private CourseReceiver() {}
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The refresh action scrolls to the top before reloading, so the new data starts at
        	// the header.
        	if (intent != null && "CourseFragmentrefreshData".equals(intent.getAction())) {
				/** 如果是广播action是刷新数据，则刷新数据 */
				if(mCourseListView != null){
					mCourseListView.setSelection(0) ;
				}
				loadCourseData();
			}else if(intent != null && "CourseFragmentUpdateXuBao".equals(intent.getAction())){
                // Reloads only when the broadcast's teacher matches the last one opened, then
                // resets to -1, so one selection triggers at most one reload.
                if(mSelectedTeacherId == intent.getLongExtra("teacherID", 0)){
                    mSelectedTeacherId = -1 ;
                    loadCourseData() ;
                }
            }else if(intent !=null && "CourseFragmentUPDATEREDPOINT".equals(intent.getAction())){
                if(mAdapter != null){
                    // The red-point update only redraws the existing rows; no request is sent.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
	
	@Override
	public void onDestroy(){
    	// The null check covers a fragment destroyed before initView registered the receiver.
    	if(receiver != null ){
    		getActivity().unregisterReceiver(receiver);
    	}
		super.onDestroy();
	}
}
