/*
 * Loads one post ("dynamic") by the thread id from the launching intent and shows its author
 * header, then either a text-and-pictures body or a linked long-article card, its like and essence
 * user lists, its comments, and a bottom bar for writing comments with an emoticon panel.
 * loadDynamicDetail fetches the post, copies it into the shared currentDynamic and calls
 * bindDynamic, which rebuilds every view from that object and routes clicks to
 * dynamicActionListener. The like, essence, comment-delete and comment-post handlers send a
 * request through DynamicActions, patch currentDynamic from the reply, rebind, then fetch the
 * whole detail again and rebind once more. quoteCommentIndex and replyCommentId carry the comment
 * being replied to from a comment tap to sendReply, and every bind resets them. A broadcast with
 * the action refreshDynamicDetail triggers a fresh load.
 */
package com.galravo.enjoystudy.activity.honey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.DynamicShareVO;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.DynamicActions;
import unnamed.DynamicTextHelper;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * Single-post screen. It is also the click listener for the emoticon toggle icons and the send
 * button, which bindInputViews registers through this.
 */
public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout contentLayout;

    private RelativeLayout shareLayout;
    private RoundAngleImageView headImage;
    private TextView nameText;
    private ImageView authIcon;
    private ImageView followIcon;
    private TextView cityText;
    private TextView subjectText;

    private LinearLayout nativeDynamicLayout;
    private ExpandableTextView contentText;
    private AutoLineBreakLayout picContainer;

    private LinearLayout longDynamicLayout;
    private ImageView essenceIcon;
    private LinearLayout longNoPicLayout;
    private ImageView longNoPicImage;
    private TextView longNoPicTitle;
    private TextView longNoPicDesc;
    private LinearLayout longPicLayout;
    private ImageView longPicImage;
    private TextView longPicTitle;
    private TextView longPicDesc;

    private TextView timeText;
    private TextView deleteText;
    private RelativeLayout moreLayout;
    private ImageView moreIcon;

    private LinearLayout upAndCommentLayout;
    private TextView upUserListText;
    private View upUserDivider;
    private TextView bestUserListText;
    private View bestUserDivider;
    private LinearLayout commentLayout;

    private View divider;

    /**
     * Created eagerly, so it is never null. Loads fill it with copyValue instead of replacing the
     * reference, so click handlers that captured this object keep seeing current data.
     */
    private DynamicVO currentDynamic = new DynamicVO();
    /**
     * Passed with position 0 to the expandable body text on every bind; because the same array
     * instance is reused, whatever the text view stores in it outlives rebinds.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Index into currentDynamic.commentList of the comment being replied to, or -1 for a top-level
     * comment. Set by onCommentClick, read by sendReply, and reset to -1 by every bindDynamic
     * call.
     */
    private int quoteCommentIndex = -1;
    /**
     * Comment id sent with a new comment; -1 means the comment replies to the post itself rather
     * than to another comment.
     */
    private long replyCommentId = -1;

    private long threadId;
    /**
     * Guards loadDynamicDetail so a second load is ignored while one is in flight; the load
     * callback clears it.
     */
    private boolean isLoading = false;
    /**
     * Request code of the last load started here; handleNetworkConnectionError only reacts when it
     * equals 1001, the value set by loadDynamicDetail.
     */
    private int pendingRequestType = -1;
    /**
     * Taken from the intent extra, defaulting to 0. With 0, the author avatar opens the teacher
     * detail screen and a share marks the user type as 1; any other value opens the contact detail
     * screen.
     */
    private int dynamicType = 0;

    private LinearLayout bottomLayout;
    private LinearLayout bottomInputBar;
    private RelativeLayout messageLayout;
    private PasteEditText messageEdit;
    private ImageView emoticonNormalIcon;
    private ImageView emoticonCheckedIcon;
    private Button sendButton;
    private LinearLayout morePanel;
    private LinearLayout facePanel;
    private ViewPager expressionPager;
    private LinearLayout dotLayout;
    private HorizontalScrollView emoticonScroll;
    private LinearLayout categoryLayout;


    private RequestNetworkProxy resourceHelper;
    /**
     * Handles like, essence, comment, delete and share taps from the views bound in bindDynamic.
     * Those views read this field when clicked, so it only has to be set before the first click,
     * not before the first bind.
     */
    private DynamicActions.DynamicActionCallback dynamicActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        // The receiver is a field initializer, which runs when the activity object is constructed,
        // so it already exists here even though it is declared further down.
        registerRefreshReceiver();
        bindViews();
        // Must follow bindViews: it calls setHint on messageEdit, and the load callback touches
        // contentLayout and bottomLayout, which would still be null otherwise.
        initData();
        setListeners();
    }

    /**
     * The emoticon pager is set up on every resume and released on every pause, so the two calls
     * stay paired across the activity's visible periods.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EmoticonHelper.getInstance().initExpression(this,
                expressionPager, dotLayout,
                emoticonScroll, categoryLayout, messageEdit, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard and panel before leaving the foreground, so the screen comes back
        // with the input area collapsed.
        if (isEmoticonPanelVisible()) {
            hideKeyboardAndPanel();
        }
        EmoticonHelper.getInstance().recycle();
    }

    /**
     * Unregisters the receiver registered in onCreate; the two calls bracket the activity's whole
     * lifetime.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resourceHelper != null) {
            resourceHelper.cancelRequest();
            resourceHelper = null;
        }
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Routes the hardware back key through onBackPressed and consumes it, so an open input panel
     * is closed first instead of the activity finishing at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftNaviBtnClick(View view) {
        onBackPressed();
    }

    /**
     * Back closes the input panel when morePanel is visible; only a second back press, with the
     * panel hidden, finishes the activity. showInputBar makes morePanel visible, so after a
     * comment tap the first back press only collapses the input.
     */
    @Override
    public void onBackPressed() {
        if (isEmoticonPanelVisible()) {
            hideKeyboardAndPanel();
        } else {
            finish();
        }
    }

    /**
     * Listens for the refreshDynamicDetail action; the receiver's onReceive checks the same action
     * string and reloads the current thread.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter(
                "refreshDynamicDetail");
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Looks up every view of the post layout, then the comment input views through bindInputViews,
     * which also hides the bottom bar until a load succeeds or a comment is tapped.
     */
    private void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        headImage = (RoundAngleImageView) findViewById(R.id.raiv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        authIcon = (ImageView) findViewById(R.id.iv_authened);
        followIcon = (ImageView) findViewById(R.id.iv_beconcerned);
        cityText = (TextView) findViewById(R.id.tv_city);
        subjectText = (TextView) findViewById(R.id.tv_subject);
        nativeDynamicLayout = (LinearLayout) findViewById(R.id.ll_native_dynamic);
        contentText = (ExpandableTextView) findViewById(R.id.etv_spread);
        picContainer = (AutoLineBreakLayout) findViewById(R.id.albl_dynamic_img);
        longDynamicLayout = (LinearLayout) findViewById(R.id.ll_long_dynamic);
        essenceIcon = (ImageView) findViewById(R.id.iv_essence);
        longNoPicLayout = (LinearLayout) findViewById(R.id.ll_long_dynamic_no_picture);
        longNoPicImage = (ImageView) findViewById(R.id.iv_long_dynamic_no_picture);
        longNoPicTitle = (TextView) findViewById(R.id.tv_long_dynamic_no_picture_title);
        longNoPicDesc = (TextView) findViewById(R.id.tv_long_dynamic_no_picture_desc);
        longPicLayout = (LinearLayout) findViewById(R.id.ll_long_dynamic_have_picture);
        longPicImage = (ImageView) findViewById(R.id.iv_long_dynamic_have_picture);
        longPicTitle = (TextView) findViewById(R.id.tv_long_dynamic_have_picture_title);
        longPicDesc = (TextView) findViewById(R.id.tv_long_dynamic_have_picture_desc);
        timeText = (TextView) findViewById(R.id.tv_time);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_more);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        upAndCommentLayout = (LinearLayout) findViewById(R.id.ll_up_and_comment_container);
        upUserListText = (TextView) findViewById(R.id.tv_up_user_list);
        upUserDivider = findViewById(R.id.v_divider_up_user_list);
        bestUserListText = (TextView) findViewById(R.id.tv_best_user_list);
        bestUserDivider = findViewById(R.id.v_divider_best_user_list);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        divider = findViewById(R.id.v_divider);
        bindInputViews();

        setEmptyViewEnable(true);
    }

    /**
     * Reads the thread id and post type from the intent and starts the first load. Both extras
     * default to 0 when missing; a null intent skips the load and leaves the screen unbound.
     */
    private void initData() {
        setNaviHeadTitle(R.string.dynamic_detail);
        Intent intent = getIntent();
        if (intent != null) {
            dynamicType = intent.getIntExtra("dynamicType", 0);
            threadId = intent.getLongExtra("threadId", 0);
            loadDynamicDetail(threadId);
        }
        messageEdit.setHint(R.string.dynamic_reply_hint_text);
    }

    /**
     * Wires touch handling for the scrolling content and the input box, and builds the action
     * callback shared by all post and comment views.
     */
    private void setListeners() {
        // Touching anywhere in the content closes the keyboard and emoticon panel. Returning false
        // leaves the touch unconsumed, so scrolling and child clicks still work.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboardAndPanel();
                return false;
            }
        });
        // Touching the input box hides only the emoticon panel, leaving the keyboard free to open;
        // false lets the edit text still handle the touch.
        messageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEmoticonPanel();
                return false;
            }
        });
        dynamicActionListener = new DynamicActions.DynamicActionCallback() {
            // Toggles the like locally before the request (for example isUped 0 becomes 1 and 1 is
            // sent), and restores it when the reply is missing or its status is not 200. Not
            // logged-in users go to the login screen instead.
            @Override
            public void onPraiseClick(View view, int position, final DynamicVO vo) {
                if (!isLogin()) {
                    redirectToLoginInput();
                } else if (vo != null) {
                    if (vo.isUped == 1) {
                        vo.isUped = 0;
                    } else {
                        vo.isUped = 1;
                    }
                    DynamicActions.praiseDynamic(DynamicDetailActivity.this, true, vo.threadId, vo.isUped, new DynamicActions.PraiseCallback() {
                        @Override
                        public void onPraiseResult(JSONObject jsonObject) {
                            if (jsonObject == null || jsonObject.optInt("status") != 200) {
                                vo.isUped = vo.isUped == 1 ? 0 : 1;
                            }
                            if (jsonObject != null) {
                                if (jsonObject.optInt("status") == 200) {
                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                    if (dataJson != null) {
                                        // The like list is cleared before parsing, so a success
                                        // reply with an empty or missing upUserList leaves the
                                        // post shown with no likers.
                                        currentDynamic.upUserList.clear();
                                        JSONArray upUserListArray = dataJson.optJSONArray("upUserList");
                                        if (upUserListArray != null && upUserListArray.length() > 0) {
                                            List<DynamicVO.UpUserVO> upUserList = new ArrayList<>();
                                            for (int i = 0; i < upUserListArray.length(); i++) {
                                                // Entries the parser returns as null are skipped, so
                                                // the list only holds users that parsed.
                                                DynamicVO.UpUserVO upUserVo = DynamicVO.UpUserVO.buildFromJsonObject(upUserListArray.optJSONObject(i));
                                                if (upUserVo != null) {
                                                    upUserList.add(upUserVo);
                                                }
                                            }
                                            if (upUserList != null && upUserList.size() > 0) {
                                                currentDynamic.upUserList.addAll(upUserList);
                                            }
                                        }
                                    }
                                    // Binds first so the new like list shows immediately, then
                                    // fetches the full detail to bring every other field up to
                                    // date.
                                    bindDynamic(currentDynamic);
                                    DynamicActions.loadDynamicDetail(DynamicDetailActivity.this, true, threadId, new DynamicActions.DetailCallback() {
                                        @Override
                                        public void onDetailResult(JSONObject jsonObject) {
                                            isLoading = false;
                                            if (jsonObject != null) {
                                                // On any non-null reply the content, bottom bar and
                                                // empty view are all hidden first, and each branch
                                                // below turns on only what applies; a null reply
                                                // leaves the screen as it was.
                                                contentLayout.setVisibility(View.GONE);
                                                bottomLayout.setVisibility(View.GONE);
                                                hideEmptyView();
                                                if (jsonObject.optInt("status") == 200) {
                                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                                    if (dataJson != null) {
                                                        // 动态属性
                                                        int threadIsDel = dataJson.optInt("threadIsDel");
                                                        // A post deleted on the server shows the deleted
                                                        // placeholder and keeps the content and input bar
                                                        // hidden.
                                                        if (threadIsDel == 1) {
                                                            showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.dynamic_has_been_deleted_hint_text);
                                                        } else {
                                                            contentLayout.setVisibility(View.VISIBLE);
                                                            bottomLayout.setVisibility(View.VISIBLE);
                                                            // 动态详情
                                                            JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                            DynamicVO dynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                            if (dynamicVO != null) {
                                                                // Copies into the existing currentDynamic instead of
                                                                // assigning the new object, so the reference
                                                                // captured by earlier click handlers stays the one
                                                                // that gets updated.
                                                                currentDynamic.copyValue(dynamicVO);
                                                                bindDynamic(currentDynamic);
                                                            }
                                                        }
                                                    }
                                                }else{
                                                    showToast(jsonObject.optString("message"));
                                                    // A failed reload shows the deleted icon with the
                                                    // load-failure text, unlike the first load, which
                                                    // uses the generic empty icon.
                                                    showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.load_failure);
                                                }
                                            }
                                        }
                                    });
                                } else{
                                    showToast(jsonObject.optString("message"));
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onPraiseStateChanged(boolean isExpand, int position, DynamicVO vo) {

            }

            // Asks for confirmation, then marks the post as essence. The reply's bestUserList
            // replaces the local list and isBest is read from the reply, where a missing key gives
            // 0; after a rebind the full detail is fetched again.
            @Override
            public void onEssenceClick(View view, int position, final DynamicVO vo) {
                if (!isLogin()) {
                    redirectToLoginInput();
                } else if (vo != null) {
                    DialogUtils.showCustomDialog(DynamicDetailActivity.this, "提示", "这么好的动态被您发现了，确认要加上精华吗？", "",
                            "确定", "取消",
                            true, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cleared on the passed post object before the request is
                                    // sent, not only after success.
                                    vo.isShowBestBtn = 0;
                                    DynamicActions.addEssence(DynamicDetailActivity.this, true, vo.threadId, new DynamicActions.AddEssenceCallback() {
                                        @Override
                                        public void onAddEssenceResult(JSONObject jsonObject) {
                                            if (jsonObject != null) {
                                                if (jsonObject.optInt("status") == 200) {
                                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                                    if (dataJson != null) {
                                                        currentDynamic.bestUserList.clear();
                                                        JSONArray bestUserListArray = dataJson.optJSONArray("bestUserList");
                                                        if (bestUserListArray != null && bestUserListArray.length() > 0) {
                                                            List<DynamicVO.UpUserVO> bestUserList = new ArrayList<>();
                                                            for (int i = 0; i < bestUserListArray.length(); i++) {
                                                                DynamicVO.UpUserVO bestUserVo = DynamicVO.UpUserVO.buildFromJsonObject(bestUserListArray.optJSONObject(i));
                                                                if (bestUserVo != null) {
                                                                    bestUserList.add(bestUserVo);
                                                                }
                                                            }
                                                            if (bestUserList != null && bestUserList.size() > 0) {
                                                                currentDynamic.bestUserList.addAll(bestUserList);
                                                            }
                                                        }
                                                        currentDynamic.isBest = dataJson.optInt("isBest");
                                                    }
                                                    bindDynamic(currentDynamic);
                                                    DynamicActions.loadDynamicDetail(DynamicDetailActivity.this, true, threadId, new DynamicActions.DetailCallback() {
                                                        @Override
                                                        public void onDetailResult(JSONObject jsonObject) {
                                                            isLoading = false;
                                                            if (jsonObject != null) {
                                                                contentLayout.setVisibility(View.GONE);
                                                                bottomLayout.setVisibility(View.GONE);
                                                                hideEmptyView();
                                                                if (jsonObject.optInt("status") == 200) {
                                                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                    if (dataJson != null) {
                                                                        // 动态属性
                                                                        int threadIsDel = dataJson.optInt("threadIsDel");
                                                                        if (threadIsDel == 1) {
                                                                            showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.dynamic_has_been_deleted_hint_text);
                                                                        } else {
                                                                            contentLayout.setVisibility(View.VISIBLE);
                                                                            bottomLayout.setVisibility(View.VISIBLE);
                                                                            // 动态详情
                                                                            JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                            DynamicVO dynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                            if (dynamicVO != null) {
                                                                                currentDynamic.copyValue(dynamicVO);
                                                                                bindDynamic(currentDynamic);
                                                                            }
                                                                        }
                                                                    }
                                                                }else{
                                                                    showToast(jsonObject.optString("message"));
                                                                    showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.load_failure);
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else{
                                                    showToast(jsonObject.optString("message"));
                                                }
                                            }
                                        }
                                    });
                                }
                            }, null);
                }
            }

            @Override
            public void onCommentClick(View view, int position, final int commentIndex, DynamicVO vo) {
                if (!isLogin()) {
                    redirectToLoginInput();
                } else if (vo != null) {
                    final String hintText;
                    if (commentIndex > -1) {
                        // Comments are looked up in currentDynamic, the same object the comment
                        // views were bound from, so commentIndex matches the order in which
                        // bindUserListsAndComments added the views.
                        final DynamicVO.CommentVO commentVO = currentDynamic.commentList.get(commentIndex);
                        // 自己的评论：弹出删除选项
                        long userId = 0;
                        if (MyApplication.getInstance().getUserInfo() != null) {
                            try {
                                userId = Long.parseLong(MyApplication.getInstance().getUserInfo().userID);
                            } catch (Exception e) {
                            }
                            // Tapping one's own comment opens a delete/cancel menu instead of a
                            // reply box; the return skips the reply setup below. sendReply stores
                            // the current user's id on each comment it appends, so freshly posted
                            // comments also take this path.
                            if (userId == commentVO.userId) {
                                DialogUtils.createOptionDialogCancelable(DynamicDetailActivity.this, "", new String[]{"删除", "取消"}, mScreenWidth, true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The option's index is parsed from the clicked view's
                                        // tag; only index 0 (delete) has a case, and any other
                                        // option does nothing here.
                                        int index = Integer.parseInt((String) v.getTag());
                                        switch (index) {
                                            case 0:
                                                DynamicActions.deleteComment(DynamicDetailActivity.this, true, commentVO.commentId, new DynamicActions.CommentDeleteCallback() {
                                                    @Override
                                                    public void onCommentDeleteResult(JSONObject jsonObject) {
                                                        if (jsonObject != null) {
                                                            if (jsonObject.optInt("status") == 200) {
                                                                // Removes the comment locally by the index captured
                                                                // when it was tapped, rebinds, then reloads the
                                                                // whole post.
                                                                currentDynamic.commentList.remove(commentIndex);
                                                                bindDynamic(currentDynamic);
                                                                showToast("已删除");
                                                                DynamicActions.loadDynamicDetail(DynamicDetailActivity.this, true, threadId, new DynamicActions.DetailCallback() {
                                                                    @Override
                                                                    public void onDetailResult(JSONObject jsonObject) {
                                                                        isLoading = false;
                                                                        if (jsonObject != null) {
                                                                            contentLayout.setVisibility(View.GONE);
                                                                            bottomLayout.setVisibility(View.GONE);
                                                                            hideEmptyView();
                                                                            if (jsonObject.optInt("status") == 200) {
                                                                                JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                                if (dataJson != null) {
                                                                                    // 动态属性
                                                                                    int threadIsDel = dataJson.optInt("threadIsDel");
                                                                                    if (threadIsDel == 1) {
                                                                                        showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.dynamic_has_been_deleted_hint_text);
                                                                                    } else {
                                                                                        contentLayout.setVisibility(View.VISIBLE);
                                                                                        bottomLayout.setVisibility(View.VISIBLE);
                                                                                        // 动态详情
                                                                                        JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                                                        DynamicVO dynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                                        if (dynamicVO != null) {
                                                                                            currentDynamic.copyValue(dynamicVO);
                                                                                            bindDynamic(currentDynamic);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }else{
                                                                                showToast(jsonObject.optString("message"));
                                                                                showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.load_failure);
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            } else{
                                                                showToast(jsonObject.optString("message"));
                                                            }
                                                        }
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });
                                return;
                            }
                        }
                        // Reply to another user's comment: its id goes with the post, and the hint
                        // shows that user's name.
                        replyCommentId = commentVO.commentId;
                        hintText = "回复" + commentVO.userName + "：";
                    } else {
                        // No comment index means a top-level comment on the post itself.
                        replyCommentId = -1;
                        hintText = "评论";
                    }

                    // Stored after the branch so sendReply can find the quoted comment; any
                    // bindDynamic before sending resets it to -1.
                    quoteCommentIndex = commentIndex;
                    messageEdit.setHint(hintText);
                    // The input is cleared each time so text typed for a different target is not
                    // sent to the new one.
                    messageEdit.setText("");
                    // 显示底部工具栏
                    showInputBar();
                    // 获取焦点
                    messageEdit.requestFocus();
                    // 弹出键盘
                    Handler mHandler = new Handler();
                    // Posting defers opening the keyboard to a later turn of the main thread's
                    // message queue, after the input bar is shown and focus has been requested.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSoftInput();
                        }
                    });
                }
            }

            // Confirms, then deletes the thread in currentDynamic. The server message is shown
            // either way, and the activity finishes only on status 200.
            @Override
            public void onDeleteClick(View view, int position, DynamicVO vo) {
                if (!isLogin()) {
                    redirectToLoginInput();
                } else if (vo != null) {
                    DialogUtils.showCustomDialog(DynamicDetailActivity.this, "提示", "确认删除当前动态吗？", "",
                            "确定", "取消",
                            true, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DynamicActions.deleteDynamic(DynamicDetailActivity.this, true, currentDynamic.threadId, new DynamicActions.DeleteCallback() {
                                        @Override
                                        public void onDeleteResult(JSONObject jsonObject) {
                                            if (jsonObject != null) {
                                                showToast(jsonObject.optString("message"));
                                                if (jsonObject.optInt("status") == 200) {
                                                    finish();
                                                }
                                            }
                                        }
                                    });
                                }
                            }, null);
                }
            }

            // Requests share data for the post, converts it to a ShareVO, fills in the thread id
            // and fixed share fields, and opens the share dialog. A missing reply or a non-200
            // status never opens the dialog; non-200 shows the message.
            @Override
            public void onShareClick(View view, int position, final DynamicVO vo) {
                if (vo != null) {
                    DynamicActions.shareDynamic(DynamicDetailActivity.this, true, vo.threadId, new DynamicActions.ShareCallback() {
                        @Override
                        public void onShareResult(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                if (jsonObject.optInt("status") == 200) {
                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                    if (dataJson != null) {
                                        DynamicShareVO dynamicShareVO = DynamicShareVO.buildFromJsonObject(dataJson);
                                        if (dynamicShareVO != null) {
                                            ShareVO shareVO = DynamicShareVO.ShareInfoVO.convert2ShareVO(dynamicShareVO.shareInfo);
                                            shareVO.id = vo.threadId;
                                            shareVO.scoreType = "thread";
                                            shareVO.shareType = 1;
                                            shareVO.userType = 0;
                                            // The web link for the share dialog is the link from
                                            // the converted share info.
                                            shareVO.h5url = shareVO.link;
                                            shareVO.msgType = 8;
                                            // userType stays 0 unless the post type from the
                                            // intent is 0, which sets it to 1.
                                            if (dynamicType == 0) {
                                                shareVO.userType = 1;
                                            }
                                            DialogUtils.showShareDialogWithFkOption(DynamicDetailActivity.this, true, mScreenWidth, shareVO);
                                        }
                                    }
                                } else{
                                    showToast(jsonObject.optString("message"));
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Fetches the post and rebinds it. Called for the first load and on each refresh broadcast;
     * while a load is in flight further calls are dropped.
     */
    private void loadDynamicDetail(long threadId) {
        if (!isLoading) {
            isLoading = true;
            // Lets handleNetworkConnectionError know that a detail load is the request that hit
            // the network error.
            pendingRequestType = 1001;
            DynamicActions.loadDynamicDetail(this, true, threadId, new DynamicActions.DetailCallback() {
                @Override
                public void onDetailResult(JSONObject jsonObject) {
                    isLoading = false;
                    if (jsonObject != null) {
                        contentLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        hideEmptyView();
                        if (jsonObject.optInt("status") == 200) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            if (dataJson != null) {
                                // 动态属性
                                int threadIsDel = dataJson.optInt("threadIsDel");
                                // optInt returns 0 when threadIsDel is absent, so only an explicit
                                // 1 counts as deleted.
                                if (threadIsDel == 1) {
                                    showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.dynamic_has_been_deleted_hint_text);
                                } else {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    // 动态详情
                                    JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                    DynamicVO dynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                    // A threadInfo the parser turns into null leaves the content
                                    // shown but not rebound, keeping whatever was bound before.
                                    if (dynamicVO != null) {
                                        currentDynamic.copyValue(dynamicVO);
                                        bindDynamic(currentDynamic);
                                    }
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("message"));
                            // First-load failure shows the server message and the generic empty
                            // placeholder.
                            showEmptyView(R.drawable.empty_notify, R.string.load_failure);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds every view of the post from vo. Any pending reply target is dropped first, so after
     * a rebind the next comment goes to the post unless a comment is tapped again. All click
     * handlers pass position 0 because this screen shows a single post; a null vo changes nothing
     * but the reply state.
     */
    private void bindDynamic(final DynamicVO vo) {
        quoteCommentIndex = -1;
        replyCommentId = -1;
        if (vo != null) {
            // 基本信息
            contentLayout.setVisibility(View.VISIBLE);
            // 最大宽度
            nameText.setMaxWidth(DynamicActions.getNameMaxWidth(DynamicDetailActivity.this, vo));
            // 分享
            if (vo.isShare == 1) {
                // Only shareable posts get a visible share row; the else branch also removes the
                // listener so a hidden row cannot fire.
                shareLayout.setVisibility(View.VISIBLE);
                // 点击
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dynamicActionListener != null) {
                            dynamicActionListener.onShareClick(view, 0, vo);
                        }
                    }
                });
            } else {
                shareLayout.setVisibility(View.GONE);
                shareLayout.setOnClickListener(null);
            }
            // 头像
            AsyncImgLoadEngine.getInstance().loadImage(vo.userHeadPic, headImage, R.drawable.default_head_square_64, null);
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The avatar opens a teacher profile for post type 0 and a contact profile
                    // otherwise, both by the poster's id.
                    if (dynamicType == 0) {
                        ActivityLauncher.openTeacherDetail(DynamicDetailActivity.this, vo.posterId);
                    } else {
                        ActivityLauncher.openContactDetail(DynamicDetailActivity.this, vo.posterId);
                    }
                }
            });
            // 姓名
            nameText.setText(vo.userName);
            // 是否认证
            if (vo.isAuthened == 1) {
                // Verified authors get a badge: the teacher flag when userType is 1, the student
                // flag for any other value.
                authIcon.setVisibility(View.VISIBLE);
                if (vo.userType == 1) {
                    authIcon.setImageResource(R.drawable.icon_teacher_privilege_flag);
                } else {
                    authIcon.setImageResource(R.drawable.icon_student_privilege_flag);
                }
            } else {
                authIcon.setVisibility(View.GONE);
            }
            // 是否关注
            if (vo.isMyFollow == 1) {
                followIcon.setVisibility(View.VISIBLE);
            } else {
                followIcon.setVisibility(View.GONE);
            }
            // 城市
            cityText.setText(vo.city);
            // 科目
            subjectText.setText(DynamicActions.getSubjectText(vo, dynamicType));
            // type 1 is a long article shown as a card that opens a web page; every other type
            // shows the text body with a picture grid.
            if (vo.type == 1) {
                bindLongDynamic(vo);
            } else {
                bindContentAndPics(vo, 0);
            }
            // 时间
            timeText.setText(StringUtil.formatTime(vo.postTime));
            // 删除
            if (vo.isPoster == 1) {
                // Only the poster sees the delete link, which asks the action callback to delete
                // the post; the popup under the more icon is bound to the same callback with
                // position 0.
                deleteText.setVisibility(View.VISIBLE);
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dynamicActionListener != null) {
                            dynamicActionListener.onDeleteClick(view, 0, vo);
                        }
                    }
                });
            } else {
                deleteText.setVisibility(View.GONE);
            }
            // 更多
            moreLayout.setOnClickListener(new DynamicActions.DynamicPopupClickListener(moreIcon, DynamicDetailActivity.this, 0, vo, dynamicActionListener));
            // 点赞、评论
            bindUserListsAndComments(vo, 0);
        }
    }

    /**
     * Network errors are forwarded to the base handling only when the failed request was a detail
     * load, and then the content and input bar are hidden so just the error view shows.
     */
    @Override
    protected void handleNetworkConnectionError() {
        if (1001 == pendingRequestType) {
            super.handleNetworkConnectionError();
            contentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the comment input views, sets the emoticon icons to their closed state, and starts
     * with the keyboard closed and the whole bottom bar hidden.
     */
    private void bindInputViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        bottomInputBar = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        messageEdit = (PasteEditText) findViewById(R.id.et_message);
        emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
        sendButton = (Button) findViewById(R.id.btn_send);
        morePanel = (LinearLayout) findViewById(R.id.ll_more);
        facePanel = (LinearLayout) findViewById(R.id.ll_face_container);
        expressionPager = (ViewPager) findViewById(R.id.vp_expression);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
        emoticonScroll = (HorizontalScrollView) findViewById(R.id.hsv);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category);

        // Both emoticon icons and the send button go to onClick below, which switches on the view
        // id.
        emoticonNormalIcon.setOnClickListener(this);
        emoticonCheckedIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        emoticonNormalIcon.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.GONE);
        messageLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        // The layout around the input takes focus first, so the edit text does not start focused.
        messageLayout.requestFocus();
        // The edit text's background follows its focus: active while focused, normal otherwise.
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
        // Tapping the input closes the emoticon panel and resets the toggle icons, leaving the
        // keyboard to open for typing.
        messageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                morePanel.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.GONE);
                facePanel.setVisibility(View.GONE);
            }
        });

        hideKeyboardAndPanel();
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the emoticon open and close icons and the send button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_emoticons_normal: // 点击显示表情框
                // The keyboard hide request comes first; the panel is shown 300 ms later so it
                // does not open while the keyboard is still on screen.
                hideSoftInput();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        morePanel.setVisibility(View.VISIBLE);
                        emoticonNormalIcon.setVisibility(View.GONE);
                        emoticonCheckedIcon.setVisibility(View.VISIBLE);
                        facePanel.setVisibility(View.VISIBLE);

                    }
                }, 300);
                break;
            case R.id.iv_emoticons_checked: // 点击隐藏表情框
                // Closing the emoticon panel hands input back to the keyboard.
                morePanel.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.GONE);
                facePanel.setVisibility(View.GONE);
                showSoftInput();
                break;
            case R.id.btn_send:
                // The raw text goes to sendReply, which trims it and ignores blank input.
                String s = messageEdit.getText().toString();
                sendReply(s);

                break;
        }
    }

    /**
     * Posts the trimmed text as a comment on the current thread, as a reply to replyCommentId when
     * that is not -1. The keyboard closes and the input clears before the request, so on failure
     * the typed text is gone. On success the reply is merged locally, the post is rebound, then
     * the full detail is reloaded.
     */
    private void sendReply(String content) {
        if (!isLogin()) {
            redirectToLoginInput();
        } else if (content.trim().length() > 0) {
            hideKeyboardAndPanel();
            messageEdit.setText("");
            DynamicActions.postComment(DynamicDetailActivity.this, true, currentDynamic.threadId, replyCommentId, content.trim(), new DynamicActions.CommentCallback() {
                @Override
                public void onCommentResult(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        if (jsonObject.optInt("status") == 200) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            if (dataJson != null) {
                                // 判断引用评论是否已删除
                                int quoteCommentIsDel = dataJson.optInt("quoteCommentIsDel");
                                // The server reports that the quoted comment was deleted; it is
                                // dropped locally if the stored index is still inside the list,
                                // and nothing is appended.
                                if (quoteCommentIsDel == 1) {
                                    showToast("亲，引用评论已删除");
                                    if (quoteCommentIndex > -1 && currentDynamic.commentList != null && currentDynamic.commentList.size() > quoteCommentIndex) {
                                        currentDynamic.commentList.remove(quoteCommentIndex);
                                    }
                                } else {
                                    JSONArray commentListArray = dataJson.optJSONArray("commentList");
                                    if (commentListArray != null && commentListArray.length() > 0) {
                                        List<DynamicVO.CommentVO> commentList = new ArrayList<>();
                                        for (int i = 0; i < commentListArray.length(); i++) {
                                            DynamicVO.CommentVO commentVo = DynamicVO.CommentVO
                                                    .buildFromJsonObject(commentListArray.optJSONObject(i));
                                            if (commentVo != null) {
                                                // The quoted user's name is taken from the local
                                                // comment at the stored index, since the reply only
                                                // flags that a quote exists.
                                                if (commentVo.haveQuoteComment == 1 && quoteCommentIndex > -1) {
                                                    commentVo.quoteCommentUserName = currentDynamic.commentList.get(quoteCommentIndex).userName;
                                                }
                                                // Resolves the current user's id for the new
                                                // comment: a non-numeric id leaves 0, and when there
                                                // is no user info the access throws, is caught, and
                                                // the check below sets -1.
                                                long userId = 0;
                                                try {
                                                    userId = Long
                                                            .parseLong(MyApplication.getInstance().getUserInfo().userID);
                                                } catch (Exception e) {
                                                }
                                                if (MyApplication.getInstance().getUserInfo() == null) {
                                                    userId = -1;
                                                }
                                                // Stamping the current user's id lets onCommentClick
                                                // recognise the new comment as the user's own and
                                                // offer deletion.
                                                commentVo.userId = userId;
                                                commentList.add(commentVo);
                                            }
                                        }
                                        if (commentList != null && commentList.size() > 0) {
                                            currentDynamic.commentList.addAll(commentList);
                                        }
                                    }
                                }
                            }
                            // This rebind also clears quoteCommentIndex and replyCommentId, so the
                            // next send is a top-level comment unless a comment is tapped again.
                            bindDynamic(currentDynamic);
                            DynamicActions.loadDynamicDetail(DynamicDetailActivity.this, true, threadId, new DynamicActions.DetailCallback() {
                                @Override
                                public void onDetailResult(JSONObject jsonObject) {
                                    isLoading = false;
                                    if (jsonObject != null) {
                                        contentLayout.setVisibility(View.GONE);
                                        bottomLayout.setVisibility(View.GONE);
                                        hideEmptyView();
                                        if (jsonObject.optInt("status") == 200) {
                                            JSONObject dataJson = jsonObject.optJSONObject("data");
                                            if (dataJson != null) {
                                                // 动态属性
                                                int threadIsDel = dataJson.optInt("threadIsDel");
                                                if (threadIsDel == 1) {
                                                    showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.dynamic_has_been_deleted_hint_text);
                                                } else {
                                                    contentLayout.setVisibility(View.VISIBLE);
                                                    bottomLayout.setVisibility(View.VISIBLE);
                                                    // 动态详情
                                                    JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");
                                                    DynamicVO dynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                    if (dynamicVO != null) {
                                                        currentDynamic.copyValue(dynamicVO);
                                                        bindDynamic(currentDynamic);
                                                    }
                                                }
                                            }
                                        } else {
                                            showToast(jsonObject.optString("message"));
                                            showEmptyView(R.drawable.icon_dynamic_has_been_deleted, R.string.load_failure);
                                        }
                                    }
                                }
                            });
                        } else{
                            showToast(jsonObject.optString("message"));
                        }
                    }
                }
            });
        }
    }

    /**
     * 判断表情选择版是否在显示
     *
     * @return bool
     */
    public boolean isEmoticonPanelVisible() {
        // Tests morePanel, not the face grid, so after showInputBar this returns true even while
        // the face grid is hidden.
        return morePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示软键盘下面的工具栏
     */
    public void showInputBar() {
        // Shows the input bar with the panel container visible but the face grid hidden and the
        // toggle set to open.
        bottomLayout.setVisibility(View.VISIBLE);
        morePanel.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.GONE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        facePanel.setVisibility(View.GONE);
    }

    /**
     * 隐藏软键盘及下面的工具栏
     */
    public void hideKeyboardAndPanel() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the edit text's window token, so this works whichever
        // view currently has focus.
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        hideEmoticonPanel();
    }

    /**
     * 隐藏表情选择版
     */
    public void hideEmoticonPanel() {
        // Resets the panel container, face grid and toggle icons to their closed state without
        // touching the keyboard.
        morePanel.setVisibility(View.GONE);
        emoticonCheckedIcon.setVisibility(View.GONE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        facePanel.setVisibility(View.GONE);
    }

    /**
     * Reloads the shown thread when the refresh broadcast arrives; the load's busy flag drops it
     * if a load is already running.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "refreshDynamicDetail".equals(intent.getAction())) {
                loadDynamicDetail(threadId);
            }
        }
    };

    /**
     * Shows the long-article card in place of the native body. A picture selects the picture card,
     * otherwise the icon card is used; both open the post's web page when tapped.
     */
    private void bindLongDynamic(final DynamicVO vo) {
        nativeDynamicLayout.setVisibility(View.GONE);
        longDynamicLayout.setVisibility(View.VISIBLE);

        if (vo.isBest == 1) {
            essenceIcon.setVisibility(View.VISIBLE);
        } else {
            essenceIcon.setVisibility(View.GONE);
        }
        // An empty or null picUrl selects the no-picture card.
        if (!TextUtils.isEmpty(vo.picUrl)) {
            longPicLayout.setVisibility(View.VISIBLE);
            longNoPicLayout.setVisibility(View.GONE);
            longPicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openWebPage(DynamicDetailActivity.this, vo.threadDetailH5Url, "");
                }
            });
            // The picture width is the screen width less 60 dp and twice 0.5 dp, and the height is
            // 9/16 of it. For example a 1080 px screen where 60 dp is 180 px and 0.5 dp is 2 px
            // gives 1080 - 180 - 4 = 896 px wide and 896 * 9 / 16 = 504 px high.
            int screenWidth = DensityUtil.getScreenWidth(DynamicDetailActivity.this);
            int ivLongDynamicHavePictureWidth = screenWidth - DensityUtil.dip2px(DynamicDetailActivity.this, 60) - DensityUtil.dip2px(DynamicDetailActivity.this, 0.5) * 2;
            int ivLongDynamicHavePictureHeight = (int) (ivLongDynamicHavePictureWidth * 9 * 1.0f / 16);
            // The image's own layout params are changed in place, and the same size is used to
            // request a matching thumbnail.
            LinearLayout.LayoutParams ivLongDynamicHavePictureLayoutParams = (LinearLayout.LayoutParams) longPicImage.getLayoutParams();
            ivLongDynamicHavePictureLayoutParams.width = ivLongDynamicHavePictureWidth;
            ivLongDynamicHavePictureLayoutParams.height = ivLongDynamicHavePictureHeight;
            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(vo.picUrl, ivLongDynamicHavePictureWidth, ivLongDynamicHavePictureHeight), longPicImage,
                    R.drawable.default_teacher_detail, null);
            // With a title the summary gets 2 lines, without one it gets 3, so the card keeps a
            // similar height either way.
            if (!TextUtils.isEmpty(vo.title)) {
                longPicTitle.setVisibility(View.VISIBLE);
                longPicTitle.setText(vo.title);
                longPicDesc.setMaxLines(2);
            } else {
                longPicTitle.setVisibility(View.GONE);
                longPicDesc.setMaxLines(3);
            }
            longPicDesc.setText(vo.summary);
        } else {
            longPicLayout.setVisibility(View.GONE);
            longNoPicLayout.setVisibility(View.VISIBLE);
            longNoPicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openWebPage(DynamicDetailActivity.this, vo.threadDetailH5Url, "");
                }
            });
            if (!TextUtils.isEmpty(vo.title)) {
                longNoPicTitle.setVisibility(View.VISIBLE);
                longNoPicTitle.setText(vo.title);
                longNoPicDesc.setMaxLines(2);
            } else {
                longNoPicTitle.setVisibility(View.GONE);
                longNoPicDesc.setMaxLines(3);
            }
            longNoPicDesc.setText(vo.summary);
            // The no-picture card always shows the bundled long-article icon.
            AsyncImgLoadEngine.getInstance().loadImageRes(longNoPicImage, R.drawable.dynamic_icon_long_dynamic_default);
        }
    }

    /**
     * Shows the text body and rebuilds the picture grid for a regular post. A null picture list is
     * treated as empty, which hides the grid.
     */
    private void bindContentAndPics(final DynamicVO vo, int position) {
        nativeDynamicLayout.setVisibility(View.VISIBLE);
        longDynamicLayout.setVisibility(View.GONE);

        int picListSize;
        if (vo.picList == null) {
            picListSize = 0;
        } else {
            picListSize = vo.picList.size();
        }
        // 内容
        int bestIconResId = 0;
        // Essence posts get an essence icon built into the body text; 0 means no icon.
        if (vo.isBest == 1) {
            bestIconResId = R.drawable.dynamic_icon_essence;
        }
        contentText.setText(DynamicDetailActivity.this, DynamicActions.buildIconText(DynamicDetailActivity.this, vo.content, bestIconResId), expandedStates, position, vo.topicList);
        contentText.setOnLongClickListener(this, vo.content);
        // 图片
        picContainer.removeAllViews();
        // Tiles are removed before the size check, so each rebind starts from an empty grid
        // instead of adding to the old one.
        if (picListSize == 0) {
            picContainer.setVisibility(View.GONE);
        } else {
            picContainer.setVisibility(View.VISIBLE);
            int imgWidth;
            LinearLayout.LayoutParams alblDynamicImgLayoutParams;
            // One picture is shown large at 163 dp square; other counts use 79 dp tiles.
            if (picListSize == 1) {
                imgWidth = DensityUtil.dip2px(DynamicDetailActivity.this, 163);
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else if (picListSize == 4) {
                imgWidth = DensityUtil.dip2px(DynamicDetailActivity.this, 79);
                // Four pictures get a fixed width of two tiles plus three 5 dp gaps, e.g. at 2 px
                // per dp 2 * 158 + 3 * 10 = 346 px. Other counts use a wrapping width.
                int alblDynamicImgWidth = imgWidth * 2 + DensityUtil.dip2px(DynamicDetailActivity.this, 5) * 3;
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(alblDynamicImgWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                imgWidth = DensityUtil.dip2px(DynamicDetailActivity.this, 79);
                alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            if (alblDynamicImgLayoutParams != null) {
                alblDynamicImgLayoutParams.topMargin = DensityUtil.dip2px(DynamicDetailActivity.this, 10);
                picContainer.setLayoutParams(alblDynamicImgLayoutParams);
            }
            for (int i = 0; i < picListSize; i++) {
                final int selectIndex = i;
                ImageView iv = new ImageView(DynamicDetailActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each thumbnail is requested at the tile size, which is square.
                String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(i), imgWidth,
                        imgWidth);
                AsyncImgLoadEngine.getInstance().loadImage(imgUrl, iv,
                        R.drawable.default_gray, null);
                // Each tile is imgWidth square with 5 dp horizontal and vertical spacing passed to
                // the line-breaking layout.
                picContainer.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, DensityUtil.dip2px(DynamicDetailActivity.this, 5), DensityUtil.dip2px(DynamicDetailActivity.this, 5)));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the preview at the tapped picture's index. picList must be an
                        // ArrayList at runtime, or this cast throws ClassCastException.
                        ActivityLauncher.showImagePreview(DynamicDetailActivity.this, (ArrayList<String>) vo.picList,
                                selectIndex, false, false, false);
                    }
                });
            }
        }
    }

    /**
     * Shows the like list, the essence list and the comments, then sets the dividers and container
     * from what ended up visible. Null lists count as empty.
     */
    private void bindUserListsAndComments(final DynamicVO vo, final int position) {
        int upUserListSize;
        if (vo.upUserList == null) {
            upUserListSize = 0;
        } else {
            upUserListSize = vo.upUserList.size();
        }
        int bestUserListSize;
        if (vo.bestUserList == null) {
            bestUserListSize = 0;
        } else {
            bestUserListSize = vo.bestUserList.size();
        }
        int commentListSize;
        if (vo.commentList == null) {
            commentListSize = 0;
        } else {
            commentListSize = vo.commentList.size();
        }
        // 判断分割线
        if (upUserListSize > 0 && (bestUserListSize > 0 || commentListSize > 0)) {
            // First pass: the divider under the likes shows only when likes exist and something
            // follows them. The pass after the lists are bound decides the final state.
            upUserDivider.setVisibility(View.VISIBLE);
        } else {
            upUserDivider.setVisibility(View.GONE);
        }
        if (bestUserListSize > 0 && commentListSize > 0) {
            bestUserDivider.setVisibility(View.VISIBLE);
        } else {
            bestUserDivider.setVisibility(View.GONE);
        }
        // 判断容器
        if (upUserListSize == 0 && bestUserListSize == 0 && commentListSize == 0) {
            // With no likes, no essence users and no comments the whole section is hidden.
            upAndCommentLayout.setVisibility(View.GONE);
        } else {
            upAndCommentLayout.setVisibility(View.VISIBLE);
        }
        // 点赞
        DynamicTextHelper.bindUpUserListWithFlags(DynamicDetailActivity.this, upUserListText, vo.upUserList, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        });
        // 精华点赞
        DynamicTextHelper.bindBestUserList(DynamicDetailActivity.this, bestUserListText, vo.bestUserList, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        });
        // 评论
        commentLayout.removeAllViews();
        // Comment views are rebuilt on each bind; each one passes its own index to onCommentClick,
        // so indices always match the current list order.
        if (commentListSize == 0) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < commentListSize; i++) {
                final DynamicVO.CommentVO commentVO = vo.commentList.get(i);
                final int commentIndex = i;
                TextView tv = DynamicTextHelper.bindDynamicComment(DynamicDetailActivity.this, commentVO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dynamicActionListener != null) {
                            dynamicActionListener.onCommentClick(v, position, commentIndex, vo);
                        }
                    }
                }, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                }, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                });
                // Each comment spans the full width and wraps its height.
                LinearLayout.LayoutParams tvCommentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                commentLayout.addView(tv, tvCommentLayoutParams);
            }
        }
        // 判断分割线
        if (upUserListText.getVisibility() == View.VISIBLE && (bestUserListText.getVisibility() == View.VISIBLE || commentLayout.getVisibility() == View.VISIBLE)) {
            // Second pass, based on the text views' real visibility after the helpers bound them;
            // it overrides the size-based pass above.
            upUserDivider.setVisibility(View.VISIBLE);
        } else {
            upUserDivider.setVisibility(View.GONE);
        }
        if (bestUserListText.getVisibility() == View.VISIBLE && commentLayout.getVisibility() == View.VISIBLE) {
            bestUserDivider.setVisibility(View.VISIBLE);
        } else {
            bestUserDivider.setVisibility(View.GONE);
        }
        // 判断容器
        if (upUserListText.getVisibility() == View.VISIBLE || bestUserListText.getVisibility() == View.VISIBLE || commentLayout.getVisibility() == View.VISIBLE) {
            // The container shows if any of the three parts ended up visible, again overriding the
            // size-based choice.
            upAndCommentLayout.setVisibility(View.VISIBLE);
        } else {
            upAndCommentLayout.setVisibility(View.GONE);
        }
    }
}
