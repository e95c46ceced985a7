/*
 * Shows a paged, pull-to-refresh list of the students who belong to the teacher id passed in the
 * launching intent. Setup makes this activity the list's pull listener and sends the first page
 * request. Each response arrives in updateUi, which rebuilds or extends the shared students list
 * and the hasMore flag, then calls stopListLoading to reset the pull indicators. Refresh and
 * load-more both go through requestStudentList with request type 0 and differ only in how they set
 * page before the call.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.StudentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtil;
import unnamed.RequestNetworkProxy;
import unnamed.StudentListAdapter;

public class StudentListActivity extends BaseActivity implements PullListView.PullListViewListener {

    private PullListView listView;
    private StudentListAdapter adapter;
    private ArrayList<StudentVO> students;
    private long teacherId;
    /**
     * Holds the server's isMore value from the last successful page. Zero means there are no
     * further pages, and it also decides whether the list keeps offering load-more.
     */
    private int hasMore;
    /**
     * One-based page number, sent as the p parameter. Refresh resets it to 1 and load-more
     * advances it.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_students);
        initViews();
    }

    private void initViews() {
        // Defaults to 0 when the caller passes no teacherID extra.
        teacherId = getIntent().getLongExtra("teacherID", 0);
        String title = getIntent().getStringExtra("title");
        setNaviHeadTitle(title);
        students = new ArrayList<StudentVO>();
        adapter = new StudentListAdapter(this, students, listView);
        listView = (PullListView) findViewById(R.id.lv);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(this);
        setPullListView(listView);
        listView.setAdapter(adapter);
        showProgressBar();
        requestStudentList(0);
    }

    /**
     * Only request type 0 is handled, and any other value sends nothing. The 0 passed to
     * requestPost comes back as the flag in updateUi, which selects the matching branch.
     */
    protected void requestStudentList(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url;
        switch (requestType) {
        case 0:
            url = host + "/v3/student/teacher/studentlist";
            bundle.putString("teacherID", "" + teacherId);
            bundle.putString("p", "" + page);
            request.setCacheEnabled(false);
            request.requestPost(url, 0, bundle, null, handler);
            break;
        default:
            break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult,
                            int flag,
                            String url,
                            Bundle fullBundle,
                            String jsonResult,
                            boolean b) {
        super.updateUi(baseResult, flag, url, fullBundle, jsonResult, b);
        hideProgressBar();
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
            case 0:
                hideLoadingBar();
                int status = json.optInt("status");
                // A status other than 200 shows the server's message and leaves the list
                // unchanged.
                if (status == 200) {
                    // The page is taken from the p parameter of the answered request's URL. If
                    // that parameter is missing or not a number, the exception is swallowed and
                    // page keeps its current value.
                    String p = StringUtil.getUrlParam(url, "p");
                    try {
                        page = Integer.parseInt(p);
                    } catch (NumberFormatException e) {
                    }
                    // Only a first-page response replaces the list. For example, a response for
                    // p=3 appends its students after those from pages 1 and 2.
                    if (page == 1) {
                        students.clear();
                    }
                    JSONObject jsonData = json.optJSONObject("data");
                    // getJSONArray throws JSONException when studentList is absent. That lands in
                    // the catch below, which only stops the loading indicators.
                    JSONArray jsonList = jsonData.getJSONArray("studentList");
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jsonItem = (JSONObject) jsonList.get(i);
                        StudentVO svo = StudentVO.buildFromJson(jsonItem);
                        students.add(svo);
                    }
                    hasMore = jsonData.optInt("isMore");
                    adapter.notifyDataSetChanged();
                    // The empty view is shown only when no student has been loaded on any page so
                    // far.
                    if (adapter.getCount() <= 0) {
                        this.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else {
                        this.findViewById(R.id.empty).setVisibility(View.GONE);
                    }
                } else {
                    showToast(json.optString("message"));
                }
                // Called on both success and server error, so the pull header and footer stop
                // either way.
                stopListLoading();
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            stopListLoading();
        }
    }

    @Override
    public void onRefresh() {
        // Clearing hasMore before the reply arrives keeps load-more from advancing page while the
        // refresh is in flight.
        hasMore = 0;
        page = 1;
        requestStudentList(0);
    }

    @Override
    public void onLoadMore(int pullType) {
        // With hasMore at 0 there is nothing to fetch, so only the loading footer is stopped.
        // Otherwise the next page is requested, so page 2 becomes 3.
        if (hasMore == 0) {
            stopListLoading();
        } else {
            page++;
            requestStudentList(0);
        }
    }

    private void stopListLoading() {
        // The indicator changes are queued on the list view and run on the UI thread.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                // Load-more stays offered only while the last response reported a non-zero isMore.
                listView.notifyLoadMore(hasMore != 0);
            }
        });
    }
}
