/*
 * Builds a points-earning screen for the signed-in user: a toolbar that turns opaque as the page
 * scrolls, a level strip, a five-day sign-in track, a daily task list, and three expandable
 * advanced-task panels. onCreate wires the views, hides the data-driven sections and posts request
 * code 100. The response reaches updateUi with the same code as its flag, is parsed into fields,
 * and then drives four update methods in a fixed order that read those fields. Tapping the day-of
 * sign-in button posts code 101; if that reply reports authentication status 2, the screen reloads
 * with code 100, and statuses 0, 1 and 3 show dialogs instead.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.EarnScoreAdvanceTaskVO;
import com.galravo.enjoystudy.vo.EarnScoreDailyTaskVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.CustomScrollView;
import com.galravo.enjoystudy.widget.ExpandableLayout.ExpandableLayout;
import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.DynamicActions;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * Description:赚积分页面
 */
public class EarnScoreActivity extends TransStatusBarBaseActivity{
    //状态栏
    private View statusBarView;
    //最顶部滚动ScrollView
    private CustomScrollView scrollView;
    //点击授课类手风琴开关
    private ExpandableLayout findTeacherItem;
    /**
     * Together with findTeacherItem, these are the three accordion panels, filled from positions
     * 0, 1 and 2 of the advanced task's rule list. A panel stays GONE when its position is
     * missing.
     */
    private ExpandableLayout classItem;
    private ExpandableLayout chargingItem;
    //两个列表VO
    private EarnScoreDailyTaskVO dailyTask;
    /**
     * Both task objects are replaced only when the homepage response contains the matching JSON
     * object. If a later response omits one, the earlier object is kept and drawn again.
     */
    private EarnScoreAdvanceTaskVO advanceTask;
    //头像
    private CircleImageView headImage;
    //最顶部滚动两端的颜色
    private int scrolledColor = 0xff474966;
    /**
     * Uses the same RGB as scrolledColor with alpha 0, so the toolbar and status bar start fully
     * transparent and the scroll listener blends toward the opaque colour.
     */
    private int normalColor = 0x00474966;
    /**
     * Holds pixels, not dp: initView sets it to 180dp converted for the device before the scroll
     * listener is attached, so the listener never sees the initial 0.
     */
    private int scrollThreshold = 0;
    //当前用户等级
    private int userLevel = 0;
    //标志当前用户当天是否签到
    private int checkInStatus = 0;
    //获取签到的天数
    private int signInDays = 0;
    //上课的老师的Id
    private long teacherId = 0;
    //上课的课时
    private double classHours = 0.00;
    //签到状态数组
    private int signInStates[] = new int[5];
    // 禁止再次点击历史签到标志
    private boolean historyEnabled = true;

    // 当前等级
    private TextView levelMinus2;
    private TextView levelMinus1;
    private TextView currentLevel;
    private TextView levelPlus1;
    private TextView levelPlus2;

    //签到模块
    private LinearLayout signInTitleLayout;
    private LinearLayout signInLayout;
    private LinearLayout signInContainer;//容器
    private TextView historySignInText;//历史签到

    //每日积分模块
    private RelativeLayout everydayScoreTitleLayout;
    private TextView everydayScoreTitleText;//参加课堂提醒
    private TextView everydayScoreRoleText;//积分规则
    private LinearLayout everydayScoreLayout;
    private LinearLayout everydayScoreContainer;//容器
    private TextView studentDynamicText;//学生动态

    //进阶积分模块
    private RelativeLayout advanceScoreTitleLayout;
    private TextView advanceScoreTitleText;
    private TextView advanceScoreRoleText;
    private RelativeLayout advanceScoreLayout;

    // 授课类文字的定位
    int[] location = new int[2];

    /**
     * setContentView must run before initView, because every findViewById there resolves against
     * this layout. The progress bar shown here is hidden again in updateUi or in requestData's
     * catch block.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_earn_score);

        initView();
        // 请求网络
        showProgressBar();
        // Request code 100 also comes back as the flag argument of updateUi, which is how the
        // homepage reply is told apart from a sign-in reply (101).
        requestData(100);
    }

    public void initView () {
        setNaviHeadTitle("赚积分");

        // A missing extra reads as 0, so only callers that pass type 1 set the stored flag below.
        // No other value changes preferences.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            PrefsUtils.putCircleBoolean(this, "KEY_EARN_SCORE", true);

        }

        //最顶部的状态栏参数
        statusBarView = findViewById(R.id.status_bar);
        // API 19 is where the base activity can draw under a translucent status bar. Below it, the
        // placeholder view is removed from layout entirely.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarView.setVisibility(View.VISIBLE);
            // SHOULD have status bar
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)statusBarView.getLayoutParams();
            // The height is written into the view's existing params object before the first layout
            // pass, so the placeholder gets the real status bar height once layout runs.
            lp.height = getStatusBarHeight();

        } else {
            statusBarView.setVisibility(View.GONE);
        }

        // The same transparent colour goes on both bars so they match before any scroll event
        // arrives.
        mToolbar.setBackgroundColor(normalColor);
        if (statusBarView.getVisibility() != View.GONE) {
            statusBarView.setBackgroundColor(normalColor);
        }

        scrollView = (CustomScrollView)findViewById(R.id.scrollView);
        headImage = (CircleImageView)findViewById(R.id.civ_head);
        // 当前等级
        levelMinus2 = (TextView) findViewById(R.id.txt_level0);
        levelMinus1 = (TextView) findViewById(R.id.txt_level1);
        currentLevel = (TextView) findViewById(R.id.txt_currentLevel);
        levelPlus1 = (TextView) findViewById(R.id.txt_level3);
        levelPlus2 = (TextView) findViewById(R.id.txt_level4);
        // 签到模块
        signInTitleLayout = (LinearLayout) findViewById(R.id.ll_SignInTitle);
        signInLayout = (LinearLayout) findViewById(R.id.ll_SignIn);
        signInContainer = (LinearLayout)findViewById(R.id.ll_SignInContainer);
        historySignInText = (TextView)findViewById(R.id.txt_historySignIn);
        // 每日积分模块
        everydayScoreTitleLayout = (RelativeLayout)findViewById(R.id.rl_everydayScoreTitle);
        everydayScoreTitleText = (TextView)findViewById(R.id.txt_everydayScoreTitle);
        everydayScoreRoleText = (TextView)findViewById(R.id.txt_everydayScoreRole);
        everydayScoreLayout = (LinearLayout)findViewById(R.id.ll_everydayScore);
        everydayScoreContainer = (LinearLayout)findViewById(R.id.ll_everydayScoreContainer);
        studentDynamicText = (TextView)findViewById(R.id.txt_studentDynamic);
        // 进阶积分模块
        advanceScoreTitleLayout = (RelativeLayout)findViewById(R.id.rl_advanceScoreTitle);
        advanceScoreTitleText = (TextView)findViewById(R.id.txt_advanceScoreTitle);
        advanceScoreRoleText = (TextView)findViewById(R.id.txt_advanceScoreRole);
        advanceScoreLayout = (RelativeLayout)findViewById(R.id.rl_advanceScore);
        //三个授课类手风琴
        findTeacherItem = (ExpandableLayout)findViewById(R.id.el_findteacher_item);
        classItem = (ExpandableLayout)findViewById(R.id.el_class_item);
        chargingItem = (ExpandableLayout)findViewById(R.id.el_charging_item);

        // 在服务器请求成功之前，隐藏一些模块
        everydayScoreTitleLayout.setVisibility(View.GONE);
        everydayScoreLayout.setVisibility(View.GONE);
        advanceScoreTitleLayout.setVisibility(View.GONE);
        advanceScoreLayout.setVisibility(View.GONE);
        findTeacherItem.setVisibility(View.GONE);
        classItem.setVisibility(View.GONE);
        chargingItem.setVisibility(View.GONE);

        //滚动监听
        scrollThreshold = DensityUtil.dip2px(this, 180);
        scrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScroll(float scrollY) {
                // Past scrollThreshold the position is treated as the threshold itself, so the bar
                // ends fully opaque even when a fast fling skips over it.
                if (scrollY > scrollThreshold) {
                    scrollY = scrollThreshold;
                }
                if (scrollY <= scrollThreshold) {
                    // Divisor is the threshold minus 48dp and 25dp, i.e. 107dp in pixels. At
                    // density 2 that is 360 - 96 - 50 = 214px. Because this divisor is smaller
                    // than the threshold, h can exceed 1 near the clamp.
                    float alpha = (float) (scrollThreshold - DensityUtil.dip2px(EarnScoreActivity.this, 48) - DensityUtil.dip2px(EarnScoreActivity.this, 25)) * 1.0f;
                    // h is the scroll offset as a fraction of the divisor. Example at density 2:
                    // scrollY 150 gives 150/214 ≈ 0.70, scrollY 200 gives ≈ 0.93, and the clamped
                    // 360 gives ≈ 1.68.
                    float h = (float) Math.abs(scrollY) * 1.0f / alpha;
                    if (h < 0.05) h = 0;
                    // Only h above 0.8 tints the bars, so they stay transparent for roughly the
                    // first 86dp of scrolling and then switch to a partly opaque blend. With the
                    // density-2 example, 150px keeps normalColor, 200px blends at 0.93, and 360px
                    // is capped at 1 and gives scrolledColor.
                    if (h > 0.8) {
                        if (h > 1) h = 1f;//expend over boundary
                        //color change
                        int color = DynamicActions.blendColor(h, normalColor, scrolledColor);
                        mToolbar.setBackgroundColor(color);
                        if (statusBarView.getVisibility() != View.GONE) {
                            statusBarView.setBackgroundColor(color);
                        }
                    } else {
                        // Scrolling back below the 0.8 point resets both bars to fully
                        // transparent, so the tint is not kept from an earlier deeper scroll.
                        mToolbar.setBackgroundColor(normalColor);
                        if (statusBarView.getVisibility() != View.GONE) {
                            statusBarView.setBackgroundColor(normalColor);
                        }
                    }

                }
            }
        });
        //头像
        UserInfoVO userInfoVO = MyApplication.getInstance().getUserInfo();
        // With no cached user info, the avatar is left as the layout defines it. With info but an
        // empty picture URL, the default student drawable is shown.
        if (userInfoVO != null) {
            if (!TextUtils.isEmpty(userInfoVO.headPic)){
                // Requests a thumbnail sized to a 60dp square in pixels, with the student drawable
                // as the placeholder image.
                AsyncImgLoadEngine.getInstance().loadImage(
                        BitmapUtil.getThumbnailUrl(userInfoVO.headPic, DensityUtil.dip2px(EarnScoreActivity.this, 60), DensityUtil.dip2px(EarnScoreActivity.this, 60)), headImage, R.drawable.student, null);
            }else {
                headImage.setImageResource(R.drawable.student);
            }
        }

    }

    /**
     * Reopens the history sign-in link that the click handler in updateSignInViews disabled. When
     * the user returns from the calendar screen, it can be opened again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 重置历史签到禁止再次进入标识
        historyEnabled = true;
    }

    /**
     * 级别
     */
    private void updateLevelViews () {
        // 当前等级
        currentLevel.setText("LV" + userLevel);
        // 当前等级+/-2
        if (userLevel - 2 >= 0) {
            // Shows a window of up to two levels on each side of the current one, bounded by 0 and
            // 3. Example: userLevel 0 hides both lower labels and shows LV1 and LV2; userLevel 3
            // shows LV1 and LV2 below and hides both upper labels.
            levelMinus2.setText("LV" + (userLevel - 2));
            levelMinus2.setVisibility(View.VISIBLE);
        } else {
            levelMinus2.setVisibility(View.GONE);
        }
        // 当前等级+/-1
        if (userLevel - 1 >= 0) {
            levelMinus1.setText("LV" + (userLevel - 1));
            levelMinus1.setVisibility(View.VISIBLE);
        } else {
            levelMinus1.setVisibility(View.GONE);
        }
        // 3 is the highest level drawn, so upper neighbours past it are hidden rather than
        // labelled LV4 or LV5.
        if (userLevel + 1 <= 3) {
            levelPlus1.setText("LV" + (userLevel + 1));
            levelPlus1.setVisibility(View.VISIBLE);
        } else {
            levelPlus1.setVisibility(View.GONE);
        }
        if (userLevel + 2 <= 3) {
            levelPlus2.setText("LV" + (userLevel + 2));
            levelPlus2.setVisibility(View.VISIBLE);
        } else {
            levelPlus2.setVisibility(View.GONE);
        }
        //设置字体
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
        // The font is loaded from assets on each call and applied only to the four neighbour
        // labels. The current-level label keeps whatever typeface the layout gives it.
        levelMinus2.setTypeface(tf);
        levelMinus1.setTypeface(tf);
        levelPlus1.setTypeface(tf);
        levelPlus2.setTypeface(tf);
    }

    /**
     * 更新签到日期
     */
    private void updateSignInViews () {
        // The track has five slots, so any higher day count from the server is drawn as five. The
        // clamp also keeps the fill loop below inside signInStates.
        if (signInDays > 5) {
            signInDays = 5;
        }
        // Clears the previous slots first, so a reload after signing in rebuilds five slots
        // instead of appending five more.
        signInContainer.removeAllViews();
        // Gap between five 45dp icons across the screen minus 54dp of margins, divided into four
        // gaps. Example: a 1080px screen at density 3 gives (1080 - 162 - 675) / 4 = 60px per
        // connector line.
        int viewWidth = (mScreenWidth - DensityUtil.dip2px(this, 54) - DensityUtil.dip2px(this, 45) * 5) / 4 ;

        // These two are not hidden in initView, but each homepage reply sets them VISIBLE again,
        // along with the redrawn slots.
        signInTitleLayout.setVisibility(View.VISIBLE);
        signInLayout.setVisibility(View.VISIBLE);

        // Slot state codes: 1 means signed in on that day, 2 means the fifth gift slot not yet
        // reached, and 0 means not signed. Example: signInDays 2 marks slots 0 and 1 as 1.
        for (int d = 0; d < signInDays; d++) {
            signInStates[d] = 1;
        }
        // 未领取奖品
        if (signInDays < 5) {
            // While fewer than five days are recorded, the last slot becomes the gift slot (state
            // 2). At exactly five, it stays state 1 and shows the opened gift instead.
            signInStates[signInStates.length-1] = 2;
        }
        // Each pass inflates one slot. line1 is the connector on the left of the icon, line2 on
        // the right, and line3 is the fixed-width bridge sized by viewWidth.
        for (int i=0; i<signInStates.length; i++) {
            View signInView = View.inflate(EarnScoreActivity.this, R.layout.item_earn_score_signin, null);
            LinearLayout layout = (LinearLayout)signInView.findViewById(R.id.ll_item);
            TextView txt_gotoSignin = (TextView)signInView.findViewById(R.id.txt_gotoSignin);
            ImageView iv_signin = (ImageView)signInView.findViewById(R.id.iv_signin);
            TextView txt_signin = (TextView)signInView.findViewById(R.id.txt_signin);
            View view_signin_line1 = (View)signInView.findViewById(R.id.view_signin_line1);
            View view_signin_line2 = (View)signInView.findViewById(R.id.view_signin_line2);
            View view_signin_line3 = (View)signInView.findViewById(R.id.view_signin_line3);
            TextView txt_signin_day = (TextView)signInView.findViewById(R.id.txt_signin_day);
            txt_signin_day.setText("第" + (i+1) +"天");
            // Every slot starts with a hidden, disabled sign-in button. The block after the state
            // branches enables or greys out at most one of them.
            txt_gotoSignin.setVisibility(View.INVISIBLE);
            //动态改参数
            txt_gotoSignin.setTag(false);
            //根据不同的条件有不同的ui状态
            if (signInStates[i] == 1) { // 已签到
                // The first slot has nothing to its left, so its left connector is hidden and only
                // the right side is drawn in the signed colour.
                if (i == 0) { // 第一个已签到
                    view_signin_line1.setVisibility(View.INVISIBLE);
                    view_signin_line2.setVisibility(View.VISIBLE);
                    iv_signin.setImageResource(R.drawable.earn_score_already_signin);
                } else if (i == signInStates.length - 1) { // 最后一个，且已签到
                    view_signin_line1.setVisibility(View.VISIBLE);
                    view_signin_line2.setVisibility(View.INVISIBLE);
                    view_signin_line3.setVisibility(View.GONE);
                    view_signin_line1.setBackgroundColor(getResources().getColor(R.color.color_fd9327));
                    iv_signin.setImageResource(R.drawable.earn_score_signin_gift_open);
                    txt_signin_day.setText("今天");
                } else {
                    view_signin_line1.setVisibility(View.VISIBLE);
                    view_signin_line2.setVisibility(View.VISIBLE);
                    view_signin_line1.setBackgroundColor(getResources().getColor(R.color.color_fd9327));
                    iv_signin.setImageResource(R.drawable.earn_score_already_signin);
                }
                view_signin_line2.setBackgroundColor(getResources().getColor(R.color.color_fd9327));
                view_signin_line3.setBackgroundColor(getResources().getColor(R.color.color_fd9327));
                // 连接线宽度按屏幕宽度计算
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_signin_line3.getLayoutParams();
                lp.width = viewWidth;
                view_signin_line3.setLayoutParams(lp);
                iv_signin.setVisibility(View.VISIBLE);
                txt_signin.setVisibility(View.GONE);
                txt_signin_day.setTextColor(getResources().getColor(R.color.color_fd9327));
            } else if (signInStates[i] == 2) { //最后一个，未领取奖品
                // State 2 only occurs at the last index, which is why i - 1 below always addresses
                // slot 3. The left connector turns orange only when day four was signed.
                view_signin_line1.setVisibility(View.VISIBLE);
                view_signin_line2.setVisibility(View.INVISIBLE);
                view_signin_line3.setVisibility(View.GONE);
                if (signInStates[i-1] == 1) {
                    view_signin_line1.setBackgroundColor(getResources().getColor(R.color.color_fd9327));
                }else {
                    view_signin_line1.setBackgroundColor(getResources().getColor(R.color.color_dd));
                }
                iv_signin.setImageResource(R.drawable.earn_score_signin_gift);
                iv_signin.setVisibility(View.VISIBLE);
                txt_signin.setVisibility(View.GONE);
                txt_signin_day.setTextColor(getResources().getColor(R.color.color_bb));
            } else { // 未签到
                // Unsigned slots draw a text circle instead of the icon. The left connector is
                // orange only when the previous slot is signed, so the coloured run ends at the
                // last signed day.
                if (i == 0) { // 第一个
                    view_signin_line1.setVisibility(View.INVISIBLE);
                    view_signin_line2.setVisibility(View.VISIBLE);
                    txt_signin.setBackgroundResource(R.drawable.bg_earnscore_signinbg_circle_conner);
                }else {
                    view_signin_line1.setVisibility(View.VISIBLE);
                    view_signin_line2.setVisibility(View.VISIBLE);
                    txt_signin.setBackgroundResource(R.drawable.bg_earnscore_unsigninbg_circle_conner);
                    if (signInStates[i-1] == 1) {
                        view_signin_line1.setBackgroundColor(getResources().getColor(R.color.color_fd9327));
                    }else {
                        view_signin_line1.setBackgroundColor(getResources().getColor(R.color.color_dd));
                    }
                }
                view_signin_line2.setBackgroundColor(getResources().getColor(R.color.color_dd));
                view_signin_line3.setBackgroundColor(getResources().getColor(R.color.color_dd));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_signin_line3.getLayoutParams();
                lp.width = viewWidth;
                view_signin_line3.setLayoutParams(lp);
                iv_signin.setVisibility(View.VISIBLE);
                // The icon ends up GONE for unsigned slots; the text circle takes its place.
                iv_signin.setVisibility(View.GONE);
                txt_signin.setVisibility(View.VISIBLE);
                txt_signin_day.setTextColor(getResources().getColor(R.color.color_bb));
            }

            // The tag set on each button decides whether a click does anything. The check-in
            // status is read at click time, so a slot that was active stops reacting once the
            // field reports today as signed.
            txt_gotoSignin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the sign-in request (code 101). Its reply in updateUi decides between
                    // an authentication dialog and a full reload of this screen.
                    if (((Boolean)v.getTag()) && checkInStatus == 0) {
                        showProgressBar();
                        requestData(101);
                    }
                }
            });

            // These overrides only apply while the track is incomplete. With five signed days, the
            // state-1 branch above has already labelled the last slot as today.
            if (signInDays < 5) { //签到未满五天
                if (checkInStatus == 0) { //未签到
                    // The slot right after the last signed day is today's slot. Example:
                    // signInDays 2 with no check-in today enables the button on slot index 2 and
                    // labels it as today.
                    if (i == signInDays) { // 签到
                        txt_gotoSignin.setTag(true);
                        txt_gotoSignin.setVisibility(View.VISIBLE);
                        txt_signin.setBackgroundResource(R.drawable.bg_earnscore_signinbg_circle_conner);
                        txt_signin_day.setText("今天");
                        txt_signin_day.setTextColor(getResources().getColor(R.color.color_fd9327));
                        // When today is the fifth day, the gift icon drawn by the state-2 branch
                        // is swapped for the variant shown on the day it can be claimed.
                        if (i == 4) {
                            iv_signin.setImageResource(R.drawable.earn_score_signin_gift_after);
                        }
                    }
                } else { // 当天已签到
                    // Once today is checked in, no button accepts clicks. The next slot shows a
                    // greyed button and the last signed slot carries the today label.
                    txt_gotoSignin.setTag(false);
                    // Example: signInDays 2 and already checked in today; slot 2 shows the greyed
                    // button and grey circle.
                    if (i == signInDays) { // 今天微签到，却签到了，未领取奖品
                        txt_gotoSignin.setVisibility(View.VISIBLE);
                        txt_gotoSignin.setBackgroundResource(R.drawable.earn_score_bt_unsignin);
                        txt_gotoSignin.setTextColor(getResources().getColor(R.color.color_bb));
                        txt_signin.setBackgroundResource(R.drawable.bg_earnscore_unsigninbg_circle_conner);
                        txt_signin_day.setTextColor(getResources().getColor(R.color.color_bb));
                    } else if (i == signInDays - 1) { // 已签到
                        txt_gotoSignin.setVisibility(View.INVISIBLE);
                        txt_signin.setBackgroundResource(R.drawable.bg_earnscore_signinbg_circle_conner);
                        txt_signin_day.setText("今天");
                        txt_signin_day.setTextColor(getResources().getColor(R.color.color_fd9327));
                    }
                }
            }
            // Slots are added in index order, so slot 0 is the leftmost entry in the container.
            signInContainer.addView(signInView);
        }

        // 历史签到
        historySignInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击后禁止再次进入，onResume 时恢复
                if (historyEnabled) {
                    historyEnabled = false;
                    ActivityLauncher.openEarnScoreCalendar(EarnScoreActivity.this);
                }
            }
        });
    }

    /**
     * 配置每日任务
     */
    private void updateDailyTaskViews () {
        // With no daily task parsed yet, the whole block is skipped and the section stays hidden.
        if (dailyTask != null) {
            everydayScoreTitleLayout.setVisibility(View.VISIBLE);
            // A null description keeps the title text from the layout or from an earlier reply.
            if (dailyTask.description != null) {
                everydayScoreTitleText.setText(dailyTask.description);
            }
            everydayScoreRoleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remark is read from the field when the dialog opens, so a reload that
                    // replaces dailyTask changes what the dialog shows.
                    DialogUtils.showFollowLeftDialog(EarnScoreActivity.this, "提示", dailyTask.taskRuleRemark, "知道了", "", null, null);

                }
            });
            // An empty or null rule list leaves the row section at its earlier visibility and
            // keeps its old rows.
            if (dailyTask.ruleList != null && dailyTask.ruleList.size() > 0) {
                everydayScoreLayout.setVisibility(View.VISIBLE);
                // Old rows are removed so a reload, for example after signing in, does not add
                // duplicates.
                everydayScoreContainer.removeAllViews();
                int count = dailyTask.ruleList.size();
                for (int i = 0; i < count; i++) {
                    View everydayScoreView = View.inflate(EarnScoreActivity.this, R.layout.item_earn_score_everyday, null);
                    TextView txt_everydayScoreContent = (TextView)everydayScoreView.findViewById(R.id.txt_everydayScoreContent);
                    TextView txt_everydayScore = (TextView)everydayScoreView.findViewById(R.id.txt_everydayScore);

                    String ruleName = dailyTask.ruleList.get(i).ruleName;
                    String subTitle = dailyTask.ruleList.get(i).subTitle;
                    // Each row is one styled string: the rule name followed directly by its
                    // subtitle. The name's length is the split point for the spans below.
                    SpannableStringBuilder studioDistanceStr = new SpannableStringBuilder(ruleName);
                    studioDistanceStr.append(subTitle);
                    // The second argument true makes these sizes dp, so the name is 14dp and the
                    // subtitle 12dp.
                    studioDistanceStr.setSpan(new AbsoluteSizeSpan(14, true), 0,
                            ruleName.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    studioDistanceStr.setSpan(new AbsoluteSizeSpan(12, true),
                            ruleName.length() , studioDistanceStr.toString().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Colour spans split at the same offset: the name in color_55, the subtitle in
                    // color_bb.
                    studioDistanceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_55)), 0,
                            ruleName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    studioDistanceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bb)),
                            ruleName.length(), studioDistanceStr.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    txt_everydayScoreContent.setText(studioDistanceStr);
                    txt_everydayScore.setText("+" + dailyTask.ruleList.get(i).pointRewards + "积分");
                    // isget 1 draws the reward in the highlight colour. Any other value draws it
                    // greyed out.
                    if (dailyTask.ruleList.get(i).isget == 1) {
                        txt_everydayScore.setTextColor(getResources().getColor(R.color.color_fd9327));
                    }else {
                        txt_everydayScore.setTextColor(getResources().getColor(R.color.color_dd));
                    }

                    everydayScoreContainer.addView(everydayScoreView);
                }
            }
            // The feed is opened with the argument 1; this listener is set only when a daily task
            // exists.
            studentDynamicText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openDynamicFeed(EarnScoreActivity.this, 1);
                }
            });
        }

    }
    /**
     * 配置进阶任务
     */
    private void updateAdvanceTaskViews () {
        // The title bar appears as soon as an advanced task exists. The panel area appears only
        // when its rule list has entries.
        if (advanceTask != null) {
            advanceScoreTitleLayout.setVisibility(View.VISIBLE);
            if (advanceTask.description != null) {
                advanceScoreTitleText.setText(advanceTask.description);
            }
            advanceScoreRoleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showFollowLeftDialog(EarnScoreActivity.this, "提示", advanceTask.taskRuleRemark, "知道了", "", null, null);
                }
            });
            // Each panel method re-checks the list size against its own index, so one or two rules
            // fill only the first one or two panels.
            if (advanceTask.ruleList != null && advanceTask.ruleList.size() > 0){
                advanceScoreLayout.setVisibility(View.VISIBLE);
                // 邀请
                updateFindTeacherViews();
                // 上课
                updateClassViews();
                // 充值
                updateChargingViews();
            }
        }
    }

    /**
     * 手风琴――邀请
     */
    private void updateFindTeacherViews () {
        // The invite panel always uses the first rule. Its position in the list, not its content,
        // decides which panel it fills.
        if (advanceTask.ruleList != null && advanceTask.ruleList.size() > 0) {
            EarnScoreAdvanceTaskVO.RuleListVO ruleListVO = advanceTask.ruleList.get(0);
            if (ruleListVO != null) {
                findTeacherItem.setVisibility(View.VISIBLE);
                FrameLayout findTeacherHeaderLayout = findTeacherItem.getHeaderLayout();
                FrameLayout findTeacherContentLayout = findTeacherItem.getContentLayout();
                LinearLayout ll_findteacher_header_title = (LinearLayout)findTeacherHeaderLayout.findViewById(R.id.ll_findteacher_header_title);
                TextView txt_findteacher_header_title = (TextView)findTeacherHeaderLayout.findViewById(R.id.txt_findteacher_header_title);
                ProgressBar pb_findteacher_header_progress = (ProgressBar)findTeacherHeaderLayout.findViewById(R.id.pb_findteacher_header_progress);
                TextView txt_findteacher_header_percent = (TextView)findTeacherHeaderLayout.findViewById(R.id.txt_findteacher_header_percent);
                ImageView img_findteacher_header_done = (ImageView)findTeacherHeaderLayout.findViewById(R.id.img_findteacher_header_done);
                ImageView img_findteacher_header_arrow = (ImageView)findTeacherHeaderLayout.findViewById(R.id.img_findteacher_header_arrow);
                LinearLayout ll_findteacher_content_container = (LinearLayout)findTeacherContentLayout.findViewById(R.id.ll_findteacher_content_container);
                TextView txt_findteacher_content_teacher = (TextView)findTeacherContentLayout.findViewById(R.id.txt_findteacher_content_teacher);
                TextView txt_findteacher_content_course = (TextView)findTeacherContentLayout.findViewById(R.id.txt_findteacher_content_course);

                // Task rows are built exactly like the daily task rows, except that the name comes
                // from taskName, and are cleared before each rebuild.
                if (ruleListVO.taskDetail != null && ruleListVO.taskDetail.size() > 0) {
                    ll_findteacher_content_container.removeAllViews();
                    int count = ruleListVO.taskDetail.size();
                    for (int i = 0; i < count; i++) {
                        View findTeacherView = View.inflate(EarnScoreActivity.this, R.layout.item_earn_score_everyday, null);
                        TextView txt_everydayScoreContent = (TextView)findTeacherView.findViewById(R.id.txt_everydayScoreContent);
                        TextView txt_everydayScore = (TextView)findTeacherView.findViewById(R.id.txt_everydayScore);

                        String ruleName = ruleListVO.taskDetail.get(i).taskName;
                        String subTitle = ruleListVO.taskDetail.get(i).subTitle;
                        SpannableStringBuilder studioDistanceStr = new SpannableStringBuilder(ruleName);
                        studioDistanceStr.append(subTitle);
                        studioDistanceStr.setSpan(new AbsoluteSizeSpan(14, true), 0,
                                ruleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        studioDistanceStr.setSpan(new AbsoluteSizeSpan(12, true),
                                ruleName.length(), studioDistanceStr.toString().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        studioDistanceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_55)), 0,
                                ruleName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        studioDistanceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bb)),
                                ruleName.length(), studioDistanceStr.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        txt_everydayScoreContent.setText(studioDistanceStr);
                        txt_everydayScore.setText("+" + ruleListVO.taskDetail.get(i).pointRewards + "积分");
                        if (ruleListVO.taskDetail.get(i).isget == 1) {
                            txt_everydayScore.setTextColor(getResources().getColor(R.color.color_fd9327));
                        }else {
                            txt_everydayScore.setTextColor(getResources().getColor(R.color.color_dd));
                        }

                        ll_findteacher_content_container.addView(findTeacherView);
                    }
                }
                // A null rule name keeps the header text from the layout.
                if (ruleListVO.ruleName  != null) {
                    txt_findteacher_header_title.setText(ruleListVO.ruleName);
                }

                // Progress is drawn as finishedtasks out of ruletasks. Example: 2 of 5 fills two
                // fifths of the bar.
                pb_findteacher_header_progress.setMax(ruleListVO.ruletasks);
                pb_findteacher_header_progress.setProgress(ruleListVO.finishedtasks);
                // A finished rule swaps the count text for the done image. Otherwise the count
                // shows as, for example, "2/5".
                if (ruleListVO.isfinished == 1) {
                    txt_findteacher_header_percent.setVisibility(View.GONE);
                    img_findteacher_header_done.setVisibility(View.VISIBLE);
                } else {
                    txt_findteacher_header_percent.setVisibility(View.VISIBLE);
                    img_findteacher_header_done.setVisibility(View.GONE);
                    txt_findteacher_header_percent.setText(ruleListVO.finishedtasks + "/" + ruleListVO.ruletasks);
                }
                // 开关操作
                // 得到内容容器相对于屏幕的坐标
                findTeacherItem.getLocationOnScreen(location);
                // The header row, arrow, scroll view and the on-screen y taken after this reply
                // are handed to the accordion, which handles expanding and collapsing.
                findTeacherItem.customHeaderClick(ll_findteacher_header_title,
                        img_findteacher_header_arrow, scrollView, location[1]);

                //跳转监听
                txt_findteacher_content_teacher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same action string is passed for both arguments to open the main tab
                        // screen on the teacher list.
                        ActivityLauncher.openMainTabWithPage(EarnScoreActivity.this,  "ACTION_CHANGE_TO_TEACHER_LIST", "ACTION_CHANGE_TO_TEACHER_LIST");
                    }
                });
                txt_findteacher_content_course.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openMainTabWithPage(EarnScoreActivity.this,  "CIRCLEFRAGMENT", "CIRCLEFRAGMENT");
                    }
                });
            }
        }
    }

    /**
     * 手风琴――上课
     */
    private void updateClassViews () {
        // The class panel uses the second rule and needs at least two entries.
        if (advanceTask.ruleList != null && advanceTask.ruleList.size() > 1) {
            EarnScoreAdvanceTaskVO.RuleListVO ruleListVO = advanceTask.ruleList.get(1);
            if (ruleListVO != null) {
                classItem.setVisibility(View.VISIBLE);
                FrameLayout classHeaderLayout = classItem.getHeaderLayout();
                FrameLayout classContentLayout = classItem.getContentLayout();
                LinearLayout ll_class_header_title = (LinearLayout)classHeaderLayout.findViewById(R.id.ll_class_header_title);
                TextView txt_class_header_title = (TextView) classHeaderLayout.findViewById(R.id.txt_class_header_title);
                ProgressBar pb_class_header_progress = (ProgressBar)classHeaderLayout.findViewById(R.id.pb_class_header_progress);
                TextView txt_class_header_percent = (TextView)classHeaderLayout.findViewById(R.id.txt_class_header_percent);
                ImageView img_class_header_done = (ImageView)classHeaderLayout.findViewById(R.id.img_class_header_done);
                ImageView img_class_header_arrow = (ImageView)classHeaderLayout.findViewById(R.id.img_class_header_arrow);
                TextView txt_class_content_finishCourse = (TextView)classContentLayout.findViewById(R.id.txt_class_content_finishCourse);
                LinearLayout ll_class_content_container = (LinearLayout)classContentLayout.findViewById(R.id.ll_class_content_container);
                TextView txt_class_content_course = (TextView)classContentLayout.findViewById(R.id.txt_class_content_course);

                //已完成的上课课时
                txt_class_content_finishCourse.setText("已完成上课打卡任务" +StringUtil.formatDecimal(classHours) + "小时");
                // The completed-hours line above is written even when this rule has no task rows.
                // It shows classHours from the latest homepage reply, 0 when the field was
                // missing.
                if (ruleListVO.taskDetail != null && ruleListVO.taskDetail.size() > 0) {
                    ll_class_content_container.removeAllViews();
                    int count = ruleListVO.taskDetail.size();
                    for (int i = 0; i < count; i++) {
                        View findTeacherView = View.inflate(EarnScoreActivity.this, R.layout.item_earn_score_everyday,null);
                        TextView txt_everydayScoreContent = (TextView)findTeacherView.findViewById(R.id.txt_everydayScoreContent);
                        TextView txt_everydayScore = (TextView)findTeacherView.findViewById(R.id.txt_everydayScore);

                        String ruleName = ruleListVO.taskDetail.get(i).taskName;
                        String subTitle = ruleListVO.taskDetail.get(i).subTitle;
                        SpannableStringBuilder studioDistanceStr = new SpannableStringBuilder(ruleName);
                        studioDistanceStr.append(subTitle);
                        studioDistanceStr.setSpan(new AbsoluteSizeSpan(14, true), 0,
                                ruleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        studioDistanceStr.setSpan(new AbsoluteSizeSpan(12, true),
                                ruleName.length(), studioDistanceStr.toString().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        studioDistanceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_55)), 0,
                                ruleName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        studioDistanceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bb)),
                                ruleName.length(), studioDistanceStr.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        txt_everydayScoreContent.setText(studioDistanceStr);
                        txt_everydayScore.setText("+" + ruleListVO.taskDetail.get(i).pointRewards + "积分");
                        if (ruleListVO.taskDetail.get(i).isget == 1) {
                            txt_everydayScore.setTextColor(getResources().getColor(R.color.color_fd9327));
                        }else {
                            txt_everydayScore.setTextColor(getResources().getColor(R.color.color_dd));
                        }

                        ll_class_content_container.addView(findTeacherView);
                    }
                }
                if (ruleListVO.ruleName != null) {
                    txt_class_header_title.setText(ruleListVO.ruleName);
                }
                // Same progress and done-image logic as the invite panel, applied to this rule's
                // counts.
                pb_class_header_progress.setMax(ruleListVO.ruletasks);
                pb_class_header_progress.setProgress(ruleListVO.finishedtasks);
                if (ruleListVO.isfinished == 1) {
                    txt_class_header_percent.setVisibility(View.GONE);
                    img_class_header_done.setVisibility(View.VISIBLE);
                } else {
                    txt_class_header_percent.setVisibility(View.VISIBLE);
                    img_class_header_done.setVisibility(View.GONE);
                    txt_class_header_percent.setText(ruleListVO.finishedtasks + "/" + ruleListVO.ruletasks);
                }

                // 开关操作
                // 得到内容容器相对于屏幕的坐标
                classItem.getLocationOnScreen(location);
                classItem.customHeaderClick(ll_class_header_title, img_class_header_arrow, scrollView,location[1]);

                txt_class_content_course.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openMainTabWithPage(EarnScoreActivity.this,  "CIRCLEFRAGMENT", "CIRCLEFRAGMENT");
                    }
                });

            }
        }
    }

    /**
     * 手风琴――充值
     */
    private void updateChargingViews () {
        // The recharge panel uses the third rule and needs at least three entries. Entries past
        // the third are not drawn anywhere.
        if (advanceTask.ruleList != null && advanceTask.ruleList.size() > 2) {
            EarnScoreAdvanceTaskVO.RuleListVO ruleListVO = advanceTask.ruleList.get(2);
            if (ruleListVO != null) {
                chargingItem.setVisibility(View.VISIBLE);
                FrameLayout chargingHeaderLayout = chargingItem.getHeaderLayout();
                FrameLayout chargingContentLayout = chargingItem.getContentLayout();
                LinearLayout ll_charging_header_title = (LinearLayout)chargingHeaderLayout.findViewById(R.id.ll_charging_header_title);
                TextView txt_charging_header_title = (TextView)chargingHeaderLayout.findViewById(R.id.txt_charging_header_title);
                ProgressBar pb_charging_header_progress = (ProgressBar)chargingHeaderLayout.findViewById(R.id.pb_charging_header_progress);
                TextView txt_charging_header_percent = (TextView)chargingHeaderLayout.findViewById(R.id.txt_charging_header_percent);
                ImageView img_charging_header_done = (ImageView)chargingHeaderLayout.findViewById(R.id.img_charging_header_done);
                ImageView img_charging_header_arrow = (ImageView)chargingHeaderLayout.findViewById(R.id.img_charging_header_arrow);
                LinearLayout ll_charging_content_container = (LinearLayout)chargingContentLayout.findViewById(R.id.ll_charging_content_container);
                TextView txt_charging_content_sendHonor = (TextView)chargingContentLayout.findViewById(R.id.txt_charging_content_sendHonor);

                if (ruleListVO.taskDetail != null && ruleListVO.taskDetail.size() > 0) {
                    ll_charging_content_container.removeAllViews();
                    int count = ruleListVO.taskDetail.size();
                    for (int i = 0; i < count; i++) {
                        View findTeacherView = View.inflate(EarnScoreActivity.this, R.layout.item_earn_score_everyday, null);
                        TextView txt_everydayScoreContent = (TextView)findTeacherView.findViewById(R.id.txt_everydayScoreContent);
                        TextView txt_everydayScore = (TextView)findTeacherView.findViewById(R.id.txt_everydayScore);

                        String ruleName = ruleListVO.taskDetail.get(i).taskName;
                        String subTitle = ruleListVO.taskDetail.get(i).subTitle;
                        SpannableStringBuilder studioDistanceStr = new SpannableStringBuilder(ruleName);
                        studioDistanceStr.append(subTitle);
                        studioDistanceStr.setSpan(new AbsoluteSizeSpan(14, true), 0,
                                ruleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        studioDistanceStr.setSpan(new AbsoluteSizeSpan(12, true),
                                ruleName.length(), studioDistanceStr.toString().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        studioDistanceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_55)), 0,
                                ruleName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        studioDistanceStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bb)),
                                ruleName.length(), studioDistanceStr.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        txt_everydayScoreContent.setText(studioDistanceStr);
                        txt_everydayScore.setText("+" + ruleListVO.taskDetail.get(i).pointRewards + "积分");
                        if (ruleListVO.taskDetail.get(i).isget == 1) {
                            txt_everydayScore.setTextColor(getResources().getColor(R.color.color_fd9327));
                        }else {
                            txt_everydayScore.setTextColor(getResources().getColor(R.color.color_dd));
                        }
                        ll_charging_content_container.addView(findTeacherView);
                    }
                }
                if (ruleListVO.ruleName  != null) {
                    txt_charging_header_title.setText(ruleListVO.ruleName);
                }

                // Same progress and done-image logic as the other two panels.
                pb_charging_header_progress.setMax(ruleListVO.ruletasks);
                pb_charging_header_progress.setProgress(ruleListVO.finishedtasks);
                if (ruleListVO.isfinished == 1) {
                    txt_charging_header_percent.setVisibility(View.GONE);
                    img_charging_header_done.setVisibility(View.VISIBLE);
                } else {
                    txt_charging_header_percent.setVisibility(View.VISIBLE);
                    img_charging_header_done.setVisibility(View.GONE);
                    txt_charging_header_percent.setText(ruleListVO.finishedtasks + "/" + ruleListVO.ruletasks);
                }
                // 开关操作
                // 得到内容容器相对于屏幕的坐标
                chargingItem.getLocationOnScreen(location);
                chargingItem.customHeaderClick(ll_charging_header_title,
                        img_charging_header_arrow, scrollView, location[1]);

                //跳转监听
                txt_charging_content_sendHonor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // teacherId is read when tapped, so it reflects the latest homepage reply.
                        // A value of 0 shows a toast instead of opening a profile.
                        if (teacherId == 0) {
                            showToast("您还没有上过课，不能给老师实名推荐或赠送锦旗哦~");
                        }else {
                            ActivityLauncher.openTeacherProfile(EarnScoreActivity.this, teacherId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Request codes: 100 loads the homepage data and 101 signs in for today. Any other value
     * matches no case and sends nothing, which would leave a shown progress bar up.
     */
    protected void requestData (int requestType) {
        switch (requestType) {
            case 100://获取积分任务列表
                try {
                    // 发起网络请求
                    RequestNetworkProxy request = new RequestNetworkProxy(this);
                    Bundle bundleParams = getParamsBundle();
                    String url = host + "/v3/points/homepage";
                    // The request code doubles as the flag for updateUi, and the default handler
                    // sends the reply there.
                    request.requestPost(url, 100, bundleParams, null,
                            getDefaultNetworkHandler());
                } catch (Exception e) {
                    // If the request cannot be started, no reply will arrive to hide the progress
                    // bar, so it is hidden here.
                    hideProgressBar();
                    e.printStackTrace();
                }
                break;
            // The sign-in call takes the same parameter bundle as the homepage call. Only the path
            // and the code differ.
            case 101: // 签到
                try {
                    // 发起网络请求
                    RequestNetworkProxy request = new RequestNetworkProxy(this);
                    Bundle bundleParams = getParamsBundle();
                    String url = host + "/v3/points/signIn";
                    request.requestPost(url, 101, bundleParams, null,
                            getDefaultNetworkHandler());
                } catch (Exception e) {
                    hideProgressBar();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Every reply hides the progress bar first, whatever its flag or status. JSON parse failures
     * are caught at the end and leave all views as they were.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean isCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, isCache);
        hideProgressBar();
        try {
            // The raw reply text is parsed again here and read with opt* getters, so missing keys
            // give defaults instead of exceptions.
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
                case 100:
                    // Only status 200 updates the screen. Any other status shows the server's
                    // message field as a toast.
                    if (json != null && json.optInt("status") == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        if (jsonData != null) {
                            // These fields must all be set before the update calls below, because
                            // those methods read the fields rather than taking arguments.
                            userLevel = jsonData.optInt("userLevel");
                            checkInStatus = jsonData.optInt("isCheckIn");
                            signInDays = jsonData.optInt("showDays");
                            // optLong gives 0 when teacherId is missing. The send-honor click
                            // treats 0 as no class taken yet.
                            teacherId = jsonData.optLong("teacherId");
                            // A missing hourCount reads as 0, and that value goes straight into
                            // the class section text.
                            classHours = jsonData.optDouble("hourCount", 0);
                            // The server key for the advanced task is longTimeTask. Each task
                            // object is built only when its key holds a JSON object.
                            JSONObject jsonDailyTask = jsonData.optJSONObject("dailyTask");
                            if (jsonDailyTask != null) {
                                dailyTask = EarnScoreDailyTaskVO.buildFromJson(jsonDailyTask);
                            }
                            JSONObject jsonLongTimeTask = jsonData.optJSONObject("longTimeTask");
                            if (jsonLongTimeTask != null) {
                                advanceTask = EarnScoreAdvanceTaskVO.buildFromJson(jsonLongTimeTask);
                            }

                            // Called in order: level strip, sign-in track, daily task, advanced
                            // task. Each rebuilds its own section from the fields just parsed.
                            updateLevelViews();
                            updateSignInViews();
                            updateDailyTaskViews();
                            updateAdvanceTaskViews();
                        }
                    } else {
                        // Non-200 homepage replies show the message and keep whatever the screen
                        // already shows.
                        showToast(json.optString("message"));
                    }
                    break;
                case 101:
                    // A sign-in reply does not redraw the track itself. It either prompts about
                    // authentication or triggers a full reload.
                    if (json != null && json.optInt("status") == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        if (jsonData != null) {
                            // Status 0 or 3 offers the authentication web page, 1 says review is
                            // pending, and 2 reloads the screen. Other values do nothing.
                            final int authenStatus = jsonData.optInt("authenStatus");
                            final String authenUrl = jsonData.optString("authenUrl");
                            // 用户未认证或者认证失败
                            if (authenStatus == 0 || authenStatus == 3) {
                                // The confirm listener opens authenUrl in a web page. The cancel
                                // button gets no listener here.
                                DialogUtils.createCancelableDialog(EarnScoreActivity.this,
                                        "提示", "特权认证通过后才能做任务哦。", "立即认证", "暂不认证",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The listener expects the clicked view's tag to
                                                // hold the dialog, and skips the dismiss when the
                                                // tag is null.
                                                Dialog dialog = (Dialog)v.getTag();
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                ActivityLauncher.openWebPage(EarnScoreActivity.this, authenUrl, "");
                                            }
                                        }, null);
                            // 用户已申请，审核中
                            } else if (authenStatus == 1){
                                DialogUtils.createCancelableDialog(EarnScoreActivity.this,
                                        "提示", "特权认证审核中，通过后才能做任务哦。", "知道了", "", null, null);
                            // 用户已认证
                            } else if (authenStatus == 2){
                                // Reloads the homepage data, so the sign-in track is redrawn from
                                // the server's updated isCheckIn and showDays. This reload is sent
                                // without showing the progress bar again.
                                requestData(100);
                            }
                        }
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON only prints the stack trace. The progress bar was
            // already hidden above.
            e.printStackTrace();
        }
    }
}
