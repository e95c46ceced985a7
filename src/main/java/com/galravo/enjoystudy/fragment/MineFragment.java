/*
 * Renders the user's personal tab and sends its taps to account, web and settings screens.
 * asyncLoadData starts two posts, student info (flag 0, only when logged in) and an update check
 * (flag 1), and updateUi handles their replies. The flag 0 reply stores the data object as JSON
 * under the "minehome" cache key, and refreshUserInfo rebuilds mineVO from that cache whenever it
 * is non-empty before drawing. Two receivers that the app keeps private keep the screen current:
 * one patches single fields of mineVO and the shared user info and then writes both back to
 * storage, and the other refetches after a withdrawal. The view fields that setLoginVisibility and
 * refreshUserInfo dereference are bound in initViews.
 */
package com.galravo.enjoystudy.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.mine.SystemSettingActivity;
import com.galravo.enjoystudy.activity.user.RegisterActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.MineVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.CustomScrollView;
import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.BitmapBlur;
import unnamed.CacheUtils;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.ActivityLauncher;
import unnamed.RequestNetworkProxy;
import unnamed.PrefsUtils;
import unnamed.SimpleHttpClient;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * Implements View.OnClickListener so that one onClick switch on the view id serves most rows; the
 * red-packet row and the register button get their own listeners instead.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView teacherHeadImage;
    private RelativeLayout teacherHeadLayout, headLayout, teacherDynamicLayout, myAttentionLayout, infoEditLayout,
            scoreLayout, aboutUsLayout, settingLayout, sexGradeLayout, authLayout, redPacketLayout,
            serviceProtocolLayout, customerServiceLayout, systemSettingLayout;
    private TextView nameText, editInfoText, sexText, gradeText, balanceText, couponsText, orderText;
    private LinearLayout loginAccountLayout, pointsLayout, balanceLayout, couponsLayout, orderLayout, loggedInLayout,
            notLoginLayout, notLoginRegisterLayout;
    private ImageView headImage, teacherDynamicPoint;

    /**
     * Set from the update-check reply (flag 1): true only when data.update equals 1. A reply
     * without a data object leaves it as it was.
     */
    private boolean hasUpdate = false;
    /**
     * Held so that onDestroyView can unregister the same instance that onActivityCreated
     * registered.
     */
    private UpdateDisplayUserDataReceiver updateUserDataReceiver;
    private Button loginButton, registerButton;
    /**
     * Shared profile state. It is null until a cache read or a flag 0 reply builds it.
     * refreshUserInfo replaces it from the "minehome" cache, and UpdateDisplayUserDataReceiver
     * edits it in place. Several click handlers check it for null and show a wait toast before
     * reading its links.
     */
    private MineVO mineVO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoadPending = false;
    }

    private boolean firstLoadPending = false;

    @Override
    public void asyncLoadData() {
        super.asyncLoadData();
        // The login check here and again inside requestData means guests never send the
        // student-info post, while the update check runs for everyone.
        if (activity != null && activity.isLogin()) {
            requestData(0);
        }
        requestData(1);
    }

    @Override
    public boolean getHideFragmentView() {
        return false;
    }

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_mine_v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The update receiver listens for intent.action.update_userdata and the withdraw receiver
        // for with_draw_successful. Both are registered here and released in onDestroyView, so
        // they live as long as this fragment's view.
        updateUserDataReceiver = new UpdateDisplayUserDataReceiver();
        IntentFilter filter = new IntentFilter("intent.action.update_userdata");
        registerAppReceiver(updateUserDataReceiver, filter);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("with_draw_successful");
        registerAppReceiver(withdrawReceiver, myIntentFilter);
        // Binding views comes last. initViews ends with refreshUserInfo, so any cached profile is
        // drawn as soon as the views exist.
        initViews();
    }

    /**
     * RECEIVER_NOT_EXPORTED only exists from TIRAMISU on. With it, broadcasts from other apps are
     * not delivered to these receivers. Older releases register with the app's signature permission,
     * which other apps cannot hold, to the same end.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroyView() {
        // The update receiver is unregistered and its field cleared. The withdraw receiver is
        // assigned only in its field initializer, and any exception from its unregister is
        // swallowed so that super.onDestroyView still runs.
        activity.unregisterReceiver(updateUserDataReceiver);
        updateUserDataReceiver = null;
        if (withdrawReceiver != null) {
            try {
                activity.unregisterReceiver(withdrawReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        // A logging failure is caught and printed so that it cannot stop the navigation that
        // follows; the same wrapping guards most event logs in this class.
        try {
            StaticLogUtils.logPageEvent(activity, "user_center", "setup_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes the push-closed flag from the loaded profile to the settings screen, or 0 before
        // any profile exists.
        Intent systemSetting = new Intent(activity, SystemSettingActivity.class).putExtra("isPushClosed", mineVO != null ? mineVO.isPushCloesd : 0);
        startActivity(systemSetting);
    }

    /**
     * Binds views and listeners only once the fragment has a view; without one it does nothing and
     * the fields stay null.
     */
    private void initViews() {
        if (getView() != null) {
            // 0xFFFFFF has a zero alpha byte, so the navigation bar starts fully transparent over
            // the header; the scroll listener below then fades the toolbar in.
            getView().findViewById(R.id.naviBar).setBackgroundColor(0xFFFFFF);
            final CustomScrollView csv_view = (CustomScrollView) getView().findViewById(R.id.scrollView);
            csv_view.setOnScrollListener(new CustomScrollView.OnScrollListener() {
                @Override
                public void onScroll(float scrollY) {
                    // 隨滑動改變 NavBar 背景透明度並顯示標題
                    float ratio = scrollY / DensityUtil.dip2px(activity, 48);
                    if (ratio < 0.05)
                        ratio = 0;
                    if (ratio >= 1f) {
                        setNaviHeadTitle("我");
                    } else {
                        setNaviHeadTitle("");
                    }
                    // Both colors share the RGB part 0x2897F2 and differ only in alpha, so
                    // blending changes only the alpha: ratio 0.5 gives alpha 127. Ratios above 1
                    // are clamped so that alpha stops at 255.
                    int color = blendColor(ratio > 1 ? 1 : ratio, 0x2897F2, 0xFF2897F2);
                    mToolbar.setBackgroundColor(color);
                }
            });
            // 老師動態
            teacherDynamicLayout = (RelativeLayout) getView().findViewById(R.id.rl_teacher_dynamic);
            // 我的關注
            myAttentionLayout = (RelativeLayout) getView().findViewById(R.id.rl_my_attention);
            // 資料編輯
            infoEditLayout = (RelativeLayout) getView().findViewById(R.id.rl_info_edit);
            //客服電話
            customerServiceLayout = (RelativeLayout) getView().findViewById(R.id.rl_kfdh);
            //系統設定
            systemSettingLayout = (RelativeLayout) getView().findViewById(R.id.rl_sz);
            //老師頭像動態
            teacherHeadLayout = (RelativeLayout) getView().findViewById(R.id.rl_teacher_head);


            //區塊1 使用者頭像、資料
            headLayout = (RelativeLayout) getView().findViewById(R.id.head);
            // measure(0, 0) measures with an UNSPECIFIED spec, which gives the header a measured
            // width and height before layout. The background processors in refreshUserInfo scale
            // the blurred bitmap to those measurements.
            headLayout.measure(0, 0);
            // 老師動態頭像
            teacherHeadImage = (CircleImageView) getView().findViewById(R.id.civ_teacher_head_img);
            // 老師動態紅點
            teacherDynamicPoint = (ImageView) getView().findViewById(R.id.iv_teacher_dynamic_point);
            //頭像
            headImage = (ImageView) getView().findViewById(R.id.head_img);
            headImage.setOnClickListener(this);

            editInfoText = (TextView) getView().findViewById(R.id.tv_login_edit_info);
            editInfoText.setOnClickListener(this);

            nameText = (TextView) getView().findViewById(R.id.tv_login_name);


            sexGradeLayout = (RelativeLayout) getView().findViewById(R.id.rl_login_sex_grade);
            sexText = (TextView) getView().findViewById(R.id.tv_user_sex);
            gradeText = (TextView) getView().findViewById(R.id.tv_user_grade);



            //區塊2 帳戶資訊
            loginAccountLayout = (LinearLayout) getView().findViewById(R.id.ll_user_login_account);
            balanceText = (TextView) getView().findViewById(R.id.tv_account_balance);
            couponsText = (TextView) getView().findViewById(R.id.tv_account_coupons);
            orderText = (TextView) getView().findViewById(R.id.tv_account_order);

            settingLayout = (RelativeLayout) getView().findViewById(R.id.rl_setting);
            aboutUsLayout = (RelativeLayout) getView().findViewById(R.id.rl_about_us);
            serviceProtocolLayout = (RelativeLayout) getView().findViewById(R.id.rl_service_protocal);
            scoreLayout = (RelativeLayout) getView().findViewById(R.id.rl_score);
            authLayout = (RelativeLayout) getView().findViewById(R.id.rl_tqrz);

            loggedInLayout = (LinearLayout) getView().findViewById(R.id.ll_has_login);
            notLoginLayout = (LinearLayout) getView().findViewById(R.id.ll_not_login);
            notLoginRegisterLayout = (LinearLayout) getView().findViewById(R.id.ll_not_login_and_register);
            loginButton = (Button) getView().findViewById(R.id.btn_login);
            registerButton = (Button) getView().findViewById(R.id.btn_register);

            balanceLayout = (LinearLayout) getView().findViewById(R.id.ll_account_balance);
            pointsLayout = (LinearLayout) getView().findViewById(R.id.rl_my_score);
            couponsLayout = (LinearLayout) getView().findViewById(R.id.ll_account_coupons);
            orderLayout = (LinearLayout) getView().findViewById(R.id.ll_account_order);
            redPacketLayout = (RelativeLayout) getView().findViewById(R.id.rl_my_redPakage);

            // Opens the server-supplied redPacketLink with a custom navigation bar color.
            // setLoginVisibility shows this row only when logged in with a loaded profile whose
            // isShowRedPacket is 1.
            redPacketLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StaticLogUtils.logPageEvent(activity, "user_center", "red_packet_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ActivityLauncher.openWebPageWithParse(activity, mineVO.redPacketLink, "", true, R.color
                            .red_packet_navibar);
                }
            });

            // All these rows share this fragment's onClick, which dispatches on the view id.
            teacherDynamicLayout.setOnClickListener(this);
            myAttentionLayout.setOnClickListener(this);
            pointsLayout.setOnClickListener(this);
            settingLayout.setOnClickListener(this);
            aboutUsLayout.setOnClickListener(this);
            serviceProtocolLayout.setOnClickListener(this);
            scoreLayout.setOnClickListener(this);
            customerServiceLayout.setOnClickListener(this);
            systemSettingLayout.setOnClickListener(this);

            infoEditLayout.setOnClickListener(this);
            authLayout.setOnClickListener(this);

            orderLayout.setOnClickListener(this);
            balanceLayout.setOnClickListener(this);
            couponsLayout.setOnClickListener(this);
            loginButton.setOnClickListener(this);
            registerButton.setOnClickListener(this);

            // This listener replaces the one set just above, so register taps open
            // RegisterActivity directly and never reach onClick.
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, RegisterActivity.class);
                    startActivity(intent);
                }
            });

            // Draws from the cache straight away; each applied network reply calls refreshUserInfo
            // again later.
            refreshUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each case logs a page event where it has one and then opens a screen. Features that need
        // a login either send guests to the login screen or do nothing for them.
        switch (v.getId()) {
            case R.id.rl_feedback:
                // The feedback address is the mobile host plus the path, with the activity's
                // parameter bundle added as a GET query.
                String url = SimpleHttpClient.buildGetUrl(activity.host_m + "app/suggest", activity.getParamsBundle
                        ());
                Intent webIntent = new Intent();
                webIntent.setClass(activity, WebViewActivity.class);
                webIntent.putExtra("is_show_nav", true);
                webIntent.putExtra("title", "使用反馈");
                webIntent.putExtra("load_url", url);
                startActivity(webIntent);
                break;
            case R.id.rl_function_introduction:
                Intent webViewIntent = new Intent(activity, WebViewActivity.class);
                String url1 = activity.host_m + "app/funcintro";
                webViewIntent.putExtra("load_url", url1);
                startActivity(webViewIntent);
                break;
            // The avatar logs its own event and the edit-info event, then acts exactly like the
            // rl_info_edit row.
            case R.id.head_img:
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "head_pic_click");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // 點擊頭像同樣進入資料編輯
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "information_click");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (activity.isLogin()) {
                    // Data setting needs the loaded profile; before the first load the user only
                    // gets a wait toast.
                    if (mineVO == null) {
                        showToast("请等待加载数据");
                    } else {
                        ActivityLauncher.openDataSetting(activity, mineVO);
                    }
                }
                break;
            case R.id.btn_login:
                activity.redirectToLoginInput();
                break;
            case R.id.ll_account_balance:
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "account_click");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (activity.isLogin()) {
                    ActivityLauncher.openAccountBalance(activity);
                } else {
                    activity.redirectToLoginInput();
                }
                break;
            case R.id.ll_account_coupons:
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "coupon_list_click");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (activity.isLogin()) {
                    if (mineVO == null) {
                        showToast("请等待加载数据");
                        // return leaves onClick entirely, which here has the same effect as break
                        // because nothing follows the switch.
                        return;
                    }
                    Intent webViewIntent1 = new Intent(activity, WebViewActivity.class);
                    webViewIntent1.putExtra("load_url", mineVO.couponLink);
                    webViewIntent1.putExtra("type", "coupon_list_click");
                    startActivity(webViewIntent1);
                } else {
                    activity.redirectToLoginInput();
                }
                break;
            case R.id.ll_account_order:
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "order_click");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The order list opens without a login check in this fragment.
                ActivityLauncher.openOrderList(getActivity());
                break;
            case R.id.rl_my_score:
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "points_click");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String pointsShopH5Url;
                // The user's own points-shop link is used only when logged in with a non-empty
                // link. Otherwise the application-wide link is used, so guests can still reach the
                // shop.
                if (activity != null && activity.isLogin() && mineVO != null && !TextUtils.isEmpty(mineVO
                        .pointShopLink)) {
                    pointsShopH5Url = mineVO.pointShopLink;
                } else {
                    pointsShopH5Url = MyApplication.getInstance().getPointShopLink();
                }
                ActivityLauncher.openPointsShop(getActivity(), pointsShopH5Url);
                break;
            case R.id.rl_teacher_dynamic:
                //老師動態圖示
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "thread_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (activity.isLogin()) {
                    UserInfoVO userInfoVO = MyApplication.getInstance().getUserInfo();
                    if (userInfoVO != null && !TextUtils.isEmpty(userInfoVO.userID)) {
                        // A non-numeric userID leaves userId at 0 instead of failing, and the
                        // dynamic list still opens with that 0. An empty userID skips opening
                        // altogether.
                        long userId = 0;
                        try {
                            userId = Long.parseLong(userInfoVO.userID);
                        } catch (NumberFormatException e) {
                        }
                        ActivityLauncher.openDynamicList(activity, userId, true, 1);
                    }
                }
                break;
            case R.id.rl_my_attention:
                //我的關注圖示
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "teacher_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityLauncher.openMyAttention(getActivity());
                break;
            case R.id.rl_info_edit:
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "information_click");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (activity.isLogin()) {
                    if (mineVO == null) {
                        showToast("请等待加载数据");
                    } else {
                        ActivityLauncher.openDataSetting(activity, mineVO);
                    }
                }
                break;
            case R.id.rl_tqrz:
                StaticLogUtils.logPageEvent(activity, "user_center", "auth_click");
                if (activity.isLogin()) {
                    if (mineVO == null) {
                        showToast("请等待加载数据");
                        return;
                    }
                    // The authentication page link comes from the profile, and the type extra
                    // carries the same name as the event logged above.
                    Intent webViewIntent4 = new Intent(activity, WebViewActivity.class);
                    webViewIntent4.putExtra("load_url", mineVO.authenLink);
                    webViewIntent4.putExtra("type", "auth_click");
                    startActivity(webViewIntent4);
                } else {
                    activity.redirectToLoginInput();
                }
                break;
            case R.id.rl_kfdh:
                //客服電話
                try {
                    StaticLogUtils.logPageEvent(activity, "user_center", "customer_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without server config entries there is no phone number to offer, so the tap is
                // ignored.
                if (MyApplication.getInstance().configMap == null || MyApplication.getInstance().configMap.isEmpty
                        ()) {
                    return;
                }
                final String phone = MyApplication.getInstance().configMap.get("service.online.phone");
                String tip = MyApplication.getInstance().configMap.get("service.online.phone.hinttext");
                // The confirmation text puts the phone number and the configured hint on separate
                // lines under the question.
                DialogUtils.createCancelableDialog(activity, "提示", "是否确定拨打客服电话？\n" + phone + "\n" + tip, "立即拨打", "取消", new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    StaticLogUtils.logPageEvent(activity, "user_center",
                                            "cs_phone_topic_ok_click");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Each dialog button's tag is expected to hold its dialog, which
                                // is dismissed before any dialing.
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                                if (!TextUtils.isEmpty(phone)) {
                                    // ACTION_CALL dials at once but needs the call permission.
                                    // When that permission is refused, the SecurityException falls
                                    // back to ACTION_DIAL, which only opens the dialer with the
                                    // number filled in. An empty phone closes the dialog without
                                    // dialing.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                    try {
                                        startActivity(intent);
                                    } catch (SecurityException e) {
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                                    }
                                }

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    StaticLogUtils.logPageEvent(activity, "user_center",
                                            "cs_phone_topic_cancel_click");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        });

                break;
            // Reuses the settings handler with a null view, so the settings row and the right
            // navigation button act the same.
            case R.id.rl_sz:
                //系統設定
                onRightNaviBtnClick(null);
                break;
            case R.id.rl_about_us:
                // The about page is the mobile host plus a fixed path whose query names the
                // platform and version.
                String path = "app/about" + "?plat=android&ver=3.0";
                Intent webIntent1 = new Intent();
                webIntent1.setClass(activity, WebViewActivity.class);
                webIntent1.putExtra("is_show_nav", true);
                webIntent1.putExtra("title", "关于我们");
                webIntent1.putExtra("load_url", activity.host_m + path);
                startActivity(webIntent1);
                break;
            case R.id.rl_service_protocal:
                //服務協議
                onServiceClick();
                break;
            // The rating row opens the app-store listing through onUpClick.
            case R.id.rl_score:
                onUpClick();
                break;

        }
    }

    /**
     * Opens this package's store listing through a market: URI, with FLAG_ACTIVITY_NEW_TASK so the
     * store runs in its own task. When no app handles market: links, the ActivityNotFoundException
     * is swallowed and the tap does nothing.
     */
    public void onUpClick() {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Opens the service agreement in the in-app web view, with the navigation bar shown and a
     * fixed title; the rl_service_protocal row calls this.
     */
    public void onServiceClick() {
        String path = "app/service?plat=android&ver=3.0";
        Intent webIntent = new Intent();
        webIntent.setClass(activity, WebViewActivity.class);
        webIntent.putExtra("is_show_nav", true);
        webIntent.putExtra("title", "服务协议");
        webIntent.putExtra("load_url", activity.host_m + path);
        startActivity(webIntent);
    }

    /**
     * Builds a new proxy for each call and posts to the API host with the fragment's default
     * network handler. The int given to requestPost, 0 or 1, matches the flag values that updateUi
     * handles. Other request types send nothing.
     */
    protected void requestData(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 0:
                // 学生信息
                if (activity.isLogin()) {
                    String url = activity.host + "/v3/student/user/studentinfo";
                    bundle.putString("productID", "102");
                    request.setNeedAttachedAuthId(false);
                    request.requestPost(url, 0, bundle, null, handler);
                }
                break;
            case 1:
                //update
                String url_update = activity.host + "/v3/common/update/check";
                bundle.putString("productID", "102");
                request.setNeedAttachedAuthId(false);
                request.requestPost(url_update, 1, bundle, null, handler);
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean
            fromCache) {
        // Each reply is parsed as a JSON object. A JSONException, from the parse or from a missing
        // data object in the update reply, is caught below and leaves state and views unchanged.
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
                case 0:
                    // Only a reply with status 200 that arrives while the activity is attached is
                    // applied.
                    if (json.optInt("status") == 200 && activity != null) {
                        JSONObject dataJson = json.optJSONObject("data");
                        String s = "";
                        if (dataJson != null) {
                            s = dataJson.toString();
                        }

                        // The data object is cached as text. When data is missing, an empty string
                        // is cached, which refreshUserInfo treats as no cache.
                        CacheUtils.putString(activity, "minehome", s);
                        mineVO = MineVO.buildFromJson(dataJson);

                        // Reads the grade stored locally to compare with the profile's grade; 0
                        // means none is stored or it failed to parse.
                        String s_grade = PrefsUtils.getCircleString(activity, "KEY_GRADEVO");
                        int nativeGradeId = 0;
                        if (!StringUtil.isEmpty(s_grade)) {
                            try {
                                nativeGradeId = CityVO.Grade.buildFromjson(new JSONObject(s_grade)).gradeID;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // If the stored grade is 7 and the profile grade is 7, nothing changes. If
                        // the stored grade is 0, or 5 against a profile grade of 7, the city's
                        // grade list is searched for id 7; a match is saved as the local grade and
                        // the main tab activity is asked to ensure its location. If the city has
                        // no such grade, nothing is saved.
                        if (nativeGradeId != 0 && nativeGradeId == mineVO.grade) {
                            //不做修改
                        } else {
                            CityVO.Grade grade = null;
                            //自动切换年级
                            for (int i = 0; i < getMyApplication().city.grades.size(); i++) {
                                if (getMyApplication().city.grades.get(i).gradeID == mineVO.grade) {
                                    grade = getMyApplication().city.grades.get(i);
                                    break;
                                }
                            }
                            if (grade != null) {
                                PrefsUtils.putCircleString(getActivity(), "KEY_GRADEVO", CityVO
                                        .Grade.toJson(grade));
                                if (getActivity() != null && getActivity() instanceof MainFrameTabActivity) {
                                    ((MainFrameTabActivity) getActivity()).ensureLocation();
                                }
                            }
                        }
                        // Redraws from the cache just written, so mineVO is rebuilt from that
                        // text.
                        refreshUserInfo();
                    }
                    break;
                case 1:
                    if (json.optInt("status") == 200 && activity != null) {
                        // getJSONObject throws when data is absent, so both the flag update and
                        // the redraw are skipped.
                        if (json.getJSONObject("data").optInt("update") == 1) {
                            hasUpdate = true;
                        } else {
                            hasUpdate = false;
                        }
                        refreshUserInfo();
                    }
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches every login-dependent view together: guests see the login and register blocks, and
     * logged-in users see the profile, account, teacher and auth rows. The toolbar is hidden for
     * guests. Needs the view fields bound by initViews.
     */
    private void setLoginVisibility(boolean login) {
        if (mToolbar != null) {
            mToolbar.setVisibility(login ? View.VISIBLE : View.GONE);
        }
        infoEditLayout.setVisibility(login ? View.VISIBLE : View.GONE);
        nameText.setVisibility(login ? View.VISIBLE : View.GONE);
        sexGradeLayout.setVisibility(login ? View.VISIBLE : View.GONE);
        loginAccountLayout.setVisibility(login ? View.VISIBLE : View.GONE);
        loggedInLayout.setVisibility(login ? View.VISIBLE : View.GONE);
        notLoginLayout.setVisibility(login ? View.GONE : View.VISIBLE);
        notLoginRegisterLayout.setVisibility(login ? View.GONE : View.VISIBLE);

        //老師動態 || 我的關注
        teacherDynamicLayout.setVisibility(login ? View.VISIBLE : View.GONE);
        myAttentionLayout.setVisibility(login ? View.VISIBLE : View.GONE);

        authLayout.setVisibility(login ? View.VISIBLE : View.GONE);
        //判断红包是否呈现
        redPacketLayout.setVisibility(login && mineVO != null && mineVO.isShowRedPacket == 1 ? View.VISIBLE : View.GONE);

        // Divider lines have no fields, so they are looked up by id on each call.
        if (getView() != null) {
            getView().findViewById(R.id.line_teacher_dynamic).setVisibility(login ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.line_my_attention).setVisibility(login ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.sep1).setVisibility(login ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.sep4).setVisibility(login ? View.VISIBLE : View.GONE);
        }
        //红包分隔线随积分入口显示
        if (login && mineVO != null ? mineVO.isShowMyPoints == 1 : pointsLayout.getVisibility() == View.VISIBLE) {
            // pointsLayout is the R.id.rl_my_score view. When called from refreshUserInfo, this
            // runs before the isShowMyPoints branch sets that view, so with loaded data the line
            // follows the server flag itself rather than the view's current visibility.
            getView().findViewById(R.id.line_redPakage).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.line_redPakage).setVisibility(View.GONE);
        }
    }

    /**
     * 显示用户基础信息,包括头像，姓名等。
     */
    public void refreshUserInfo() {
        // Does nothing until the fragment has a view. Reloading mineVO from the cache first means
        // this draws the last stored profile; a parse failure keeps the previous mineVO.
        if (getView() != null) {

            String mineJson = CacheUtils.getString(activity, "minehome");

            if (!StringUtil.isEmpty(mineJson)) {
                try {
                    JSONObject json = new JSONObject(mineJson);
                    mineVO = MineVO.buildFromJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (activity.isLogin()) {
                setLoginVisibility(true);

                // The phone row is filled from server config only when that map has entries, and
                // the lookup of its view is null-checked.
                if (MyApplication.getInstance().configMap != null && !MyApplication.getInstance().configMap
                        .isEmpty()) {
                    String phone = MyApplication.getInstance().configMap.get("service.online.phone");
                    TextView textView = (TextView) getView().findViewById(R.id.phoneVal);
                    if (textView != null) {
                        textView.setText(phone);
                    }
                }
                // One size from dip2px(100) is used for both the width and the height of the
                // avatar thumbnail.
                int dp_100 = DensityUtil.dip2px(activity, 100);
                if (mineVO != null) {
                    if (!TextUtils.isEmpty(mineVO.headPic)) {
                        AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(mineVO.headPic, dp_100,
                                dp_100), headImage, R.drawable.student, null);
                        // The header background loads the same picture with ?blur appended. The
                        // processor passes it through BitmapBlur and scales the result to the
                        // header's measured size from initViews, and the login drawable serves as
                        // the placeholder.
                        AsyncImgLoadEngine.getInstance().loadBackground(mineVO.headPic + "?blur", headLayout,
                                R.drawable.login, new AsyncImgLoadEngine.BitmapProcessor() {

                                    @Override
                                    public Bitmap process(Bitmap bmp) {
                                        Bitmap bitmap = BitmapBlur.blur(bmp, 60, true);
                                        //设置范围
                                        int destWidth = headLayout.getMeasuredWidth();
                                        int destHeight = headLayout.getMeasuredHeight();
                                        Bitmap newBitmap = BitmapUtil.scaleBitmap(bitmap, destWidth, destHeight);
                                        return newBitmap;
                                    }
                                });
                    } else {
                        // Without a head picture, both the avatar and the header fall back to
                        // local drawables, replacing any earlier image.
                        headImage.setImageResource(R.drawable.student);
                        headLayout.setBackgroundResource(R.drawable.login);
                    }

                    // Concatenating with an empty string shows a null name as the text null
                    // instead of throwing.
                    nameText.setText("" + mineVO.studentName);
                    // Status 2 adds the privilege icon to the right of the name; any other status
                    // clears the compound drawables.
                    if (mineVO.authenStatus == 2) {
                        nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                                .getDrawable(R
                                        .drawable
                                        .icon_student_privilege_flag_big), null);
                    } else {
                        nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    // Gender 1 and 2 map to the male and female labels; any other value shows the
                    // unknown label.
                    String sex = "未知";
                    if (mineVO.gender == 1) {
                        sex = "男";
                    } else if (mineVO.gender == 2) {
                        sex = "女";
                    }
                    sexText.setText(sex);
                    gradeText.setText(mineVO.gradeName);

                    TextView textView = (TextView) getView().findViewById(R.id.tv_user_city);
                    textView.setText(mineVO.city);

                    String amount = "￥ " + mineVO.amount;
                    balanceText.setText(amount);

                    // Only the exact string "0" hides the coupon count; any other value is shown
                    // with the 张 suffix.
                    if (!"0".equals(mineVO.couponCount)) {
                        String couponCount = mineVO.couponCount + " 张";
                        couponsText.setText(couponCount);
                        couponsText.setVisibility(View.VISIBLE);
                    } else {
                        couponsText.setVisibility(View.GONE);
                    }

                    String orderCount = mineVO.orderCount + " 个";
                    orderText.setText(orderCount);

                    // With the points entry shown, the four account cells each get a quarter of
                    // the screen width, for example 270px on a 1080px screen. Without it, the
                    // three remaining cells get a third, 360px. All cells share one weight-1
                    // params object.
                    if (mineVO.isShowMyPoints == 1) {
                        getView().findViewById(R.id.rl_my_score).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.bagLine).setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.mScreenWidth / 4,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        balanceLayout.setLayoutParams(params);
                        pointsLayout.setLayoutParams(params);
                        couponsLayout.setLayoutParams(params);
                        orderLayout.setLayoutParams(params);
                    } else {
                        getView().findViewById(R.id.rl_my_score).setVisibility(View.GONE);
                        getView().findViewById(R.id.bagLine).setVisibility(View.GONE);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.mScreenWidth / 3,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        balanceLayout.setLayoutParams(params);
                        couponsLayout.setLayoutParams(params);
                        orderLayout.setLayoutParams(params);

                    }
                    // Called only inside the mineVO != null branch, because updateAuthStatus reads
                    // mineVO without checking it.
                    updateAuthStatus();
                } else {
                    // With no profile yet, this falls back to the application's stored user info,
                    // which fills the avatar, name, sex and grade but not the account figures,
                    // city or auth row.
                    UserInfoVO userInfoVO = MyApplication.getInstance().getUserInfo();
                    if (userInfoVO != null) {
                        if (!TextUtils.isEmpty(userInfoVO.headPic)) {
                            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(userInfoVO.headPic, dp_100, dp_100),
                                    headImage, R.drawable.student, null);
                            AsyncImgLoadEngine.getInstance().loadBackground(userInfoVO.headPic + "?blur", headLayout, R
                                    .drawable.login, new AsyncImgLoadEngine.BitmapProcessor() {

                                @Override
                                public Bitmap process(Bitmap bmp) {
                                    Bitmap bitmap = BitmapBlur.blur(bmp, 60, true);
                                    //设置范围
                                    int destWidth = headLayout.getMeasuredWidth();
                                    int destHeight = headLayout.getMeasuredHeight();
                                    Bitmap newBitmap = BitmapUtil.scaleBitmap(bitmap, destWidth, destHeight);
                                    return newBitmap;
                                }
                            });
                        } else {
                            headImage.setImageResource(R.drawable.student);
                            headLayout.setBackgroundResource(R.drawable.login);
                        }

                        nameText.setText("" + userInfoVO.studentName);
                        String sex = "未知";
                        if (userInfoVO.gender == 1) {
                            sex = "男";
                        } else if (userInfoVO.gender == 2) {
                            sex = "女";
                        }
                        sexText.setText(sex);
                        gradeText.setText(userInfoVO.gradeName);
                    }
                }
            } else {
                // Guests get the default avatar and the not-logged-in header background.
                setLoginVisibility(false);

                headImage.setImageResource(R.drawable.student);
                headLayout.setBackgroundResource(R.drawable.not_login);
            }
        }
    }

    /**
     * Requires a non-null mineVO. When isShowAuthen is 1, the auth row shows a label for each
     * status 0 to 3; status 2 has its own color and the others share one. Any other status leaves
     * the label as it was.
     */
    private void updateAuthStatus() {
        if (mineVO.isShowAuthen == 1) {
            authLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) authLayout.findViewById(R.id.tv_tqrz);
            switch (mineVO.authenStatus) {
                case 0:
                    //未认证
                    tv.setTextColor(0xFFCD1313);
                    tv.setText("未认证");
                    break;
                case 1:
                    //审核中
                    tv.setTextColor(0xFFCD1313);
                    tv.setText("认证中");
                    break;
                case 2:
                    //成功
                    tv.setTextColor(0xFF2897F4);
                    tv.setText("认证成功");
                    break;
                case 3:
                    //审核失败
                    tv.setTextColor(0xFFCD1313);
                    tv.setText("认证失败");
                    break;
            }
        } else {
            authLayout.setVisibility(View.GONE);
        }
    }

    /*
      * 提现成功接收者，更新用户账户余额
    */
    private BroadcastReceiver withdrawReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (activity != null && activity.isLogin()) {
                requestData(0); // 重新从服务器获取用户账户余额
            }
        }
    };

    /**
     * Applies one edited field, chosen by the send_type extra, and then saves. Types 1 to 6 update
     * both mineVO and the shared user info, types 7, 8, 9, 11 and 12 update only mineVO, and type
     * 10 refetches.
     */
    public class UpdateDisplayUserDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            //修改任意数据以后利用intent传过来
            int type = intent.getIntExtra("send_type", 0);
            String content = intent.getStringExtra("content");
            switch (type) {
                case 1:
                    //头像
                    if (mineVO != null && MyApplication.getInstance().userInfo != null) {
                        AsyncImgLoadEngine.getInstance().loadImage(content, headImage, R.drawable.head, null);
                        mineVO.headPic = content;
                        MyApplication.getInstance().userInfo.headPic = content;
                    } else {
                        return;
                    }
                    break;
                case 2:
                    //昵称
                    if (mineVO != null && MyApplication.getInstance().userInfo != null) {
                        mineVO.studentName = content;
                        MyApplication.getInstance().userInfo.studentName = content;
                        nameText.setText(mineVO.studentName);
                    } else {
                        return;
                    }

                    break;
                case 3:
                    //年级
                    if (mineVO != null && MyApplication.getInstance().userInfo != null) {
                        mineVO.gradeName = content;
                        MyApplication.getInstance().userInfo.gradeName = content;
                        gradeText.setText(mineVO.gradeName);
                    } else {
                        return;
                    }
                    break;
                case 4:
                    //城市
                    if (mineVO != null && MyApplication.getInstance().userInfo != null) {
                        mineVO.city = content;
                        MyApplication.getInstance().userInfo.city = content;
                    } else {
                        return;
                    }
                    break;
                case 5:
                    //地址
                    if (mineVO != null && MyApplication.getInstance().userInfo != null) {
                        mineVO.address = content;
                        MyApplication.getInstance().userInfo.address = content;
                    } else {
                        return;
                    }
                    break;
                case 6:
                    //学校
                    if (mineVO != null && MyApplication.getInstance().userInfo != null) {
                        mineVO.school = content;
                        MyApplication.getInstance().userInfo.school = content;
                    } else {
                        return;
                    }
                    break;
                case 7:
                    //性别
                    if (mineVO != null) {
                        // content must be a decimal integer, or parseInt throws out of onReceive.
                        // Here any value other than 1 gets the female label.
                        mineVO.gender = Integer.parseInt(content);
                        sexText.setText(mineVO.gender == 1 ? "男" : "女");
                    } else {
                        return;
                    }
                    break;
                case 8:
                    //修改推送
                    if (mineVO != null) {
                        // Stored so that the next opening of the settings screen gets the new
                        // value through onRightNaviBtnClick.
                        mineVO.isPushCloesd = Integer.parseInt(content);
                        System.out.println("notify:" + content);
                    } else {
                        return;
                    }
                    break;
                case 9:
                    //修改金额
                    if (mineVO != null) {
                        mineVO.amount = content;
                        // The currency sign goes after the amount, and the index of the decimal
                        // point is handed to setSizeSpanText: content 12.50 gives "12.50 ￥" and
                        // index 2.
                        String amount = mineVO.amount + " ￥";
                        StringUtil.setSizeSpanText(activity, balanceText, amount, amount.indexOf("."), 12, 10);
                    } else {
                        return;
                    }
                    break;
                // Type 10 refetches the profile; requestData makes the login check. The saving
                // step below still runs with the current mineVO.
                case 10:
                    //重拉
                    requestData(0);
                    break;
                case 11:
                    //刷新优惠券
                    if (mineVO == null) {
                        return;
                    }
                    // For content "3" the text is "3 张", and its length 3 minus 1 gives 2, the
                    // index of the last character, which is handed to setSizeSpanText.
                    mineVO.couponCount = content;
                    if (!"0".equals(mineVO.couponCount)) {
                        String couponCount = mineVO.couponCount + " 张";
                        StringUtil.setSizeSpanText(activity, couponsText, couponCount, couponCount.length() - 1, 12, 10);
                        couponsText.setVisibility(View.VISIBLE);
                    } else {
                        couponsText.setVisibility(View.GONE);
                    }
                    break;
                case 12:
                    //刷新认证
                    if (mineVO != null) {
                        // The auth status arrives in its own int extra, status, which defaults to
                        // 0, instead of in content.
                        mineVO.authenStatus = intent.getIntExtra("status", 0);
                        updateAuthStatus();
                    } else {
                        return;
                    }
                    break;
            }
            //修改完成以后存入本地
            CacheUtils.putString(activity, "minehome", MineVO.ObjectFromJson(mineVO));
            // The shared user info is saved under loginJsonInfo whenever it exists, even for types
            // that changed only mineVO.
            if (MyApplication.getInstance().userInfo != null) {
                PrefsUtils.putCircleString(getActivity(), "loginJsonInfo", MyApplication.getInstance()
                        .userInfo.createJson());
            }

        }
    }

    /**
     * Interpolates each 8-bit channel linearly from start to end by fraction, masking each byte so
     * that sign extension of a negative end value cannot leak in. With start 0x002897F2, end
     * 0xFF2897F2 and fraction 0.5, alpha is (255 - 0) * 0.5, truncated to 127, and red, green and
     * blue stay the same because start and end match. It expects a fraction from 0 to 1; the
     * scroll listener snaps small ratios to 0 and clamps above 1.
     */
    public int blendColor(float fraction, long startColor, long endColor) {
        int alpha = (int) (((endColor >> 24 & 0xFF) - (startColor >> 24 & 0xFF)) * fraction) + (int) (startColor >> 24 &
                0xFF);
        int red = (int) (((endColor >> 16 & 0xFF) - (startColor >> 16 & 0xFF)) * fraction) + (int) (startColor >> 16 &
                0xFF);
        int green = (int) (((endColor >> 8 & 0xFF) - (startColor >> 8 & 0xFF)) * fraction) + (int) (startColor >> 8 &
                0xFF);
        int blue = (int) (((endColor & 0xFF) - (startColor & 0xFF)) * fraction) + (int) (startColor & 0xFF);
        //将每个分量组合成一个颜色值
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

}
