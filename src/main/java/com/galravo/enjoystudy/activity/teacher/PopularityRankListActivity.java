/*
 * Shows a ranked list of popular teachers under two tabs, one-to-one (rankType 1) and course
 * (rankType 2), with a header view that scrolls with the list. onCreate reads the starting tab
 * from the Intent, builds the header, then the list, and posts a request. updateUi parses the
 * reply into a per-tab list and copies it into displayedTeachers, the list the adapter draws from.
 * Tab clicks clear the visible rows and request again, and pull-to-refresh repeats the request.
 * Scroll callbacks drive updateTitleBarColor, which switches the toolbar and status bar between
 * the header color, a color from DynamicActions.blendColor and the solid color.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TeacherRankVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.DynamicActions;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.TeacherRankAdapter;

public class PopularityRankListActivity extends TransStatusBarBaseActivity implements PullListView.PullListViewListener {

    private PullListView listView;
    private TeacherRankAdapter rankAdapter;
    /**
     * Backing list handed to TeacherRankAdapter in initList; it is only cleared and refilled in
     * place, never reassigned, so the adapter keeps seeing the same instance.
     */
    ArrayList<TeacherRankVO> displayedTeachers = new ArrayList<TeacherRankVO>();
    /**
     * Per-tab results from the last successful response for that tab; they are copied into
     * displayedTeachers only while that tab is the selected rankType.
     */
    ArrayList<TeacherRankVO> oneToOneTeachers = new ArrayList<TeacherRankVO>();
    ArrayList<TeacherRankVO> courseTeachers = new ArrayList<TeacherRankVO>();
    /**
     * Opaque ARGB color used once the header has scrolled off; headerColor has the same RGB with
     * alpha 0, so it is fully transparent.
     */
    private int scrolledColor = 0xff3f5177;
    private int headerColor = 0x003f5177;
    private View statusBar;
    private View headerView;
    private TextView oneToOneTab, courseTab;
    //1:一对一;2:课程
    private int rankType = 1;
    /**
     * Measured in initHeader and read by initList and updateTitleBarColor; while it is 0 the
     * fading branch in updateTitleBarColor is skipped.
     */
    private int headerHeight = 0;
    private int titleHeight = 0;
    private LinearLayout titleLayout;
    private ImageView ruleIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popularity_rank_list);
        // A missing extra defaults to the one-to-one tab.
        rankType = getIntent().getIntExtra("type", 1);
        // initHeader must run first, because initList adds headerView to the list and uses
        // headerHeight for the refresh indicator offset.
        initHeader();
        initList();
        showProgressBar();
        requestRankList(1);
    }

    private void initList() {
        setNaviHeadTitle("");
        statusBar = findViewById(R.id.status_bar);
        // On KitKat and later the status bar strip is made as tall as the system status bar and
        // takes the same colors as the toolbar in every update; before that it is hidden and every
        // color update skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBar
                    .getLayoutParams();
            lp.height = getStatusBarHeight();
        } else {
            statusBar.setVisibility(View.GONE);
        }
        mToolbar.setBackgroundColor(headerColor);
        if (statusBar.getVisibility() != View.GONE) {
            statusBar.setBackgroundColor(headerColor);
        }

        listView = (PullListView) findViewById(R.id.lv);
        // Places the refresh spinner 10 dp below the header.
        listView.setProgressViewMarginTop(headerHeight + DensityUtil.dip2px(this, 10));
        listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setDividerHeight(0);
        // Paging is off and onLoadMore only ends the loading state, so each request replaces a
        // tab's whole list.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(this);
        setPullListView(listView);
        listView.addHeaderView(headerView);

        rankAdapter = new TeacherRankAdapter(this, listView, displayedTeachers, rankType);
        listView.setAdapter(rankAdapter);
        rankAdapter.setOnItemClickListener(new TeacherRankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TeacherRankVO vo) {
                if (vo != null) {
                    ActivityLauncher.openTeacherDetail((Activity) PopularityRankListActivity.this, (long) vo.teacherID);
                    StaticLogUtils.logEventWithTwoParams(PopularityRankListActivity.this, "teacher_home_hot_teacher_list", "teacher_info_click", "teacherid", vo.teacherID + "", "type", rankType + "");
                }
            }
        });
        listView.setOnCustomScrollListener(new PullListView.CustomScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateTitleBarColor();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateTitleBarColor();
            }
        });

    }

    private void initHeader() {
        headerView = View.inflate(this, R.layout.item_popularity_rank_header, null);
        TextView txt_title = (TextView) headerView.findViewById(R.id.txt_title);
        ruleIcon = (ImageView) headerView.findViewById(R.id.img_rule);
        titleLayout = (LinearLayout) headerView.findViewById(R.id.ll_title);
        oneToOneTab = (TextView) headerView.findViewById(R.id.txt_one2one_title);
        courseTab = (TextView) headerView.findViewById(R.id.txt_course_title);
        txt_title.setText("人气教师榜");
        ruleIcon.setVisibility(View.VISIBLE);
        if (rankType == 1) {
            oneToOneTab.setTextColor(getResources().getColor(R.color.color_ffd332));
            oneToOneTab.setTextSize(19);
            courseTab.setTextColor(getResources().getColor(R.color.color_bccff8));
            courseTab.setTextSize(16);
        } else if (rankType == 2) {
            courseTab.setTextColor(getResources().getColor(R.color.color_ffd332));
            courseTab.setTextSize(19);
            oneToOneTab.setTextColor(getResources().getColor(R.color.color_bccff8));
            oneToOneTab.setTextSize(16);
        }
        // Switching tabs restyles both tabs and clears the rows at once, so the old tab's content
        // is not shown while the new tab loads; the response is routed by the type sent with the
        // request.
        oneToOneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneToOneTab.setTextColor(getResources().getColor(R.color.color_ffd332));
                oneToOneTab.setTextSize(19);
                courseTab.setTextColor(getResources().getColor(R.color.color_bccff8));
                courseTab.setTextSize(16);
                rankType = 1;
                displayedTeachers.clear();
                rankAdapter.notifyDataSetChanged();
                showProgressBar();
                requestRankList(1);
                StaticLogUtils.logPageEvent(PopularityRankListActivity.this, "teacher_home_hot_teacher_list", "course_click");
            }
        });
        courseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseTab.setTextColor(getResources().getColor(R.color.color_ffd332));
                courseTab.setTextSize(19);
                oneToOneTab.setTextColor(getResources().getColor(R.color.color_bccff8));
                oneToOneTab.setTextSize(16);
                rankType = 2;
                displayedTeachers.clear();
                rankAdapter.notifyDataSetChanged();
                showProgressBar();
                requestRankList(1);
                StaticLogUtils.logPageEvent(PopularityRankListActivity.this, "teacher_home_hot_teacher_list", "class_course_click");
            }
        });
        ruleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showFollowDialog(PopularityRankListActivity.this, "提示", "分地区排行榜，每天24:00按照最近一周正式课上课学生数排名，若学生数相同则按照本月积分排名。", "知道了", "", null, null);
            }
        });

        // A measure spec of 0 is UNSPECIFIED with size 0, so the header is measured at its natural
        // size before layout; titleLayout's measured height comes from this same pass over the
        // header's children.
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        oneToOneTab.measure(0, 0);
        titleHeight = titleLayout.getMeasuredHeight();
    }


    @Override
    public void onRefresh() {
        requestRankList(1);
    }

    @Override
    public void onLoadMore(int type) {
        finishLoading();
    }

    private void finishLoading() {
        if (listView != null) {
            // Posting to the list's message queue runs the stop calls on the UI thread after the
            // current work, on both the success path and the JSON-error path of updateUi.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime("刚刚");
                }
            });
        }
    }

    @Override
    protected void updateListViewWhenIdle() {
        if (rankAdapter != null) {
            rankAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 网络请求的方法
     *
     * @param type 1:网络下载人气教师榜的信息
     */
    protected void requestRankList(int type) {
        // Only type 1 is handled; any other value does nothing.
        switch (type) {
            case 1:
                try {
                    RequestNetworkProxy request = new RequestNetworkProxy(this);
                    Bundle bundleParams = getParamsBundle();
                    // The rankType at call time goes into the request parameters so the reply can
                    // be matched to the tab that asked for it.
                    String url = host + "/v3/student/teacher/studentcounttoplist";
                    bundleParams.putString("type", rankType + "");
                    // Flag 1 is the value updateUi switches on for this reply.
                    request.requestPost(url, 1, bundleParams, null, getDefaultNetworkHandler());
                } catch (Exception e) {
                    // If building or sending the request throws, the spinner is hidden so the page
                    // does not stay in a loading state.
                    hideProgressBar();
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求返回处理方法
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle params, String response, boolean isFromCache) {
        super.updateUi(baseResult, flag, url, params, response, isFromCache);
        try {
            JSONObject json = new JSONObject(response);
            switch (flag) {
                case 1:
                    // The tab is read back from the params passed with the reply rather than from
                    // rankType, because the user may switch tabs while a request is in flight;
                    // rankType is only the fallback when params or its type entry is missing.
                    String typeParam = params != null ? params.getString("type") : null;
                    int reqType = typeParam != null ? Integer.parseInt(typeParam) : rankType;
                    if (reqType == 1) {
                        // Only the list for the requested tab is cleared, and this happens before
                        // the status check. With a non-200 status, or a missing data or
                        // teacherList field, displayedTeachers keeps its previous rows.
                        oneToOneTeachers.clear();
                    } else if (reqType == 2) {
                        courseTeachers.clear();
                    }
                    hideProgressBar();
                    if (json != null && json.optInt("status") == 200) {
                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null) {
                            JSONArray array = dataJson.optJSONArray("teacherList");
                            if (array != null) {
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        if (reqType == 1) {
                                            oneToOneTeachers.add(TeacherRankVO.buildFromJson((JSONObject) array.get(i)));
                                        } else if (reqType == 2) {
                                            courseTeachers.add(TeacherRankVO.buildFromJson((JSONObject) array.get(i)));
                                        }
                                    }
                                    // A reply for a tab the user has left still fills that tab's
                                    // cache but leaves the visible rows alone. For example,
                                    // request tab 1 and switch to tab 2 before it returns: reqType
                                    // 1 differs from rankType 2, so only oneToOneTeachers changes.
                                    if (reqType == rankType) {
                                        displayedTeachers.clear();
                                        if (rankType == 1) {
                                            displayedTeachers.addAll(oneToOneTeachers);
                                        } else if (rankType == 2) {
                                            displayedTeachers.addAll(courseTeachers);
                                        }
                                    }
                                } else if (reqType == rankType) {
                                    displayedTeachers.clear();
                                }
                            }
                        }
                        if (rankAdapter != null) {
                            rankAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-200 reply shows the server message and keeps the current rows.
                        showToast(json.optString("message"));
                    }
                    finishLoading();
                    break;
            }
        } catch (JSONException e) {
            // A malformed response still ends the refresh and load-more animations.
            finishLoading();
            e.printStackTrace();
        }
    }


    /**
     * Starts from the solid color, which stays once the header row has left the screen. While the
     * header is the first child and laid out at its full measured height, the scroll distance
     * abs(top) decides both the title text and the color.
     */
    private void updateTitleBarColor() {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int childCount = listView.mPullListView.getChildCount();
        mToolbar.setBackgroundColor(scrolledColor);
        if (statusBar.getVisibility() != View.GONE) {
            statusBar.setBackgroundColor(scrolledColor);
        }

        if (firstVisibleItem < listView.getHeaderViewsCount() && headerHeight != 0 && childCount != 0) {
            View v = listView.mPullListView.getChildAt(0);
            if (v != null) {
                int height = v.getHeight();
                setNaviHeadTitle("");
                mToolbar.setBackgroundColor(headerColor);
                if (statusBar.getVisibility() != View.GONE) {
                    statusBar.setBackgroundColor(headerColor);
                }
                if (height == headerHeight) {
                    int top = v.getTop();
                    // The fade distance is headerHeight minus titleHeight, 48 dp twice and 25 dp.
                    // If 48 dp converts to 144 px and 25 dp to 75 px, then headerHeight 900 and
                    // titleHeight 120 give 900 - 120 - 363 = 417 px.
                    float totalmoveHeight = (headerHeight - titleHeight - DensityUtil.dip2px(this, 48) - DensityUtil.dip2px(this, 48) - DensityUtil.dip2px(this, 25)) * 1.0f;
                    float percent = Math.abs(top) * 1.0f / totalmoveHeight;
                    // Offsets under 5% of the fade distance count as no scroll.
                    if (percent < 0.05) {
                        percent = 0f;
                    }
                    // The title appears once abs(top) reaches headerHeight - titleHeight - 48 dp -
                    // 25 dp, which is 561 px in the example above, so at abs(top) 400 it stays
                    // empty.
                    setNaviHeadTitle(Math.abs(top) < (headerHeight - titleHeight - DensityUtil.dip2px(this, 48) - DensityUtil.dip2px(this, 25)) ? "" : "人气教师榜");
                    // At or below 80% the bar keeps the header color. Above it the ratio is
                    // shifted down by 0.3 and capped at 1, so blendColor receives values from just
                    // over 0.5 up to 1.0. For abs(top) 400 in the example, percent is 400 / 417 ≈
                    // 0.96, which becomes 0.66.
                    if (percent > 0.8) {
                        percent = (percent - 0.3f);
                        percent = percent > 1.0f ? 1.0f : percent;
                        int newColor = DynamicActions.blendColor(percent, headerColor, scrolledColor);
                        mToolbar.setBackgroundColor(newColor);
                        if (statusBar.getVisibility() != View.GONE) {
                            statusBar.setBackgroundColor(newColor);
                        }
                    } else {
                        mToolbar.setBackgroundColor(headerColor);
                        if (statusBar.getVisibility() != View.GONE) {
                            statusBar.setBackgroundColor(headerColor);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        // Logs the back click before the base class handles navigation.
        StaticLogUtils.logPageEvent(this, "teacher_home_hot_teacher_list", "back_click");
        super.onLeftNaviBtnClick(v);
    }
}
