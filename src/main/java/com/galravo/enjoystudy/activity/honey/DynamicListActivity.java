/*
 * Shows a pull-to-refresh list of posts for one teacher or one student, with a profile header, an
 * inline comment bar and a toolbar that fades in as the header scrolls away. requestDynamicList
 * sends a page request, and the reply arrives in updateUi. updateUi merges each page into the
 * single dynamicList and expandedStates instances held by the adapter, then calls refreshAdapter
 * to redraw the rows, the header and the empty state. The essence, delete, praise and comment
 * actions store the tapped row in selectedThreadIndex, call DynamicActions and patch the local
 * item from the reply. Except for delete, they then reload that post's detail. Share only builds a
 * share dialog, and a broadcast receiver patches or reloads the list when posts change elsewhere.
 */
package com.galravo.enjoystudy.activity.honey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.utils.PopupWindowUtils;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.DynamicListVO;
import com.galravo.enjoystudy.vo.DynamicShareVO;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.PullListView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.BitmapBlur;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.DynamicActions;
import unnamed.DynamicAdapter;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;

/**
 * 动态列表界面
 */
public class DynamicListActivity extends TransStatusBarBaseActivity implements View.OnClickListener {

    /**
     * Spacer view above the toolbar. It is shown and sized to the status bar height only from
     * KitKat on, so every later colour change first checks that it is not GONE.
     */
    private View statusBarView;
    private PullListView listView;
    private LinearLayout headerLayout; //头部
    private CircleImageView headImage; //头像
    private TextView nameText; //名字
    private ImageView authenIcon; //是否加v
    private TextView descText; //描述

    /**
     * Created lazily on the first page request and reused for every later one. onDestroy cancels
     * its pending request and drops the reference.
     */
    private RequestNetworkProxy dynamicApi;
    /**
     * Built once, on the first refreshAdapter call, around dynamicList and expandedStates. Those
     * two instances are never reassigned in this class, so all data changes are made in place and
     * then published with notifyDataSetChanged.
     */
    private DynamicAdapter dynamicAdapter;

    //界面传参
    private int dynamicType = 0; //动态类型(对老师还是对学生) 0:对老师 1:对学生
    /**
     * Read from the intent in initData and sent as teacherID when dynamicType is 0. The avatar
     * click also uses it to open the teacher detail. A missing extra leaves 0.
     */
    private long teacherId;
    /**
     * Read from the intent in initData and sent as studentID in student mode (dynamicType 1). The
     * avatar click also uses it to open the contact detail. A missing extra leaves 0.
     */
    private long studentId;
    private DynamicListVO dynamicList = new DynamicListVO();
    /**
     * Per-row expanded flags shared with the adapter. They are cleared whenever page 1 arrives, so
     * flags from old positions do not carry over to the reloaded rows.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * 1-based page number sent as the p parameter. refreshList resets it to 1. onLoadMore
     * increments it only when more data exists, the list is non-empty and no request is in flight.
     */
    private int pageIndex = 1;
    /**
     * True only when the last page reply carried isMore equal to 1. It also sets whether
     * pull-to-load is enabled and which footer is shown.
     */
    private boolean hasMore = false;
    /**
     * Position of the row an action was started on, or -1 when none. Callbacks read it after the
     * network reply, copy it to a local and reset it to -1 before the detail reload. The detail
     * callback then uses the copy.
     */
    private int selectedThreadIndex = -1;
    /**
     * Index within the selected row's commentList that the user tapped, or -1 for a comment on the
     * post itself. sendComment uses it to drop a deleted quoted comment or to fill
     * quoteCommentUserName.
     */
    private int selectedCommentIndex = -1;

    private View footerView;
    private TextView footerText;

    /**
     * Natural height of the list header in pixels, measured once in initHeader. While it is 0,
     * updateTitleOnScroll skips the fade logic and keeps the opaque toolbar.
     */
    private int headerHeight = 0;
    /**
     * Comment id quoted by the next sendComment call. onCommentClick sets it from the tapped
     * comment. It is reset to -1 when commenting on the post itself and after each completed
     * action.
     */
    public long replyCommentId;

    /**
     * ARGB colours that share the same RGB part: the opaque one has alpha 0xff and the transparent
     * one alpha 0x00. updateTitleOnScroll blends between them.
     */
    private int opaqueBarColor = 0xff2897f2;
    private int transparentBarColor = 0x002897f2;

    //输入框区域
    private LinearLayout bottomLayout;
    private LinearLayout inputBarLayout;
    private RelativeLayout messageLayout;

    private PasteEditText messageEdit;
    private ImageView emoticonsNormalIcon;
    private ImageView emoticonsCheckedIcon;
    private Button sendButton;
    private LinearLayout moreLayout;
    private LinearLayout faceContainer;
    private ViewPager expressionPager;
    private LinearLayout dotLayout;
    private HorizontalScrollView categoryScroll;
    private LinearLayout categoryLayout;

    /**
     * Set by requestDynamicList and cleared at the top of updateUi, so a second page request is
     * dropped while one is pending.
     */
    private boolean loading = false;
    /**
     * Flag of the last request started. handleNetworkConnectionError acts only when it is 1001,
     * which is the flag requestDynamicList passes to the proxy.
     */
    private int currentRequestFlag = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dynamic_list);

        // Registered here and unregistered in onDestroy, so the receiver listens for the whole
        // lifetime of the activity, including while it is paused.
        registerRefreshReceiver();

        // Order matters: initListView finds the list and creates the header and input views.
        // initData's request and the later updateUi and refreshAdapter calls write into those
        // views.
        initListView();
        initData();
        initEmpty();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the emoticon pager on every resume and binds it to messageEdit. onPause
        // recycles it, so the two calls stay paired.
        EmoticonHelper.getInstance().initExpression(this, expressionPager, dotLayout,
                categoryScroll, categoryLayout, messageEdit, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hiding the bar also dismisses the soft keyboard through hideInputBar, before the
        // emoticon resources are recycled.
        if (isInputBarShown()) {
            hideInputBar();
        }
        // Pairs with initExpression in onResume, so the emoticon pages are rebuilt each time the
        // screen comes back.
        EmoticonHelper.getInstance().recycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != dynamicApi) {
            // Cancelling keeps a pending page reply from reaching updateUi after the screen is
            // destroyed. The null check covers the case where no request was ever made.
            dynamicApi.cancelRequest();
            dynamicApi = null;
        }

        // refreshReceiver is assigned when the activity is constructed; the check only guards the
        // unregister call.
        if (null != refreshReceiver) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed (true) and routed through onBackPressed, so they close the
        // input bar first. All other keys go to the base class.
        boolean result = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onLeftNaviBtnClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open comment bar. The screen finishes on a press
        // made with the bar already hidden.
        if (isInputBarShown()) {
            hideInputBar();
        } else {
            finish();
        }
    }

    //动态数据发生变化后触发该广播接收器
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        // Handles only the refreshDynamicList action. Without initPosition, it finds the post
        // whose threadId matches DynamicActions.cachedDynamicVO. It removes that post when
        // isDeleted is 1, or copies the cached values into it otherwise. With initPosition, or
        // when the list or the cached item is missing, it reloads page 1 and scrolls to the top.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (!"refreshDynamicList".equals(action)) {
                    return;
                }
                boolean initPosition = intent.getBooleanExtra("initPosition", false);
                if (!initPosition && null != dynamicList && null != dynamicList.threadList
                        && null != DynamicActions.cachedDynamicVO) {
                    // Walks from the last index down and breaks after the first match, so only one
                    // post is changed per broadcast. If no post matches, the list is left as it is
                    // and the adapter is not refreshed.
                    int n = dynamicList.threadList.size() - 1;
                    for (int i = n; i >= 0; i--) {
						DynamicVO dynamicVO = dynamicList.threadList.get(i);
						if (null == dynamicVO) {
							continue;
						}
						if (dynamicVO.threadId == DynamicActions.cachedDynamicVO.threadId) {
							if (DynamicActions.cachedDynamicVO.isDeleted == 1) {
								dynamicList.threadList.remove(i);
							} else {
								dynamicVO.copyValue(DynamicActions.cachedDynamicVO);
							}
							refreshAdapter();
							break;
						}
					}
                } else {
                    // The full reload goes through refreshList, which resets pageIndex to 1 and
                    // drops the footer before requesting.
                    refreshList(true);
                }
            }
        }
    };

    private void registerRefreshReceiver() {
        // The action string must match the one tested in onReceive; other broadcasts never reach
        // the receiver through this filter.
        IntentFilter filter = new IntentFilter("refreshDynamicList");
        registerReceiver(refreshReceiver, filter);
    }

    private void initListView() {
        //设置沉浸式状态栏
        statusBarView = findViewById(R.id.status_bar);
        // The spacer is shown only from KitKat on. On older versions it is GONE, and every later
        // colour update skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
            // The height is changed on the existing LayoutParams object before the first layout
            // pass of the activity.
            lp.height = getStatusBarHeight();
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        // The toolbar starts opaque. updateUi switches it to transparent only once page 1 arrives
        // and the header is on screen.
        mToolbar.setBackgroundColor(opaqueBarColor);
        if (statusBarView.getVisibility() != View.GONE) {
            statusBarView.setBackgroundColor(opaqueBarColor);
        }

        listView = (PullListView) findViewById(R.id.lv_dynamic);
        // Both pull directions and automatic loading start enabled. updateUi later sets load-more
        // to match hasMore.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(new PullListView.PullListViewListener() {

            @Override
            public void onRefresh() {
                // Any open comment bar is closed before the list is reset to page 1 and scrolled
                // to the top.
                hideInputBar();
                refreshList(true);
            }

            @Override
            public void onLoadMore(int pageNum) {
                hideInputBar();
                // When no more pages exist, or the list is empty, the method only redraws through
                // refreshAdapter. A request already in flight makes the call do nothing, so
                // pageIndex is not advanced twice for one page.
                if (!hasMore) {
                    refreshAdapter();
                } else {
                    if (!loading) {
                        if (null != dynamicList && null != dynamicList.threadList && dynamicList.threadList.size() > 0) {
                            // The page number is advanced before the request, so
                            // requestDynamicList sends the next page. For example, after page 2 it
                            // sends p=3.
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
                // While idle, or while the finger is still on the list, the title is updated only
                // on the idle state. Flings are handled by onScroll.
                if (AbsListView.OnScrollListener.SCROLL_STATE_FLING != scrollState) {
                    if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) { //当屏幕停止滚动时
                        updateTitleOnScroll();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Called for every scroll frame, including flings, so the toolbar fades
                // continuously instead of only when scrolling stops.
                updateTitleOnScroll();
            }
        });
        // Any touch on the inner list closes the comment bar. Returning false leaves the event to
        // the list, so scrolling and taps still work.
        listView.mPullListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isInputBarShown()) {
                    hideInputBar();
                }
                return false;
            }
        });
        setPullListView(listView);

        // initHeader must run after listView is found, because it adds the header view to it.
        // initInputViews ends by hiding the comment bar.
        initHeader();
        initInputViews();
        setEmptyViewEnable(true);
    }

    private void initData() {
        Intent itt = getIntent();
        boolean canPublish = false;
        if (null != itt) {
            // Missing extras fall back to teacher mode (0), ids of 0 and no publish button.
            dynamicType = itt.getIntExtra("dynamicType", 0);
            teacherId = itt.getLongExtra("teacherId", 0);
            studentId = itt.getLongExtra("studentId", 0);
            canPublish = itt.getBooleanExtra("canPublish", false);
        }
        // The publish button appears only for student posts, and only when the caller allows it.
        // Tapping it requires login. It then needs either a cached per-user permission flag or a
        // server check before the post editor opens.
        if (canPublish && 1 == dynamicType) {
            setNaviRightButton(R.drawable.dynamic_icon_publish, getResources().getString(R.string.publish));
            setOnNaviRightClickListener(new BaseActivity.OnNaviRightClickListener() {

                @Override
                public void onNaviRightClick(MenuItem view) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        // The preference key joins a fixed prefix with the current user's id, so
                        // each account keeps its own cached permission.
                        String key;
                        String sNullPlaceholder = "";
                        if (MyApplication.getInstance().getUserInfo() == null){
                            key = "studentDynamicPublishPermissionKey" + "-" + sNullPlaceholder;
                        }else {
                            key = "studentDynamicPublishPermissionKey" + "-" + MyApplication.getInstance().getUserInfo().userID;
                        }
                        // A stored true skips the server check on later taps. Only a granted reply
                        // writes the flag, so a refusal is checked again on the next tap.
                        boolean studentDynamicPublishPermission = PrefsUtils.getDynamicBoolean(DynamicListActivity.this, key, false);
                        if (!studentDynamicPublishPermission) {
                            if (isLogin()) { //判断学生是否有权限发布学生动态
                                DynamicActions.checkStudentPostPermission(DynamicListActivity.this, true, new DynamicActions.PublishPermissionCallback() {

                                    @Override
                                    public void onPublishPermissionResult(
                                            JSONObject jsonObject) {
                                        // Only status 200 with data.status equal to 1 grants
                                        // publishing: the flag is cached and the editor opens with
                                        // 0L. Any other data.status shows the cannot-publish
                                        // dialog. A non-200 status shows the server message as a
                                        // toast.
                                        if (null != jsonObject) {
                                            int status = jsonObject.optInt("status");
                                            if (200 == status) {
                                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                                if (null != dataObj) {
                                                    int dataStatus = dataObj.optInt("status");
                                                    if (1 == dataStatus) {
                                                        String key = "studentDynamicPublishPermissionKey" + "-" + (MyApplication.getInstance().getUserInfo() == null ? sNullPlaceholder : MyApplication.getInstance().getUserInfo().userID);
                                                        PrefsUtils.putDynamicBoolean(DynamicListActivity.this, key, true);
                                                        ActivityLauncher.openDynamicInputForTag(DynamicListActivity.this, 0L);
                                                    } else {
                                                    	PopupWindowUtils.showCannotPublishDialog(DynamicListActivity.this, listView, new PopupWindowUtils.ConfirmCallback() {
                                                    		
                                                    		@Override
                                                    		public void onConfirm(PopupWindow pw) {
                                                    			pw.dismiss();
                                                    			// Confirming the dialog broadcasts
                                                    			// action.maintab.choose with tabIndex 0 and then
                                                    			// closes this screen.
                                                    			Intent itt = new Intent("action.maintab.choose");
                                                    			itt.putExtra("tabIndex", 0);
															    sendBroadcast(itt);
															    finish();
															}
														});
                                                    }
                                                }
                                            } else {
                                                String errMsg = jsonObject.optString("message");
                                                showToast(errMsg);
                                            }
                                        }
                                    }
                                });
                            } else {
                                redirectToLoginInput();
                            }
                        } else {
                            ActivityLauncher.openDynamicInputForTag(DynamicListActivity.this, 0L);
                        }
                    }
                }
            });
        }

        // The progress bar is hidden in updateUi when the first page reply arrives.
        showProgressBar();
        requestDynamicList();
    }

    private void initEmpty() {
    }

    private void requestDynamicList() {
        // Requests are serialised by the loading flag: while one is pending the call is dropped.
        // So a refreshList during a load resets pageIndex without sending a new request.
        if (!loading) {
            loading = true;
            // Recorded before sending so that a connection error is matched to this request in
            // handleNetworkConnectionError.
            currentRequestFlag = 1001;
            if (null == dynamicApi) {
                dynamicApi = new RequestNetworkProxy(this);
            }
            Bundle bundle = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            // Parameters go as strings. For example, page 2 in teacher mode with teacherId 15
            // sends p=2 and teacherID=15 to host plus /v3/find/threadlist.
            bundle.putString("p", pageIndex + "");
            String url = "";
            if (0 == dynamicType) {
                bundle.putString("teacherID", teacherId + "");
                url = host + "/v3/find/threadlist";
            } else {
                bundle.putString("studentID", studentId + "");
                url = host + "/v3/find/threadliststudent";
            }
            // The reply comes back through the default network handler into updateUi with flag
            // 1001.
            dynamicApi.requestPost(url, 1001, bundle, null, handler);
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String path, Bundle bundle, String json, boolean isCache) {
        super.updateUi(baseResult, flag, path, bundle, json, isCache);

        // loading is cleared before parsing, so a reply that throws JSONException still lets the
        // next page request through.
        hideProgressBar();

        loading = false;

        JSONObject itm;
        int status = -1;
        String message = "";
        try {
            itm = new JSONObject(json);
            switch (flag) {
                case 1001:
                    // Both pull indicators are stopped for every reply with flag 1001, whether it
                    // succeeds or fails.
                    if (null != listView) {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                    status = itm.optInt("status");
                    if (200 == status) { //成功
                        // A fresh first page puts the header back at the top of the screen, so the
                        // title is cleared and the bars become transparent. Later scrolling
                        // updates them through updateTitleOnScroll.
                        if (1 == pageIndex) {
                            setNaviHeadTitle("");
                            mToolbar.setBackgroundColor(transparentBarColor);
                            if (statusBarView.getVisibility() != View.GONE) {
                                statusBarView.setBackgroundColor(transparentBarColor);
                            }
                        }
                        JSONObject dataJson = itm.optJSONObject("data");
                        DynamicListVO dynamicListVO = DynamicListVO.buildFromJsonObject(dataJson);
                        if (null != dynamicListVO) {
                            // Profile data is copied into the existing info objects, which are
                            // created only the first time. This keeps the adapter's reference to
                            // dynamicList valid.
                            if (null != dynamicListVO.teacherInfo) {
                                if (null == dynamicList.teacherInfo) {
                                    dynamicList.teacherInfo = new DynamicListVO.TeacherInfoVO();
                                }
                                dynamicList.teacherInfo.copyValue(dynamicListVO.teacherInfo);
                            }
                            if (null != dynamicListVO.studentInfo) {
                                if (null == dynamicList.studentInfo) {
                                    dynamicList.studentInfo = new DynamicListVO.StudentInfoVO();
                                }
                                dynamicList.studentInfo.copyValue(dynamicListVO.studentInfo);
                            }
                            dynamicList.isMore = dynamicListVO.isMore;
                            // Page 1 replaces all rows and clears the expanded states. Any other
                            // page appends to the rows already loaded.
                            if (1 == pageIndex) {
                                if (null == dynamicList.threadList) {
                                    dynamicList.threadList = new ArrayList<DynamicVO>();
                                }
                                dynamicList.threadList.clear();
                                //每次下拉刷新时清空原有展开状态列表
                                expandedStates.clear();
                            }
                            if (null != dynamicListVO.threadList && dynamicListVO.threadList.size() > 0) {
                                dynamicList.threadList.addAll(dynamicListVO.threadList);
                            }
                            // Footer choice: with more pages, a load-more footer. Without more
                            // pages, a no-more footer only when more than five rows are loaded,
                            // otherwise none. For example, 5 rows with isMore 0 removes the
                            // footer, and 6 rows shows the no-more text.
                            hasMore = (1 == dynamicListVO.isMore);
                            listView.setPullLoadEnable(hasMore);
                            if (hasMore) {
                                showLoadMoreFooter();
                            } else {
                                if (null != dynamicList.threadList && dynamicList.threadList.size() > 5) {
                                    showNoMoreFooter();
                                } else {
                                    removeFooter();
                                }
                            }
                            refreshAdapter();
                        }
                    } else { //失败
                        // On a non-200 status the message is toasted, the list is hidden and the
                        // failure empty view is shown with top margin 0, because no header is
                        // visible.
                        message = itm.optString("message");
                        showToast(message);
                        listView.setVisibility(View.GONE);
                        showEmptyView(R.drawable.empty_notify, R.string.load_failure);
                        if (llNetworkConnectionErrorEmptyView != null){
                            RelativeLayout.LayoutParams llEmptyLayoutParams = (RelativeLayout.LayoutParams) llNetworkConnectionErrorEmptyView.getLayoutParams();
                            llEmptyLayoutParams.topMargin = 0;
                            llNetworkConnectionErrorEmptyView.setLayoutParams(llEmptyLayoutParams);
                        }

                        // The profile title and opaque bars are restored, so the failed screen is
                        // still labelled while the list is hidden.
                        setNaviHeadTitle(getHeadTitle());
                        mToolbar.setBackgroundColor(opaqueBarColor);
                        if (statusBarView.getVisibility() != View.GONE) {
                            statusBarView.setBackgroundColor(opaqueBarColor);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshList(boolean scrollToTop) {
        // Removing the footer first lets the next reply decide afresh which footer, if any, to
        // add.
        removeFooter();
        pageIndex = 1;
        requestDynamicList();
        // Scrolls to the top right away, before the reply arrives. refreshAdapter later
        // repopulates the same list in place.
        if (scrollToTop) {
            if (null != listView) {
                listView.setSelection(0);
            }
        }
    }

    private void refreshAdapter() {
        // The first call builds the adapter, sets it on the list and wires its row callbacks;
        // every later call only notifies it. Both paths then redraw the header from dynamicList
        // and choose between the rows and the empty view.
        if (null == dynamicAdapter) {
            dynamicAdapter = new DynamicAdapter(this, listView, dynamicList, expandedStates, dynamicType);
            listView.setAdapter(dynamicAdapter);
            dynamicAdapter.setDynamicInterface(new DynamicActions.DynamicActionCallback() {

                @Override
                public void onEssenceClick(View view, int position,
                        final DynamicVO dynamicVO) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (null != dynamicVO) {
                            DialogUtils.showCustomDialog(DynamicListActivity.this,
                                    "提示",
                                    "这么好的动态被您发现了，确认要加上精华吗？",
                                    "", "确定", "取消", true,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The row index is stored only after the user
                                            // confirms. isShowBestBtn is cleared at once, so the
                                            // button disappears while the request runs.
                                            selectedThreadIndex = position;
                                            dynamicVO.isShowBestBtn = 0;
                                            DynamicActions.addEssence(DynamicListActivity.this, true, dynamicVO.threadId,
                                                    new DynamicActions.AddEssenceCallback() {
                                                        
                                                        @Override
                                                        public void onAddEssenceResult(
                                                                JSONObject jsonObject) {
                                                            if (null != jsonObject) {
                                                                int status = jsonObject.optInt("status");
                                                                if (200 == status) {
                                                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                                                    // On success the row's bestUserList is replaced by
                                                                    // the users in data.bestUserList, skipping entries
                                                                    // that fail to parse. isBest is then taken from the
                                                                    // reply.
                                                                    if (null != dataObj && selectedThreadIndex > -1) {
                                                                        DynamicVO vo = dynamicList.threadList.get(selectedThreadIndex);
                                                                        vo.bestUserList.clear();
                                                                        JSONArray jsonArray = dataObj.optJSONArray("bestUserList");
                                                                        if (null != jsonArray && jsonArray.length() > 0) {
                                                                            List<DynamicVO.UpUserVO> newBestUserList = new ArrayList<DynamicVO.UpUserVO>();
                                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                                DynamicVO.UpUserVO upUserVO = DynamicVO.UpUserVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                                                if (null != upUserVO) {
                                                                                    newBestUserList.add(upUserVO);
                                                                                }
                                                                            }
                                                                            if (null != newBestUserList && newBestUserList.size() > 0) {
                                                                                vo.bestUserList.addAll(newBestUserList);
                                                                            }
                                                                        }
                                                                        vo.isBest = dataObj.optInt("isBest");
                                                                        //hasPrivilege为0时没有加精权限，隐藏所有加精按钮
                                                                        vo.hasPrivilege = dataObj.optInt("hasPrivilege");
                                                                        // A hasPrivilege of 0 hides the essence button on
                                                                        // every loaded row, not only on the one tapped.
                                                                        if (0 == vo.hasPrivilege) {
                                                                            for (DynamicVO tmpVO : dynamicList.threadList) {
                                                                                if (null == tmpVO) {
                                                                                    continue;
                                                                                }
                                                                                tmpVO.isShowBestBtn = 0;
                                                                            }
                                                                        }
                                                                    }
                                                                    // The index is copied before the shared selection
                                                                    // fields are reset, because the detail callback runs
                                                                    // later and must still find the same row.
                                                                    int tmpThreadIndex = selectedThreadIndex;
                                                                    selectedThreadIndex = -1;
                                                                    selectedCommentIndex = -1;
                                                                    replyCommentId = -1;
                                                                    refreshAdapter();
                                                                    // A second request loads the post's full detail. If
                                                                    // the server reports threadIsDel 1, only a toast is
                                                                    // shown. Otherwise the row is overwritten through
                                                                    // copyValue, passed to
                                                                    // DynamicActions.refreshDynamicsWithoutPosition and
                                                                    // redrawn.
                                                                    DynamicActions.loadDynamicDetail(DynamicListActivity.this, false, dynamicVO.threadId,
                                                                            new DynamicActions.DetailCallback() {

                                                                                @Override
                                                                                public void onDetailResult(
                                                                                        JSONObject jsonObject) {
                                                                                    if (null != jsonObject) {
                                                                                        int status = jsonObject.optInt("status");
                                                                                        if (200 == status) {
                                                                                            JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                                            if (null != dataJson) {
                                                                                                int isDeleted = dataJson.optInt("threadIsDel");
                                                                                                if (1 == isDeleted) { //已删除
                                                                                                    showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                                                } else {
                                                                                                    JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                                                    DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                                                    if (null != newDynamicVO && tmpThreadIndex > -1) {
																										DynamicVO vo = dynamicList.threadList
																												.get(tmpThreadIndex);
																										if (null != vo) {
																											vo.copyValue(newDynamicVO);
																											DynamicActions
																													.refreshDynamicsWithoutPosition(
																															DynamicListActivity.this,
																															vo);
																										}
																										refreshAdapter();
																									}
                                                                                                }
                                                                                            }
                                                                                        } else {
                                                                                            String errMsg = jsonObject.optString("message");
                                                                                            showToast(errMsg);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });
                                                                } else {
                                                                    String errMsg = jsonObject.optString("message");
                                                                    showToast(errMsg);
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
                public void onDeleteClick(View view, int position,
                        final DynamicVO dynamicVO) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (null != dynamicVO) {
                            DialogUtils.showCustomDialog(DynamicListActivity.this,
                                    "提示",
                                    "确认删除当前动态吗？",
                                    "", "确定", "取消",true,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // After confirmation, a successful reply removes the
                                            // stored position from threadList and resets the
                                            // selection. The post is then marked isDeleted 1
                                            // before it is passed to
                                            // refreshDynamicsWithoutPosition.
                                            selectedThreadIndex = position;
                                            DynamicActions.deleteDynamic(DynamicListActivity.this, true, dynamicVO.threadId,
                                                    new DynamicActions.DeleteCallback() {
                                                        
                                                        @Override
                                                        public void onDeleteResult(
                                                                JSONObject jsonObject) {
                                                            if (null != jsonObject) {
                                                                int status = jsonObject.optInt("status");
                                                                if (200 == status) {
                                                                    if (selectedThreadIndex > -1) {
                                                                        dynamicList.threadList
                                                                                .remove(selectedThreadIndex);
                                                                    }
                                                                    selectedThreadIndex = -1;
                                                                    selectedCommentIndex = -1;
                                                                    replyCommentId = -1;
                                                                    refreshAdapter();
																	dynamicVO.isDeleted = 1;
                                                                    DynamicActions.refreshDynamicsWithoutPosition(
                                                                            DynamicListActivity.this, dynamicVO);
                                                                } else {
                                                                    String errMsg = jsonObject.optString("message");
                                                                    showToast(errMsg);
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
                public void onShareClick(View view, int position, final DynamicVO dynamicVO) {
                    if (null != dynamicVO) {
                        // Share needs no login and does not change the row; it only asks the
                        // server for share data for this threadId.
                        selectedThreadIndex = position;
                        DynamicActions.shareDynamic(DynamicListActivity.this, true, dynamicVO.threadId,
                                new DynamicActions.ShareCallback() {

                                    @Override
                                    public void onShareResult(JSONObject jsonObject) {
                                        if (null != jsonObject) {
                                            int status = jsonObject.optInt("status");
                                            if (200 == status) {
                                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                                if (null != dataObj) {
                                                    DynamicShareVO dynamicShareVO = DynamicShareVO.buildFromJsonObject(dataObj);
                                                    if (null != dynamicShareVO) {
                                                        // The ShareVO is filled from the reply, with h5url
                                                        // reusing link and the thread id and score type set
                                                        // here.
                                                        ShareVO shareNode = DynamicShareVO.ShareInfoVO.convert2ShareVO(dynamicShareVO.shareInfo);
                                                        shareNode.id = dynamicVO.threadId; //动态ID
                                                        shareNode.scoreType = "thread"; //积分类型:动态
														shareNode.h5url = shareNode.link;
														shareNode.shareType = 1;
														shareNode.userType = 0;
														shareNode.msgType = 8;
														// userType is 1 in teacher mode (dynamicType 0) and
														// stays 0 in student mode.
														if (dynamicType == 0) {
															shareNode.userType = 1;
														}
                                                        DialogUtils
                                                                .showShareDialogWithFkOption(
                                                                        DynamicListActivity.this, true, mScreenWidth, shareNode);
                                                    }
                                                }
                                            } else {
                                                String errMsg = jsonObject.optString("message");
                                                showToast(errMsg);
                                            }
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onPraiseClick(View view, int position, final DynamicVO dynamicVO) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (null != dynamicVO) {
                            selectedThreadIndex = position;
                            // The praise state is flipped locally before the request, and the new
                            // value is sent. For example, isUped 0 becomes 1 and 1 is sent.
                            if (1 == dynamicVO.isUped) {
                                dynamicVO.isUped = 0;
                            } else {
                                dynamicVO.isUped = 1;
                            }
                            DynamicActions.praiseDynamic(DynamicListActivity.this, true, dynamicVO.threadId, dynamicVO.isUped,
                                    new DynamicActions.PraiseCallback() {

                                        @Override
                                        public void onPraiseResult(
                                                JSONObject jsonObject) {
                                            // A null reply or a non-200 status flips isUped back,
                                            // so the local state returns to what it was before the
                                            // tap.
                                            if (jsonObject == null || jsonObject.optInt("status") != 200) {
                                                dynamicVO.isUped = dynamicVO.isUped == 1 ? 0 : 1;
                                            }
                                            if (null != jsonObject) {
                                                int status = jsonObject.optInt("status");
                                                if (200 == status) {
                                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                                    // On success the row's upUserList is rebuilt from
                                                    // data.upUserList, skipping entries that fail to
                                                    // parse. The detail reload then follows the same
                                                    // pattern as the essence action.
                                                    if (null != dataObj && selectedThreadIndex > -1) {
                                                        DynamicVO vo = dynamicList.threadList.get(selectedThreadIndex);
                                                        vo.upUserList.clear();
														JSONArray jsonArray = dataObj
																.optJSONArray("upUserList");
														if (null != jsonArray && jsonArray.length() > 0) {
															List<DynamicVO.UpUserVO> newUpUserList = new ArrayList<DynamicVO.UpUserVO>();
															for (int i = 0; i < jsonArray
																	.length(); i++) {
																DynamicVO.UpUserVO upUserVO = DynamicVO.UpUserVO
																		.buildFromJsonObject(jsonArray
																				.optJSONObject(i));
																if (null != upUserVO) {
																	newUpUserList.add(upUserVO);
																}
															}
															if (null != newUpUserList
																	&& newUpUserList.size() > 0) {
																vo.upUserList.addAll(newUpUserList);
															}
														}
													}
                                                    int tmpThreadIndex = selectedThreadIndex;
                                                    selectedThreadIndex = -1;
                                                    selectedCommentIndex = -1;
                                                    replyCommentId = -1;
                                                    refreshAdapter();
                                                    DynamicActions.loadDynamicDetail(DynamicListActivity.this, false, dynamicVO.threadId,
                                                            new DynamicActions.DetailCallback() {

                                                                @Override
                                                                public void onDetailResult(
                                                                        JSONObject jsonObject) {
                                                                    if (null != jsonObject) {
                                                                        int status = jsonObject.optInt("status");
                                                                        if (200 == status) {
                                                                            JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                            if (null != dataJson) {
                                                                                int isDeleted = dataJson.optInt("threadIsDel");
                                                                                if (1 == isDeleted) { //已删除
                                                                                    showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                                } else {
                                                                                    JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                                    DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
																					if (null != newDynamicVO
																							&& tmpThreadIndex > -1) {
																						DynamicVO vo = dynamicList.threadList
																								.get(tmpThreadIndex);
																						if (null != vo) {
																							vo.copyValue(newDynamicVO);
																							DynamicActions
																									.refreshDynamicsWithoutPosition(
																											DynamicListActivity.this,
																											vo);
																						}
																						refreshAdapter();
																					}
                                                                                }
                                                                            }
                                                                        } else {
                                                                            String errMsg = jsonObject.optString("message");
                                                                            showToast(errMsg);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    String errMsg = jsonObject.optString("message");
                                                    showToast(errMsg);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onCommentClick(View view, int position,
                        final int commentIndex, final DynamicVO dynamicVO) {
                    if (!isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (null != dynamicVO) {
                            // Both indices are stored before any dialog opens, so the delete and
                            // send paths can find the row and the comment later.
                            selectedThreadIndex = position;
                            selectedCommentIndex = commentIndex;
                            String hintText = "";
                            // A commentIndex above -1 means a comment was tapped. If its author id
                            // matches the logged-in user's parsed id, a delete option dialog is
                            // shown and the method returns without opening the input bar.
                            // Otherwise the bar opens as a reply to that comment.
                            if (selectedCommentIndex > -1) {
                            	final DynamicVO.CommentVO commentVO = dynamicVO.commentList.get(commentIndex);
                            	boolean isClickedSelf = false;
                            	if (MyApplication.getInstance().getUserInfo() != null) {
                            		long userId = 0;
									try {
										userId = Long.parseLong(MyApplication.getInstance()
												.getUserInfo().userID);
									} catch (Exception e) {
									}
									if (userId == commentVO.userId) {
										isClickedSelf = true;
									}
								}
                            	if (isClickedSelf) {
                            		DialogUtils.createOptionDialogCancelable(DynamicListActivity.this, "", new String[]{"删除","取消"}, mScreenWidth, true, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Option buttons carry their index as a String tag.
											// Index 0 is the delete entry; index 1 falls to
											// default and does nothing here.
											int index = Integer.parseInt((String) v.getTag());
											switch (index) {
											case 0:
												DynamicActions.deleteComment(DynamicListActivity.this, true, commentVO.commentId, new DynamicActions.CommentDeleteCallback() {
													
													@Override
													public void onCommentDeleteResult(JSONObject jsonObject) {
														if (null != jsonObject) {
                                                            int status = jsonObject.optInt("status");
                                                            if (200 == status) {
                                                            	// On success the tapped comment is removed from the
                                                            	// row by index, a toast confirms it, and the post's
                                                            	// detail is reloaded to refresh the row.
                                                            	if (selectedThreadIndex > -1) {
                                                            		dynamicList.threadList.get(selectedThreadIndex).commentList.remove(commentIndex);
                                                            	}
                                                                int tmpThreadIndex = selectedThreadIndex;
                                                                selectedThreadIndex = -1;
                                                                selectedCommentIndex = -1;
                                                                replyCommentId = -1;
                                                                refreshAdapter();
                                                                showToast("已删除");
                                                                DynamicActions.loadDynamicDetail(DynamicListActivity.this, false, dynamicVO.threadId,
                                                                        new DynamicActions.DetailCallback() {

                                                                            @Override
                                                                            public void onDetailResult(
                                                                                    JSONObject jsonObject) {
                                                                                if (null != jsonObject) {
                                                                                    int status = jsonObject.optInt("status");
                                                                                    if (200 == status) {
                                                                                        JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                                        if (null != dataJson) {
                                                                                            int isDeleted = dataJson.optInt("threadIsDel");
                                                                                            if (1 == isDeleted) { //已删除
                                                                                                showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                                            } else {
                                                                                                JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                                                DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                                                if (null != newDynamicVO && tmpThreadIndex > -1) {
																									DynamicVO vo = dynamicList.threadList
																											.get(tmpThreadIndex);
																									if (null != vo) {
																										vo.copyValue(newDynamicVO);
																										DynamicActions
																												.refreshDynamicsWithoutPosition(
																														DynamicListActivity.this,
																														vo);
																									}
																									refreshAdapter();
																								}
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        String errMsg = jsonObject.optString("message");
                                                                                        showToast(errMsg);
                                                                                    }
                                                                                }
                                                                            }
                                                                        });
                                                            } else {
                                                                String errMsg = jsonObject.optString("message");
                                                                showToast(errMsg);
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
                            		return;
                            	} else {
                            		// Replying to another user quotes their comment id and shows a
                            		// hint made of 回复, their name and a colon.
                            		replyCommentId = commentVO.commentId;
                            		hintText = "回复" + commentVO.userName + "：";
                            	}
                            } else {
                                // A plain thread comment, so no comment id is quoted.
                                replyCommentId = -1;
                                hintText = "评论";
                            }
                            // The text is cleared each time, so a draft typed for one row is not
                            // sent to another.
                            messageEdit.setHint(hintText);
                            messageEdit.setText("");
                            showInputBar();
                            messageEdit.requestFocus();
                            // showSoftInput is posted instead of called directly, so it runs after
                            // the bar has been made visible and the field focused.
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
                public void onPraiseStateChanged(boolean isExpanded, int position, DynamicVO item) {
                    if (null != item) {
                        if (!isExpanded) {
                            listView.setSelectionFromTop(item.expandFirstVisiblePosition, item.scrollTop);
                        } else {
                            View child = listView.getListViewChildAt(0);
                            item.scrollTop = (child == null) ? 0 : child.getTop() - listView.getPaddingTop();
                            item.expandFirstVisiblePosition = listView.getFirstVisiblePosition();
                        }
                    }
                }
            });
        } else {
            dynamicAdapter.notifyDataSetChanged();
        }

        if (null != dynamicList) {
            String headPic = "";
            String name = "";
            String desc = "";
            // Name width budget: screen width minus 30 dp, minus the badge width when the profile
            // is verified (19 dp for teachers, 22 dp for students). For example, at 1080 px and
            // density 3 the budget is 1080 minus 90, which is 990 px. A verified teacher gets 990
            // minus 57, which is 933 px.
            int tvNameMaxWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 30);
            if (0 == dynamicType && null != dynamicList.teacherInfo) {
                if (1 == dynamicList.teacherInfo.isAuthened) {
                    authenIcon.setVisibility(View.VISIBLE);
                    authenIcon.setImageResource(R.drawable.icon_teacher_privilege_flag_big);
                    tvNameMaxWidth -= DensityUtil.dip2px(this, 19);
                } else {
                    authenIcon.setVisibility(View.GONE);
                }
                headPic = dynamicList.teacherInfo.headPic;
                name = dynamicList.teacherInfo.teacherName;
                desc = dynamicList.teacherInfo.briefIntro;
            } else if (1 == dynamicType && null != dynamicList.studentInfo) {
                if (1 == dynamicList.studentInfo.isAuthened) {
                    authenIcon.setVisibility(View.VISIBLE);
                    authenIcon.setImageResource(R.drawable.icon_student_privilege_flag_big);
                    tvNameMaxWidth -= DensityUtil.dip2px(this, 22);
                } else {
                    authenIcon.setVisibility(View.GONE);
                }
                headPic = dynamicList.studentInfo.headPic;
                name = dynamicList.studentInfo.studentName;
                desc = dynamicList.studentInfo.cityName;
                // The student subtitle is the city, with a middle dot and the grade added only
                // when a city is present. With no city it stays empty even if a grade exists.
                if (!TextUtils.isEmpty(desc)) {
                    desc += "·" + dynamicList.studentInfo.grade;
                }
            }

            //头部模糊背景处理
            AsyncImgLoadEngine.getInstance().loadBackground(headPic + "?blur", headerLayout, R.drawable.moren, new AsyncImgLoadEngine.BitmapProcessor() {

                @Override
                public Bitmap process(Bitmap bitmap) {
                    // The processor runs on the loaded bitmap. It blurs the bitmap with radius 50
                    // and then crops it to the header's measured size, so the result matches the
                    // header background.
                    Bitmap bitmap2 = BitmapBlur.blur(bitmap, 50, true);
                    int destWidth = headerLayout.getMeasuredWidth();
                    int destHeight = headerLayout.getMeasuredHeight();
                    Bitmap bitmap3 = BitmapUtil.cropToSize(bitmap2, destWidth, destHeight);
                    return bitmap3;
                }
            });
            // The sharp avatar uses the same headPic without the blur suffix, with a square
            // default image until it loads.
            AsyncImgLoadEngine.getInstance().loadImage(headPic, headImage, R.drawable.default_head_square_160, null);
            // Tapping the avatar opens the teacher detail in mode 0 and the contact detail
            // otherwise, using the ids from the intent rather than from the loaded data.
            headImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (0 == dynamicType) {
                        //跳转到老师详情
                        ActivityLauncher.openTeacherDetail(DynamicListActivity.this, teacherId);
                    } else {
                    	ActivityLauncher.openContactDetail(DynamicListActivity.this, studentId);
                    }
                }
            });
            // The width computed above limits the name, leaving room for the badge when it is
            // shown.
            nameText.setMaxWidth(tvNameMaxWidth);
            nameText.setText(name);
            descText.setText(desc);
        }

        // With rows present the empty view is hidden. With none, it is shown under the header, and
        // the title and opaque bars are set.
        if (null != dynamicList && null != dynamicList.threadList && dynamicList.threadList.size() > 0) {
            hideEmptyView();
        } else {
            showEmptyView(R.drawable.icon_no_dynamic, R.string.no_dynamic_hint_text);

            if (llNetworkConnectionErrorEmptyView != null){
                RelativeLayout.LayoutParams llEmptyLayoutParams = (RelativeLayout.LayoutParams) llNetworkConnectionErrorEmptyView.getLayoutParams();
                // The margin places the empty view below the header: header height minus the tab
                // head height minus 25 dp. For example, 600 px minus 144 px minus 75 px at density
                // 3 gives 381 px.
                llEmptyLayoutParams.topMargin = this.headerHeight - getResources().getDimensionPixelSize(R.dimen.tab_head_height) - DensityUtil.dip2px
						(this,25);
                llNetworkConnectionErrorEmptyView.setLayoutParams(llEmptyLayoutParams);
            }
            setNaviHeadTitle(getHeadTitle());
            mToolbar.setBackgroundColor(opaqueBarColor);
            if (statusBarView.getVisibility() != View.GONE) {
                statusBarView.setBackgroundColor(opaqueBarColor);
            }
        }
    }

    @Override
    protected void updateListViewWhenIdle() {
        super.updateListViewWhenIdle();
        // Redraws the rows when the base activity reports the list as idle, once the adapter
        // exists.
        if (null != dynamicAdapter) {
            dynamicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleNetworkConnectionError() {
        // Only failures of the page request are handled here. The list is hidden, the error view
        // sits at top margin 0, and the toolbar is made opaque with the profile title, as in the
        // failure branch of updateUi.
        switch (currentRequestFlag) {
            case 1001:
                super.handleNetworkConnectionError();
                listView.setVisibility(View.GONE);

                if (llNetworkConnectionErrorEmptyView != null){
                    RelativeLayout.LayoutParams llEmptyLayoutParams = (RelativeLayout.LayoutParams) llNetworkConnectionErrorEmptyView.getLayoutParams();
                    llEmptyLayoutParams.topMargin = 0;
                    llNetworkConnectionErrorEmptyView.setLayoutParams(llEmptyLayoutParams);
                }

                setNaviHeadTitle(getHeadTitle());
                mToolbar.setBackgroundColor(opaqueBarColor);
                if (statusBarView.getVisibility() != View.GONE) {
                    statusBarView.setBackgroundColor(opaqueBarColor);
                }

                break;
            default:
                break;
        }
    }

    private void initHeader() {
        View header = View.inflate(this, R.layout.header_dynamic_list, null);
        headerLayout = (LinearLayout) header.findViewById(R.id.ll_header);
        headImage = (CircleImageView) header.findViewById(R.id.civ_head);
        nameText = (TextView) header.findViewById(R.id.tv_name);
        authenIcon = (ImageView) header.findViewById(R.id.iv_authened);
        descText = (TextView) header.findViewById(R.id.tv_desc);

        // measure(0, 0) passes unspecified width and height, which gives the header its natural
        // size before layout. That height is the reference for the scroll fade and for the empty
        // view margin.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        listView.addHeaderView(header);
    }

    private void ensureFooter() {
        // A null footerView means no footer is attached. The footer is inflated and added once,
        // and only again after removeFooter has cleared it.
        if (null == footerView) {
            footerView = View.inflate(this, R.layout.footer_dynamic, null);
            footerText = (TextView) footerView.findViewById(R.id.tv);
            listView.addFooterView(footerView);
        }
    }

    private void showLoadMoreFooter() {
        ensureFooter();
        footerText.setText(R.string.footer_dynamic_hint_load_more_data);
    }

    private void showNoMoreFooter() {
        ensureFooter();
        footerText.setText(R.string.footer_dynamic_hint_no_more_data);
    }

    private void removeFooter() {
        if (null != footerView) {
            listView.removeFootView(footerView);
            // Clearing the reference after removal lets ensureFooter inflate and add a new footer
            // the next time one is needed.
            footerView = null;
        }
    }

    private void initInputViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        inputBarLayout = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
		messageLayout = (RelativeLayout) findViewById(R.id.rl_message);

		messageEdit = (PasteEditText) findViewById(R.id.et_message);
        emoticonsNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonsCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
        sendButton = (Button) findViewById(R.id.btn_send);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        expressionPager = (ViewPager) findViewById(R.id.vp_expression);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
        categoryScroll = (HorizontalScrollView) findViewById(R.id.hsv);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category);

        emoticonsNormalIcon.setOnClickListener(this);
        emoticonsCheckedIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        emoticonsCheckedIcon.setVisibility(View.GONE);
        // The message area starts with its normal background and takes focus itself, so the edit
        // field does not start focused.
        messageLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        messageLayout.requestFocus();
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
        // Tapping the field switches back to typing mode: the emoticon panel is hidden and the
        // icon returns to its normal state.
        messageEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                moreLayout.setVisibility(View.GONE);
                emoticonsNormalIcon.setVisibility(View.VISIBLE);
                emoticonsCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
            }
        });

        // The comment bar starts hidden; only onCommentClick opens it.
        hideInputBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the emoticons first hides the keyboard and shows the panel 300 ms later, so
            // the panel and the keyboard are not on screen together.
            case R.id.iv_emoticons_normal:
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
                // Closing the emoticon panel restores the normal icon and reopens the keyboard for
                // typing.
                moreLayout.setVisibility(View.GONE);
                emoticonsNormalIcon.setVisibility(View.VISIBLE);
                emoticonsCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                showSoftInput();
                break;
            case R.id.btn_send:
                // The raw text is passed on; sendComment trims it before checking and posting.
                String content = messageEdit.getText().toString();
                sendComment(content);
                break;
            default:
                break;
        }
    }

    private void sendComment(String content) {
        // Sending needs login, non-blank text and a selected row. With no row selected, a toast
        // asks the user to choose one.
        if (!isLogin()) {
            redirectToLoginInput();
        } else {
            // Empty or whitespace-only text is ignored silently.
            if (content.trim().length() > 0) {
                if (-1 == selectedThreadIndex) {
                    showToast("请选择");
                } else {
                    // The bar is hidden and the field cleared before the request, so the text is
                    // gone even if the post fails.
                    hideInputBar();
                    messageEdit.setText("");
                    // The trimmed text is posted to the selected row's threadId with
                    // replyCommentId, which is -1 for a comment on the post itself.
                    DynamicActions.postComment(this, true, dynamicList.threadList.get(selectedThreadIndex).threadId,
                            replyCommentId, content.trim(),
                            new DynamicActions.CommentCallback() {

                                @Override
                                public void onCommentResult(JSONObject jsonObject) {
                                    if (null != jsonObject) {
                                        int status = jsonObject.optInt("status");
                                        if (200 == status) {
                                            JSONObject dataObj = jsonObject.optJSONObject("data");
                                            // The reply is applied only while a row is still
                                            // selected when it arrives.
                                            if (null != dataObj && selectedThreadIndex > -1) {
                                                DynamicVO vo = dynamicList.threadList.get(selectedThreadIndex);
                                                int quoteCommentIsDeleted = dataObj.optInt("quoteCommentIsDel");
                                                // If the quoted comment was deleted in the meantime,
                                                // a toast is shown. The tapped comment is then
                                                // dropped from the row, provided
                                                // selectedCommentIndex still points inside its
                                                // commentList.
                                                if (1 == quoteCommentIsDeleted) {
                                                    showToast("亲，引用评论已删除");
                                                    if (selectedCommentIndex > -1 && null != vo.commentList && vo.commentList.size() > selectedCommentIndex) {
                                                        vo.commentList.remove(selectedCommentIndex);
                                                    }
                                                } else {
													JSONArray jsonArray = dataObj
															.optJSONArray("commentList");
													if (null != jsonArray
															&& jsonArray.length() > 0) {
														List<DynamicVO.CommentVO> commentList = new ArrayList<DynamicVO.CommentVO>();
														for (int i = 0; i < jsonArray
																.length(); i++) {
															DynamicVO.CommentVO commentVO = DynamicVO.CommentVO
																	.buildFromJsonObject(jsonArray
																			.optJSONObject(i));
															if (null != commentVO) {
																// Returned comments that quote another comment take
																// the quoted author's name from the comment that was
																// tapped.
																if (1 == commentVO.haveQuoteComment) {
																	if (selectedCommentIndex > -1) {
																		commentVO.quoteCommentUserName = vo.commentList
																				.get(selectedCommentIndex).userName;
																	}
																}
																// The new comments are stamped with the current
																// user's id, so onCommentClick later offers delete
																// on them. The id is -1 without user info, 0 when
																// userID is not a number, and otherwise its parsed
																// value; for example, "42" gives 42.
																long userIdValue = 0;
																try {
																	userIdValue = Long
																			.parseLong(MyApplication
																					.getInstance()
																					.getUserInfo().userID);
																} catch (Exception e) {
																}
																if (MyApplication.getInstance().getUserInfo() == null) {
																	userIdValue = -1;
																}
																commentVO.userId = userIdValue;
																commentList.add(commentVO);
															}
														}
														if (null != commentList
																&& commentList.size() > 0) {
															vo.commentList.addAll(commentList);
														}
													}
												}
                                            }
                                            // As in the other actions, the index is copied before
                                            // the reset, so the detail reload can reach the same
                                            // row.
                                            int tmpThreadIndex = selectedThreadIndex;
                                            selectedThreadIndex = -1;
                                            selectedCommentIndex = -1;
                                            replyCommentId = -1;
                                            refreshAdapter();
                                            // The detail request uses the copied index to read the
                                            // threadId, and its callback overwrites that same row.
                                            if (tmpThreadIndex > -1) {
                                                DynamicActions.loadDynamicDetail(DynamicListActivity.this, false, dynamicList.threadList.get(tmpThreadIndex).threadId,
                                                        new DynamicActions.DetailCallback() {

                                                            @Override
                                                            public void onDetailResult(
                                                                    JSONObject jsonObject) {
                                                                if (null != jsonObject) {
                                                                    int status = jsonObject.optInt("status");
                                                                    if (200 == status) {
                                                                        JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                        if (null != dataJson) {
                                                                            int isDeleted = dataJson.optInt("threadIsDel");
                                                                            if (1 == isDeleted) { //已删除
                                                                                showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                            } else {
                                                                                JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                                DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
																				if (null != newDynamicVO) {
																					DynamicVO vo = dynamicList.threadList
																							.get(tmpThreadIndex);
																					if (null != vo) {
																						vo.copyValue(newDynamicVO);
																						DynamicActions
																								.refreshDynamicsWithoutPosition(
																										DynamicListActivity.this,
																										vo);
																					}
																					refreshAdapter();
																				}
                                                                            }
                                                                        }
                                                                    } else {
                                                                        String errMsg = jsonObject.optString("message");
                                                                        showToast(errMsg);
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                        } else {
                                            String errMsg = jsonObject.optString("message");
                                            showToast(errMsg);
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    public boolean isInputBarShown() {
        // The visibility of the whole bottom layout is the one signal for whether the comment bar
        // is open.
        return bottomLayout.getVisibility() == View.VISIBLE;
    }

    public void showInputBar() {
        // Opening always starts in typing mode with the emoticon panel closed. The caller shows
        // the keyboard separately.
        bottomLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        emoticonsCheckedIcon.setVisibility(View.GONE);
        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
    }

    public void hideInputBar() {
        bottomLayout.setVisibility(View.GONE);
        // Hides the keyboard through the edit field's window token, then resets the panel and
        // icons to their closed state.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        moreLayout.setVisibility(View.GONE);
        emoticonsCheckedIcon.setVisibility(View.GONE);
        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
    }
    
    private String getHeadTitle() {
        String title = "";
        if (null != dynamicList) {
            // The student name wins when both profile objects exist. An empty title is returned
            // before any data has arrived.
            if (null != dynamicList.teacherInfo) {
                title = dynamicList.teacherInfo.teacherName;
            }
            if (null != dynamicList.studentInfo) {
                title = dynamicList.studentInfo.studentName;
            }
        }
        return title;
    }

    @Override
    public void showProgressBar() {
        // The pull indicators are stopped before the base progress bar is shown, so the two
        // loading displays are not on screen together.
        if (null != listView){
			listView.stopLoadMore();
			listView.stopRefresh();
		}
        super.showProgressBar();
    }

    //根据头部的滚动距离切换标题并渐变标题栏颜色
    private void updateTitleOnScroll() {
        int visibleItemCount;
        int firstVisibleItem;
        View v;

        // The title and opaque bars are set first, as the default for when the header has scrolled
        // out. The branch below overrides them while the header is still the first visible row.
        firstVisibleItem = listView.getFirstVisiblePosition();
        visibleItemCount = listView.mPullListView.getChildCount();
        setNaviHeadTitle(getHeadTitle());
        mToolbar.setBackgroundColor(opaqueBarColor);
        if (statusBarView.getVisibility() != View.GONE) {
            statusBarView.setBackgroundColor(opaqueBarColor);
        }
        // Only the header row is considered, and only once its height has been measured and the
        // list has children.
        if (firstVisibleItem < listView.getHeaderViewsCount() && headerHeight != 0 && visibleItemCount != 0) {
            v = listView.mPullListView.getChildAt(0);
            if (null != v) {
                int curHeight = v.getHeight();
                setNaviHeadTitle("");
                mToolbar.setBackgroundColor(transparentBarColor);
                if (statusBarView.getVisibility() != View.GONE) {
                    statusBarView.setBackgroundColor(transparentBarColor);
                }
                // When the first child's height equals headerHeight, it is treated as the header,
                // and its top offset drives the fade.
                if (curHeight == headerHeight) { //滑动时
                    int top = v.getTop();
                    // The fade distance is the header height minus 48 dp and 25 dp. For example,
                    // with a 600 px header at density 3, max is 600 minus 144 minus 75, which is
                    // 381 px. A top of -190 px then gives a ratio of about 0.5.
                    float max = (headerHeight - DensityUtil.dip2px(this, 48) - DensityUtil.dip2px(this, 25)) * 1.0f;
                    float ratio = Math.abs(top) * 1.0f / max;
                    // Ratios under 0.05 snap to 0, and the title appears only at 1 or more. For
                    // example, a top of -400 with max 381 gives 1.05, which shows the title.
                    if (ratio < 0.05) {
                        ratio = 0.0f;
                    }
                    String title = "";
                    if (ratio >= 1.0f) {
                        title = getHeadTitle();
                    }
                    setNaviHeadTitle(title);
                    // The colour blends only above 0.8. There, ratios over 1 are clamped to 1 and
                    // passed to blendColor; below that the bars stay transparent. For example, 0.9
                    // is passed as is, and 1.05 becomes 1 first.
                    if (ratio > 0.8) {
                        if (ratio > 1.0f) {
                            ratio = 1.0f;
                        }
                        int color = DynamicActions.blendColor(ratio, transparentBarColor, opaqueBarColor);
                        mToolbar.setBackgroundColor(color);
                        if (statusBarView.getVisibility() != View.GONE) {
                            statusBarView.setBackgroundColor(color);
                        }
                    } else {
                        mToolbar.setBackgroundColor(transparentBarColor);
                        if (statusBarView.getVisibility() != View.GONE) {
                            statusBarView.setBackgroundColor(transparentBarColor);
                        }
                    }
                }
            }
        }
    }

}
