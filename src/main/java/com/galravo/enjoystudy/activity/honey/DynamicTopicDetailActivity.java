/*
 * Shows one topic as a scrolling screen. A header holds the topic's blurred cover, avatar, name,
 * intro and counts, and a paged list of posts comes from the /v3/find/topicdetail endpoint below
 * it. requestTopicDetail posts the topic id and page number, updateUi merges the JSON reply into
 * detailData, and refreshThreadList pushes detailData into the adapter and rebinds the header.
 * Post actions raised by the adapter (like, essence, comment, delete, share) go through
 * DynamicActions, then re-fetch that one post and copy it back into detailData.threadList. The
 * fields selectedThreadIndex, selectedCommentIndex and replyCommentId carry the chosen post and
 * comment from a click to the later callback or to the bottom comment bar.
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
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.DynamicShareVO;
import com.galravo.enjoystudy.vo.DynamicTopicDetailVO;
import com.galravo.enjoystudy.vo.DynamicTopicVO;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.makeramen.roundedimageview.RoundedImageView;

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
import unnamed.DynamicListAdapter2;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class DynamicTopicDetailActivity extends TransStatusBarBaseActivity  {

    /**
     * Single holder for everything the screen shows. The shown code changes it in place and never
     * reassigns it: the list is cleared or appended to, and topicInfo is copied into. This matters
     * because the adapter is created once with this same reference.
     */
    private DynamicTopicDetailVO detailData = new DynamicTopicDetailVO();

    /**
     * Topic taken from the launching Intent's serializable extra. Only its topicId goes into
     * requests, and the whole object is handed to the publish screen. It stays null if the extra
     * is missing, and then requests are sent without a topicId.
     */
    private DynamicTopicVO topic;
    private PullListView listView;

    private DynamicListAdapter2 threadAdapter;

    /**
     * Per-position expanded flags shared with the adapter. They are cleared whenever page 1 is
     * loaded again, so flags for old positions do not carry over to a new list.
     */
    private SparseBooleanArray expandedState = new SparseBooleanArray();

    /**
     * Set to 1001 each time a topic request starts. handleNetworkConnectionError reacts only while
     * it holds that value. The shown code never sets it back to -1.
     */
    private int requestFlag = -1;

    /**
     * One-based page number for the next topic request. onLoadMore raises it before fetching and
     * refreshTopicDetail resets it to 1. updateUi treats page 1 as a full replace and every other
     * page as an append.
     */
    private int pageNo = 1;

    /**
     * Copy of the server's isMore flag (1 means true) from the latest page. onLoadMore fetches
     * another page only while it is true.
     */
    private boolean hasMore = false;

    /**
     * Keeps topic requests from overlapping. requestTopicDetail sets it and does nothing while it
     * is set, and updateUi clears it on every response.
     */
    private boolean loading = false;

    /**
     * Position in detailData.threadList of the post that an action or a comment targets, or -1 for
     * none. sendComment refuses to post while it is -1, and each successful action resets it.
     */
    private int selectedThreadIndex = -1;
    /**
     * Position of the comment being replied to within the selected post's commentList, or -1 when
     * the comment goes to the post itself.
     */
    private int selectedCommentIndex = -1;
    /**
     * Comment id sent to postComment as the reply target, or -1 for a top-level comment on the
     * post.
     */
    public long replyCommentId;

    private View statusBarView;

    /**
     * Pixel height of the header, set once in initHeaderView to 9/16 of the screen width. It is 0
     * until then, and updateTitleByScroll skips its header logic while it is 0.
     */
    private int headerHeight = 0;

    private LinearLayout headerContainer;
    private RoundedImageView headImage;
    private TextView nameView;
    private TextView nameSuffixView;
    private TextView descView;
    private TextView viewCountView;
    private TextView commentCountView;

    private View footerView;
    private TextView footerText;

    /**
     * ARGB colors. normalBarColor is fully opaque, and topicBarColor has the same RGB with zero
     * alpha. The toolbar is therefore transparent over the header image and solid everywhere else.
     */
    private int normalBarColor = 0xff2897f2;
    private int topicBarColor = 0x002897f2;

    private LinearLayout bottomLayout;
    private LinearLayout bottomInputBar;
    private RelativeLayout messageLayout;
    private PasteEditText messageEdit;
    private ImageView emoticonsNormalIcon, emoticonsCheckedIcon;
    private Button sendButton;
    private LinearLayout moreLayout; //表情
    private LinearLayout faceContainer; //表情容器
    private ViewPager expressionPager; //表情分页器
    private LinearLayout dotLayout; //表情下方小圆点
    private HorizontalScrollView categoryScroll;
    private LinearLayout categoryLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The refresh receiver is registered first. The list, header and input bar are built
        // before initData runs, because initData starts the request whose result updateUi binds
        // into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_topic_detail);
        registerRefreshReceiver();
        initToolbarAndList();
        initData();
        initNoop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the emoticon pager against this screen's views each time it returns to the
        // foreground. This pairs with the recycle() call in onPause.
        EmoticonHelper.getInstance().initExpression(this, expressionPager, dotLayout,
                categoryScroll, categoryLayout, messageEdit, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the comment bar and its soft keyboard so they are not left open while the screen
        // is in the background.
        if (isInputBarVisible()) {
            hideInputBar();
        }
        EmoticonHelper.getInstance().recycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // refreshReceiver is set by a field initializer before onCreate registers it, so this
        // check only guards the unregister call.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean normalReturned = false;
        // Back is consumed here and sent to onBackPressed, so the first press can close an open
        // comment bar instead of ending the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            normalReturned = true;
        } else {
            normalReturned = super.onKeyDown(keyCode, event);
        }
        return normalReturned;
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back works in two steps: a visible comment bar is hidden first, and only a later press
        // finishes the activity.
        if (isInputBarVisible()) {
            hideInputBar();
        } else {
            finish();
        }
    }

    private void registerRefreshReceiver() {
        // The same action string is checked again inside the receiver. The receiver either patches
        // one post or reloads page 1.
        IntentFilter intentFilter = new IntentFilter("refreshDynamicTopicDetail");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && "refreshDynamicTopicDetail".equals(intent.getAction())){
                boolean initPosition = intent.getBooleanExtra("initPosition", false);
                // Patches a single post only when initPosition is false and the post list and
                // DynamicActions.cachedDynamicVO both exist. Every other case, including a missing
                // cache, reloads the whole topic from page 1 and scrolls to the top.
                if(initPosition == false && detailData != null && detailData.threadList != null && DynamicActions.cachedDynamicVO != null) {
                    int count = detailData.threadList.size();
                    // Scans from the end for the post whose threadId matches the cached one. Null
                    // entries are skipped. A match is removed if the cache marks it deleted
                    // (isDeleted 1); otherwise the cache's values are copied into it.
                    for(int i = count -1; i>=0; i--) {
                        DynamicVO v = detailData.threadList.get(i);
                        if(v == null) {
                            continue;
                        }
                        if(v.threadId == DynamicActions.cachedDynamicVO.threadId) {
                            if(DynamicActions.cachedDynamicVO.isDeleted == 1) {
                                detailData.threadList.remove(i);
                            } else {
                                v.copyValue(DynamicActions.cachedDynamicVO);
                            }
                            // The list is redrawn and the scan stops at the first match. When no
                            // post matches, nothing changes and nothing is redrawn.
                            refreshThreadList();
                            break;
                        }
                    }
                } else {
                    refreshTopicDetail(true);
                }
            }
        }
    };

    private void initToolbarAndList() {
        statusBarView = findViewById(R.id.status_bar);
        // From KitKat on, the status-bar placeholder is shown and given the status bar's height so
        // it can carry the toolbar color. On older versions it is GONE, and every later color
        // change skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
            lp.height = getStatusBarHeight();
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        // The toolbar starts solid until the first successful page switches it to transparent.
        mToolbar.setBackgroundColor(normalBarColor);
        if (statusBarView.getVisibility() != View.GONE) {
            statusBarView.setBackgroundColor(normalBarColor);
        }

        listView = (PullListView) findViewById(R.id.lv_dynamic);
        // Only loading more at the bottom is enabled, with auto load. Pull-to-refresh is turned
        // off here, while onRefresh still maps to a page-1 reload.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(new PullListView.PullListViewListener() {

            @Override
            public void onRefresh() {
                refreshTopicDetail(true);
            }

            @Override
            public void onLoadMore(int currentPage) {
                // With no further pages, a load-more only redraws.
                if (hasMore == false) {
                    refreshThreadList();
                } else {
                    // While a request is running, the load-more is ignored. With more pages and a
                    // non-empty list, the page number advances and the next page is requested.
                    // With more pages but an empty list, it only redraws. Example: after page 1
                    // returns 10 posts with isMore 1, a load-more sets pageNo to 2 and requests
                    // it.
                    if (loading == false) {
                        if (detailData != null && detailData.threadList != null && detailData.threadList.size() > 0) {
                            pageNo++;
                            requestTopicDetail();
                        } else {
                            refreshThreadList();
                        }
                    }
                }
            }
        });

        listView.setOnCustomScrollListener(new PullListView.CustomScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fling does nothing, so during a fling only onScroll updates the title.
                if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                } else if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    // Recomputes the toolbar once scrolling settles, in addition to the updates
                    // onScroll makes for every scroll.
                    updateTitleByScroll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateTitleByScroll();
            }
        });
        // The touch listener goes on the inner list view so that any touch on the posts closes the
        // comment bar.
        listView.mPullListView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isInputBarVisible()) {
                    hideInputBar();
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles clicks as usual.
                return false;
            }

        });
        // initHeaderView has to run after listView is assigned, because it adds the header view to
        // that list.
        setPullListView(listView);
        initHeaderView();
        initInputBar();
        setEmptyViewEnable(true);
    }

    private void initData() {
        boolean canPublish = false;
        Intent data = getIntent();
        if (data != null) {
            canPublish = data.getBooleanExtra("canPublish", false);
            topic = (DynamicTopicVO)data.getSerializableExtra("dynamicTopicInfo");
        }
        // The publish button appears only when the launcher passed canPublish as true. Tapping it
        // opens the topic input screen for the passed topic, and does nothing if no topic was
        // passed.
        if (canPublish) {
            setNaviRightButton(R.drawable.dynamic_icon_publish, getResources().getString(R.string.publish));
            setOnNaviRightClickListener(new BaseActivity.OnNaviRightClickListener() {
                @Override
                public void onNaviRightClick(MenuItem item) {
                    if (topic != null) {
                        ActivityLauncher.openDynamicTopicInput(DynamicTopicDetailActivity.this, topic);
                    }
                }
            });
        }
        // The overridden showProgressBar also stops any list loading indicators before the first
        // page-1 request starts.
        showProgressBar();
        requestTopicDetail();
    }

    private void initNoop() {

    }

    private void requestTopicDetail() {
        // While a request is in flight, a call here is dropped rather than queued. Otherwise it
        // posts the topic id, if there is one, and the current pageNo under tag 1001, and updateUi
        // handles the reply under the same tag.
        if (loading == false) {
            loading = true;
            requestFlag = 1001;
            // The network proxy is created on first use and reused after that.
            if (mRequestNetworkProxy == null) {
                mRequestNetworkProxy = new RequestNetworkProxy(this);
            }
            Handler handler = getDefaultNetworkHandler();
            Bundle params = getParamsBundle();
            if (topic != null) {
                // Both ids are sent as strings by joining them onto an empty string.
                params.putString("topicId", "" + topic.topicId);
            }
            params.putString("p", "" + pageNo);
            String url = host + "/v3/find/topicdetail";
            mRequestNetworkProxy.requestPost(url, 1001, params, null, handler);
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int requestTag, String requestUrl, Bundle bundle, String JsonString, boolean fromCache) {
        super.updateUi(baseResult, requestTag, requestUrl, bundle, JsonString, fromCache);
        hideProgressBar();
        // loading is cleared before any parsing, so a failed or unreadable reply still allows the
        // next request. A JSONException is only printed and leaves the current content as it was.
        loading = false;

        try {
            JSONObject json = new JSONObject(JsonString);
            switch (requestTag) {
                case 1001:
                    if (listView != null) {
                        // The list's load-more and refresh indicators are stopped for every reply,
                        // whatever its status.
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }

                    // 成功
                    if (200 == json.optInt("status")) {
                        // On a successful first page the title is cleared and the bars turn
                        // transparent, because the list is about to sit at the top with the header
                        // in view.
                        if (pageNo == 1) {
                            setNaviHeadTitle("");
                            mToolbar.setBackgroundColor(topicBarColor);
                            if (statusBarView.getVisibility() != View.GONE) {
                                statusBarView.setBackgroundColor(topicBarColor);
                            }
                        }
                        JSONObject data = json.optJSONObject("data");
                        DynamicTopicDetailVO vo = DynamicTopicDetailVO.buildFromJsonObject(data);
                        if (vo != null) {
                            // Page 1 replaces the content: the post list and the expanded flags
                            // are cleared, and the topic info is copied into the existing holder.
                            // Later pages only append. Example: reloading with 20 posts shown and
                            // a 10-post first page leaves 10 posts.
                            if (pageNo == 1) {
                                if (this.detailData.threadList == null) {
                                    this.detailData.threadList = new ArrayList<DynamicVO>();
                                } else {
                                    this.detailData.threadList.clear();
                                }
                                this.expandedState.clear();
                                if (this.detailData.topicInfo == null) {
                                    this.detailData.topicInfo = new DynamicTopicVO();
                                }
                                this.detailData.topicInfo.copyValue(vo.topicInfo);
                            }
                            // An empty or missing page adds nothing, but isMore is still taken
                            // from it.
                            if (vo.threadList != null && vo.threadList.size() > 0) {
                                detailData.threadList.addAll(vo.threadList);
                            }
                            detailData.isMore = vo.isMore;
                            // The footer follows the new flag. With more pages it shows the
                            // load-more text. Otherwise more than 5 posts show the no-more text
                            // and 5 or fewer remove the footer. Example: isMore 0 with 3 posts
                            // removes the footer, and with 12 posts shows the end text.
                            hasMore = vo.isMore == 1;
                            listView.setPullLoadEnable(hasMore);
                            if (hasMore) {
                                showLoadMoreFooter();
                            } else {
                                if (detailData.threadList != null && detailData.threadList.size() > 5) {
                                    showNoMoreFooter();
                                } else {
                                    removeFooterView();
                                }
                            }
                            // Redraws the list and rebinds the header from the merged data. When
                            // buildFromJsonObject returns null, the list and header are left
                            // untouched.
                            refreshThreadList();
                        }
                    } else {
                        // For a non-200 status, the server's message is toasted and the list is
                        // hidden behind a load-failure view placed with no top offset.
                        showToast(json.optString("message"));
                        listView.setVisibility(View.GONE);
                        showEmptyView(R.drawable.empty_notify, R.string.load_failure);
                        if (llNetworkConnectionErrorEmptyView != null) {
                            RelativeLayout.LayoutParams llEmptyLayoutParams = (RelativeLayout.LayoutParams) llNetworkConnectionErrorEmptyView.getLayoutParams();
                            llEmptyLayoutParams.topMargin = 0;
                            llNetworkConnectionErrorEmptyView.setLayoutParams(llEmptyLayoutParams);
                        }
                        // No header is visible in the failure state, so the toolbar goes solid and
                        // shows the topic title.
                        setNaviHeadTitle(getTopicTitle());
                        mToolbar.setBackgroundColor(normalBarColor);
                        if (statusBarView.getVisibility() != View.GONE) {
                            statusBarView.setBackgroundColor(normalBarColor);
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

    private void refreshTopicDetail(boolean initPosition) {
        // The footer is removed before the reload so a stale load-more footer does not linger.
        // pageNo is reset so updateUi treats the reply as a full replace.
        removeFooterView();
        pageNo = 1;
        requestTopicDetail();

        // With initPosition, the list jumps to the top right away, before the reply arrives.
        if (initPosition) {
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    private void refreshThreadList() {
        // The adapter is created only once, over detailData and expandedState, and the action
        // callbacks are attached to it. Later calls only notify it. Either way the header is then
        // rebound and the empty state updated, so every data change passes through this method.
        if (threadAdapter == null) {
            listView.setAdapter(threadAdapter = new DynamicListAdapter2(this, listView, detailData, expandedState, 3));
            threadAdapter.setListener(new DynamicActions.DynamicActionCallback() {
                @Override
                public void onPraiseClick(View view, final int position, final DynamicVO vo) {
                    // Each post action except share first checks login and sends a logged-out user
                    // to the login screen.
                    if (isLogin() == false) {
                        redirectToLoginInput();
                    } else {
                        if (vo != null) {
                            // The position is kept in the shared field so the like callback can
                            // find the post when the reply arrives.
                            selectedThreadIndex = position;
                            // The like state is flipped locally before the request, and flipped
                            // back if the reply is missing or not 200. The list shows the new
                            // state without waiting.
                            if (vo.isUped == 1) {
                                vo.isUped = 0;
                            } else {
                                vo.isUped = 1;
                            }
                            DynamicActions.praiseDynamic(DynamicTopicDetailActivity.this, true, vo.threadId, vo.isUped, new DynamicActions.PraiseCallback() {
                                @Override
                                public void onPraiseResult(JSONObject json) {
                                    if (json == null || json.optInt("status") != 200) {
                                        vo.isUped = vo.isUped == 1 ? 0 : 1;
                                    }
                                    if (json != null) {
                                        if (json.optInt("status") == 200) {
                                            JSONObject data = json.optJSONObject("data");
                                            // On success, the post's upUserList is cleared and
                                            // refilled from the server's array. Entries that fail
                                            // to parse are skipped, and an empty or absent array
                                            // leaves the list empty.
                                            if (data != null && selectedThreadIndex > -1) {
                                                DynamicVO selectedThreadVO = detailData.threadList.get(selectedThreadIndex);
                                                selectedThreadVO.upUserList.clear();
                                                JSONArray jsonArray = data.optJSONArray("upUserList");
                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    List<DynamicVO.UpUserVO> newUpUserList = new ArrayList<DynamicVO.UpUserVO>();
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        DynamicVO.UpUserVO upUserVO = DynamicVO.UpUserVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                        if (upUserVO != null) {
                                                            newUpUserList.add(upUserVO);
                                                        }
                                                    }
                                                    if (newUpUserList != null && newUpUserList.size() > 0) {
                                                        selectedThreadVO.upUserList.addAll(newUpUserList);
                                                    }
                                                }
                                            }
                                            // The position is copied into a final local before the
                                            // shared selection fields are reset to -1. The nested
                                            // detail callback runs later and still needs the
                                            // original position.
                                            final int tmpThreadIndex = selectedThreadIndex;
                                            selectedThreadIndex = -1;
                                            selectedCommentIndex = -1;
                                            replyCommentId = -1;
                                            refreshThreadList();
                                            // Re-fetches this one post. If the server says it was
                                            // deleted, only a toast is shown. Otherwise the fresh
                                            // copy is written over the entry at the saved
                                            // position, passed to
                                            // DynamicActions.refreshDynamicsWithoutPosition and
                                            // the list is redrawn.
                                            DynamicActions.loadDynamicDetail(DynamicTopicDetailActivity.this, false, vo.threadId, new DynamicActions.DetailCallback() {
                                                @Override
                                                public void onDetailResult(JSONObject json) {
                                                    if (json != null) {
                                                        if (json.optInt("status") == 200) {
                                                            JSONObject data = json.optJSONObject("data");
                                                            if (data != null) {
                                                                if (data.optInt("threadIsDel") == 1) {
                                                                    showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                } else {
                                                                    JSONObject threadInfoJsonObject = data.optJSONObject("threadInfo");
                                                                    final DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                    if (newDynamicVO != null) {
                                                                        if (0 <= tmpThreadIndex) {
                                                                            DynamicVO selectedThreadVO = detailData.threadList.get(tmpThreadIndex);
                                                                            if (selectedThreadVO != null) {
                                                                                selectedThreadVO.copyValue(newDynamicVO);
                                                                                DynamicActions.refreshDynamicsWithoutPosition(DynamicTopicDetailActivity.this, selectedThreadVO);
                                                                            }
                                                                            refreshThreadList();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            showToast(json.optString("message"));
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            showToast(json.optString("message"));
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onEssenceClick(View view, final int position, final DynamicVO vo) {
                    if (isLogin() == false) {
                        redirectToLoginInput();
                    } else {
                        if (vo != null) {
                            // A confirmation dialog runs the request only from its confirm button.
                            // The cancel listener is null.
                            DialogUtils.showCustomDialog(DynamicTopicDetailActivity.this, "提示", "这么好的动态被您发现了，确认要加上精华吗？", "", "确定", "取消", true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The post is selected and its essence button hidden before
                                    // the request is sent.
                                    selectedThreadIndex = position;
                                    vo.isShowBestBtn = 0;
                                    DynamicActions.addEssence(DynamicTopicDetailActivity.this, true, vo.threadId, new DynamicActions.AddEssenceCallback() {

                                        @Override
                                        public void onAddEssenceResult(JSONObject json) {
                                            if (json != null) {
                                                if (json.optInt("status") == 200) {
                                                    JSONObject data = json.optJSONObject("data");
                                                    if (data != null && selectedThreadIndex > -1) {
                                                        DynamicVO selectedThreadVO = detailData.threadList.get(selectedThreadIndex);
                                                        // The list of users who marked the post is rebuilt
                                                        // from the reply the same way the like list is.
                                                        selectedThreadVO.bestUserList.clear();
                                                        JSONArray jsonArray = data.optJSONArray("bestUserList");
                                                        if (jsonArray != null && jsonArray.length() > 0) {
                                                            List<DynamicVO.UpUserVO> newBestUserList = new ArrayList<DynamicVO.UpUserVO>();
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                DynamicVO.UpUserVO upUserVO = DynamicVO.UpUserVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                                if (upUserVO != null) {
                                                                    newBestUserList.add(upUserVO);
                                                                }
                                                            }
                                                            if (newBestUserList != null && newBestUserList.size() > 0) {
                                                                selectedThreadVO.bestUserList.addAll(newBestUserList);
                                                            }
                                                        }
                                                        // isBest and hasPrivilege also come from the reply.
                                                        // When hasPrivilege is 0, the essence button is
                                                        // hidden on every loaded post, not just this one.
                                                        selectedThreadVO.isBest = data.optInt("isBest");
                                                        selectedThreadVO.hasPrivilege = data.optInt("hasPrivilege");
                                                        if (selectedThreadVO.hasPrivilege == 0) {
                                                            for (DynamicVO tmpVO : detailData.threadList) {
                                                                if (tmpVO != null) {
                                                                    tmpVO.isShowBestBtn = 0;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Same step as after a like: the selection fields
                                                    // are reset, the list redrawn, and the post
                                                    // re-fetched by its saved position.
                                                    final int tmpThreadIndex = selectedThreadIndex;
                                                    selectedThreadIndex = -1;
                                                    selectedCommentIndex = -1;
                                                    replyCommentId = -1;
                                                    refreshThreadList();
                                                    DynamicActions.loadDynamicDetail(DynamicTopicDetailActivity.this, false, vo.threadId, new DynamicActions.DetailCallback() {
                                                        @Override
                                                        public void onDetailResult(JSONObject json) {
                                                            if (json != null) {
                                                                if (json.optInt("status") == 200) {
                                                                    JSONObject data = json.optJSONObject("data");
                                                                    if (data != null) {
                                                                        if (data.optInt("threadIsDel") == 1) {
                                                                            showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                        } else {
                                                                            JSONObject threadInfoJsonObject = data.optJSONObject("threadInfo");
                                                                            final DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                            if (newDynamicVO != null) {
                                                                                if (0 <= tmpThreadIndex) {
                                                                                    DynamicVO selectedThreadVO = detailData.threadList.get(tmpThreadIndex);
                                                                                    if (selectedThreadVO != null) {
                                                                                        selectedThreadVO.copyValue(newDynamicVO);
                                                                                        DynamicActions.refreshDynamicsWithoutPosition(DynamicTopicDetailActivity.this, selectedThreadVO);
                                                                                    }
                                                                                    refreshThreadList();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    showToast(json.optString("message"));
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    showToast(json.optString("message"));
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
                public void onCommentClick(View view, final int position, final int commentIndex, final DynamicVO vo) {
                    if (isLogin() == false) {
                        redirectToLoginInput();
                    } else {
                        if (vo != null) {
                            // Both positions are stored before any branching, so the comment bar
                            // or the delete callback can use them later.
                            selectedThreadIndex = position;
                            selectedCommentIndex = commentIndex;
                            String hintText = "评论";
                            // A commentIndex of -1 means a comment on the post itself, with the
                            // plain hint and replyCommentId -1. Any other index targets that
                            // comment in the post's commentList.
                            if (selectedCommentIndex > -1) {
                                final DynamicVO.CommentVO commentVO = vo.commentList.get(commentIndex);
                                if (MyApplication.getInstance().getUserInfo() != null) {
                                    long myUserId = 0;
                                    // The stored user id is a string. If it cannot be parsed,
                                    // myUserId stays 0 and is still compared below.
                                    try {
                                        myUserId = Long.parseLong(MyApplication.getInstance().getUserInfo().userID);
                                    } catch (Exception exp) {}
                                    // Tapping one's own comment offers deletion instead of a
                                    // reply. The method returns without opening the comment bar.
                                    if (myUserId == commentVO.userId) {
                                        // 这是自己的评论
                                        DialogUtils.createOptionDialogCancelable(DynamicTopicDetailActivity.this, "", new String[]{"删除", "取消"}, mScreenWidth, true, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The dialog tags each option with its index as a
                                                // string. Only index 0, the first option, acts here.
                                                int clickIndexInDialog = Integer.parseInt((String) v.getTag());
                                                switch (clickIndexInDialog) {
                                                    case 0:
                                                        DynamicActions.deleteComment(DynamicTopicDetailActivity.this, true, commentVO.commentId, new DynamicActions.CommentDeleteCallback() {
                                                            @Override
                                                            public void onCommentDeleteResult(JSONObject json) {
                                                                if (json != null) {
                                                                    if (json.optInt("status") == 200) {
                                                                        // The comment is removed by the position captured at
                                                                        // click time. The post is then re-fetched the same
                                                                        // way as after a like, and the result is copied over
                                                                        // the saved position.
                                                                        if (selectedThreadIndex > -1) {
                                                                            detailData.threadList.get(selectedThreadIndex).commentList.remove(commentIndex);
                                                                        }
                                                                        final int tmpThreadIndex = selectedThreadIndex;
                                                                        selectedThreadIndex = -1;
                                                                        selectedCommentIndex = -1;
                                                                        replyCommentId = -1;
                                                                        refreshThreadList();
                                                                        showToast("已删除");
                                                                        DynamicActions.loadDynamicDetail(DynamicTopicDetailActivity.this, false, vo.threadId, new DynamicActions.DetailCallback() {
                                                                            @Override
                                                                            public void onDetailResult(JSONObject json) {
                                                                                if (json != null) {
                                                                                    if (json.optInt("status") == 200) {
                                                                                        JSONObject data = json.optJSONObject("data");
                                                                                        if (data != null) {
                                                                                            if (data.optInt("threadIsDel") == 1) {
                                                                                                showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                                            } else {
                                                                                                JSONObject threadInfoJsonObject = data.optJSONObject("threadInfo");
                                                                                                final DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                                                if (newDynamicVO != null) {
                                                                                                    if (0 <= tmpThreadIndex) {
                                                                                                        DynamicVO selectedThreadVO = detailData.threadList.get(tmpThreadIndex);
                                                                                                        if (selectedThreadVO != null) {
                                                                                                            selectedThreadVO.copyValue(newDynamicVO);
                                                                                                            DynamicActions.refreshDynamicsWithoutPosition(DynamicTopicDetailActivity.this, selectedThreadVO);
                                                                                                        }
                                                                                                        refreshThreadList();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        showToast(json.optString("message"));
                                                                                    }
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        showToast(json.optString("message"));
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
                                    }
                                }
                                // For someone else's comment, or when no user info is available,
                                // that comment's id becomes the reply target and the hint names
                                // its author.
                                replyCommentId = commentVO.commentId;
                                hintText = "回复" + commentVO.userName + "：";
                            } else {
                                // A comment on the post clears any reply target left from an
                                // earlier click.
                                replyCommentId = -1;
                            }
                            messageEdit.setHint(hintText);
                            // The edit box is emptied each time, so text from an earlier target is
                            // not sent to a new one.
                            messageEdit.setText("");
                            showInputBar();
                            // Focus is requested first. The keyboard call is posted to the current
                            // thread's queue so it runs after the bar's visibility change has been
                            // handled.
                            messageEdit.requestFocus();
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSoftInput();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onDeleteClick(View view, final int position, final DynamicVO vo) {
                    if (isLogin() == false) {
                        redirectToLoginInput();
                    } else {
                        if (vo != null) {
                            // The delete request runs only from the dialog's confirm button.
                            DialogUtils.showCustomDialog(DynamicTopicDetailActivity.this, "提示", "确认删除当前动态吗？", "", "确定", "取消", true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedThreadIndex = position;
                                    DynamicActions.deleteDynamic(DynamicTopicDetailActivity.this, true, vo.threadId, new DynamicActions.DeleteCallback() {

                                        @Override
                                        public void onDeleteResult(JSONObject json) {
                                            if (json != null) {
                                                // On success, the post at the stored position is
                                                // removed, the selection reset and the list redrawn.
                                                // The same object is then marked deleted and passed
                                                // to refreshDynamicsWithoutPosition.
                                                if (json.optInt("status") == 200) {
                                                    if (selectedThreadIndex > -1) {
                                                        detailData.threadList.remove(selectedThreadIndex);
                                                    }
                                                    selectedThreadIndex = -1;
                                                    selectedCommentIndex = -1;
                                                    replyCommentId = -1;
                                                    refreshThreadList();
                                                    vo.isDeleted = 1;
                                                    DynamicActions.refreshDynamicsWithoutPosition(DynamicTopicDetailActivity.this, vo);
                                                } else {
                                                    showToast(json.optString("message"));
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
                public void onShareClick(View view, final int position, final DynamicVO vo) {
                    // Unlike the other actions, sharing needs no login.
                    if (vo != null) {
                        selectedThreadIndex = position;
                        DynamicActions.shareDynamic(DynamicTopicDetailActivity.this, true, vo.threadId, new DynamicActions.ShareCallback() {

                            @Override
                            public void onShareResult(JSONObject json) {
                                if (json != null) {
                                    if (json.optInt("status") == 200) {
                                        JSONObject dataJson = json.optJSONObject("data");
                                        if (dataJson != null) {
                                            // The server's share info is converted to a ShareVO.
                                            // That object is then filled with the post id, the
                                            // share link as h5url, the author's name and fixed
                                            // type values before the share dialog opens.
                                            DynamicShareVO shareResult = DynamicShareVO.buildFromJsonObject(dataJson);
                                            if (shareResult != null) {
                                                ShareVO shareNode = DynamicShareVO.ShareInfoVO.convert2ShareVO(shareResult.shareInfo);
                                                shareNode.id = vo.threadId;
                                                shareNode.scoreType = "thread";
                                                shareNode.h5url = shareNode.link;
                                                shareNode.shareType = 1;
                                                shareNode.userType = 1;
                                                shareNode.isFromTeacherDynamic = true;
                                                shareNode.msgType = 8;
                                                shareNode.teacherName = vo.userName;
                                                DialogUtils.showShareDialogWithFkOption(DynamicTopicDetailActivity.this, true, mScreenWidth, shareNode);
                                            }
                                        }
                                    } else {
                                        showToast(json.optString("message"));
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onPraiseStateChanged(boolean expanded, int position, DynamicVO vo) {
                    if (vo != null) {
                        // On collapse, the list goes back to the position and offset saved on the
                        // post at the last expand.
                        if (expanded == false) {
                            listView.setSelectionFromTop(vo.expandFirstVisiblePosition, vo.scrollTop);
                        } else {
                            // On expand, the first visible position and the first child's offset
                            // below the top padding are saved on the post. Example: first visible
                            // row 4, child top 40 and padding 10 save scrollTop 30, and a later
                            // collapse calls setSelectionFromTop(4, 30). With no child, the offset
                            // is 0.
                            View childView = listView.getListViewChildAt(0);
                            vo.scrollTop = childView == null ? 0 : childView.getTop() - listView.getPaddingTop();
                            vo.expandFirstVisiblePosition = listView.getFirstVisiblePosition();
                        }
                    }
                }
            });
        } else {
            threadAdapter.notifyDataSetChanged();
        }
        if (this.detailData != null && this.detailData.topicInfo != null) {
            DynamicTopicVO vo = this.detailData.topicInfo;
            if (!TextUtils.isEmpty(vo.imageUrl)) {
                // When the topic has an image, that URL with a ?blur suffix is loaded as the
                // header background. The processor blurs the bitmap and scales it to the header's
                // measured width and height.
                AsyncImgLoadEngine.getInstance().loadBackground(vo.imageUrl + "?blur", headerContainer, R.drawable.moren, new AsyncImgLoadEngine.BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        Bitmap bitmap = BitmapBlur.blur(bmp, 50, true);
                        int destWidth = headerContainer.getMeasuredWidth();
                        int destHeight = headerContainer.getMeasuredHeight();
                        Bitmap newBitmap = BitmapUtil.scaleBitmap(bitmap, destWidth, destHeight);
                        return newBitmap;
                    }
                });
            }
            // The avatar is requested as an 80dp square thumbnail, with the default head drawable
            // as the placeholder.
            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(
                    vo.headPic, DensityUtil.dip2px(this, 80), DensityUtil.dip2px(this, 80)),
                    headImage, R.drawable.default_head_square_160, null);
            // measure(0, 0) passes an unspecified spec, which gives the suffix its natural width.
            // The name can then use the screen width minus 110dp and that width. Example at
            // density 3: 1080 - 330 - a 60px suffix leaves 690px.
            nameSuffixView.measure(0, 0);
            int tvNameMaxWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 110) - nameSuffixView.getMeasuredWidth();
            nameView.setMaxWidth(tvNameMaxWidth);
            nameView.setText(EmoticonHelper.getEmoticonText(this, StringUtil.formatTopic(vo.name, false)));
            if (!TextUtils.isEmpty(vo.intro)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(vo.intro);
            } else {
                // INVISIBLE rather than GONE keeps the intro's space, so the header layout does
                // not shift when a topic has no intro.
                descView.setVisibility(View.INVISIBLE);
            }
            viewCountView.setText(StringUtil.formatCount(vo.viewCount));
            commentCountView.setText(StringUtil.formatCount(vo.commentCount));
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        // With posts present, the empty view is hidden. Otherwise the no-posts view is shown below
        // the header, and the toolbar goes solid with the topic title.
        if (this.detailData != null && this.detailData.threadList != null && this.detailData.threadList.size() > 0) {
            hideEmptyView();
        } else {
            showEmptyView(R.drawable.icon_no_dynamic, R.string.no_dynamic_topic_hint_text);
            if (llNetworkConnectionErrorEmptyView != null) {
                RelativeLayout.LayoutParams llEmptyLayoutParams = (RelativeLayout.LayoutParams) llNetworkConnectionErrorEmptyView.getLayoutParams();
                // Offsets the empty view to start below the header: headerHeight minus the tab
                // head height minus 25dp. Example: a 607px header, a 144px tab head and 75px for
                // 25dp give a top margin of 388px.
                llEmptyLayoutParams.topMargin = headerHeight - getResources().getDimensionPixelSize(R.dimen.tab_head_height) - DensityUtil.dip2px(this, 25);
                llNetworkConnectionErrorEmptyView.setLayoutParams(llEmptyLayoutParams);
            }
            setNaviHeadTitle(getTopicTitle());
            mToolbar.setBackgroundColor(normalBarColor);
            if (statusBarView.getVisibility() != View.GONE) {
                statusBarView.setBackgroundColor(normalBarColor);
            }
        }
    }

    @Override
    protected void updateListViewWhenIdle() {
        super.updateListViewWhenIdle();
        // Adds a redraw of the post list to the base class's idle handling. It is skipped until
        // the adapter exists.
        if (threadAdapter != null) {
            threadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleNetworkConnectionError() {
        // Acts only while requestFlag holds the topic request's tag. The list is hidden, and the
        // base class's network error view is shown with no top offset.
        if (1001 == requestFlag) {
            super.handleNetworkConnectionError();
            listView.setVisibility(View.GONE);
            if (llNetworkConnectionErrorEmptyView != null) {
                RelativeLayout.LayoutParams llEmptyLayoutParams = (RelativeLayout.LayoutParams) llNetworkConnectionErrorEmptyView.getLayoutParams();
                llEmptyLayoutParams.topMargin = 0;
                llNetworkConnectionErrorEmptyView.setLayoutParams(llEmptyLayoutParams);
            }
            // As in the failure case in updateUi, the toolbar goes solid and shows the topic
            // title.
            setNaviHeadTitle(getTopicTitle());
            mToolbar.setBackgroundColor(normalBarColor);
            if (statusBarView.getVisibility() != View.GONE) {
                statusBarView.setBackgroundColor(normalBarColor);
            }
        }
    }

    private void initHeaderView() {
        View headerView = View.inflate(this, R.layout.header_dynamic_topic_detail, null);
        headerContainer = (LinearLayout) headerView.findViewById(R.id.ll_header);
        headImage = (RoundedImageView) headerView.findViewById(R.id.riv_head);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        nameSuffixView = (TextView) headerView.findViewById(R.id.tv_name_suffix);
        descView = (TextView) headerView.findViewById(R.id.tv_desc);
        viewCountView = (TextView) headerView.findViewById(R.id.tv_view_count);
        commentCountView = (TextView) headerView.findViewById(R.id.tv_comment_count);
        // The header is added before any adapter is set, so it stays the first row of the list.
        listView.addHeaderView(headerView);
        int screenWidth = DensityUtil.getScreenWidth(this);
        // Header height is 9/16 of the screen width. Example: 1080px wide gives (int) 607.5 =
        // 607px. updateTitleByScroll compares the first child's height with this value to tell
        // that the header is at the top.
        headerHeight = (int) (screenWidth * 9 * 1.0f / 16);
        LinearLayout.LayoutParams llHeaderLayoutParams = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        llHeaderLayoutParams.height = headerHeight;
    }

    private void ensureFooterView() {
        // Inflates and adds the footer only once. removeFooterView clears the reference, so the
        // next show inflates and adds a new footer.
        if (footerView == null) {
            footerView = View.inflate(this, R.layout.footer_dynamic, null);
            footerText = (TextView) footerView.findViewById(R.id.tv);
            listView.addFooterView(footerView);
        }
    }

    private void showLoadMoreFooter() {
        ensureFooterView();
        // Both footer texts reuse the single footer view, switching only its text.
        footerText.setText(R.string.footer_dynamic_hint_load_more_data);
    }

    private void showNoMoreFooter() {
        ensureFooterView();
        footerText.setText(R.string.footer_dynamic_hint_no_more_data);
    }

    private void removeFooterView() {
        if (footerView != null) {
            listView.removeFooterView(footerView);
            // Clearing the reference lets ensureFooterView add a footer again after a reload.
            footerView = null;
        }
    }

    private void initInputBar() {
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
        categoryScroll = (HorizontalScrollView) findViewById(R.id.hsv);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category);

        emoticonsNormalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first and the emoticon panel is shown after 300ms, giving
                // the keyboard time to go before the panel takes its place.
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
            }
        });
        emoticonsCheckedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back from the emoticon panel hides it, restores the normal icon and
                // reopens the keyboard.
                moreLayout.setVisibility(View.GONE);
                emoticonsNormalIcon.setVisibility(View.VISIBLE);
                emoticonsCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                showSoftInput();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever is typed. sendComment checks login, blank text and the selected
                // post.
                String s = messageEdit.getText().toString();
                sendComment(s);
            }
        });

        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        emoticonsCheckedIcon.setVisibility(View.GONE);
        messageLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        // Initial focus goes to the message container rather than the edit box.
        messageLayout.requestFocus();

        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The edit box's background tracks its focus, active while focused and normal
                // otherwise.
                if (hasFocus) {
                    messageEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    messageEdit.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });

        messageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the edit box closes the emoticon panel, so the keyboard and the panel
                // are not shown together.
                messageLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                moreLayout.setVisibility(View.GONE);
                emoticonsNormalIcon.setVisibility(View.VISIBLE);
                emoticonsCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
            }
        });

        // The bar starts hidden, and onCommentClick is what shows it.
        hideInputBar();
    }

    private void sendComment(final String content) {
        if (isLogin() == false) {
            redirectToLoginInput();
        } else {
            // Whitespace-only text is ignored, and the text is trimmed before sending. With no
            // post selected, a toast is shown and nothing is sent.
            if (content.trim().length() > 0) {
                if (selectedThreadIndex == -1) {
                    showToast("请选择");
                    return;
                }
                // The bar is hidden and the text cleared before the request, so the typed text is
                // not kept if posting fails.
                hideInputBar();
                messageEdit.setText("");

                // The post's threadId is read from the stored position, and replyCommentId decides
                // between a reply and a top-level comment.
                DynamicActions.postComment(DynamicTopicDetailActivity.this, true, detailData.threadList.get(selectedThreadIndex).threadId, replyCommentId, content.trim(), new DynamicActions.CommentCallback() {
                    @Override
                    public void onCommentResult(JSONObject json) {
                        if (json != null) {
                            if (json.optInt("status") == 200) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null && selectedThreadIndex > -1) {
                                    DynamicVO selectedThreadVO = detailData.threadList.get(selectedThreadIndex);
                                    // If the quoted comment has been deleted on the server, it is
                                    // removed locally at the stored comment position when that
                                    // position is still in range, and no new comments are added.
                                    if (data.optInt("quoteCommentIsDel") == 1) {
                                        showToast("亲，引用评论已删除");
                                        if (selectedCommentIndex > -1) {
                                            if (selectedThreadVO.commentList != null && selectedThreadVO.commentList.size() > selectedCommentIndex) {
                                                selectedThreadVO.commentList.remove(selectedCommentIndex);
                                            }
                                        }
                                    } else {
                                        JSONArray jsonArray = data.optJSONArray("commentList");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            List<DynamicVO.CommentVO> commentList = new ArrayList<DynamicVO.CommentVO>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                DynamicVO.CommentVO commentVO = DynamicVO.CommentVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                if (commentVO != null) {
                                                    // New comments that quote another one get the quoted
                                                    // author's name from the comment that was selected
                                                    // locally.
                                                    if (commentVO.haveQuoteComment == 1) {
                                                        if (selectedCommentIndex > -1) {
                                                            commentVO.quoteCommentUserName = selectedThreadVO.commentList.get(selectedCommentIndex).userName;
                                                        }
                                                    }
                                                    // Each new comment gets the current user's id so it
                                                    // counts as one's own for a later delete. Null user
                                                    // info throws inside the try and is then set to -1,
                                                    // and an id that cannot be parsed stays 0.
                                                    long myUserId = 0;
                                                    try {
                                                        myUserId = Long.parseLong(MyApplication.getInstance().getUserInfo().userID);
                                                    } catch (Exception exp) {}
                                                    if (MyApplication.getInstance().getUserInfo() == null) {
                                                        myUserId = -1;
                                                    }
                                                    commentVO.userId = myUserId;
                                                    commentList.add(commentVO);
                                                }
                                            }
                                            if (commentList != null && commentList.size() > 0) {
                                                selectedThreadVO.commentList.addAll(commentList);
                                            }
                                        }
                                    }
                                }
                                // Same reset step as the other actions. The re-fetch of the post
                                // is skipped when no post position was saved.
                                final int tmpThreadIndex = selectedThreadIndex;
                                selectedThreadIndex = -1;
                                selectedCommentIndex = -1;
                                replyCommentId = -1;
                                refreshThreadList();
                                if (tmpThreadIndex > -1) {
                                    DynamicActions.loadDynamicDetail(DynamicTopicDetailActivity.this, false, detailData.threadList.get(tmpThreadIndex).threadId, new DynamicActions.DetailCallback() {
                                        @Override
                                        public void onDetailResult(JSONObject json) {
                                            if (json != null) {
                                                if (json.optInt("status") == 200) {
                                                    JSONObject data = json.optJSONObject("data");
                                                    if (data != null) {
                                                        if (data.optInt("threadIsDel") == 1) {
                                                            showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                        } else {
                                                            JSONObject threadInfoJsonObject = data.optJSONObject("threadInfo");
                                                            final DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                            if (newDynamicVO != null) {
                                                                // The fresh copy of the post is written over the
                                                                // saved position, passed on through
                                                                // refreshDynamicsWithoutPosition and the list is
                                                                // redrawn.
                                                                DynamicVO selectedThreadVO = detailData.threadList.get(tmpThreadIndex);
                                                                if (selectedThreadVO != null) {
                                                                    selectedThreadVO.copyValue(newDynamicVO);
                                                                    DynamicActions.refreshDynamicsWithoutPosition(DynamicTopicDetailActivity.this, selectedThreadVO);
                                                                }
                                                                refreshThreadList();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    showToast(json.optString("message"));
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                showToast(json.optString("message"));
                            }
                        }
                    }
                });
            }
        }
    }

    public boolean isInputBarVisible() {
        // The bar counts as open exactly when the outer bottom layout is visible.
        return bottomLayout.getVisibility() == View.VISIBLE;
    }

    public void showInputBar() {
        // Opening always starts from the keyboard state: the emoticon panel is closed and the
        // normal icon shown.
        bottomLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        emoticonsCheckedIcon.setVisibility(View.GONE);
        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
    }

    public void hideInputBar() {
        bottomLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also asks the input method manager to hide the keyboard for the edit box's window, then
        // resets the emoticon toggle and panel to their closed state.
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        moreLayout.setVisibility(View.GONE);
        emoticonsCheckedIcon.setVisibility(View.GONE);
        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
    }

    private CharSequence getTopicTitle() {
        // Empty until topic info has loaded. The toolbar title uses formatTopic with true, while
        // the header name uses false.
        CharSequence title = "";
        if (detailData != null && detailData.topicInfo != null) {
            title = EmoticonHelper.getEmoticonText(this, StringUtil.formatTopic(detailData.topicInfo.name, true));
        }
        return title;
    }

    private void updateTitleByScroll() {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int childCount = listView.mPullListView.getChildCount();
        // Starts by assuming the header is scrolled away, with solid colors and the topic title.
        // It switches to transparent only when a header row is first visible, the header height is
        // known and the list has children.
        setNaviHeadTitle(getTopicTitle());
        mToolbar.setBackgroundColor(normalBarColor);
        if (statusBarView.getVisibility() != View.GONE) {
            statusBarView.setBackgroundColor(normalBarColor);
        }

        if (firstVisiblePosition < listView.getHeaderViewsCount() && headerHeight != 0 && childCount != 0) {
            View v = listView.mPullListView.getChildAt(0);
            if (v != null) {
                int height = v.getHeight();
                setNaviHeadTitle("");
                mToolbar.setBackgroundColor(topicBarColor);
                if (statusBarView.getVisibility() != View.GONE) {
                    statusBarView.setBackgroundColor(topicBarColor);
                }
                // The offset logic runs only when the first child is the full-size header.
                // Otherwise the toolbar stays transparent with no title.
                if (height == headerHeight) {
                    int top = v.getTop();
                    // Progress is how far the header has moved up, over its height less 48dp and
                    // 25dp. Example at density 3 with a 607px header: total = 607 - 144 - 75 =
                    // 388. A top of -200 gives 0.52 (transparent, no title), -350 gives 0.90
                    // (blended color) and -400 gives 1.03 (title shown).
                    float total = (headerHeight - DensityUtil.dip2px(this, 48) - DensityUtil.dip2px(this, 25)) * 1.0f;
                    float ratio = Math.abs(top) * 1.0f / total;
                    // Offsets under 5% count as zero, so the bar stays transparent at rest.
                    if (ratio < 0.05) {
                        ratio = 0;
                    }
                    CharSequence title = "";
                    if (ratio >= 1) {
                        title = getTopicTitle();
                    }
                    setNaviHeadTitle(title);
                    // The color changes only past 80% of the way. The ratio, clamped to 1, goes to
                    // DynamicActions.blendColor with both colors. At 80% or below, the bars stay
                    // transparent.
                    if (ratio > 0.8) {
                        if (ratio > 1) {
                            ratio = 1;
                        }
                        int color = DynamicActions.blendColor(ratio, topicBarColor, normalBarColor);
                        mToolbar.setBackgroundColor(color);
                        if (statusBarView.getVisibility() != View.GONE) {
                            statusBarView.setBackgroundColor(color);
                        }
                    } else {
                        mToolbar.setBackgroundColor(topicBarColor);
                        if (statusBarView.getVisibility() != View.GONE) {
                            statusBarView.setBackgroundColor(topicBarColor);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void showProgressBar() {
        // The list's load-more and refresh indicators are stopped before the base progress bar
        // appears, so two loading indicators are not shown at once.
        if (listView != null) {
            listView.stopLoadMore();
            listView.stopRefresh();
        }
        super.showProgressBar();
    }

}
