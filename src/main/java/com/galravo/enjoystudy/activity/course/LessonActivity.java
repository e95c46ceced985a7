/*
 * Shows one course's detail, either a class course (courseType 2) or a one-to-one or trial course
 * (any other type), as a header above a tabbed pager of fragments. onCreate reads the intent
 * extras, registers a broadcast receiver and posts a course-info request; updateUi parses the JSON
 * reply into a VO, fixes the tab index fields and calls bindContent and bindHeader. The first
 * bindContent builds the pager and picks the opening tab, while later ones broadcast the fresh VO
 * to the fragments that already exist. Tab switches, the refresh broadcast and a countdown loop
 * all re-request course info through the same path. The tab index fields are shared by the
 * adapter, the page listener and bindContent, so they must match the layout before the adapter is
 * built.
 */
package com.galravo.enjoystudy.activity.course;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.PopupWindowUtils;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseTimeVO;
import com.galravo.enjoystudy.vo.CourseListVO;
import com.galravo.enjoystudy.vo.One2OneCourseDetailVO;
import com.galravo.enjoystudy.widget.PagerSlidingTabStrip;
import com.galravo.enjoystudy.widget.RefreshDisableScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.AttendanceFragment;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.ClassingProgress;
import unnamed.CourseFeedbackFragment;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.HandoutFragment;
import unnamed.LessonTaskFragment;
import unnamed.LessonVideoFragment;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.TimeUtils;

/**
 * 具体课程
 * 1v1
 * 体验课
 **/
public class LessonActivity extends BaseActivity{

    /**
     * These views are looked up in initViews, which must run before setupPageListener touches
     * viewPager.
     */
    RefreshDisableScrollViewPager viewPager;
    View tabLine;
    RelativeLayout courseHeader;
    TextView teacherName,subjectView;
    TextView lessonStatus,courseTitle;
    private ImageView messageButton,callButton;
    PagerSlidingTabStrip tabStrip;
    AsyncImgLoadEngine imgLoadEngine;

    /**
     * Read from the "courseId" extra (0 when absent). It is sent as the courseID string in both
     * requests and put into every fragment's argument bundle.
     */
    private long courseId;

    /**
     * 2 selects the class-course path: request type 0, four or five tabs. Every other value uses
     * the one-to-one path: request type 1, three tabs. bindHeader further treats 1 as one-to-one
     * and anything else as a trial course.
     */
    public int courseType;
    /**
     * Only one of these two is filled, depending on courseType. Each stays null until the first
     * successful response and is replaced by every later one.
     */
    public One2OneCourseDetailVO one2OneCourseDetail;
    public ClassCourseTimeVO classCourseTime;
    /**
     * Set in bindHeader to the subject or teacher name plus the course kind. The one-to-one refund
     * button reuses it as the course title.
     */
    private String pageTitle;
    private int headerOffset;
    /**
     * Set from showVideoTab == 1 in updateUi before bindContent runs. Both the adapter constructor
     * and the tab count read it.
     */
    private boolean hasVideoTab = false;
    /**
     * -1 means no tab was requested. Otherwise the intent supplies a code from 101 to 105, which
     * bindContent maps to a real page index.
     */
    private int selectPosition = -1;//指定激活tab
    private View divider;

    /**
     * Page index of each tab, or -1 when the layout has no such tab. Class course with video: 0 to
     * 4 in order. Without video: class 0, homework 1, lecture 2, feedback 3. One-to-one: homework
     * 0, lecture 1, feedback 2. createFragment and onTabSelected compare positions against these,
     * so they must be final before the adapter is created.
     */
    private int classTabIndex = -1;
    private int videoTabIndex = -1;
    private int homeworkTabIndex = -1;
    private int lectureTabIndex = -1;
    private int feedbackTabIndex = -1;

    /**
     * Kept so onTabSelected can call reload and refreshHandout. Both stay null until
     * createFragment builds them.
     */
    private LessonTaskFragment homeworkFragment;
    private HandoutFragment materialsFragment;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // initViews must run first, because it sets courseType and courseId, which the request and
        // the branch below read.
        setContentView(R.layout.activity_lesson);
        initViews();
        setupPageListener();
        registerRefreshReceiver();
        showProgressBar();
        // The indices set here are defaults. For a class course, updateUi reassigns them once
        // showVideoTab is known and before any adapter exists.
        if(courseType == 2){
            requestCourseInfo(0);
            classTabIndex = 0;
            videoTabIndex = -1;
            homeworkTabIndex = 1;
            lectureTabIndex = 2;
            feedbackTabIndex = 3;
        }else{
            requestCourseInfo(1);
            classTabIndex = -1;
            videoTabIndex = -1;
            homeworkTabIndex = 0;
            lectureTabIndex = 1;
            feedbackTabIndex = 2;
        }
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        // Logs the back click before the base class handles the navigation.
        StaticLogUtils.logPageEvent(this, "course_detail", "back_click");
        super.onLeftNaviBtnClick(v);
    }

    /**
     * 注册广播
     */
    private void registerRefreshReceiver(){
        // refreshReceiver handles both actions: REFRESHCOURSE re-requests course info and
        // FINISHLESSONACTIVITY closes the page. onDestroy must unregister it.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.receiver.action.FINISHLESSONACTIVITY");
        iFilter.addAction("android.intent.receiver.action.REFRESHCOURSE");
        registerReceiver(refreshReceiver, iFilter);
    }
    /**
     * 撤销广播
     */
    private void unregisterRefreshReceiver(){
        // Nulling the field after unregistering turns a second call into a no-op instead of a
        // second unregister.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }


    /**
     * Builds every fragment eagerly in its constructor from the current courseType, hasVideoTab
     * and index fields. Later changes to those fields do not rebuild the pages.
     */
    class LessonPagerAdapter extends BaseFragmentPagerAdapter{

        private String[] pageTitles;
        /**
         * Used whenever courseType is not 2. Its order matches the one-to-one indices: homework 0,
         * lecture 1, feedback 2.
         */
        private String[] oneToOneTitles = {"作业", "讲义", "反馈"};
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public LessonPagerAdapter(FragmentManager fm) {
            super(fm);
            // Title order must match the class-course indices. The video title appears only when
            // the video tab index is 1.
            if (hasVideoTab) {
                pageTitles = new String[]{ "课堂", "视频","作业", "讲义" , "反馈"};
            }else{
                pageTitles = new String[]{ "课堂", "作业", "讲义" , "反馈"};
            }
            int count;
            // Page count is 5 or 4 for a class course, depending on the video tab, and always 3
            // otherwise. This matches the count bindContent gives the tab strip.
            if(courseType == 2){
                //班课
                count = pageTitles.length;
            }else{
                count = oneToOneTitles.length;
            }
            for(int i = 0;i< count;i++){
                fragments.add(createFragment(i));
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The same courseType test as the constructor picks the title array, so titles line up
            // with the created pages.
            return courseType == 2 ? pageTitles[position] : oneToOneTitles[position];
        }

        /**
         * Every fragment gets courseType and courseId. Each position below the page count must
         * match one index field, because the fragment is used unconditionally when the arguments
         * are set. The VO placed in the bundle is whatever the field holds when the adapter is
         * built; later updates reach the fragments through bindContent's broadcasts.
         */
        private Fragment createFragment(int position){
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putInt("courseType", courseType);
            bundle.putLong("courseId", courseId);
            if(position == classTabIndex) {//课堂
                fragment = new AttendanceFragment();
                bundle.putSerializable("ClassCourseTimeVO", classCourseTime);
            }else if(position == videoTabIndex) {//视频
                fragment = new LessonVideoFragment();
                bundle.putSerializable("ClassCourseTimeVO", classCourseTime);
            }else if(position == homeworkTabIndex){
                // Stored in fields so onTabSelected can refresh these two pages directly.
                homeworkFragment = new LessonTaskFragment();
                fragment = homeworkFragment;
            }else if(position == lectureTabIndex){
                materialsFragment = new HandoutFragment();
                fragment = materialsFragment;
            }else if(position == feedbackTabIndex){//反馈
                fragment = new CourseFeedbackFragment();
                // For a class course, feedback receives the class VO under "ClassCourseTimeVO".
                // Otherwise it receives the one-to-one VO under "One2OneCourseDetailVO".
                if(courseType == 2){
                    bundle.putSerializable("ClassCourseTimeVO", classCourseTime);
                }else{
                    bundle.putSerializable("One2OneCourseDetailVO", one2OneCourseDetail);
                }
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances, so each position keeps the same fragment object for
            // the adapter's lifetime.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 监听pageIndicator切换
     */
    private void setupPageListener(){
        // Only onPageSelected does work; it forwards the new position to onTabSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Positions are never negative, so a -1 index never matches and absent tabs are skipped. The
     * class, video and feedback tabs re-request course info. The homework and lecture tabs reload
     * their own fragment, and log only when that fragment exists. trackTab receives a 1-based
     * index: homework at position 1 in a class course without video is logged as 2. The video tab
     * logs nothing.
     */
    private void onTabSelected(int position){
        if(position == classTabIndex) {
            trackTab(classTabIndex+1,"课堂");
            if(courseType == 2){
                requestCourseInfo(0);
            }else{
                requestCourseInfo(1);
            }
        }else if(position == videoTabIndex) {

            if(courseType == 2){
                requestCourseInfo(0);
            }else{
                requestCourseInfo(1);
            }
        }else if(position == homeworkTabIndex){
            if (homeworkFragment != null) {
                trackTab(homeworkTabIndex+1,"作业");
                trackAction("home_work_click");
                homeworkFragment.reload();
            }
        }else if(position == lectureTabIndex){
            if(materialsFragment != null){
                trackTab(lectureTabIndex+1,"讲义");
                trackAction("materials_click");
                materialsFragment.refreshHandout();
            }
        }else if(position == feedbackTabIndex){
            trackTab(feedbackTabIndex+1,"反馈");
            trackAction("feedback_click");
            if(courseType == 2){
                requestCourseInfo(0);
            }else{
                requestCourseInfo(1);
            }
        }
    }
    /**
     * Logs a course_detail "action" event whose map carries the course id and type as strings,
     * e.g. courseid "123" and coursetype "2".
     */
    public void trackAction(String action) {
        HashMap<String,String> temp2 = new HashMap<String, String>();
        temp2.put("courseid",courseId+"");
        temp2.put("coursetype",courseType+"");
        StaticLogUtils.logEventWithMap(this, "course_detail", "action", temp2);
    }

    /**
     * Logs a course_detail "tab_click" event with the tab's index and title as strings.
     */
    public void trackTab(int position, String title) {
        HashMap<String,String> temp = new HashMap<String, String>();
        temp.put("index",position+"");
        temp.put("title",title);
        StaticLogUtils.logEventWithMap(this, "course_detail", "tab_click", temp);
    }

    /**
     * 接口请求
     * @param type 0 班课信息, 1 一对一/体验课信息
     */
    private void requestCourseInfo(int type){
        // Parameters start from getParamsBundle, plus courseID. The type doubles as the request
        // flag that updateUi switches on: 0 for class info, 1 for one-to-one info. Any other type
        // sends nothing.
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        String url;
        switch (type){
            case 0:
                url = host + "/v3/student/course/courseinfoclass";
                bundle.putString("courseID", String.valueOf(courseId));
                // Both endpoints are posted with the attached auth id turned off.
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, bundle, null, getDefaultNetworkHandler());
                break;
            case 1:
                url = host + "/v3/student/course/courseinfoone";
                bundle.putString("courseID", String.valueOf(courseId));
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 1, bundle, null, getDefaultNetworkHandler());
                break;
        }
    }

    /**
     * 绑定课程内容,包括tab
     */
    private void bindContent(){
        // The tab strip count (5, 4 or 3) must equal the adapter's page count for the same
        // courseType and hasVideoTab.
        if(courseType == 2){//班课

            if(hasVideoTab ){
                tabStrip.setShowCount(5);
            }else{
                tabStrip.setShowCount(4);
            }
        }else{//1v1,体验课
            tabStrip.setShowCount(3);
        }
        courseHeader.setVisibility(View.VISIBLE);
        // A null adapter means this is the first bind, so the pager, adapter and strip are set up
        // once here. Every later successful response takes the else branch and only broadcasts the
        // new VO.
        if(viewPager.getAdapter() == null){
            // With three one-to-one pages, a limit of 2 keeps every page attached from any
            // position.
            if(courseType == 2)
                viewPager.setOffscreenPageLimit(3);
            else
                viewPager.setOffscreenPageLimit(2);
            LessonPagerAdapter pagerAdapter = new LessonPagerAdapter(getFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            // Example: code 102 on a class course without video finds videoTabIndex -1 and falls
            // back to page 0. Any value other than 101 to 105 reaches setCurrentItem unchanged as
            // a page index.
            if(selectPosition != -1){
                //定位到选择的page
                switch (selectPosition){
                    case 101://课堂
                        if(classTabIndex > -1){
                            selectPosition = classTabIndex;
                        }else{
                            selectPosition = 0;
                        }
                        break;
                    case 102://视频
                        if(videoTabIndex > -1){
                            selectPosition = videoTabIndex;
                        }else{
                            selectPosition = 0;
                        }
                        break;
                    case 103://作业
                        if(homeworkTabIndex > -1){
                            selectPosition = homeworkTabIndex;
                        }else{
                            selectPosition = 0;
                        }
                        break;
                    case 104://讲义
                        if(lectureTabIndex > -1){
                            selectPosition = lectureTabIndex;
                        }else{
                            selectPosition = 0;
                        }
                        break;
                    case 105://反馈
                        if(feedbackTabIndex > -1){
                            selectPosition = feedbackTabIndex;
                        }else{
                            selectPosition = 0;
                        }
                        break;
                }
                // false jumps to the page without the scroll animation.
                viewPager.setCurrentItem(selectPosition, false);
            }else{
                // With no explicit tab requested, a finished course (status 3) opens on a later
                // tab and other statuses open on the first tab. In the one-to-one layout position
                // 2 is feedback. In the class layout feedback is position 3, or 4 with the video tab.
                if(courseType == 2) {
                    // A null VO returns early, which skips making tabLine and viewPager visible at
                    // the end of the method.
                    if (classCourseTime == null) {
                        return;
                    }

                    if (classCourseTime.status == 3) {
                        viewPager.setCurrentItem(feedbackTabIndex, false);
                    } else {
                        viewPager.setCurrentItem(0, false);
                    }
                }else{
                    // updateUi can call this with a null one-to-one VO. In that case the adapter
                    // is built but the pager stays hidden.
                    if (one2OneCourseDetail == null) {
                        return;
                    }
                    if (one2OneCourseDetail.status == 3) {
                        viewPager.setCurrentItem(2, false);
                    } else {
                        viewPager.setCurrentItem(0, false);
                    }
                }
            }

        }else{
            // setPackage limits delivery to this app's own receivers. A class course also sends
            // "class_course_calltheroll" before the general detail update.
            if (courseType == 2) {
                if (classCourseTime == null) {
                    return;
                }
                sendBroadcast(new Intent().setAction("class_course_calltheroll").setPackage(getPackageName()).putExtra("ClassCourseTimeVO", classCourseTime));
                sendBroadcast(new Intent().setAction("intent.action.receiver.course.detail").setPackage(getPackageName()).putExtra("ClassCourseTimeVO", classCourseTime));//更新各模块状态
            } else {
                if (one2OneCourseDetail == null) {
                    return;
                }
                sendBroadcast(new Intent().setAction("intent.action.receiver.course.detail").setPackage(getPackageName()).putExtra("One2OneCourseDetailVO", one2OneCourseDetail));
            }
        }
        // Reached only when a VO is present. Before this point the tabs and pager stay hidden
        // while the request is pending.
        tabLine.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        // headerOffset holds 53dp converted to pixels.
        headerOffset = DensityUtil.dip2px(this,53);
        imgLoadEngine = AsyncImgLoadEngine.getInstance();
        courseHeader = (RelativeLayout) findViewById(R.id.rl_courseHeader);
        tabLine = findViewById(R.id.tabLine);
        // A missing extra yields 0 for both values. A courseType of 0 therefore takes the
        // one-to-one path.
        courseId = getIntent().getLongExtra("courseId",0);
        courseType = getIntent().getIntExtra("courseType",0);
        // The hasExtra check keeps -1 ("no tab requested") when the extra is absent.
        if(getIntent().hasExtra("selectPosition")){
            selectPosition = getIntent().getIntExtra("selectPosition",-1);
        }
        viewPager = (RefreshDisableScrollViewPager) findViewById(R.id.viewPager);
        teacherName= (TextView) findViewById(R.id.tv_teacher_name);
        subjectView = (TextView) findViewById(R.id.tv_subject);
		divider = findViewById(R.id.line);
        lessonStatus = (TextView) findViewById(R.id.tv_lessonStatus);
        courseTitle = (TextView) findViewById(R.id.tv_classCourseTitle);
        messageButton = (ImageView) findViewById(R.id.iv_teacher_message);
        callButton = (ImageView) findViewById(R.id.iv_teacher_tell);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerTabs);
        // Styles the tab strip: unselected text uses color_66, selected text and the underline use
        // font_blue, and the indicator is 2dp high with a 10dp offset.
        tabStrip.isShowRecIndicator = false;
        tabStrip.setTextColor(getResources().getColor(R.color.color_66));
        tabStrip.setIndicatorOffset(DensityUtil.dip2px(this, 10));
        tabStrip.setTextSize(DensityUtil.sp2px(this, 15));
        tabStrip.setIndicatorHeight(DensityUtil.dip2px(this,2));
        tabStrip.setHighlightColor(0);
        tabStrip.setCheckTextColor(getResources().getColor(R.color.font_blue));
        tabStrip.setUnderLineColorUp(R.color.font_blue);
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String reqUrl,
                            Bundle argBundle, String result, boolean isUseCache) {
        // The raw result string is parsed whatever baseResult holds. A JSONException is only
        // printed, which leaves the UI unchanged. The progress bar is hidden in both cases before
        // the status is checked, and any status other than 200 shows the server's message as a
        // toast.
        super.updateUi(baseResult, flag, reqUrl, argBundle, result, isUseCache);
        try {
            JSONObject json = new JSONObject(result);
            switch (flag) {
                case 0://班课信息
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        classCourseTime = ClassCourseTimeVO.buildFromJson(json.optJSONObject("data"));
                        // Status 4 replaces the whole content with the empty view and only sets
                        // the title. A null VO in the class path does nothing further.
                        if(classCourseTime != null && classCourseTime.status==4){
                            showEmptyView();
                            setNaviHeadTitle(classCourseTime.courseTitle);

                        }else if(classCourseTime != null){
                            if(classCourseTime.showVideoTab == 1){
                                hasVideoTab = true;
                            }else{
                                hasVideoTab = false;
                            }
                            // The indices must be set before bindContent, because the adapter
                            // built there reads them to decide which fragment goes at each
                            // position.
                            if(hasVideoTab){
                                classTabIndex = 0;
                                videoTabIndex = 1;
                                homeworkTabIndex = 2;
                                lectureTabIndex = 3;
                                feedbackTabIndex = 4;
                            }else{
                                classTabIndex = 0;
                                videoTabIndex = -1;
                                homeworkTabIndex = 1;
                                lectureTabIndex = 2;
                                feedbackTabIndex = 3;
                            }
                            bindContent();
                            bindHeader();
                        }
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                case 1://1v1
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        // One-to-one: status 4 shows the empty view titled by the subject or the
                        // teacher name. Any other result, including a null VO, goes to bindContent
                        // and bindHeader, which handle the null themselves.
                        one2OneCourseDetail = One2OneCourseDetailVO.buildFromjson(json.optJSONObject("data"));
                        if(one2OneCourseDetail !=null && one2OneCourseDetail.status == 4){
                            showEmptyView();
                            if(courseType == 1) {

                                setNaviHeadTitle(one2OneCourseDetail.subject +"·一对一");
                            }else{
                                setNaviHeadTitle(one2OneCourseDetail.teacherName+"·体验课");

                            }
                        }else{
                            bindContent();
                            bindHeader();
                        }
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every child of llContentAll and adds the empty layout with the no-course icon and
     * message in their place.
     */
    private void showEmptyView() {
        LinearLayout llContent = (LinearLayout) findViewById(R.id.llContentAll);
        llContent.removeAllViews();
        View v = View.inflate(this, R.layout.empty_view, null);
        ImageView emptyIcon = (ImageView) v.findViewById(R.id.iv_empty_icon);
        TextView emptyTitle = (TextView) v.findViewById(R.id.tvTitle);
        emptyIcon.setImageResource(R.drawable.empty_no_course);
        emptyTitle.setText("该课程不存在");
        llContent.addView(v);
    }


    /**
     * REFRESHCOURSE re-requests whichever endpoint courseType selects, and the reply comes back
     * through updateUi. FINISHLESSONACTIVITY goes through the overridden finish, which may
     * broadcast a list refresh first.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent !=null){
                if(intent.getAction().equals("android.intent.receiver.action.REFRESHCOURSE")){
                    if(courseType == 2) {
                        requestCourseInfo(0);
                    }else{
                        requestCourseInfo(1);
                    }
                }else if(intent.getAction().equals("android.intent.receiver.action.FINISHLESSONACTIVITY")){
                    finish();
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Removes the pending countdown (what 1) and progress (what 10000) messages, so those
        // queued messages are not handled after destroy.
        unregisterRefreshReceiver();
        countdownHandler.removeMessages(1);
        progressHandler.removeMessages(10000);
        super.onDestroy();
    }



    /**
     * 绑定课程头部信息
     */
    private void bindHeader(){

        // Class course: the "更多" button appears when a complaint link exists or the status is 0,
        // which matches the two entries onRightNaviBtnClick can build.
        if(courseType == 2){//班课
            if(classCourseTime !=null){

                if(!StringUtil.isEmpty(classCourseTime.complaintLinkUrl) || classCourseTime.status==0){
                    setNaviRightButton("更多");
                }

                teacherName.setText(classCourseTime.teacherName);
                subjectView.setText("·" + classCourseTime.subject);

                // Measuring with UNSPECIFIED gives each text view its natural single-pass width.
                // The divider gets name + subject + 50dp, but never less than 150dp. Example at
                // density 2: 120px + 90px + 100px = 310px, which beats 300px, so 310px is used.
                int spec=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                teacherName.measure(spec,spec);
                int courseWidth=teacherName.getMeasuredWidth();
                subjectView.measure(spec, spec);
                int subjectWidth  = subjectView.getMeasuredWidth();
                int width=  courseWidth + subjectWidth + DensityUtil.dip2px(this,50);
                Log.d("lesson_debug","lesson_debug tv_teacher_name.getMeasuredWidth()--width:"+teacherName.getMeasuredWidth()+"--"+width);
                if(width>DensityUtil.dip2px(this,150)){
                    divider.getLayoutParams().width = width;
                }else{
                    divider.getLayoutParams().width=DensityUtil.dip2px(this,150);
                }
                //设置点击事件
                messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Appending "" turns the id and name into strings; a null name becomes
                        // "null".
                        ActivityLauncher.openChatWithTypeAndMobile(LessonActivity.this, (classCourseTime.teacherId + ""), (classCourseTime.teacherName + ""), 1, true);
                    }
                });
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On confirm, ACTION_CALL is tried first. A SecurityException, such as a
                        // missing call permission, falls back to ACTION_DIAL, which opens the
                        // dialer with the number filled in. Afterwards the Dialog held in the
                        // clicked view's tag is dismissed if present.
                        DialogUtils.createCancelableDialog(LessonActivity.this, "提示", "是否确定拨打" + classCourseTime.teacherName + "老师的电话?\n" + classCourseTime.teacherPhone, "立即拨打", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent callPhoneIntent = new Intent(Intent.ACTION_CALL);
                                callPhoneIntent.setData(Uri.parse("tel:" + classCourseTime.teacherPhone));
                                try {
                                    startActivity(callPhoneIntent);
                                } catch (SecurityException e) {
                                    startActivity(new Intent(Intent.ACTION_DIAL, callPhoneIntent.getData()));
                                }
                                Dialog dialog = (Dialog) v.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }, null);
                    }
                });

                // Background by status: 0 waiting, 5 in class, 3 finished, 1 set out, 2 arrived, 4
                // cancelled. Any other value keeps the previous background. A finished course gets
                // bg_commit2 only when studentCommentStatus is 0 and isCommentCourse is 1;
                // otherwise it gets bg_commit.
                lessonStatus.setText(classCourseTime.statusText);
                if(classCourseTime.status == 0){// 待上课
                    lessonStatus.setBackgroundResource(R.drawable.bg_daishangke);
                }else if(classCourseTime.status == 5){//上课中
                    lessonStatus.setBackgroundResource(R.drawable.bg_classing);
                }else if(classCourseTime.status == 3){// 已结课
                    if(classCourseTime.studentCommentStatus==0){
                        if(classCourseTime.isCommentCourse == 1){//已评价
                            lessonStatus.setBackgroundResource(R.drawable.bg_commit2);
                        }else{
                            lessonStatus.setBackgroundResource(R.drawable.bg_commit);
                        }
                    }else{
                        lessonStatus.setBackgroundResource(R.drawable.bg_commit);
                    }

                }
                else if(classCourseTime.status == 1) { //  已出发
                    lessonStatus.setBackgroundResource(R.drawable.bg_setout);
                }
                else if(classCourseTime.status == 2){//  已到达
                    lessonStatus.setBackgroundResource(R.drawable.bg_arrived);
                }
                else if(classCourseTime.status == 4) { // 已取消
                    lessonStatus.setBackgroundResource(R.drawable.bg_cancel);
                }

                // The subtitle is the month and day from the course timestamp, then the time
                // region.
                courseTitle.setText(TimeUtils.formatMonthDay(classCourseTime.courseDateTimestamp) + " " + classCourseTime.timeRegion);
                setNaviHeadTitle(classCourseTime.courseTitle);
            }
        }else{//1v1,体验课
            if(one2OneCourseDetail != null){
                // One-to-one: the "更多" button is always shown, because the menu may still hold
                // address or refund entries. The nav bar shows only the course kind, while
                // pageTitle keeps the longer title for the refund page.
                setNaviRightButton("更多");
                if(courseType == 1){//一对一
                    pageTitle = one2OneCourseDetail.subject+"·一对一";
                    setNaviHeadTitle("一对一");
                }else{//体验课
                    pageTitle = one2OneCourseDetail.teacherName+"·体验课";
                    setNaviHeadTitle("体验课");
                }
                //设置点击事件
                messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityLauncher.openChatWithTypeAndMobile(LessonActivity.this, (one2OneCourseDetail.teacherID + ""), (one2OneCourseDetail.teacherName + ""), 1, true);
                    }
                });
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.createCancelableDialog(LessonActivity.this, "提示", "是否确定拨打" + one2OneCourseDetail.teacherName + "老师的电话?\n" + one2OneCourseDetail.teacherPhone, "立即拨打", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent callPhoneIntent = new Intent(Intent.ACTION_CALL);
                                callPhoneIntent.setData(Uri.parse("tel:" + one2OneCourseDetail.teacherPhone));
                                try {
                                    startActivity(callPhoneIntent);
                                } catch (SecurityException e) {
                                    startActivity(new Intent(Intent.ACTION_DIAL, callPhoneIntent.getData()));
                                }
                                Dialog dialog = (Dialog) v.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }, null);
                    }
                });

                courseTitle.setText(TimeUtils.formatMonthDay(one2OneCourseDetail.courseDateTimestamp) + " " + one2OneCourseDetail.timeRegion);
                teacherName.setText(one2OneCourseDetail.teacherName);
                subjectView.setText("·" + one2OneCourseDetail.subject);
                lessonStatus.setText(one2OneCourseDetail.statusText);

                // Same status-to-background mapping as the class branch, checked in a different
                // order.
                if (one2OneCourseDetail.status == 0) {// 待上课
                    lessonStatus.setBackgroundResource(R.drawable.bg_daishangke);
                } else if (one2OneCourseDetail.status == 1) { //  已出发
                    lessonStatus.setBackgroundResource(R.drawable.bg_setout);
                } else if (one2OneCourseDetail.status == 2) {//  已到达
                    lessonStatus.setBackgroundResource(R.drawable.bg_arrived);
                } else if (one2OneCourseDetail.status == 3) {// 已结课
                    if(one2OneCourseDetail.studentCommentStatus==0){
                        if(one2OneCourseDetail.isCommentCourse == 1){//已评价
                            lessonStatus.setBackgroundResource(R.drawable.bg_commit2);
                        }else{
                            lessonStatus.setBackgroundResource(R.drawable.bg_commit);
                        }
                    }else{
                        lessonStatus.setBackgroundResource(R.drawable.bg_commit);
                    }
                } else if (one2OneCourseDetail.status == 4) { // 已取消
                    lessonStatus.setBackgroundResource(R.drawable.bg_cancel);

                } else if (one2OneCourseDetail.status == 5) {//上课中
                    lessonStatus.setBackgroundResource(R.drawable.bg_classing);
                }
            }
        }
    }

    /**
     * Each menu entry is added only when its condition holds, and the list is passed on even if
     * empty. Class course: complaint needs a link; refund needs status 0 or 5 and isCanRefund
     * other than 1. One-to-one: address needs both lat and lng; complaint needs a link; refund
     * needs a status other than 3 and 4, and isCanRefund other than 1.
     */
    @Override
    public void onRightNaviBtnClick(View v) {
        if(courseType == 2){
            if(classCourseTime !=null){
                List<PopupWindowUtils.ButtonVO> voList = new ArrayList<PopupWindowUtils.ButtonVO>();
                if(!StringUtil.isEmpty(classCourseTime.complaintLinkUrl)) {
                    PopupWindowUtils.ButtonVO btnVO2 = new PopupWindowUtils.ButtonVO();
                    btnVO2.text = "投诉";
                    btnVO2.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String,String> temp = new HashMap<String, String>();
                            temp.put("courseid",classCourseTime.courseID+"");
                            temp.put("teacherid",classCourseTime.teacherId+"");
                            StaticLogUtils.logEventWithMap(LessonActivity.this, "course_detail", "complaint_click", temp);
                            ActivityLauncher.openWebPage(LessonActivity.this, classCourseTime.complaintLinkUrl, "在线投诉");
                        }
                    };
                    voList.add(btnVO2);
                }
                if((classCourseTime.status == 0 || classCourseTime.status == 5) && classCourseTime.isCanRefund != 1){
                    PopupWindowUtils.ButtonVO btnVO3= new PopupWindowUtils.ButtonVO();
                    btnVO3.text="退款";
                    btnVO3.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies the class VO into a CourseListVO for the refund page. The
                            // teacher id becomes a string and the date uses the short format.
                            CourseListVO vo = new CourseListVO();
                            vo.courseID = classCourseTime.courseID;
                            vo.avatar = classCourseTime.teacherHeadPic;
                            vo.name = classCourseTime.teacherName;
                            vo.teacherID = String.valueOf(classCourseTime.teacherId);
                            vo.teacherPhone = classCourseTime.teacherPhone;
                            vo.courseTitle = classCourseTime.courseTitle;
                            vo.type = courseType;
                            vo.courseDate = TimeUtils.formatShortDate(classCourseTime.courseDateTimestamp);
                            vo.timeCourse = classCourseTime.timeRegion;
                            vo.addr = classCourseTime.address;
                            HashMap<String,String> temp = new HashMap<String, String>();
                            temp.put("courseid",vo.courseID+"");
                            temp.put("teacherid",vo.teacherID+"");
                            StaticLogUtils.logEventWithMap(LessonActivity.this, "course_detail", "refund_click", temp);
                            ActivityLauncher.openCourseRefund(LessonActivity.this, vo);
                        }
                    };
                    voList.add(btnVO3);
                }
                PopupWindowUtils.showBoxedMenu(this, v, PopupWindowUtils.DisplayPosition.BOTTOM, voList);
            }
        }else{
            if(one2OneCourseDetail !=null){
                List<PopupWindowUtils.ButtonVO> voList = new ArrayList<PopupWindowUtils.ButtonVO>();

                if(!TextUtils.isEmpty(one2OneCourseDetail.lat)&&!TextUtils.isEmpty(one2OneCourseDetail.lng)) {
                    PopupWindowUtils.ButtonVO btnVO1 = new PopupWindowUtils.ButtonVO();
                    btnVO1.text = "授课地址";
                    btnVO1.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Double.valueOf throws on non-numeric lat or lng text; the exception
                            // is printed, so the tap opens nothing.
                            try {
                                ActivityLauncher.openClassAddress(LessonActivity.this,
                                        Double.valueOf(one2OneCourseDetail.lat), Double.valueOf(one2OneCourseDetail.lng), one2OneCourseDetail.address);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    voList.add(btnVO1);
                }

                if(!StringUtil.isEmpty(one2OneCourseDetail.complaintLinkUrl)) {
                    PopupWindowUtils.ButtonVO btnVO2 = new PopupWindowUtils.ButtonVO();
                    btnVO2.text = "投诉";
                    btnVO2.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String,String> temp = new HashMap<String, String>();
                            temp.put("courseid",one2OneCourseDetail.courseID+"");
                            temp.put("teacherid",one2OneCourseDetail.teacherID+"");
                            StaticLogUtils.logEventWithMap(LessonActivity.this, "course_detail", "complaint_click", temp);
                            ActivityLauncher.openWebPage(LessonActivity.this, one2OneCourseDetail.complaintLinkUrl, "在线投诉");
                        }
                    };
                    voList.add(btnVO2);
                }

                if(one2OneCourseDetail.status != 3 && one2OneCourseDetail.status != 4 && one2OneCourseDetail.isCanRefund != 1){
                    PopupWindowUtils.ButtonVO btnVO3= new PopupWindowUtils.ButtonVO();
                    btnVO3.text="退款";
                    btnVO3.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CourseListVO vo = new CourseListVO();
                            vo.courseID = one2OneCourseDetail.courseID;
                            vo.avatar = one2OneCourseDetail.teacherHeadPic;
                            vo.name = one2OneCourseDetail.teacherName;
                            vo.teacherID = String.valueOf(one2OneCourseDetail.teacherID);
                            vo.teacherPhone = one2OneCourseDetail.teacherPhone;
                            // Uses pageTitle from bindHeader, e.g. the subject followed by "·一对一",
                            // instead of a server title.
                            vo.courseTitle = pageTitle;
                            vo.type = courseType;
                            vo.courseDate = TimeUtils.formatShortDate(one2OneCourseDetail.courseDateTimestamp);
                            vo.timeCourse = one2OneCourseDetail.timeRegion;
                            vo.addr = one2OneCourseDetail.address;
                            HashMap<String,String> temp = new HashMap<String, String>();
                            temp.put("courseid",vo.courseID+"");
                            temp.put("teacherid",vo.teacherID+"");
                            StaticLogUtils.logEventWithMap(LessonActivity.this, "course_detail", "refund_click", temp);
                            ActivityLauncher.openCourseRefund(LessonActivity.this, vo);
                        }
                    };
                    voList.add(btnVO3);
                }

                PopupWindowUtils.showBoxedMenu(this, v, PopupWindowUtils.DisplayPosition.BOTTOM, voList);
            }
        }
    }

    /**
     * Counts countdown messages and is never reset, so each activity instance re-requests at most
     * three times. countdownFinished makes the progress trigger start that loop only once.
     */
    private int refreshCount = 0;
    private boolean countdownFinished = false;

    /**
     * msg.obj must be a ClassingProgress; its progress and text are pushed into its own bar and
     * time view. The first time progress reaches 0 with the text "00:00:00", the countdown loop
     * starts immediately.
     */
    Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ClassingProgress classingProgressVO = (ClassingProgress) msg.obj;
            classingProgressVO.progressBar.setProgress(classingProgressVO.progress);
            classingProgressVO.timeView.setText(classingProgressVO.progressText);
            if(classingProgressVO.progress == 0 && "00:00:00".equals(classingProgressVO.progressText) && !countdownFinished){
                countdownHandler.sendEmptyMessage(1);
                countdownFinished = true;
            }
        }
    };

    /**
     * 上课中时每20秒重新请求课程信息,最多3次
     */
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // With an in-class course (status 5), the first message requests at once and schedules
            // the next in 20000 ms. Messages 2 and 3 repeat this at 20s and 40s; message 4 at 60s
            // finds a count of 4 and stops. The chain also stops as soon as the status is no
            // longer 5.
            refreshCount ++;
            if(refreshCount <= 3){
                if(courseType == 2 && classCourseTime != null && classCourseTime.status == 5){
                    requestCourseInfo(0);
                    countdownHandler.sendEmptyMessageDelayed(msg.what, 20000);
                }else if(one2OneCourseDetail != null && one2OneCourseDetail.status == 5){
                    requestCourseInfo(1);
                    countdownHandler.sendEmptyMessageDelayed(msg.what,20000);
                }
            }
        }
    };
    @Override
    public void finish() {
        // When the course is in class (status 5), an unscoped "CoursingListFragmentrefreshData"
        // broadcast is sent before closing. The receiver-triggered finish also passes through
        // here.
        if(courseType == 2){
            if(classCourseTime != null && classCourseTime.status == 5)
                sendBroadcast(new Intent("CoursingListFragmentrefreshData"));
        }else{
            if(one2OneCourseDetail != null && one2OneCourseDetail.status == 5)
                sendBroadcast(new Intent("CoursingListFragmentrefreshData"));
        }
        super.finish();
    }
}
