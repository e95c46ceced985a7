/*
 * Paged list of the student's courses, either unfinished (type 0) or finished (type 1), chosen by
 * the "type" argument. onActivityCreated builds the views and requests page 1. Pull-to-refresh,
 * load-more and the "UnFinishAndFinishCourseListFragmentRefreshData" broadcast all go through
 * requestCourseList. Its POST result comes back in updateUi as request id 0. updateUi replaces or
 * extends the courses list shared with CourseScheduleAdapter2 and records hasMore and the two
 * course flags. It then picks an empty state: type 0 swaps an empty tip or teacher-suggestion view
 * into contentContainer, and type 1 shows the layout's emptyview when the list is empty. initViews
 * must run before any response arrives, because it sets listView, adapter, contentContainer and,
 * for type 1, emptyView.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.EmptyWarnVO;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未完成/已完成的课程列表
 */
public class CourseListFragment3 extends BaseFragment implements
        PullListView.PullListViewListener {
    private PullListView listView;
    private View emptyView;
    private CourseScheduleAdapter2 adapter;
    /**
     * One-based page number sent as "p"; it is reset to 1 by refresh, broadcast and first load,
     * and incremented only when the server reported more pages.
     */
    private int page = 1;
    /**
     * Copy of the server's "isMore"; 0 means no further page, and stopListRefresh enables the
     * load-more footer only when it equals 1.
     */
    private int hasMore = 0;
    /**
     * Same list instance the adapter displays; updateUi edits it in place and then notifies the
     * adapter.
     */
    private ArrayList<CourseVO> courses = new ArrayList<CourseVO>();
    private int courseType =0;// 0--未完成，1--已完成
    /**
     * Registered in initViews and unregistered in onDestroy; the broadcast forces a reload from
     * page 1.
     */
    private RefreshReceiver refreshReceiver; //刷新数据 广播
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unfinishandfinishcourse,container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without the base class's activity reference, nothing is initialised and no request is
        // made.
        if(activity == null) return;

        Bundle arguments = getArguments();
        if(arguments != null){
            // Missing key keeps 0, the unfinished list.
            courseType = arguments.getInt("type", 0);
        }

        initViews();

        // Page 1 makes the response replace the list instead of appending to it.
        page = 1;
        requestCourseList();

    }
    public void requestCourseList(){
        // A logged-out user gets no request, so updateUi never runs and the list and refresh
        // indicators stay as they are.
        if(activity == null || !activity.isLogin()) return;
        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        // Both values are sent as strings; request id 0 passed to requestPost is the case handled
        // in updateUi.
        bundle.putString("type","" + courseType);
        bundle.putString("p", "" + page);
        String url = activity.host + "/v3/student/course/studentcourselist";
        request.setNeedAttachedAuthId(false);
        request.requestPost(url, 0, bundle, null, handler);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    public void initViews(){
        // Only the finished list uses the layout's emptyview, so initEmptyView runs only for type
        // 1.
        if(courseType == 0)
            setNaviHeadTitle("未完成");
        else {
            initEmptyView();//初始化空界面
            setNaviHeadTitle("已完成");
        }
        setNaviLeftButton(R.drawable.back_icon);

        // Container into which handleEmptyState adds and removes its empty-state views above the
        // list.
        contentContainer = (FrameLayout)this.getView().findViewById(R.id.fragment_unfinishandfinishcourse_content);

        listView = (PullListView)this.getView().findViewById(R.id.fragment_unfinishandfinishcourse_pullListView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(this);

        // The adapter receives the courses list itself, so changes to courses show after
        // notifyDataSetChanged.
        adapter = new CourseScheduleAdapter2(activity, listView, courses, courseType, null);
        listView.setAdapter(adapter);

        //注册刷新数据广播器
        if(refreshReceiver != null){
            getActivity().unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UnFinishAndFinishCourseListFragmentRefreshData");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onRefresh() {
        page = 1;
        requestCourseList();
    }

    @Override
    public void onLoadMore(int i) {
        // With no more pages only the footer is stopped; otherwise the next page is fetched, e.g.
        // page 2 with isMore 1 requests p=3.
        if(hasMore == 0){
            stopListRefresh();
        }else{
            page++;
            requestCourseList();
        }
    }

    @Override
    protected void updateUi(BaseResult result, final int id,
                            String url, Bundle params, String data, boolean cached) {
        super.updateUi(result, id, url, params, data, cached);
        if(activity == null) return;
        activity.hideProgressBar();

        switch (id) {
            case 0:
                try{
                    JSONObject json = new JSONObject(data);
                    int status = json.optInt("status");
                    if(status == 200){
                        JSONObject obj = json.optJSONObject("data");

                        // Both flags are overwritten on every successful response and decide which
                        // empty state handleEmptyState or updateEmptyTip shows.
                        hasTeachingCourse = (obj.optInt("isHaveTeachingCourse") == 1);
                        hasTeachedCourse = (obj.optInt("isHaveTeachedCourse") == 1);

                        hasMore = obj.optInt("isMore");
                        // Page 1 clears the list so a refresh replaces it; later pages append to
                        // what is already loaded.
                        if(page == 1){
                            courses.clear();
                        }
                        JSONArray items = obj.optJSONArray("courseList");
                        if(items != null && items.length() > 0){
                            // One timestamp is taken per response and stored in every course of
                            // that page as localTime.
                            long nowTime = System.currentTimeMillis();
                            for(int i = 0; i < items.length(); i++){
                                JSONObject item = items.optJSONObject(i);
                                CourseVO vo = CourseVO.buildFromJson(item);
                                vo.localTime = nowTime;
                                courses.add(vo);
                            }
                        }
                        // After a first-page load the old rows are gone, so every countdown thread
                        // in the adapter is told to stop through its running flag and the map is
                        // emptied.
                        if(page == 1 && adapter != null && adapter.countdownTimers != null && adapter.countdownTimers.size() > 0){
                            for(ClassingProgressThread thread : adapter.countdownTimers.values()){
                                thread.running = false;
                            }

                            adapter.countdownTimers.clear();
                        }
                        adapter.notifyDataSetChanged();

                        // Type 0 switches between the list and the dynamically added empty views;
                        // type 1 only updates the texts of the layout's emptyview.
                        if(courseType == 0){
                            handleEmptyState(obj);
                        }else{
                            updateEmptyTip(obj);
                        }
                    }else{
                        // On a non-200 status the server message is shown as a toast and the list
                        // is left unchanged.
                        showToast(json.optString("message"));
                    }
                    // The refresh and load-more indicators are stopped after both success and
                    // error statuses, and also in the catch block.
                    stopListRefresh();

                    // For the finished list, emptyView visibility follows the list size after this
                    // response, whatever the status.
                    if(courseType == 1){
                        if(courses != null && courses.size() > 0){
                            emptyView.setVisibility(View.GONE);
                        }else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    stopListRefresh();
                }

                // After a first page with items, the list scrolls back to the top after 200 ms,
                // through a Handler bound to the calling thread's looper.
                if(page == 1 && courses != null && courses.size() > 0){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }
                    }, 200);
                }
                break;
        }
    }
    /**
     * Sets up the finished list's emptyview with a fixed icon, title, text and search button; an
     * OutOfMemoryError is caught and ignored, leaving whatever was set before it.
     */
    public void initEmptyView() {
        emptyView = this.getView().findViewById(R.id.emptyview);
        try {
            ImageView emptyIt = (ImageView) emptyView.findViewById(R.id.layout_contactemptyview_iv_icon);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) emptyIt.getLayoutParams();
            // Pushes the icon 50dp down from its layout position.
            params2.topMargin = DensityUtil.dip2px(activity, 50);
            emptyIt.setLayoutParams(params2);
            emptyIt.setImageResource(R.drawable.empty_no_class);

            emptyTitle = (TextView) emptyView.findViewById(R.id.tvTitle);
            emptyTitle.setText("您还没有上过课");

            emptyContent = (TextView) emptyView.findViewById(R.id.tvContent);
            emptyContent.setGravity(Gravity.LEFT);
            emptyContent.setText("课程结束后将会显示在这里，您可以找到某个已结束的课程，给老师打分并且书写评价");

            Button btn_gotosearch = (Button)emptyView.findViewById(R.id.btn_gotosearchteacher);
            btn_gotosearch.setText("现在去找老师");
            // Opens MainFrameTabActivity with the teacher-list extra; CLEAR_TOP with SINGLE_TOP
            // reuses an existing instance and removes activities above it.
            btn_gotosearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //已完成 模块找老师
                    if(activity != null){
                        Intent intent = new Intent(activity,MainFrameTabActivity.class);
                        intent.putExtra("ACTION_CHANGE_TO_TEACHER_LIST","ACTION_CHANGE_TO_TEACHER_LIST");
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
        } catch (OutOfMemoryError error) {
        }
    }
    private TextView emptyTitle,emptyContent;
    private FrameLayout contentContainer;
    /**
     * Replaces the default empty texts set in initEmptyView with server tips; it needs emptyTitle
     * and emptyContent, which only initEmptyView assigns.
     */
    public void updateEmptyTip(JSONObject obj){
        JSONObject item1 = obj.optJSONObject("noCourseTip");
        EmptyWarnVO noCourseTip = null;
        if(item1 != null){
            noCourseTip = EmptyWarnVO.buildFromJson(item1);//没有在教课程提示
        }
        JSONObject item2 = obj.optJSONObject("noTeachedCourseTip");
        EmptyWarnVO noTeachedCourseTip = null;
        if(item2 != null){
            noTeachedCourseTip = EmptyWarnVO.buildFromJson(item2);//没有已学课程提示
        }

        // Neither flag set uses noCourseTip, and teaching-only uses noTeachedCourseTip; when
        // hasTeachedCourse is true the texts stay as they are. Empty tip fields also keep the
        // existing text.
        if(!hasTeachingCourse && !hasTeachedCourse) {//没有已学课程

            if(noCourseTip != null){
                if(!StringUtil.isEmpty(noCourseTip.tipTitle)){
                    emptyTitle.setText(noCourseTip.tipTitle);
                }
                if(!StringUtil.isEmpty(noCourseTip.tipBody)){
                    emptyContent.setText(noCourseTip.tipBody);
                }
            }

        }else if( hasTeachingCourse && !hasTeachedCourse){

            if(noTeachedCourseTip != null){
                if(!StringUtil.isEmpty(noTeachedCourseTip.tipTitle)){
                    emptyTitle.setText(noTeachedCourseTip.tipTitle);
                }
                if(!StringUtil.isEmpty(noTeachedCourseTip.tipBody)){
                    emptyContent.setText(noTeachedCourseTip.tipBody);
                }
            }
        }
    }
    private View teacherEmptyView, emptyTipView;
    /**
     * Three outcomes: no courses at all shows the generic empty tip, taught courses without a
     * current one show the teacher-suggestion view, and any current course removes both views and
     * shows the list. Exceptions are only printed.
     */
    public void handleEmptyState(JSONObject obj){
        try{
            JSONObject item1 = obj.optJSONObject("noCourseTip");//课程提示

            if(!hasTeachingCourse && !hasTeachedCourse){//没有在教课程,没有已学课程
                String tipTitle = "", tipBody = "";
                if(item1 != null){
                    // optString yields "" for a missing field, and the fallbacks are "" too, so
                    // the tip view may show empty texts.
                    tipTitle = item1.optString("tipTitle");
                    tipBody = item1.optString("tipBody");
                }
                if(teacherEmptyView != null){
                    contentContainer.removeView(teacherEmptyView);
                    teacherEmptyView = null;
                }
                // The title and body come from the tipTitle and tipBody of noCourseTip; the first
                // argument is passed as given.
                showEmptyCourseView("课程", tipTitle, tipBody, "现在去找老师", new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(activity != null){
                            // Unlike the finished list's button, this one broadcasts
                            // ACTION_CHANGE_TO_TEACHER_LIST instead of starting an activity.
                            activity.sendBroadcast(new Intent("ACTION_CHANGE_TO_TEACHER_LIST"));
                        }
                    }
                });
            }else if(!hasTeachingCourse && hasTeachedCourse){//没有在教课程，有已学课程

                if(emptyTipView != null){
                    contentContainer.removeView(emptyTipView);
                    emptyTipView = null;
                }

                // If noTeachingCourseTip is absent, no view is shown in this branch, and the list
                // keeps its current visibility.
                JSONObject item2 = obj.optJSONObject("noTeachingCourseTip");//老师提示
                if(item2 != null){
                    String tipTitle = item2.optString("tipTitle");
                    String tipBody = item2.optString("tipBody");
                    ArrayList<TeacherVO> teachers = null;
                    JSONArray array = item2.optJSONArray("teacherList");
                    // A missing or empty teacherList becomes an empty list, which makes
                    // showTeacherEmptyView offer the search button instead of teacher rows.
                    if(array != null && array.length() > 0){
                        teachers = new ArrayList<TeacherVO>();
                        for(int j = 0; j < array.length(); j++){
                            JSONObject teacherItem = array.optJSONObject(j);
                            TeacherVO vo = TeacherVO.buildFromJson(teacherItem);
                            teachers.add(vo);
                        }
                    }else{
                        teachers = new ArrayList<TeacherVO>();
                    }
                    showTeacherEmptyView(tipTitle, tipBody, teachers);
                }
            }else{
                if(teacherEmptyView != null){
                    contentContainer.removeView(teacherEmptyView);
                    teacherEmptyView = null;
                }
                if(emptyTipView != null){
                    contentContainer.removeView(emptyTipView);
                    emptyTipView = null;
                }
                // Reached when there is a current course, or in any case where hasTeachingCourse
                // is true.
                listView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Hides the list with INVISIBLE, so it keeps its layout space, and removes the teacher view so
     * only one empty view is in the container; the tip view is inflated once and reused on later
     * calls.
     */
    public void showEmptyCourseView(String tipTitle, String title, String content, String btnTxt, View.OnClickListener clickListener){
        listView.setVisibility(View.INVISIBLE);

        if(teacherEmptyView != null){
            contentContainer.removeView(teacherEmptyView);
            teacherEmptyView = null;
        }

        if(emptyTipView == null){
            try{
                emptyTipView = View.inflate(getActivity(), R.layout.layout_contactemptyview, null);
                contentContainer.addView(emptyTipView);
            }catch(OutOfMemoryError e){
            }
        }

        emptyTipView.setVisibility(View.VISIBLE);
        ImageView emptyIcon = (ImageView)emptyTipView.findViewById(R.id.layout_contactemptyview_iv_icon);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) emptyIcon.getLayoutParams();
        params2.topMargin = DensityUtil.dip2px(activity, 50);
        emptyIcon.setLayoutParams(params2);
        emptyIcon.setImageResource(R.drawable.empty_no_course);

        TextView emptytitle = (TextView)emptyTipView.findViewById(R.id.tvTitle);
        emptytitle.setText(title);

        TextView emptyContent = (TextView)emptyTipView.findViewById(R.id.tvContent);
        emptyContent.setGravity(Gravity.LEFT);
        emptyContent.setText(content);

        Button btn_gotosearchteacher = (Button)emptyTipView.findViewById(R.id.btn_gotosearchteacher);
        btn_gotosearchteacher.setText(btnTxt);
        btn_gotosearchteacher.setOnClickListener(clickListener);
    }

    /**
     * Counterpart of showEmptyCourseView: it removes the tip view and reuses a single teacher
     * view, filling llContacts with one row per non-null teacher.
     */
    public void showTeacherEmptyView(String title, String content, ArrayList<TeacherVO> teachers){
        listView.setVisibility(View.INVISIBLE);
        if(emptyTipView != null){
            contentContainer.removeView(emptyTipView);
            emptyTipView = null;
        }

        if(teacherEmptyView == null){
            try{
                teacherEmptyView = View.inflate(getActivity(), R.layout.layout_contactemptyview, null);
                contentContainer.addView(teacherEmptyView);
            }catch(OutOfMemoryError e){
            }
        }

        teacherEmptyView.setVisibility(View.VISIBLE);
        ImageView emptyIcon = (ImageView)teacherEmptyView.findViewById(R.id.layout_contactemptyview_iv_icon);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) emptyIcon.getLayoutParams();
        params2.topMargin = DensityUtil.dip2px(activity, 50);
        emptyIcon.setLayoutParams(params2);
        emptyIcon.setImageResource(R.drawable.empty_no_course);

        TextView emptytitle = (TextView)teacherEmptyView.findViewById(R.id.tvTitle);
        emptytitle.setText(title);

        TextView emptyContent = (TextView)teacherEmptyView.findViewById(R.id.tvContent);
        emptyContent.setGravity(Gravity.LEFT);
        emptyContent.setText(content);

        Button btn_gotosearchteacher = (Button)teacherEmptyView.findViewById(R.id.btn_gotosearchteacher);
        // The default button and divider are hidden first, and the block at the end shows the
        // button again only when there are no teachers.
        btn_gotosearchteacher.setVisibility(View.GONE);

        View line = teacherEmptyView.findViewById(R.id.layout_contactemptyview_view_line);
        line.setVisibility(View.GONE);

        LinearLayout llContacts = (LinearLayout)teacherEmptyView.findViewById(R.id.llContacts);
        llContacts.setVisibility(View.VISIBLE);
        // The view is reused across responses, so rows from an earlier call are cleared before new
        // ones are added.
        llContacts.removeAllViews();

        for(int i = 0; i < teachers.size(); i++){
            final TeacherVO teacherVO = teachers.get(i);
            if(teacherVO != null){
                LinearLayout v = (LinearLayout)View.inflate(getActivity(), R.layout.item_course_user, null);
                // Each row's first child is taken as the avatar ImageView and its second child as
                // the name TextView.
                ImageView iv = (ImageView)v.getChildAt(0);
                // Requests a thumbnail sized 70dp by 70dp in pixels and shows it as a circle.
                AsyncImgLoadEngine.getInstance().displayCircleImage(
                        BitmapUtil.getThumbnailUrl(teacherVO.teacherHeadPic, DensityUtil.dip2px(getActivity(), 70), DensityUtil.dip2px(getActivity(), 70)),
                        iv,
                        ((BaseActivity)getActivity()).bLoadingLvImage,
                        MyApplication.getInstance().getScaledAvatar(),
                        true);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A teacher with isOffline 1 gets the offline dialog; any other value
                        // opens the teacher detail.
                        if(teacherVO.isOffline == 1){
                            DialogUtils.showTeacherOfflineDialog(getActivity());
                        }else{
                            ActivityLauncher.openTeacherDetail(getActivity(), teacherVO.teacherID);
                        }
                    }
                });
                TextView tv = (TextView)v.getChildAt(1);
                tv.setText(teacherVO.teacherName);

                llContacts.addView(v);
                // Params are read after addView, because LinearLayout assigns default
                // LinearLayout.LayoutParams when adding the inflated row; weight 1 splits the
                // width evenly, e.g. three teachers take a third each.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)v.getLayoutParams();
                layoutParams.weight = 1.0f;//平均分
                v.setLayoutParams(layoutParams);
            }
        }

        // The row loop above already ran; this only decides whether the rows or the search button
        // are visible.
        if(teachers != null && teachers.size() > 0){
            llContacts.setVisibility(View.VISIBLE);
            btn_gotosearchteacher.setVisibility(View.GONE);
        }else{
            llContacts.setVisibility(View.GONE);
            line.setVisibility(View.GONE);

            btn_gotosearchteacher.setVisibility(View.VISIBLE);
            btn_gotosearchteacher.setText("现在去找老师");
            btn_gotosearchteacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(activity != null){
                        activity.sendBroadcast(new Intent("ACTION_CHANGE_TO_TEACHER_LIST"));
                    }
                }
            });
        }

    }
    /**
     * Both flags start false and are rewritten from each status-200 response.
     */
    private boolean hasTeachingCourse,hasTeachedCourse = false;//hasTeachingCourse 有在教课程 hasTeachedCourse 有已学课程
    /**
     * Posts to the list's queue so the stop calls run on the UI thread after pending work,
     * whatever thread calls this.
     */
    public void stopListRefresh() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                // The load-more footer stays enabled only when the last response reported isMore
                // 1.
                listView.notifyLoadMore(hasMore == 1);
            }
        });
    }

    @Override
    protected void updateListViewWhenIdle() {
        // Besides the base class behaviour, the adapter is notified so its visible rows are
        // redrawn.
        super.updateListViewWhenIdle();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getActivity() still returns the host.
        if(refreshReceiver != null){
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * Triggers the same page-1 reload as pull-to-refresh; a null intent, a null action or any
     * other action is ignored.
     */
    class RefreshReceiver extends BroadcastReceiver {
        private RefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            String action = intent.getAction();
            if(action == null) return;
            if("UnFinishAndFinishCourseListFragmentRefreshData".equals(action)){
                page = 1;
                requestCourseList();
            }
        }
    }

}
