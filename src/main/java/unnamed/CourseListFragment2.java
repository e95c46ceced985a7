/*
 * Shows a month calendar and, under it, a pull-to-refresh list of the courses for the selected
 * day. Two endpoints feed it, and both replies land in updateUi: flag 0 carries one day's courses
 * and flag 1 carries per-day calendar status. Start-up only asks for calendar status; that reply
 * supplies the server's today, selects it and then triggers the first course load. Calendar taps,
 * auto-selection, pull-to-refresh and a broadcast each change selectedDate and reload. When a
 * class begins, a per-course Timer in pollTimers re-fetches the day until that course reports
 * status 3 or the timer runs out, and every reload path cancels all such timers first.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.DateVO;
import com.galravo.enjoystudy.vo.MarkVO;
import com.galravo.enjoystudy.widget.KCalendar;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListFragment2 extends BaseFragment implements PullListView.PullListViewListener,
        CourseScheduleAdapter2.OnCourseStatusListener {
    private TextView emptyWarnText;
    private KCalendar calendar;
    private TextView lastMonthText;
    private TextView nextMonthText;
    private TextView dateText;
    private PullListView courseListView;
    /**
     * Backing list shared with courseAdapter; updateUi clears and refills it in place, so the
     * adapter keeps seeing the same list object.
     */
    private ArrayList<CourseVO> courses = new ArrayList<CourseVO>();
    private CourseScheduleAdapter2 courseAdapter;
    /**
     * Both hold yyyy-MM-dd strings and start as the device's date in initViews; todayDate is
     * replaced by the server's value once calendar status arrives.
     */
    private String selectedDate;
    private String todayDate;
    private CourseRefreshReceiver refreshReceiver;
    private int loadMoreMode = 0;
    /**
     * One polling Timer per course ID. Entries are added and cleared on the UI thread and removed
     * from inside timer threads, which a ConcurrentHashMap allows without extra locking.
     */
    private Map<Long,Timer> pollTimers = new ConcurrentHashMap<>();
    /**
     * Counts month flips for this fragment instance and is sent as cnt with each page-flip event.
     */
    private int calendarChangeCount = 0;

    /**
     * Starts polling the selected day's courses for a course that has begun, unless a timer
     * already exists for that ID. The task first runs after 100 ms and then every 20 s. Runs with
     * runCount 0 to 3 each call loadCourses, so loads happen at about 0.1, 20.1, 40.1 and 60.1 s.
     * The fifth run, near 80.1 s, cancels the timer and drops it from the map.
     */
    @Override
    public void onClassBegin(final long courseID,int type) {

        if(!pollTimers.containsKey(courseID)){
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                int runCount = 0;
                @Override
                public void run() {
                    if(runCount > 3){
                        if(timer!=null){
                            timer.cancel();
                        }
                        pollTimers.remove(courseID);
                    }else{
                        loadCourses();
                        runCount++;
                    }

                }
            },100,20000);
            // This map entry is what the duplicate check above, cancelAllPolling and updateUi use
            // to find the timer.
            pollTimers.put(courseID, timer);
        }
    }


    /**
     * Stops every polling timer and empties the map. Each reload path calls it before loadCourses,
     * so polling only resumes through a later onClassBegin.
     */
    public void cancelAllPolling(){
        if(pollTimers != null && pollTimers.size() > 0){
            for(Timer timer : pollTimers.values()){
                if(timer!=null){
                    timer.cancel();
                }
            }
            pollTimers.clear();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coursinglist, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist by now, so widgets can be bound. The status request is sent without a
        // date range, which the flag-1 branch of updateUi treats as the start-up call: it selects
        // the server's today and loads that day's courses.
        if (activity != null) {
                initViews();
                loadCalendarStatus("", "",1);

        }
    }



    /**
     * Asks for the courses of selectedDate, and the reply reaches updateUi with flag 0. It is
     * called both on the UI thread and from polling timer threads. When logged out it sends
     * nothing, and the list stays as it is.
     */
    public void loadCourses() {
        if (activity != null && activity.isLogin()) {
            RequestNetworkProxy request = new RequestNetworkProxy(activity);
            Bundle bundle = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            bundle.putString("date", selectedDate);
            String url = activity.host + "/v3/student/course/getcoursedayv4";
            request.setNeedAttachedAuthId(false);
            request.requestPost(url, 0, bundle, null, handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // Login is re-checked each time the fragment resumes, so the login prompt in emptyView
            // is shown only while logged out.
            if (activity.isLogin()) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void initViews() {
        initEmptyView();
        setNaviLeftBackButton();
        setNaviHeadTitle("课程表");
        // Both dates start from the device clock until the calendar-status reply supplies the
        // server's date.
        selectedDate = todayDate = DateUtils.formatTime(new Date(), "yyyy-MM-dd");
        emptyWarnText = (TextView) getView().findViewById(R.id.tv_emptywarn);
        calendar = (KCalendar) getView().findViewById(R.id.kcalendar);
        calendar.init(false);
        lastMonthText = (TextView) getView().findViewById(R.id.tv_lastmonth);
        nextMonthText = (TextView) getView().findViewById(R.id.tv_nextmonth);
        dateText = (TextView) getView().findViewById(R.id.tv_date);
        courseListView = (PullListView) getView().findViewById(R.id.fragment_couringlist_pullListView);
        // Only pull-to-refresh is enabled, and it routes to onRefresh; load-more and auto-load are
        // off.
        courseListView.setPullLoadEnable(false);
        courseListView.setPullRefreshEnable(true);
        courseListView.supportAutoLoad(false);
        courseListView.setPullListViewListener(this);
        // This fragment is passed as the adapter's listener, so class starts reported by the
        // adapter arrive in onClassBegin.
        courseAdapter = new CourseScheduleAdapter2(activity, courseListView, courses, 2, this);
        courseListView.setAdapter(courseAdapter);
        // Lets other screens request a reload by sending this action; the receiver is unregistered
        // in onDestroy.
        refreshReceiver = new CourseRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CoursingListFragmentrefreshData");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        // A tap selects the day, moves the highlight to it, restarts course loading and logs the
        // tapped date.
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                selectedDate = dateFormat;
                CourseListFragment2.this.calendar.removeAllBgColor();
                CourseListFragment2.this.calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_select2);
                cancelAllPolling();
                loadCourses();
                HashMap<String,String> temp = new HashMap<String,String>();
                temp.put("date", dateFormat);
                StaticLogUtils.logEventWithMap(activity,"course","calendar_click",temp);
            }
        });
        // Auto-selection changes the day and reloads like a tap, but it neither moves the
        // highlight nor logs an event.
        calendar.setOnAotuSelectListener(new KCalendar.OnAutoSelectListener() {
            @Override
            public void onAutoSelect(String date) {
                selectedDate = date;
                cancelAllPolling();
                loadCourses();
            }
        });
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onDateChanged(int year, int month, boolean isNext) {
                // Runs whenever the calendar moves to another month.
                calendarChangeCount++;
                dateText.setText(StringUtil.formatYearMonth(year, month));
                // Grows the header text to 130 % around its centre over 500 ms; it snaps back
                // afterwards because fill-after is off.
                ScaleAnimation sa = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                sa.setFillAfter(false);
                sa.setDuration(500);
                dateText.startAnimation(sa);
                updateLastMonthText();
                updateNextMonthText();
                String beginDate = DateUtils.getMonthFirstDay(year,month);
                String endDate = DateUtils.getMonthLastDay(year,month);
                // Passing an explicit range puts beginDate in the request, so the flag-1 reply
                // only refreshes the marks and does not reset the selected day.
                loadCalendarStatus(beginDate,endDate,1);
                HashMap<String,String> temp = new HashMap<String,String>();
                String bi;
                String ei;
                String action;
                if (isNext) {
                    bi = "2";
                    ei = "1";
                    action = "calendar_page_right";
                } else {
                    bi = "1";
                    ei = "2";
                    action = "calendar_page_left";
                }
                temp.put("bi",bi);
                temp.put("ei",ei);
                temp.put("cnt",calendarChangeCount+"");
                StaticLogUtils.logEventWithMap(activity,"course", action,temp);
            }
        });
    }

    /**
     * Requests per-day status for a date range, and the reply reaches updateUi with flag 1. Empty
     * bounds are left out of the request, as on start-up. If building or sending the request
     * throws, the progress bar is hidden so it is not left showing.
     */
    public void loadCalendarStatus(String beginDate,String enDate ,int type) {
        if (activity != null && activity.isLogin()) {
            try {
                RequestNetworkProxy request = new RequestNetworkProxy(activity);
                Bundle bundleParams = activity.getParamsBundle();
                if (!StringUtil.isEmpty(beginDate)){
                    bundleParams.putString("beginDate", beginDate);
                }
                if (!StringUtil.isEmpty(enDate)){
                    bundleParams.putString("endDate", enDate);
                }
                bundleParams.putString("type", type+"");
                String url = activity.host + "/v3/student/course/getcoursecalendarstatus";
                request.requestPost(url, 1, bundleParams, null, getDefaultNetworkHandler());
            } catch (Exception e) {
                if (activity != null) {
                    activity.hideProgressBar();
                }
                e.printStackTrace();
            }
        }

    }

    /**
     * 更新上个月的文本控件
     */
    public void updateLastMonthText() {
        // January wraps to the literal label 12月. Other months format month - 1, so month 5 gives
        // the label for month 4.
        if(calendar.getCalendarMonth() == 1){
            lastMonthText.setText("12月");
        }else{
            lastMonthText.setText(StringUtil.formatYearMonth(-1, calendar.getCalendarMonth()-1));
        }

    }


    /**
     * 更新下个月的文本控件
     */

    public void updateNextMonthText() {
        // December wraps to 1月; otherwise month + 1 is formatted, so month 7 gives the label for
        // month 8.
        if(calendar.getCalendarMonth() == 12){
            nextMonthText.setText("1月");
        }else{
            nextMonthText.setText(StringUtil.formatYearMonth(-1, calendar.getCalendarMonth()+1));
        }
    }


    public View emptyView; // 空视图

    /**
     * Fills the shared empty layout with course-specific texts and turns its action button into a
     * login button.
     */
    public void initEmptyView() {
        emptyView = getView().findViewById(R.id.emptyView);

        emptyView.findViewById(R.id.layout_contactemptyview_ll_toptitle).setVisibility(View.VISIBLE);
        ((TextView) emptyView.findViewById(R.id.layout_contactemptyview_tv_toptitle)).setText("课程");
        ((ImageView) emptyView.findViewById(R.id.layout_contactemptyview_iv_icon)).setImageResource(R.drawable.empty_nologin_course);

        ((TextView) emptyView.findViewById(R.id.tvTitle)).setText("没有登录");
        ((TextView) emptyView.findViewById(R.id.tvContent))
                .setText("登录后即可查看自己的课程，为已经上过课的老师打分，浏览每天详细的课程计划");
        Button button = (Button) emptyView.findViewById(R.id.btn_gotosearchteacher);
        button.setText("登录");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets this flag on the application object before opening login.
                getMyApplication().loginFromCourse = true;
                ActivityLauncher.openLogin(getActivity());
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the course list, not the calendar marks.
        cancelAllPolling();
        loadCourses();

    }

    @Override
    public void onLoadMore(int type) {

    }

    /**
     * Handles both requests of this fragment: flag 0 rebuilds the course list and flag 1 applies
     * calendar status. Nothing happens once the fragment has no activity.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
                            boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        if (activity != null) {
            activity.hideProgressBar();
            if (flag == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // The list is refilled only on a 200 reply; any other status keeps the
                    // previous courses and only shows the server's message.
                    if (jsonObject.optInt("status") == 200) {
                        JSONObject json = jsonObject.optJSONObject("data");

                        courses.clear();
                        JSONArray datas = json.optJSONArray("courseInfoList");
                        long serverTime = json.optLong("serverTime");
                        if (datas != null && datas.length() > 0) {
                            // One local clock reading is taken for the whole batch, so every
                            // course shares the same localTime and serverTime pair.
                            long localTime = System.currentTimeMillis();
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject jobj = datas.optJSONObject(i);
                                CourseVO courseListVO = CourseVO.buildFromJson(jobj);
                                courseListVO.localTime = localTime;
                                courseListVO.serverTime = serverTime;
                                courses.add(courseListVO);
                                // A polled course that now reports status 3 stops its polling;
                                // other polled courses keep their timers.
                                if(pollTimers.containsKey(courseListVO.courseID) && courseListVO.status == 3){
                                    Timer timer = pollTimers.get(courseListVO.courseID);
                                    if(timer!=null){
                                        timer.cancel();
                                    }
                                    pollTimers.remove(courseListVO.courseID);
                                }
                            }
                        }
                        // Countdown threads from the previous list are told to stop by clearing
                        // their running flag, and the map is emptied before the adapter redraws.
                        if (courseAdapter != null && courseAdapter.countdownTimers != null
                                && courseAdapter.countdownTimers.size() > 0) {
                            for(ClassingProgressThread thead : courseAdapter.countdownTimers.values()){
                                thead.running = false;
                            }
                            courseAdapter.countdownTimers.clear();
                        }
                        courseAdapter.notifyDataSetChanged();
                    } else {
                            showToast(jsonObject.optString("message"));
                    }
                    stopPullRefresh();
                    // The warning reflects whatever list remains, including the unchanged one
                    // after a non-200 status.
                    if (courses != null && courses.size() > 0) {
                        emptyWarnText.setVisibility(View.GONE);
                    } else {
                        emptyWarnText.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    stopPullRefresh();
                    // On a parse error the pull spinner is still stopped, and the warning follows
                    // the current list size.
                    emptyWarnText.setVisibility(courses.size() > 0 ? View.GONE : View.VISIBLE);
                }
            } else if (flag == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    if (jsonObject.optInt("status") == 200) {
                        JSONObject json = jsonObject.optJSONObject("data");
                        if (json != null) {
                            // The server's date replaces the device date used until now.
                            todayDate = json.optString("todayDate");
                            Date thisday = DateUtils.parseDate(todayDate,"yyyy-MM-dd");
                            // An unparsable date falls back to the device clock when marking today
                            // on the calendar.
                            if (thisday == null) {
                                thisday = new Date();
                            }
                            calendar.setThisday(thisday);
                            // Only a request without beginDate, such as the start-up call, sets
                            // the header, jumps to today and loads courses; month-page requests
                            // skip this block.
                            if(bundle!=null && !bundle.containsKey("beginDate")){
                                String[] dd = todayDate.split("-");
                                if(dd!=null && dd.length==3){
                                    String month = dd[1];
                                    // Drops a leading zero, so month 03 becomes 3, while 10 has
                                    // its zero at index 1 and stays 10.
                                    if(month!=null && month.contains("0") && month.indexOf("0")==0){
                                        month = month.replace("0","");
                                    }
                                    dateText.setText(dd[0]+"年"+month+"月");
                                }
                                // The calendar is reset only when the server's day differs from
                                // the current selection.
                                if(!todayDate.equals(selectedDate)){
                                    selectedDate = json.optString("todayDate");
                                    calendar.rersetByDay(selectedDate);
                                }
                                // Course loading waits until here, so the first list is fetched
                                // for the server's today.
                                cancelAllPolling();
                                loadCourses();
                            }
                            JSONArray jsonArray = json.optJSONArray("dateStatusList");
                            if(jsonArray!=null && jsonArray.length() > 0){
                                List<DateVO> dateVOs = new ArrayList<DateVO>();
                                for(int i = 0;i < jsonArray.length();i++){
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                    DateVO dateVO = new DateVO();
                                    dateVO.date = jsonObject1.optString("date");
                                    dateVO.todayDate = todayDate;
                                    // A day without a status defaults to 3, which gets no mark
                                    // below.
                                    dateVO.status = jsonObject1.optInt("status",3);
                                    dateVOs.add(dateVO);
                                }

                                // Old marks are removed only when new statuses arrived; an absent
                                // or empty list leaves the current marks in place.
                                if(dateVOs!=null && dateVOs.size() > 0){
                                    calendar.removeAllMarks();
                                    ArrayList<MarkVO> markVOs = new ArrayList<MarkVO>();
                                    ArrayList<String> dates  = new ArrayList<String>();
                                    for(int i = 0;i < dateVOs.size();i++){
                                        // Statuses 1, 2 and 4 get their own label and background.
                                        // Any other value except 3 still adds a MarkVO with no
                                        // text or background set here.
                                        if(dateVOs.get(i).status != 3){
                                            MarkVO markVO = new MarkVO();
                                            if(dateVOs.get(i).status == 1){
                                                markVO.text = "待办";
                                                markVO.backgroundRes = R.drawable.bg_daiban;
                                            }else if(dateVOs.get(i).status == 2){
                                                markVO.text = "";
                                                markVO.backgroundRes = R.drawable.calendar_finish;
                                            }else if(dateVOs.get(i).status == 4){
                                                markVO.text = "有课";
                                                markVO.backgroundRes = R.drawable.bg_hascourse;
                                            }
                                            markVOs.add(markVO);
                                            dates.add(dateVOs.get(i).date);
                                        }
                                    }
                                    // dates and markVOs are filled together, so each date pairs
                                    // with the mark at the same index.
                                    calendar.addMarks(dates, 0, markVOs);
                                }
                            }


                        }
                    } else {

                        showToast(jsonObject.optString("message"));

                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Posts to the list view's queue, so stopping the spinner and setting the refresh time run on
     * the UI thread after the current work.
     */
    public void stopPullRefresh() {
        courseListView.post(new Runnable() {
            @Override
            public void run() {
                courseListView.stopRefresh();
                courseListView.stopLoadMore();
                courseListView.setRefreshTime("刚刚");
                courseListView.notifyLoadMore(loadMoreMode == 1);
            }
        });

    }

    @Override
    protected void updateListViewWhenIdle() {
        // Redraws the rows through the adapter whenever the base class reports that the list is
        // idle.
        super.updateListViewWhenIdle();
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from initViews and stops all polling, so no timer calls
        // loadCourses after destruction.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        cancelAllPolling();
        super.onDestroy();
    }

    class CourseRefreshReceiver extends BroadcastReceiver {
        private CourseRefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the action registered in initViews.
            if (intent != null && "CoursingListFragmentrefreshData".equals(intent.getAction())) {
                boolean returnToday = intent.getBooleanExtra("returnToday",false);
                // With returnToday set, the calendar jumps back to the last known today, and the
                // header and neighbour-month labels are redrawn to match.
                if(returnToday){
                    selectedDate = todayDate;
                    calendar.rersetByDay(selectedDate);
                    dateText.setText(StringUtil.formatYearMonth(calendar.getCalendarYear(), calendar.getCalendarMonth()));
                    updateLastMonthText();
                    updateNextMonthText();
                }

                // Status is reloaded for the month the calendar shows after any jump. This range
                // includes beginDate, so the flag-1 reply does not reset the selection; the
                // explicit loadCourses below refreshes the list.
                String beginDate = DateUtils.getMonthFirstDay(calendar.getCalendarYear(),calendar.getCalendarMonth());
                String lastDate = DateUtils.getMonthLastDay(calendar.getCalendarYear(),calendar.getCalendarMonth());

                loadCalendarStatus(beginDate,lastDate,1);
                cancelAllPolling();
                loadCourses();
            }
        }
    }
}
