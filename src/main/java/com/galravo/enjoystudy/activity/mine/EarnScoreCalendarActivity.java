/*
 * Shows a month calendar of sign-in records together with a day count and a streak counter.
 * onCreate formats the device date, wires the calendar and the close button, and requests sign-in
 * detail with code 100. updateUi handles each reply: it stores the counters and the server date,
 * positions the calendar, turns each record into a mark on its date, and calls updateDayViews to
 * draw the numbers. Paging the calendar sets monthTitle and repeats the same request for that year
 * and month, so an empty monthTitle means the first load.
 */
package com.galravo.enjoystudy.activity.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.EarnScoreCalenderVO;
import com.galravo.enjoystudy.vo.MarkVO;
import com.galravo.enjoystudy.widget.EarnScoreKCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class EarnScoreCalendarActivity extends BaseActivity {
    private EarnScoreKCalendar calendar;
    private ImageView closeButton;
    private TextView dayText;
    private TextView dateText;
    private TextView hundredsText;
    private TextView tensText;
    private TextView onesText;

    /**
     * Header date in the yyyy年MM月dd日 pattern. onCreate sets it from the device clock, and each
     * successful reply replaces it with the server's currentDateTime.
     */
    private String currentDate;
    /**
     * Day-of-month part (dd日) of the server date, appended to the year-month text when the
     * calendar is paged. It stays empty until the first reply arrives.
     */
    private String dayLabel = "";
    private int titleShowDays;
    /**
     * Streak length from the reply, which updateDayViews splits into separate digit views.
     */
    private int continuityDays;
    /**
     * Empty until the user pages the calendar. updateUi and updateDayViews test it to tell the
     * first load from later ones.
     */
    private String monthTitle = "";
    /**
     * Reused across replies. It is cleared and refilled only when a reply carries at least one
     * record.
     */
    private ArrayList<EarnScoreCalenderVO> signDetails = new ArrayList<EarnScoreCalenderVO>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnscore_calender);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        currentDate = formatter.format(curDate);

        initViews();
        showProgressBar();
        // The first request sends year 0 and month 0. Later requests come from the calendar
        // listener with the paged year and month.
        loadSignIn(100, 0, 0);
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        dayText = (TextView) findViewById(R.id.txt_day);
        dateText = (TextView) findViewById(R.id.txt_date);
        hundredsText = (TextView) findViewById(R.id.txt_seriesday_hundred);
        tensText = (TextView) findViewById(R.id.txt_seriesday_ten);
        onesText = (TextView) findViewById(R.id.txt_seriesday_one);
        calendar = (EarnScoreKCalendar) findViewById(R.id.kcalendar);
        // Each month change rebuilds the title from the year-month text plus dayLabel and reloads
        // that month. Because monthTitle is now non-empty, later replies neither re-center the
        // calendar nor replace dateText with currentDate.
        calendar.setOnCalendarDateChangedListener(new EarnScoreKCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onDateChanged(int year, int month, boolean isNext) {
                monthTitle = StringUtil.formatYearMonth(year, month) + dayLabel;
                dateText.setText(monthTitle);
                showProgressBar();
                loadSignIn(100, year, month);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 请求网络数据  ***************************************************************************************************** */
    protected void loadSignIn(int requestType, int year, int month) {
        // Year and month go into a JSON object stored under json_post_body in the shared parameter
        // bundle. The request is sent with code 100, which is the flag updateUi switches on. Only
        // requestType 100 sends anything.
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 100:
                try {
                    String url = host + "/v3/points/signInDetail";
                    JSONObject contentJson = new JSONObject();
                    try {
                        contentJson.put("year", year);
                        contentJson.put("month", month);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bundle.putString("json_post_body", contentJson.toString());
                    request.setNeedAttachedAuthId(false);
                    request.requestGet(url, 100, bundle, null, handler);
                } catch (Exception e) {
                    hideProgressBar();
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, final int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        // A reply that arrives after the activity has started finishing is dropped before any view
        // is touched.
        if (this == null || isFinishing()) {
            return;
        }
        // The spinner is hidden before parsing, so it disappears even when the reply is not valid
        // JSON.
        hideProgressBar();
        JSONObject json;
        try {
            json = new JSONObject(jsonResult);
            switch (flag) {
                case 100:
                    if (json != null && json.optInt("status") == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        if (jsonData != null) {
                            titleShowDays = jsonData.optInt("titleShowDays");
                            continuityDays = jsonData.optInt("continuityDays");
                            currentDate = jsonData.optString("currentDateTime");//更新时间，全局的
                            Date thisday = DateUtils.parseDate(currentDate, "yyyy年MM月dd日");
                            // If the server date does not parse in this pattern, the device's
                            // current date is used instead.
                            if (thisday == null) thisday = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("dd日");
                            dayLabel = formatter.format(thisday);
                            calendar.setThisday(thisday);
                            // 表示是第一次加载，日历定位到当天
                            if (StringUtil.isEmpty(monthTitle)) {
                                // rersetByDay takes a yyyy-MM-dd string, so the parsed date is
                                // reformatted first.
                                calendar.rersetByDay(DateUtils.formatTime(thisday, "yyyy-MM-dd"));
                            }

                            JSONArray jsonArray = jsonData.optJSONArray("signDetalList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                signDetails.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    signDetails.add(EarnScoreCalenderVO.buildFromJson(jsonArray.optJSONObject(i)));
                                }
                            }
                            // Dates and marks are built as parallel lists, so dates[i] belongs to
                            // markVOs[i]. For example, a record with showGift 0 and points 5 gets
                            // the duigou background and the text +5. Any other showGift value gets
                            // the gift_after background.
                            if (signDetails != null && signDetails.size() > 0) {
                                // Old marks are removed first so marks from a previously shown
                                // month do not stay on the calendar.
                                calendar.removeAllMarks();
                                ArrayList<MarkVO> markVOs = new ArrayList<>();
                                ArrayList<String> dates = new ArrayList<String>();
                                for (int i = 0; i < signDetails.size(); i++) {
                                    MarkVO markVO = new MarkVO();
                                    if (signDetails.get(i).showGift == 0) {
                                        markVO.backgroundRes = R.drawable.earn_score_signin_calender_duigou;
                                    } else {
                                        markVO.backgroundRes = R.drawable.earn_score_signin_calender_gift_after;
                                    }
                                    markVO.text = "+" + signDetails.get(i).points;
                                    markVOs.add(markVO);
                                    dates.add(signDetails.get(i).signDate);
                                }
                                calendar.addMarks(dates, 0, markVOs);
                            }
                            updateDayViews();
                        }
                    } else {
                        // A non-200 status shows the server's message and leaves the views
                        // unchanged.
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a continuityDays of 7 is padded to "07", so the tens view shows 0 and the ones view
     * shows 7, with the hundreds view hidden. A value of 123 shows 1, 2 and 3 with the hundreds
     * view visible.
     */
    private void updateDayViews() {
        dayText.setText("" + titleShowDays);
        // dateText shows the server date only before the calendar is paged. After that it keeps
        // the month title set by the listener.
        if (StringUtil.isEmpty(monthTitle)) dateText.setText(currentDate);
        if (continuityDays < 100 && continuityDays >= 0) {
            hundredsText.setVisibility(View.GONE);
            String dayStr = String.valueOf(continuityDays);
            if (continuityDays < 10) dayStr = "0" + dayStr;
            tensText.setText(dayStr.substring(0, 1));
            onesText.setText(dayStr.substring(1, 2));
        } else if (continuityDays >= 100) {
            hundredsText.setVisibility(View.VISIBLE);
            String dayStr = String.valueOf(continuityDays);
            hundredsText.setText(dayStr.substring(0, 1));
            tensText.setText(dayStr.substring(1, 2));
            onesText.setText(dayStr.substring(2, 3));
        }
        // The tens and ones views are made visible on every call, whichever branch ran.
        tensText.setVisibility(View.VISIBLE);
        onesText.setVisibility(View.VISIBLE);

        // The typeface is loaded from the asset file on every call and applied to all three digit
        // views.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
        hundredsText.setTypeface(tf);
        tensText.setTypeface(tf);
        onesText.setTypeface(tf);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** 激活一个转场动画 ***************************************************************************************************** */
    @Override
    public void finish() {
        super.finish();
        // Passing 0 as the enter animation means no animation for the screen being revealed, while
        // this screen leaves with down_anim_exit_actiivty.
        overridePendingTransition(0, R.anim.down_anim_exit_actiivty);
    }

}
