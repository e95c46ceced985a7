/*
 * Shows a teacher's profile page by loading it in four network stages: the first three each render
 * their own section and then schedule the next stage after a short delay, and the fourth renders
 * comments and the latest post. Each response comes back through updateUi under its request code.
 * updateUi parses the JSON into the shared teacherDetail object, and the matching setup method
 * then inflates a ViewStub and binds its views. Panels alternate between white and gray
 * backgrounds in the order they are inflated, so the call order decides their colors. A bottom
 * input bar with an emoticon panel handles replies to the teacher's latest post. Follow, like and
 * comment actions send their own requests and patch the cached teacherDetail in place before
 * rebinding the affected views.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.utils.PopupWindowUtils;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.vo.SilkFlagVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.vo.UpUserVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.CircleProgressBarEx;
import com.galravo.enjoystudy.widget.CustomScrollView;
import com.galravo.enjoystudy.widget.ExpandGridView;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.KeyboardListenRelativeLayout;
import com.galravo.enjoystudy.widget.RatingView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.AttentionStore;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.DynamicTextHelper;
import unnamed.LogUtil2;
import unnamed.PicPagerAdapter;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;
import unnamed.TagGridAdapter;
import unnamed.TeacherTopBannerAdapter;
import unnamed.ViewLocationUtil;

/**
 * Holds a single loaded teacherDetail for the whole screen, which most section binders and click
 * handlers read. Setup methods are guarded by ViewStub lookups, and that guard is what keeps a
 * section from being built twice when a stage is handled again.
 */
public class TeacherDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 底部栏相关控件 start
     */
    private RelativeLayout bottomReportLayout; // 底部报名栏
    /**
     * Container for the reply input and emoticon panel. Its visibility decides whether the back
     * key closes it or leaves the page, and whether touches on the content area need to hide it.
     */
    private LinearLayout bottomBar; // 底部栏布局
    private LinearLayout inputBarLayout;  //输入框布局栏
    private RelativeLayout messageBar; // 输入框布局
    private PasteEditText messageInput; // 消息输入框
    private ImageView emoticonNormalIcon; // 表情图标
    private ImageView emoticonCheckedIcon; // 表情已选中图标
    private Button sendButton; // 发送消息按钮
    private LinearLayout moreLayout; // 显示表情布局
    /**
     * 表情相关控件 start
     */
    private LinearLayout faceContainer; // 表情选择共通基础容器
    private ViewPager expressionPager; // 表情ViewPager
    private LinearLayout dotLayout; // 表情页面下标布局
    private HorizontalScrollView categoryScroll; // 表情类别布局容器
    private LinearLayout categoryLayout; // 表情类别布局
    /**
     * Reply target state set by startReply. replyPosition is 0 from every shown caller.
     * replyCommentIndex is the index into the post's comment list, or -1 for the post itself.
     * replyCommentId is the quoted comment's id, or -1. All three are reset to -1 after a like or
     * a comment request succeeds, but not after a failure.
     */
    int replyPosition;
    int replyCommentIndex;
    int replyCommentId;

    /**
     * 表情相关控件 end
     *
     * 底部栏相关控件 end
     */

    private Handler handler;

    /**
     * Follow button parts. They are assigned only when the top stub inflates during the first
     * stage, so the follow request and its response can only reach them after the first response
     * has been bound.
     */
    private TextView attentionText;
    ImageView attentionIcon;
    LinearLayout attentionButton;

    /**
     * The banner pager and its adapter stay null when the teacher has no pictures. The auto-scroll
     * handler checks both for null before paging.
     */
    private ViewPager topViewPager;
    TextView pageHintView;
    private TeacherTopBannerAdapter topBannerAdapter;

    /**
     * Replaced in initContent by the teacherId intent extra, which falls back to 0 when the extra
     * is missing. The id is sent as a string in the four detail requests and as a long in the
     * follow request.
     */
    private long teacherId = 10012;
    private TeacherDetailVO teacherDetail;
    private ShareVO shareInfo; // 分享信息

    /**
     * Comma-joined subject names, rebuilt each time the top section is bound.
     */
    private StringBuilder subjectNames;//科目名称
    private CustomScrollView scrollView;

    /**
     * Pronoun chosen from teacherDetail.sex while the top section is bound. It is reused in the
     * contact button label and in the follow success dialog, and both of those run only after the
     * first stage, so the value is set by then.
     */
    private String sexPronoun;
    private AsyncImgLoadEngine imageLoader;

    // 顶部轮播图自动翻页
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advances the banner one page every 5 seconds and wraps from the last page back to
            // the first. For 3 pages the sequence is 0, 1, 2, 0. With one page, or before the
            // pager and adapter exist, the message is not re-sent, so the loop stops until
            // setupBannerPager starts it again.
            if (topViewPager != null && topBannerAdapter != null
                    && topBannerAdapter.getCount() > 1) {
                int position = topViewPager.getCurrentItem();
                if (position == topBannerAdapter.getCount() - 1) {
                    topViewPager.setCurrentItem(0);
                } else {
                    topViewPager.setCurrentItem(position + 1);
                }
                // Re-posting from inside the handler is what keeps the loop running. onDestroy
                // clears pending messages so the loop stops with the screen.
                sendEmptyMessageDelayed(0, 5000);
            }
        }
    };
    /**
     * Pixel size of 70dp, used as both width and height when building each avatar thumbnail URL on
     * this page.
     */
    int avatarSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        setNaviHeadTitle("名师主页");

        // The keyboard listener is registered before initContent assigns the bar views. That order
        // is why this callback and hideBottomBar null-check those views.
        KeyboardListenRelativeLayout rlContent = (KeyboardListenRelativeLayout) findViewById(R.id.rlContent);
        rlContent.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // 键盘收起且表情面板未显示时隐藏底部栏
                if (state == KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE && moreLayout != null && moreLayout.getVisibility() != View.VISIBLE) {
                    hideBottomBar();
                }
            }

        });
        avatarSize=DensityUtil.dip2px(this, 70);
        initContent();

        // Main-looper handler used to chain the detail requests with delays. updateUi posts each
        // later stage through it.
        handler = new Handler(Looper.getMainLooper());
        //延迟1s执行
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestDetailPage(HTTP_GETDETAIL);
            }
        }, 1000);

        // The progress indicator shown here is hidden only when the first-stage response is
        // handled, whatever status the server returns.
        showProgressBar();
    }

    @Override
    protected void onResume() {
        // Expression pages are rebuilt against the bar views on every resume and released in
        // onPause, so the emoticon pager is recreated each time the screen returns to the
        // foreground.
        super.onResume();

        // 初始化表情
        EmoticonHelper.getInstance().initExpression(this,  expressionPager, dotLayout, categoryScroll, categoryLayout, messageInput);
    }

    @Override
    protected void onPause() {
        // Pairs with the initExpression call in onResume, so the helper holds these views only
        // while the screen is in the foreground.
        super.onPause();

        // 释放表情
        EmoticonHelper.getInstance().recycle();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending banner tick so the handler does not keep paging a destroyed view.
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open reply bar and keyboard. Only a second press while the bar is
        // hidden leaves the page.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            hideBottomBar();
            hideSoftInput();
        } else {
            super.onBackPressed();
        }
    }

    private void initContent() {
        Intent intent = getIntent();
        // A missing extra gives id 0, which is still sent to the server in every detail request.
        teacherId = intent.getLongExtra("teacherId", 0l);

        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        imageLoader = AsyncImgLoadEngine.getInstance();

        initLayout();
        initBottomBar(); // 初始化底部栏相关控件
        // Any touch on this container hides the keyboard and the reply bar. Returning false means
        // the listener does not consume the event, so the views still handle scrolling and taps
        // normally.
        findViewById(R.id.ll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0); //强制隐藏键盘

                // 隐藏底部栏
                hideBottomBar();

                return false;
            }
        });
    }

    private void initLayout() {
    }

    @Override
    public void onClick(View v) {
        // Shared click handler for views registered with this activity. Most navigation cases read
        // teacherDetail, so they depend on the first stage having loaded it.
        switch (v.getId()) {
            // Opening the emoticon panel swaps the two icons and hides the keyboard only after the
            // panel is visible. The keyboard listener relies on that order to keep the bar open.
            case R.id.iv_emoticons_normal: // 点击显示表情框
                moreLayout.setVisibility(View.VISIBLE);
                emoticonNormalIcon.setVisibility(View.GONE);
                emoticonCheckedIcon.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.VISIBLE);
                hideSoftInput();
                break;
            case R.id.iv_emoticons_checked: // 点击隐藏表情
                moreLayout.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                break;
            case R.id.btn_send: // 点击发送按钮
                // Logged-out users are sent straight to LoginActivity here, while the other
                // actions on this page use redirectToLoginInput.
                if (isLogin()) {
                    String s = messageInput.getText().toString();
                    submitReply(s);
                }else {
                    Intent login=new Intent(this, LoginActivity.class);
                    startActivity(login);
                }

                break;
            case R.id.rl_recommend:
                ActivityLauncher.openTeacherRecommend(this, teacherId,teacherDetail.teacherName);
                break;
            case R.id.rl_dynamic:
                ActivityLauncher.openTeacherDynamicWithType(this,teacherId,teacherDetail.teacherName,2);
                break;
            case R.id.rl_comment:
                ActivityLauncher.openStudentComment(this,teacherId);
                break;
            case R.id.ll_dynamic://老师动态
                // Uses the tag and thread ids of teacherDynamic, which is a separate field from
                // the teacherDynamicAndCommentVO loaded by the fourth stage.
                ActivityLauncher.openHoneyDetail(this,teacherDetail.teacherDynamic.tagID,teacherDetail.teacherDynamic.threadID);
                break;
            case R.id.tv_emptyRecommend:
                ActivityLauncher.openMyTeacherRecommend(this,teacherId,teacherDetail.teacherName);
                break;
            case R.id.tv_showCommentDesc:
                ActivityLauncher.openExpertRatingResult(this, teacherDetail.expertRatingResultJson);
                break;
            case R.id.rl_flag://全部的旗子页
                ActivityLauncher.openSilkFlag(this,teacherId);
                break;
            case R.id.rl_groupchat:
                //群聊
                if(isLogin()){
                    ActivityLauncher.openGroupTalk(this,teacherId);
                }else{
                    redirectToLoginInput();
                }
                break;
            // Opens the teacher introduction in the web view with the URL supplied by the first
            // stage, under a fixed title.
            case R.id.rl_presentation://名师介绍
                Intent intent = new Intent(TeacherDetailActivity.this, WebViewActivity.class);
                intent.putExtra("load_url",teacherDetail.introLinkUrl);
                intent.putExtra("title","教师介绍");
                startActivity(intent);
                break;
            case R.id.tv_rank:
                openRankPage();
                break;
            case R.id.tv_teaching:
                openTeachingYearsPage();
                break;
            case R.id.tv_courseTimeCount:
                openClassTimePage();
                break;
            // A follow toggle is requested only when the user is logged in. requestDetailPage
            // disables the button until the response re-enables it.
            case R.id.ll_attention:
                if(isLogin()){
                    requestDetailPage(HTTP_ATTENTION);

                }else{
                    redirectToLoginInput();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The rank, teaching-years and class-time pages each receive the whole loaded teacherDetail
     * object as an extra, so they work from the same data shown here.
     */
    private void openRankPage() {
        Intent i=new Intent(this,TeacherRankActivity.class);

        i.putExtra("teacherDetailVO", teacherDetail);
        startActivity(i);
    }

    private void openTeachingYearsPage() {
        Intent i=new Intent(this,TeacheringYearsActivity.class);
        i.putExtra("teacherDetailVO",teacherDetail);
        startActivity(i);
    }
    private void openClassTimePage() {
        Intent i=new Intent(this, TeacheringClassTimeActivity.class);
        i.putExtra("teacherDetailVO",teacherDetail);
        startActivity(i);
    }

    /**
     * The title is the student count followed by 个学生, so a count of 25 gives 25个学生. The teacher id
     * and the loaded details are passed along with it.
     */
    public void openStudentList() {

        Intent i=new Intent(this, StudentListActivity.class);
        i.putExtra("title",teacherDetail.studentCount+"个学生");
        i.putExtra("teacherID",teacherId);
        i.putExtra("teacherDetailVO", teacherDetail);
        startActivity(i);
    }

    /**
     * 展示头部区域
     */
    private void setupTopBanner() {
        // With no pictures the banner area is hidden and topViewPager stays null, so no
        // auto-scroll loop is started.
        if (teacherDetail.pics.size() == 0) {
            findViewById(R.id.rl_banner).setVisibility(View.GONE);
        } else {
            topViewPager = (ViewPager) findViewById(R.id.top_viewpager);
            int w = MyApplication.getInstance().getScreenWidth();
            // The multiplication happens before the division. For example, width 1080 gives
            // 1080 * 9 / 16 = 607.
            int h = w * 9 / 16;
            topViewPager.getLayoutParams().height = h;
            topBannerAdapter = new TeacherTopBannerAdapter(TeacherDetailActivity.this, teacherDetail.pics, 0, false, 0);
            topViewPager.setAdapter(topBannerAdapter);
            setupBannerPager();
        }
    }

    /**
     * Resets the page hint to the first page, installs the adapter and starts the auto-scroll
     * loop. It needs topViewPager to be assigned, which only setupTopBanner does.
     */
    private void setupBannerPager() {
        setPageHintCount(teacherDetail.pics);
        topBannerAdapter = new TeacherTopBannerAdapter(TeacherDetailActivity.this, teacherDetail.pics, 0, false, 0);
        topViewPager.setAdapter(topBannerAdapter);
        // Clearing pending ticks first means a repeated call leaves a single 5-second loop.
        // Without it, several loops would stack up and page faster.
        autoScrollHandler.removeMessages(0);
        autoScrollHandler.sendEmptyMessageDelayed(0, 5000);

        topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the hint in step with both auto-scroll and manual swipes.
                setPageHintIndex(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 设置页数
     *
     * @param topViewPagerUrls
     */
    private void setPageHintCount(ArrayList<TeacherDetailVO.PicVO> topViewPagerUrls) {
        // The hint view is looked up on first use and then cached in the field, so both hint
        // methods share a single lookup.
        if (pageHintView == null) {
            pageHintView = (TextView) findViewById(R.id.tv_hintPanner);
        }

        // The hint always starts at page 1, so for 4 pictures it shows 1/4.
        pageHintView.setText("1" + "/" + topViewPagerUrls.size());
    }

    /**
     * 设置页码
     *
     * @param seleted
     */
    public void setPageHintIndex(int seleted) {
        if (pageHintView == null) {
            pageHintView = (TextView) findViewById(R.id.tv_hintPanner);
        }
        // Java evaluates seleted + 1 as a number before joining the strings, so index 2 of 4
        // pictures shows 3/4 rather than 21/4.
        pageHintView.setText(seleted + 1 + "/" + teacherDetail.pics.size());
    }

    /**
     * Request codes are passed with each request and come back as the type argument of updateUi.
     * They must stay distinct from each other and from HTTP_PRAISE and HTTP_SAVE_COMMENT because
     * all of them are case labels in one switch.
     */
    private static final int HTTP_GETDETAIL = 0;
    private static final int HTTP_GETDETAIL1 = 1;
    private static final int HTTP_GETDETAIL2 = 2;
    private static final int HTTP_GETDETAIL3 = 103;
    private static final int HTTP_ATTENTION = 3;

    /**
     * Builds and sends one request for the given code, with the default network handler delivering
     * the response to updateUi. The four detail stages post teacherID as a string. An unknown code
     * sends nothing.
     */
    protected void requestDetailPage(int type) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (type) {
            case HTTP_GETDETAIL: {//老师详情第一部分 基础信息
                bundle.putString("teacherID", teacherId+"");
                String url = host + "/v3/student/teacher/detailv4";
                // Every branch here, the follow request included, calls
                // setNeedAttachedAuthId(false) before sending.
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, type, bundle, null, handler);
                break;
            }
            case HTTP_GETDETAIL1: {//老师详情第二部分
                bundle.putString("teacherID", teacherId+"");
                String url = host + "/v3/student/teacher/detailpart2v4";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, type, bundle, null, handler);
                break;
            }
            case HTTP_GETDETAIL2: {//老师详情第三部分
                bundle.putString("teacherID", teacherId+"");
                String url = host + "/v3/student/teacher/detailpart3v4";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, type, bundle, null, handler);
                break;
            }
            case HTTP_ATTENTION: {//关注老师
                // The button is disabled until the response arrives, so repeated taps cannot send
                // overlapping toggles. updateUi re-enables it before it checks the status.
                attentionButton.setClickable(false);
                bundle.putLong("json_prefixcontactID", this.teacherId);
                // Sends the current follow state rather than the desired one. The response handler
                // then flips the local state when the status is 200.
                bundle.putInt("json_prefixsaveType", teacherDetail.isMyContacts);
                String url = host + "/v3/message/savecontactsfollow";
                request.setNeedAttachedAuthId(false);
                // Unlike the detail stages, this is a GET request, and its keys carry the
                // json_prefix form.
                request.requestGet(url, type, bundle, null, handler);
                break;
            }
            // The fourth and last stage. Its response fills teacherDynamicAndCommentVO, which the
            // comment panel and the latest-post panel read.
            case HTTP_GETDETAIL3: {//老师详情第四部分 点评
                bundle.putString("teacherID", teacherId+"");
                String url = host + "/v3/student/teacher/detailpart4V4";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, type, bundle, null, handler);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult resultObject, int type, String url,
                            Bundle bundle, String content, boolean isOfflineModel) {
        super.updateUi(resultObject, type, url, bundle, content, isOfflineModel);
        // Responses that arrive while the activity is finishing are ignored, so no views of a
        // closing screen are touched.
        if (isFinishing()) {
            return;
        } else {
            try {
                // A body that is not valid JSON throws here and is only logged by the catch below.
                // No toast is shown, and the chain stops because the next stage is scheduled only
                // inside the success branches.
                JSONObject json = new JSONObject(content);
                switch (type) {
                    case HTTP_GETDETAIL:
                        hideProgressBar();
                        // Any status other than 200 shows the server message and ends the chain.
                        if (json.optInt("status") == 200) {
                            JSONObject jsonData = json.optJSONObject("data");
                            // shareNode is read as a string and parsed separately from the rest of
                            // the data object.
                            shareInfo = ShareVO.buildFromJson(jsonData.optString("shareNode"));
                            // teacherDetail is created here. The later stages write into this same
                            // object instead of replacing it, except the fourth stage, which
                            // creates one only if none exists.
                            teacherDetail = TeacherDetailVO.buildFromJson(jsonData);
                            // 显示顶部视图

                            setupTopTeacherDetail();
                            // The top section is bound before the second stage is scheduled half a
                            // second later. That order matters because the top section sets
                            // sexPronoun and the follow button fields that later code uses.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestDetailPage(HTTP_GETDETAIL1);
                                }
                            }, 500);
                        } else {
                            showToast(json.optString("message"));
                        }
                        break;
                    case HTTP_GETDETAIL1: {//老师详情第二部分
                        if (json.optInt("status") == 200) {
                            JSONObject jsonData = json.optJSONObject("data");
                            // The existing teacherDetail is passed in and is not reassigned, so
                            // this stage adds course and general-comment data to the object built
                            // by the first stage.
                            TeacherDetailVO.buildFromJsonCourseAndGeneral(jsonData,teacherDetail);
                            setupCourseSection();
                            // 延迟0.5s执行
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestDetailPage(HTTP_GETDETAIL2);
                                }
                            }, 500);
                        } else {
                            showToast(json.optString("message"));
                        }
                        break;
                    }
                    case HTTP_GETDETAIL2: {//老师详情第3部分
                        if (json.optInt("status") == 200) {
                            JSONObject jsonData = json.optJSONObject("data");
                            // The third stage replaces only bannerInfo and recommendInfo, and then
                            // binds the flag and recommendation panels.
                            teacherDetail.bannerInfo = TeacherDetailVO.BannerInfoVO.buildFromJson(jsonData.optJSONObject("bannerInfo"));
                            teacherDetail.recommendInfo = TeacherDetailVO.RecommendInfoVO.buildFromJson(jsonData.optJSONObject("recommendInfo"));
                            setupFlagAndRecommend();
                            // The fourth stage waits a full second instead of the half second used
                            // between the earlier stages.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestDetailPage(HTTP_GETDETAIL3);
                                }
                            }, 1000);
                        } else {
                            showToast(json.optString("message"));
                        }
                        break;
                    }
                    case HTTP_ATTENTION://关注老师
                        // Re-enabled before the status check, so a failed toggle can be retried by
                        // tapping again.
                        this.attentionButton.setClickable(true);
                        if (json.optInt("status") == 200) {
                            // Flips the local follow state to match the server. For example, a
                            // followed teacher with a count of 13 becomes unfollowed with 12 and
                            // the label +关注, and an unfollowed teacher with 12 becomes followed
                            // with 13 and the label 已关注(13).
                            if (teacherDetail.isMyContacts == 1) {
                                teacherDetail.isMyContacts = 0;
                                teacherDetail.followCount--;
                                attentionIcon.setImageResource(R.drawable.i_unattention);
                                attentionText.setText("+关注");
                            } else {
                                teacherDetail.isMyContacts = 1;
                                teacherDetail.followCount++;
                                // The success dialog appears only when AttentionStore has no
                                // record for this teacher id. The dialog text uses sexPronoun,
                                // which the first stage set.
                                if(!AttentionStore.isAttended(this,String.valueOf(teacherId))){
                                    DialogUtils.showFollowDialog(this,"关注成功",
                                            "关注成功您可以在联系人中查看\n"+sexPronoun+",并再次和"+sexPronoun+"直接对话",
                                            "知道了","",null, null);
                                }

                                attentionIcon.setImageResource(R.drawable.i_attention);
                                attentionText.setText("已关注(" + teacherDetail.followCount + ")");

                            }
                        } else {
                            showToast(json.optString("message"));
                        }

                        break;
                    // Like response. The server's upUserList replaces the local list, the liked
                    // flag is flipped locally, and the post is rebound. The progress indicator is
                    // hidden whatever the status.
                    case HTTP_PRAISE: {//点赞或取消点赞
                        hideProgressBar();
                        if (json.optInt("status") == 200) {
                            LogUtil2.debug("###", "HTTP_PRAISE-json=" + json);
                            JSONObject dataObj = json.optJSONObject("data");
                            if (dataObj != null) {
                                TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO dynamicNewVO = teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO;
                                // The list is cleared even when the response carries no array, so
                                // a missing or empty array leaves no likers shown.
                                dynamicNewVO.upUserList.clear();

                                JSONArray jsonArray = dataObj.optJSONArray("upUserList");
                                if(jsonArray != null && jsonArray.length() > 0){
                                    ArrayList<UpUserVO> upUserVOs = new ArrayList<>();
                                    for(int i=0; i<jsonArray.length(); i++){
                                        UpUserVO upUserVO = UpUserVO.buildFromJson(jsonArray.optJSONObject(i));
                                        upUserVOs.add(upUserVO);
                                    }

                                    if(upUserVOs != null && upUserVOs.size() > 0){
                                        dynamicNewVO.upUserList.addAll(upUserVOs);
                                    }
                                }

                                // The flag is toggled rather than read from the response: 1
                                // becomes 0, and any other value becomes 1.
                                dynamicNewVO.isUped = (dynamicNewVO.isUped == 1 ? 0 : 1);
                                bindTeacherDynamic(dynamicNewVO);
                            }

                            // Clears the reply target, so a later send goes to the post itself
                            // until startReply sets a new target.
                            replyPosition = -1;
                            replyCommentIndex = -1;
                            replyCommentId = -1;
                            showToast(json.optString("message"));
                        } else {
                            showToast(json.optString("message"));
                        }
                        break;
                    }
                    // Comment response. Either the quoted comment was deleted, in which case it is
                    // removed locally, or the returned comments are appended and the post is
                    // rebound.
                    case HTTP_SAVE_COMMENT: {//发表评论
                        hideProgressBar();
                        if (json.optInt("status") == 200) {
                            JSONObject dataObj = json.optJSONObject("data");
                            if (dataObj != null) {
                                TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO vo = teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO;
                                // When the server reports the quoted comment as deleted, its row
                                // is removed from the local list at the remembered index, and the
                                // post is rebound without adding the new comment.
                                if (dataObj.optInt("quoteCommentIsDel") == 1) {
                                    showToast("亲，引用评论已删除");
                                    if (replyCommentIndex > -1) {
                                        vo.commentVOs.remove(replyCommentIndex);
                                    }
                                    bindTeacherDynamic(vo);
                                } else {
                                    JSONArray jsonArray = dataObj.optJSONArray("commentList");
                                    if(jsonArray != null && jsonArray.length() > 0){
                                        ArrayList<TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO> commentVOs = new ArrayList<>();
                                        for(int i=0; i<jsonArray.length(); i++){
                                            TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO commentVO = TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO.buildFromJson(jsonArray.optJSONObject(i));
                                            // A comment with no userId but a positive contactId
                                            // takes contactId as its userId.
                                            if(commentVO.userId == 0 && commentVO.contactId > 0){
                                                commentVO.userId = commentVO.contactId;
                                            }

                                            // The quoted user name comes from the local comment at
                                            // replyCommentIndex, so that index must still point at
                                            // the comment that was replied to.
                                            if(commentVO.haveQuoteComment == 1 && replyCommentIndex > -1){
                                                commentVO.quoteCommentUserName = vo.commentVOs.get(replyCommentIndex).userName;
                                            }
                                            commentVOs.add(commentVO);
                                        }

                                        if(commentVOs != null && commentVOs.size() > 0){
                                            // New comments go at the end of the list, so they
                                            // appear after the existing ones when the post is
                                            // rebound.
                                            vo.commentVOs.addAll(commentVOs);
                                        }
                                    }

                                    bindTeacherDynamic(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO);
                                }
                            }

                            // Reset after success, so the next comment goes to the post itself
                            // unless startReply picks a target again.
                            replyPosition = -1;
                            replyCommentIndex = -1;
                            replyCommentId = -1;
                        } else {
                            showToast(json.optString("message"));
                        }
                        break;
                    }
                    case HTTP_GETDETAIL3: {//老师点评积分详情
                        if (json.optInt("status") == 200) {
                            // If no earlier stage produced a teacherDetail, an empty one is
                            // created here so this stage can still store its data.
                            if(teacherDetail==null){
                                teacherDetail=new TeacherDetailVO();
                            }
                            JSONObject jsonData = json.optJSONObject("data");
                            teacherDetail.teacherDynamicAndCommentVO = TeacherDetailVO.TeacherDynamicAndCommentVO.buildFromJson(jsonData);
                            // The comment panel is bound only when the comment list exists and
                            // commentTotal is nonzero.
                            if (teacherDetail.teacherDynamicAndCommentVO != null && teacherDetail.teacherDynamicAndCommentVO.courseCommentVOs != null && teacherDetail.teacherDynamicAndCommentVO.commentTotal != 0) {
                                setupCommentSection();
                            }
                            // The latest post is shown only when isShowThreadInfo is 1, a post
                            // object exists and its title is not empty.
                            if (teacherDetail.teacherDynamicAndCommentVO != null && teacherDetail.teacherDynamicAndCommentVO.isShowThreadInfo == 1
                                    && teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO != null && !TextUtils.isEmpty(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.threadTitle)) {
                                setupTeacherDynamic();
                            }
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

    }

    /**
     * 底部两个旗子和推荐积分
     */
    private void setupFlagAndRecommend() {
        // Once inflated, the stub leaves the view tree, so a second call finds null here and
        // builds nothing. The section is therefore built at most once.
        ViewStub vs_flagAndRecommend = (ViewStub) findViewById(R.id.vs_flagAndRecommend);
        if (vs_flagAndRecommend != null) {
            vs_flagAndRecommend.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    // Each of the two branches toggles the background exactly once, so the panel
                    // that follows gets the same color whichever variant is shown.
                    if (teacherDetail.bannerInfo.banners.size() == 0) {//旗子为空
                        toggleItemBackground(inflated.findViewById(R.id.ll_bannerEmpty));
                        inflated.findViewById(R.id.ll_Banner).setVisibility(View.GONE);
                        inflated.findViewById(R.id.tv_giveBanner).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isLogin()){
                                    // An isCanSend value of 0 shows the server's hint instead of
                                    // opening the send screen. Any other value opens it with the
                                    // flag price and the teacher name.
                                    if(teacherDetail.bannerInfo.isCanSend==0){//不能送
                                        showToast(teacherDetail.bannerInfo.btnHintText);
                                    }else{
                                        ActivityLauncher.openSendSilkFlag(TeacherDetailActivity.this, teacherId,teacherDetail.bannerInfo.price,teacherDetail.teacherName);
                                    }
                                }else{
                                    redirectToLoginInput();
                                }

                            }
                        });
                    } else {
                        toggleItemBackground(inflated.findViewById(R.id.ll_Banner));
                        inflated.findViewById(R.id.ll_bannerEmpty).setVisibility(View.GONE);
                        TextView tv_bannerTitle = (TextView) inflated.findViewById(R.id.tv_bannerTitle);
                        TextView tv_bannerMessage = (TextView) inflated.findViewById(R.id.tv_bannerMessage);
                        CircleImageView iv_bannerStudentIcon = (CircleImageView) inflated.findViewById(R.id.iv_bannerStudentIcon);
                        TextView tv_bannerStudentName = (TextView) inflated.findViewById(R.id.tv_bannerStudentName);
                        TextView tv_bannerJy = (TextView) inflated.findViewById(R.id.tv_bannerJy);
                        TextView tv_giveBanner2 = (TextView) inflated.findViewById(R.id.tv_giveBanner2);
                        TextView tv_showAllBanner = (TextView) inflated.findViewById(R.id.tv_showAllBanner);

                        tv_bannerTitle.setText(teacherDetail.bannerInfo.bannerText);
                        tv_bannerMessage.setText(teacherDetail.bannerInfo.bannerMessage);

                        // Only the first flag is previewed. The show-all link opens the complete
                        // list.
                        SilkFlagVO bannerVO = teacherDetail.bannerInfo.banners.get(0);
                        imageLoader.loadImage(BitmapUtil.getThumbnailUrl(bannerVO.studentHeadPic, avatarSize, avatarSize), iv_bannerStudentIcon, R.drawable.circle_default_avater, null);
                        tv_bannerStudentName.setText(bannerVO.studentName);


                        // The icon replaces the first of the two spaces, and the second space
                        // separates it from the text appended after it.
                        ImageSpan span = new ImageSpan(TeacherDetailActivity.this, R.drawable.icon_jqjy);
                        SpannableString ss = new SpannableString("  ");
                        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder ssb = new SpannableStringBuilder(ss);
                        //拼接上要传递的字符串
                        ssb.append( bannerVO.content);
                        tv_bannerJy.setText(ssb, TextView.BufferType.NORMAL);

                        tv_giveBanner2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isLogin()){
                                    if(teacherDetail.bannerInfo.isCanSend==0){//不能送
                                        showToast(teacherDetail.bannerInfo.btnHintText);
                                    }else{
                                        ActivityLauncher.openSendSilkFlag(TeacherDetailActivity.this, teacherId,teacherDetail.bannerInfo.price,teacherDetail.teacherName);
                                    }
                                }else{
                                    redirectToLoginInput();
                                }
                            }
                        });
                        tv_showAllBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityLauncher.openSilkFlag(TeacherDetailActivity.this,teacherId);
                            }
                        });
                    }
                    // Recommendations follow the same empty or filled pattern as the flags, again
                    // with one background toggle in each branch.
                    if (teacherDetail.recommendInfo.recommendStudents.size() == 0) {//推荐积分为空
                        toggleItemBackground(inflated.findViewById(R.id.ll_recommendEmpty));
                        inflated.findViewById(R.id.ll_recommend).setVisibility(View.GONE);
                        inflated.findViewById(R.id.tv_recommend).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isLogin()){
                                    if(teacherDetail.recommendInfo.isCanRecommend==0){//不能推荐积分
                                        showToast(teacherDetail.recommendInfo.btnHintText);
                                    }else{
                                        ActivityLauncher.openMyTeacherRecommend(TeacherDetailActivity.this, teacherId,teacherDetail.teacherName);
                                    }
                                }else{
                                    redirectToLoginInput();
                                }
                            }
                        });
                    } else {
                        toggleItemBackground(inflated.findViewById(R.id.ll_recommend));
                        inflated.findViewById(R.id.ll_recommendEmpty).setVisibility(View.GONE);
                        TextView tv_recommendTitle = (TextView) inflated.findViewById(R.id.tv_recommendTitle);
                        TextView tv_recommendMessage = (TextView) inflated.findViewById(R.id.tv_recommendMessage);
                        CircleImageView iv_RecommendStudentIcon = (CircleImageView) inflated.findViewById(R.id.iv_RecommendStudentIcon);
                        TextView tv_RecommendStudentName = (TextView) inflated.findViewById(R.id.tv_RecommendStudentName);
                        TextView tv_recommendStudentGrade = (TextView) inflated.findViewById(R.id.tv_recommendStudentGrade);
                        TextView tv_recommendStudentSchool = (TextView) inflated.findViewById(R.id.tv_recommendStudentSchool);
                        TextView tv_recommendTjy = (TextView) inflated.findViewById(R.id.tv_recommendTjy);
                        TextView tv_recommend2 = (TextView) inflated.findViewById(R.id.tv_recommend2);
                        TextView tv_showAllRecommend = (TextView) inflated.findViewById(R.id.tv_showAllRecommend);

                        tv_recommendTitle.setText(teacherDetail.recommendInfo.recommendCountText);
                        tv_recommendMessage.setText(teacherDetail.recommendInfo.recommendMessage);

                        // Only the first recommending student is previewed, with grade and school
                        // shown under the name.
                        TeacherDetailVO.RecommendInfoVO.RecommendStudentVO recommendStudentVO = teacherDetail.recommendInfo.recommendStudents.get(0);
                        imageLoader.loadImage(BitmapUtil.getThumbnailUrl(recommendStudentVO.studentHeadPic, avatarSize, avatarSize), iv_RecommendStudentIcon, R.drawable.circle_default_avater, null);
                        tv_RecommendStudentName.setText(recommendStudentVO.studentName);
                        tv_recommendStudentGrade.setText(recommendStudentVO.gradeName);
                        tv_recommendStudentSchool.setText(recommendStudentVO.school);


                        ImageSpan span = new ImageSpan(TeacherDetailActivity.this, R.drawable.icon_tjy);
                        SpannableString ss = new SpannableString("  ");
                        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        SpannableStringBuilder ssb = new SpannableStringBuilder(ss);
                        //拼接上要传递的字符串

                        ssb.append(recommendStudentVO.recommendContent);
                        tv_recommendTjy.setText(ssb, TextView.BufferType.NORMAL);


                        tv_recommend2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(isLogin()){
                                    if(teacherDetail.recommendInfo.isCanRecommend==0){
                                        showToast(teacherDetail.recommendInfo.btnHintText);
                                    }else{
                                        ActivityLauncher.openMyTeacherRecommend(TeacherDetailActivity.this, teacherId, teacherDetail.teacherName);
                                    }
                                }else {
                                    redirectToLoginInput();
                                }
                            }
                        });

                        tv_showAllRecommend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityLauncher.openTeacherRecommend(TeacherDetailActivity.this, teacherId, teacherDetail.teacherName);
                            }
                        });
                    }
                }
            });
            // Inflating runs the listener above before inflate returns, so the panels are fully
            // bound by the time this method ends.
            vs_flagAndRecommend.inflate();
        }
    }

    /**
     * 顶部老师基本信息
     */
    private void setupTopTeacherDetail() {
        // The whole top section, banner included, is built inside the inflate listener once the
        // stub is found.
        ViewStub vs_topteacherDetail = (ViewStub) findViewById(R.id.vs_topteacherDetail);
        if (vs_topteacherDetail != null) {
            vs_topteacherDetail.setOnInflateListener(new ViewStub.OnInflateListener() {

                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    // This is the first panel toggled on the page. Starting from gray, it becomes
                    // white.
                    toggleItemBackground(inflated);
                    // The share button is added to the navigation bar only after the details have
                    // loaded.
                    setNaviRightButton(R.drawable.icon_share, "分享");
                    setOnNaviRightClickListener(new OnNaviRightClickListener() {
                        @Override
                        public void onNaviRightClick(MenuItem item) {
                        }
                    });


                    //展示顶部视图
                    setupTopBanner();

                    ImageView iv_superTeacherIcon = (ImageView) inflated.findViewById(R.id.iv_superTeacherIcon);
                    CircleImageView iv_teacherIcon = (CircleImageView) inflated.findViewById(R.id.iv_teacherIcon);
                    iv_teacherIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> imgs = new ArrayList<>();
                            // A tap on the avatar opens the photo viewer with the full head
                            // picture URL as a one-item list, not the thumbnail URL used for
                            // display.
                            imgs.add(teacherDetail.headPic);
                            Intent i = new Intent(TeacherDetailActivity.this, PhotoViewActivity.class);
                            i.putExtra("imgUrlList", imgs);
                            startActivity(i);
                        }
                    });
                    inflated.findViewById(R.id.ll_superTeacher).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //名师排行榜
                            openRankPage();
                        }
                    });
                    inflated.findViewById(R.id.ll_teacherYears).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //从业年限
                            openTeachingYearsPage();
                        }
                    });
                    inflated.findViewById(R.id.ll_teachingCourseCount).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //上课时长
                            openClassTimePage();
                        }
                    });
                    inflated.findViewById(R.id.ll_teacherStudent).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //学生人数
                            openStudentList();
                        }
                    });
                    attentionText = (TextView) inflated.findViewById(R.id.tv_attention);
                    attentionIcon = (ImageView) inflated.findViewById(R.id.iv_attention);
                    attentionButton = (LinearLayout) inflated.findViewById(R.id.ll_attention);
                    attentionButton.setOnClickListener(TeacherDetailActivity.this);
                    TextView tv_teacherName = (TextView) inflated.findViewById(R.id.tv_teacherName);
                    TextView tv_teacherSubject = (TextView) inflated.findViewById(R.id.tv_teacherSubject);
                    RatingView teacherStar = (RatingView) inflated.findViewById(R.id.teacherStar);
                    TextView tv_teacherStar = (TextView) inflated.findViewById(R.id.tv_teacherStar);
                    TextView tv_teacherBrief = (TextView) inflated.findViewById(R.id.tv_teacherBrief);
                    TextView tv_teacherLevel = (TextView) inflated.findViewById(R.id.tv_teacherLevel);
                    TextView tv_teacherYears = (TextView) inflated.findViewById(R.id.tv_teacherYears);
                    TextView tv_teacherCourseCount = (TextView) inflated.findViewById(R.id.tv_teacherCourseCount);
                    TextView tv_teacherStudent = (TextView) inflated.findViewById(R.id.tv_teacherStudent);
                    TextView tv_teachingLocation = (TextView) inflated.findViewById(R.id.tv_teachingLocation);
                    TextView tv_teachingGrade = (TextView) inflated.findViewById(R.id.tv_teachingGrade);
                    // Only an isSuperTeacher value of 1 shows the badge. INVISIBLE rather than
                    // GONE keeps the badge's space in the layout.
                    if (teacherDetail.isSuperTeacher == 1) {
                        iv_superTeacherIcon.setVisibility(View.VISIBLE);
                    } else {
                        iv_superTeacherIcon.setVisibility(View.INVISIBLE);
                    }
                    imageLoader.loadImage(BitmapUtil.getThumbnailUrl(teacherDetail.headPic, avatarSize, avatarSize), iv_teacherIcon, R.drawable.teacherdetail_default, null);
                    tv_teacherName.setText(teacherDetail.teacherName);
                    // Any value other than 男 selects 她 and the female icon.
                    if (teacherDetail.sex.equals("男")) {
                        sexPronoun = "他";
                        tv_teacherName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.i_man), null, null, null);
                    } else {
                        sexPronoun = "她";
                        tv_teacherName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.i_woman), null, null, null);
                    }

                    // Joins the names with commas and no trailing comma. For example, subjects A
                    // and B give A,B, and an empty list gives an empty string, which hides the
                    // subject text.
                    subjectNames = new StringBuilder();
                    for (int i = 0; i < teacherDetail.subjects.size(); i++) {
                        subjectNames.append(teacherDetail.subjects.get(i).subjectName);
                        if (i == teacherDetail.subjects.size() - 1) {
                            break;
                        }
                        subjectNames.append(",");
                    }
                    if (StringUtil.isEmpty(subjectNames.toString().trim())) {
                        tv_teacherSubject.setVisibility(View.GONE);
                    } else {
                        tv_teacherSubject.setText(subjectNames.toString().trim());
                    }

                    // An isMyContacts value of 1 means the teacher is already followed. The label
                    // then includes followCount, for example 已关注(13).
                    if (teacherDetail.isMyContacts == 1) {
                        attentionIcon.setImageResource(R.drawable.i_attention);
                        attentionText.setText("已关注(" + teacherDetail.followCount + ")");
                    } else {
                        attentionIcon.setImageResource(R.drawable.i_unattention);
                        attentionText.setText("+关注");
                    }
                    // The same score drives both the star rating and the label, so a score of 4.5
                    // gives 4.5分.
                    teacherStar.setRate((float) teacherDetail.score);
                    tv_teacherStar.setText(teacherDetail.score + "分");
                    tv_teacherBrief.setText(teacherDetail.briefIntro);
                    tv_teacherLevel.setText(teacherDetail.level + " 星");
                    tv_teacherYears.setText(teacherDetail.schoolAge + " 年");
                    tv_teacherCourseCount.setText(teacherDetail.courseCount + "小时");
                    tv_teacherStudent.setText(teacherDetail.studentCount + "位");
                    tv_teachingLocation.setText(teacherDetail.districts);
                    tv_teachingGrade.setText(teacherDetail.grades);


                    // Either way, teaching experience is shown next, because
                    // setupFamousTeacherComment calls it after binding the expert comment. The
                    // order of these inflations fixes which panel gets which background color.
                    if (teacherDetail.isSpecialRec == 1) {
                        //专家评语
                        setupFamousTeacherComment();
                    } else {
                        //展示教学经验、特色、成功案例
                        setupTeachingExperience();

                    }
                }
            });
            vs_topteacherDetail.inflate();
        }

    }

    /**
     * The two panel colors. panelTone records which color the most recently toggled panel
     * received.
     */
    enum PanelTone {
        gray,
        white,
    }

    ;
    /**
     * Starting at gray makes the first toggled panel white.
     */
    PanelTone panelTone = PanelTone.gray;

    /**
     * 转换灰、白背景panel
     *
     * @param inflated
     */
    private void toggleItemBackground(View inflated) {
        // Each call alternates the color, so panels get white, gray, white and so on in the order
        // they are toggled. Skipping a section shifts the colors of every panel toggled after it.
        if (panelTone == PanelTone.gray) {
            inflated.setBackgroundColor(getResources().getColor(R.color.white));
            panelTone = PanelTone.white;
        } else {
            inflated.setBackgroundColor(getResources().getColor(R.color.main_bg));
            panelTone = PanelTone.gray;
        }
    }

    /**
     * 名师评价
     */
    private void setupFamousTeacherComment() {
        ViewStub vs_teacherDetail_famousTeacherComment = (ViewStub) findViewById(R.id.vs_teacherDetail_famousTeacherComment);
        if (vs_teacherDetail_famousTeacherComment != null) {
            vs_teacherDetail_famousTeacherComment.setOnInflateListener(new ViewStub.OnInflateListener() {

                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    toggleItemBackground(inflated);
                    TextView tv_commentTitle = (TextView) inflated.findViewById(R.id.tv_commentTitle);
                    CircleImageView iv_famousTeacherIcon = (CircleImageView) inflated.findViewById(R.id.iv_famousTeacherIcon);
                    TextView tv_famousTeacherSchool = (TextView) inflated.findViewById(R.id.tv_famousTeacherSchool);
                    TextView tv_famousTeacherName = (TextView) inflated.findViewById(R.id.tv_famousTeacherName);
                    TextView tv_teachingDesc = (TextView) inflated.findViewById(R.id.tv_teachingDesc);

                    // Routes the show-details tap to the shared onClick, which opens the expert
                    // rating result from teacherDetail.
                    inflated.findViewById(R.id.tv_showCommentDesc).setOnClickListener(TeacherDetailActivity.this);


                    // An empty title is kept as it is. Otherwise each underscore becomes a line
                    // break, so A_B shows on two lines.
                    tv_commentTitle.setText(StringUtil.isEmpty(teacherDetail.specialistRatingInfo.title) ?
                            teacherDetail.specialistRatingInfo.title : teacherDetail.specialistRatingInfo.title.replace("_", "\n"));
                    imageLoader.loadImage(BitmapUtil.getThumbnailUrl(teacherDetail.specialistRatingInfo.specialistHeadPic, avatarSize, avatarSize), iv_famousTeacherIcon, R.drawable.circle_default_avater, null);
                    tv_famousTeacherName.setText(teacherDetail.specialistRatingInfo.specialistName);
                    tv_famousTeacherSchool.setText(teacherDetail.specialistRatingInfo.specialistDesc);
                    tv_teachingDesc.setText(teacherDetail.specialistRatingInfo.specialistComment);

                    //展示教学经验、教学特色、成功案例
                    setupTeachingExperience();
                }
            });
            vs_teacherDetail_famousTeacherComment.inflate();
        }
    }

    /**
     * 展示教学经验、教学特色、成功案例
     */
    private void setupTeachingExperience() {
        // The panel is inflated only if at least one of the four blocks is enabled. Inside the
        // panel, each block is hidden when its own flag is 0.
        if (teacherDetail.isShowIntro != 0 || teacherDetail.isShowSuccessCase != 0 || teacherDetail.isShowCertHonor != 0 || teacherDetail.isShowDescription != 0) {
            ViewStub vs_teacherdetail_teachingexp = (ViewStub) findViewById(R.id.vs_teacherdetail_teachingexp);
            if (vs_teacherdetail_teachingexp != null) {
                vs_teacherdetail_teachingexp.setOnInflateListener(new ViewStub.OnInflateListener() {
                    @Override
                    public void onInflate(ViewStub stub, View inflated) {
                        toggleItemBackground(inflated);
                        if (teacherDetail.isShowIntro == 0) {
                            //隐藏教学经历
                            inflated.findViewById(R.id.ll_jxjl).setVisibility(View.GONE);
                        } else {
                            TextView tv_teachingExpTitle = (TextView) inflated.findViewById(R.id.tv_teachingExpTitle);
                            ViewPager viewPagerExpDesc = (ViewPager) inflated.findViewById(R.id.viewPagerExpDesc);

                            tv_teachingExpTitle.setText(teacherDetail.introTitle);
                            ExpandableTextView expand_text_view_exp = (ExpandableTextView) inflated.findViewById(R.id.expand_text_view_exp);
                            expand_text_view_exp.setText(teacherDetail.intro);
                            expand_text_view_exp.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                                @Override
                                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                                    if (isExpanded) {
                                        // Remembers the scroll offset when the text expands, so
                                        // collapsing returns to it instead of leaving the page
                                        // scrolled past the shortened text.
                                        introScrollY = scrollView.getScrollY();
                                    } else {
                                        scrollView.scrollTo(scrollView.getScrollX(), introScrollY);
                                    }
                                }
                            });


                            if (teacherDetail.introPicList.size() == 0) {
                                viewPagerExpDesc.setVisibility(View.GONE);
                            } else {
                                // With pictures, the text gets its show-all button and the picture
                                // pager is given a 16:9 height based on the screen width.
                                expand_text_view_exp.setDisplayAllButton(true);
                                // Same 16:9 sizing as the top banner. For example, 720 gives
                                // 720 * 9 / 16 = 405.
                                viewPagerExpDesc.getLayoutParams().height = mScreenWidth * 9 / 16;
                                viewPagerExpDesc.setAdapter(new PicPagerAdapter(teacherDetail.introPicList, TeacherDetailActivity.this));
                            }
                        }

                        if (teacherDetail.isShowDescription == 0) {
                            //隐藏教学特色
                            inflated.findViewById(R.id.ll_jxtd).setVisibility(View.GONE);
                        } else {


                            TextView teachingTraitTitle = (TextView) inflated.findViewById(R.id.teachingTraitTitle);
                            ViewPager viewPagerTrait = (ViewPager) inflated.findViewById(R.id.viewPagerTrait);
                            teachingTraitTitle.setText(teacherDetail.descriptionTitle);

                            ExpandableTextView expand_text_view_trait = (ExpandableTextView) inflated.findViewById(R.id.expand_text_view_trait);
                            expand_text_view_trait.setText(teacherDetail.description);
                            // Same expand and restore pattern as the introduction block, with its
                            // own saved offset. The success-case and honor blocks below repeat it
                            // again with their own fields.
                            expand_text_view_trait.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                                @Override
                                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                                    if (isExpanded) {
                                        descriptionScrollY = scrollView.getScrollY();
                                    } else {
                                        scrollView.scrollTo(scrollView.getScrollX(), descriptionScrollY);
                                    }
                                }
                            });

                            if (teacherDetail.descriptionPicList.size() == 0) {
                                viewPagerTrait.setVisibility(View.GONE);
                            } else {
                                expand_text_view_trait.setDisplayAllButton(true);
                                viewPagerTrait.getLayoutParams().height = mScreenWidth * 9 / 16;
                                viewPagerTrait.setAdapter(new PicPagerAdapter(teacherDetail.descriptionPicList, TeacherDetailActivity.this));
                            }
                        }

                        if (teacherDetail.isShowSuccessCase == 0) {
                            //隐藏成功案例
                            inflated.findViewById(R.id.ll_chal).setVisibility(View.GONE);
                        } else {

                            TextView tv_successCaseTitle = (TextView) inflated.findViewById(R.id.tv_successCaseTitle);
                            ViewPager viewPagerSuccessCase = (ViewPager) inflated.findViewById(R.id.viewPagerSuccessCase);
                            tv_successCaseTitle.setText(teacherDetail.successCaseTitle);

                            ExpandableTextView expand_text_view_successCase = (ExpandableTextView) inflated.findViewById(R.id.expand_text_view_successCase);
                            expand_text_view_successCase.setText(teacherDetail.successCase);
                            expand_text_view_successCase.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                                @Override
                                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                                    if (isExpanded) {
                                        caseScrollY = scrollView.getScrollY();
                                    } else {
                                        scrollView.scrollTo(scrollView.getScrollX(), caseScrollY);
                                    }
                                }
                            });


                            if (teacherDetail.successCasePicList.size() == 0) {
                                viewPagerSuccessCase.setVisibility(View.GONE);
                            } else {
                                expand_text_view_successCase.setDisplayAllButton(true);
                                viewPagerSuccessCase.getLayoutParams().height = mScreenWidth * 9 / 16;
                                viewPagerSuccessCase.setAdapter(new PicPagerAdapter(teacherDetail.successCasePicList, TeacherDetailActivity.this));
                            }

                        }

                        if (teacherDetail.isShowCertHonor == 0) {
                            //隐藏荣誉
                            inflated.findViewById(R.id.ll_zsry).setVisibility(View.GONE);
                            // With honors hidden, the divider under the last visible block is
                            // hidden. The checks run in the order success case, description,
                            // introduction, and only a value of exactly 1 counts. For example,
                            // success case 0 and description 1 hide line_jxtd.
                            if (teacherDetail.isShowSuccessCase == 1) {
                                inflated.findViewById(R.id.line_successCase).setVisibility(View.INVISIBLE);
                            } else if (teacherDetail.isShowDescription == 1) {
                                inflated.findViewById(R.id.line_jxtd).setVisibility(View.INVISIBLE);
                            } else if (teacherDetail.isShowIntro == 1) {
                                inflated.findViewById(R.id.line_jxjl).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            TextView tv_honorTitle = (TextView) inflated.findViewById(R.id.tv_honorTitle);
                            ViewPager viewPagerHonor = (ViewPager) inflated.findViewById(R.id.viewPagerHonor);
                            tv_honorTitle.setText(teacherDetail.certHonorTitle);

                            ExpandableTextView expand_text_view_honor = (ExpandableTextView) inflated.findViewById(R.id.expand_text_view_honor);
                            expand_text_view_honor.setText(teacherDetail.certHonor);
                            expand_text_view_honor.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                                @Override
                                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                                    if (isExpanded) {
                                        honorScrollY = scrollView.getScrollY();
                                    } else {
                                        scrollView.scrollTo(scrollView.getScrollX(), honorScrollY);
                                    }
                                }
                            });


                            if (teacherDetail.certHonorPicList.size() == 0) {
                                viewPagerHonor.setVisibility(View.GONE);
                            } else {
                                expand_text_view_honor.setDisplayAllButton(true);
                                // Of the four picture pagers, this is the only one made visible
                                // explicitly.
                                viewPagerHonor.setVisibility(View.VISIBLE);
                                viewPagerHonor.getLayoutParams().height = mScreenWidth * 9 / 16;
                                viewPagerHonor.setAdapter(new PicPagerAdapter(teacherDetail.certHonorPicList, TeacherDetailActivity.this));
                            }

                        }
                    }
                });
                vs_teacherdetail_teachingexp.inflate();
            }
        }

    }

    /**
     * 展开文字前的滚动位置，收起时恢复
     */
    private int introScrollY;
    private int descriptionScrollY;
    private int caseScrollY;
    private int honorScrollY;
    /**
     * dynamicScrollY holds the offset for the latest post's expandable text in bindTeacherDynamic.
     */
    private int dynamicScrollY;

    private void setupCourseSection() {
        // The section appears when either courses or comment info is enabled. The bottom bar with
        // the apply and contact buttons is shown along with it.
        if (teacherDetail.isShowCourse != 0 || teacherDetail.isShowCommentInfo != 0) {
            //显示底部按钮
            bottomReportLayout.setVisibility(View.VISIBLE);
            final TextView tv_ljApply = (TextView) findViewById(R.id.tv_ljApply);

            TextView tv_contact = (TextView) findViewById(R.id.tv_contact);
            // sexPronoun was set by the first stage, which binds the top section before this
            // second stage is requested.
            tv_contact.setText("联系" + sexPronoun);
            tv_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        ActivityLauncher.openChatWithTypeAndMobile(TeacherDetailActivity.this, teacherId + "", teacherDetail.teacherName, 1, true);
                    } else {
                        redirectToLoginInput();
                    }
                }
            });

            ViewStub vs_course = (ViewStub) findViewById(R.id.vs_course);
            vs_course.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, final View inflated) {

                    // Only an isShowCourse value of 1 builds the course content and shows the
                    // apply button. Any other value hides both, even when comment info is enabled.
                    if (teacherDetail.isShowCourse == 1) {
                        //显示所有课程
                        toggleItemBackground(inflated.findViewById(R.id.ll_course));
                        tv_ljApply.setVisibility(View.VISIBLE);
                        //立即报名
                        tv_ljApply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The scroll is posted so that it runs after any pending layout,
                                // when the section's vertical position can be measured.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(scrollView.getScrollX(), (int) ViewLocationUtil.getViewY(inflated));
                                    }
                                });
                            }
                        });

                        RelativeLayout rl_fellCourse = (RelativeLayout) inflated.findViewById(R.id.rl_fellCourse);
                        // An isOpenExp value of 0 hides the trial course. A value of 2 opens the
                        // trial signup. Any other nonzero value shows the already-bought hint, or
                        // a default text when the server sends none.
                        if (teacherDetail.isOpenExp != 0) {//是否开启体验课
                            TextView tv_fellCoursePrice = (TextView) inflated.findViewById(R.id.tv_fellCoursePrice);
                            TextView tv_fellCourseApply = (TextView) inflated.findViewById(R.id.tv_fellCourseApply);
                            tv_fellCourseApply.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //体验课报名
                                    if (isLogin()) {
                                        if (teacherDetail.isOpenExp == 2) {

                                            ActivityLauncher.openCourseReportExperience(TeacherDetailActivity.this, teacherId, teacherDetail.expPrice, teacherDetail.teacherName+"的体验课");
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
                            tv_fellCoursePrice.setText(teacherDetail.expPrice + "");
                        } else {
                            rl_fellCourse.setVisibility(View.GONE);
                        }
                        LinearLayout ll_courseContainer = (LinearLayout) inflated.findViewById(R.id.ll_courseContainer);
                        ll_courseContainer.removeAllViews();
                        // One-on-one rows are built only when isOpenOne is 1 and subjects2 is not
                        // empty. Each row is 44dp high and shows the same onePrice.
                        if (teacherDetail.isOpenOne == 1 && teacherDetail.subjects2.size() > 0) {
                            for (int i = 0; i < teacherDetail.subjects2.size(); i++) {
                                final SubjectVO subjectVO = teacherDetail.subjects2.get(i);
                                View _121CourseView = View.inflate(TeacherDetailActivity.this, R.layout.item_teacher_121course, null);
                                TextView tv_121CourseTitle = (TextView) _121CourseView.findViewById(R.id.tv_courseTitle);
                                TextView tv_121CoursePrice = (TextView) _121CourseView.findViewById(R.id.tv_coursePrice);
                                TextView tv_121CourseApply = (TextView) _121CourseView.findViewById(R.id.tv_courseApply);
                                // The row title is the subject name followed by 1对1, so 数学 gives
                                // 数学1对1. The signup title adds the teacher name in front.
                                tv_121CourseTitle.setText(subjectVO.subjectName + "1对1");
                                tv_121CoursePrice.setText(teacherDetail.onePrice + "");
                                tv_121CourseApply.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 1对1报名
                                        if (isLogin()) {
                                            ActivityLauncher.openCourseReportPriced(TeacherDetailActivity.this, teacherId,
                                                    subjectVO.subjectID,teacherDetail.onePrice,
                                                    teacherDetail.teacherName+ "的" + subjectVO.subjectName + "1对1");
                                        } else {
                                            redirectToLoginInput();
                                        }
                                    }
                                });

                                ll_courseContainer.addView(_121CourseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(TeacherDetailActivity.this, 44)));
                            }
                        } else {
                            // With no one-on-one rows, the container is removed and its divider is
                            // hidden.
                            ll_courseContainer.setVisibility(View.GONE);
                            inflated.findViewById(R.id.view_course).setVisibility(View.INVISIBLE);
                        }
                        //老师评价和排位
                        if (teacherDetail.isShowCommentInfo == 1) {
                            LinearLayout ll_general = (LinearLayout) inflated.findViewById(R.id.ll_general);

                            ll_general.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityLauncher.openParentEvaluation(TeacherDetailActivity.this, teacherId, teacherDetail.teacherDynamicAndCommentVO.commentStudentNum);

                                }
                            });
                            toggleItemBackground(ll_general);
                            final CircleProgressBarEx rpbScoreComprehensive = (CircleProgressBarEx) inflated.findViewById(R.id.rpbScoreComprehensive);
                            TextView tv_comentPeopleNumber = (TextView) inflated.findViewById(R.id.tv_comentPeopleNumber);
                            TextView tv_commentNumber = (TextView) inflated.findViewById(R.id.tv_commentNumber);

                            rpbScoreComprehensive.setText(teacherDetail.generalCommentInfo.score + "");
                            // The ring fills by the score out of 5, so a score of 4.5 gives 0.9.
                            rpbScoreComprehensive.setPercent((float) teacherDetail.generalCommentInfo.score / 5);
                            tv_comentPeopleNumber.setText(teacherDetail.generalCommentInfo.commentStudentNumDesc);
                            tv_commentNumber.setText(teacherDetail.generalCommentInfo.commentTotalDesc);
                            rpbScoreComprehensive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rpbScoreComprehensive.playAnimation();
                                }
                            });
                            // The score ring animates when the scroll listener finds any part of
                            // it visible on screen, and only if it is not already animating.
                            scrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
                                @Override
                                public void onScroll(float scrollY) {
                                    if (!rpbScoreComprehensive.isAnimationRunning()) {
                                        int[] i = new int[2];
                                        Rect scrollBounds = new Rect();
                                        scrollView.getHitRect(scrollBounds);
                                        rpbScoreComprehensive.getLocationOnScreen(i);
                                        if (rpbScoreComprehensive.getLocalVisibleRect(scrollBounds)) {
                                            rpbScoreComprehensive.playAnimation();
                                        }
                                    }
                                }
                            });

                        } else {
                            inflated.findViewById(R.id.ll_general).setVisibility(View.GONE);
                        }
                        //班级课程
                        LinearLayout ll_classCourseContainer = (LinearLayout) inflated.findViewById(R.id.ll_classCourseContainer);
                        TextView tv_showClassCourseMore = (TextView) inflated.findViewById(R.id.tv_showClassCourseMore);
                        // Class courses are listed only when isOpenClass is nonzero and the list
                        // is not empty. Otherwise the container, the more link and the divider are
                        // all hidden.
                        if (teacherDetail.isOpenClass != 0 && teacherDetail.classCourses.size() != 0) {
                            ll_classCourseContainer.removeAllViews();
                            for (int i = 0; i < teacherDetail.classCourses.size(); i++) {
                                final ClassCourseVO classCourseVO = teacherDetail.classCourses.get(i);
                                View view = View.inflate(TeacherDetailActivity.this, R.layout.teacherdetail_classcourseitem, null);
                                TextView tv_classCourseTitle = (TextView) view.findViewById(R.id.tv_classCourseTitle);
                                TextView tv_classBeginTime = (TextView) view.findViewById(R.id.tv_classBeginTime);
                                TextView tv_classCoursePrice = (TextView) view.findViewById(R.id.tv_classCoursePrice);
                                TextView tv_classCoursePeopleNum = (TextView) view.findViewById(R.id.tv_classCoursePeopleNum);
                                TextView tv_classCourseApply = (TextView) view.findViewById(R.id.tv_classCourseApply);

                                tv_classCourseTitle.setText(classCourseVO.courseTitle);
                                // The date range is shown as begin~end. The price line reads, for
                                // example, 120元/小时 共10小时 for a price of 120 with 10 remaining
                                // hours.
                                tv_classBeginTime.setText(classCourseVO.beginDate + "~" + classCourseVO.endDate);
                                tv_classCoursePrice.setText(classCourseVO.price + "元/小时 共" + classCourseVO.remainHour + "小时");
                                tv_classCoursePeopleNum.setText(classCourseVO.currentStatusText);

                                // Status 0 shows 查看 and any other status shows 报名. Both labels
                                // open the same signup screen with type 0.
                                if (classCourseVO.status == 0) {
                                    tv_classCourseApply.setText("查看");
                                } else {
                                    tv_classCourseApply.setText("报名");
                                }

                                // Writes the teacher id onto each listed course object.
                                classCourseVO.teacherID = teacherId;
                                tv_classCourseApply.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // 班级课程报名
                                        if (isLogin()) {
                                            ActivityLauncher.openCourseReportWithType(TeacherDetailActivity.this, teacherId, classCourseVO.classCourseID, 0);
                                        } else {
                                            redirectToLoginInput();
                                        }

                                    }
                                });

                                ll_classCourseContainer.addView(view);

                            }
                            // This branch already requires a non-empty list, so the more link is
                            // shown whenever courses are listed.
                            if (teacherDetail.isOpenClass == 1 || (teacherDetail.classCourses != null && teacherDetail.classCourses.size() > 0)) {
                                tv_showClassCourseMore.setVisibility(View.VISIBLE);
                            }
                            //查看更多班级课程
                            tv_showClassCourseMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityLauncher.openClassCourse(TeacherDetailActivity.this, teacherId + "", 0);
                                }
                            });

                        } else {
                            ll_classCourseContainer.setVisibility(View.GONE);
                            tv_showClassCourseMore.setVisibility(View.GONE);
                            inflated.findViewById(R.id.view_course).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        tv_ljApply.setVisibility(View.GONE);
                        inflated.findViewById(R.id.ll_course).setVisibility(View.GONE);
                    }
                }
            });
            vs_course.inflate();
        }
    }

    /**
     * Builds the parent comment panel once. Each course comment row is inflated here and appended
     * to the panel by bindCourseComment.
     */
    private   void setupCommentSection() {
        ViewStub vs_comment = (ViewStub) findViewById(R.id.vs_comment);
        if (vs_comment != null) {
            vs_comment.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    toggleItemBackground(inflated);

                    // Views are found through the activity rather than through the inflated view.
                    // This works because the inflated layout is already attached to the window's
                    // view tree when the listener runs.
                    LinearLayout llParentComment = (LinearLayout) findViewById(R.id.llParentComment);
                    TextView tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
                    tv_comment_num.setText(teacherDetail.teacherDynamicAndCommentVO.commentStudentNum);

                    findViewById(R.id.tvGoComment).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.openParentEvaluation(TeacherDetailActivity.this, teacherId, teacherDetail.teacherDynamicAndCommentVO.commentStudentNum);
                        }
                    });
                    // Rows are appended in list order.
                    for (int i = 0; i < teacherDetail.teacherDynamicAndCommentVO.courseCommentVOs.size(); i++) {
                        View v = View.inflate(TeacherDetailActivity.this, R.layout.list_item_parent_evaluation_teacher_detail, null);
                        bindCourseComment(v, teacherDetail.teacherDynamicAndCommentVO.courseCommentVOs.get(i), llParentComment);
                    }
                }
            });
            vs_comment.inflate();
        }

    }

    /**
     * 绑定课程评论
     *
     * @param v
     * @param vo
     * @param parentView
     */
    protected void bindCourseComment(View v, TeacherDetailVO.TeacherDynamicAndCommentVO.CourseCommentVO vo, LinearLayout parentView) {
        CircleImageView civStudentHeadPic = (CircleImageView) v.findViewById(R.id.civ_student_head_img);
        TextView tvStudentName = (TextView) v.findViewById(R.id.tv_student_name);
        TextView tvStudentCommentContent = (TextView) v.findViewById(R.id.tv_student_comment_content);
        TextView tvStudentCommentAppendContent = (TextView) v.findViewById(R.id.tv_student_comment_append_content);
        RatingView rv = (RatingView) v.findViewById(R.id.rv);
        TextView tvStudentScore = (TextView) v.findViewById(R.id.tv_student_score);
        ExpandGridView gvTagList = (ExpandGridView) v.findViewById(R.id.gv_tag_list);
        TextView tvTeacherCommentContent = (TextView) v.findViewById(R.id.tv_teacher_comment_content);

        imageLoader.loadImage(BitmapUtil.getThumbnailUrl(vo.studentHeadPic, avatarSize, avatarSize), civStudentHeadPic, R.drawable.circle_default_avater, null);
        tvStudentName.setText(vo.studentName);

        // Each optional text block is hidden when it is null or empty and shown otherwise.
        if (TextUtils.isEmpty(vo.studentCommentContent)) {
            tvStudentCommentContent.setVisibility(View.GONE);
        } else {
            tvStudentCommentContent.setVisibility(View.VISIBLE);
            tvStudentCommentContent.setText(vo.studentCommentContent);
        }

        if (TextUtils.isEmpty(vo.studentCommentAppendContent)) {
            tvStudentCommentAppendContent.setVisibility(View.GONE);
        } else {
            tvStudentCommentAppendContent.setVisibility(View.VISIBLE);
            tvStudentCommentAppendContent.setText(vo.studentCommentAppendContent);
        }

        rv.setRate((float) vo.studentScore);

        // Formatted to one decimal place with the default locale, so 4 becomes 4.0分 and 4.56
        // becomes 4.6分.
        tvStudentScore.setText(String.format("%.1f", vo.studentScore) + "分");

        // A null or empty tag list hides the tag grid.
        if (vo.tags != null && vo.tags.size() > 0) {
            gvTagList.setVisibility(View.VISIBLE);
            gvTagList.setAdapter(new TagGridAdapter(this, vo.tags));
        } else {
            gvTagList.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(vo.teacherCommentContent)) {
            tvTeacherCommentContent.setVisibility(View.GONE);
        } else {
            tvTeacherCommentContent.setVisibility(View.VISIBLE);
            tvTeacherCommentContent.setText(vo.teacherCommentContent);
        }

        // The row is appended to the supplied parent here, so callers must not add it themselves.
        parentView.addView(v);
    }

    /**
     * 动态
     */
    public void setupTeacherDynamic() {
        // Called for the fourth stage. If the stub has already been inflated, the existing views
        // are rebound instead of being inflated again.
        final TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO dynamicVO = teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO;
        if (dynamicVO != null) {
            ViewStub vs_dynamic = (ViewStub) findViewById(R.id.vs_teacherDynamic);
            if (vs_dynamic == null) {
                bindTeacherDynamic(dynamicVO);
            } else {
                vs_dynamic.setOnInflateListener(new ViewStub.OnInflateListener() {
                    @Override
                    public void onInflate(ViewStub stub, View inflated) {
                        toggleItemBackground(inflated);
                        bindTeacherDynamic(dynamicVO);
                    }
                });
                vs_dynamic.inflate();
            }

        }
    }

    /**
     * Binds the post into views found through the activity, and is called again after likes and
     * comments to refresh them. It clears and rebuilds the image grid and the comment list, so
     * repeated calls do not duplicate rows.
     */
    private void bindTeacherDynamic(final TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO dynamicVO) {

        TextView tv_teacherName = (TextView) findViewById(R.id.tv_teacherNameDynamic);
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        RelativeLayout rlMore = (RelativeLayout) findViewById(R.id.rl_more);
        final ImageView ivMore = (ImageView) findViewById(R.id.iv_more);
        ExpandableTextView etvSpread = (ExpandableTextView) findViewById(R.id.etv_spread);
        TextView tvPraiseNames = (TextView) findViewById(R.id.tvPraiseNames);
        View vDividerComment = findViewById(R.id.v_divider_comment);
        LinearLayout llComment = (LinearLayout) findViewById(R.id.ll_comment);
        findViewById(R.id.tvGoDynamic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openTeacherDynamic(TeacherDetailActivity.this, teacherId, teacherDetail.teacherName);
            }
        });
        // Text, title and time are read from teacherDetail's current post rather than from the
        // argument. Every shown caller passes that same object.
        etvSpread.setText(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.content);
        etvSpread.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded) {
                    dynamicScrollY = scrollView.getScrollY();
                } else {
                    scrollView.scrollTo(scrollView.getScrollX(), dynamicScrollY);
                }
            }
        });
        tv_teacherName.setText(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.threadTitle);
        // The date and time are joined by two spaces.
        tv_time.setText(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.threadDate + "  " + teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.threadTime);
        AutoLineBreakLayout dynamicImg = (AutoLineBreakLayout) findViewById(R.id.dynamicImg);
        // Grid thumbnails are a third of the screen width after a 60dp inset. If that inset
        // converts to 180px on a 1080px screen, each square is (1080 - 180) / 3 = 300px.
        int imgWidth = (int)((getMyApplication().getScreenWidth() - DensityUtil.dip2px(this, 10 + 25 + 15 + 10)) / 3f);
        dynamicImg.removeAllViews();
        // A single picture is shown larger, at a 7:9 aspect. Its width is half of the screen width
        // minus 48dp, less 5dp, and its height is width / 7 * 9, so a width of 390 gives a height
        // of 501.
        if(dynamicVO.pics != null && dynamicVO.pics.size() == 1){
            imgWidth = (int)((getMyApplication().getScreenWidth() - DensityUtil.dip2px(this, 48)) / 2f - DensityUtil.dip2px(this, 5));
            int imgHeight = (int)(imgWidth / 7f * 9f);
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String imgUrl = BitmapUtil.getThumbnailUrl(dynamicVO.pics.get(0), imgWidth, imgHeight);
            imageLoader.loadImage(imgUrl, iv, R.drawable.default_avatar, null);
            dynamicImg.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgHeight, DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 6)));
            final TeacherDetailActivity activity = this;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (teacherDetail != null && teacherDetail.teacherDynamicAndCommentVO != null && teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO != null) {
                        Intent i = new Intent(activity, PhotoViewActivity.class);
                        i.putExtra("imgUrlList", teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.pics);
                        // The viewer opens the full picture list at index 0.
                        i.putExtra("selectIndex", 0);
                        activity.startActivity(i);
                    }
                }
            });
        }else if(dynamicVO.pics != null){

            for(int i=0; i<teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.pics.size(); i++){
                // Each tap opens the viewer at the index of the tapped picture, which is captured
                // separately on each loop pass.
                final int selectIndex = i;
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imgUrl = BitmapUtil.getThumbnailUrl(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.pics.get(i), imgWidth, imgWidth);
                imageLoader.loadImage(imgUrl, iv, R.drawable.default_avatar, null);
                dynamicImg.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 6)));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(TeacherDetailActivity.this, PhotoViewActivity.class);
                        if (teacherDetail != null && teacherDetail.teacherDynamicAndCommentVO != null) {
                            i.putExtra("imgUrlList", teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.pics);
                            i.putExtra("selectIndex", selectIndex);
                            startActivity(i);
                        }
                    }
                });
            }
        }



        // The menu label reflects the liked state at bind time. Every successful like response
        // rebinds the post, so the label follows the flag.
        String praiseText = "赞";
        if (dynamicVO.isUped == 1) {
            praiseText = "取消赞";
        }
        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wider row forwards taps to the icon, so both open the same menu anchored at
                // the icon.
                ivMore.performClick();
            }
        });
        final String praiseLabel = praiseText;
        final TeacherDetailActivity detailActivity = this;
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PopupWindowUtils.ButtonVO> voList = new ArrayList<>();
                PopupWindowUtils.ButtonVO btnVO1 = new PopupWindowUtils.ButtonVO();
                btnVO1.text = praiseLabel;
                btnVO1.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View vw) {
                        // The action reads the current flag at tap time. It sends 0 to unlike when
                        // isUped is 1, and 1 otherwise.
                        if (teacherDetail != null) {
                            TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO dynamicVO = teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO;
                            if (dynamicVO != null) {
                                if (dynamicVO.isUped == 1) {
                                    praiseThread(dynamicVO.threadID, 0);
                                } else {
                                    praiseThread(dynamicVO.threadID, 1);
                                }
                            }
                        }
                    }
                };
                voList.add(btnVO1);

                PopupWindowUtils.ButtonVO btnVO2 = new PopupWindowUtils.ButtonVO();
                btnVO2.text = "回复";
                btnVO2.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a reply to the post itself, with no quoted comment.
                        startReply(0, -1);
                    }
                };
                voList.add(btnVO2);

                PopupWindowUtils.showArrowMenu(detailActivity, v, PopupWindowUtils.DisplayPosition.LEFT, voList);
            }
        });

        StringBuilder sb = new StringBuilder();
        if (dynamicVO.upUserList != null) {
            for (int i = 0; i < dynamicVO.upUserList.size(); i++) {
                sb.append(dynamicVO.upUserList.get(i).userName);
                if (i != dynamicVO.upUserList.size() - 1) {
                    sb.append(",");
                }
            }
        }

        DynamicTextHelper.bindUpUserList(this, tvPraiseNames, dynamicVO.upUserList, null);

        // Cleared first, so rebinding after a like or a comment does not duplicate rows.
        llComment.removeAllViews();
        int commentListSize = dynamicVO.commentVOs == null ? 0 : dynamicVO.commentVOs.size();
        // An empty or null comment list hides both the divider and the list.
        if (commentListSize == 0) {
            vDividerComment.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);
        } else {
            vDividerComment.setVisibility(View.VISIBLE);
            llComment.setVisibility(View.VISIBLE);
            for (int i = 0; i < commentListSize; i++) {
                TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO teacherDynamicCommentVO = dynamicVO.commentVOs.get(i);
                final int commentIndex = i;
                TextView tv = DynamicTextHelper.bindTeacherNewComment(this, teacherDynamicCommentVO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a comment starts a reply that quotes the comment at this index.
                        startReply(0, commentIndex);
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
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = DensityUtil.dip2px(this, 11);
                llComment.addView(tv, lp);
            }
        }
    }

    /**
     * 开始回复
     *
     * @param position
     */
    public void startReply(int position, int commentIndex) {
        // Stores the reply target that submitReply and the comment response use. A commentIndex of
        // -1 targets the post and quotes nothing.
        replyPosition = position;
        replyCommentIndex = commentIndex;

        String name = "";
        if (replyCommentIndex > -1) {
            // A non-negative index must be within the current comment list. The quoted id and the
            // hint name come from that entry.
            TeacherDetailVO.TeacherDynamicAndCommentVO.TeacherDynamicNewVO.CommentVO teacherDynamicCommentVO = teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.commentVOs.get(commentIndex);
            replyCommentId = teacherDynamicCommentVO.commentID;
            name = teacherDynamicCommentVO.userName;
        } else {
            // 回复动态本身时不引用评论
            replyCommentId = -1;
            name =teacherDetail.teacherName;
        }

        messageInput.requestFocus();
        messageInput.setHint("回复" + name + "：");
        // Posted so the keyboard is shown on a later loop pass, after the focus request has been
        // handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        });

        showBottomBar();
    }

    /**
     * 点赞和取消点赞
     *
     * @param threadId id
     * @param isUp     0 表示取消 1表示点赞
     */
    public void praiseThread(long threadId, int isUp) {
        // Logged-out users are sent to login and no request is sent.
        if(!isLogin()){
            ActivityLauncher.openLogin(this);
            return;
        }

        try {
            showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundleParams = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            bundleParams.putLong("json_prefixthreadID", threadId);
            bundleParams.putInt("json_prefixisUp", isUp);

            String url = host + "/v3/find/savethreadup";
            // The response arrives in updateUi as HTTP_PRAISE, which hides the progress indicator
            // again.
            request.requestGet(url, HTTP_PRAISE, bundleParams, null, handler);
        } catch (Exception e) {
            // The indicator is hidden here only if building or sending the request throws.
            hideProgressBar();
            e.printStackTrace();
        }
    }


    /**
     * 提交回复
     *
     * @param content
     */
    private void submitReply(String content) {
        // Empty or whitespace-only text does nothing. The input is cleared before the request, so
        // text is not restored if the request fails.
        if (content.trim().length() > 0) {
            hideSoftInput();
            hideBottomBar();
            messageInput.setText("");


            // Uses replyCommentId, which is -1 when replying to the post itself. saveThreadComment
            // then leaves out the quote id.
            saveThreadComment(teacherDetail.teacherDynamicAndCommentVO.teacherDynamicVO.threadID, replyCommentId, content);
        }
    }

    /**
     * 点赞和发表评论接口的请求码
     */
    private static final int HTTP_PRAISE = 101;
    private static final int HTTP_SAVE_COMMENT = 102;

    /**
     * 初始化底部栏相关控件
     */
    private void initBottomBar() {
        //底部报告一栏
        bottomReportLayout = (RelativeLayout) findViewById(R.id.rl_bottom_report);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
        inputBarLayout = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
        messageBar = (RelativeLayout) findViewById(R.id.rl_message);
        messageInput = (PasteEditText) findViewById(R.id.et_message);
        emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
        sendButton = (Button) findViewById(R.id.btn_send);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        // 表情相关初始化
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        expressionPager = (ViewPager) findViewById(R.id.vp_expression);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot); // 表情页下标
        categoryScroll = (HorizontalScrollView) findViewById(R.id.hsv); // 表情类别容器
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category); // 表情类别


        // The emoticon icons and the send button share the activity's onClick.
        emoticonNormalIcon.setOnClickListener(this);
        emoticonCheckedIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The bar starts with the plain emoticon icon showing and the checked icon hidden.
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        emoticonCheckedIcon.setVisibility(View.GONE);

        messageBar.setBackgroundResource(R.drawable.input_bar_bg_normal);
        messageBar.requestFocus();
        // 监听edittext焦点的变化
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus swaps the input background between the active and normal drawables.
                if (hasFocus) {
                    messageInput.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    messageInput.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }

            }
        });
        // 点击输入框时收起表情面板
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input closes the emoticon panel, restores the plain icon and marks
                // the bar active.
                messageBar.setBackgroundResource(R.drawable.input_bar_bg_active);
                moreLayout.setVisibility(View.GONE);
                emoticonNormalIcon.setVisibility(View.VISIBLE);
                emoticonCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
            }
        });

        // The bar starts hidden. startReply shows it when a reply begins.
        hideBottomBar();
    }

    /**
     * 显示底部栏
     */
    public void showBottomBar() {
        if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏底部栏
     */
    public void hideBottomBar() {
        // Each view is null-checked because the keyboard listener can call this method before
        // initBottomBar assigns the views.
        if (bottomBar != null && bottomBar.getVisibility() != View.GONE) {
            bottomBar.setVisibility(View.GONE);
        }
        if (moreLayout != null) {
            moreLayout.setVisibility(View.GONE);
        }
        if (emoticonCheckedIcon != null) {
            emoticonCheckedIcon.setVisibility(View.GONE);
        }
        if (emoticonNormalIcon != null) {
            emoticonNormalIcon.setVisibility(View.VISIBLE);
        }

        // Hiding the bar always hides the keyboard too.
        hideSoftInput();
    }

    public void saveThreadComment(long threadID, long quoteCommentID, String commentText) {
        try {
            showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundleParams = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            bundleParams.putLong("json_prefixthreadID", threadID);
            // Only a positive quote id is sent, so a value of -1 posts a plain comment on the
            // thread.
            if (quoteCommentID > 0) {
                bundleParams.putLong("json_prefixquoteCommentID", quoteCommentID);
            }
            bundleParams.putString("json_prefixcommentText", commentText);

            String url = host + "/v3/find/savethreadcomment";
            // The response is handled in updateUi under HTTP_SAVE_COMMENT, which hides the
            // progress indicator.
            request.requestGet(url, HTTP_SAVE_COMMENT, bundleParams, null, handler);
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }
}
