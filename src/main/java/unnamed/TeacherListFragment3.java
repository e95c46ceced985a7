/*
 * Shows a paged list of teachers in a pull-to-refresh recycler view, with a carousel of subject
 * specialists above it. The arguments bundle supplies `type` and the filter. `type` 2 sends a
 * keyword search with a city, while 0 and 1 send the filter fields. Refresh, load-more, retry and
 * filter changes all post to the same list endpoint with request id 0, and `pageNo` is sent as the
 * page. `updateUi` routes id-0 responses to `parseTeacherList` and id-1 responses to
 * `parseSuperTeachers`, which rebuilds the carousel and then always asks for page 1 of the list.
 * Each successful list parse toggles the empty, no-network and list views and ends in
 * `onLoadComplete`.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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

import com.galravo.enjoystudy.activity.mine.TeacherListNewActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.SuperTeacherVO;
import com.galravo.enjoystudy.vo.TeacherFilterParam;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import com.galravo.enjoystudy.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListFragment3 extends BaseFragment {

    /**
     * Taken from the response's `isMore` flag; load-more stops requesting pages while this is
     * false, and refresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * The same list instance is handed to the adapter, so rows are added and removed here in
     * place; with specialists present, index 0 on page 1 holds a blank placeholder item.
     */
    private ArrayList<TeacherlistVO.TeacherItem> teacherList = new ArrayList<>();
    /**
     * Carousel data, shared with the adapter; when it has two or more entries it is padded with a
     * copy of the last entry at the front and of the first at the end.
     */
    private ArrayList<SuperTeacherVO> superTeachers = new ArrayList<>();
    /**
     * 1-based page number sent as the `p` parameter; a value of 1 or less makes the next parse
     * replace the list instead of appending to it.
     */
    private int pageNo = 1;

    private int startPage = 1; // 每页起始值，从1开始
    private List<CityVO.Grade> grades = new ArrayList<>();
    private CityVO.Grade selectedGrade;
    private TeacherListNewActivity teacherListActivity;

    private boolean isReload;

    private String jsonResult;
    private int type;
    /**
     * The most recent parsed response; the web-page button listener reads it at click time, so it
     * uses whatever response came last.
     */
    private TeacherlistVO teacherListData;
    private LinearLayout emptyLayout, noNetworkLayout;
    private View emptyView;
    private TextView emptyTitleView, emptyContentView;
    private ImageView emptyIconView;
    private Button retryButton;
    private UltimateRecyclerView recyclerView;

    private TeacherFilterParam filterParam;
    private TeacherListAdapter3 adapter;

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_teacher_list_new;
    }

    private void initRecyclerView(View view) {
        Bundle bundle = getArguments();
        // Defaults to -1 when the argument is missing; then neither parameter branch in the
        // request builders runs, and only `type` and `p` are sent.
        type = bundle.getInt("type", -1);
        filterParam = (TeacherFilterParam) bundle.getSerializable("filter");
        isReload = bundle.getBoolean("isReload", true);
        jsonResult = bundle.getString("jsonResult", "");

        // Must be created before the adapter below, which captures this instance; assigning a new
        // list later would leave the adapter showing the old one.
        teacherList = new ArrayList<>();

        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recyclerView_teachers);
        recyclerView.setHasFixedSize(false);
        recyclerView.setOnCcmScrollListener(new UltimateRecyclerView.OnCcmScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // The inherited flag is true only while the list is at rest; reaching idle also
                // runs the override below, which rebinds every row.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    bLoadingLvImage = true;
                    updateListViewWhenIdle();
                    LogUtil.log("++++++bLoadingLvImage:" + bLoadingLvImage);
                } else {
                    bLoadingLvImage = false;
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The Y scroll of the view is noted on touch down and compared on touch up; e.g.
                // down at 300, up at 120 gives 180 > 0 and logs `page_up`. Every touch-up counts
                // as one swipe.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollOffset = v.getScrollY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    pageSwipeCount++;

                    if (scrollOffset - v.getScrollY() > 0) {
                        StaticLogUtils.logEventWithParam(ba, "teacher_list", "page_up", "cnt", pageSwipeCount + "");
                    } else {
                        StaticLogUtils.logEventWithParam(ba, "teacher_list", "page_down", "cnt", pageSwipeCount + "");
                    }
                }
                // Returning false leaves the touch for the recycler view to handle, so scrolling
                // and clicks still work.
                return false;
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(teacherListActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // `viewPager` comes from `newInstance`, and the two lists are shared by reference with the
        // adapter.
        adapter = new TeacherListAdapter3(teacherListActivity, teacherList, superTeachers, viewPager, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.enableLoadmore();
        adapter.setFooterView(LayoutInflater.from(teacherListActivity).inflate(R.layout.footer_view, null));
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Hides any empty or no-network layout, then reloads page 1; the parse clears the
                // old rows because `pageNo` is back to 1.
                showContent();

                hasMore = true;
                pageNo = 1;
                requestTeacherList();
            }
        });

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {

            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Requests the next page only when more exist and a first page has already loaded;
                // otherwise the footer and refresh state are settled without a request.
                if (!hasMore) {
                    onLoadComplete();
                } else if (teacherList != null && teacherList.size() > 0) {
                    pageNo++;
                    requestTeacherList();
                } else {
                    onLoadComplete();
                }
            }
        });
        adapter.setTeacherClickListener(new TeacherListAdapter3.OnTeacherClickListener() {

            @Override
            public void onTeacherClick(int position, TeacherlistVO.TeacherItem vo) {
                StaticLogUtils.logEventWithParam(teacherListActivity, "teacher_list", "item_click", "teacherid", String.valueOf(vo.teacherID));
                ActivityLauncher.openTeacherDetail(teacherListActivity, vo.teacherID);
            }
        });

        initEmptyViews();
        initNoNetworkView();

        // Only the filter-based types get the navigation right button.
        if (type == 1 || type == 0) {
            setNaviRightButton("筛选");
        }
    }


    @Override
    protected void updateListViewWhenIdle() {
        super.updateListViewWhenIdle();

        // The adapter can still be null if `initWidget` returned early.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initEmptyViews() {
        // Uses `getView()`, so this can run only after the fragment's view exists.
        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty);
        emptyView = getView().findViewById(R.id.ll_empty);
        emptyTitleView = (TextView) getView().findViewById(R.id.tv_empty_title);
        emptyContentView = (TextView) getView().findViewById(R.id.tv_empty_content);
        emptyIconView = (ImageView) getView().findViewById(R.id.iv_empty_icon);

        retryButton = (Button) getView().findViewById(R.id.btn_sure);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Default retry action opens the filter screen with request code 100; the
                // empty-state handlers below replace this listener.
                ActivityLauncher.openTeacherFilter(teacherListActivity, filterParam, 100);
            }
        });
    }

    /**
     * Ends every successful list load and every load-more that is skipped: it stops the refresh
     * spinner, shows or hides the footer by `hasMore`, and resets the carousel to its first page
     * before restarting auto-scroll.
     */
    public void onLoadComplete() {

        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }

        if (adapter == null) {
            // Creates the adapter here if it is missing, so the footer and carousel calls below
            // have something to act on.
            adapter = new TeacherListAdapter3(teacherListActivity, teacherList, superTeachers, viewPager, recyclerView);
        }
        adapter.updateFooter(hasMore);

        // 刷新轮播
        adapter.onPageChanged(0);
        adapter.startAutoScroll();
    }

    /**
     * Posts the current `type`, `filterParam` and `pageNo` as request id 0, so `updateUi` hands
     * the reply to `parseTeacherList`. It keeps `pageNo` as it is, which lets refresh and
     * load-more set it first.
     */
    private void requestTeacherList() {
        RequestNetworkProxy request = new RequestNetworkProxy(teacherListActivity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();

        bundle.putString("type", type + "");
        // type 2 is a keyword search
        if (type == 2) {
            String word = "";
            try {
                // UTF-8 is always supported in Java, so `word` stays empty only if the catch is
                // reached.
                word = URLEncoder.encode(filterParam.keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bundle.putString("keyword", word);
            bundle.putString("cityid", filterParam.cityID + "");
        } else if (type == 1 || type == 0) {
            bundle.putString("subjectID", filterParam.subjectID + "");
            bundle.putString("gradeID", filterParam.gradeID + "");
            bundle.putString("sex", filterParam.sex + "");
            bundle.putString("ageType", filterParam.ageType + "");
            bundle.putString("courseType", filterParam.courseType + "");
            bundle.putString("authenType", filterParam.authenType + "");
            bundle.putString("level", filterParam.level + "");
            bundle.putString("orderType", filterParam.orderType + "");
            bundle.putString("distanceType", filterParam.distanceType + "");
            bundle.putString("teachMode", filterParam.teachMode + "");
        }

        // Sent for every type, as a decimal string.
        bundle.putString("p", pageNo + "");
        String url = ba.host + "/v3/student/teacher/listv4";
        request.setNeedAttachedAuthId(false);
        request.requestPost(url, 0, bundle, null, handler);
    }

    /**
     * Stores the new type and filter. After a city change it fetches the specialists first, and
     * their parse then requests the list, so the carousel is rebuilt before page 1 arrives.
     */
    public void reloadWithFilter(TeacherFilterParam param, int type, boolean changeCityFlag) {
        this.type = type;
        this.filterParam = param;
        if (changeCityFlag) {
            requestSubjectSpecialists();
        } else {
            requestWithFilter(param, type);
        }
    }

    /**
     * Works like `requestTeacherList`, but it always resets to page 1 and builds from the given
     * `param`; `hasMore` is left as it is until the response sets it.
     */
    private void requestWithFilter(TeacherFilterParam param, int type) {
        this.type = type;
        pageNo = 1;
        this.filterParam = param;
        RequestNetworkProxy request = new RequestNetworkProxy(teacherListActivity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();

        bundle.putString("type", type + "");
        if (type == 2) {
            String word = "";
            try {
                word = URLEncoder.encode(param.keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bundle.putString("keyword", word);
            bundle.putString("cityid", param.cityID + "");
        } else if (type == 1 || type == 0) {
            bundle.putString("subjectID", param.subjectID + "");
            bundle.putString("gradeID", param.gradeID + "");
            bundle.putString("sex", param.sex + "");
            bundle.putString("ageType", param.ageType + "");
            bundle.putString("courseType", param.courseType + "");
            bundle.putString("authenType", param.authenType + "");
            bundle.putString("level", param.level + "");
            bundle.putString("orderType", param.orderType + "");
            bundle.putString("distanceType", param.distanceType + "");
            bundle.putString("teachMode", param.teachMode + "");
        }

        bundle.putString("p", pageNo + "");
        String url = ba.host + "/v3/student/teacher/listv4";
        request.setNeedAttachedAuthId(false);
        request.requestPost(url, 0, bundle, null, handler);
    }

    /**
     * Request id 1 sends only `subjectID`; the reply goes to `parseSuperTeachers`.
     */
    private void requestSubjectSpecialists() {
        RequestNetworkProxy request = new RequestNetworkProxy(teacherListActivity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        bundle.putString("subjectID", filterParam.subjectID + "");
        String url = ba.host + "/v3/student/teacher/subjectspecialist";
        request.setNeedAttachedAuthId(false);
        request.requestPost(url, 1, bundle, null, handler);
    }

    @Override
    public void initWidget(View view) {
        teacherListActivity = (TeacherListNewActivity) getActivity();
        // Without `ba` the list is never set up, which leaves `recyclerView` and `adapter` null;
        // later methods check for that.
        if (ba == null) {
            return;
        }
        initRecyclerView(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        teacherListActivity = (TeacherListNewActivity) activity;
    }

    @Override
    protected void updateUi(BaseResult baseResult, int requestId, String url, Bundle bundle, String jsonResult, boolean expired) {
        super.updateUi(baseResult, requestId, url, bundle, jsonResult, expired);
        // Runs for both request ids, so any successful reply hides the progress bar and first
        // restores the content view.
        ba.hideProgressBar();

        showContent();

        if (requestId == 0) {
            parseTeacherList(jsonResult);
        } else if (requestId == 1) {
            parseSuperTeachers(jsonResult);
        }
    }

    /**
     * Parses a list reply. It updates paging, the price banner, the rows, the load-more flag and
     * the subtitle, then picks the list or a type-specific empty state. Nothing happens unless
     * status is 200 and `data` is an object.
     */
    public void parseTeacherList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject jsonData = json.optJSONObject("data");
                if (jsonData != null) {
                    hasMore = jsonData.optInt("isMore") == 1;

                    teacherListData = TeacherlistVO.buildFromJson(jsonData);
                    if (teacherListData != null) {
                        // Shows the price banner on the host activity only when a positive level
                        // price arrives, and hides it otherwise.
                        if (teacherListData.levelPrice > 0) {
                            if (teacherListActivity != null) {
                                teacherListActivity.priceLayout.setVisibility(View.VISIBLE);
                                teacherListActivity.priceSwitcher.setText(String.valueOf(teacherListData.levelPrice));
                            }
                        } else {
                            if (teacherListActivity != null) {
                                teacherListActivity.priceLayout.setVisibility(View.GONE);
                            }
                        }
                        if (pageNo <= 1) {
                            teacherList.clear();
                        }

                        if (teacherListData.teacherList != null && teacherListData.teacherList.size() > 0) {
                            // The placeholder is added only on page 1, only when there are
                            // specialists, and only when the page has teachers; e.g. 3 specialists
                            // and 10 teachers give 11 rows.
                            if (superTeachers.size() > 0 && pageNo == 1)
                                teacherList.add(0, new TeacherlistVO.TeacherItem());
                            for (TeacherlistVO.TeacherItem teacherVO : teacherListData.teacherList) {
                                teacherList.add(teacherVO);
                                // Later pages report each appended row at the position the adapter
                                // computes after the add; page 1 relies on the full refresh
                                // further down.
                                if (pageNo != 1) {
                                    adapter.notifyItemInserted(adapter.getDataCount());
                                }
                            }
                        }

                        if (type == 2 && teacherListData.total != 0) {
                            // A nonzero total below 2 (that is, exactly 1) hides load-more, and
                            // any larger total shows it; the subtitle then shows the count.
                            if (teacherListData.total < 2) {
                                if (adapter != null) {
                                    adapter.loadMoreVisible = false;
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.loadMoreVisible = true;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            setNaviHeadSubTitle(teacherListData.total + "位超级名师");
                        } else if (type == 2) {
                            setNaviHeadSubTitle("");
                        }
                        // Page 1 sets the load-more flag again for every type; a total of 0 or 1
                        // turns it off.
                        if (pageNo == 1) {
                            if (teacherListData.total < 2) {
                                if (adapter != null) {
                                    adapter.loadMoreVisible = false;
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.loadMoreVisible = true;
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Reached when the data object could not be built; the server message is
                        // shown as a toast.
                        showToast(json.optString("message"));
                    }

                    //重新刷新后显示正确的布局
                    if (teacherList != null && teacherList.size() > 0) {
                        if (emptyView != null) {
                            emptyLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                        }
                        if (getActivity() != null && getActivity() instanceof TeacherListNewActivity) {
                            ((TeacherListNewActivity) getActivity()).hideEmptyView();
                        }

                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emptyView != null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.GONE);
                        }

                        // Type 0 first hides the body text and the button. With a level message it
                        // shows a button that opens that message's link; without one it falls back
                        // to the load-failed state.
                        if (type == 0) {
                            emptyContentView.setVisibility(View.GONE);
                            retryButton.setVisibility(View.GONE);

                            if (teacherListData != null && teacherListData.noLevelDataMessage != null) {
                                emptyContentView.setVisibility(View.GONE);
                                retryButton.setVisibility(View.VISIBLE);

                                emptyTitleView.setText(teacherListData.noLevelDataMessage.title);
                                emptyIconView.setImageResource(R.drawable.empty_no_subject_star);
                                retryButton.setText(teacherListData.noLevelDataMessage.btnShowName);
                                retryButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        ActivityLauncher.openWebPage(teacherListActivity, teacherListData.noLevelDataMessage.linkUrl, teacherListData.noLevelDataMessage.btnShowName);
                                    }
                                });
                            } else {
                                showLoadFailed();
                            }
                        } else if (type == 1) {
                            emptyContentView.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.VISIBLE);

                            // Type 1 shows the server's no-result text, and its button reopens the
                            // filter screen with request code 100.
                            if (teacherListData != null && teacherListData.noSearchDataMessage != null) {
                                emptyTitleView.setText(teacherListData.noSearchDataMessage.title);
                                emptyContentView.setText(teacherListData.noSearchDataMessage.body);
                                emptyIconView.setImageResource(R.drawable.empty_no_subject_shaixuan);
                                retryButton.setText(teacherListData.noSearchDataMessage.btnShowName);
                                retryButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        ActivityLauncher.openTeacherFilter(teacherListActivity, filterParam, 100);
                                    }
                                });
                            } else {
                                showLoadFailed();
                            }
                        } else if (type == 2) {
                            // Keyword search shows a fixed title with no button.
                            retryButton.setVisibility(View.GONE);
                            emptyContentView.setVisibility(View.GONE);
                            emptyTitleView.setText("没有搜索结果");
                            emptyIconView.setImageResource(R.drawable.empty_no_subject_search);
                        }
                    }

                    // Reached only for status 200 with a data object, so other replies leave the
                    // refresh spinner as it was.
                    onLoadComplete();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared first, so a bad or non-200 reply leaves the carousel empty. Each path
     * then ends in a page-1 list request.
     */
    public void parseSuperTeachers(String result) {
        try {
            superTeachers.clear();
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject jsonData = json.optJSONObject("data");
                JSONArray jsonArray = jsonData == null ? null : jsonData.optJSONArray("specialist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        superTeachers.add(SuperTeacherVO.buildFromJson(jsonArray.optJSONObject(i)));
                    }

                    if (superTeachers.size() > 1) {
                        // Wraps the list for looping: [A,B,C] becomes [A,B,C,A], and inserting the
                        // element at size-2 gives [C,A,B,C,A]. A single entry is left as it is.
                        superTeachers.add(superTeachers.get(0));
                        superTeachers.add(0, superTeachers.get(superTeachers.size() - 2));
                    }
                }
            } else {
                showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestWithFilter(filterParam, type);
    }

    /**
     * 处理从筛选页返回的结果
     */
    public void onFilterResult(Intent data) {
        // Acts only when a filter is already set, the result carries a filter, and that filter
        // differs by `equals`. An unchanged filter triggers no reload.
        if (filterParam != null && data.getSerializableExtra("filter") != null && !filterParam.equals((TeacherFilterParam) data.getSerializableExtra("filter"))) {
            filterParam = (TeacherFilterParam) data.getSerializableExtra("filter");
            hasMore = false;
            // Any filter result switches the list to the filter-based type 1.
            type = 1;

            // May be null when the grade is not found.
            selectedGrade = findGrade(filterParam.gradeID);

            pageNo = 1;
            requestTeacherList();
        }
    }

    /**
     * 在当前城市中查找年级
     *
     * @param gradeID ：查询的年级ID
     */
    public CityVO.Grade findGrade(int gradeID) {
        CityVO.Grade grade = null;
        // Matches cities by name against this application field; the first matching grade in a
        // matching city is returned, and null when none matches.
        String cityName = MyApplication.getInstance().emptyText;
        for (int i = 0; i < MyApplication.getInstance().cities.size(); i++) {
            if (MyApplication.getInstance().cities.get(i).cityName.equals(cityName)) {
                CityVO city = MyApplication.getInstance().cities.get(i);
                for (int j = 0; j < city.grades.size(); j++) {
                    if (gradeID == city.grades.get(j).gradeID) {
                        grade = city.grades.get(j);
                        return grade;
                    }
                }
            }
        }
        return grade;
    }

    /**
     * Turns the current empty layout into a load-failed state whose button reloads page 1.
     * `hasMore` stays false until the reply sets it.
     */
    private void showLoadFailed() {
        emptyContentView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        emptyTitleView.setVisibility(View.VISIBLE);
        emptyTitleView.setText("加载失败");
        retryButton.setText("重新加载");
        emptyIconView.setImageResource(R.drawable.empty_notify);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hasMore = false;
                pageNo = 1;
                requestTeacherList();
            }
        });
    }

    @Override
    protected void connectServerTimeOut() {
        // A timeout only stops the spinner; the layouts stay as they were.
        super.connectServerTimeOut();
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }
    }

    @Override
    public void networkfaile(String result) {
        super.networkfaile(result);
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }
        // Failures replace the content with the no-network layout; the next successful reply or a
        // refresh restores the list through `showContent`.
        showNoNetwork();
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }
        showNoNetwork();
    }

    @Override
    public void serverResponseError() {
        super.serverResponseError();
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }
        showNoNetwork();
    }

    private void showNoNetwork() {
        // The outer empty container must be visible for the no-network layout inside it to show,
        // while the empty-result view is hidden.
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.VISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        if (noNetworkLayout != null)
            noNetworkLayout.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        // Leaves `emptyView` alone; `parseTeacherList` sets it afterwards.
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
        if (noNetworkLayout != null)
            noNetworkLayout.setVisibility(View.GONE);
    }

    private void initNoNetworkView() {
        noNetworkLayout = (LinearLayout) getView().findViewById(R.id.ll_nonetwork);
    }

    /**
     * Only the pager is stored here; `initRecyclerView` reads its type and filter from the
     * arguments, which callers have to set.
     */
    public static TeacherListFragment3 newInstance(ViewPager vp) {
        TeacherListFragment3 fragment = new TeacherListFragment3();
        fragment.viewPager = vp;
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops carousel auto-scroll.
        if (adapter != null) {
            adapter.stopAutoScroll();
        }
    }

    private ViewPager viewPager;
    /**
     * Counts touch-up events on the list for the whole life of the fragment; it is logged with
     * each swipe event.
     */
    int pageSwipeCount;
    float scrollOffset;
}
