/*
 * Shows the student's course overview: a small calendar face with today's month and day, a badge
 * counting courses awaiting mutual comment, and a pull-to-refresh course list. A single request,
 * loadData(0), feeds it, and it is sent on start, on pull-down refresh and whenever the
 * "intent.action.coursetablerefresh" broadcast arrives. The response is parsed into a
 * CourseTableVO, and bindData rebuilds the list adapter from it. Two header areas open the course
 * calendar and the mutual-comment list.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseTableVO;
import com.galravo.enjoystudy.widget.CourseTableCalendar;
import com.galravo.enjoystudy.widget.PullListView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.CourseTableAdapter;
import unnamed.RequestNetworkProxy;

/**
 * 课程表(Activity)
 */
public class CourseTableActivity extends BaseActivity implements View.OnClickListener, PullListView.PullListViewListener {
    
    /** 日历控件 */
    private CourseTableCalendar calendar;
    
    /** 待互评的红点 */
    private TextView noCommentPoint;
    
    /** 课程表刷新广播接收Receiver */
    private BroadcastReceiver refreshReceiver;
    
    /** 课程列表 */
    private PullListView listView;
    
    /** 课程列表adapter */
    private CourseTableAdapter adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_coursetable);
        // The receiver is registered before any views exist; its onReceive only starts a request,
        // and the response is handled later in updateUi.
        registerRefreshReceiver();
        initViews();
        setClickListeners();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in onCreate so broadcasts stop reaching this finished
        // screen.
        unregisterReceiver(refreshReceiver);
    }
    
    /** 注册刷新广播接收Receiver */
    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // 收到刷新广播后重新请求课程表数据
                loadData(0);
            }
        };
        registerReceiver(refreshReceiver, new IntentFilter("intent.action.coursetablerefresh"));
    }
    
    private void initViews() {
        setNaviHeadTitle("课程");
        calendar = (CourseTableCalendar) findViewById(R.id.ctc);
        noCommentPoint = (TextView) findViewById(R.id.iv_point);
        listView = (PullListView) findViewById(R.id.lv);
        // Only pull-down refresh is enabled; load-more and auto-load are off, so onLoadMore has
        // nothing to do.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(false);
        listView.setPullListViewListener(this);
        setPullListView(listView);
        // The list gets its real adapter only in bindData, once the first response arrives.
        listView.setAdapter(adapter);
        // The loading bar is shown only for this first load; later refreshes rely on the list's
        // own pull indicator.
        showLoadingBar();
        loadData(0);
    }
    
    protected void loadData(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        String url = null;
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 0:
                // 课程表主界面数据接口
                url = host + "/v3/student/course/courseindex";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, bundle, null, handler);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        try {
            JSONObject json = new JSONObject(jsonResult);
            // 网络请求回调
            switch (flag) {
                case 0:
                    // The bar is hidden on every response, and stopRefreshAndLoad then resets the
                    // pull header on both success and server error.
                    hideLoadingBar();
                    if (json.optInt("status") == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        CourseTableVO vo = CourseTableVO.buildFromjson(jsonData);
                        bindData(vo);
                    }
                    else {
                        showToast(json.optString("message"));
                    }
                    stopRefreshAndLoad();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A response that will not parse is still ended for the user: the bar is hidden, a
            // failure toast is shown and the pull header is reset.
            if (flag == 0) {
                hideLoadingBar();
                showToast("加载失败");
                stopRefreshAndLoad();
            }
        }
    }
    
    /** 设置点击监听 */
    private void setClickListeners() {
        findViewById(R.id.ll_courseTable).setOnClickListener(this);
        findViewById(R.id.rl_mutualComment).setOnClickListener(this);
    }
    
    /** 点击事件触发 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 进入课程日历
            case R.id.ll_courseTable:
                ActivityLauncher.openCourseSchedules(this);
                break;
            // 进入待互评列表
            case R.id.rl_mutualComment:
                ActivityLauncher.openMutualComment(this);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onRefresh() {
        loadData(0);
    }
    
    @Override
    public void onLoadMore(int type) {
        // do nothing
    }
    
    /** 刷新加载完成时, 恢复刷新加载component的初始状态 */
    private void stopRefreshAndLoad() {
        // Posted to the list's message queue so the header reset runs on the UI thread in a later
        // pass, not inside the current callback.
        listView.post(new Runnable() {
            
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                // The refresh time label is set to the fixed text "刚刚".
                listView.setRefreshTime("刚刚");
                listView.notifyLoadMore(false);
            }
        });
    }
    
    private void bindData(CourseTableVO vo) {
        // 设置日历上显示的月份和天
        String[] strs = vo.todayDate.split("-");
        // todayDate is split on dashes into year, month and day; a leading zero is dropped from
        // the month, so "03" becomes "3月" while "11" stays "11月". The day part is shown as
        // received.
        if (strs[1].startsWith("0")) {
            calendar.setMonth(strs[1].substring(1, 2) + "月");
        }
        else calendar.setMonth(strs[1] + "月");
        calendar.setDay(strs[2]);
        // 设置悬浮的显示的点
        if (vo.noCommentCount == 0) {
            noCommentPoint.setVisibility(View.INVISIBLE);
        }
        else {
            noCommentPoint.setVisibility(View.VISIBLE);
            noCommentPoint.setText(vo.noCommentCount + "");
        }
        // 设置列表上的数据
        if (adapter == null) adapter = null;
        // Each response builds a new adapter from the whole VO and sets it on the list, replacing
        // the previous one.
        adapter = new CourseTableAdapter(this, vo, listView);
        listView.setAdapter(adapter);
    }
}
