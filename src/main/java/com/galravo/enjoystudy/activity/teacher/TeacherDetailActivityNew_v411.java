package com.galravo.enjoystudy.activity.teacher;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.common.TeacherDetailHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.DynamicShareVO;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.vo.SilkFlagVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.vo.TeacherDetailCommentListVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.CustomScrollView;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.KeyboardListenRelativeLayout;
import com.galravo.enjoystudy.widget.RatingView;
import com.galravo.enjoystudy.widget.RiseNumberTextView.RiseNumberTextView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.AttentionStore;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.DynamicActions;
import unnamed.DynamicTextHelper;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.TeacherTopBannerAdapter;
import unnamed.ViewLocationUtil;

public class TeacherDetailActivityNew_v411 extends TransStatusBarBaseActivity implements View.OnClickListener {
    private LinearLayout inputBarContainer; // 聊天消息底部输入栏周围子容器
    private RelativeLayout inputRow;
    private PasteEditText messageInput; // 输入框
    private ImageView emoticonNormalIcon;
    private ImageView emoticonCheckedIcon;
    private Button sendButton; // 发送按钮
    private LinearLayout moreLayout;
    private LinearLayout faceContainer;
    private ViewPager expressionPager;
    private LinearLayout dotLayout;// 底部小圆点
    private HorizontalScrollView categoryScroll;// 水平滚动的类别布局
    private LinearLayout categoryLayout;

    private LinearLayout courseContainer; // 课程信息包容器
    private RelativeLayout expCourseLayout;
    /**
     * Assigned in renderHeader, not in initViews, so it stays null until the first tag-0 response
     * has been rendered.
     */
    public ViewPager bannerPager;
    private AsyncImgLoadEngine imageLoader;
    /**
     * Read once from the "teacherId" intent extra, so it is 0 when the extra is missing; most
     * requests send it as a decimal string under "teacherID".
     */
    private long teacherId;
    private CustomScrollView scrollView;
    private KeyboardListenRelativeLayout rootLayout;
    /**
     * Owns its own receiver: it is registered in onCreate and unregistered in onDestroy, and it
     * receives the tag-10 payload through bindData.
     */
    private TeacherDetailHelper detailHelper;
    /**
     * Built from the tag-0 response; onRightNaviBtnClick does nothing while it is still null.
     */
    private ShareVO shareInfo;
    /**
     * The single model behind every section. Tag 0 creates it, and tags 1, 2, 3 and 5 fill in or
     * replace its sub-objects, so every render method after tag 0 reads from this one instance.
     */
    private TeacherDetailVO teacherInfo;
    /**
     * Pixel sizes derived from dp values in initViews; they are used for thumbnail requests and
     * for margins on comment rows and empty-state dividers.
     */
    private int headIconSize;
    private int smallHeadSize;
    private int sectionMargin;
    private int navBarHeight;
    private int smallMargin;
    private int largeMargin;
    private int tinyMargin;
    /**
     * Scroll offset, in px, at which the toolbar switches from the translucent mask to the solid
     * colour and shows the teacher's name.
     */
    private int scrollThreshold;
    /**
     * Scroll position captured on ACTION_DOWN, so ACTION_UP can tell which way the finished
     * gesture moved the content.
     */
    private float lastTouchScrollY;
    /**
     * Gesture counters that are only reported when the toolbar back button is used; the hardware
     * back key does not log them.
     */
    private int pageUpCount;
    private int pageDownCount;
    private TextView attentionText;
    private ImageView attentionIcon;
    private View bottomBar;
    private LinearLayout mainContent;
    private LinearLayout inputBar;

    /**
     * Chosen in renderHeader from teacherInfo.sex and then inserted into labels and titles. Its
     * length is either one or two characters, and the span offsets in renderRecommend and
     * getPronounSpanEnd depend on that length.
     */
    private String pronoun = "Ta";
    /**
     * Index into teacherInfo.commentDynamicVO.dynamicVOs of the post currently being acted on. It
     * is -1 when no post is targeted, and sendComment refuses to post in that state.
     */
    private int replyDynamicIndex = -1;
    /**
     * Index of the comment being replied to within the targeted post's commentList, or -1 for a
     * plain comment on the post itself.
     */
    private int replyCommentIndex = -1;
    /**
     * Server id of the comment being replied to, sent with postComment. It is -1 for a plain
     * comment and is reset to -1 after each successful action.
     */
    public long replyCommentId;
    /**
     * Expansion state of each post's text keyed by list position. It lives on the activity so a
     * post that was expanded stays expanded when renderDynamics rebuilds every row.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Set from onActivityResult before re-requesting tag 1, so the tag-1 response redraws only the
     * recommend or banner section instead of redoing the full chain. The tag-1 success branch
     * clears all four.
     */
    private boolean deleteRefreshFlag = false;
    private boolean bannerDeleteFlag = false;
    private boolean recommendRefreshFlag = false;
    private boolean bannerRefreshFlag = false;

    // ====================== life circle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail_activity_new_v411);
        // The helper is created and registered before the views exist, and the tag-10 response
        // later passes data to it through bindData.
        detailHelper = new TeacherDetailHelper(this);
        detailHelper.registerReceiver();
        // Views must be bound before the first request goes out, because updateUi writes straight
        // into them; the progress bar shown next is hidden on the first response of any tag.
        initViews();
        showProgressBar();
        requestData(0);

        // Other screens send this action to update or remove one post here; onDestroy unregisters
        // it.
        registerReceiver(refreshReceiver, new IntentFilter("refreshTeacherDetailDynamic"));
    }

    @Override
    protected void onDestroy() {
        // The helper's receiver is released before super.onDestroy, and the activity's own refresh
        // receiver right after it.
        detailHelper.unregisterReceiver();
        super.onDestroy();

        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Handles "refreshTeacherDetailDynamic". If the cached post from DynamicActions matches a post
     * by threadId, that one entry is patched or removed locally; otherwise (initPosition set, or
     * the data is not loaded yet) the whole post list is fetched again with tag 5.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("refreshTeacherDetailDynamic".equals(intent.getAction())) {
                    boolean initPosition = intent.getBooleanExtra("initPosition", false);
                    // The local patch needs both the loaded post list and a cached post; if either
                    // is missing, or the sender sets initPosition, the else branch falls back to a
                    // full reload.
                    if (!initPosition && teacherInfo != null && teacherInfo.commentDynamicVO != null && teacherInfo.commentDynamicVO.dynamicVOs != null && DynamicActions.cachedDynamicVO != null) {

                        // Scans from the end and returns at the first match, so removing the item
                        // at i cannot shift any index that is still to be visited. If no threadId
                        // matches, nothing is redrawn and no request is made.
                        for (int i = teacherInfo.commentDynamicVO.dynamicVOs.size() - 1; i >= 0; i--) {
                            DynamicVO dynamicVO = teacherInfo.commentDynamicVO.dynamicVOs.get(i);
                            if (dynamicVO != null && dynamicVO.threadId == DynamicActions.cachedDynamicVO.threadId) {
                                // A cached post whose isDeleted is 1 is dropped from the list; any
                                // other value copies its fields into the existing object so the
                                // list keeps the same instance.
                                if (DynamicActions.cachedDynamicVO.isDeleted == 1) {
                                    teacherInfo.commentDynamicVO.dynamicVOs.remove(i);
                                } else {
                                    dynamicVO.copyValue(DynamicActions.cachedDynamicVO);
                                }

                                renderDynamics();

                                return;
                            }
                        }
                    } else {
                        // Reached when initPosition is true or the local data is incomplete; tag 5
                        // replaces commentDynamicVO and redraws only the posts.
                        requestData(5);
                    }
                }
            }
        }
    };

    // ====================== off-lifecircle


    private void initViews() {
        // dp sizes are converted to px once here and reused by the render methods, for example
        // headIconSize for the teacher avatar thumbnail and smallHeadSize for student avatars.
        headIconSize = DensityUtil.dip2px(this, 60);
        smallHeadSize = DensityUtil.dip2px(this, 32);
        sectionMargin = DensityUtil.dip2px(this, 30);
        navBarHeight = DensityUtil.dip2px(this, 48);
        smallMargin = DensityUtil.dip2px(this, 15);
        tinyMargin = DensityUtil.dip2px(this, 10);
        largeMargin = DensityUtil.dip2px(this, 25);

        // The threshold is the banner height (screen width × 9/16, same integer formula as
        // renderHeader) minus the toolbar height. This is the scroll offset at which the banner's
        // bottom reaches the toolbar. Example: width 1080 → 1080×9/16 = 607; with a 144 px toolbar
        // the threshold is 463.
        scrollThreshold = mScreenWidth * 9 / 16;
        // A shared loader instance used for every network image on the page.
        imageLoader = AsyncImgLoadEngine.getInstance();
        teacherId = getIntent().getLongExtra("teacherId", 0);
        scrollThreshold = scrollThreshold - navBarHeight;

        //根据滑动监听重新设置导航栏背景色
        mToolbar.setBackgroundResource(R.drawable.mask);
        // The scroll listener swaps the toolbar look at scrollThreshold and closes the comment
        // input bar whenever the page scrolls.
        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScroll(float scrollY) {
                // At or beyond the threshold the toolbar turns solid and shows the name; the name
                // is only set once teacherInfo has loaded, so early scrolls leave the title empty.
                if (scrollY >= scrollThreshold) {//滑动超过阈值，主动修改背景色，设置名字
                    mToolbar.setBackgroundColor(getResources().getColor(R.color.font_blue));
                    if (teacherInfo != null) {
                        setNaviHeadTitle(teacherInfo.teacherName);
                    }
                } else if (scrollY < scrollThreshold) {
                    // Back under the threshold the translucent mask returns and the title is
                    // cleared, so the name only shows while the banner is scrolled away.
                    mToolbar.setBackgroundResource(R.drawable.mask);
                    setNaviHeadTitle("");
                }
                // Any scroll closes an open input bar; hideInputBar returns early when the bar is
                // already gone, so calling it on every scroll event costs little.
                hideInputBar();
            }
        });
        // Counts finished gestures by comparing the scroll position at touch down and touch up.
        // Example: down at 500 and up at 300 gives 500 - 300 = 200 > 0, so pageUpCount grows; a
        // tap with no movement gives 0 and counts as pageDown.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchScrollY = v.getScrollY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (lastTouchScrollY - v.getScrollY() > 0.0f) {
                        pageUpCount++;
                    } else {
                        pageDownCount++;
                    }
                }
                // Returning false leaves the event to the scroll view itself, so scrolling is not
                // affected by the counting.
                return false;
            }
        });
        rootLayout = (KeyboardListenRelativeLayout) findViewById(R.id.rlContent);
        // Only the keyboard-hidden state is handled: when the soft keyboard closes, the whole
        // input bar closes with it.
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: // 键盘收起来了
                        hideInputBar();
                        break;
                }
            }
        });
        initIntelligentSoftInputPanel(rootLayout);
        bottomBar = findViewById(R.id.ll_bottom);
        mainContent = (LinearLayout) findViewById(R.id.ll);
        // Touching the page content closes an open comment bar; returning false lets the touch
        // continue to the views underneath.
        mainContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isInputBarVisible()) {
                    hideInputBar();
                }
                return false;
            }
        });
        // Must run after bottomBar is found, because initInputBar ends by calling hideInputBar,
        // which reads bottomBar.
        initInputBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The emoticon pager is rebuilt on each resume because onPause recycles it; the two
        // trailing nulls are passed as given.
        EmoticonHelper.getInstance().initExpression(this, expressionPager, dotLayout,
                categoryScroll, categoryLayout, messageInput, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes the input bar and its keyboard so they are not left open when
        // the activity returns.
        if (isInputBarVisible()) {
            hideInputBar();
        }
        EmoticonHelper.getInstance().recycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is routed to onBackPressed, which closes the input bar first and finishes only when
        // the bar is already closed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        // Only this toolbar back path logs the gesture counters; the hardware back key goes
        // straight to onBackPressed without logging.
        StaticLogUtils.logPageEvent(this, "teacher_detail", "back_click");
        StaticLogUtils.logEventWithParam(this, "teacher_detail", "page_up", "cnt", "" + pageUpCount);
        StaticLogUtils.logEventWithParam(this, "teacher_detail", "page_down", "cnt", "" + pageDownCount);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the comment bar; only a second press, with the bar closed,
        // finishes the activity.
        if (isInputBarVisible()) {
            hideInputBar();
        } else {
            finish();
        }
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        // shareInfo is set by the tag-0 response, so the share button does nothing before the page
        // has loaded. The link is copied into h5url just before the dialog opens.
        if (shareInfo != null) {
            shareInfo.h5url = shareInfo.link;
            DialogUtils.showScoreShareDialog(this, mScreenWidth, shareInfo.title, shareInfo.desc, shareInfo.imgUrl, shareInfo.link, "teacher_detail", shareInfo.h5url);
            StaticLogUtils.logEventWithParam(this, "teacher_detail", "share_click", "teacherid", "" + teacherId);
        }
    }

    /**
     * Sends one request per tag, and updateUi receives the response with the same tag. Tags 0, 1,
     * 2, 3 and 10 form the load chain, 4 toggles following and 5 reloads the posts; any other tag
     * sends nothing.
     */
    protected void requestData(int tag) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();

        switch (tag) {
            case 0: {
                // The id is sent as a string; tag 4 instead sends it as a long.
                bundle.putString("teacherID", teacherId + "");
                String url = host + "/v3/student/teacher/detailv4";
                // Every tag except 5 turns off setNeedAttachedAuthId before sending; tag 5 keeps
                // the proxy's default for that flag.
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0,
                        bundle, null, handler);
                break;
            }
            case 1: {
                bundle.putString("teacherID", teacherId + "");
                String url = host + "/v3/student/teacher/detailpart3v4";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 1,
                        bundle, null, handler);
                break;
            }
            case 2: {
                bundle.putString("teacherID", teacherId + "");
                String url = host + "/v3/student/teacher/threadcommentinfo";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 2,
                        bundle, null, handler);
                break;
            }
            case 3: {
                bundle.putString("teacherID", teacherId + "");
                String url = host + "/v3/student/teacher/detailpart2v4";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 3,
                        bundle, null, handler);
                break;
            }
            case 4: {
                // Tag 4 reads teacherInfo.isMyContacts, so it may only run after tag 0 has
                // succeeded. The button that triggers it is wired up in bindContactButtons, which
                // only runs on that success. The current state is sent as saveType, and updateUi
                // flips the local state when the reply succeeds.
                bundle.putLong("json_prefixcontactID", teacherId);
                bundle.putInt("json_prefixsaveType", teacherInfo.isMyContacts);
                String url = host + "/v3/message/savecontactsfollow";
                request.setNeedAttachedAuthId(false);
                // The only GET request here; the parameter keys carry the "json_prefix" prefix
                // exactly as written.
                request.requestGet(url, 4,
                        bundle, null, handler);
                break;
            }
            case 5: {
                // Uses the same endpoint as tag 2, but updateUi handles tag 5 by redrawing only
                // the posts, without the reviews, intro or the rest of the chain.
                bundle.putString("teacherID", teacherId + "");
                String url = host + "/v3/student/teacher/threadcommentinfo";
                request.requestPost(url, 5,
                        bundle, null, handler);
                break;
            }
            case 10: {
                bundle.putString("teacherID", teacherId + "");
                // Tag 10 comes after tag 2 in the chain; its data goes to detailHelper, and its
                // success triggers tag 3.
                String url = host + "/v3/student/teacher/coursecount";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 10,
                        bundle, null, handler);
                break;
            }
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int tag, String url,
                            Bundle params, String responseString, boolean homeRefresh) {
        super.updateUi(baseResult, tag, url, params, responseString, homeRefresh);
        // Responses that arrive while the activity is finishing are dropped before any view is
        // touched.
        if (this == null || isFinishing()) {
            return;
        }

        // The progress bar is hidden on every response, whatever its tag or status.
        hideProgressBar();

        try {
            // The whole response is parsed before the status check; a body that is not JSON ends
            // in the JSONException catch, and nothing is rendered for that tag.
            JSONObject json = new JSONObject(responseString);
            switch (tag) {
                case 0: {
                    // On success, teacherInfo is built here and renderHeader runs before
                    // bindContactButtons, because renderHeader sets pronoun and the contact labels
                    // use it. Only after that is tag 1 requested.
                    if (json.optInt("status") == 200) {
                        JSONObject jsonData = json.optJSONObject("data");

                        shareInfo = ShareVO.buildFromJson(jsonData.optString("shareNode"));
                        // The share button is added only once share data exists.
                        setNaviRightButton(R.drawable.homepage_share, "分享");
                        teacherInfo = TeacherDetailVO.buildFromJson(jsonData);
                        rootLayout.setVisibility(View.VISIBLE);
                        renderHeader();
                        renderSuperTeacher();
                        bindContactButtons();
                        requestData(1);
                    } else {
                        // On failure the layout is shown with the scroll content and bottom bar
                        // hidden, and the toolbar goes solid because there is no banner under it.
                        rootLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.font_blue));
                        showToast(json.optString("message"));
                    }
                    break;
                }
                case 1: {
                    if (json.optInt("status") == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        // Both blocks are rebuilt from this response on every tag-1 success,
                        // whether this is the first load or a refresh started from
                        // onActivityResult.
                        teacherInfo.bannerInfo = TeacherDetailVO.BannerInfoVO.buildFromJson(jsonData.optJSONObject("bannerInfo"));
                        teacherInfo.recommendInfo = TeacherDetailVO.RecommendInfoVO.buildFromJson(jsonData.optJSONObject("recommendInfo"));

                        // On the first load all four flags are false, so both sections render and
                        // the chain moves on to tag 2. A refresh from onActivityResult sets a flag
                        // first, so the chain does not repeat.
                        if (!bannerDeleteFlag && !deleteRefreshFlag && !bannerRefreshFlag && !recommendRefreshFlag) {
                            renderRecommend();
                            renderBanner();
                            requestData(2);
                        }

                        // This is an if/else-if, so when a recommend flag and a banner flag are
                        // both set, only the recommend section is redrawn.
                        if (recommendRefreshFlag || deleteRefreshFlag) {
                            renderRecommend();
                        } else if (bannerRefreshFlag || bannerDeleteFlag) {
                            renderBanner();
                        }

                        // The flags are cleared only on a successful tag-1 response; a failed one
                        // leaves them set until the next success.
                        deleteRefreshFlag = false;
                        recommendRefreshFlag = false;
                        bannerDeleteFlag = false;
                        bannerRefreshFlag = false;
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                }
                case 2: {
                    if (json.optInt("status") == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        // Reviews and posts come from the same payload. renderIntro and
                        // renderTeachingInfo read fields that tag 0 already filled, but run here
                        // so those sections appear together with this one; tag 10 is requested
                        // last.
                        teacherInfo.commentDynamicVO = TeacherDetailVO.CommentDynamicVO_V411.buildFromJson(jsonData);

                        renderComments();
                        renderDynamics();

                        renderIntro();
                        renderTeachingInfo();
                        requestData(10);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                }
                case 3: {
                    if (json.optInt("status") == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        // Copies course and general fields into the existing teacherInfo instead
                        // of replacing it. renderCourses runs before bindCourseApplyClick because
                        // the latter reads courseContainer, which renderCourses assigns and fills.
                        TeacherDetailVO.buildFromJsonCourseAndGeneral(jsonData, teacherInfo);
                        renderCourses();
                        bindCourseApplyClick();
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                }
                case 4: {
                    if (json.optInt("status") == 200) {
                        // A success flips the stored state. Example: while following (1), the
                        // request was sent with saveType 1; on success the state becomes 0 and the
                        // button reverts to "关注" plus the pronoun.
                        if (teacherInfo.isMyContacts == 1) {//取消关注
                            teacherInfo.isMyContacts = 0;
                            attentionIcon.setImageDrawable(getResources().getDrawable(R.drawable.teacherdetail_attention));
                            attentionText.setText("关注" + pronoun);
                            ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.teacherdetailtextcolor_graytoblue));
                            attentionText.setTextColor(csl);
                        } else {//关注
                            teacherInfo.isMyContacts = 1;
                            // The follow-success dialog appears only when
                            // AttentionStore.isAttended returns false for this teacher id.
                            if (!AttentionStore.isAttended(this, String.valueOf(teacherId))) {
                                DialogUtils.showFollowDialog(this, "关注成功", "关注成功"+"您可以在联系人中查看\n" + pronoun + ",并再次和" + pronoun + "直接对话", "知道了", "", null, null);
                            }
                            attentionIcon.setImageDrawable(getResources().getDrawable(R.drawable.teacherdetail_unattention));
                            ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.teacherdetailtextcolor_bluetogray));
                            attentionText.setTextColor(csl);
                            attentionText.setText("已关注");
                        }
                        // Sent after every successful follow or unfollow so other screens can
                        // update.
                        Intent intent = new Intent("NOTICE_UPDATE_DATA_ACTION");
                        sendBroadcast(intent);
                    } else {
                        // On failure the stored state is left as it was and the button is redrawn
                        // from it, so the icon, text and colour again match isMyContacts.
                        if (teacherInfo.isMyContacts == 1) {
                            attentionIcon.setImageDrawable(getResources().getDrawable(R.drawable.teacherdetail_unattention));
                            ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.teacherdetailtextcolor_bluetogray));
                            attentionText.setTextColor(csl);
                            attentionText.setText("已关注");
                        } else {
                            attentionIcon.setImageDrawable(getResources().getDrawable(R.drawable.teacherdetail_attention));
                            attentionText.setText("关注" + pronoun);
                            ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.teacherdetailtextcolor_graytoblue));
                            attentionText.setTextColor(csl);
                        }
                        showToast(json.optString("message"));
                    }
                    break;
                }
                case 5: {
                    if (json.optInt("status") == 200) {//更新动态
                        JSONObject jsonData = json.optJSONObject("data");
                        // Replaces commentDynamicVO wholesale but redraws only the posts; the
                        // review block is not rebuilt.
                        teacherInfo.commentDynamicVO = TeacherDetailVO.CommentDynamicVO_V411.buildFromJson(jsonData);
                        renderDynamics();
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                }
                case 10: {
                    if (json.optInt("status") == 200) {
                        JSONObject dataObj = json.optJSONObject("data");
                        if (dataObj != null) {
                            // A missing data object skips bindData, but tag 3 is still requested
                            // as long as the status is 200.
                            detailHelper.bindData(dataObj);
                        }
                        requestData(3);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "apply now" link only when courses are shown and there is either a trial course or
     * at least one course row. A tap scrolls the page to the trial course block if one is open,
     * otherwise to the course list.
     */
    private void bindCourseApplyClick() {
        if (teacherInfo.isShowCourse != 0) {
            final TextView tv_ljApply = (TextView) findViewById(R.id.tv_ljApply);
            // courseContainer.getChildCount() reflects the rows that renderCourses just added,
            // which is why this method must run after it.
            if (teacherInfo.isOpenExp != 0 || courseContainer.getChildCount() > 0) {
                tv_ljApply.setVisibility(View.VISIBLE);

                tv_ljApply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "detail_enroll_click");
                        MobclickAgent.onEvent(TeacherDetailActivityNew_v411.this, "teacher_detail_courseapply_immediately_click");
                        // Scrolling is posted to the scroll view's queue so it runs after any
                        // pending layout. The target is the Y given by ViewLocationUtil, minus
                        // navBarHeight so the block lands below the toolbar.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (teacherInfo.isOpenExp != 0) {
                                    scrollView.scrollTo(scrollView.getScrollX(), (int) ViewLocationUtil.getLocationY(expCourseLayout) - navBarHeight);
                                } else {
                                    scrollView.scrollTo(scrollView.getScrollX(), (int) ViewLocationUtil.getLocationY(courseContainer) - navBarHeight);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the course section: an optional trial course, one 1-to-1 row per subject in
     * subjects2, then class course rows, the last row's divider hidden, and an optional "more
     * class courses" link. When isShowCourse is not 1, the whole section is hidden.
     */
    private void renderCourses() {
        if (teacherInfo == null) {
            return;
        }
        courseContainer = (LinearLayout) findViewById(R.id.courseContainer);
        // Clears rows left by an earlier call so repeated tag-3 responses do not stack duplicates.
        courseContainer.removeAllViews();
        expCourseLayout = (RelativeLayout) findViewById(R.id.rl_expCourse);
        TextView tv_showClassCourseMore = (TextView) findViewById(R.id.tv_showClassCourseMore);
        //判断是否显示课程列表
        if (teacherInfo.isShowCourse == 1) {
            //判断是否开通体验课
            if (teacherInfo.isOpenExp != 0) {
                // Any non-zero isOpenExp shows the trial block; the tap handler then splits on the
                // exact value.
                expCourseLayout.setVisibility(View.VISIBLE);
                TextView tv_expPrice = (TextView) findViewById(R.id.tv_expCoursePrice);
                TextView tv_expApply = (TextView) findViewById(R.id.tv_expCourseApply);
                tv_expApply.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isLogin()) {
                            StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "enroll_click", "type", "0");
                            // Only isOpenExp 2 opens the trial purchase; any other non-zero value
                            // means it was already bought, and shows the server hint or the
                            // built-in fallback text.
                            if (teacherInfo.isOpenExp == 2) {
                                ActivityLauncher.openCourseReportExperience(TeacherDetailActivityNew_v411.this, teacherId, teacherInfo.expPrice, teacherInfo.teacherName + "的体验课");
                            } else {
                                String text = teacherInfo.boughtExpHintText;
                                if (StringUtil.isEmpty(text)) {
                                    text = "您已经购买过该老师的体验课了";
                                }
                                showToast(text);
                            }
                        } else {
                            redirectToLoginInput();
                        }
                    }
                });
                // The trial price is shown per hour as sent, with no formatting.
                tv_expPrice.setText(teacherInfo.expPrice + "元/小时");
            } else {
                expCourseLayout.setVisibility(View.GONE);
            }

            //判断是否有1对1课程，若有，遍历1对1信息
            if (teacherInfo.subjects2.size() > 0) {
                // Every 1-to-1 row shows the same teacherInfo.onePrice; only the subject name and
                // the subject id passed on apply differ between rows.
                for (int i = 0; i < teacherInfo.subjects2.size(); i++) {
                    final SubjectVO subjectVO = teacherInfo.subjects2.get(i);
                    //拼接数据
                    View _121CourseView = View.inflate(this, R.layout.item_teacherdetail_course_v411, null);
                    TextView tv_121CourseTitle = (TextView) _121CourseView.findViewById(R.id.courseName);
                    TextView tv_121CoursePrice = (TextView) _121CourseView.findViewById(R.id.tv_coursePrice);
                    TextView tv_121CourseApply = (TextView) _121CourseView.findViewById(R.id.tv_courseApply);
                    tv_121CourseTitle.setText(subjectVO.subjectName + "1对1课程");
                    tv_121CoursePrice.setText(teacherInfo.onePrice + "元/小时");
                    tv_121CourseApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "enroll_click", "type", "1");
                            // A closed 1-to-1 offer shows closeCourseMessage before the login
                            // check, so even logged-out users see that message instead of the
                            // login screen.
                            if (teacherInfo.isOpenOne == 0) {
                                showToast(teacherInfo.closeCourseMessage);
                            } else if (isLogin()) {
                                ActivityLauncher.openCourseReportPriced(TeacherDetailActivityNew_v411.this, teacherId, subjectVO.subjectID, teacherInfo.onePrice, teacherInfo.teacherName + "的" + subjectVO.subjectName + "1对1");
                            } else {
                                redirectToLoginInput();
                            }
                        }
                    });
                    courseContainer.addView(_121CourseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            //判断是否有班课课程，若有，遍历班课信息
            if (teacherInfo.isOpenClass == 1 && teacherInfo.classCourses.size() > 0) {
                // Class rows are added only when isOpenClass is exactly 1; the 12dp class icon is
                // attached to the right of each title.
                for (int i = 0; i < teacherInfo.classCourses.size(); i++) {
                    final ClassCourseVO classCourseVO = teacherInfo.classCourses.get(i);
                    //拼接数据
                    View classView = View.inflate(this, R.layout.item_teacherdetail_course_v411, null);
                    TextView tv_classCourseTitle = (TextView) classView.findViewById(R.id.courseName);
                    TextView tv_classCoursePrice = (TextView) classView.findViewById(R.id.tv_coursePrice);
                    TextView tv_classCourseApply = (TextView) classView.findViewById(R.id.tv_courseApply);
                    Drawable classCourseIcon = getResources().getDrawable(R.drawable.homepage_classcourse);
                    int dip_12 = DensityUtil.dip2px(this, 12);
                    classCourseIcon.setBounds(0, 0, dip_12, dip_12);
                    tv_classCourseTitle.setCompoundDrawables(null, null, classCourseIcon, null);
                    tv_classCourseTitle.setText(classCourseVO.courseTitle);
                    // A positive discount shows discountPrice; otherwise the list price is shown.
                    if (classCourseVO.discount > 0) {
                        tv_classCoursePrice.setText(classCourseVO.discountPrice + "元/小时");
                    } else {
                        tv_classCoursePrice.setText(classCourseVO.price + "元/小时");
                    }
                    // status 0 turns the button into a green "查看" (view) button; any other status
                    // keeps the blue "报名" (apply) style. Both open the same course report screen.
                    if (classCourseVO.status == 0) {
                        tv_classCourseApply.setText("查看");
                        tv_classCourseApply.setBackgroundResource(R.drawable.bg_green_courseselect);
                    } else {
                        tv_classCourseApply.setText("报名");
                        tv_classCourseApply.setBackgroundResource(R.drawable.bg_blue_courseapply);
                    }
                    // Stamps the teacher id onto each class course object before its click handler
                    // captures it.
                    classCourseVO.teacherID = teacherId;
                    tv_classCourseApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "enroll_click", "type", "2");
                            if (isLogin()) {
                                ActivityLauncher.openCourseReportWithType(TeacherDetailActivityNew_v411.this, teacherId, classCourseVO.classCourseID, 0);
                            } else {
                                redirectToLoginInput();
                            }
                        }
                    });
                    courseContainer.addView(classView);
                }
            } else if (courseContainer.getChildCount() == 0) {
                // Reached only when no class rows were added; the container is hidden only if the
                // 1-to-1 loop added nothing either.
                courseContainer.setVisibility(View.GONE);
            }
            // The last row's divider is made INVISIBLE rather than GONE, so it keeps its space
            // while no line shows.
            if (courseContainer.getChildCount() > 0) {
                View lastSubview = courseContainer.getChildAt(courseContainer.getChildCount() - 1);
                lastSubview.findViewById(R.id.line_course).setVisibility(View.INVISIBLE);
            }

            // Values other than 0 and 1 leave the link's visibility as the layout set it.
            if (teacherInfo.isShowClassCourseBtn == 0) {
                tv_showClassCourseMore.setVisibility(View.GONE);
            } else if (teacherInfo.isShowClassCourseBtn == 1) {
                tv_showClassCourseMore.setVisibility(View.VISIBLE);
                tv_showClassCourseMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "all_classcourse_list_click");
                        // The class course list opens in mode 0 when this teacher has class
                        // courses and in mode 1 when the list is empty.
                        if (teacherInfo.classCourses.size() > 0) {
                            ActivityLauncher.openClassCourse(TeacherDetailActivityNew_v411.this, teacherId + "", 0);
                        } else {
                            ActivityLauncher.openClassCourse(TeacherDetailActivityNew_v411.this, teacherId + "", 1);
                        }
                    }
                });
            }
        } else {
            // With the course section turned off, all three course views are hidden, including the
            // "more" link.
            expCourseLayout.setVisibility(View.GONE);
            courseContainer.setVisibility(View.GONE);
            tv_showClassCourseMore.setVisibility(View.GONE);
        }
    }

    /**
     * Fills grades, districts and teaching mode; an empty teaching mode hides its whole row
     * instead of showing an empty label.
     */
    private void renderTeachingInfo() {
        if (teacherInfo == null) {
            return;
        }
        TextView tv_grades = (TextView) findViewById(R.id.tv_grades);
        TextView tv_addresses = (TextView) findViewById(R.id.tv_addresses);
        TextView tv_teachingMethod = (TextView) findViewById(R.id.tv_teachingMethod);
        tv_grades.setText(teacherInfo.grades);
        tv_addresses.setText(teacherInfo.districts);
        if (!StringUtil.isEmpty(teacherInfo.teachModeText)) {
            // Converts each two-character "\n" sequence in the server text into a real line break.
            // Example: "A\nB" stored with a literal backslash shows as two lines.
            tv_teachingMethod.setText(teacherInfo.teachModeText.replace("\\n", "\n"));
        } else {
            findViewById(R.id.ll_TeachingMethod).setVisibility(View.GONE);
        }
    }

    /**
     * Shows one intro paragraph and up to three certificate thumbnails. When teacherInfo is
     * missing or all four show flags are 0, the title, text, images and divider are hidden
     * instead.
     */
    private void renderIntro() {
        TextView tv_showAllIntro = (TextView) findViewById(R.id.tv_showAllIntro);
        TextView tv_teachingIntro = (TextView) findViewById(R.id.tv_teachingIntro);
        final AutoLineBreakLayout abl_introImageContainer = (AutoLineBreakLayout) findViewById(R.id.abl_introImageContainer);
        // The section is hidden only when every one of the four flags is 0; one flag set to 1
        // keeps the title and the link to the full intro.
        if (teacherInfo == null || (teacherInfo.isShowIntro == 0
                && teacherInfo.isShowCertHonor == 0
                && teacherInfo.isShowDescription == 0
                && teacherInfo.isShowSuccessCase == 0)) {
            tv_teachingIntro.setVisibility(View.GONE);
            findViewById(R.id.rl_introTitle).setVisibility(View.GONE);
            abl_introImageContainer.setVisibility(View.GONE);
            findViewById(R.id.line_intro).setVisibility(View.GONE);
            return;
        }

        tv_showAllIntro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "information_click", "teacherid", "" + teacherId);
                ActivityLauncher.openPersonalIntro(TeacherDetailActivityNew_v411.this, teacherInfo);
            }
        });

        // Only one text is shown, chosen in this order: intro, description, success case,
        // certificate honours. Flags are compared with 1, so a flag with another value shows no
        // text here.
        if (teacherInfo.isShowIntro == 1) {
            tv_teachingIntro.setText(teacherInfo.intro);
        } else if (teacherInfo.isShowDescription == 1) {
            tv_teachingIntro.setText(teacherInfo.description);
        } else if (teacherInfo.isShowSuccessCase == 1) {
            tv_teachingIntro.setText(teacherInfo.successCase);
        } else if (teacherInfo.isShowCertHonor == 1) {
            tv_teachingIntro.setText(teacherInfo.certHonor);
        }

        final TextView tv_introPhotoStatus = (TextView) findViewById(R.id.tv_introPhotoStatus);
        // Thumbnails appear only when there are pictures and isShowCertHonor is 1; otherwise both
        // the image row and the count label are hidden.
        if (teacherInfo.certHonorPicList.size() > 0 && teacherInfo.isShowCertHonor == 1) {
            // Three thumbnails share the screen width minus 32dp, with a 4:3 aspect and integer
            // division before the multiplication. Example: 1080 px wide at 3x density, so 32dp is
            // 96 px: (1080 - 96) / 3 = 328 wide and 328 / 4 * 3 = 246 high.
            int width = (mScreenWidth - DensityUtil.dip2px(this, 32)) / 3;
            int height = width / 4 * 3;
            int dip_6 = DensityUtil.dip2px(this, 6);
            // The bound i <= 2 caps the row at three images, even when the list is longer.
            for (int i = 0; i < teacherInfo.certHonorPicList.size() && i <= 2; i++) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ScaleType.CENTER_CROP);
                AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(width, height, dip_6, 0);
                iv.setLayoutParams(lp);
                // the tap reads the index back from the tag
                iv.setTag(i);
                imageLoader.loadImage(BitmapUtil.getThumbnailUrl(teacherInfo.certHonorPicList.get(i), width, height), iv, R.drawable.default_gray, null);
                abl_introImageContainer.addView(iv);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (teacherInfo != null && teacherInfo.certHonorPicList != null) {
                            int selectIndex;
                            try {
                                // The preview starts at the index stored in the tag; if the tag
                                // cannot be parsed, the image's position in the container is used
                                // instead.
                                selectIndex = Integer.parseInt(v.getTag().toString());
                            } catch (NumberFormatException e) {
                                selectIndex = abl_introImageContainer.indexOfChild(v);
                            }
                            ActivityLauncher.showImagePreview(TeacherDetailActivityNew_v411.this, teacherInfo.certHonorPicList, selectIndex, false, false, false);
                        }
                    }
                });
            }

            // The "共N张" total appears only when more pictures exist than the three shown.
            if (teacherInfo.certHonorPicList.size() > 3) {
                tv_introPhotoStatus.setText("共" + teacherInfo.certHonorPicList.size() + "张");
            } else {
                tv_introPhotoStatus.setVisibility(View.GONE);
            }
        } else {
            tv_introPhotoStatus.setVisibility(View.GONE);
            abl_introImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the post list from scratch on every call: one inflated item_dynamic per entry, each
     * with its own action callback. The like, essence, delete and comment paths all end by calling
     * this method again, so every change is applied to the data objects first.
     */
    private void renderDynamics() {
        TextView tv_dynamicTitle = (TextView) findViewById(R.id.tv_dynamicTitle);
        TextView tv_showAllDynamic = (TextView) findViewById(R.id.tv_showAllDynamic);
        final LinearLayout ll_dynamicContainer = (LinearLayout) findViewById(R.id.ll_dynamicContainer);
        // Removing every row first is what lets callers simply call this method again after
        // changing the data.
        ll_dynamicContainer.removeAllViews();

        // With no posts, the title says none are posted, the "all" link becomes INVISIBLE, and a
        // 0.5dp divider with sectionMargin above it stands in for the list.
        if (teacherInfo == null || teacherInfo.commentDynamicVO == null || teacherInfo.commentDynamicVO.dynamicVOs.size() == 0) {
            tv_dynamicTitle.setText("还未发布动态");
            tv_showAllDynamic.setVisibility(View.INVISIBLE);

            //根据间距添加一条分割线
            View line = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 0.5));
            lp.topMargin = sectionMargin;
            line.setBackgroundColor(getResources().getColor(R.color.color_dd));
            ll_dynamicContainer.addView(line, lp);
            return;
        }

        // The title count is the server's threadCount, which can differ from the number of posts
        // loaded into this list.
        tv_dynamicTitle.setText(pronoun + "的动态(" + teacherInfo.commentDynamicVO.threadCount + ")");

        tv_showAllDynamic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "thread_list_click");
                ActivityLauncher.openUserDynamics(TeacherDetailActivityNew_v411.this, teacherId);
            }
        });

        // k is the row's list position; it is captured as position for the callback, the expansion
        // state and the popup listener.
        for (int k = 0; k < teacherInfo.commentDynamicVO.dynamicVOs.size(); k++) {
            View convertView = View.inflate(this, R.layout.item_dynamic, null);

            final RelativeLayout rlShare = (RelativeLayout) convertView.findViewById(R.id.rl_share);
            RoundAngleImageView raivHead = (RoundAngleImageView) convertView.findViewById(R.id.raiv_head);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView ivAuthened = (ImageView) convertView.findViewById(R.id.iv_authened);
            ImageView ivBeConcerned = (ImageView) convertView.findViewById(R.id.iv_beconcerned);
            TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city);
            TextView tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
            LinearLayout llNativeDynamic = (LinearLayout) convertView.findViewById(R.id.ll_native_dynamic);
            ExpandableTextView etvSpread = (ExpandableTextView) convertView.findViewById(R.id.etv_spread);
            AutoLineBreakLayout alblDynamicImg = (AutoLineBreakLayout) convertView.findViewById(R.id.albl_dynamic_img);
            LinearLayout llLongDynamic = (LinearLayout) convertView.findViewById(R.id.ll_long_dynamic);
            ImageView ivEssence = (ImageView) convertView.findViewById(R.id.iv_essence);
            // 长动态，无图样式
            LinearLayout llLongDynamicNoPicture = (LinearLayout) convertView.findViewById(R.id.ll_long_dynamic_no_picture);
            ImageView ivLongDynamicNoPicture = (ImageView) convertView.findViewById(R.id.iv_long_dynamic_no_picture);
            TextView tvLongDynamicNoPictureTitle = (TextView) convertView.findViewById(R.id.tv_long_dynamic_no_picture_title);
            TextView tvLongDynamicNoPictureDesc = (TextView) convertView.findViewById(R.id.tv_long_dynamic_no_picture_desc);
            // 长动态，有图样式
            LinearLayout llLongDynamicHavePicture = (LinearLayout) convertView.findViewById(R.id.ll_long_dynamic_have_picture);
            ImageView ivLongDynamicHavePicture = (ImageView) convertView.findViewById(R.id.iv_long_dynamic_have_picture);
            TextView tvLongDynamicHavePictureTitle = (TextView) convertView.findViewById(R.id.tv_long_dynamic_have_picture_title);
            TextView tvLongDynamicHavePictureDesc = (TextView) convertView.findViewById(R.id.tv_long_dynamic_have_picture_desc);
            // 长动态，有图样式 end
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            RelativeLayout rlMore = (RelativeLayout) convertView.findViewById(R.id.rl_more);
            ImageView ivMore = (ImageView) convertView.findViewById(R.id.iv_more);

            LinearLayout llUpAndCommentContainer = (LinearLayout) convertView.findViewById(R.id.ll_up_and_comment_container);
            TextView tvUpUserList = (TextView) convertView.findViewById(R.id.tv_up_user_list);
            View vDividerUpUserList = convertView.findViewById(R.id.v_divider_up_user_list);
            TextView tvBestUserList = (TextView) convertView.findViewById(R.id.tv_best_user_list);
            View vDividerBestUserList = convertView.findViewById(R.id.v_divider_best_user_list);
            LinearLayout llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            View vDivider = convertView.findViewById(R.id.v_divider);

            // The last post's divider runs the full width, with no side margins.
            if (k == teacherInfo.commentDynamicVO.dynamicVOs.size() - 1) {
                LinearLayout.LayoutParams lineLp = (LinearLayout.LayoutParams) vDivider.getLayoutParams();
                lineLp.leftMargin = 0;
                lineLp.rightMargin = 0;
            }

            final int position = k;
            // A new callback object is made for each row, so each one closes over that row's
            // position, although its methods also take position as a parameter.
            DynamicActions.DynamicActionCallback mDynamicInterface = new DynamicActions.DynamicActionCallback() {

                @Override
                public void onPraiseClick(View v, final int position, final DynamicVO dynamicVO) {
                    // Login is checked first; logged-out users are sent to login, and nothing is
                    // changed or sent.
                    if (!TeacherDetailActivityNew_v411.this.isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (dynamicVO == null) return;

                        // The target index is stored in the shared field, and the response is
                        // applied to whatever index that field holds when the reply arrives.
                        replyDynamicIndex = position;

                        // The like state flips locally before the request, so the new value is
                        // what gets logged and sent to praiseDynamic.
                        if (dynamicVO.isUped == 1) {
                            dynamicVO.isUped = 0;
                        } else {
                            dynamicVO.isUped = 1;
                        }

                        // 记录LOG
                        if (dynamicVO.isUped == 1) {
                            StaticLogUtils.logEventWithTwoParams(TeacherDetailActivityNew_v411.this, "teacher_detail", "thread_uplog_click", "threadid", "" + dynamicVO.threadId, "index", "" + position);
                        } else {
                            StaticLogUtils.logEventWithTwoParams(TeacherDetailActivityNew_v411.this, "teacher_detail", "thread_uplog_cancel_click", "threadid", "" + dynamicVO.threadId, "index", "" + position);
                        }
                        // On success the like list is replaced from the reply, the row is redrawn,
                        // and the full post is then reloaded to sync the rest of its fields.
                        DynamicActions.praiseDynamic(TeacherDetailActivityNew_v411.this, true, dynamicVO.threadId, dynamicVO.isUped, new DynamicActions.PraiseCallback() {
                            @Override
                            public void onPraiseResult(JSONObject jsonObject) {
                                if (jsonObject == null) return;

                                if (jsonObject.optInt("status") == 200) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    // The old like list is cleared even when the reply carries no
                                    // "upUserList"; entries that fail to parse are skipped.
                                    if (dataObj != null && replyDynamicIndex > -1) {
                                        DynamicVO vo = teacherInfo.commentDynamicVO.dynamicVOs.get(replyDynamicIndex);

                                        vo.upUserList.clear();

                                        JSONArray jsonArray = dataObj.optJSONArray("upUserList");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            List<DynamicVO.UpUserVO> newUpUserList = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                DynamicVO.UpUserVO upUserVO = DynamicVO.UpUserVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                if (upUserVO != null) {
                                                    newUpUserList.add(upUserVO);
                                                }
                                            }
                                            if (newUpUserList != null && newUpUserList.size() > 0) {
                                                vo.upUserList.addAll(newUpUserList);
                                            }
                                        }
                                    }

                                    // The index is copied before the shared fields reset to -1, so
                                    // the detail reload below still knows which row to patch.
                                    int tmpThreadIndex = replyDynamicIndex;

                                    replyDynamicIndex = -1;
                                    replyCommentIndex = -1;
                                    replyCommentId = -1;

                                    renderDynamics(); // re-render
                                    // After the quick redraw, the full post is fetched again. Its
                                    // fields are copied into the same list object and passed to
                                    // refreshDynamicsWithoutPosition, then the list is redrawn
                                    // once more. If the post was deleted in the meantime, only a
                                    // toast appears.
                                    DynamicActions.loadDynamicDetail(TeacherDetailActivityNew_v411.this, false, dynamicVO.threadId, new DynamicActions.DetailCallback() {
                                        @Override
                                        public void onDetailResult(JSONObject jsonObject) {
                                            if (jsonObject == null) return;

                                            if (jsonObject.optInt("status") == 200) {
                                                JSONObject dataJson = jsonObject.optJSONObject("data");
                                                if (dataJson != null) {
                                                    if (dataJson.optInt("threadIsDel") == 1) {
                                                        showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                    } else {
                                                        JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");

                                                        DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                        if (newDynamicVO != null && tmpThreadIndex > -1) {
                                                            DynamicVO vo = teacherInfo.commentDynamicVO.dynamicVOs.get(tmpThreadIndex);
                                                            if (vo != null) {
                                                                vo.copyValue(newDynamicVO);
                                                                DynamicActions.refreshDynamicsWithoutPosition(TeacherDetailActivityNew_v411.this, vo);
                                                            }
                                                            renderDynamics(); // re-render
                                                        }
                                                    }
                                                }
                                            } else {
                                                showToast(jsonObject.optString("message"));
                                            }
                                        }
                                    });
                                } else {
                                    // A failed like flips isUped back, so the stored state matches
                                    // the server again; the row was not redrawn before the
                                    // request.
                                    dynamicVO.isUped = dynamicVO.isUped == 1 ? 0 : 1;
                                    showToast(jsonObject.optString("message"));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEssenceClick(View v, final int position, final DynamicVO dynamicVO) {
                    // Essence needs login and a confirm dialog; nothing is sent until the user
                    // confirms.
                    if (!TeacherDetailActivityNew_v411.this.isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (dynamicVO == null) return;
                        DialogUtils.showCustomDialog(TeacherDetailActivityNew_v411.this, "提示", "这么好的动态被您发现了，确认要加上精华吗？", "", "确定", "取消", true, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The essence button flag is cleared on the local object as soon
                                // as the user confirms, before the reply arrives.
                                replyDynamicIndex = position;
                                dynamicVO.isShowBestBtn = 0;

                                DynamicActions.addEssence(TeacherDetailActivityNew_v411.this, true, dynamicVO.threadId, new DynamicActions.AddEssenceCallback() {
                                    @Override
                                    public void onAddEssenceResult(JSONObject jsonObject) {
                                        if (jsonObject == null) return;
                                        if (jsonObject.optInt("status") == 200) {
                                            JSONObject dataObj = jsonObject.optJSONObject("data");
                                            if (dataObj != null && replyDynamicIndex > -1) {
                                                DynamicVO vo = teacherInfo.commentDynamicVO.dynamicVOs.get(replyDynamicIndex);
                                                vo.bestUserList.clear();


                                                JSONArray jsonArray = dataObj.optJSONArray("bestUserList");
                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    List<DynamicVO.UpUserVO> newBestUserList = new ArrayList<>();
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        DynamicVO.UpUserVO upUserVO = DynamicVO.UpUserVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                                        if (upUserVO != null) {
                                                            newBestUserList.add(upUserVO);
                                                        }
                                                    }
                                                    if (newBestUserList != null && newBestUserList.size() > 0) {
                                                        vo.bestUserList.addAll(newBestUserList);
                                                    }
                                                }

                                                // isBest and hasPrivilege come from the reply. A
                                                // hasPrivilege of 0 hides the essence button on
                                                // every loaded post, not only on this one.
                                                vo.isBest = dataObj.optInt("isBest");
                                                vo.hasPrivilege = dataObj.optInt("hasPrivilege");
                                                if (vo.hasPrivilege == 0) {
                                                    for (DynamicVO tmpVO : teacherInfo.commentDynamicVO.dynamicVOs) {
                                                        if (tmpVO != null) {
                                                            tmpVO.isShowBestBtn = 0;
                                                        }
                                                    }
                                                }
                                            }

                                            // As in the like path, the index is saved before reset
                                            // so the follow-up detail reload patches the same row.
                                            int tmpThreadIndex = replyDynamicIndex;
                                            replyDynamicIndex = -1;
                                            replyCommentIndex = -1;
                                            replyCommentId = -1;

                                            renderDynamics(); // re-render

                                            DynamicActions.loadDynamicDetail(TeacherDetailActivityNew_v411.this, false, dynamicVO.threadId, new DynamicActions.DetailCallback() {
                                                @Override
                                                public void onDetailResult(JSONObject jsonObject) {
                                                    if (jsonObject != null) {
                                                        if (jsonObject.optInt("status") == 200) {
                                                            JSONObject dataJson = jsonObject.optJSONObject("data");
                                                            if (dataJson != null) {
                                                                if (dataJson.optInt("threadIsDel") == 1) {
                                                                    showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                } else {
                                                                    JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");

                                                                    DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                    if (newDynamicVO != null && tmpThreadIndex > -1) {
                                                                        DynamicVO vo = teacherInfo.commentDynamicVO.dynamicVOs.get(tmpThreadIndex);
                                                                        if (vo != null) {
                                                                            vo.copyValue(newDynamicVO);
                                                                            DynamicActions.refreshDynamicsWithoutPosition(TeacherDetailActivityNew_v411.this, vo);
                                                                        }
                                                                        renderDynamics();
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
                                });
                            }
                        }, null);
                    }
                }

                @Override
                public void onCommentClick(View v, final int position, final int commentIndex, final DynamicVO dynamicVO) {
                    // A commentIndex above -1 means a tap on an existing comment, which becomes a
                    // reply; -1 means a new comment on the post itself.
                    if (!TeacherDetailActivityNew_v411.this.isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (dynamicVO == null) return;

                        // The post index is stored before the branch, so it stays set even when
                        // the delete option dialog is shown instead of the input bar.
                        replyDynamicIndex = position;

                        // 记录LOG
                        StaticLogUtils.logEventWithTwoParams(TeacherDetailActivityNew_v411.this, "teacher_detail", "thread_comment_click", "threadid", "" + dynamicVO.threadId, "index", "" + position);
                        String hintText = null;
                        if (commentIndex > -1) { // 回复
                            final DynamicVO.CommentVO commentVO = dynamicVO.commentList.get(commentIndex);
                            if (MyApplication.getInstance().getUserInfo() != null) {
                                // A user id that cannot be parsed stays 0, and that value is
                                // compared with the comment's userId.
                                long userId = 0;
                                try {
                                    userId = Long.parseLong(MyApplication.getInstance().getUserInfo().userID);
                                } catch (Exception e) {
                                }

                                // Tapping one of your own comments opens a delete/cancel menu
                                // instead of a reply; the method returns right after, leaving the
                                // input bar closed.
                                if (userId == commentVO.userId) {
                                    DialogUtils.createOptionDialogCancelable(TeacherDetailActivityNew_v411.this, "", new String[]{"删除", "取消"}, mScreenWidth, true, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each option view carries its index as a string tag;
                                            // 0 is the first option, delete, and any other index
                                            // does nothing.
                                            int idx = Integer.parseInt((String) v.getTag());
                                            switch (idx) {
                                                case 0: { // 删除
                                                    DynamicActions.deleteComment(TeacherDetailActivityNew_v411.this, true, commentVO.commentId, new DynamicActions.CommentDeleteCallback() {
                                                        @Override
                                                        public void onCommentDeleteResult(JSONObject jsonObject) {
                                                            if (jsonObject != null) {
                                                                if (jsonObject.optInt("status") == 200) {
                                                                    // The removal uses the stored post index and the
                                                                    // captured comment index; the full post is then
                                                                    // reloaded to sync counts and the rest of its state.
                                                                    if (replyDynamicIndex > -1) {
                                                                        teacherInfo.commentDynamicVO.dynamicVOs.get(replyDynamicIndex).commentList.remove(commentIndex);
                                                                    }

                                                                    int tmpThreadIndex = replyDynamicIndex;
                                                                    replyDynamicIndex = -1;
                                                                    replyCommentIndex = -1;
                                                                    replyCommentId = -1;
                                                                    renderDynamics(); // re-render
                                                                    showToast("已删除");

                                                                    DynamicActions.loadDynamicDetail(TeacherDetailActivityNew_v411.this, false, dynamicVO.threadId, new DynamicActions.DetailCallback() {
                                                                        @Override
                                                                        public void onDetailResult(JSONObject jsonObject) {
                                                                            if (jsonObject != null) {
                                                                                if (jsonObject.optInt("status") == 200) {
                                                                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                                                                    if (dataJson != null) {
                                                                                        if (dataJson.optInt("threadIsDel") == 1) {
                                                                                            showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                                                        } else {
                                                                                            JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");

                                                                                            DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                                                            if (newDynamicVO != null && tmpThreadIndex > -1) {
                                                                                                DynamicVO vo = teacherInfo.commentDynamicVO.dynamicVOs.get(tmpThreadIndex);
                                                                                                if (vo != null) {
                                                                                                    vo.copyValue(newDynamicVO);
                                                                                                    DynamicActions.refreshDynamicsWithoutPosition(TeacherDetailActivityNew_v411.this, vo);
                                                                                                }
                                                                                                renderDynamics();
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
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                            // A reply stores the target comment id and shows the author's name in
                            // the hint, and sendComment sends that id along.
                            replyCommentId = commentVO.commentId;
                            hintText = "回复" + commentVO.userName + "：";
                        } else { // 评论
                            // A plain comment clears the reply target so postComment gets -1.
                            replyCommentId = -1;
                            hintText = "评论";
                        }
                        // The text is cleared and the bar opened each time, so a draft never
                        // carries over from one target to another.
                        replyCommentIndex = commentIndex;
                        messageInput.setHint(hintText);
                        messageInput.setText("");
                        showInputBar();
                        messageInput.requestFocus();
                        // The keyboard request is posted for after the current message, once the
                        // bar has become visible and the field has taken focus.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                showSoftInput();
                            }
                        });
                    }
                }

                @Override
                public void onDeleteClick(View v, final int position, final DynamicVO dynamicVO) {
                    // Deleting a post needs login and a confirm dialog.
                    if (!TeacherDetailActivityNew_v411.this.isLogin()) {
                        redirectToLoginInput();
                    } else {
                        if (dynamicVO == null) return;
                        DialogUtils.showCustomDialog(TeacherDetailActivityNew_v411.this, "提示", "确认删除当前动态吗？", "", "确认", "取消", true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The target index is set only after the user confirms, so
                                // cancelling the dialog leaves the shared fields unchanged.
                                replyDynamicIndex = position;
                                DynamicActions.deleteDynamic(TeacherDetailActivityNew_v411.this, true, dynamicVO.threadId, new DynamicActions.DeleteCallback() {
                                    @Override
                                    public void onDeleteResult(JSONObject jsonObject) {
                                        if (jsonObject != null) {
                                            if (jsonObject.optInt("status") == 200) {
                                                if (replyDynamicIndex > -1) {
                                                    // The post is removed by the stored index and the
                                                    // list redrawn without a detail reload, since the
                                                    // post no longer exists.
                                                    teacherInfo.commentDynamicVO.dynamicVOs.remove(replyDynamicIndex);
                                                }
                                                replyDynamicIndex = -1;
                                                replyCommentIndex = -1;
                                                replyCommentId = -1;
                                                renderDynamics(); // re-render

                                                // The removed object is marked deleted before it is
                                                // handed to refreshDynamicsWithoutPosition;
                                                // isDeleted is the same value the refresh receiver
                                                // checks to drop a post.
                                                dynamicVO.isDeleted = 1;
                                                DynamicActions.refreshDynamicsWithoutPosition(TeacherDetailActivityNew_v411.this, dynamicVO);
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

                @Override
                public void onShareClick(View v, final int position, final DynamicVO dynamicVO) {
                    if (dynamicVO != null) {
                        StaticLogUtils.logEventWithTwoParams(TeacherDetailActivityNew_v411.this, "teacher_detail", "thread_share_click", "threadid", "" + dynamicVO.threadId, "index", "" + position);

                        // Statistics fields on DialogUtils are filled before the request, so the
                        // share dialog opened later can log a cancel with this post's id and
                        // index.
                        DialogUtils.isStatEnabled = true;
                        DialogUtils.statModule = "teacher_detail";
                        DialogUtils.statPage = "thread_share_cancel_click";
                        DialogUtils.statThreadId = dynamicVO.threadId;
                        DialogUtils.statIndex = position;

                        DynamicActions.shareDynamic(TeacherDetailActivityNew_v411.this, true, dynamicVO.threadId, new DynamicActions.ShareCallback() {
                            @Override
                            public void onShareResult(JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    if (jsonObject.optInt("status") == 200) {
                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        if (dataObj != null) {
                                            DynamicShareVO dynamicShareVO = DynamicShareVO.buildFromJsonObject(dataObj);
                                            if (dynamicShareVO != null) {
                                                ShareVO shareNode = DynamicShareVO.ShareInfoVO.convert2ShareVO(dynamicShareVO.shareInfo);
                                                // The share payload is tagged with this page's score
                                                // type, and its link doubles as the h5 url, as the
                                                // page-level share does.
                                                shareNode.scoreType = "teacher_detail";
                                                shareNode.h5url = shareNode.link;
                                                DialogUtils.showShareDialogForVo(TeacherDetailActivityNew_v411.this, mScreenWidth, shareNode);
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
                public void onPraiseStateChanged(boolean isExpanded, int position, DynamicVO dynamicVO) {
                    // Runs when expansion starts. Expanding stores the current scroll offset on
                    // the post; collapsing scrolls back there, so the page does not stay far down
                    // after a long text shrinks.
                    if (dynamicVO != null) {
                        if (isExpanded) { // 展开
                            dynamicVO.scrollTop = scrollView.getScrollY();
                        } else { // 合并
                            scrollView.scrollTo(scrollView.getScrollX(), dynamicVO.scrollTop);
                        }
                    }
                }
            };

            // The same object is used for binding and passed to every action, so changes made in
            // the callbacks show up on the next redraw.
            final DynamicVO vo = teacherInfo.commentDynamicVO.dynamicVOs.get(k);

            // The name's width budget starts at screen width minus 60dp and shrinks for each badge
            // shown beside it. Example on a 360dp screen: 300dp, minus 14 for the teacher badge,
            // 37 for the followed mark and 50 for share, leaves 199dp.
            int tvNameMaxWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 60);
            if (vo.isAuthened == 1) {
                if (vo.userType == 1) {
                    tvNameMaxWidth -= DensityUtil.dip2px(this, 14);
                } else {
                    tvNameMaxWidth -= DensityUtil.dip2px(this, 15);
                }
            }

            if (vo.isMyFollow == 1) {
                tvNameMaxWidth -= DensityUtil.dip2px(this, 37);
            }
            if (vo.isShare == 1) {
                tvNameMaxWidth -= DensityUtil.dip2px(this, 50);
            }
            tvName.setMaxWidth(tvNameMaxWidth);

            // The share control exists only when isShare is 1; otherwise its listener is removed
            // too.
            if (vo.isShare == 1) {
                rlShare.setVisibility(View.VISIBLE);
                rlShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mDynamicInterface != null) {
                            mDynamicInterface.onShareClick(v, position, vo);
                        }
                    }
                });
            } else {
                rlShare.setVisibility(View.GONE);
                rlShare.setOnClickListener(null);
            }
            // The avatar requests a 32dp thumbnail, and a tap opens that poster's own post list.
            imageLoader.loadImage(BitmapUtil.getThumbnailUrl(vo.userHeadPic, DensityUtil.dip2px(this, 32), DensityUtil.dip2px(this, 32)), raivHead, R.drawable.default_head_square_64, null);
            raivHead.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityLauncher.openUserDynamics(TeacherDetailActivityNew_v411.this, vo.posterId);
                }
            });
            tvName.setText(vo.userName);
            if (vo.isAuthened == 1) {
                ivAuthened.setVisibility(View.VISIBLE);
                if (vo.userType == 1) { // 老师
                    ivAuthened.setImageResource(R.drawable.icon_teacher_privilege_flag);
                } else { // 学生
                    ivAuthened.setImageResource(R.drawable.icon_student_privilege_flag);
                }
            } else {
                ivAuthened.setVisibility(View.GONE);
            }
            if (vo.isMyFollow == 1) {
                ivBeConcerned.setVisibility(View.VISIBLE);
            } else {
                ivBeConcerned.setVisibility(View.GONE);
            }
            tvCity.setText(vo.city);
            // The "·" separator is added only when both city and subject are present. Example:
            // city "X" and subject "Y" give "X" and "·Y"; an empty city gives just "Y".
            String subjectName = TextUtils.isEmpty(vo.subjectName) ? "" : (TextUtils.isEmpty(vo.city) ? "" : "·") + vo.subjectName;
            tvSubject.setText(subjectName);

            // A null picture list counts as zero pictures.
            int picListSize = 0;
            if (vo.picList != null) {
                picListSize = vo.picList.size();
            }
            // Type 1 is the long-post layout with a title, summary and web link; every other type
            // uses the short text-and-pictures layout.
            if (vo.type == 1) {// 长动态
                llNativeDynamic.setVisibility(View.GONE);
                llLongDynamic.setVisibility(View.VISIBLE);

                if (vo.isBest == 1) {
                    ivEssence.setVisibility(View.VISIBLE);
                } else {
                    ivEssence.setVisibility(View.GONE);
                }

                // A non-empty picUrl picks the card with a cover image; otherwise the card with
                // the default icon is used.
                if (!TextUtils.isEmpty(vo.picUrl)) {// 长动态，有图
                    llLongDynamicHavePicture.setVisibility(View.VISIBLE);
                    llLongDynamicNoPicture.setVisibility(View.GONE);
                    llLongDynamicHavePicture.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.openWebPage(TeacherDetailActivityNew_v411.this, vo.threadDetailH5Url, "");
                        }
                    });
                    int screenWidth = DensityUtil.getScreenWidth(this);
                    // The cover spans the screen width minus 60dp and two 0.5dp borders, kept at
                    // 16:9. Example: a width of 900 px gives (int)(900 * 9 / 16f) = 506 px high.
                    int ivLongDynamicHavePictureWidth = screenWidth - DensityUtil.dip2px(this, 60) - DensityUtil.dip2px(this, 0.5) * 2;

                    int ivLongDynamicHavePictureHeight = (int) (ivLongDynamicHavePictureWidth * 9 * 1.0f / 16);

                    LinearLayout.LayoutParams ivLongDynamicHavePictureLayoutParams = (LinearLayout.LayoutParams) ivLongDynamicHavePicture
                            .getLayoutParams();
                    ivLongDynamicHavePictureLayoutParams.width = ivLongDynamicHavePictureWidth;
                    ivLongDynamicHavePictureLayoutParams.height = ivLongDynamicHavePictureHeight;
                    AsyncImgLoadEngine
                            .getInstance()
                            .loadImage(BitmapUtil.getThumbnailUrl(vo.picUrl,
                                            ivLongDynamicHavePictureWidth, ivLongDynamicHavePictureHeight),
                                    ivLongDynamicHavePicture, R.drawable.default_teacher_detail, null);
                    // With a title the summary is limited to 2 lines, without one to 3.
                    if (!TextUtils.isEmpty(vo.title)) {
                        tvLongDynamicHavePictureTitle.setVisibility(View.VISIBLE);
                        tvLongDynamicHavePictureTitle.setText(vo.title);
                        tvLongDynamicHavePictureDesc.setMaxLines(2);
                    } else {
                        tvLongDynamicHavePictureTitle.setVisibility(View.GONE);
                        tvLongDynamicHavePictureDesc.setMaxLines(3);
                    }
                    tvLongDynamicHavePictureDesc.setText(vo.summary);
                } else {// 长动态，无图
                    llLongDynamicHavePicture.setVisibility(View.GONE);
                    llLongDynamicNoPicture.setVisibility(View.VISIBLE);
                    llLongDynamicNoPicture.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.openWebPage(TeacherDetailActivityNew_v411.this, vo.threadDetailH5Url, "");
                        }
                    });
                    if (!TextUtils.isEmpty(vo.title)) {
                        tvLongDynamicNoPictureTitle.setVisibility(View.VISIBLE);
                        tvLongDynamicNoPictureTitle.setText(vo.title);
                        tvLongDynamicNoPictureDesc.setMaxLines(2);
                    } else {
                        tvLongDynamicNoPictureTitle.setVisibility(View.GONE);
                        tvLongDynamicNoPictureDesc.setMaxLines(3);
                    }
                    tvLongDynamicNoPictureDesc.setText(vo.summary);
                    AsyncImgLoadEngine.getInstance().loadImageRes(ivLongDynamicNoPicture, R.drawable.dynamic_icon_long_dynamic_default);
                }

            } else {
                llNativeDynamic.setVisibility(View.VISIBLE);
                llLongDynamic.setVisibility(View.GONE);

                //动态内容
                int bestIconResId = 0;
                if (vo.isBest == 1) {
                    bestIconResId = R.drawable.dynamic_icon_essence;
                }
                // The essence icon goes into the text only for best posts. expandedStates keyed by
                // position keeps each post's expanded state across redraws.
                etvSpread.setText(this, DynamicActions.buildIconText(this, vo.content, bestIconResId), expandedStates, position, vo.topicList);

                etvSpread.setOnLongClickListener(this, vo.content);
                // Only the start of an expand or collapse is forwarded, and it goes to
                // onPraiseStateChanged to save or restore the scroll position.
                etvSpread.setOnExpandStateChangeListener2(new ExpandableTextView.OnExpandStateChangeListener2() {
                    @Override
                    public void onExpandStart(TextView textView, boolean isExpanded) {
                        if (mDynamicInterface != null) {
                            mDynamicInterface.onPraiseStateChanged(isExpanded, position, vo);
                        }
                    }

                    @Override
                    public void onExpandEnd(TextView textView, boolean isExpanded) {
                    }
                });

                // The picture grid is emptied before each rebuild, because its views come from the
                // layout of this row.
                alblDynamicImg.removeAllViews();
                if (picListSize == 0) {// 没有图片
                    alblDynamicImg.setVisibility(View.GONE);
                } else {// 有图片
                    alblDynamicImg.setVisibility(View.VISIBLE);
                    // A single picture is shown as one 163dp square.
                    if (picListSize == 1) {// 1个图片
                        int imgWidth = DensityUtil.dip2px(this, 163);
                        LinearLayout.LayoutParams alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        alblDynamicImgLayoutParams.topMargin = DensityUtil.dip2px(this, 10);
                        alblDynamicImg.setLayoutParams(alblDynamicImgLayoutParams);
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ScaleType.CENTER_CROP);
                        String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(0), imgWidth, imgWidth);
                        AsyncImgLoadEngine.getInstance().loadImage(imgUrl, iv, R.drawable.default_gray, null);
                        alblDynamicImg.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth,
                                DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5)));
                        iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityLauncher.showImagePreview(TeacherDetailActivityNew_v411.this, (ArrayList<String>) vo.picList, 0, false, false, false);
                            }
                        });
                    } else if (picListSize == 4) {// 4个图片
                        int imgWidth = DensityUtil.dip2px(this, 79);
                        // Exactly four pictures get a grid 2 × 79dp + 3 × 5dp = 173dp wide, which
                        // leaves no room for a third square on a row.
                        int alblDynamicImgWidth = imgWidth * 2 + DensityUtil.dip2px(this, 5) * 3;
                        LinearLayout.LayoutParams alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(alblDynamicImgWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                        alblDynamicImgLayoutParams.topMargin = DensityUtil.dip2px(this, 10);
                        alblDynamicImg.setLayoutParams(alblDynamicImgLayoutParams);

                        alblDynamicImg.removeAllViews();
                        for (int i = 0; i < vo.picList.size(); i++) {
                            final int selectIndex = i;
                            ImageView iv = new ImageView(this);
                            iv.setScaleType(ScaleType.CENTER_CROP);
                            String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(i), imgWidth, imgWidth);
                            imageLoader.loadImage(imgUrl, iv, R.drawable.default_gray, null);
                            alblDynamicImg.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth,
                                    DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5)));
                            iv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityLauncher.showImagePreview(TeacherDetailActivityNew_v411.this, (ArrayList<String>) vo.picList, selectIndex, false, false, false);
                                }
                            });
                        }
                    } else {// 多个照片
                        // Two, three or five or more pictures use 79dp squares in a container that
                        // wraps its content.
                        int imgWidth = DensityUtil.dip2px(this, 79);
                        LinearLayout.LayoutParams alblDynamicImgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        alblDynamicImgLayoutParams.topMargin = DensityUtil.dip2px(this, 10);
                        alblDynamicImg.setLayoutParams(alblDynamicImgLayoutParams);
                        alblDynamicImg.removeAllViews();
                        for (int i = 0; i < vo.picList.size(); i++) {
                            final int selectIndex = i;
                            ImageView iv = new ImageView(this);
                            iv.setScaleType(ScaleType.CENTER_CROP);
                            String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(i), imgWidth, imgWidth);
                            imageLoader.loadImage(imgUrl, iv, R.drawable.default_gray, null);
                            alblDynamicImg.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth,
                                    DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5)));
                            iv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityLauncher.showImagePreview(TeacherDetailActivityNew_v411.this, (ArrayList<String>) vo.picList, selectIndex, false, false, false);
                                }
                            });
                        }
                    }
                }
            }
            // The post time is formatted by StringUtil.formatTime.
            tvTime.setText(StringUtil.formatTime(vo.postTime));

            // Only the poster sees the delete link; isPoster comes from the server.
            if (vo.isPoster == 1) {
                tvDelete.setVisibility(View.VISIBLE);
                tvDelete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mDynamicInterface != null) {
                            mDynamicInterface.onDeleteClick(v, position, vo);
                        }
                    }
                });
            } else {
                tvDelete.setVisibility(View.GONE);
            }

            // 设置“更多”按钮的点击事件
            rlMore.setOnClickListener(new DynamicActions.DynamicPopupClickListener(ivMore, this, k, vo, mDynamicInterface));

            // 如下为“点赞”、“精华”、“评论”部分
            final int upUserListSize = vo.upUserList == null ? 0 : vo.upUserList.size();
            // A null list counts as size 0 for each of the three sections.
            final int bestUserListSize = vo.bestUserList == null ? 0 : vo.bestUserList.size();
            final int commentListSize = vo.commentList == null ? 0 : vo.commentList.size();
            // First guess at the dividers from list sizes alone; the checks after the bind calls
            // below overwrite these results using real visibility.
            if (upUserListSize > 0 && (bestUserListSize > 0 || commentListSize > 0)) {
                vDividerUpUserList.setVisibility(View.VISIBLE);
            } else {
                vDividerUpUserList.setVisibility(View.GONE);
            }
            if (bestUserListSize > 0 && commentListSize > 0) {
                vDividerBestUserList.setVisibility(View.VISIBLE);
            } else {
                vDividerBestUserList.setVisibility(View.GONE);
            }

            if (upUserListSize == 0 && bestUserListSize == 0 && commentListSize == 0) {
                llUpAndCommentContainer.setVisibility(View.GONE);
            } else {
                llUpAndCommentContainer.setVisibility(View.VISIBLE);
            }

            // The like and best lists are bound through DynamicTextHelper with empty click spans,
            // so names in them do nothing when tapped.
            DynamicTextHelper.bindUpUserListWithFlags(this, tvUpUserList, vo.upUserList, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
            });
            DynamicTextHelper.bindBestUserList(this, tvBestUserList, vo.bestUserList, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
            });

            // Each comment line is built fresh; tapping it calls onCommentClick with that
            // comment's index, which becomes a reply or, for your own comment, the delete menu.
            llComment.removeAllViews();
            if (commentListSize == 0) {
                llComment.setVisibility(View.GONE);
            } else {
                llComment.setVisibility(View.VISIBLE);
                for (int i = 0; i < commentListSize; i++) {
                    DynamicVO.CommentVO commentVO = vo.commentList.get(i);
                    final int commentIndex = i;
                    TextView tv = DynamicTextHelper.bindDynamicComment(this, commentVO, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mDynamicInterface != null) {
                                mDynamicInterface.onCommentClick(v, position, commentIndex, vo);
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
                    LinearLayout.LayoutParams tvCommentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llComment.addView(tv, tvCommentLayoutParams);
                }
            }

            // These checks overwrite the size-based ones above, using the visibility the helper
            // calls left on the two lists and the comment block.
            if (tvUpUserList.getVisibility() == View.VISIBLE && (tvBestUserList.getVisibility() == View.VISIBLE || llComment.getVisibility() == View.VISIBLE)) {
                vDividerUpUserList.setVisibility(View.VISIBLE);
            } else {
                vDividerUpUserList.setVisibility(View.GONE);
            }

            if (tvBestUserList.getVisibility() == View.VISIBLE && llComment.getVisibility() == View.VISIBLE) {
                vDividerBestUserList.setVisibility(View.VISIBLE);
            } else {
                vDividerBestUserList.setVisibility(View.GONE);
            }

            // The whole like/best/comment area shows if any of the three parts is visible.
            if (tvUpUserList.getVisibility() == View.VISIBLE || tvBestUserList.getVisibility() == View.VISIBLE || llComment.getVisibility() == View.VISIBLE) {
                llUpAndCommentContainer.setVisibility(View.VISIBLE);
            } else {
                llUpAndCommentContainer.setVisibility(View.GONE);
            }

            // The row is added only after every part is bound, so the list builds in data order.
            ll_dynamicContainer.addView(convertView);
        }
    }

    /**
     * Fills the review block: a title, tag chips with counts, and one row per review with stars,
     * student text, follow-up text, teacher feedback and an optional "more" link. When there is
     * nothing to show, a single divider stands in for the block.
     */
    private void renderComments() {
        TextView tv_commentTitle = (TextView) findViewById(R.id.tv_commentTitle);
        TextView tv_showAllComment = (TextView) findViewById(R.id.tv_showAllComment);
        LinearLayout block_studentComment = (LinearLayout) findViewById(R.id.block_studentComment);

        // The block counts as empty when there is no data, isHaveComment is 0, or there are
        // neither tags nor reviews.
        if (teacherInfo == null || teacherInfo.commentDynamicVO == null || teacherInfo.commentDynamicVO.isHaveComment == 0
                || (teacherInfo.commentDynamicVO.tagVos.size() == 0 && teacherInfo.commentDynamicVO.commentVOs.size() == 0)) {
            tv_commentTitle.setText("还未有评价");
            tv_showAllComment.setVisibility(View.INVISIBLE);
            block_studentComment.removeAllViews();

            //根据间距添加一条分割线
            View line = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 0.5));
            lp.topMargin = sectionMargin;
            line.setBackgroundColor(getResources().getColor(R.color.color_dd));
            block_studentComment.addView(line, lp);
            return;
        }

        tv_commentTitle.setText("学生对" + pronoun + "的评价");
        AutoLineBreakLayout albl_commentTag = (AutoLineBreakLayout) findViewById(R.id.albl_commentTag);
        // Each tag becomes an inflated chip showing its name and count; with no tags the chip row
        // and its divider are hidden.
        if (teacherInfo.commentDynamicVO.tagVos.size() > 0) {
            int dip_10 = DensityUtil.dip2px(this, 10);
            int dip_6 = DensityUtil.dip2px(this, 6);
            for (int i = 0; i < teacherInfo.commentDynamicVO.tagVos.size(); i++) {
                TeacherDetailCommentListVO.TagVO tagVO = teacherInfo.commentDynamicVO.tagVos.get(i);
                View tagView = View.inflate(this, R.layout.teacherdetail_commenttag, null);
                TextView tv_commentTag = (TextView) tagView.findViewById(R.id.tv_commentTag);
                TextView tv_commentCount = (TextView) tagView.findViewById(R.id.tv_commentCount);
                tv_commentTag.setText(tagVO.tagName);
                tv_commentCount.setText(String.valueOf(tagVO.count));
                albl_commentTag.addView(tagView, new AutoLineBreakLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, dip_6, dip_10));
            }
        } else {
            albl_commentTag.setVisibility(View.GONE);
            findViewById(R.id.line_commentTag).setVisibility(View.GONE);
        }

        //遍历评论并绑定数据
        for (int i = 0; i < teacherInfo.commentDynamicVO.commentVOs.size(); i++) {
            // A new row is inflated per review and added in list order.
            View convertView = View.inflate(this, R.layout.teacherdetail_comment_item, null);
            RoundedImageView iv_headPic = (RoundedImageView) convertView.findViewById(R.id.iv_headPic);
            TextView tv_studentName = (TextView) convertView.findViewById(R.id.tv_studentName);
            TextView tv_recommendStudentSchoolAndGrade = (TextView) convertView.findViewById(R.id.tv_recommendStudentSchoolAndGrade);
            TextView tv_studentComment = (TextView) convertView.findViewById(R.id.tv_studentComment);
            TextView tv_studentAppendComment = (TextView) convertView.findViewById(R.id.tv_studentAppendComment);
            TextView tv_teacherComment = (TextView) convertView.findViewById(R.id.tv_teacherComment);
            RatingView star = (RatingView) convertView.findViewById(R.id.star);
            TextView tv_showMore = (TextView) convertView.findViewById(R.id.tv_showMore);
            LinearLayout.LayoutParams lineLp = (LinearLayout.LayoutParams) convertView.findViewById(R.id.line).getLayoutParams();

            final TeacherDetailCommentListVO.CommentVO commentVO = teacherInfo.commentDynamicVO.commentVOs.get(i);

            //处理最后一个分割线
            if (i == teacherInfo.commentDynamicVO.commentVOs.size() - 1) {
                // The last review's divider runs full width, as in the post list.
                lineLp.leftMargin = 0;
                lineLp.rightMargin = 0;
            }

            //评论没有任何文字内容时加大分割线上边距
            if (StringUtil.isEmpty(commentVO.commentContent)
                    && StringUtil.isEmpty(commentVO.appendContent)
                    && StringUtil.isEmpty(commentVO.teacherCommentContent)
                    && commentVO.showMoreBtn == 0) {
                // A review with no text at all and no "more" link gets the larger gap above its
                // divider, since nothing else fills that space.
                lineLp.topMargin = largeMargin;
            } else {
                lineLp.topMargin = tinyMargin;
            }

            imageLoader.loadImage(BitmapUtil.getThumbnailUrl(commentVO.studentHeadPic, smallHeadSize, smallHeadSize), iv_headPic, R.drawable.default_head_square_64, null);
            // Grade is appended after "·" only when present.
            String studentNameAndGradeName = commentVO.studentName;
            if (!StringUtil.isEmpty(commentVO.gradeName)) {
                studentNameAndGradeName = studentNameAndGradeName + "·" + commentVO.gradeName;
            }
            tv_studentName.setText(studentNameAndGradeName);
            // The second line shows finished hours, not school and grade as the view's id
            // suggests.
            tv_recommendStudentSchoolAndGrade.setText("已学习" + commentVO.finishedHourCount + "小时");
            star.setRate((float) commentVO.studentScore);

            //评论的内容
            if (!StringUtil.isEmpty(commentVO.commentContent)) {
                tv_studentComment.setVisibility(View.VISIBLE);
                tv_studentComment.setText(EmoticonHelper.getEmoticonText(this, commentVO.commentContent));
            } else {
                tv_studentComment.setVisibility(View.GONE);
            }

            //追加评论的内容
            if (!StringUtil.isEmpty(commentVO.appendContent)) {
                // The follow-up text gets a top margin only when there is no main text above it to
                // give spacing.
                if (StringUtil.isEmpty(commentVO.commentContent)) {
                    ((LinearLayout.LayoutParams) tv_studentAppendComment.getLayoutParams()).topMargin = smallMargin;
                } else {
                    ((LinearLayout.LayoutParams) tv_studentAppendComment.getLayoutParams()).topMargin = 0;
                }
                tv_studentAppendComment.setVisibility(View.VISIBLE);
                StringBuilder studentAppendSb = new StringBuilder().append("追加评价: ").append(commentVO.appendContent);
                SpannableStringBuilder appendStyleText = new SpannableStringBuilder(studentAppendSb.toString());
                // The first 6 characters are the prefix "追加评价: " (four characters, a colon and a
                // space), shown in the link colour; the rest uses the body colour. Changing the
                // prefix means changing the offset 6.
                appendStyleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_576b95)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                appendStyleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_5)), 6, studentAppendSb.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_studentAppendComment.setText(EmoticonHelper.getEmoticonText(this, appendStyleText));
            } else {
                tv_studentAppendComment.setVisibility(View.GONE);
            }

            //老师课程反馈的内容
            if (!StringUtil.isEmpty(commentVO.teacherCommentContent)) {
                // Teacher feedback is pushed down only when both student texts are missing.
                if (StringUtil.isEmpty(commentVO.commentContent) && StringUtil.isEmpty(commentVO.appendContent)) {
                    ((LinearLayout.LayoutParams) tv_teacherComment.getLayoutParams()).topMargin = smallMargin;
                } else {
                    ((LinearLayout.LayoutParams) tv_teacherComment.getLayoutParams()).topMargin = 0;
                }
                tv_teacherComment.setVisibility(View.VISIBLE);
                StringBuilder teacherText = new StringBuilder().append("老师课程反馈: ").append(commentVO.teacherCommentContent);
                SpannableStringBuilder teacherStyleText = new SpannableStringBuilder(teacherText.toString());
                // Offset 8 is the length of "老师课程反馈: " (six characters, a colon and a space), so
                // the prefix and the body get different colours.
                teacherStyleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_576b95)), 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                teacherStyleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_5)), 8, teacherText.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_teacherComment.setText(EmoticonHelper.getEmoticonText(this, teacherStyleText));
            } else {
                tv_teacherComment.setVisibility(View.GONE);
            }

            //查看更多
            if (commentVO.showMoreBtn == 1) {
                // The "more" link sits flush under any text, but gets a top margin when it is the
                // only content in the row.
                if (!StringUtil.isEmpty(commentVO.commentContent)
                        || !StringUtil.isEmpty(commentVO.appendContent)
                        || !StringUtil.isEmpty(commentVO.teacherCommentContent)) {
                    ((LinearLayout.LayoutParams) tv_showMore.getLayoutParams()).topMargin = 0;
                } else {
                    ((LinearLayout.LayoutParams) tv_showMore.getLayoutParams()).topMargin = smallMargin;
                }
                tv_showMore.setVisibility(View.VISIBLE);
                tv_showMore.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openStudentAllComments(TeacherDetailActivityNew_v411.this, commentVO.studentID + "", teacherId + "", commentVO.studentName);
                    }
                });
            } else {
                tv_showMore.setVisibility(View.GONE);
            }
            block_studentComment.addView(convertView);
        }

        // The "all reviews" link gets its handler only when there is something to show; in the
        // empty case it is INVISIBLE.
        tv_showAllComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "evaluate_list_click");
                ActivityLauncher.openTeacherComment(TeacherDetailActivityNew_v411.this, teacherId, teacherInfo.score);
            }
        });
    }

    /**
     * Renders the header: the photo pager with its page counter, the avatar, name and sex icon,
     * the city and subjects line, the one-line intro, five animated counters and the level link.
     * It also sets pronoun, which later labels depend on.
     */
    private void renderHeader() {
        if (teacherInfo == null) {
            return;
        }
        bannerPager = (ViewPager) findViewById(R.id.vp_photo);
        final TextView tv_photoStatus = (TextView) findViewById(R.id.tv_photoStatus);
        RoundedImageView iv_teacherIcon = (RoundedImageView) findViewById(R.id.iv_teacherIcon);
        TextView tv_teacherAWordIntro = (TextView) findViewById(R.id.tv_teacherAWordIntro);
        TextView tv_teacherName = (TextView) findViewById(R.id.tv_teacherName);
        TextView tv_addressAndSubjects = (TextView) findViewById(R.id.tv_addressAndSubjects);
        RiseNumberTextView tv_teacherLevel = (RiseNumberTextView) findViewById(R.id.tv_teacherLevel);
        RiseNumberTextView tv_teacherSeniority = (RiseNumberTextView) findViewById(R.id.tv_teacherSeniority);
        RiseNumberTextView tv_teacherTime = (RiseNumberTextView) findViewById(R.id.tv_teacherTime);
        RiseNumberTextView tv_teacherStudent = (RiseNumberTextView) findViewById(R.id.tv_teacherStudent);
        RiseNumberTextView tv_teacherScore = (RiseNumberTextView) findViewById(R.id.tv_teacherScore);

        // The font asset is loaded on each call and shared by the five counters.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
        tv_teacherLevel.setTypeface(tf);
        tv_teacherSeniority.setTypeface(tf);
        tv_teacherTime.setTypeface(tf);
        tv_teacherStudent.setTypeface(tf);
        tv_teacherScore.setTypeface(tf);
        // The score counter shows one decimal place, for example 4.85 as 4.9 under DecimalFormat's
        // default rounding.
        DecimalFormat df = new DecimalFormat("##0.0");//保留一位小数
        tv_teacherScore.setFloatFormat(df);

        //处理拼接图片位的数据格式表现
        if (this.teacherInfo.pics == null) {
            // With no photos, one placeholder of type 0 is added so the pager still has a page;
            // the counter logic then sees exactly one photo.
            this.teacherInfo.pics = new ArrayList<>();
            TeacherDetailVO.PicVO picVO = new TeacherDetailVO.PicVO();
            picVO.type = 0;
            teacherInfo.pics.add(picVO);
        } else if (teacherInfo.pics.size() == 0) {
            TeacherDetailVO.PicVO picVO = new TeacherDetailVO.PicVO();
            picVO.type = 0;
            teacherInfo.pics.add(picVO);
        }

        //设置ViewPager的高度按照屏宽*9/16
        int bannerWidth = mScreenWidth;
        // The banner keeps 16:9, multiplying first. Example: 1080 px wide → 1080 × 9 / 16 = 607 px
        // high.
        int bannerHeight = bannerWidth * 9 / 16;
        // The pager's size is set in code before the adapter is attached.
        bannerPager.getLayoutParams().height = bannerHeight;
        bannerPager.getLayoutParams().width = bannerWidth;
        TeacherTopBannerAdapter mTopBannerAdapter = new TeacherTopBannerAdapter(
                this, teacherInfo.pics, teacherId, true, 0);
        bannerPager.setAdapter(mTopBannerAdapter);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The label updates on every page change when there is more than one photo; digits
                // before "/" are 12dp and the rest 10dp. Example: page index 2 of 5 shows "3/5".
                if (teacherInfo.pics.size() != 1) {
                    SpannableString ss = new SpannableString((arg0 + 1) + "/" + teacherInfo.pics.size());

                    //绝对大小
                    ss.setSpan(new AbsoluteSizeSpan(12, true), 0, ss.toString()
                            .indexOf("/"),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(10, true), ss.toString().indexOf("/"), ss
                                    .toString().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_photoStatus.setText(ss);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // onPageSelected does not fire for the starting page, so the "1/N" label is set here; a
        // single photo hides the counter.
        if (teacherInfo.pics.size() > 1) {
            SpannableString ss = new SpannableString("1" + "/" + teacherInfo.pics.size());
            ss.setSpan(new AbsoluteSizeSpan(12, true), 0, ss.toString().indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(10, true), ss.toString().indexOf("/"), ss.toString()
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            tv_photoStatus.setText(ss);
        } else {
            tv_photoStatus.setVisibility(View.INVISIBLE);
        }

        // The avatar loads as a headIconSize thumbnail, and a tap previews the full image alone.
        imageLoader.loadImage(BitmapUtil.getThumbnailUrl(teacherInfo.headPic, headIconSize, headIconSize), iv_teacherIcon, R.drawable.default_head_square_64, null);
        iv_teacherIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "head_pic_click", "teacherid", "" + teacherId);
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(teacherInfo.headPic);
                ActivityLauncher.showImagePreview(TeacherDetailActivityNew_v411.this, imgs, 0, false, true, false);
            }
        });
        int dip_13 = DensityUtil.dip2px(this, 13);
        // The sex text picks the icon and the pronoun. Any value other than the two matched
        // strings gets no icon and the neutral "Ta".
        if (teacherInfo.sex.equals("男")) {
            Drawable sexIcon = getResources().getDrawable(R.drawable.man);
            sexIcon.setBounds(0, 0, dip_13, dip_13);
            tv_teacherName.setCompoundDrawablesWithIntrinsicBounds(null, null, sexIcon, null);
            pronoun = "他";
        } else if (teacherInfo.sex.equals("女")) {
            Drawable sexIcon = getResources().getDrawable(R.drawable.woman);
            sexIcon.setBounds(0, 0, dip_13, dip_13);
            tv_teacherName.setCompoundDrawablesWithIntrinsicBounds(null, null, sexIcon, null);
            pronoun = "她";
        } else {
            pronoun = "Ta";
        }

        tv_teacherName.setText(teacherInfo.teacherName);
        // Builds "city·subject1 subject2". Example: city "C" with subjects A and B gives "C·A B";
        // an empty city gives "A B". The loop breaks before a trailing space is added.
        StringBuilder addressAndSubjects = new StringBuilder(teacherInfo.cityName);
        if (!StringUtil.isEmpty(teacherInfo.cityName)) {
            addressAndSubjects.append("·");
        }
        for (int i = 0; i < teacherInfo.subjects.size(); i++) {
            addressAndSubjects.append(teacherInfo.subjects.get(i).subjectName);
            if (i == teacherInfo.subjects.size() - 1) {
                break;
            }
            addressAndSubjects.append(" ");
        }
        tv_addressAndSubjects.setText(addressAndSubjects.toString());
        tv_teacherAWordIntro.setText(teacherInfo.briefIntro);

        // Each counter animates to its value and is restarted only if it is not already running.
        tv_teacherLevel.withNumber(teacherInfo.level);
        if (!tv_teacherLevel.isRunning()) {
            tv_teacherLevel.start();
        }

        tv_teacherSeniority.withNumber(teacherInfo.schoolAge);
        if (!tv_teacherSeniority.isRunning()) {
            tv_teacherSeniority.start();
        }

        tv_teacherTime.withNumber(teacherInfo.courseCount);
        if (!tv_teacherTime.isRunning()) {
            tv_teacherTime.start();
        }

        tv_teacherStudent.withNumber(teacherInfo.studentCount);
        if (!tv_teacherStudent.isRunning()) {
            tv_teacherStudent.start();
        }

        tv_teacherScore.withNumber((float) teacherInfo.score);
        if (!tv_teacherScore.isRunning()) {
            tv_teacherScore.start();
        }

        // The level block opens the level explanation page in a web view.
        findViewById(R.id.ll_teacherLevel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "level_click", "teacherid", "" + teacherId);
                ActivityLauncher.openWebPage(TeacherDetailActivityNew_v411.this, teacherInfo.levelIntroUrl, "");
            }
        });
    }

    /**
     * Shows the specialist's comment, name and school when isSpecialRec is not 0; tapping the name
     * opens the specialist's page.
     */
    private void renderSuperTeacher() {
        // With no specialist rating, the block is hidden and its title text replaced.
        if (teacherInfo == null || teacherInfo.isSpecialRec == 0) {
            findViewById(R.id.block_superTeacherAuth).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_superTeacherAuthTitle)).setText("未获得特级教师认证");
            return;
        }
        TextView tv_superTeacherCommentDesc = (TextView) findViewById(R.id.tv_superTeacherCommentDesc);
        TextView tv_superTeacherName = (TextView) findViewById(R.id.tv_superTeacherName);
        TextView tv_superTeacherSchool = (TextView) findViewById(R.id.tv_superTeacherSchool);

        // Reads specialistRatingInfo directly, so that object must be present whenever
        // isSpecialRec is not 0.
        tv_superTeacherCommentDesc.setText(teacherInfo.specialistRatingInfo.specialistComment);
        tv_superTeacherName.setText(teacherInfo.specialistRatingInfo.specialistName);
        tv_superTeacherSchool.setText(teacherInfo.specialistRatingInfo.specialistSchool);
        tv_superTeacherName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "auth_click");
                ActivityLauncher.openWebPageWithEvent(TeacherDetailActivityNew_v411.this, teacherInfo.specialistRatingInfo.specialistDetailLink, "", true, -1, true, "teacher_auth", "back_click");
            }
        });
    }

    /**
     * Two modes. With no recommending students, the block is hidden and the link becomes "我要推荐"
     * (recommend), which walks through login, identity check and permission. Otherwise the first
     * student's card, contact buttons and a coloured count title are shown.
     */
    private void renderRecommend() {
        TextView tv_recommendTitle = (TextView) findViewById(R.id.tv_recommendTitle);
        TextView tv_showAllRecommend = (TextView) findViewById(R.id.tv_showAllRecommend);
        // Missing data and an empty student list both lead to the "not recommended" state.
        if (teacherInfo == null || teacherInfo.recommendInfo == null || teacherInfo.recommendInfo.recommendStudents.size() == 0) {
            tv_recommendTitle.setText("未获得推荐");
            tv_showAllRecommend.setText("我要推荐");
            tv_showAllRecommend.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TeacherDetailActivityNew_v411.this.isLogin()) {
                        StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "recommend_click");
                        // Users without identity verification get a dialog pointing to the
                        // verification page; verified users who may recommend open the form with
                        // request code 272, which onActivityResult handles.
                        if (teacherInfo.recommendInfo.isAuthen != 1) {
                            DialogUtils.showFollowDialog(TeacherDetailActivityNew_v411.this, "提示", teacherInfo.recommendInfo.authenHintText, "立即去特权认证", "取消", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Both dialog buttons carry their Dialog in the view tag and
                                    // dismiss it only when the tag really is a Dialog.
                                    if (v.getTag() instanceof Dialog) {
                                        StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "go_auth_click", "type", "0");
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.dismiss();
                                        ActivityLauncher.openWebPage(TeacherDetailActivityNew_v411.this, teacherInfo.recommendInfo.authenLink, "特权认证");
                                    }

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getTag() instanceof Dialog) {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.dismiss();
                                        StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "cancel_auth_click", "type", "0");
                                    }

                                }
                            });
                        } else if (teacherInfo.recommendInfo.isCanRecommend == 1) {
                            ActivityLauncher.openMyTeacherRecommendForResult(TeacherDetailActivityNew_v411.this, teacherId, teacherInfo.teacherName, 272);
                        } else {
                            showToast(teacherInfo.recommendInfo.btnHintText);
                        }
                    } else {
                        redirectToLoginInput();
                    }
                }
            });
            findViewById(R.id.block_recommend).setVisibility(View.GONE);
        } else {
            // The full list opens with request code 101, and onActivityResult reads its delete and
            // refresh flags.
            findViewById(R.id.block_recommend).setVisibility(View.VISIBLE);
            tv_showAllRecommend.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "recommend_list_click", "teacherid", "" + teacherId);
                    ActivityLauncher.openTeacherRecommendForResult(TeacherDetailActivityNew_v411.this, teacherId, teacherInfo.teacherName, 101);
                }
            });

            // Only the first student in the list is shown on the card.
            final TeacherDetailVO.RecommendInfoVO.RecommendStudentVO recommendStudentVO = teacherInfo.recommendInfo.recommendStudents.get(0);
            RoundedImageView iv_recommendStudentIcon = (RoundedImageView) findViewById(R.id.iv_recommendStudentIcon);
            TextView tv_recommendStudentName = (TextView) findViewById(R.id.tv_recommendStudentName);
            TextView tv_recommendStudentSchoolAndGrade = (TextView) findViewById(R.id.tv_recommendStudentSchoolAndGrade);
            View view1 = (ImageView) findViewById(R.id.iv_recommendPraise);
            TextView tv_studentRecommendDesc = (TextView) findViewById(R.id.tv_studentRecommendDesc);
            RelativeLayout rl_recommendSendMsg = (RelativeLayout) findViewById(R.id.rl_recommendSendMsg);
            RelativeLayout rl_recommendCallPhone = (RelativeLayout) findViewById(R.id.rl_recommendCallPhone);

            imageLoader.loadImage(BitmapUtil.getThumbnailUrl(recommendStudentVO.studentHeadPic, smallHeadSize, smallHeadSize), iv_recommendStudentIcon, R.drawable.default_head_square_64, null);
            tv_recommendStudentName.setText(recommendStudentVO.studentName + "（已学习" + recommendStudentVO.finishCourseCount + "小时）");

            // School and grade are joined with "·" only when both are non-empty.
            StringBuilder schoolGrade = new StringBuilder(recommendStudentVO.school);
            if (!StringUtil.isEmpty(schoolGrade.toString()) && !StringUtil.isEmpty(recommendStudentVO.gradeName)) {
                schoolGrade.append("·");
            }
            schoolGrade.append(recommendStudentVO.gradeName);
            tv_recommendStudentSchoolAndGrade.setText(schoolGrade.toString());

            tv_studentRecommendDesc.setText(EmoticonHelper.getEmoticonText(this, recommendStudentVO.recommendContent));
            // The chat button gets a handler only when showChatIcon is 1 and is hidden otherwise.
            if (recommendStudentVO.showChatIcon == 1) {
                rl_recommendSendMsg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (TeacherDetailActivityNew_v411.this.isLogin()) {
                            ActivityLauncher.openChatWithTypeAndMobile(TeacherDetailActivityNew_v411.this, recommendStudentVO.studentID + "", recommendStudentVO.studentName, 0, true);
                        } else {
                            redirectToLoginInput();
                        }
                        StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "send_message_click", "type", "0");
                    }
                });
            } else {
                rl_recommendSendMsg.setVisibility(View.GONE);
            }
            if (recommendStudentVO.showPhoneIcon == 1) {
                rl_recommendCallPhone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "call_click", "type", "0");
                        DialogUtils.showFollowDialog(TeacherDetailActivityNew_v411.this, "提示", "是否确定拨打该电话?\n" + recommendStudentVO.phone, "立即拨打", "取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                // ACTION_CALL needs the call permission; without it a
                                // SecurityException falls back to ACTION_DIAL, which opens the
                                // dialer with the number filled in.
                                Intent phoneI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + recommendStudentVO.phone));
                                try {
                                    startActivity(phoneI);
                                } catch (SecurityException e) {
                                    startActivity(new Intent(Intent.ACTION_DIAL, phoneI.getData()));
                                }
                            }
                        }, null);
                    }
                });
            } else {
                // Without the phone button, the message button loses its right margin so it sits
                // flush.
                rl_recommendCallPhone.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) rl_recommendSendMsg.getLayoutParams()).rightMargin = 0;
            }
            // With neither button shown, the whole contact row is hidden and the description gets
            // a 22dp bottom margin instead.
            if (recommendStudentVO.showChatIcon == 0 && recommendStudentVO.showPhoneIcon == 0) {
                findViewById(R.id.ll_recommendPhoneChat).setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) tv_studentRecommendDesc.getLayoutParams()).bottomMargin = DensityUtil.dip2px(this, 22);
            }

            // The title is the count followed by the 7-character "名学生实名推荐" and the pronoun, and
            // only the count is orange. Example: count 12 with "他" gives "12名学生实名推荐他", length 10,
            // so 0..2 is orange and 2..10 black.
            SpannableString ss = new SpannableString(teacherInfo.recommendInfo.recommendCount + "名学生实名推荐" + pronoun);
            // A two-character pronoun ("Ta") makes the suffix 9 characters, a one-character one
            // makes it 8; both offsets depend on that text.
            if (pronoun.length() == 2) {
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8200)), 0, ss.toString().length() - 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00)), ss.toString().length() - 9, ss.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8200)), 0, ss.toString().length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00)), ss.toString().length() - 8, ss.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tv_recommendTitle.setText(ss);
        }
    }

    /**
     * Same pattern as renderRecommend, for silk flags: an empty state with "我要赠送" (send one), or
     * the first sender's card with a coloured count title.
     */
    private void renderBanner() {
        TextView tv_bannerTitle = (TextView) findViewById(R.id.tv_bannerTitle);
        TextView tv_showAllBanner = (TextView) findViewById(R.id.tv_showAllBanner);

        // bannerInfo is read without a null check, so tag 1 must have set it before this runs.
        if (teacherInfo == null || teacherInfo.bannerInfo.banners.size() == 0) {
            tv_bannerTitle.setText("未获得锦旗");
            tv_showAllBanner.setText("我要赠送");
            tv_showAllBanner.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TeacherDetailActivityNew_v411.this.isLogin()) {
                        StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "banner_click");
                        // Unverified users get the verification dialog with no cancel handler;
                        // verified users who may send open the send screen with request code 273.
                        if (teacherInfo.bannerInfo.isAuthen != 1) {
                            DialogUtils.showFollowDialog(TeacherDetailActivityNew_v411.this, "提示", teacherInfo.bannerInfo.authenHintText, "立即去特权认证", "取消", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (v.getTag() instanceof Dialog) {
                                        Dialog dialog = (Dialog) v.getTag();
                                        dialog.dismiss();
                                        ActivityLauncher.openWebPage(TeacherDetailActivityNew_v411.this, teacherInfo.bannerInfo.authenLink, "特权认证");
                                    }
                                }
                            }, null);
                        } else if (teacherInfo.bannerInfo.isCanSend == 1) {
                            // The send screen receives the flag price and teacher name from
                            // bannerInfo.
                            ActivityLauncher.openSendSilkFlagForResult(TeacherDetailActivityNew_v411.this, teacherId, teacherInfo.bannerInfo.price, teacherInfo.teacherName, 273);
                        } else {
                            showToast(teacherInfo.bannerInfo.btnHintText);
                        }
                    } else {
                        redirectToLoginInput();
                    }
                }
            });
            findViewById(R.id.block_banner).setVisibility(View.GONE);
        } else {
            findViewById(R.id.block_banner).setVisibility(View.VISIBLE);
            tv_showAllBanner.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StaticLogUtils.logEventWithParam(TeacherDetailActivityNew_v411.this, "teacher_detail", "banner_list_click", "teacherid", "" + teacherId);
                    ActivityLauncher.openSilkFlagForResult(TeacherDetailActivityNew_v411.this, teacherId, 102);
                }
            });

            // Only the first flag is shown; the full list opens with request code 102.
            final SilkFlagVO bannerVO = teacherInfo.bannerInfo.banners.get(0);
            RoundedImageView iv_bannerStudentIcon = (RoundedImageView) findViewById(R.id.iv_bannerStudentIcon);
            TextView tv_bannerStudentName = (TextView) findViewById(R.id.tv_bannerStudentName);
            TextView tv_bannerStudentSchoolAndGrade = (TextView) findViewById(R.id.tv_bannerStudentSchoolAndGrade);
            View view1 = (ImageView) findViewById(R.id.iv_banner);
            TextView tv_studentBannerDesc = (TextView) findViewById(R.id.tv_studentBannerDesc);

            // Three colour ranges: pronoun plus "获赠" in black, the count in orange, and the
            // trailing "面锦旗" (3 characters) in black. Example: "他获赠5面锦旗" colours 0..3, 3..4 and
            // 4..7.
            SpannableString ss = new SpannableString(pronoun + "获赠" + teacherInfo.bannerInfo.bannerCount + "面锦旗");
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00)), 0, getPronounSpanEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff8200)), getPronounSpanEnd(), ss.toString().length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00)), ss.toString().length() - 3, ss.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_bannerTitle.setText(ss);
            imageLoader.loadImage(BitmapUtil.getThumbnailUrl(bannerVO.studentHeadPic, smallHeadSize, smallHeadSize), iv_bannerStudentIcon, R.drawable.default_head_square_64, null);
            tv_bannerStudentName.setText(bannerVO.studentName + "（已学习" + bannerVO.finishCourseCount + "小时）");

            StringBuilder schoolGrade = new StringBuilder(bannerVO.school);
            if (!StringUtil.isEmpty(schoolGrade.toString()) && !StringUtil.isEmpty(bannerVO.gradeName)) {
                schoolGrade.append("·");
            }
            schoolGrade.append(bannerVO.gradeName);
            tv_bannerStudentSchoolAndGrade.setText(schoolGrade.toString());

            tv_studentBannerDesc.setText(bannerVO.content);
        }
    }

    /**
     * End of the black lead-in: the pronoun's length plus the two characters of "获赠". Example: "他"
     * gives 1 - 1 + 3 = 3, and "Ta" gives 4.
     */
    private int getPronounSpanEnd() {
        return pronoun.length() - 1 + 3;
    }

    /**
     * Shows the bottom bar and wires contact and follow. Labels use pronoun, so this must run
     * after renderHeader; follow state comes from teacherInfo.isMyContacts.
     */
    private void bindContactButtons() {
        bottomBar.setVisibility(View.VISIBLE);
        LinearLayout ll_contactTeacher = (LinearLayout) findViewById(R.id.ll_contactTeacher);
        TextView tv_contactDesc = (TextView) findViewById(R.id.tv_contactDesc);
        LinearLayout ll_attentionTeacher = (LinearLayout) findViewById(R.id.ll_attentionTeacher);
        attentionIcon = (ImageView) findViewById(R.id.iv_attention);
        attentionText = (TextView) findViewById(R.id.tv_attentionDesc);
        tv_contactDesc.setText("联系" + pronoun);
        attentionText.setText("关注" + pronoun);
        // Following shows the "已关注" (following) icon, text and colour; otherwise the "关注" plus
        // pronoun text set above is kept with the follow colour.
        if (teacherInfo.isMyContacts == 1) {//已关注
            attentionIcon.setImageDrawable(getResources().getDrawable(R.drawable.teacherdetail_unattention));
            attentionText.setText("已关注");
            ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.teacherdetailtextcolor_bluetogray));
            attentionText.setTextColor(csl);
        } else {//未关注
            attentionIcon.setImageDrawable(getResources().getDrawable(R.drawable.teacherdetail_attention));
            ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.teacherdetailtextcolor_graytoblue));
            attentionText.setTextColor(csl);
        }
        ll_contactTeacher.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "contact_click");
                if (isLogin()) {
                    ActivityLauncher.openChatWithTypeAndMobile(TeacherDetailActivityNew_v411.this, teacherId + "", teacherInfo.teacherName, 1, true);
                } else {
                    redirectToLoginInput();
                }
            }
        });
        ll_attentionTeacher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticLogUtils.logPageEvent(TeacherDetailActivityNew_v411.this, "teacher_detail", "follow_click");
                if (isLogin()) {
                    // Following needs login; the toggle itself goes through request tag 4, and
                    // updateUi redraws the button from the reply.
                    requestData(4);
                } else {
                    redirectToLoginInput();
                }
            }
        });
    }

    /**
     * The loading indicator for this page cannot be dismissed by the user.
     */
    @Override
    public boolean isProgressbarCouldCancel() {
        return false;
    }

    /**
     * 初始化底部输入栏
     */
    private void initInputBar() {
        //聊天消息底部输入栏
        inputBar = (LinearLayout) findViewById(R.id.ll_bottom_input);
        inputBarContainer = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
        inputRow = (RelativeLayout) findViewById(R.id.rl_message);
        messageInput = (PasteEditText) findViewById(R.id.et_message);
        emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
        sendButton = (Button) findViewById(R.id.btn_send);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        expressionPager = (ViewPager) findViewById(R.id.vp_expression);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
        categoryScroll = (HorizontalScrollView) findViewById(R.id.hsv);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category);

        // 动态表情按钮监听
        emoticonNormalIcon.setOnClickListener(this);
        // The emoticon toggle and send button are handled by the activity's own onClick.
        emoticonCheckedIcon.setOnClickListener(this);
        // 发送按钮监听
        sendButton.setOnClickListener(this);

        // The bar starts in text mode with the emoticon panel closed.
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.GONE);
        inputRow.setBackgroundResource(R.drawable.input_bar_bg_normal);
        inputRow.requestFocus();

        // The field's background follows its focus: the active style while focused, the normal one
        // otherwise.
        messageInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    messageInput.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    messageInput.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }

            }
        });
        // Tapping the text field closes the emoticon panel and brings back the emoticon button, so
        // keyboard and panel are never open together.
        messageInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inputRow.setBackgroundResource(R.drawable.input_bar_bg_active);
                moreLayout.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
            }
        });

        // The bar starts hidden; hideInputBar also makes bottomBar visible.
        hideInputBar();
    }

    /**
     * Turns off the base class's translucent mode for this screen.
     */
    @Override
    public boolean isTranslucentEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Handles the input bar's three buttons: open the emoticon panel, close it and return to
        // the keyboard, or send.
        switch (v.getId()) {
            case R.id.iv_emoticons_normal: // 切换到表情页面
                hideSoftInput();
                // The panel opens 300 ms after the keyboard is asked to hide, so the two are not
                // shown at the same moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inputBar != null && inputBar.getVisibility() != View.VISIBLE) {
                            inputBar.setVisibility(View.VISIBLE);
                        }
                        moreLayout.setVisibility(View.VISIBLE);
                        emoticonNormalIcon.setVisibility(View.GONE);
                        emoticonCheckedIcon.setVisibility(View.VISIBLE);
                        faceContainer.setVisibility(View.VISIBLE);
                    }
                }, 300);
                break;
            case R.id.iv_emoticons_checked: // 点击隐藏表情选择框
                // Closing the panel brings the keyboard back for typing.
                moreLayout.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                showSoftInput();
                break;
            case R.id.btn_send: // 点击发送按钮(发文字和表情)
                // The raw text goes to sendComment, which trims it and ignores empty input.
                String text = messageInput.getText().toString();
                sendComment(text);
                break;
            default:
                break;
        }
    }

    /**
     * Posts a comment, or a reply when replyCommentId is set, on the dynamic at replyDynamicIndex.
     * Empty or whitespace-only text does nothing. -1 means no dynamic was chosen, and then only a
     * toast is shown.
     */
    private void sendComment(String content) {
        if (content.trim().length() > 0) {
            if (replyDynamicIndex == -1) {
                showToast("请选择");
                return;
            }

            // The bar is closed and the field cleared before the request, so a failed post loses
            // the typed text.
            hideInputBar();
            messageInput.setText("");

            // The thread id is read by the stored index at send time; the reply target is
            // replyCommentId as set in onCommentClick.
            DynamicActions.postComment(TeacherDetailActivityNew_v411.this, true, teacherInfo.commentDynamicVO.dynamicVOs.get(replyDynamicIndex).threadId, replyCommentId, content.trim(), new DynamicActions.CommentCallback() {
                @Override
                public void onCommentResult(JSONObject jsonObject) {
                    if (jsonObject == null) return;
                    if (jsonObject.optInt("status") == 200) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        // The reply is applied to the post at the stored index; if the index was
                        // reset in the meantime, only the redraw and toast logic below runs.
                        if (dataObj != null && replyDynamicIndex > -1) {
                            DynamicVO vo = teacherInfo.commentDynamicVO.dynamicVOs.get(replyDynamicIndex);
                            // If the quoted comment was deleted on the server, it is also removed
                            // locally, guarded by a bounds check, and no new comment is added.
                            if (dataObj.optInt("quoteCommentIsDel") == 1) {
                                showToast("亲，引用评论已删除");
                                if (replyCommentIndex > -1 && vo.commentList != null && vo.commentList.size() > replyCommentIndex) {
                                    vo.commentList.remove(replyCommentIndex);
                                }
                            } else {
                                JSONArray jsonArray = dataObj.optJSONArray("commentList");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    List<DynamicVO.CommentVO> commentList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DynamicVO.CommentVO commentVO = DynamicVO.CommentVO.buildFromJsonObject(jsonArray.optJSONObject(i));
                                        if (commentVO != null) {
                                            // A returned reply takes its quoted user's name from
                                            // the local comment at replyCommentIndex.
                                            if (commentVO.haveQuoteComment == 1 && replyCommentIndex > -1) {
                                                commentVO.quoteCommentUserName = vo.commentList.get(replyCommentIndex).userName;
                                            }
                                            // New comments are stamped with the current user's id
                                            // so onCommentClick later recognises them as your own:
                                            // 0 if the id cannot be parsed, -1 when no user info
                                            // is present.
                                            long commentUserId = 0;
                                            try {
                                                commentUserId = Long.parseLong(MyApplication.getInstance().getUserInfo().userID);
                                            } catch (Exception e) {
                                            }

                                            if (MyApplication.getInstance().getUserInfo() == null) {
                                                commentUserId = -1;
                                            }
                                            commentVO.userId = commentUserId;
                                            commentList.add(commentVO);
                                        }
                                    }

                                    if (commentList != null && commentList.size() > 0) {
                                        vo.commentList.addAll(commentList);
                                    }
                                }
                            }
                        }

                        // The index is saved before reset, then used to reload the full post and
                        // copy the server state into the same object.
                        int tmpThreadIndex = replyDynamicIndex;

                        replyDynamicIndex = -1;
                        replyCommentIndex = -1;
                        replyCommentId = -1;

                        renderDynamics(); // re-render
                        // The reload is skipped when no post index was stored.
                        if (tmpThreadIndex > -1) {
                            DynamicActions.loadDynamicDetail(TeacherDetailActivityNew_v411.this, false, teacherInfo.commentDynamicVO.dynamicVOs.get(tmpThreadIndex).threadId, new DynamicActions.DetailCallback() {
                                @Override
                                public void onDetailResult(JSONObject jsonObject) {
                                    if (jsonObject != null) {
                                        if (jsonObject.optInt("status") == 200) {
                                            JSONObject dataJson = jsonObject.optJSONObject("data");
                                            if (dataJson != null) {
                                                if (dataJson.optInt("threadIsDel") == 1) {
                                                    showToast(R.string.dynamic_has_been_deleted_hint_text);
                                                } else {
                                                    JSONObject threadInfoJsonObject = dataJson.optJSONObject("threadInfo");

                                                    DynamicVO newDynamicVO = DynamicVO.buildFromJsonObject(threadInfoJsonObject);
                                                    if (newDynamicVO != null) {
                                                        DynamicVO vo = teacherInfo.commentDynamicVO.dynamicVOs.get(tmpThreadIndex);
                                                        if (vo != null) {
                                                            vo.copyValue(newDynamicVO);
                                                            DynamicActions.refreshDynamicsWithoutPosition(TeacherDetailActivityNew_v411.this, vo);
                                                        }
                                                        renderDynamics();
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
            });
        }
    }

    /**
     * 判断输入栏是否显示
     */
    public boolean isInputBarVisible() {
        // Reads inputBar, so it may only be called after initInputBar has run.
        return inputBar.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示输入栏，点击了“回复”
     */
    public void showInputBar() {
        // The input bar replaces the bottom contact bar; the more area opens with the emoticon
        // panel still closed.
        bottomBar.setVisibility(View.GONE);
        inputBar.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.GONE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
    }

    /**
     * 隐藏输入栏
     */
    public void hideInputBar() {
        // Always restores the bottom bar, but skips the keyboard and panel work when the input bar
        // is already gone, which makes frequent calls from scroll and touch cheap.
        if (bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        if (inputBar.getVisibility() != View.GONE) {
            inputBar.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0); // 隐藏软键盘
            moreLayout.setVisibility(View.GONE);
            emoticonCheckedIcon.setVisibility(View.GONE);
            emoticonNormalIcon.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Request codes 101 and 102 come from the full recommend and flag lists, 272 and 273 from the
     * recommend and send forms. Each sets a refresh flag so the next tag-1 response redraws only
     * its section.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:// 老师的推荐消息类表页返回
                    if (data != null) {
                        // Flags are read from extras, and tag 1 is requested only when the list
                        // reports a delete or a change.
                        deleteRefreshFlag = data.getBooleanExtra("deleteFlag", false);
                        recommendRefreshFlag = data.getBooleanExtra("refreshFlag", false);
                        if (deleteRefreshFlag || recommendRefreshFlag) {
                            requestData(1);//刷新数据
                        }
                    }
                    break;
                case 102:// 老师的送锦旗消息类表页返回
                    if (data != null) {
                        bannerDeleteFlag = data.getBooleanExtra("deleteFlag", false);
                        bannerRefreshFlag = data.getBooleanExtra("refreshFlag", false);
                        if (bannerDeleteFlag || bannerRefreshFlag) {
                            requestData(1);//刷新数据
                        }
                    }
                    break;
                case 272:// 我要推荐，生成推荐的返回
                    // The flag is always set, but tag 1 is requested only when the list was empty,
                    // so the section can leave its empty state; otherwise the flag stays set until
                    // the next tag-1 success clears it.
                    recommendRefreshFlag = true;
                    if (teacherInfo.recommendInfo.recommendStudents.size() == 0) {
                        requestData(1);
                    }
                    break;
                case 273:// 我要赠送，送锦旗的返回
                    bannerRefreshFlag = true;
                    if (teacherInfo.bannerInfo.banners.size() == 0) {
                        requestData(1);
                    }
                    break;
            }
        }
    }
}
