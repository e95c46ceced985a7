/*
 * Shows a paged feed of posts ("dynamics") in one of two modes, picked by the dynamicType intent
 * extra. In mode 0 a filter strip (city, subject, grade, recommend) fades with scrolling. In mode
 * 1 the title bar offers a publish button. requestDynamicList builds a POST request. updateUi
 * merges the page into dynamicListVO, mirrors it into an application-wide cache and calls
 * refreshAdapter. The adapter's callbacks run praise, essence, comment, delete and share through
 * DynamicActions; each records selectedThreadIndex, patches the row on success, then reloads that
 * thread's detail. A bottom input bar with emoticons sends comments, and a broadcast receiver
 * patches one thread or reloads the whole list.
 */
package com.galravo.enjoystudy.activity.honey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.utils.PopupWindowUtils;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.DynamicFilterOptionVO;
import com.galravo.enjoystudy.vo.DynamicListVO;
import com.galravo.enjoystudy.vo.DynamicShareVO;
import com.galravo.enjoystudy.vo.DynamicTopicVO;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.vo.GradeTypeVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.DynamicActions;
import unnamed.DynamicFilterAdapter;
import unnamed.DynamicListAdapter;
import unnamed.LogUtil2;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

/**
 * 动态
 */
public class DynamicActivity extends BaseActivity implements View.OnClickListener {

    // 表情相关
    private ViewPager expressionPager;
    /**
     * These emoticon views, with expressionPager, are handed to EmoticonHelper on every onResume
     * and released through recycle in onPause, so they must be bound (in initBottomViews) before
     * the first resume.
     */
    private LinearLayout dotLayout;
    private HorizontalScrollView categoryScrollView;
    private LinearLayout categoryLayout;

    // 数据相关
    private View footerView;
    /**
     * The footer is inflated once by ensureFooterView and dropped by removeFooterView, which nulls
     * footerView so the next show inflates a fresh one.
     */
    private TextView footerText;
    /**
     * Created lazily on the first list request and reused for later pages; onDestroy cancels it
     * and nulls it.
     */
    private RequestNetworkProxy dynamicTask;
    /**
     * Built on the first refreshAdapter call around dynamicListVO; later calls only notify it, so
     * the list object must be mutated in place rather than replaced.
     */
    private DynamicListAdapter dynamicAdapter;
    private PullListView listView;
    /**
     * Id of the comment being replied to; -1 means a plain comment on the thread. sendComment
     * passes it straight to postComment.
     */
    public long replyCommentId;
    /**
     * Measured once in initFilterViews and used as the full fade distance of the filter strip; it
     * is never measured in mode 1, where onScroll does nothing.
     */
    private int filterBarHeight;

    // 筛选相关
    private int cityId;
    /**
     * The three filter ids use 0 for "no filter"; any value above 0 switches the request to type 2
     * and sends that id. They are saved to preferences and read back in restoreFilterState.
     */
    private int subjectId;
    private int gradeTypeId;
    /**
     * 1 when the recommend filter is on, 0 otherwise. It takes precedence over the other three ids
     * in the request and is kept only in memory.
     */
    private int recommendFilter;
    /**
     * filterLayout is shown or hidden as a whole, while filterBarLayout inside it has its alpha
     * faded; both are bound only in mode 0 and stay null in mode 1.
     */
    private LinearLayout filterLayout;
    private LinearLayout filterBarLayout;
    private RelativeLayout cityLayout;
    private TextView cityText;
    private ImageView cityIcon;
    private RelativeLayout subjectLayout;
    private TextView subjectText;
    private ImageView subjectIcon;
    private RelativeLayout gradeLayout;
    private TextView gradeText;
    private ImageView gradeIcon;
    private RelativeLayout recommendLayout;
    private ImageView recommendIcon;
    /**
     * Panel holding optionsGrid, which lists the choices for the filter opened last; its
     * visibility is what isFilterOptionsVisible tests.
     */
    private LinearLayout optionsLayout;
    private GridView optionsGrid;

    // 底部布局
    private LinearLayout bottomLayout;
    /**
     * The comment input bar; the visibility of bottomLayout is the single test for "bottom bar
     * visible" used throughout.
     */
    private LinearLayout bottomInputBar;
    private RelativeLayout messageLayout;
    private PasteEditText messageEdit;
    private ImageView emoticonsNormalIcon;
    private ImageView emoticonsCheckedIcon;
    private Button sendButton;

    // 更多布局
    private LinearLayout moreLayout;
    /**
     * faceContainer holds the emoticon pages and is shown only after the emoticon button is
     * tapped, never by showBottomBar itself.
     */
    private LinearLayout faceContainer;
    /**
     * The one list object the adapter renders; it is filled by copyValue, clear and addAll but
     * never reassigned, which keeps the adapter pointing at current data.
     */
    private DynamicListVO dynamicListVO = new DynamicListVO();

    /**
     * Shared with the adapter and cleared whenever page 1 replaces the list.
     */
    private SparseBooleanArray upedStates = new SparseBooleanArray();
    /**
     * 1-based page number sent as "p"; onLoadMore increments it before requesting, and
     * loadDynamicList resets it to 1.
     */
    private int pageIndex = 1;
    private boolean hasMore = false;
    /**
     * Index into threadList of the thread the pending action targets, -1 when none; network
     * callbacks read it later and reset it after success.
     */
    private int selectedThreadIndex = -1;
    private int selectedCommentIndex = -1;
    /**
     * Set by requestDynamicList and cleared at the start of updateUi, so at most one list request
     * is in flight and later calls are ignored until it answers.
     */
    private boolean requesting = false;
    /**
     * Becomes 1001 on the first list request; handleNetworkConnectionError reacts only once it has
     * that value.
     */
    private int requestFlag = -1;
    /**
     * 0 is the filterable mode with the teacher title; 1 is the student mode with the publish
     * button. Other values get neither filter views nor an app-level cache.
     */
    private int dynamicType = 0;
    /**
     * These are color resource ids, resolved with getColor each time a style is applied.
     */
    private int normalTextColor = R.color.color_55; // 默认字体颜色
    private int pressedTextColor = R.color.color_2897f2; // 点击字体颜色
    private int disabledTextColor = R.color.color_dd; // 禁用字体的颜色

    /**
     * Arrow drawables for the filter labels: down arrows mark a closed filter, up-pressed marks
     * the one whose option panel is open, disabled ones are used while recommend is on.
     */
    private int arrowDownDrawable = R.drawable.dynamic_icon_arrow_down;
    private int arrowDownPressedDrawable = R.drawable.dynamic_icon_arrow_down_pressed;
    private int arrowDownDisabledDrawable = R.drawable.dynamic_icon_arrow_down_disabled;
    private int arrowUpDrawable = R.drawable.dynamic_icon_arrow_up;
    private int arrowUpPressedDrawable = R.drawable.dynamic_icon_arrow_up_pressed;
    private int arrowUpDisabledDrawable = R.drawable.dynamic_icon_arrow_up_disabled;
    private int recommendDrawable = R.drawable.dynamic_icon_recommend;
    private int recommendPressedDrawable = R.drawable.dynamic_icon_recommend_pressed;

    /**
     * First visible position and its pixel offset at the last idle stop or scroll step; used to
     * count page moves and as the baseline for the fade delta.
     */
    private int cachedPosition = 0;
    private int cachedScrollTop = 0;
    /**
     * Leftover scroll within one item, kept only while smaller than filterBarHeight, so a fade can
     * carry on when the first visible item changes.
     */
    private int cachedDelta = 0;
    /**
     * Whether the filter strip counts as shown; saved to preferences on each idle stop and
     * request, and read back in restoreFilterState.
     */
    private boolean showFilterBar = true;
    /**
     * Stays false until the first idle scroll state.
     */
    private boolean filterBarReady = false;
    /**
     * Which option panel was opened last: 1 city, 2 subject, 3 grade; a second tap on the same
     * label closes it.
     */
    private int filterConditionType = 1; // 1-城市;2-科目;3-年级

    /**
     * Counted on each idle stop where the first visible position changed, logged once in onDestroy
     * and then reset.
     */
    private int pageUpCount = 0;
    private int pageDownCount = 0;
    /**
     * Handles the "refreshDynamicHomepage" broadcast. Without initPosition and with a thread
     * cached in DynamicActions, it patches just that thread in place; otherwise it reloads page 1
     * and scrolls to the top.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "refreshDynamicHomepage".equals(intent.getAction())) {
                boolean initPosition = intent.getBooleanExtra("initPosition", false);
                if(!initPosition && dynamicListVO != null && dynamicListVO.threadList != null && DynamicActions.cachedDynamicVO != null){
                    // Scans from the end and stops at the first thread whose threadId matches: it
                    // is removed when flagged deleted, otherwise its fields are copied over. No
                    // match leaves the list untouched and skips the redraw.
                    for (int i = dynamicListVO.threadList.size() - 1; i >= 0; i--) {
                        DynamicVO dynamicVO = dynamicListVO.threadList.get(i);
                        if(dynamicVO != null && dynamicVO.threadId == DynamicActions.cachedDynamicVO.threadId){
                            if(DynamicActions.cachedDynamicVO.isDeleted == 1){
                                dynamicListVO.threadList.remove(i);
                            } else {
                                dynamicVO.copyValue(DynamicActions.cachedDynamicVO);
                            }

                            refreshAdapter();
                            break;
                        }
                    }

                } else {
                    // Also reached when initPosition is true or nothing is cached.
                    loadDynamicList(true);
                }
            }
        }
    };





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the receiver is registered first, initListView binds the list and the
        // bottom views, and initData then needs both for restoring cached state.
        setContentView(R.layout.activity_dynamic);
        registerRefreshReceiver();
        initListView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because onPause recycles the helper; the two nulls are passed as
        // they stand.
        EmoticonHelper.getInstance().initExpression(this, expressionPager, dotLayout, categoryScrollView, categoryLayout, messageEdit, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the bar here also hides the soft keyboard, through hideBottomBar.
        if (isBottomBarVisible()) {
            hideBottomBar();
        }
        EmoticonHelper.getInstance().recycle();
    }

    @Override
    public void onDestroy() {

        // The counters are reported under the "student_thread_list" page regardless of mode.
        StaticLogUtils.logEventWithParam(this, "student_thread_list", "page_up", "cnt", String.valueOf(pageUpCount));
        StaticLogUtils.logEventWithParam(this, "student_thread_list", "page_down", "cnt", String.valueOf(pageDownCount));
        pageUpCount = 0;
        pageDownCount = 0;
        super.onDestroy();
        // Cancelling the list request keeps a late response from reaching updateUi after the
        // screen is gone.
        if (dynamicTask != null) {
            dynamicTask.cancelRequest();
            dynamicTask = null;
        }

        if (refreshReceiver != null) {
            // Pairs with registerRefreshReceiver in onCreate.
            unregisterReceiver(refreshReceiver);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is routed through onBackPressed so an open comment bar closes first; returning true
        // consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        // Only mode 1 logs the back-button click.
        if(dynamicType == 1){
            StaticLogUtils.logPageEvent(this, "student_thread_list", "back_click");

        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the comment bar; only the next one finishes the activity.
        if (isBottomBarVisible()) {
            hideBottomBar();
        } else {
            this.finish();
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshDynamicHomepage");
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Sets up pulling both ways, with auto loading, and the listeners that drive paging, filter
     * strip fading and comment bar dismissal.
     */
    private void initListView() {
        listView = (PullListView) findViewById(R.id.lv_dynamic);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(new PullListView.PullListViewListener() {
            @Override
            public void onRefresh() {
                hideBottomBar();
                // Pull-to-refresh always restarts from page 1 and scrolls to the top.
                loadDynamicList(true);
            }

            @Override
            public void onLoadMore(int flag) {
                hideBottomBar();
                // With no further pages the adapter is only redrawn. With an empty list nothing is
                // requested, and while a request runs the pull is ignored. Otherwise the page
                // advances, e.g. pageIndex 2 becomes 3 and page 3 is asked for.
                if (!hasMore) {
                    refreshAdapter();
                } else {
                    if (!requesting) {
                        if (dynamicListVO != null && dynamicListVO.threadList != null &&
                                dynamicListVO.threadList.size() > 0) {
                            pageIndex++;
                            requestDynamicList();
                        } else {
                            refreshAdapter();
                        }
                    }
                }
            }
        });

        listView.setOnCustomScrollListener(new PullListView.CustomScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil2.debug("###","onScrollStateChanged-->scrollState="+scrollState);
                // 惯性滑动时隐藏筛选条
                if(AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState && dynamicType == 0) {
                    filterLayout.setVisibility(View.GONE);
                    showFilterBar = false;

                }

                // 如果滑动状态为停止状态
                if(AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState){
                    // Compares the stored position with the new one: cached 3 and now 7 adds to
                    // pageUpCount, cached 7 and now 3 adds to pageDownCount.
                    if(cachedPosition > listView.getFirstVisiblePosition()){
                        pageDownCount++;
                    } else if(cachedPosition < listView.getFirstVisiblePosition()){
                        pageUpCount++;
                    }
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    View c = listView.getListViewChildAt(0);
                    // Offset of the top child relative to the padding; 0 when the first row is
                    // fully in view, negative once it is partly scrolled off.
                    int scrollTop = c == null ? 0 : (c.getTop() - listView.getPaddingTop());
                    LogUtil2.debug("###","firstVisiblePosition="+firstVisiblePosition+",scrollTop="+scrollTop);
                    // Makes sure the app-level cache exists before its scroll fields are written.
                    ensureCachedList();
                    if(dynamicType == 0) {
                        // Recommend results are not cached: the cache is cleared, so the next
                        // entry finds nothing and does a fresh request.
                        if(recommendFilter > 0){
                            MyApplication.getInstance().dynamicList = null;
                        } else {
                            MyApplication.getInstance().dynamicList.cachedPosition = firstVisiblePosition;
                            MyApplication.getInstance().dynamicList.cachedPositionScrollTop = scrollTop;
                        }

                        // At the very top of the list the strip is always restored.
                        if(firstVisiblePosition == 0 && scrollTop == 0){
                            showFilterBarAndReset();
                        }

                        // onScroll ignores events until the first idle stop, so the restored
                        // scroll position does not trigger a fade.
                        if(!filterBarReady){
                            filterBarReady = true;
                        }

                        // Saves the strip state and filter ids so restoreFilterState can bring
                        // them back next time.
                        PrefsUtils.putDynamicBoolean(DynamicActivity.this, "teacherDynamicIsShowDynamicFilterBar", showFilterBar);
                        PrefsUtils.putDynamicInt(DynamicActivity.this,"teacherDynamicCityId", cityId);
                        PrefsUtils.putDynamicInt(DynamicActivity.this,"teacherDynamicSubjectId", subjectId);
                        PrefsUtils.putDynamicInt(DynamicActivity.this,"teacherDynamicGradeType", gradeTypeId);
                    } else if(1 == dynamicType) {
                        // Mode 1 only keeps scroll state, in its own cache.
                        MyApplication.getInstance().dynamicListBackup.cachedPosition = firstVisiblePosition;
                        MyApplication.getInstance().dynamicListBackup.cachedPositionScrollTop = scrollTop;
                    }

                    // Becomes the baseline for onScroll and for the next idle comparison.
                    cachedPosition = firstVisiblePosition;
                    cachedScrollTop = scrollTop;


                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fades the strip in proportion to finger travel; it only runs in mode 0 and only
                // after the first idle stop.
                if(dynamicType == 0 && filterBarReady){
                    LogUtil2.debug("###","onScroll-->firstVisibleItem="+firstVisibleItem+",visibleItemCount="+visibleItemCount+",totalItemCount="+totalItemCount);

                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    View c = listView.getListViewChildAt(0);
                    int scrollTop = c == null ? 0 : (c.getTop() - listView.getPaddingTop());
                    LogUtil2.debug("###","firstVisiblePosition="+firstVisiblePosition+",scrollTop="+scrollTop+",cachedPosition="+cachedPosition+",cachedPositionScrollTop="+cachedScrollTop+",cachedDelta="+cachedDelta+",isShowDynamicFilterBar="+showFilterBar);


                    // Positive when content moved up within the same first item, e.g.
                    // cachedScrollTop -10 and scrollTop -50 give delta 40.
                    int delta = cachedScrollTop - scrollTop;

                    if (firstVisibleItem > cachedPosition) {
                        // The first item moved forward, so the baseline becomes the carried delta:
                        // cachedDelta 30 and scrollTop -20 give delta 30 - (-20) = 50.
                        cachedPosition = firstVisibleItem;
                        cachedScrollTop = Math.abs(cachedDelta);
                        delta = cachedScrollTop - scrollTop;
                    } else if(firstVisibleItem < cachedPosition) {
                        // The first item moved back, so the delta becomes the negative carried
                        // amount and the strip starts to reappear.
                        cachedPosition = firstVisibleItem;
                        cachedScrollTop = scrollTop;
                        delta = -Math.abs(cachedDelta);
                    } else if(firstVisibleItem == cachedPosition) {

                        // Within one item the delta is carried only while under one strip height;
                        // larger moves reset it to 0.
                        if(Math.abs(delta) < filterBarHeight){
                            cachedDelta = delta;
                        } else {
                            cachedDelta = 0;
                        }
                    }

                    if (delta > 0) {
                        // Scrolling down: past one strip height the strip is hidden; otherwise
                        // alpha is delta / height, e.g. 40 / 100 leaves the bar at 0.6 opacity.
                        // Values under 0.05 count as 0 so tiny moves don't flicker.
                        if(showFilterBar) {
                            // 如果筛选条已显示
                            if (delta > filterBarHeight) {
                                filterLayout.setVisibility(View.GONE);
                                showFilterBar = false;
                            }
                            float aphla = Math.abs(delta) * 1.0f / filterBarHeight;
                            if (aphla < 0.05) {
                                aphla = 0;
                            }
                            if (aphla > 1) {
                                aphla = 1;
                            }
                            filterBarLayout.setAlpha(1 - aphla);
                        }
                    } else if (delta < 0) {
                        // Scrolling up while hidden: the strip is first made visible at alpha 0,
                        // then faded in by |delta| / height, e.g. -100 / 100 gives full opacity,
                        // which marks it shown again.
                        if(!showFilterBar) {
                            if (filterLayout.getVisibility() != View.VISIBLE) {
                                filterBarLayout.setAlpha(0);
                                filterLayout.setVisibility(View.VISIBLE);
                            }
                            float aphla = Math.abs(delta) * 1.0f / filterBarHeight;
                            if (aphla < 0.05) {
                                aphla = 0;
                            }

                            if (aphla > 1) {
                                aphla = 1;
                            }
                            filterBarLayout.setAlpha(aphla);
                            if (aphla == 1) {
                                showFilterBar = true;
                            }
                        }
                    }

                    // At the very top the bar is forced fully opaque whatever the delta said.
                    if(firstVisiblePosition == 0 && scrollTop == 0){
                        filterBarLayout.setAlpha(1);
                    }
                }
            }
        });

        listView.mPullListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the comment bar; returning false lets the list still
                // scroll.
                if (isBottomBarVisible()) {
                    hideBottomBar();
                }

                return false;
            }
        });
        setPullListView(listView);
        // The bottom views are bound here, so messageEdit exists before onResume passes it to
        // EmoticonHelper and before any hideBottomBar call.
        initBottomViews();
        setEmptyViewEnable(true);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing intent or extra falls back to mode 0.
            dynamicType = intent.getIntExtra("dynamicType", 0);
        }

        // 初始化标题栏
        if (1 == dynamicType) {
            setNaviHeadTitle(R.string.student_dynamic);
            setNaviRightButton(R.drawable.dynamic_icon_publish, getResources().getString(R.string.publish));
            setOnNaviRightClickListener(new OnNaviRightClickListener() {

                @Override
                public void onNaviRightClick(MenuItem menuItem) {
                    // Publishing needs a login and a per-user permission. A granted permission is
                    // cached in preferences under a key holding the user id, so later taps skip
                    // the server check.
                    if(!isLogin()){
                        redirectToLoginInput();
                    } else {

                        String userId = MyApplication.getInstance().getUserInfo() == null ? "" : MyApplication.getInstance().getUserInfo().userID;
                        final String key = "studentDynamicPublishPermissionKey-" + userId;
                        boolean studentDynamicPublishPermission = PrefsUtils.getDynamicBoolean(DynamicActivity.this, key, false);
                        if(!studentDynamicPublishPermission) {
                            if(isLogin()) {
                                DynamicActions.checkStudentPostPermission(DynamicActivity.this, true, new DynamicActions.PublishPermissionCallback() {
                                    @Override
                                    public void onPublishPermissionResult(JSONObject jsonObject) {
                                        if(jsonObject != null){
                                            // The outer status 200 is the call's success; inside
                                            // data, status 1 means the user may post, and that is
                                            // stored before the input screen opens.
                                            if(200 == jsonObject.optInt("status")){
                                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                                if(dataObj != null){
                                                    int status = dataObj.optInt("status");
                                                    if(status == 1){
                                                        String userId = MyApplication.getInstance().getUserInfo() == null ? "" : MyApplication.getInstance().getUserInfo().userID;
                                                        String key = "studentDynamicPublishPermissionKey-"+userId;
                                                        PrefsUtils.putDynamicBoolean(DynamicActivity.this, key, true);
                                                        ActivityLauncher.openDynamicInputForTag(DynamicActivity.this, 0L);
                                                    } else{
                                                        // Without permission a dialog is shown; confirming
                                                        // sends the "action.maintab.choose" broadcast with
                                                        // tabIndex 0 and closes this screen.
                                                        PopupWindowUtils.showCannotPublishDialog(DynamicActivity.this, listView, new PopupWindowUtils.ConfirmCallback() {
                                                            @Override
                                                            public void onConfirm(PopupWindow popupWindow) {
                                                                popupWindow.dismiss();
                                                                StaticLogUtils.logPageEvent(DynamicActivity.this, "student_thread_list", "alert_choose_teacher_click");
                                                                Intent intent = new Intent("action.maintab.choose");
                                                                intent.putExtra("tabIndex", 0);
                                                                DynamicActivity.this.sendBroadcast(intent);
                                                                DynamicActivity.this.finish();
                                                            }
                                                        });
                                                    }
                                                }
                                            } else {
                                                showToast(jsonObject.optString("message"));
                                            }
                                        }
                                    }
                                });
                            } else {
                                redirectToLoginInput();
                            }
                        } else {
                            ActivityLauncher.openDynamicInputForTag(DynamicActivity.this, 0L);
                        }
                    }

                }
            });
        } else {
            // Mode 0 binds the filter views here; this must run before restoreFilterState, which
            // writes into their labels.
            setNaviHeadTitle(R.string.teacher_dynamic);

            initFilterViews();
        }

        restoreFilterState();

        // Each mode has its own app-wide cache; any other mode gets none and starts with a plain
        // request.
        DynamicListVO cachedDynamicList = null;
        if(dynamicType == 0){
            cachedDynamicList = MyApplication.getInstance().dynamicList;
        } else if(1 == dynamicType){
            cachedDynamicList = MyApplication.getInstance().dynamicListBackup;
        }

        if (cachedDynamicList != null) {
            pageIndex = cachedDynamicList.pageIndex;
            // isMore 1 means the server has further pages.
            hasMore = cachedDynamicList.isMore == 1 ? true : false;
            listView.setPullLoadEnable(hasMore);
            // Copied into the adapter's list object rather than assigned, keeping the shared
            // reference.
            dynamicListVO.copyValue(cachedDynamicList);

            if (hasMore) {
                showLoadMoreFooter();
            } else {
                // The "no more" footer appears only when the list has more than 5 threads; with
                // e.g. 3 threads the footer is removed.
                if (dynamicListVO.threadList != null && dynamicListVO.threadList.size() > 5) {
                    showNoMoreFooter();
                } else {
                    removeFooterView();
                }
            }
            refreshAdapter();
            if (listView != null) {
                // Restores the scroll position saved at the last idle stop.
                listView.setSelectionFromTop(cachedDynamicList.cachedPosition, cachedDynamicList.cachedPositionScrollTop);
                if(dynamicType == 0) {
                    LogUtil2.debug("###", "initData-->isShowDynamicFilterBar=" + showFilterBar + ",cachedPosition=" + cachedDynamicList.cachedPosition + ",cachedPositionScrollTop=" + cachedDynamicList.cachedPositionScrollTop);
                    if (!showFilterBar) {
                        // A strip saved as hidden stays hidden only if the saved row lies past the
                        // headers or the offset reaches 40dp; at density 2 that is 80px, so row 0
                        // with offset -20 shows it again.
                        if (cachedDynamicList.cachedPosition > listView.getHeaderViewsCount() || Math.abs(cachedDynamicList.cachedPositionScrollTop) >= DensityUtil.dip2px(this, 40)) {
                            filterLayout.setVisibility(View.GONE);
                            showFilterBar = false;
                        } else {
                            showFilterBarAndReset();
                        }
                    } else {
                        showFilterBarAndReset();
                    }
                }
            }
            // Even with cached data shown, page 1 is fetched again from the server.
            showProgressBar();
            loadDynamicList(true);
        } else {
            showProgressBar();
            requestDynamicList();
        }
    }

    /**
     * Creates the app-wide cache for the current mode with an empty threadList when absent;
     * writers call it before touching the cache.
     */
    private void ensureCachedList(){
        if(dynamicType == 0) {
            if(MyApplication.getInstance().dynamicList == null){
                MyApplication.getInstance().dynamicList = new DynamicListVO();
                MyApplication.getInstance().dynamicList.threadList = new ArrayList<DynamicVO>();
            }
        } else if (1 == dynamicType) {
            if(MyApplication.getInstance().dynamicListBackup == null){
                MyApplication.getInstance().dynamicListBackup = new DynamicListVO();
                MyApplication.getInstance().dynamicListBackup.threadList = new ArrayList<DynamicVO>();
            }
        }
    }

    private void requestDynamicList() {
        // Ignored while a request is in flight. Mode 0 with any filter becomes type 2 and sends
        // only the filter fields; otherwise a time window from preferences is sent.
        if (!requesting) {
            requesting = true;
            requestFlag = 1001;
            if (dynamicTask == null) {
                dynamicTask = new RequestNetworkProxy(this);
            }
            Handler defaultNetworkHandler = getDefaultNetworkHandler();
            Bundle bundle = getParamsBundle();
            int type = dynamicType;
            if(dynamicType == 0){
                // Saves the filter ids and strip state on every request so they survive into the
                // next visit.
                PrefsUtils.putDynamicInt(DynamicActivity.this,"teacherDynamicCityId", cityId);
                PrefsUtils.putDynamicInt(DynamicActivity.this,"teacherDynamicSubjectId", subjectId);
                PrefsUtils.putDynamicInt(DynamicActivity.this,"teacherDynamicGradeType", gradeTypeId);
                PrefsUtils.putDynamicBoolean(DynamicActivity.this, "teacherDynamicIsShowDynamicFilterBar", showFilterBar);
            }
            if(dynamicType == 0 && (recommendFilter > 0 || cityId > 0 || subjectId > 0 || gradeTypeId > 0)) {
                type = 2;
                // Recommend wins: when on, city, subject and grade are not sent even if set.
                if (recommendFilter > 0) {
                    bundle.putString("isrecommend", ""+recommendFilter);
                } else {
                    if (cityId > 0) {
                        bundle.putString("scityid", "" + cityId);
                    }
                    if (subjectId > 0) {
                        bundle.putString("subjectid", "" + subjectId);
                    }
                    if (gradeTypeId > 0) {
                        bundle.putString("gradetype", "" + gradeTypeId);
                    }
                }
            } else {
                long startTime = 0;
                long endTime = -1;
                if(dynamicType == 0) {
                    startTime = PrefsUtils.getDynamicLong(MyApplication.getInstance(), "teacherDynamicStartTime", 0L);
                    endTime = PrefsUtils.getDynamicLong(MyApplication.getInstance(), "teacherDynamicEndTime", -1L);
                } else if(1 == dynamicType){
                    startTime = PrefsUtils.getDynamicLong(MyApplication.getInstance(), "studentDynamicStartTime", 0L);
                    endTime = PrefsUtils.getDynamicLong(MyApplication.getInstance(), "studentDynamicEndTime", -1L);
                }

                LogUtil2.debug("###","getDynamicList-->dynamicType="+dynamicType+",startTime="+startTime+",endTime="+endTime);
                // For page 1 the saved end time becomes the new start and no end is sent; e.g.
                // saved start 100 and end 200 send starttime 200. Later pages send the saved pair
                // as it stands; with no saved end only starttime is sent.
                if(pageIndex == 1){
                    if(endTime > -1){
                        startTime = endTime;
                    }
                    endTime = -1;
                }
                bundle.putString("starttime", "" + startTime);
                if(endTime > -1){
                    bundle.putString("endtime", "" + endTime);
                }

            }

            // Every request carries the page and the type: 0 or 1 for the mode, 2 for filtered.
            bundle.putString("p", "" + pageIndex);

            bundle.putString("type", "" + type);
            String url = host + "/v3/find/feedlistv4";

            // The reply comes back through the default handler into updateUi with flag 1001.
            dynamicTask.requestPost(url, 1001, bundle, null, defaultNetworkHandler);
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonContent, boolean isCache) {
        // The progress bar and the requesting guard are cleared before parsing, so a failed or
        // unparsable reply never blocks the next request.
        super.updateUi(baseResult,flag,url,bundle,jsonContent,isCache);
        hideProgressBar();
        requesting = false;
        try {
            JSONObject json = new JSONObject(jsonContent);
            switch (flag) {
                case 1001:
                    // Both pull indicators are stopped whichever way the request started.
                    if (listView != null) {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                    if (200 == json.optInt("status")) {
                        JSONObject dataJson = json.optJSONObject("data");
                        DynamicListVO data = DynamicListVO.buildFromJsonObject(dataJson);
                        if (data != null) {

                            LogUtil2.debug("###","save-->startTime="+data.startTime+",endTime="+data.endTime);
                            String moduleId = "";
                            // Filtered and unfiltered results keep their time windows under
                            // separate keys; the end time is also stored under "time_stamp_" plus
                            // the module id.
                            if(dynamicType == 0) {
                                if(recommendFilter > 0 || cityId > 0 || subjectId > 0 || gradeTypeId > 0) {
                                    PrefsUtils.putDynamicLong(MyApplication.getInstance(), "teacherDynamicFilterStartTime", data.startTime);
                                    PrefsUtils.putDynamicLong(MyApplication.getInstance(), "teacherDynamicFilterEndTime", data.endTime);
                                } else {
                                    PrefsUtils.putDynamicLong(MyApplication.getInstance(), "teacherDynamicStartTime", data.startTime);
                                    PrefsUtils.putDynamicLong(MyApplication.getInstance(), "teacherDynamicEndTime", data.endTime);
                                }
                                moduleId = PrefsUtils.getDynamicString(MyApplication.getInstance(), "teacherDynamicModuleId", "");
                            } else if(1 == dynamicType){
                                PrefsUtils.putDynamicLong(MyApplication.getInstance(), "studentDynamicStartTime", data.startTime);
                                PrefsUtils.putDynamicLong(MyApplication.getInstance(), "studentDynamicEndTime", data.endTime);
                                moduleId = PrefsUtils.getDynamicString(MyApplication.getInstance(), "studentDynamicModuleId", "");
                            }
                            PrefsUtils.putCircleString(MyApplication.getInstance(), "time_stamp_" + moduleId, data.endTime+"");

                            // Page 1 replaces the list: threads and praise states are cleared and
                            // the current topic is copied over.
                            if (pageIndex == 1) {
                                if(dynamicListVO.threadList == null){
                                    dynamicListVO.threadList = new ArrayList<DynamicVO>();
                                }
                                dynamicListVO.threadList.clear();
                                upedStates.clear();
                                if(dynamicListVO.curTopicInfo == null){
                                    dynamicListVO.curTopicInfo = new DynamicTopicVO();
                                }
                                dynamicListVO.curTopicInfo.copyValue(data.curTopicInfo);
                            }
                            // Later pages append; an empty page leaves the list as is but still
                            // updates isMore.
                            if (data.threadList != null && data.threadList.size() > 0) {
                                dynamicListVO.threadList.addAll(data.threadList);
                            }
                            dynamicListVO.showPastTopic = data.showPastTopic;
                            dynamicListVO.isMore = data.isMore;
                            // Storing the page lets a cache restore in initData resume paging
                            // where it stopped.
                            dynamicListVO.pageIndex = pageIndex;
                            ensureCachedList();
                            if(dynamicType == 0) {
                                // Results with recommend on are dropped from the app cache instead
                                // of copied.
                                if(recommendFilter > 0){
                                    MyApplication.getInstance().dynamicList = null;
                                } else {
                                    MyApplication.getInstance().dynamicList.copyValue(dynamicListVO);
                                }
                            } else if(1 == dynamicType){
                                MyApplication.getInstance().dynamicListBackup.copyValue(dynamicListVO);
                            }
                            hasMore = data.isMore == 1 ? true : false;
                            // Pull-to-load is switched off once the server reports no further
                            // pages.
                            listView.setPullLoadEnable(hasMore);

                            if (hasMore) {
                                showLoadMoreFooter();
                            } else {
                                if (dynamicListVO.threadList != null && dynamicListVO.threadList.size() > 5) {
                                    showNoMoreFooter();
                                } else {
                                    removeFooterView();
                                }
                            }
                            refreshAdapter();
                        }
                    } else {
                        showToast(json.optString("message"));
                        // A non-200 status hides the list, shows the server message and the
                        // failure view.
                        listView.setVisibility(View.GONE);
                        showEmptyView(R.drawable.empty_notify, R.string.load_failure);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A reply that is not JSON only stops the pull indicators; the list stays as it was.
            e.printStackTrace();
            if (listView != null) {
                listView.stopLoadMore();
                listView.stopRefresh();
            }
        }
    }

    private void loadDynamicList(boolean showSelection) {
        // Resets to page 1 and requests it; if a request is already running, requestDynamicList
        // returns without sending.
        removeFooterView();
        pageIndex = 1;
        requestDynamicList();
        if (showSelection && listView != null) {
            // Scrolling to the top also brings the filter strip back in mode 0.
            listView.setSelection(0);
            if(dynamicType == 0) {
                showFilterBarAndReset();
            }
        }
    }

    private void refreshAdapter() {
        // The first call builds the adapter with the shared list and wires all row callbacks;
        // later calls only notify it. Both end by updating the empty view.
        if (dynamicAdapter == null) {
            dynamicAdapter = new DynamicListAdapter(this, listView, dynamicListVO, upedStates, dynamicType);
            listView.setAdapter(dynamicAdapter);
            dynamicAdapter.setDynamicInterface(new DynamicActions.DynamicActionCallback() {
                @Override
                public void onPraiseClick(View v, int position, final DynamicVO vo) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (vo != null) {
                            // The praise flag is toggled at once; a failed or missing reply flips
                            // it back. On success the praise user list at selectedThreadIndex is
                            // rebuilt from the reply.
                            selectedThreadIndex = position;
                            if (vo.isUped == 1) {
                                vo.isUped = 0;
                            } else {
                                vo.isUped = 1;
                            }

                            DynamicActions.praiseDynamic(DynamicActivity.this, true, vo.threadId, vo.isUped, new DynamicActions.PraiseCallback() {
                                @Override
                                public void onPraiseResult(JSONObject jsonObject) {
                                    if (jsonObject == null || jsonObject.optInt("status") != 200) {
                                        vo.isUped = vo.isUped == 1 ? 0 : 1;
                                    }
                                    if(jsonObject != null){
                                        if(200 == jsonObject.optInt("status")){
                                            JSONObject dataObj = jsonObject.optJSONObject("data");
                                            if(dataObj != null && selectedThreadIndex > -1){
                                                // The row is looked up by the recorded index, not by
                                                // vo, so the list order must not change while the
                                                // call is pending.
                                                DynamicVO tmpVO = dynamicListVO.threadList.get(selectedThreadIndex);
                                                tmpVO.upUserList.clear();
                                                JSONArray jsonArray = dataObj.optJSONArray("upUserList");
                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    List<DynamicVO.UpUserVO> newUpUserList = new ArrayList<DynamicVO.UpUserVO>();
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        DynamicVO.UpUserVO tmpUpUserVO = DynamicVO.UpUserVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                        if (tmpUpUserVO != null) {
                                                            newUpUserList.add(tmpUpUserVO);
                                                        }
                                                    }
                                                    if (newUpUserList != null && newUpUserList.size() > 0) {
                                                        tmpVO.upUserList.addAll(newUpUserList);
                                                    }
                                                }
                                            }

                                            // The index is kept in a final copy because the
                                            // selection fields are reset before the detail reply
                                            // arrives.
                                            final int tmpThreadIndex = selectedThreadIndex;
                                            selectedThreadIndex = -1;
                                            selectedCommentIndex = -1;
                                            replyCommentId = -1;
                                            refreshAdapter();
                                            // Reloads the thread after the action: a thread
                                            // flagged deleted only shows a toast; otherwise the
                                            // fresh data is copied into the row at the kept index.
                                            DynamicActions.loadDynamicDetail(DynamicActivity.this, false, vo.threadId, new DynamicActions.DetailCallback() {
                                                @Override
                                                public void onDetailResult(JSONObject jsonObject) {

                                                    if(jsonObject != null){
                                                        if(200 == jsonObject.optInt("status")){
                                                            JSONObject dataJson = jsonObject.optJSONObject("data");
                                                            if(dataJson != null){
                                                                if(dataJson.optInt("threadIsDel") == 1){
                                                                    showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                } else {
                                                                    JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                    DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                    if(newDynamicVO != null && tmpThreadIndex > -1){
                                                                        DynamicVO dynamicVO = dynamicListVO.threadList.get(tmpThreadIndex);
                                                                        if(dynamicVO != null){
                                                                            dynamicVO.copyValue(newDynamicVO);
                                                                        }
                                                                        refreshAdapter();
                                                                    }
                                                                }

                                                            }
                                                        } else {
                                                            showToast(jsonObject.optString("message"));
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            showToast(jsonObject.optString("message"));
                                        }
                                    }
                                }
                            });

                        }
                    }
                }

                @Override
                public void onEssenceClick(View v, final int position, final DynamicVO vo) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (vo != null) {

                            // Essence needs a confirmation dialog; the button is hidden on this
                            // row before the request is sent.
                            DialogUtils.showCustomDialog(DynamicActivity.this, "提示", "这么好的动态被您发现了，确认要加上精华吗？", "", "确定", "取消", true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedThreadIndex = position;
                                    vo.isShowBestBtn = 0;
                                    DynamicActions.addEssence(DynamicActivity.this, true, vo.threadId, new DynamicActions.AddEssenceCallback() {
                                        @Override
                                        public void onAddEssenceResult(JSONObject jsonObject) {
                                            if(jsonObject != null){
                                                if(200 == jsonObject.optInt("status")){
                                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                                    if(dataObj != null && selectedThreadIndex > -1){
                                                        DynamicVO tmpVO = dynamicListVO.threadList.get(selectedThreadIndex);
                                                        tmpVO.bestUserList.clear();
                                                        JSONArray jsonArray = dataObj.optJSONArray("bestUserList");
                                                        if (jsonArray != null && jsonArray.length() > 0) {
                                                            List<DynamicVO.UpUserVO> newBestUserList = new ArrayList<DynamicVO.UpUserVO>();
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                DynamicVO.UpUserVO tmpUpUserVO = DynamicVO.UpUserVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                                if (tmpUpUserVO != null) {
                                                                    newBestUserList.add(tmpUpUserVO);
                                                                }
                                                            }
                                                            if (newBestUserList != null && newBestUserList.size() > 0) {
                                                                tmpVO.bestUserList.addAll(newBestUserList);
                                                            }
                                                        }
                                                        // The reply sets isBest and hasPrivilege; when
                                                        // hasPrivilege is 0 the essence button is hidden on
                                                        // every loaded thread.
                                                        tmpVO.isBest = dataObj.optInt("isBest");
                                                        tmpVO.hasPrivilege = dataObj.optInt("hasPrivilege");
                                                        if(tmpVO.hasPrivilege == 0){
                                                            for(DynamicVO tmpVO2 : dynamicListVO.threadList){
                                                                if(tmpVO2 != null){
                                                                    tmpVO2.isShowBestBtn = 0;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    final int tmpThreadIndex = selectedThreadIndex;
                                                    selectedThreadIndex = -1;
                                                    selectedCommentIndex = -1;
                                                    replyCommentId = -1;
                                                    refreshAdapter();

                                                    DynamicActions.loadDynamicDetail(DynamicActivity.this, false, vo.threadId, new DynamicActions.DetailCallback() {
                                                        @Override
                                                        public void onDetailResult(JSONObject jsonObject) {
                                                            if(jsonObject != null){
                                                                if(200 == jsonObject.optInt("status")){
                                                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                    if(dataJson != null){
                                                                        if(dataJson.optInt("threadIsDel") == 1){
                                                                            showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                        } else {
                                                                            JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                            DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                            if(newDynamicVO != null && tmpThreadIndex > -1){
                                                                                DynamicVO dynamicVO = dynamicListVO.threadList.get(tmpThreadIndex);
                                                                                if(dynamicVO != null){
                                                                                    dynamicVO.copyValue(newDynamicVO);
                                                                                }
                                                                                refreshAdapter();
                                                                            }
                                                                        }

                                                                    }
                                                                } else {
                                                                    showToast(jsonObject.optString("message"));
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    showToast(jsonObject.optString("message"));
                                                }
                                            }
                                        }
                                    });
                                }
                            }, null);
                        }
                    }
                }

                @Override
                public void onCommentClick(View v, final int position, final int commentPosition, final DynamicVO vo) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (vo != null) {
                            // commentPosition -1 means commenting on the thread itself. Tapping
                            // one's own comment offers deletion instead of a reply, and tapping
                            // someone else's prepares a reply to it.
                            selectedThreadIndex = position;
                            String hint = "";
                            selectedCommentIndex = commentPosition;
                            if (selectedCommentIndex > -1) {
                                final DynamicVO.CommentVO commentVO = vo.commentList.get(commentPosition);
                                if (MyApplication.getInstance().getUserInfo() != null) {
                                    long userId = 0;
                                    try {
                                        // An unparsable user id leaves 0, which is compared as it
                                        // stands.
                                        userId = Long.parseLong(MyApplication.getInstance().getUserInfo().userID);
                                    } catch (Exception e) {
                                    }
                                    if (userId == commentVO.userId) {
                                        DialogUtils.createOptionDialogCancelable(DynamicActivity.this, "", new String[]{"删除", "取消"}, mScreenWidth, true, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The option dialog puts each choice's index as a
                                                // string in the view tag; 0 is the first option,
                                                // deletion.
                                                int index = Integer.parseInt(((String) v.getTag()));
                                                switch (index) {
                                                    case 0:
                                                        DynamicActions.deleteComment(DynamicActivity.this, true, commentVO.commentId, new DynamicActions.CommentDeleteCallback() {
                                                            @Override
                                                            public void onCommentDeleteResult(JSONObject jsonObject) {
                                                                if(jsonObject != null){
                                                                    if(200 == jsonObject.optInt("status")){
                                                                        if(selectedThreadIndex > -1){
                                                                            DynamicVO threadVO = dynamicListVO.threadList.get(selectedThreadIndex);
                                                                            // The comment is removed by the position captured
                                                                            // when it was tapped.
                                                                            threadVO.commentList.remove(commentPosition);
                                                                        }

                                                                        final int tmpThreadIndex = selectedThreadIndex;
                                                                        selectedThreadIndex = -1;
                                                                        selectedCommentIndex = -1;
                                                                        replyCommentId = -1;
                                                                        refreshAdapter();
                                                                        showToast("已删除");

                                                                        DynamicActions.loadDynamicDetail(DynamicActivity.this, false, vo.threadId, new DynamicActions.DetailCallback() {
                                                                            @Override
                                                                            public void onDetailResult(JSONObject jsonObject) {
                                                                                if(jsonObject != null){
                                                                                    if(200 == jsonObject.optInt("status")){
                                                                                        JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                                        if(dataJson != null){
                                                                                            if(dataJson.optInt("threadIsDel") == 1){
                                                                                                showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                                            } else {
                                                                                                JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                                                DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                                                if(newDynamicVO != null && tmpThreadIndex > -1){
                                                                                                    DynamicVO dynamicVO = dynamicListVO.threadList.get(tmpThreadIndex);
                                                                                                    if(dynamicVO != null){
                                                                                                        dynamicVO.copyValue(newDynamicVO);
                                                                                                    }
                                                                                                    refreshAdapter();
                                                                                                }
                                                                                            }

                                                                                        }
                                                                                    } else {
                                                                                        showToast(jsonObject.optString("message"));
                                                                                    }
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        showToast(jsonObject.optString("message"));
                                                                    }
                                                                }
                                                            }
                                                        });
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                        // Leaving here skips opening the input bar for one's own
                                        // comment.
                                        return;
                                    }
                                }
                                // Replying to a comment sends its id. With no comment selected,
                                // replyCommentId is set to -1; successful actions also reset it
                                // to -1.
                                replyCommentId = commentVO.commentId;
                                hint = "回复" + commentVO.userName + "：";
                            } else {
                                replyCommentId = -1;
                                hint = "评论";
                            }
                            // The hint shows whether this is a reply or a plain comment; the text
                            // is cleared before the bar opens.
                            messageEdit.setHint(hint);
                            messageEdit.setText("");
                            showBottomBar();
                            messageEdit.requestFocus();
                            // The keyboard is requested in a posted runnable so it runs after the
                            // bar has become visible.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showSoftInput();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onDeleteClick(View v, final int position, final DynamicVO vo) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (vo != null) {
                            DialogUtils.showCustomDialog(DynamicActivity.this, "提示", "确认删除当前动态吗？", "", "确定", "取消", true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The thread is removed from the list only after the server
                                    // confirms; the selection is then reset.
                                    selectedThreadIndex = position;
                                    DynamicActions.deleteDynamic(DynamicActivity.this, true, vo.threadId, new DynamicActions.DeleteCallback() {
                                        @Override
                                        public void onDeleteResult(JSONObject jsonObject) {
                                            if(jsonObject != null){
                                                if(200 == jsonObject.optInt("status")){
                                                    if(selectedThreadIndex > -1) {
                                                        dynamicListVO.threadList.remove(selectedThreadIndex);
                                                    }
                                                    selectedThreadIndex = -1;
                                                    selectedCommentIndex = -1;
                                                    replyCommentId = -1;
                                                    refreshAdapter();
                                                } else {
                                                    showToast(jsonObject.optString("message"));
                                                }
                                            }
                                        }
                                    });
                                }
                            }, null);
                        }
                    }
                }

                @Override
                public void onShareClick(View v, final int position, final DynamicVO vo) {
                    // Sharing needs no login. The reply is converted into a share object tagged
                    // with the thread id, using the link as h5url; userType is 1 in mode 0 and 0
                    // otherwise.
                    if (vo != null) {
                        selectedThreadIndex = position;
                        DynamicActions.shareDynamic(DynamicActivity.this, true, vo.threadId, new DynamicActions.ShareCallback() {
                            @Override
                            public void onShareResult(JSONObject jsonObject) {
                                if(jsonObject != null){
                                    if(200 == jsonObject.optInt("status")){
                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        if(dataObj != null){
                                            DynamicShareVO dynamicShareVO = DynamicShareVO.buildFromJsonObject(dataObj);
                                            if(dynamicShareVO != null){
                                                ShareVO vShareInfoNode = DynamicShareVO.ShareInfoVO.convert2ShareVO(dynamicShareVO.shareInfo);
                                                vShareInfoNode.id = vo.threadId;
                                                vShareInfoNode.scoreType = "thread";
                                                vShareInfoNode.h5url = vShareInfoNode.link;
                                                vShareInfoNode.shareType = 1;
                                                vShareInfoNode.userType = 0;
                                                vShareInfoNode.msgType = 8;
                                                if(dynamicType == 0){

                                                    vShareInfoNode.userType = 1;
                                                }
                                                // The two listeners only log cancel and share-item
                                                // clicks.
                                                DialogUtils.showShareDialogWithListeners(DynamicActivity.this, true, mScreenWidth, vShareInfoNode, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // 取消按钮
                                                        StaticLogUtils.logPageEvent(DynamicActivity.this, "student_thread_list", "share_cancel_click");
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // 分享item被点击
                                                        StaticLogUtils.logEventWithParam(DynamicActivity.this, "student_thread_list", "share_item_click", "type", "1");
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        showToast(jsonObject.optString("message"));
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onPraiseStateChanged(boolean expand, final int selectedPosition, final DynamicVO vo) {

                    // On expand the current scroll position is saved on the thread; on collapse
                    // the list jumps back to it.
                    if(vo != null){
                        if(!expand){
                            listView.setSelectionFromTop(vo.expandFirstVisiblePosition, vo.scrollTop);
                        } else {
                            View c = listView.getListViewChildAt(0);
                            int scrollTop = c == null ? 0 : (c.getTop() - listView.getPaddingTop());
                            vo.scrollTop = scrollTop;
                            vo.expandFirstVisiblePosition = listView.getFirstVisiblePosition();
                        }
                    }
                }


            });
        } else {
            dynamicAdapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        // A non-empty list is shown; otherwise the list is hidden and an empty view appears, with
        // a distinct message when filters are active.
        if (dynamicListVO != null && dynamicListVO.threadList != null && dynamicListVO.threadList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            hideEmptyView();
        } else {
            listView.setVisibility(View.GONE);
            if(dynamicType == 0 && (recommendFilter  > 0 || cityId > 0 || subjectId > 0 || gradeTypeId > 0)) {
                showEmptyView(R.drawable.icon_no_dynamic, R.string.dynamic_filter_no_data_hint_text);
            } else {
                showEmptyView(R.drawable.icon_no_dynamic, R.string.no_dynamic_hint_text);
            }
        }
    }

    @Override
    protected void updateListViewWhenIdle() {
        super.updateListViewWhenIdle();
        if (dynamicAdapter != null) {
            dynamicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleNetworkConnectionError() {
        // Network errors are handled only once a list request has been made; the list is then
        // hidden.
        if (1001 == requestFlag) {
            super.handleNetworkConnectionError();
            listView.setVisibility(View.GONE);
        }
    }

    private void ensureFooterView() {
        // At most one footer is added; the text is swapped by showLoadMoreFooter and
        // showNoMoreFooter.
        if (footerView == null) {
            footerView = View.inflate(this, R.layout.footer_dynamic, null);
            footerText = (TextView) footerView.findViewById(R.id.tv);
            listView.addFooterView(footerView);
        }
    }

    private void showLoadMoreFooter() {
        ensureFooterView();
        footerText.setText(R.string.footer_dynamic_hint_load_more_data);
    }

    private void showNoMoreFooter() {
        ensureFooterView();
        footerText.setText(R.string.footer_dynamic_hint_no_more_data);

    }

    private void removeFooterView() {
        if (footerView != null) {
            listView.removeFootView(footerView);
            footerView = null;
        }
    }

    /**
     * 恢复筛选状态
     */
    private void restoreFilterState() {
        // Only mode 0 keeps filter state. Defaults are strip shown and ids 0; an id that the
        // lookups cannot find leaves the layout's label untouched.
        if(dynamicType == 0) {
            showFilterBar = PrefsUtils.getDynamicBoolean(this, "teacherDynamicIsShowDynamicFilterBar", true);
            cityId = PrefsUtils.getDynamicInt(this, "teacherDynamicCityId", 0);
            subjectId = PrefsUtils.getDynamicInt(this, "teacherDynamicSubjectId", 0);
            gradeTypeId = PrefsUtils.getDynamicInt(this, "teacherDynamicGradeType", 0);

            if (cityId > 0) {
                CityVO cityVO = MyApplication.getInstance().findCityById(cityId);
                if (cityVO != null) {
                    cityText.setText(cityVO.cityName);
                }
            }

            if (subjectId > 0) {
                SubjectVO subjectVO = MyApplication.getInstance().findSubjectById(subjectId);
                if (subjectVO != null) {
                    subjectText.setText(subjectVO.subjectName);
                }
            }

            if (gradeTypeId > 0) {
                GradeTypeVO gradeTypeVO = MyApplication.getInstance().findGradeType(gradeTypeId);
                if (gradeTypeVO != null) {
                    gradeText.setText(gradeTypeVO.gradeTypeName);
                }
            }

            if(recommendFilter > 0){
                applyRecommendFilterStyle();
            }
        }

    }

    /**
     * 初始化筛选布局
     */
    private void initFilterViews(){
        // Binds the filter strip and wires its tap handling; it runs only in mode 0.
        filterLayout = (LinearLayout) findViewById(R.id.ll_dynamic_filter);
        filterBarLayout = (LinearLayout) findViewById(R.id.ll_dynamic_filter_bar);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        cityIcon = (ImageView) findViewById(R.id.iv_city);

        subjectLayout = (RelativeLayout) findViewById(R.id.rl_subject);
        subjectText = (TextView) findViewById(R.id.tv_subject);
        subjectIcon = (ImageView) findViewById(R.id.iv_subject);

        gradeLayout = (RelativeLayout) findViewById(R.id.rl_grade);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        gradeIcon = (ImageView) findViewById(R.id.iv_grade);

        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        recommendIcon = (ImageView) findViewById(R.id.iv_recommend);

        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
        optionsGrid = (GridView) findViewById(R.id.gv_options);

        filterLayout.setVisibility(View.VISIBLE);
        // Measuring with 0 specs (unspecified) gives the strip's natural height before layout,
        // which becomes the fade distance.
        filterLayout.measure(0, 0);
        filterBarHeight = filterLayout.getMeasuredHeight();

        // Touching the strip or the grid closes any open option panel, which triggers a reload;
        // returning false leaves the touch for other handlers.
        filterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isBottomBarVisible()) {
                    hideBottomBar();
                }

                if (isFilterOptionsVisible()){
                    resetFilterColors();
                    hideFilterOptions();
                }
                return false;
            }
        });

        optionsGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isBottomBarVisible()) {
                    hideBottomBar();
                }

                if (isFilterOptionsVisible()){
                    resetFilterColors();
                    hideFilterOptions();
                }
                return false;
            }
        });

        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomBarVisible()) {
                    hideBottomBar();
                }

                // Choosing city, subject or grade turns recommend off first, since recommend would
                // override them in the request.
                if(recommendFilter == 1){
                    recommendFilter = 0;
                    updateRecommendIcon();
                }
                showFilterBarAndReset();
                // A second tap on the open filter closes its panel and reloads; otherwise its
                // options are shown.
                if(isFilterOptionsVisible() && 1 == filterConditionType){
                    resetFilterColors();
                    hideFilterOptions();
                } else {
                    showFilterOptions(1);
                }

            }
        });

        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomBarVisible()) {
                    hideBottomBar();
                }
                if(recommendFilter == 1){
                    recommendFilter = 0;
                    updateRecommendIcon();
                }
                showFilterBarAndReset();
                if(isFilterOptionsVisible() && 2 == filterConditionType){
                    resetFilterColors();
                    hideFilterOptions();
                } else {
                    showFilterOptions(2);
                }
            }
        });

        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomBarVisible()) {
                    hideBottomBar();
                }
                if(recommendFilter == 1){
                    recommendFilter = 0;
                    updateRecommendIcon();
                }
                showFilterBarAndReset();
                if(isFilterOptionsVisible() && 3 == filterConditionType){
                    resetFilterColors();
                    hideFilterOptions();
                } else {
                    showFilterOptions(3);
                }
            }
        });

        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomBarVisible()) {
                    hideBottomBar();
                }
                // Recommend toggles on each tap; hideFilterOptions then reloads the list even when
                // no panel was open.
                if(recommendFilter == 1){
                    recommendFilter = 0;
                } else {
                    recommendFilter = 1;
                }

                showFilterBarAndReset();
                applyRecommendFilterStyle();
                hideFilterOptions();
            }
        });
    }

    /**
     * 更新“推荐”按钮图标
     */
    private void updateRecommendIcon(){
        // Reflects recommendFilter on its icon; any value other than 1 shows the normal icon.
        if(recommendFilter == 1){
           recommendIcon.setImageResource(recommendPressedDrawable);
        } else {
            recommendIcon.setImageResource(recommendDrawable);
        }
    }

    /**
     * 重置筛选颜色
     */
    private void resetFilterColors(){
        // Only the three filter labels are reset; the recommend icon keeps its own state.
        int normalColor = getResources().getColor(normalTextColor);
        cityText.setTextColor(normalColor);
        cityIcon.setImageResource(arrowDownDrawable);
        subjectText.setTextColor(normalColor);
        subjectIcon.setImageResource(arrowDownDrawable);
        gradeText.setTextColor(normalColor);
        gradeIcon.setImageResource(arrowDownDrawable);
    }

    /**
     * 应用“推荐”按钮样式
     */
    private void applyRecommendFilterStyle(){
        // While recommend is on, the other three filters are greyed out with disabled arrows.
        int disColor = getResources().getColor(disabledTextColor);
        if(recommendFilter == 1){
            cityText.setTextColor(disColor);
            cityIcon.setImageResource(arrowDownDisabledDrawable);
            subjectText.setTextColor(disColor);
            subjectIcon.setImageResource(arrowDownDisabledDrawable);
            gradeText.setTextColor(disColor);
            gradeIcon.setImageResource(arrowDownDisabledDrawable);
        } else {
            resetFilterColors();
        }

        updateRecommendIcon();
    }

    /**
     * 显示筛选选项
     */
    private void showFilterOptions(int type){
        // Highlights the chosen label and builds an adapter for that category around its current
        // id. Picking an option stores its id, shows the option text or the category's placeholder
        // when the id is 0 or less, then closes the panel and reloads.
        filterConditionType = type;
        int pressedColor = getResources().getColor(pressedTextColor);
        resetFilterColors();
        DynamicFilterAdapter adapter = null;
        switch (type){
            case 1:
                cityText.setTextColor(pressedColor);
                cityIcon.setImageResource(arrowUpPressedDrawable);
                adapter = new DynamicFilterAdapter(this,1,cityId, new DynamicFilterAdapter.FilterOptionListener() {
                    @Override
                    public void onOptionSelected(DynamicFilterOptionVO optionVO) {
                        cityId = optionVO.id;
                        String text = "城市";
                        if(cityId > 0){
                            text = optionVO.text;
                        }
                        cityText.setText(text);
                        resetFilterColors();
                        hideFilterOptions();
                    }
                });
                break;
            case 2:
                subjectText.setTextColor(pressedColor);
                subjectIcon.setImageResource(arrowUpPressedDrawable);
                adapter = new DynamicFilterAdapter(this,2, subjectId, new DynamicFilterAdapter.FilterOptionListener() {
                    @Override
                    public void onOptionSelected(DynamicFilterOptionVO optionVO) {
                        subjectId = optionVO.id;
                        String text = "科目";
                        if(subjectId > 0){
                            text = optionVO.text;
                        }
                        subjectText.setText(text);
                        resetFilterColors();
                        hideFilterOptions();
                    }
                });
                break;
            case 3:
                gradeText.setTextColor(pressedColor);
                gradeIcon.setImageResource(arrowUpPressedDrawable);
                adapter = new DynamicFilterAdapter(this,3,gradeTypeId, new DynamicFilterAdapter.FilterOptionListener() {
                    @Override
                    public void onOptionSelected(DynamicFilterOptionVO optionVO) {
                        gradeTypeId = optionVO.id;
                        String text = "年级";
                        if(gradeTypeId > 0){
                            text = optionVO.text;
                        }
                        gradeText.setText(text);
                        resetFilterColors();
                        hideFilterOptions();
                    }
                });
                break;
            default:
                break;
        }

        // An unknown type still resets the colors but leaves the panel unchanged.
        if(adapter != null) {
            optionsGrid.setAdapter(adapter);
            optionsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideFilterOptions(){
        // Closing the panel always reloads page 1 with a progress bar, even when nothing changed.
        optionsLayout.setVisibility(View.GONE);
        showProgressBar();
        loadDynamicList(true);
    }

    /**
     * 判断筛选条件选项布局是否处于可见状态
     */
    private boolean isFilterOptionsVisible(){
        // Null-safe because the panel is bound only in mode 0.
        return optionsLayout != null && optionsLayout.getVisibility() == View.VISIBLE;
    }

    private void showFilterBarAndReset(){
        // Shows the strip at full opacity and marks it shown, undoing any fade.
        filterBarLayout.setAlpha(1);
        filterLayout.setVisibility(View.VISIBLE);
        showFilterBar = true;
    }


    private void initBottomViews() {
        // Binds the comment bar and emoticon panel; the bar starts hidden.
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        bottomInputBar = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageEdit = (PasteEditText) findViewById(R.id.et_message);
        emoticonsNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonsCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);

        sendButton = (Button) findViewById(R.id.btn_send);

        moreLayout = (LinearLayout) findViewById(R.id.ll_more);

        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);

        expressionPager = (ViewPager) findViewById(R.id.vp_expression);

        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);

        categoryScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category);

        emoticonsNormalIcon.setOnClickListener(this);
        emoticonsCheckedIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        emoticonsCheckedIcon.setVisibility(View.GONE);

        messageLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        messageLayout.requestFocus();
        // The input swaps its background between active and normal as focus comes and goes.
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    messageEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    messageEdit.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });
        // Tapping the input closes the emoticon panel so the keyboard and panel don't stack.
        messageEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                messageLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                moreLayout.setVisibility(View.GONE);
                emoticonsNormalIcon.setVisibility(View.VISIBLE);
                emoticonsCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
            }
        });

        hideBottomBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_emoticons_normal:
                // The keyboard is hidden first and the panel is shown 300ms later, giving the
                // keyboard time to go.
                hideSoftInput();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreLayout.setVisibility(View.VISIBLE);
                        emoticonsNormalIcon.setVisibility(View.GONE);
                        emoticonsCheckedIcon.setVisibility(View.VISIBLE);
                        faceContainer.setVisibility(View.VISIBLE);
                    }
                }, 300);

                break;
            case R.id.iv_emoticons_checked:
                moreLayout.setVisibility(View.GONE);
                emoticonsNormalIcon.setVisibility(View.VISIBLE);
                emoticonsCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                showSoftInput();
                break;
            case R.id.btn_send:
                String s = messageEdit.getText().toString();
                sendComment(s);
                break;
            default:
                break;
        }
    }

    private void sendComment(String content) {
        // Needs a login, non-blank text and a selected thread; blank text does nothing. The bar is
        // closed and cleared before the trimmed text is posted with replyCommentId.
        if (!isLogin()) {
            redirectToLoginInput();
        } else if (content.trim().length() > 0) {
            if (selectedThreadIndex == -1) {
                showToast("请选择");
            } else {
                hideBottomBar();
                messageEdit.setText("");
                final DynamicVO dynamicVO = dynamicListVO.threadList.get(selectedThreadIndex);



                DynamicActions.postComment(DynamicActivity.this, true, dynamicVO.threadId, replyCommentId, content.trim(), new DynamicActions.CommentCallback() {
                    @Override
                    public void onCommentResult(JSONObject jsonObject) {
                        if(jsonObject != null) {
                            if(200 == jsonObject.optInt("status")){
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if(dataObj != null && selectedThreadIndex > -1){
                                    DynamicVO vo = dynamicListVO.threadList.get(selectedThreadIndex);
                                    // If the quoted comment was deleted on the server, it is
                                    // removed locally and nothing is appended.
                                    if(dataObj.optInt("quoteCommentIsDel") == 1){
                                        showToast("亲，引用评论已删除");
                                        if(selectedCommentIndex > -1 && vo.commentList != null && vo.commentList.size() > selectedCommentIndex){
                                            vo.commentList.remove(selectedCommentIndex);
                                        }
                                    } else {
                                        JSONArray jsonArray = dataObj.optJSONArray("commentList");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            List<DynamicVO.CommentVO> commentList = new ArrayList<DynamicVO.CommentVO>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                DynamicVO.CommentVO tmpCommentVO = DynamicVO.CommentVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                if (tmpCommentVO != null) {
                                                    // Returned comments that quote one get the quoted
                                                    // author's name from the selected comment.
                                                    if(tmpCommentVO.haveQuoteComment == 1 && selectedCommentIndex > -1 && vo != null ){
                                                        if(vo.commentList != null && vo.commentList.size() > selectedCommentIndex){
                                                            tmpCommentVO.quoteCommentUserName = vo.commentList.get(selectedCommentIndex).userName;
                                                        }
                                                    }

                                                    // The author id is set to the current user: -1 with
                                                    // no user info, 0 when the id doesn't parse.
                                                    long userId = 0;
                                                    try {
                                                        userId = Long.parseLong(MyApplication.getInstance().getUserInfo().userID);
                                                    } catch (Exception e) {
                                                    }

                                                    if(MyApplication.getInstance().getUserInfo() == null){
                                                        userId = -1;
                                                    }
                                                    tmpCommentVO.userId = userId;
                                                    commentList.add(tmpCommentVO);
                                                }
                                            }

                                            if (commentList != null && commentList.size() > 0) {
                                                vo.commentList.addAll(commentList);
                                            }
                                        }
                                    }

                                }

                                // As in the other actions, the index is kept before reset so the
                                // detail reload can patch the right row.
                                final int tmpThreadIndex = selectedThreadIndex;
                                selectedThreadIndex = -1;
                                selectedCommentIndex = -1;
                                replyCommentId = -1;
                                refreshAdapter();

                                if(tmpThreadIndex > -1) {
                                    DynamicActions.loadDynamicDetail(DynamicActivity.this, false, dynamicListVO.threadList.get(tmpThreadIndex).threadId, new DynamicActions.DetailCallback() {
                                        @Override
                                        public void onDetailResult(JSONObject jsonObject) {
                                            if (jsonObject != null) {
                                                if (200 == jsonObject.optInt("status")) {
                                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                                    if (dataJson != null) {
                                                        if (dataJson.optInt("threadIsDel") == 1) {
                                                            showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                        } else {
                                                            JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                            DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                            if (newDynamicVO != null) {
                                                                DynamicVO vo = dynamicListVO.threadList.get(tmpThreadIndex);
                                                                if (vo != null) {
                                                                    vo.copyValue(newDynamicVO);
                                                                }
                                                                refreshAdapter();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    showToast(jsonObject.optString("message"));
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                showToast(jsonObject.optString("message"));
                            }
                        }
                    }
                });
            }
        }
    }

    public boolean isBottomBarVisible() {
        // Requires initBottomViews to have run, since bottomLayout is read directly.
        return bottomLayout.getVisibility() == View.VISIBLE;
    }

    public void showBottomBar() {
        bottomLayout.setVisibility(View.VISIBLE);
        // Opening the bar shows moreLayout but keeps the emoticon pages hidden until the emoticon
        // button is tapped.
        moreLayout.setVisibility(View.VISIBLE);
        emoticonsCheckedIcon.setVisibility(View.GONE);
        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
    }

    public void hideBottomBar() {
        bottomLayout.setVisibility(View.GONE);
        // The keyboard is hidden through the input's window token, so closing the bar never leaves
        // it up.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        moreLayout.setVisibility(View.GONE);
        emoticonsCheckedIcon.setVisibility(View.GONE);
        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);

    }

    @Override
    public void showProgressBar() {
        // Any running pull indicator is stopped before the base class shows its own progress bar.
        if (listView != null) {
            listView.stopLoadMore();
            listView.stopRefresh();
        }
        super.showProgressBar();
    }
}
