/*
 * Shows one teacher's profile as a two-screen pull layout: a scrolling header with the profile,
 * course offers and counters, and a footer that holds either a comment fragment or a dynamic
 * fragment. Data arrives through a chain that starts in onCreate. The page request binds the
 * header, the specialist review, the detail blocks and the contact bar, and then asks for the
 * course part. When the course part succeeds it asks for the banner and recommendation counts.
 * Each response is dispatched in updateUi by request type and merged into the shared teacherDetail
 * object, which the later click handlers read. The header's scroll position drives the toolbar
 * colour and title, and the pull layout asks this activity whether a drag may cross between the
 * two screens.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.CustomScrollView;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.ExpandableTextView.OnExpandStateChangeListener;
import com.galravo.enjoystudy.widget.KeyboardListenRelativeLayout;
import com.galravo.enjoystudy.widget.RiseNumberTextView.RiseNumberTextView;
import com.galravo.enjoystudy.widget.TeacherDetailLayout;
import de.hdodenhof.circleimageview.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.AttentionStore;
import unnamed.BitmapBlur;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;
import unnamed.TeacherCommentFragment;
import unnamed.TeacherDynamicFragment;
import unnamed.TeacherTopBannerAdapter;
import unnamed.ViewLocationUtil;

/**
 * Serves as the click listener for the two footer tabs and as the pull layout's callback, both for
 * deciding whether a drag may cross screens and for reporting screen changes.
 */
public class TeacherDetailActivityNew extends TransStatusBarBaseActivity implements
        OnClickListener, TeacherDetailLayout.OnPullListener, TeacherDetailLayout.OnContentChangeListener {
    /**
     * Tracks which footer fragment is active. canPullPastTab treats a null value and NONE alike
     * and allows the pull.
     */
    enum TabType {
        DYNAMIC, COMMENT, NONE
    }
    private TeacherDetailLayout pullLayout;// 滑盖
    private CustomScrollView scrollView;// 滑盖部分的scroll
    /**
     * This is the scroll view's single content child. isScrolledToBottom compares the scroll
     * position against its height.
     */
    private LinearLayout scrollContent;// 滑盖部分的内容

    TextView commentTabText; // 评论
    TextView dynamicTabText; // 动态
    View commentLine;// 评论下面的线
    View dynamicLine; // 动态下面的线

    LinearLayout courseContainer;
    TextView middleHintText;
    View statusBarView;
    TextView attentionText;
    ImageView attentionIcon;
    View bottomBar;

    /**
     * Read from the intent extra "teacherId" in initViews and left at 0 when the extra is missing.
     * Every request type sends it, as a decimal string for the profile parts and as a long for the
     * follow toggle.
     */
    long teacherId = 0L;

    /**
     * 116dp converted to pixels. It is the scroll distance at which the toolbar becomes fully
     * opaque and shows the teacher's name.
     */
    int headerHeight;// 头部高度

    /**
     * Set the first time the footer screen appears, so the comment fragment is shown automatically
     * only on that first entry.
     */
    private boolean commentShown = false;

    AsyncImgLoadEngine imgLoader;

    private TeacherCommentFragment commentFragment;

    private TeacherDynamicFragment dynamicFragment;

    /**
     * Scroll positions saved when an expandable block opens, so collapsing it can scroll back
     * there. Each block has its own field, so one block's position never overwrites another's.
     */
    private int expScrollY = 0;
    private int traitScrollY = 0;
    private int successCaseScrollY = 0;
    private int honorScrollY = 0;

    /**
     * Built from the page response and then extended in place by the course and banner responses.
     * It is null until the first page response succeeds, which is why the scroll listener,
     * bindTeacherHeader and showDynamicFragment check it.
     */
    TeacherDetailVO teacherDetail;

    RelativeLayout courseExpLayout;
    /**
     * Set from the page response's shareNode string just before the share button is added, so it
     * is filled by the time that button exists.
     */
    ShareVO shareInfo;

    /**
     * Eleven star images indexed by teacher level. Levels 1 to 10 map to index level-1, anything
     * above 10 maps to index 10, and 0 or below falls back to index 0 (see bindTeacherHeader).
     */
    private int[] starResIds = new int[] { R.drawable.homepage_star_one,
            R.drawable.homepage_star_two, R.drawable.homepage_star_three,
            R.drawable.homepage_star_four, R.drawable.homepage_star_five,
            R.drawable.homepage_star_six, R.drawable.homepage_star_seven,
            R.drawable.homepage_star_eight, R.drawable.homepage_star_nine,
            R.drawable.homepage_star_ten, R.drawable.homepage_star_super, };

    /**
     * Chosen from teacherDetail.sex in bindContactAndAttention and reused in the follow texts in
     * updateUi. It is empty until then.
     */
    String pronoun = "";

    /**
     * Null until a footer tab is first shown. canPullPastTab reads it to decide which fragment's
     * scroll offset counts.
     */
    private TabType currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail_activity_new);

        // Views must be looked up before bindListeners attaches to them. The progress bar is shown
        // before the first request so that the page branch in updateUi can hide it.
        initViews();
        bindListeners();
        showProgressBar();
        requestData(REQUEST_TYPE_PAGE);
    }

    @Override
    public boolean isProgressbarCouldCancel() {
        // Returns false, so the progress shown while the page loads is reported as not
        // cancellable.
        return false;
    }

    /**
     * Request type codes that requestData sends out and updateUi switches on. Each request type
     * must have its own distinct value.
     */
    private static final int REQUEST_TYPE_PAGE = 0;
    private static final int REQUEST_TYPE_SAVE_CONTACTS_FOLLOW = 3;
    private static final int REQUEST_TYPE_GET_COURSE_GENERAL = 1;
    private static final int REQUEST_TYPE_GET_BANNER_RECOMMEND = 2;
    private static final int REQUEST_TYPE_COMMENT_NUMBER = 103;

    /**
     * Builds one request per type from the base params bundle, the shared network handler and the
     * host prefix. Every type turns off the attached auth id. The profile parts and the comment
     * count go out as POST with teacherID as a decimal string. The follow toggle goes out as GET
     * with the id as a long.
     */
    protected void requestData(int type) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (type) {
        case REQUEST_TYPE_PAGE:
            // First step of the page chain. Its response binds the header and, on success,
            // triggers the course-part request.
            bundle.putString("teacherID", teacherId + "");
            String urlBase = host
                    + "/v3/student/teacher/detailv4";
            request.setNeedAttachedAuthId(false);
            request.requestPost(urlBase, REQUEST_TYPE_PAGE, bundle, null,
                    handler);
            break;
        case REQUEST_TYPE_GET_COURSE_GENERAL:
            bundle.putString("teacherID", teacherId + "");
            urlBase = host + "/v3/student/teacher/detailpart2v4";
            request.setNeedAttachedAuthId(false);
            request.requestPost(urlBase, REQUEST_TYPE_GET_COURSE_GENERAL,
                    bundle, null, handler);
            break;
        case REQUEST_TYPE_GET_BANNER_RECOMMEND:
            bundle.putString("teacherID", teacherId + "");
            urlBase = host + "/v3/student/teacher/detailpart3v4";
            request.setNeedAttachedAuthId(false);
            request.requestPost(urlBase, REQUEST_TYPE_GET_BANNER_RECOMMEND,
                    bundle, null, handler);
            break;
        case REQUEST_TYPE_SAVE_CONTACTS_FOLLOW:
            // The save type is the current isMyContacts value, so this call needs teacherDetail to
            // be loaded. The local flag is flipped only in updateUi, after the server answers with
            // status 200.
            bundle.putLong("json_prefixcontactID", teacherId);
            bundle.putInt("json_prefixsaveType",
                    teacherDetail.isMyContacts);
            urlBase = host + "/v3/message/savecontactsfollow";
            request.setNeedAttachedAuthId(false);
            request.requestGet(urlBase, REQUEST_TYPE_SAVE_CONTACTS_FOLLOW,
                    bundle, null, handler);
            break;

        case REQUEST_TYPE_COMMENT_NUMBER:
            bundle.putString("teacherID", teacherId + "");
            urlBase = host + "/v3/student/teacher/detailpart4V4";
            request.setNeedAttachedAuthId(false);
            request.requestPost(urlBase, REQUEST_TYPE_COMMENT_NUMBER, bundle,
                    null, handler);
            break;
        }

    }

    /**
     * bottomBar is assigned only in bindContactAndAttention. This method and showBottomBar
     * therefore need the page data bound first, or the field is still null.
     */
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the toolbar fully transparent with white title text. The header scroll listener later
     * blends its background in.
     */
    @Override
    public void initNaviTitle() {
        super.initNaviTitle();

        if (mToolbar != null) {
            mToolbar.setBackgroundColor(0x00000000);
            mToolbar.setTitleTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Fills the fields the share dialog reads, with score type set to the fixed tag and the h5 url
     * mirroring the share link, then opens the dialog at screen width.
     */
    @Override
    public void onRightNaviBtnClick(View view) {
        super.onRightNaviBtnClick(view);
        shareInfo.scoreType = "teacher_detail";
        shareInfo.h5url = shareInfo.link;
        DialogUtils.showScoreShareDialog(this, mScreenWidth, shareInfo.title,
                shareInfo.desc, shareInfo.imgUrl, shareInfo.link,
                shareInfo.scoreType, "teacher_detail");
    }

    /**
     * Replaces the base behaviour completely: it only sets the back icon and does not call super.
     */
    @Override
    public void setNaviLeftBackButton() {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.back_icon);
        }
    }

    /**
     * Registers this activity with the pull layout for drag decisions and screen changes, with
     * both tab buttons for clicks, and with the scroll view through a listener that fades the
     * toolbar in.
     */
    private void bindListeners() {
        pullLayout.setOnPullListener(this);
        pullLayout.setOnContentChangeListener(this);
        findViewById(R.id.tab_comment).setOnClickListener(this);
        findViewById(R.id.tab_dynamic).setOnClickListener(this);
        scrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScroll(float scrollY) {
                // Gives the fraction of the header scrolled away. For example, scrollY 174 with
                // headerHeight 348 gives 0.5. The value exceeds 1 once the scroll passes the
                // header.
                float alpha = (float) scrollY / headerHeight;
                // Values below 0.05 are clamped to 0.
                if (alpha < 0.05) {
                    alpha = 0f;
                }
                // The name appears only after the whole header has scrolled away. teacherDetail
                // may still be null before the page loads, hence the check.
                if (alpha >= 1f && teacherDetail != null) {
                    setNaviHeadTitle(teacherDetail.teacherName);
                } else {
                    setNaviHeadTitle("");
                }

                // Above 0.4 the background blends from the transparent version to the opaque
                // version of the same blue, with alpha capped at 1 first. A fraction of 0.5 gives
                // alpha 127, so the colour is 0x7F2897F2. At 0.4 or below the bar stays fully
                // transparent, so it appears with a jump to about 41% opacity, since
                // (int)(0.41*255) is 104.
                if (alpha > 0.4) {
                    int blendColor = blendColor(alpha > 1 ? 1 : alpha,
                            0x002897F2, 0xFF2897F2);
                    mToolbar.setBackgroundColor(blendColor);
                    // The status bar placeholder is GONE below KitKat, so it is coloured only when
                    // it is part of the layout.
                    if (statusBarView.getVisibility() != View.GONE) {
                        statusBarView.setBackgroundColor(blendColor);
                    }
                } else {
                    int blendColor = 0x002897F2;
                    mToolbar.setBackgroundColor(blendColor);
                    if (statusBarView.getVisibility() != View.GONE) {
                        statusBarView.setBackgroundColor(blendColor);
                    }
                }
            }
        });
    }

    /**
     * Reads the teacher id and caches the header height and the views that the tabs and scrolling
     * use. It also hooks keyboard hiding and sizes the status bar placeholder.
     */
    private void initViews() {
        imgLoader = AsyncImgLoadEngine.getInstance();
        teacherId = getIntent().getLongExtra("teacherId", 0);

        headerHeight = DensityUtil.dip2px(this, 116);

        pullLayout = (TeacherDetailLayout) findViewById(R.id.teacherDetailLayout);
        scrollView = (CustomScrollView) findViewById(R.id.header);
        scrollContent = (LinearLayout) scrollView.getChildAt(0);
        commentTabText = (TextView) findViewById(R.id.tv_comment);
        dynamicTabText = (TextView) findViewById(R.id.tv_dynamic);
        commentLine = findViewById(R.id.line_comment);
        dynamicLine = findViewById(R.id.line_dynamic);
        courseContainer = (LinearLayout) findViewById(R.id.ll_CourseContainer);
        middleHintText = (TextView) findViewById(R.id.tv_middleHint);

        KeyboardListenRelativeLayout rlContent = (KeyboardListenRelativeLayout) findViewById(R.id.rlContent);
        // When the keyboard closes, the dynamic fragment's input bar is hidden as well. This
        // happens only while its more layout is GONE, so an open extra panel keeps the bar up.
        rlContent
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
                    @Override
                    public void onKeyboardStateChanged(int state) {
                        // -2 为键盘收起
                        if (state == KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE && dynamicFragment != null
                                && dynamicFragment.getMoreLayout()
                                        .getVisibility() == View.GONE) {
                            dynamicFragment.hideInputBar();
                        }
                    }
                });

        statusBarView = findViewById(R.id.statusbar);
        // From KitKat on, the placeholder is shown at the status bar's height, and the middle view
        // grows from 48dp by the same amount. This matches isTranslucentEnabled. On older versions
        // the placeholder is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams statusBarLayoutParams = (RelativeLayout.LayoutParams) statusBarView
                    .getLayoutParams();
            statusBarLayoutParams.height = getStatusBarHeight();

            View middleView = findViewById(R.id.middleView);
            LinearLayout.LayoutParams middleLayoutParams = (LinearLayout.LayoutParams) middleView
                    .getLayoutParams();
            middleLayoutParams.height = DensityUtil.dip2px(this, 48)
                    + getStatusBarHeight();
        } else {
            statusBarView.setVisibility(View.GONE);
        }

    }

    /**
     * Highlights the comment tab with blue text and a visible underline, and dims the dynamic tab.
     * INVISIBLE keeps the underline's space, so the tab height does not change when switching.
     */
    private void selectCommentTab() {
        commentTabText
                .setTextColor(getResources().getColor(R.color.font_blue));
        commentLine.setVisibility(View.VISIBLE);

        dynamicTabText.setTextColor(getResources().getColor(R.color.color_00));
        dynamicLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Linearly interpolates each ARGB channel separately. Channels are taken out of the long with
     * shifts and masks, and each channel's step is truncated toward zero by the int cast. Example:
     * fraction 0.5 from 0x002897F2 to 0xFF2897F2 gives alpha 0 + (int)(127.5) = 127 with the other
     * channels unchanged, so the result is 0x7F2897F2. An alpha of 0x80 or more makes the result a
     * negative int, but the colour bits are still correct. The only caller caps fraction at 1.
     */
    public int blendColor(float fraction, long startValue, long endValue) {
        long startA = (startValue >> 24) & 0xff;
        long startR = (startValue >> 16) & 0xff;
        long startG = (startValue >> 8) & 0xff;
        long startB = startValue & 0xff;

        long endA = (endValue >> 24) & 0xff;
        long endR = (endValue >> 16) & 0xff;
        long endG = (endValue >> 8) & 0xff;
        long endB = endValue & 0xff;

        return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
                | (int) ((startR + (int) (fraction * (endR - startR))) << 16)
                | (int) ((startG + (int) (fraction * (endG - startG))) << 8)
                | (int) ((startB + (int) (fraction * (endB - startB))));
    }

    /**
     * Mirror of selectCommentTab: highlights the dynamic tab and dims the comment tab, keeping the
     * unused underline's space.
     */
    private void selectDynamicTab() {
        commentTabText.setTextColor(getResources()
                .getColor(R.color.color_00));
        commentLine.setVisibility(View.INVISIBLE);

        dynamicTabText.setTextColor(getResources().getColor(R.color.font_blue));
        dynamicLine.setVisibility(View.VISIBLE);

    }

    /**
     * Tells the pull layout that the header can be pulled past once its visible bottom edge
     * reaches the end of the content, that is, when scrollY plus the viewport height is at least
     * the content height. For example, content 2000 with viewport 1200 needs scrollY 800.
     */
    @Override
    public boolean isScrolledToBottom(MotionEvent ev) {
        return scrollView.getScrollY() + scrollView.getHeight() >= scrollContent
                .getHeight();
    }

    /**
     * Lets a drag on the footer move back to the header only when the active tab's list sits at
     * its top, with an offset of 0. When no tab is set yet, or the active fragment has not been
     * created, the drag is allowed.
     */
    @Override
    public boolean canPullPastTab(MotionEvent ev) {
        if (currentTab != null) {
            if (currentTab == TabType.COMMENT) {
                if (commentFragment != null
                        && commentFragment.getListScrollOffset() > 0) {
                    // 评论下面的listview有滚动，禁止拉下
                    return false;
                } else {
                    // 评论listview没有滚动，允许拉下
                    return true;
                }
            } else if (currentTab == TabType.DYNAMIC) {
                if (dynamicFragment != null
                        && dynamicFragment.getScrollOffset() > 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Switches the middle hint text to match the screen. Entering the footer shows the comment
     * fragment only the first time; later entries keep whichever tab the user chose. Leaving the
     * footer hides the dynamic fragment's input bar.
     */
    @Override
    public void onScreenChanged(int targetScreen) {
        // 12 为底部屏幕，首次进入时显示评论
        if (targetScreen == TeacherDetailLayout.SCREEN_FOOTER) {
            middleHintText.setText("下拉返回上一页");
            if (!commentShown) {
                showCommentFragment();
                currentTab = TabType.COMMENT;
            }
            commentShown = true;
        } else {
            middleHintText.setText("继续拖动，查看动态和评论");
            if (dynamicFragment != null) {
                dynamicFragment.hideInputBar();
            }
        }
    }

    /**
     * Tab clicks switch the visible fragment, currentTab and the highlight together. Going to
     * comments also closes the dynamic fragment's input bar and resets its emoticonShown field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_comment:
            showCommentFragment();
            currentTab = TabType.COMMENT;
            selectCommentTab();
            if (dynamicFragment != null) {
                dynamicFragment.hideInputBar();
                dynamicFragment.emoticonShown = false;
            }
            break;
        case R.id.tab_dynamic:
            showDynamicFragment();
            currentTab = TabType.DYNAMIC;
            selectDynamicTab();
            break;
        }
    }

    /**
     * On the footer, back first closes an open emoticon panel, and the next press slides back to
     * the header. Only on the header does back leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (pullLayout.getCurrentScreen() == TeacherDetailLayout.SCREEN_FOOTER) {
            if (dynamicFragment != null && dynamicFragment.isEmoticonShown()) {
                dynamicFragment.hideInputBar();
            } else {
                pullLayout.scrollToHeader();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches responses by request type. A non-200 status shows the server message and ends the
     * chain at that step. A JSON parse failure is logged, and for the page request the progress
     * bar is hidden.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int requestType,
            String url, Bundle param, String result, boolean isSuccess) {
        // The base class runs first. The switch below parses result as JSON whatever isSuccess is,
        // so a body that is not JSON lands in the JSONException branch.
        super.updateUi(baseResult, requestType, url, param, result, isSuccess);
        if (this == null || isFinishing()) {
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            switch (requestType) {
            case REQUEST_TYPE_PAGE:
                // The progress bar is hidden before the status check, so it also goes away when
                // the server reports an error.
                hideProgressBar();
                if (json.optInt("status") == 200) {
                    JSONObject jsonData = json.optJSONObject("data");
                    shareInfo = ShareVO.buildFromJson(jsonData
                            .optString("shareNode"));
                    // The share button is added only here, after shareInfo is set, so
                    // onRightNaviBtnClick has data to read.
                    setNaviRightButton(R.drawable.homepage_share, "分享");
                    teacherDetail = TeacherDetailVO
                            .buildFromJson(jsonData);
                    // Order matters here. bindContactAndAttention sets pronoun and bottomBar, and
                    // the pull layout becomes visible only after the header is filled. The course
                    // request is chained from this branch, so teacherDetail exists when the course
                    // response merges into it.
                    bindTeacherHeader();
                    bindSuperTeacher();
                    bindTeacherDetails();
                    bindContactAndAttention();
                    pullLayout.setVisibility(View.VISIBLE);
                    requestData(REQUEST_TYPE_GET_COURSE_GENERAL);
                } else {
                    showToast(json.optString("message"));
                }
                break;

            case REQUEST_TYPE_GET_COURSE_GENERAL:
                if (json.optInt("status") == 200) {
                    JSONObject jsonData = json.optJSONObject("data");
                    // Merges the course and general fields into the existing teacherDetail instead
                    // of replacing it. bindCourses must run before bindCourseApply, because
                    // bindCourseApply counts the rows bindCourses added.
                    TeacherDetailVO.buildFromJsonCourseAndGeneral(
                            jsonData, teacherDetail);
                    bindCourses();
                    bindCourseApply();
                    // Last request of the chain; the banner response triggers nothing further.
                    requestData(REQUEST_TYPE_GET_BANNER_RECOMMEND);
                } else {
                    showToast(json.optString("message"));
                }
                break;
            case REQUEST_TYPE_GET_BANNER_RECOMMEND:
                if (json.optInt("status") == 200) {
                    JSONObject jsonData = json.optJSONObject("data");
                    // bindBannerAndRecommend skips whichever of these two objects is null.
                    teacherDetail.bannerInfo = TeacherDetailVO.BannerInfoVO
                            .buildFromJson(jsonData
                                    .optJSONObject("bannerInfo"));
                    teacherDetail.recommendInfo = TeacherDetailVO.RecommendInfoVO
                            .buildFromJson(jsonData
                                    .optJSONObject("recommendInfo"));
                    bindBannerAndRecommend();
                } else {
                    showToast(json.optString("message"));
                }
                break;
            case REQUEST_TYPE_SAVE_CONTACTS_FOLLOW: {
                if (json.optInt("status") == 200) {
                    // The flag flips only on a 200 reply. A value of 1 (following) becomes 0, and
                    // the follow label, icon and grey-to-blue text colour are restored. Any other
                    // value becomes 1, with the followed icon, label and blue-to-grey colour.
                    if (teacherDetail.isMyContacts == 1) {
                        teacherDetail.isMyContacts = 0;
                        attentionIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.teacherdetail_attention));
                        attentionText.setText("关注" + pronoun);
                        ColorStateList csl = ColorStateList.valueOf(getResources()
                                .getColor(R.color.teacherdetailtextcolor_graytoblue));
                        attentionText.setTextColor(csl);
                    } else {
                        teacherDetail.isMyContacts = 1;
                        // The follow confirmation dialog appears only when AttentionStore has no
                        // record for this teacher id string.
                        boolean isAdded = AttentionStore
                                .isAttended(this, teacherId + "");
                        if (!isAdded) {
                            DialogUtils
                                    .showFollowDialog(
                                            TeacherDetailActivityNew.this, "关注成功",
                                            "关注成功您可以在联系人中查看\n" + pronoun + ",并再次和"
                                                    + pronoun + "直接对话", "知道了", "", null,
                                            null);
                        }
                        attentionIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.teacherdetail_unattention));
                        ColorStateList csl = ColorStateList.valueOf(getResources()
                                .getColor(R.color.teacherdetailtextcolor_bluetogray));
                        attentionText.setTextColor(csl);
                        attentionText.setText("已关注");
                    }

                    // 如果成功，发送广播通知刷新数据
                    Intent intent = new Intent(
                            "NOTICE_UPDATE_DATA_ACTION");
                    sendBroadcast(intent);
                } else {
                    showToast(json.optString("message"));
                }
                break;
            }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (requestType == REQUEST_TYPE_PAGE) {
                hideProgressBar();
            }
        }
    }

    /**
     * Shows the bottom bar and picks the pronoun: the male value of sex gives one pronoun and
     * every other value the other. It then sets the follow button's style from isMyContacts and
     * wires the contact and follow clicks. Both clicks send users who are not logged in to login
     * input instead.
     */
    private void bindContactAndAttention() {
        bottomBar = findViewById(R.id.ll_bottom);
        bottomBar.setVisibility(View.VISIBLE);
        LinearLayout ll_contactTeacher = (LinearLayout) findViewById(R.id.ll_contactTeacher);
        TextView tv_contactDesc = (TextView) findViewById(R.id.tv_contactDesc);
        LinearLayout ll_attentionTeacher = (LinearLayout) findViewById(R.id.ll_attentionTeacher);
        attentionIcon = (ImageView) findViewById(R.id.iv_attention);
        attentionText = (TextView) findViewById(R.id.tv_attentionDesc);
        if (teacherDetail.sex.equals("男")) {
            pronoun = "他";
        } else {
            pronoun = "她";
        }
        tv_contactDesc.setText("联系" + pronoun);
        attentionText.setText("关注" + pronoun);
        // isMyContacts 1 means already followed. Any other value is shown as not followed.
        if (teacherDetail.isMyContacts == 1) {
            attentionIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.teacherdetail_unattention));
            attentionText.setText("已关注");
            ColorStateList csl = ColorStateList.valueOf(getResources()
                    .getColor(R.color.teacherdetailtextcolor_bluetogray));
            attentionText.setTextColor(csl);
        } else {
            attentionIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.teacherdetail_attention));
            ColorStateList csl = ColorStateList.valueOf(getResources()
                    .getColor(R.color.teacherdetailtextcolor_graytoblue));
            attentionText.setTextColor(csl);
        }

        ll_contactTeacher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    // Opens a chat using the teacher id as a string and the teacher's name, with
                    // the fixed arguments 1 and true.
                    ActivityLauncher.openChatWithTypeAndMobile(
                            TeacherDetailActivityNew.this, teacherId + "",
                            teacherDetail.teacherName, 1, true);
                } else {
                    redirectToLoginInput();
                }
            }
        });
        ll_attentionTeacher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    // The toggle request reads the current isMyContacts, and the button's look
                    // changes only when updateUi handles the reply.
                    requestData(REQUEST_TYPE_SAVE_CONTACTS_FOLLOW);
                } else {
                    redirectToLoginInput();
                }
            }
        });
    }

    /**
     * Shows the apply-now button only when courses are shown and there is either an experience
     * course or at least one course row. It depends on bindCourses having already filled
     * courseContainer.
     */
    private void bindCourseApply() {
        // Space left above the target block after the jump.
        final int dip_48 = DensityUtil.dip2px(this, 48);
        TextView tv_ljApply = (TextView) findViewById(R.id.tv_ljApply);
        if (teacherDetail.isShowCourse == 0) {
            return;
        } else {
            if (teacherDetail.isOpenExp == 0
                    && courseContainer.getChildCount() <= 0) {
                return;
            } else {
                tv_ljApply.setVisibility(View.VISIBLE);
                tv_ljApply.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(TeacherDetailActivityNew.this,
                                "teacher_detail_courseapply_immediately_click");
                        // The pull layout returns to the header first. The scroll is posted to the
                        // scroll view's queue so it runs after the current click handling, not in
                        // the middle of it.
                        pullLayout.scrollToHeader();
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The experience block takes priority over the course rows, and if
                                // neither exists no scroll happens. The target Y is the block's
                                // location from ViewLocationUtil minus 48dp.
                                if (teacherDetail.isOpenExp != 0) {
                                    scrollView.scrollTo(scrollView.getScrollX(),
                                            (int) ViewLocationUtil
                                                    .getViewY(courseExpLayout)
                                                    - dip_48);
                                } else {
                                    if (courseContainer.getChildCount() > 0) {
                                        scrollView
                                                .scrollTo(
                                                        scrollView.getScrollX(),
                                                        (int) ViewLocationUtil
                                                                .getViewY(courseContainer)
                                                                - dip_48);
                                    }
                                }
                            }
                        });
                    }
                });

            }
        }

    }

    /**
     * Fills the header from teacherDetail: avatar, name, subjects, brief intro, star image, three
     * animated counters, blurred background and avatar preview. It does nothing when teacherDetail
     * is null.
     */
    private void bindTeacherHeader() {
        if (teacherDetail != null) {
            // 老师头部
            CircleImageView iv_teacherIcon = (CircleImageView) findViewById(R.id.iv_teacherIcon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_teacherIcon
                        .getLayoutParams();
                // Pushes the avatar down by the status bar height, because the header sits under
                // the status bar from KitKat on. The height is added to the current margin, so
                // each call grows it.
                params.topMargin += getStatusBarHeight();
            }
            TextView tv_teacherName = (TextView) findViewById(R.id.tv_teacherName);
            TextView tv_teacherSubject = (TextView) findViewById(R.id.tv_teacherSubject);
            TextView tv_teacherDesc = (TextView) findViewById(R.id.tv_teacherDesc);
            ImageView iv_teacherStar = (ImageView) findViewById(R.id.iv_teacherStar);
            LinearLayout ll_shadow = (LinearLayout) findViewById(R.id.ll_shadow);
            RiseNumberTextView tv_jl = (RiseNumberTextView) findViewById(R.id.tv_jl);
            RiseNumberTextView tv_skscCount = (RiseNumberTextView) findViewById(R.id.tv_skscCount);
            RiseNumberTextView tv_studentCount = (RiseNumberTextView) findViewById(R.id.tv_studentCount);

            int dip_80 = DensityUtil.dip2px(this, 80);
            // Requests an 80dp square thumbnail of the head picture, with the default circle
            // avatar as placeholder.
            imgLoader.loadImage(BitmapUtil.getThumbnailUrl(teacherDetail.headPic, dip_80, dip_80),
                    iv_teacherIcon, R.drawable.circle_default_avater, null);
            tv_teacherName.setText(teacherDetail.teacherName);
            StringBuilder subjects = new StringBuilder();
            // Joins subject names with single spaces and no space after the last, so [A, B] gives
            // "A B". An empty or all-blank result hides the subject view instead of showing an
            // empty line.
            for (int i = 0; i < teacherDetail.subjects.size(); i++) {
                subjects.append(teacherDetail.subjects.get(i).subjectName);
                if (i != teacherDetail.subjects.size() - 1) {
                    subjects.append(" ");
                }
            }
            if (StringUtil.isEmpty(subjects.toString().trim())) {
                tv_teacherSubject.setVisibility(View.GONE);
            } else {
                tv_teacherSubject.setText(subjects.toString().trim());
            }
            tv_teacherDesc.setText(teacherDetail.briefIntro);

            // Maps the level to a star image: 0 or a negative level gives the first image, level 3
            // gives index 2, and level 12 gives index 10.
            if (teacherDetail.level > 10) {
                iv_teacherStar.setImageResource(starResIds[10]);
            } else if (teacherDetail.level > 0 && teacherDetail.level <= 10) {
                iv_teacherStar.setImageResource(starResIds[teacherDetail.level - 1]);
            } else {
                iv_teacherStar.setImageResource(starResIds[0]);
            }
            // Tapping the star opens the level intro URL as a web page with an empty title.
            iv_teacherStar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openWebPage(
                            TeacherDetailActivityNew.this,
                            teacherDetail.levelIntroUrl, "");
                }
            });

            // Each counter counts up to its value over 1000 ms. start is skipped while an
            // animation is already running, so a second bind does not restart it.
            tv_jl.withNumber(teacherDetail.schoolAge);
            tv_jl.setDuration(1000);
            if (!tv_jl.isRunning()) {
                tv_jl.start();
            }

            tv_skscCount.withNumber(teacherDetail.courseCount);
            tv_skscCount.setDuration(1000);
            if (!tv_skscCount.isRunning()) {
                tv_skscCount.start();
            }

            tv_studentCount.withNumber(teacherDetail.studentCount);
            tv_studentCount.setDuration(1000);
            if (!tv_studentCount.isRunning()) {
                tv_studentCount.start();
            }

            // 使用用户头像做老师头部背景
            View teacherBg = findViewById(R.id.fl_teacherBg);

            // The background URL is the head picture URL with "?blur" appended, and the processor
            // passes each loaded bitmap through BitmapBlur before it is used. zhuyebg is the
            // default drawable.
            imgLoader.loadBackground(teacherDetail.headPic + "?blur", teacherBg,
                    R.drawable.zhuyebg,
                    new AsyncImgLoadEngine.BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bmp) {
                            Bitmap bitmap = BitmapBlur.blur(bmp, 50, true);
                            return bitmap;
                        }
                    });
            ll_shadow.setBackgroundColor(getResources().getColor(
                    R.color.color_40000000));
            iv_teacherIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets a one-item list with the avatar URL at index 0.
                    ArrayList<String> imgs = new ArrayList<String>();
                    imgs.add(teacherDetail.headPic);
                    ActivityLauncher.showImagePreview(
                            TeacherDetailActivityNew.this, imgs, 0,
                            false, true, false);
                }
            });
        }
    }

    /**
     * Shows the specialist review block only when isSpecialRec is 1, filling avatar, name,
     * description and comment from specialistRatingInfo. Any other value hides the whole block.
     */
    private void bindSuperTeacher() {
        if (teacherDetail != null) {
            // 特级老师简评
            LinearLayout block_superTeacherComment = (LinearLayout) findViewById(R.id.block_superTeacherComment);
            if (teacherDetail.isSpecialRec == 1) {
                block_superTeacherComment.setVisibility(View.VISIBLE);
                ImageView iv_supperTeacherIcon = (ImageView) findViewById(R.id.iv_supperTeacherIcon);
                TextView tv_supperTeacherName = (TextView) findViewById(R.id.tv_supperTeacherName);
                TextView tv_superTeacherDesc = (TextView) findViewById(R.id.tv_superTeacherDesc);
                TextView tv_superTeacherCommentDesc = (TextView) findViewById(R.id.tv_superTeacherCommentDesc);
                ImageView iv_supperTeacherCertificate = (ImageView) findViewById(R.id.iv_supperTeacherCertificate);

                imgLoader.loadImage(
                        teacherDetail.specialistRatingInfo.specialistHeadPic,
                        iv_supperTeacherIcon, R.drawable.circle_default_avater,
                        null);
                tv_supperTeacherName.setText(teacherDetail.specialistRatingInfo.specialistName);
                tv_superTeacherDesc
                        .setText(teacherDetail.specialistRatingInfo.specialistDesc);
                tv_superTeacherCommentDesc
                        .setText(teacherDetail.specialistRatingInfo.specialistComment);
                // The certificate image is sized and loaded only when its URL is non-empty;
                // otherwise the view is hidden.
                if (!StringUtil.isEmpty(teacherDetail.specialistRatingInfo.specialistCommentPic)) {
                    // Full screen width minus 15dp margins on each side, at 16:9. The multiply
                    // happens first, so a width of 1050px gives 1050*9/16 = 590.
                    int width = mScreenWidth - DensityUtil.dip2px(this, 30);
                    int height = width * 9 / 16;
                    int dip_15 = DensityUtil.dip2px(this, 15);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            width, height);
                    params.setMargins(dip_15, 0, dip_15, 0);
                    iv_supperTeacherCertificate.setLayoutParams(params);

                    imgLoader.loadImage(
                            teacherDetail.specialistRatingInfo.specialistCommentPic,
                            iv_supperTeacherCertificate,
                            R.drawable.default_gray, null);
                } else {
                    iv_supperTeacherCertificate.setVisibility(View.GONE);
                }
            } else {
                block_superTeacherComment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills grades and districts, then shows or hides four expandable text blocks, the photo pager
     * and the honor thumbnails. Each text block needs its isShow flag to be exactly 1, and the
     * pager needs a non-empty pics list. Each expandable block restores its own saved scroll
     * position when it collapses.
     */
    private void bindTeacherDetails() {
        TextView tv_grades = (TextView) findViewById(R.id.tv_grades);
        TextView tv_addresses = (TextView) findViewById(R.id.tv_addresses);
        tv_grades.setText(teacherDetail.grades);
        tv_addresses.setText(teacherDetail.districts);

        // 授课经历
        LinearLayout block_teachingExp = (LinearLayout) findViewById(R.id.block_teachingExp);
        if (teacherDetail.isShowIntro == 1) {
            block_teachingExp.setVisibility(View.VISIBLE);
            TextView tv_teachingExpTitle = (TextView) findViewById(R.id.tv_teachingExpTitle);
            ExpandableTextView expand_text_view_exp = (ExpandableTextView) findViewById(R.id.expand_text_view_exp);
            tv_teachingExpTitle.setText(teacherDetail.introTitle);
            expand_text_view_exp.setText(teacherDetail.intro);
            expand_text_view_exp
                    .setOnExpandStateChangeListener(new OnExpandStateChangeListener() {
                        @Override
                        public void onExpandStateChanged(TextView textView,
                                boolean isExpanded) {
                            if (isExpanded) {
                                // 记录展开时的滚动位置
                                expScrollY = scrollView.getScrollY();
                            } else {
                                // 折叠后滚动回展开时的位置
                                scrollView.scrollTo(scrollView.getScrollX(),
                                        expScrollY);
                            }

                        }
                    });
        } else {
            block_teachingExp.setVisibility(View.GONE);
        }

        LinearLayout block_teacherPhoto = (LinearLayout) findViewById(R.id.block_teacherPhoto);
        // Photos are shown when the list exists and has at least one entry. The index label starts
        // at "1" next to "/N", where N is the photo count.
        if (teacherDetail.pics != null && teacherDetail.pics.size() > 0) {
            ViewPager viewPagerPhoto = (ViewPager) findViewById(R.id.viewPagerPhoto);
            // Same 16:9 sizing as the certificate image, multiplying first.
            int w = mScreenWidth - DensityUtil.dip2px(this, 30);
            int h = w * 9 / 16;
            viewPagerPhoto.getLayoutParams().height = h;
            viewPagerPhoto.getLayoutParams().width = w;
            TeacherTopBannerAdapter mTopBannerAdapter = new TeacherTopBannerAdapter(
                    this, teacherDetail.pics, 0L, false, 15);
            viewPagerPhoto.setAdapter(mTopBannerAdapter);
            final TextView tv_currentIndex = (TextView) findViewById(R.id.tv_currentIndex);
            TextView tv_indexCount = (TextView) findViewById(R.id.tv_indexCount);
            tv_indexCount.setText("/" + teacherDetail.pics.size());
            tv_currentIndex.setText(String.valueOf(1));
            viewPagerPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    // Pages are 0-based, so page 0 shows "1" and page 4 shows "5".
                    tv_currentIndex.setText(String.valueOf(arg0 + 1));
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        } else {
            block_teacherPhoto.setVisibility(View.GONE);
        }

        // 老师风采
        LinearLayout block_teacherTrait = (LinearLayout) findViewById(R.id.block_teacherTrait);
        if (teacherDetail.isShowDescription == 1) {
            block_teacherTrait.setVisibility(View.VISIBLE);
            TextView tv_teacherTraitTitle = (TextView) findViewById(R.id.tv_teacherTraitTitle);
            ExpandableTextView expand_text_view_trait = (ExpandableTextView) findViewById(R.id.expand_text_view_trait);
            tv_teacherTraitTitle.setText(teacherDetail.descriptionTitle);
            expand_text_view_trait.setText(teacherDetail.description);
            expand_text_view_trait
                    .setOnExpandStateChangeListener(new OnExpandStateChangeListener() {
                        @Override
                        public void onExpandStateChanged(TextView textView,
                                boolean isExpanded) {
                            if (isExpanded) {
                                // 记录展开时的滚动位置
                                traitScrollY = scrollView.getScrollY();
                            } else {
                                // 折叠后滚动回展开时的位置
                                scrollView.scrollTo(scrollView.getScrollX(),
                                        traitScrollY);
                            }
                        }
                    });
        } else {
            block_teacherTrait.setVisibility(View.GONE);
        }

        // 成功案例
        LinearLayout block_teacherSuccessCase = (LinearLayout) findViewById(R.id.block_teacherSuccessCase);

        if (teacherDetail.isShowSuccessCase == 1) {
            block_teacherSuccessCase.setVisibility(View.VISIBLE);
            TextView tv_successCaseTitle = (TextView) findViewById(R.id.tv_successCaseTitle);
            ExpandableTextView expand_text_view_successCase = (ExpandableTextView) findViewById(R.id.expand_text_view_successCase);
            tv_successCaseTitle.setText(teacherDetail.successCaseTitle);
            expand_text_view_successCase.setText(teacherDetail.successCase);
            expand_text_view_successCase
                    .setOnExpandStateChangeListener(new OnExpandStateChangeListener() {
                        @Override
                        public void onExpandStateChanged(TextView textView,
                                boolean isExpanded) {
                            if (isExpanded) {
                                // 记录展开时的滚动位置
                                successCaseScrollY = scrollView.getScrollY();
                            } else {
                                // 折叠后滚动回展开时的位置
                                scrollView.scrollTo(scrollView.getScrollX(),
                                        successCaseScrollY);
                            }
                        }
                    });
        } else {
            block_teacherSuccessCase.setVisibility(View.GONE);
        }

        // 荣誉奖励
        LinearLayout block_teacherRyJl = (LinearLayout) findViewById(R.id.block_teacherRyJl);
        if (teacherDetail.isShowCertHonor == 1) {
            block_teacherRyJl.setVisibility(View.VISIBLE);
            TextView tv_teacherRyJlTitle = (TextView) findViewById(R.id.tv_teacherRyJlTitle);
            ExpandableTextView expand_text_view_ryjl = (ExpandableTextView) findViewById(R.id.expand_text_view_ryjl);
            tv_teacherRyJlTitle.setText(teacherDetail.certHonorTitle);
            expand_text_view_ryjl.setText(teacherDetail.certHonor);
            expand_text_view_ryjl
                    .setOnExpandStateChangeListener(new OnExpandStateChangeListener() {
                        @Override
                        public void onExpandStateChanged(TextView textView,
                                boolean isExpanded) {
                            if (isExpanded) {
                                // 记录展开时的滚动位置
                                honorScrollY = scrollView.getScrollY();
                            } else {
                                // 折叠后滚动回展开时的位置
                                scrollView.scrollTo(scrollView.getScrollX(),
                                        honorScrollY);
                            }
                        }
                    });

            // Lays out three thumbnails per row: the screen width minus 42dp is split into three,
            // and the height is three quarters of that width. Integer division runs before the
            // multiply, so width 346 gives 346/4 = 86, times 3 = 258.
            final AutoLineBreakLayout abl_imageContainer = (AutoLineBreakLayout) findViewById(R.id.abl_imageContainer);
            int width = (mScreenWidth - DensityUtil.dip2px(this, 42)) / 3;
            int height = width / 4 * 3;
            int dip_6 = DensityUtil.dip2px(this, 6);
            for (int i = 0; i < teacherDetail.certHonorPicList.size(); i++) {
                // Only the first three pictures get thumbnails, but a tap still passes the full
                // list to the photo viewer.
                if (i <= 2) {
                    ImageView iv = new ImageView(this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    AutoLineBreakLayout.LayoutParams params = new AutoLineBreakLayout.LayoutParams(
                            width, height, dip_6, 0);
                    iv.setLayoutParams(params);
                    imgLoader.loadImage(
                            BitmapUtil.getThumbnailUrl(teacherDetail.certHonorPicList.get(i), width, height), iv,
                            R.drawable.default_gray, null);
                    abl_imageContainer.addView(iv);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (teacherDetail != null
                                    && teacherDetail.certHonorPicList != null) {
                                Intent intent = new Intent(
                                        TeacherDetailActivityNew.this,
                                        PhotoViewActivity.class);
                                intent.putExtra("imgUrlList",
                                        teacherDetail.certHonorPicList);
                                // The selected index comes from the view's tag when it parses as
                                // an int. With no tag, String.valueOf gives "null", parsing
                                // throws, and the view's position in the container is used
                                // instead.
                                try {
                                    intent.putExtra("selectIndex",
                                            Integer.parseInt(String.valueOf(v.getTag())));
                                } catch (NumberFormatException e) {
                                    intent.putExtra(
                                            "selectIndex",
                                            abl_imageContainer.indexOfChild(v));
                                }
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
            TextView tv_ryJlCount = (TextView) findViewById(R.id.tv_ryJlCount);
            // The total-count label appears only when there are more pictures than thumbnails:
            // five pictures show a count of 5, while three or fewer hide the label.
            if (teacherDetail.certHonorPicList.size() > 3) {
                tv_ryJlCount.setText("共" + teacherDetail.certHonorPicList.size()
                        + "张");
            } else {
                tv_ryJlCount.setVisibility(View.GONE);
            }
        } else {
            block_teacherRyJl.setVisibility(View.GONE);
        }

        // When every block is switched off and there are no photos, the location divider is made
        // invisible while keeping its space.
        if (teacherDetail.isShowIntro == 0
                && teacherDetail.isShowSuccessCase == 0
                && teacherDetail.isShowCertHonor == 0
                && teacherDetail.isShowDescription == 0
                && teacherDetail.pics.size() == 0) {
            findViewById(R.id.line_location).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the course area when isShowCourse is 1: the experience course block, one 1-to-1 row
     * per entry in subjects2, one row per class course, and the more-class-courses button. Any
     * other isShowCourse value hides all three views.
     */
    private void bindCourses() {
        if (teacherDetail != null) {
            // 课程和体验课
            courseExpLayout = (RelativeLayout) findViewById(R.id.rl_courseExp);
            // Looked up again with the same id used in initViews, so the field points at the same
            // container.
            courseContainer = (LinearLayout) findViewById(R.id.ll_CourseContainer);
            TextView tv_showClassCourseMore = (TextView) findViewById(R.id.tv_showClassCourseMore);
            if (teacherDetail.isShowCourse == 1) {
                courseExpLayout.setVisibility(View.VISIBLE);
                courseContainer.setVisibility(View.VISIBLE);
                // Clearing first keeps a repeated bind from stacking duplicate rows.
                courseContainer.removeAllViews();

                // 如果支持体验课，处理体验课显示
                if (teacherDetail.isOpenExp != 0) {
                    courseExpLayout.setVisibility(View.VISIBLE);
                    TextView tv_expPrice = (TextView) findViewById(R.id.tv_expPrice);
                    TextView tv_expApply = (TextView) findViewById(R.id.tv_expApply);
                    tv_expApply.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isLogin()) {
                                if (teacherDetail.isOpenExp == 2) {
                                    ActivityLauncher
                                            .openCourseReportExperience(
                                                    TeacherDetailActivityNew.this,
                                                    teacherId,
                                                    teacherDetail.expPrice,
                                                    teacherDetail.teacherName + "的体验课");
                                } else {
                                    String text = teacherDetail.boughtExpHintText;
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
                    tv_expPrice.setText(teacherDetail.expPrice + "元/小时");
                } else {
                    courseExpLayout.setVisibility(View.GONE);
                }

                // 如果老师支持1对1
                if (teacherDetail.isOpenOne == 1 && teacherDetail.subjects2.size() > 0) {
                    for (int i = 0; i < teacherDetail.subjects2.size(); i++) {
                        // Declared final so each row's click handler keeps its own subject.
                        final SubjectVO subjectVO = teacherDetail.subjects2.get(i);
                        View _121CourseView = View.inflate(this, R.layout.course_item, null);
                        TextView tv_121CourseTitle = (TextView) _121CourseView
                                .findViewById(R.id.tv_courseTitle);
                        TextView tv_121CoursePrice = (TextView) _121CourseView
                                .findViewById(R.id.tv_coursePrice);
                        TextView tv_121CourseApply = (TextView) _121CourseView
                                .findViewById(R.id.tv_courseApply);

                        // The divider under the last 1-to-1 row is hidden only when no class rows
                        // are expected to follow, that is, when isOpenClass is 0 or the class list
                        // is empty.
                        if (teacherDetail.isOpenClass == 0
                                || teacherDetail.classCourses.size() == 0) {
                            if (i == teacherDetail.subjects2.size() - 1) {
                                _121CourseView.findViewById(R.id.line_course).setVisibility(View.INVISIBLE);
                            }
                        }
                        tv_121CourseTitle.setText(subjectVO.subjectName + "1对1课程");
                        tv_121CoursePrice.setText(teacherDetail.onePrice + "元/小时");

                        tv_121CourseApply.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isLogin()) {
                                    // Opens the priced course report with the teacher id, the
                                    // subject id, onePrice and a title made of the teacher's name,
                                    // the subject name and the 1-to-1 suffix.
                                    ActivityLauncher.openCourseReportPriced(
                                            TeacherDetailActivityNew.this, teacherId,
                                            subjectVO.subjectID,
                                            teacherDetail.onePrice,
                                            teacherDetail.teacherName + "的" + subjectVO.subjectName
                                                    + "1对1");
                                } else {
                                    redirectToLoginInput();
                                }
                            }
                        });

                        courseContainer
                                .addView(_121CourseView, new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        DensityUtil.dip2px(this, 70)));
                    }
                }

                //班课
                if (teacherDetail.isOpenClass == 1 && teacherDetail.classCourses.size() > 0) {
                    // Adds one class course row per entry, and the last row hides its divider.
                    for (int i = 0; i < teacherDetail.classCourses.size(); i++) {
                        final ClassCourseVO classCourseVO = teacherDetail.classCourses.get(i);
                        View classView = View.inflate(this, R.layout.course_item, null);
                        TextView tv_classCourseTitle = (TextView) classView.findViewById(R.id.tv_courseTitle);
                        TextView tv_classCoursePrice = (TextView) classView.findViewById(R.id.tv_coursePrice);
                        TextView tv_classCourseApply = (TextView) classView.findViewById(R.id.tv_courseApply);

                        Drawable classCourseIcon = getResources().getDrawable(R.drawable.homepage_classcourse);
                        int dip_12 = DensityUtil.dip2px(this, 12);
                        // setCompoundDrawables uses the drawable's bounds as given, so the icon is
                        // sized to a 12dp square before it is attached.
                        classCourseIcon.setBounds(0, 0, dip_12, dip_12);
                        tv_classCourseTitle.setCompoundDrawables(null, null, classCourseIcon, null);

                        if (i == teacherDetail.classCourses.size() - 1) {
                            classView.findViewById(R.id.line_course).setVisibility(View.INVISIBLE);
                        }

                        tv_classCourseTitle.setText(classCourseVO.courseTitle);
                        tv_classCoursePrice.setText(classCourseVO.price + "元/小时");
                        // status 0 marks a course already signed up for, so the button reads
                        // "view" on green. Any other status shows "apply" on blue. Both open the
                        // same course report screen with type 0.
                        if (classCourseVO.status == 0) {
                            //已报名
                            tv_classCourseApply.setText("查看");
                            tv_classCourseApply
                                    .setBackgroundResource(R.drawable.bg_green_courseselect);
                        } else {
                            tv_classCourseApply.setText("报名");
                            tv_classCourseApply
                                    .setBackgroundResource(R.drawable.bg_blue_courseapply);
                        }

                        // Stamps the row's VO with this page's teacher id.
                        classCourseVO.teacherID = teacherId;
                        tv_classCourseApply.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isLogin()) {
                                    ActivityLauncher.openCourseReportWithType(TeacherDetailActivityNew.this, teacherId, classCourseVO.classCourseID, 0);
                                } else {
                                    redirectToLoginInput();
                                }
                            }
                        });

                        courseContainer.addView(classView);
                    }
                } else {
                    // When no class rows are added, the container is hidden only if the 1-to-1
                    // loop added nothing either.
                    if (courseContainer.getChildCount() == 0) {
                        courseContainer.setVisibility(View.GONE);
                    }
                }

                // 0 hides the more button and 1 shows it; any other value leaves its visibility as
                // laid out. The more screen opens with 0 when class courses exist and with 1 when
                // there are none.
                if (teacherDetail.isShowClassCourseBtn == 0) {
                    tv_showClassCourseMore.setVisibility(View.GONE);
                } else if (teacherDetail.isShowClassCourseBtn == 1) {
                    tv_showClassCourseMore.setVisibility(View.VISIBLE);
                    tv_showClassCourseMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (teacherDetail.classCourses.size() > 0) {
                                ActivityLauncher.openClassCourse(TeacherDetailActivityNew.this, teacherId + "", 0);
                            } else {
                                ActivityLauncher.openClassCourse(TeacherDetailActivityNew.this, teacherId + "", 1);
                            }
                        }
                    });
                }
            } else {
                courseExpLayout.setVisibility(View.GONE);
                courseContainer.setVisibility(View.GONE);
                tv_showClassCourseMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each counter row is filled and made clickable only when its info object is present;
     * otherwise the row keeps its layout defaults.
     */
    private void bindBannerAndRecommend() {
        if (teacherDetail.bannerInfo != null) {
            // 锦旗
            RelativeLayout rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
            TextView tv_bannerCount = (TextView) findViewById(R.id.tv_bannerCount);
            tv_bannerCount.setText(String.valueOf(teacherDetail.bannerInfo.bannerCount));
            rl_banner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the banner list for this teacher id.
                    ActivityLauncher.openSilkFlag(
                            TeacherDetailActivityNew.this, teacherId);
                }
            });
        }

        if (teacherDetail.recommendInfo != null) {
            // 谁给推荐的老师
            RelativeLayout rl_recommend = (RelativeLayout) findViewById(R.id.rl_recommend);
            TextView tv_recommendCount = (TextView) findViewById(R.id.tv_recommendCount);
            tv_recommendCount.setText(String.valueOf(teacherDetail.recommendInfo.recommendCount));
            rl_recommend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recommendation list with the teacher id and name.
                    ActivityLauncher.openTeacherRecommend(
                            TeacherDetailActivityNew.this, teacherId, teacherDetail.teacherName);
                }
            });
        }
    }

    /**
     * Creates the comment fragment once, with teacher id and score arguments. It reads
     * teacherDetail.score, so the page data must already be bound.
     */
    public void showCommentFragment() {
        if (commentFragment == null) {
            commentFragment = TeacherCommentFragment.getInstance();
            Bundle b = new Bundle();
            b.putLong("teacherId", teacherId);
            b.putDouble("score", teacherDetail.score);
            commentFragment.setArguments(b);
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lookup decides between show and add, so the fragment is not added again once its
        // transaction has run. The dynamic fragment is hidden in the same transaction, and commit
        // schedules it rather than running it at once.
        if (fragmentManager.findFragmentByTag(commentFragment
                .getSimpleClassName()) != null) {
            transaction.show(commentFragment);
        } else {
            transaction.add(R.id.fl_content,
                    commentFragment, commentFragment.getSimpleClassName());
        }
        if (dynamicFragment != null) {
            transaction.hide(dynamicFragment);
        }
        transaction.commit();
    }

    /**
     * Same show-or-add pattern for the dynamic fragment, tagged by its class's simple name. The
     * teacher's name and head picture are passed only when teacherDetail is already loaded.
     */
    public void showDynamicFragment() {
        if (dynamicFragment == null) {
            dynamicFragment = TeacherDynamicFragment.getInstance();
            Bundle b = new Bundle();
            b.putLong("teacherId", teacherId);
            if (this.teacherDetail != null) {
                b.putString("teacherName", this.teacherDetail.teacherName);
                b.putString("teacherHeadPic", this.teacherDetail.headPic);
            }
            dynamicFragment.setArguments(b);
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(dynamicFragment.getClass()
                .getSimpleName()) != null) {
            transaction.show(dynamicFragment);
        } else {
            transaction.add(R.id.fl_content,
                    dynamicFragment, dynamicFragment.getClass().getSimpleName());
        }
        if (commentFragment != null) {
            transaction.hide(commentFragment);
        }
        transaction.commit();
    }

    /**
     * Turns on translucent mode, which the status bar placeholder in initViews and the avatar
     * margin in bindTeacherHeader are sized for.
     */
    @Override
    public boolean isTranslucentEnabled() {
        return true;
    }

}
