/*
 * Shows a month calendar of courses with the course list for one selected day beneath it. Each
 * full load is two chained requests: loadData(1) fetches the days of the shown month that have
 * courses and marks them, and its successful response calls loadData(0), which fetches the course
 * list for selectedDate. Both responses arrive in updateUi, told apart by the flag passed as the
 * request code. selectedDate is the shared state: today on start, the first day of the month after
 * a month change, or a clicked day in the shown month; tapping a listed course opens its detail
 * screen.
 */
package com.galravo.enjoystudy.activity.course;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseScheduleVO;
import com.galravo.enjoystudy.widget.KCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CourseScheduleAdapter;
import unnamed.ActivityLauncher;
import unnamed.DateUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * 课程日历(Activity)
 * 
 */
public class CourseSchedulesActivity extends BaseActivity {
    
    /** 日历控件 */
    private KCalendar calendar;
    
    /** 显示年月 */
    private TextView showMonthText;
    
    /** 上个月 */
    private TextView lastMonthText;
    
    /** 下个月 */
    private TextView nextMonthText;
    
    /** 当前选中的日期 */
    private String selectedDate;
    
    /** 列表为空时显示的文本 */
    private TextView emptyText;
    
    /** 列表（选中日期的课程列表） */
    private ListView listView;
    
    /** 列表对应的adapter */
    private CourseScheduleAdapter adapter;
    
    /** 课程列表数据(当前选中的日期作为条件) */
    private List<CourseScheduleVO> courseList = new ArrayList<CourseScheduleVO>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseschedules);
        initData();
    }
    
    /**
     * selectedDate must be set before initViews, because initViews starts loadData(1), whose
     * response chains into a list request that sends selectedDate.
     */
    public void initData() {
        setNaviHeadTitle("课程日历");
        selectedDate = DateUtils.formatDate(new Date());
        initViews();
        setListeners();
    }
    
    public void initViews() {
        lastMonthText = (TextView) findViewById(R.id.calendar_lastmonthtxt);
        nextMonthText = (TextView) findViewById(R.id.calendar_nextmonthtxt);
        showMonthText = (TextView) findViewById(R.id.calendar_showmonthtxt);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        calendar = (KCalendar) findViewById(R.id.calendar);
        calendar.init(false);
        listView = (ListView) findViewById(R.id.activity_courseschedules_listview);
        // 初始化adapter
        adapter = new CourseScheduleAdapter(this, listView, courseList);
        // The header and both neighbour labels are filled from the calendar's own year and month,
        // so the calendar must already be found and initialised here.
        showMonthText.setText(StringUtil.formatYearMonth(calendar.getCalendarYear(), calendar.getCalendarMonth()));
        updateLastMonthText();
        updateNextMonthText();
        listView.setAdapter(adapter);
        // 根据当前月份去加载数据
        loadData(1);
    }
    
    // 更新上个月月份
    public void updateLastMonthText() {
        // January's previous month is December, so the label is the fixed text "12月" rather than a
        // formatted value; other months pass month − 1 with -1 as the year argument, e.g. shown
        // month 5 gives formatYearMonth(-1, 4).
        if (calendar.getCalendarMonth() == 1) lastMonthText.setText("12月");
        else lastMonthText.setText(StringUtil.formatYearMonth(-1, calendar.getCalendarMonth() - 1));
    }
    
    // 更新下个月月份
    public void updateNextMonthText() {
        // Mirrors the previous-month rule: December wraps to the fixed text "01月", and any other
        // month formats month + 1.
        if (calendar.getCalendarMonth() == 12) nextMonthText.setText("01月");
        else nextMonthText.setText(StringUtil.formatYearMonth(-1, calendar.getCalendarMonth() + 1));
    }
    
    public void setListeners() {
        // 日历日期点击事件监听（选中某天日期）
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                // Takes the text between the first and last dash of the clicked day string as its
                // month, so a string shaped year-03-day yields 3.
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                // The grid also shows spill-over days from adjacent months; a difference of 1, or
                // −11 across the January/December boundary, marks a previous-month day and the
                // click is ignored, e.g. shown month 1 and clicked month 12 give 1 − 12 = −11.
                if ((calendar.getCalendarMonth() - month) == 1 // 上个月的日期
                        || (calendar.getCalendarMonth() - month) == -11) {
                    return;
                }
                else if ((month - calendar.getCalendarMonth()) == 1 // 下个月的日期
                        || (month - calendar.getCalendarMonth()) == -11) {
                    // Next-month days are ignored the same way, e.g. shown month 12 and clicked
                    // month 1 give 1 − 12 = −11.
                    return;
                } // 正常模式
                else {
                    // Only a day inside the shown month becomes the selection; highlights are
                    // cleared before the new one is drawn so the earlier one does not stay, and
                    // only the list request is sent, leaving the month marks as they are.
                    selectedDate = dateFormat;
                    calendar.removeAllBgColor();
                    calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_select);
                    // 根据当前选中的日期去加载数据
                    loadData(0);
                }
            }
        });
        // 设置月份变化监听
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            
            @Override
            public void onDateChanged(int year, int month, boolean isNext) {
                // On a month change the header and neighbour labels are recomputed, then the whole
                // chain reloads: marks for the new month, then the list for its first day.
                showMonthText.setText(StringUtil.formatYearMonth(year, month));
                updateLastMonthText();
                updateNextMonthText();
                // The chained list request uses the first day of the newly shown month.
                java.util.Calendar firstDay = java.util.Calendar.getInstance();
                // java.util.Calendar months are zero-based, hence month − 1; the calendar widget's
                // month is treated as one-based throughout this class.
                firstDay.set(calendar.getCalendarYear(), calendar.getCalendarMonth() - 1, 1);
                selectedDate = DateUtils.formatDate(firstDay.getTime());
                // 根据当前月份去加载数据
                loadData(1);
            }
        });
        // 列表项点击事件监听（进入课程详情页面）
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads from the adapter built over courseList; a null item
                // opens nothing.
                CourseScheduleVO vo = (CourseScheduleVO) parent.getItemAtPosition(position);
                if (vo != null) ActivityLauncher.openCourseDetail(CourseSchedulesActivity.this, vo.type, vo.courseID);
            }
        });
    }
    
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        // Flag 0 is the day's course list and flag 1 the month's marked days, matching the request
        // codes passed in loadData.
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        try {
            JSONObject json = new JSONObject(jsonResult);
            // 网络请求回调
            switch (flag) {
                // 加载课程列表数据
                case 0:
                    // The loading bar shown by loadData(1) stays up through the chained list
                    // request and is hidden here, whatever the status.
                    hideLoadingBar();
                    if (json.optInt("status") == 200) {
                        // The list is cleared and refilled in place, because the adapter was built
                        // around this same courseList instance.
                        courseList.clear();
                        JSONArray jsonArray = json.optJSONObject("data").optJSONArray("courseInfoList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            courseList.add(CourseScheduleVO.buildFromJson(jsonArray.optJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        // For a day with no courses the server's message text is shown in place of
                        // the list.
                        if (courseList.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(json.optString("message"));
                        }
                        else emptyText.setVisibility(View.INVISIBLE);
                    }
                    else showToast(json.optString("message"));
                    break;
                // 课程日历数据加载
                case 1:
                    if (json.optInt("status") == 200) {
                        JSONArray courseDayArray = json.optJSONObject("data").optJSONArray("courseDayList");
                        ArrayList<String> dates = new ArrayList<String>();
                        for (int i = 0; i < courseDayArray.length(); i++) {
                            dates.add(courseDayArray.optString(i));
                        }
                        // The marks are added before the list request starts, so the calendar dots
                        // appear even if the list request then fails.
                        calendar.addMarks(dates, 0);
                        // 课程列表加载
                        loadData(0);
                    }
                    else {
                        // A failed calendar request ends the chain, so the loading bar is hidden
                        // here; no list request follows.
                        hideLoadingBar();
                        showToast(json.optString("message"));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A response that does not parse is logged, the loading bar is hidden, and the screen
            // keeps its previous state.
            e.printStackTrace();
            hideLoadingBar();
        }
    }
    
    /** 上个月点击 */
    public void onCalendarLastMonthClick(View v) {
        // Changes only the calendar; label and data refresh are done in the onDateChanged
        // listener.
        calendar.lastMonth();
    }
    
    /** 下个月点击 */
    public void onCalendarNextMonthClick(View v) {
        calendar.nextMonth();
    }
    
    /**
     * Type 0 posts the day's course list for selectedDate; type 1 shows the loading bar and posts
     * the month whose marks to fetch. Each call builds a fresh proxy and parameter bundle, and the
     * default network handler routes the response to updateUi with the same code.
     */
    protected void loadData(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        String url = null;
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 0:
                // 课程列表接口（根据日期）
                url = host + "/v3/student/course/getcourseday";
                // Today's formatted date, the first day of a newly shown month, or the last string
                // received from a calendar click in the shown month.
                bundle.putString("date", selectedDate);
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, bundle, null, handler);
                break;
            case 1:
                // 课程日历点加载接口
                showLoadingBar();
                url = host + "/v3/student/course/getcoursecalendar";
                request.setNeedAttachedAuthId(false);
                int month = calendar.getCalendarMonth();
                // Months below 10 get a leading zero, so month 3 is sent as year-03 and month 11
                // as year-11.
                String monthStr = month < 10 ? "0" + month : "" + month;
                bundle.putString("month", calendar.getCalendarYear() + "-" + monthStr);
                request.requestPost(url, 1, bundle, null, handler);
            default:
                break;
        }
    }
}
