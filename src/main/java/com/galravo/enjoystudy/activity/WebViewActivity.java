/*
 * Hosts a WebView that loads a URL taken from intent extras and connects page script to native
 * screens, login, payment, image upload, sharing and analytics. onCreate registers a broadcast
 * receiver, builds the WebView inside the pull-to-refresh layout, installs the clients and the
 * "html" script bridge, then loads the URL. The WebViewClient decides per navigation whether to
 * load in place, open a new page, dial, or close the activity. When a page finishes, its markup is
 * sent back through the bridge to parseHtml, which may add a share button. Network replies for the
 * upload token and the payment order come back through updateUi, dispatched by request flag.
 * Broadcasts let any open instance inject script or reload its start URL.
 */
package com.galravo.enjoystudy.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.KeyboardListenRelativeLayout;
import com.galravo.enjoystudy.widget.view.ScrollObservableWebView;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.ImageChooseHelper;
import unnamed.LogUtil2;
import unnamed.PayCallback;
import unnamed.PayEngine;
import unnamed.QiniuUploader;
import unnamed.RequestNetworkProxy;
import unnamed.SecretManager;
import unnamed.ShareHelper;
import unnamed.SimpleHttpClient;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.VerifiedFlagHelper;
import unnamed.WebDebugUtils;

public class WebViewActivity extends BaseActivity{
    public static final int RETURN_ONE_STEP = 1;
    public static final int RETURN_BY_STEPS = 2;
    public static final String SHOW_NAV_BAR = "is_show_nav";
    public static final String SHARE = "share";
    public static final String TITLE = "title";
    /**
     * Intent extra holding the start URL; a value not starting with an http, https or file scheme
     * is prefixed with host before loading.
     */
    public static final String LOAD_URL = "load_url";
    public static final String NEED_RELOADURL = "need_reloadurl";
    public static final String SCROLL_PERCENT = "scroll_percent";
    /**
     * Pages under this prefix never step back through history; both the navigation-bar back button
     * and the hardware back key close the activity instead.
     */
    private static final String DINGDANGCOURSEDETAIL = "http://m.fkls.com/course/detailinfo";
    /**
     * Navigations to this prefix open in a separate web page and set needRefresh; a start URL with
     * this prefix also gets no session appended in onCreate.
     */
    private static final String DINGDANGGOTOPAY = "https://mapi.alipay.com";
    /**
     * Titles equal to this value are ignored by setNaviHeadTitle, so a blank page never overwrites
     * the current title.
     */
    private static final String ABOUT_BLANK = "about:blank";
    /**
     * After any URL with this prefix is seen, isAliPay stays true, and any later navigation
     * outside the four cashier pages built in shouldOverrideUrlLoading closes the activity.
     */
    private static final String ALIPAYPAGE = "https://mclient.alipay.com";
    /**
     * Script function names registered by the page through notifyAndroid_registerEvent;
     * keyboardHiddenCallback is called with no arguments when the keyboard hides.
     */
    private String backPressedCallback;
    private String keybordShownCallback;
    private String keyboardHiddenCallback;
    protected ScrollObservableWebView mWebView;
    /**
     * Parent of mWebView; pull-to-refresh is disabled in onCreate, and onDestroy detaches the
     * WebView from it.
     */
    SwipeRefreshLayout refreshLayout;
    private ProgressBar pb_progressbar;
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Request code used by openFileChooserExe and matched in onActivityResult to deliver the
     * picked file.
     */
    private static final int FILECHOOSER_RESULTCODE = 2652;
    private boolean needReload = false;

    public static final String KEY_NAVI_BACKGROUND_RES_ID = "naviBackgroundResId";
    /**
     * -1 means keep the layout's default background; only values above -1 are applied.
     */
    private int naviBackgroundResId = -1;
    /**
     * Defaults to true when the extra is absent, so every finished page is read back and parsed
     * unless the caller opts out.
     */
    public static final String IS_OPEN_NATIVE_PARSE_HTML_FLAG_KEY = "isOpenNativeParseHtml";//是否抓取网页所有内容
    private TextView tvNaviTitle;
    /**
     * Analytics tag from the "type" extra, normalised to "" when absent; only specific values
     * produce scroll and back-click events.
     */
    private String type ="";//h5页面区分标识
    /**
     * Running totals for this activity's lifetime, sent with every logged scroll event, never
     * reset.
     */
    private int page_up_count = 0;//h5页面上滑次数
    private int page_down_count = 0;//h5页面下滑次数
    /**
     * When true, each left navigation button click logs the page and click extras.
     */
    private boolean onEvent = false;//页面退出是否记录
    private String page;
    private String click;
    /**
     * Final start URL after the session suffix and host prefix. The REFRESHWEBVIEW broadcast
     * reloads it, the menu key opens it in the system browser, sharing uses it, and parseHtml
     * resolves relative image sources against it.
     */
    private String webUrl;

    /**
     * Broadcast whose "js" extra is loaded into the WebView of every registered instance.
     */
    public static final String ACTION_WEBVIEW_HANDLEJS = "ACTION_WEBVIEW_HANDLEJS";
    public static final String ACTION_WEBVIEW_LOGIN_SUCCESS = "ACTION_WEBVIEW_LOGIN_SUCCESS";

    /**
     * Request flags passed to requestPost and matched in updateUi to tell which reply arrived.
     */
    private static final int HTTP_ACTION_QINIU_TOKEN=1;
    private static final int HTTP_ACTION_GETPAYMENTORDER=2;

    private String bucketName;
    private String token;
    /**
     * Broadcast that makes every registered instance reload its own webUrl; it is sent by
     * H5_allReload and by onResume after a payment page was opened.
     */
    public static final String REFRESHWEBVIEW = "REFRESHWEBVIEW";
    protected ImageChooseHelper mChooseHelper;
    private AsyncImgLoadEngine mLoader;
    /**
     * Local path of the image chosen for upload; it is set before the token request and read when
     * the token reply arrives.
     */
    private String imgPath;
    private String hosturl;
    private int backType = RETURN_BY_STEPS;//默认可以回退

    /**
     * Created in onCreate; executeJavascript and the scroll restore in onPageFinished post to it,
     * so neither may run before onCreate.
     */
    protected Handler mHandler;

    protected View mNavibar;
    /**
     * Single animator reused by fakeProgessValue and cancelled in onDestroy if it is still
     * running.
     */
    private ValueAnimator animator = new ValueAnimator();

    /**
     * The page can set this to false through isCanGoBack, making the left navigation button close
     * the activity even when history exists.
     */
    private boolean isGoBack = true;
    private boolean needRefresh = false; //从支付宝页面返回时需要刷新
    private boolean isAliPay = false;   //如果支付完成，关闭h5界面

    /**
     * Handles the three actions registered in onCreate. HANDLEJS loads the given script URL,
     * LOGIN_SUCCESS returns the page to its login target, and REFRESHWEBVIEW reloads webUrl.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction().equals(ACTION_WEBVIEW_HANDLEJS)) {
                if(mWebView!=null) mWebView.loadUrl(intent.getStringExtra("js"));
            } else if (intent != null && intent.getAction().equals(ACTION_WEBVIEW_LOGIN_SUCCESS)) {
                String web_url = intent.getStringExtra("web_url");
                String finalUrl = null;
                try {
                    if(!TextUtils.isEmpty(loginRedirectUrl)){
                        // For example, if login() stored loginRedirectUrl as "p?back" and web_url
                        // is "a/b", this loads "p?back=a%2Fb". If login() never ran in this
                        // instance, finalUrl stays null and nothing loads.
                        finalUrl = loginRedirectUrl+"="+ URLEncoder.encode(web_url, "utf-8");
                    }
                    if(!TextUtils.isEmpty(finalUrl) && mWebView != null){
                        mWebView.loadUrl(finalUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent != null && REFRESHWEBVIEW.equals(intent.getAction())) {
                if(mWebView!=null && !StringUtil.isEmpty(webUrl)) {
                    mWebView.loadUrl(webUrl);
                }
            }
        }
    };
    /**
     * Everything before the first '=' of the URL passed to the bridge's login(); read when the
     * login-success broadcast arrives.
     */
    private String loginRedirectUrl;

    /**
     * Forwards soft-keyboard changes to the page; only the hide event runs a registered script
     * callback.
     */
    private KeyboardListenRelativeLayout.OnKeyboardStateChangedListener mKeyBoardStatechangeListener = new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
        @Override
        public void onKeyboardStateChanged(int state) {
            switch (state){
                case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
                    LogUtil2.debug(TAG, "Keyboard show");
                    if(!TextUtils.isEmpty(keybordShownCallback)){
                    }
                    break;
                case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
                    LogUtil2.debug(TAG, "Keyboard hide");
                    if(!TextUtils.isEmpty(keyboardHiddenCallback)){
                        // With "closeInput" registered as "onClose", this builds
                        // "javascript:onClose()", which executeJavascript loads on the main
                        // thread.
                        String callback = "javascript:" + keyboardHiddenCallback + "()";
                        executeJavascript(callback);
                    }
                    break;
            }
        }
    };
    /**
     * Navigation and page-load client shared with setWebViewClient.
     */
    private WebViewClient mWebViewclient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the page does not proceed past it.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean rtnVal = true;
            String aliPay = ALIPAYPAGE;
            // The four cashier pages that stay allowed once the ALIPAYPAGE flow has started.
            String changeAccount = aliPay + "/h5/cashierSwitchAccount.htm";
            String back = aliPay + "/h5/cashierView.htm";
            String cashierSwitchChannel = aliPay + "/h5/cashierSwitchChannel.htm";
            String cashierSwitchChannelSel = aliPay + "/h5/cashierSwitchChannelSel.htm";
            LogUtil2.debug(TAG,"=====ccm=====1 shouldOverrideUrlLoading url="+url);
            // Opens the payment URL in a separate page and returns true, so this WebView stays
            // where it was; onResume later triggers a refresh.
            if(url.startsWith(DINGDANGGOTOPAY)){
                needRefresh = true;
                ActivityLauncher.openWebPage(WebViewActivity.this, url, "");
                LogUtil2.debug(TAG,"=====ccm=====2 shouldOverrideUrlLoading url="+url);
            }
            else if(isAliPay && !url.startsWith(changeAccount)&&!url.startsWith(back)
               &&!url.startsWith(cashierSwitchChannel)&&!url.startsWith(cashierSwitchChannelSel)){
                LogUtil2.debug(TAG,"=====ccm=====4 shouldOverrideUrlLoading url="+url);
                finish();
                LogUtil2.debug(TAG,"=====ccm=====5 shouldOverrideUrlLoading url="+url);
            }else {
                // Sets the flag only; the URL itself still loads through the branches below.
                if(url.startsWith(aliPay)){
                    isAliPay = true;
                    LogUtil2.debug(TAG,"=====ccm=====3 shouldOverrideUrlLoading url="+url);
                }
                // Telephone links open the dialer instead of loading in the WebView.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                }
                else {
                    rtnVal = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return rtnVal;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil2.info(TAG, "onPageFinished__url=" + url);
            // webview 加载完成，修改标题栏的文字
            setNaviHeadTitle(view.getTitle());

            if(refreshLayout!=null){
                refreshLayout.setRefreshing(false);
            }
            // Restores a scroll position given as a fraction of the content. With content height
            // 2000, scale 1.5 and percent 0.5, the offset is 2000*1.5*0.5+20 = 1520. The 100 ms
            // delay gives layout time to settle, and a percent of 0 skips the step.
            final float percent = getIntent().getFloatExtra(SCROLL_PERCENT, 0);
            if(percent!=0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int offset=(int)(mWebView.getContentHeight()*mWebView.getScale()*percent)+20;
                        mWebView.scrollTo(0, offset);
                    }
                }, 100);
            }

            if (needReload) {
                String webUrl = getIntent().getStringExtra(LOAD_URL);
                if (!TextUtils.isEmpty(webUrl)) {
                    if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
                        // Relative values get the host prefix; for example "/v3/page" becomes host
                        // plus "/v3/page".
                        webUrl = host + webUrl;
                    }
                    mWebView.loadUrl(webUrl);
                }

                needReload = false;
            }
            if(isOpenNativeParseHtml){
                // Passes the html element's inner markup to the bridge named "html", whose
                // showHtmlSource runs parseHtml.
                view.loadUrl("javascript:window.html.showHtmlSource(document.getElementsByTagName('html')[0].innerHTML);");
            }
        }

    };

    /**
     * for file chooser
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Starts the system content picker for images only and remembers the callback until the result
     * arrives.
     */
    public void openFileChooserExe(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "file Browser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Plain Handler created during activity construction, so it posts onto the main thread.
     */
    static class WebProgressHandler extends Handler {
        private WebProgressHandler() {
            super();
        }
    }

    private Handler mWebProgressHandler = new WebProgressHandler();

    /**
     * Hides the progress bar through a weak reference, so a delayed post does not keep the bar
     * alive after the activity is gone.
     */
    static class WebProgressRunnable implements Runnable {
        private WeakReference progressBar;

        public WebProgressRunnable(ProgressBar progressBar) {
            this.progressBar = new WeakReference<ProgressBar>(progressBar);
        }

        @Override
        public void run() {
            ProgressBar pb = (ProgressBar) progressBar.get();
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created lazily on the first 100% progress report and reused for every later one.
     */
    private WebProgressRunnable mWebProgressRunnable = null;

    /**
     * Chrome client that drives the progress bar and title and routes page file inputs to
     * openFileChooserExe.
     */
    private WebChromeClient mFileChooserWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (pb_progressbar != null) {
                // Progress never moves backwards, so a real report lower than the fake animation's
                // current value cannot pull the bar back.
                if (newProgress < pb_progressbar.getProgress()) {
                    newProgress = pb_progressbar.getProgress();
                }

                pb_progressbar.setProgress(newProgress);
                // Below 100 the bar is shown; at 100 it is hidden 600 ms later by the shared
                // runnable.
                if (newProgress < 100) {
                    pb_progressbar.setVisibility(View.VISIBLE);
                } else {
                    if (null == mWebProgressRunnable) {
                        mWebProgressRunnable = new WebProgressRunnable(pb_progressbar);
                    }

                    mWebProgressHandler.postDelayed(mWebProgressRunnable, 600);
                }
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            setNaviHeadTitle(title);
            setRightButton(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            openFileChooserExe(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                }
            });
            return true;
        }

        // Single-Uri variants that reuse the same picker; the accept type and capture arguments
        // are ignored, and the picker always asks for images.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserExe(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserExe(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserExe(uploadMsg);
        }

    };
    /**
     * Stored by goToPay and passed to the payment screen once the order reply arrives in updateUi.
     */
    private long teacherID = 0L;
    private String courseName = "";
    private ShareHelper mShareEngine;
    /**
     * Set by commitWithDraw; while true, every finish() sends "with_draw_successful" first.
     */
    private boolean isWithDraw = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareEngine = new ShareHelper(this);
        mShareEngine.setRequestPending(true);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_WEBVIEW_HANDLEJS);
        myIntentFilter.addAction(ACTION_WEBVIEW_LOGIN_SUCCESS);
        myIntentFilter.addAction(REFRESHWEBVIEW);
        // 注册广播
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later the receiver is registered as not exported; earlier versions
            // guard it with a permission string instead.
            registerReceiver(mReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, myIntentFilter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        mHandler = new Handler();

        setContentView(R.layout.activity_webview_base);
        type = getIntent().getStringExtra("type");
        if(type==null){
            type = "";
        }
        KeyboardListenRelativeLayout relative = (KeyboardListenRelativeLayout) findViewById(R.id.relative_keyboard_listen);
        relative.setOnKeyboardStateChangedListener(mKeyBoardStatechangeListener);
        mNavibar = findViewById(R.id.naviBar);// 标题栏
        tvNaviTitle = (TextView)findViewById(R.id.tv_navi_title);
        pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);

        // 初始化WebView
        mWebView = new ScrollObservableWebView(this);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initRefreshLayout();//初始化下拉刷新
        // 初始化webview布局
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView fills the refresh layout, which supplies the pull gesture when it is
        // enabled.
        refreshLayout.addView(mWebView, lp);
        initWebView(); // 配置webview

        // Positive dy increments the up counter and negative dy the down counter, and each change
        // is logged with the running total for seven type values. withdraw_click and
        // teacher_home_click are logged only on back clicks.
        mWebView.setOnScrollChangedCallback(new ScrollObservableWebView.ScrollListener() {
            @Override
            public void onScroll(int dx, int dy) {
                if(!TextUtils.isEmpty(type)){
                    if(dy>0){
                        page_up_count++;
                        if(type.equals("about_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_setup_about", "page_up", "cnt", page_up_count+"");
                        }else if(type.equals("agreement_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_setup_agreement","page_up", "cnt", page_up_count+"");
                        }else if(type.equals("auth_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_auth","page_up", "cnt", page_up_count+"");
                        }else if(type.equals("coupon_list_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_coupon_list","page_up", "cnt", page_up_count+"");
                        }else if(type.equals("feedback_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_setup_feedback","page_up", "cnt", page_up_count+"");
                        }else if(type.equals("introduce_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_setup_introduce","page_up", "cnt", page_up_count+"");
                        }else if(type.equals("red_packet_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_red_packet","page_up", "cnt", page_up_count+"");
                        }

                    }
                    if(dy<0){
                        page_down_count++;
                        if(type.equals("about_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_setup_about","page_down", "cnt", page_down_count+"");
                        }else if(type.equals("agreement_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_setup_agreement","page_down", "cnt", page_down_count+"");
                        }else if(type.equals("auth_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_auth","page_down", "cnt", page_down_count+"");
                        }else if(type.equals("coupon_list_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_coupon_list","page_down", "cnt", page_down_count+"");
                        }else if(type.equals("feedback_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_setup_feedback","page_down", "cnt", page_down_count+"");
                        }else if(type.equals("introduce_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_setup_introduce","page_down", "cnt", page_down_count+"");
                        }else if(type.equals("red_packet_click")){
                            StaticLogUtils.logEventWithParam(WebViewActivity.this, "user_center_red_packet","page_down", "cnt", page_down_count+"");
                        }
                    }
                }
            }
        });

        // Pull-to-refresh stays off for every page; the onRefresh listener reloads only if
        // something enables it again.
        refreshLayout.setEnabled(false);

        Intent intent = getIntent();
        if (intent == null) {
            LogUtil2.debug(TAG, "Invalid argument: intent is null");
            finish();
        }
        isOpenNativeParseHtml = intent.getBooleanExtra(IS_OPEN_NATIVE_PARSE_HTML_FLAG_KEY, true);
        naviBackgroundResId = intent.getIntExtra(KEY_NAVI_BACKGROUND_RES_ID, -1);
        if(naviBackgroundResId>-1){
            setNaviBackground(naviBackgroundResId);
        }
        boolean isShowNavbar = intent.getBooleanExtra(SHOW_NAV_BAR, true);
        String title = intent.getStringExtra(TITLE);
        showNavBar(isShowNavbar, title);
        needReload = intent.getBooleanExtra(NEED_RELOADURL, false);
        webUrl = intent.getStringExtra(LOAD_URL);
        // The session is appended before any host prefix, and payment URLs are left exactly as
        // given.
        if(webUrl != null && !webUrl.startsWith(DINGDANGGOTOPAY)) {
            webUrl = VerifiedFlagHelper.appendSession(this, webUrl);
        }
        LogUtil2.info(TAG, "webUrl=" + webUrl);

        if (!TextUtils.isEmpty(webUrl)) {
            if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")&& !webUrl.startsWith("file:///")) {
                webUrl = host + webUrl;
            }
            mWebView.loadUrl(webUrl);
            // Starts the 0 to 90 fake progress only when a start URL exists; real progress from
            // onProgressChanged takes over afterwards.
            fakeProgessValue();
        }
        setProgressbarCancel(false);

        // Analytics extras are read after the first load starts; they are used only later on
        // button clicks.
        initImageChooserHelper();
        onEvent = intent.getBooleanExtra("onEvent",false);
        page = intent.getStringExtra("page");
        click = intent.getStringExtra("click");
    }

    /**
     * Must run before the WebView is added, because it looks up refreshLayout from the layout.
     */
    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.font_blue, R.color.font_blue, R.color.font_blue,R.color.font_blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the single-path result is used: the chosen path is stored and the upload token is
     * requested. Multi-path results are ignored.
     */
    private void initImageChooserHelper(){
        mLoader = AsyncImgLoadEngine.getInstance();
        mChooseHelper = new ImageChooseHelper(this, true, new ImageChooseHelper.ChooseListener() {

            @Override
            public void onChooseOver(ArrayList<String> paths) {

            }

            @Override
            public void onChooseOver(String path) {
                imgPath = path;
                getQiniuToken();
            }
        });
    }

    /**
     * POSTs the common parameter bundle without the attached auth id; the reply arrives in
     * updateUi under HTTP_ACTION_QINIU_TOKEN.
     */
    public void getQiniuToken() {
        Bundle bundle = getParamsBundle();
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        String url = host + "/v3/common/qiniu/token_entimg";
        Handler handler = this.getDefaultNetworkHandler();
        request.setNeedAttachedAuthId(false);
        request.requestPost(url, HTTP_ACTION_QINIU_TOKEN, bundle, null, handler);
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        if(onEvent){
            StaticLogUtils.logPageEvent(this, page, click);
        }
        if (!isGoBack || !mWebView.canGoBack() || mWebView.getUrl().startsWith(DINGDANGCOURSEDETAIL)){
            if(("在线投诉").equals(getIntent().getStringExtra(TITLE))){
                StaticLogUtils.logPageEvent(this, "course_complaint","back_click");
            }
            if(!TextUtils.isEmpty(type)){
               if(type.equals("about_click")){
                   StaticLogUtils.logPageEvent(this, "user_center_setup_about","back_click");
               }else if(type.equals("agreement_click")){
                   StaticLogUtils.logPageEvent(this, "user_center_setup_agreement","back_click");
               }else if(type.equals("auth_click")){
                   StaticLogUtils.logPageEvent(this, "user_center_auth","back_click");
               }else if(type.equals("coupon_list_click")){
                   StaticLogUtils.logPageEvent(this, "user_center_coupon_list","back_click");
               }else if(type.equals("feedback_click")){
                   StaticLogUtils.logPageEvent(this, "user_center_setup_feedback","back_click");
               }else if(type.equals("introduce_click")){
                   StaticLogUtils.logPageEvent(this, "user_center_setup_introduce","back_click");
               }else if(type.equals("withdraw_click")){
                   StaticLogUtils.logPageEvent(this, "user_center_account_withdraw","back_click");
               }else if(type.equals("teacher_home_click")){
                   StaticLogUtils.logPageEvent(this, "teacher_home_find_teacher","back_click");
               }
            }
            super.onLeftNaviBtnClick(v);
            // Loading an empty URL after the base handler clears the page as the activity closes.
            mWebView.loadUrl("");
            hideSoftInput();
        } else {
            mWebView.goBack();
        }
    }

    /**
     * JSON set by displayIconAction and read when the right navigation button is clicked; empty
     * means the click does nothing.
     */
    private String contentJson = "";


    @Override
    public void onRightNaviBtnClick(View v) {
        if (!TextUtils.isEmpty(contentJson)) {
            try {
                JSONObject json = new JSONObject(contentJson);
                String url=json.optString("dataUrl");
                DialogUtils.showScoreShareDialog(this, mScreenWidth, json.optString("title"), json.optString("desc"),url,
                        json.optString("dataUrl"), "h5", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    DialogUtils.showFollowDialogWithSubtitle(this, "", "确定在系统浏览器中打开此链接吗？", "", "确定", "取消", true,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    lanuchBrowser(webUrl);

                                    // The confirmation dialog is read from the clicked view's tag
                                    // and dismissed only when present.
                                    Dialog dlg = (Dialog) v.getTag();
                                    if (dlg != null) {
                                        dlg.dismiss();
                                    }
                                }
                            }, null);
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    if(mWebView.canGoBack() && !mWebView.getUrl().startsWith(DINGDANGCOURSEDETAIL)){
                        mWebView.goBack();
                    } else{
                        mWebView.loadUrl("");
                        finish();
                    }
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it.
     */
    protected void lanuchBrowser(String urlText){
        Uri uri = Uri.parse(urlText);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
        }

        if (mChooseHelper != null){
            mChooseHelper.release();
        }
        refreshLayout.removeAllViews();

        if(animator!=null && animator.isRunning()) {
            animator.cancel();
        }

        if (pb_progressbar != null) {
            pb_progressbar = null;
        }

        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
        refreshLayout = null;
        super.onDestroy();
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // Appends " fkls_student" to the default user agent, so every request from this WebView
        // carries that token in its User-Agent header.
        WebSettings webSet = mWebView.getSettings();
        String userAgent = webSet.getUserAgentString();
        userAgent = userAgent + " " + "fkls_student";
        webSet.setUserAgentString(userAgent);
        LogUtil2.debug(TAG, "UserAgent=" + webSet.getUserAgentString());

        // 加载JS
        webSet.setJavaScriptEnabled(true);
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);
        // 开启DOM
        webSet.setDomStorageEnabled(true);
        // 开启database
        webSet.setDatabaseEnabled(true);
        // 设置数据库路径
        String databasePath = this.getDir("database", Context.MODE_PRIVATE).getPath();
        webSet.setDatabasePath(databasePath);
        // 启用地理定位
        webSet.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        webSet.setGeolocationDatabasePath(databasePath);
        // 不启用多窗口（没有 onCreateWindow），新窗口的链接在本页打开
        webSet.setSupportMultipleWindows(false);
        // 自适应页面大小
        webSet.setLoadWithOverviewMode(true);
        webSet.setAllowFileAccess(true);//设置可以访问文件
        webSet.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存
        webSet.setUseWideViewPort(true);//使用宽视口

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Focus is requested so page inputs can take keyboard input without an extra tap.
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();

        // These three setup steps are protected methods, so a subclass can swap in its own clients
        // or bridge.
        setWebChromeClient();
        setWebViewClient();
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());


        addJavascriptInterface();

        WebDebugUtils.enableWebDebugging(true, host);
    }

    protected void setWebChromeClient() {
        mWebView.setWebChromeClient(mFileChooserWebChromeClient);
    }

    protected void setWebViewClient() {
        mWebView.setWebViewClient(mWebViewclient);
    }

    @SuppressLint("JavascriptInterface")
    protected void addJavascriptInterface() {
        // The name "html" must match the window.html calls made from onPageFinished and from
        // pages.
        mWebView.addJavascriptInterface(new BaseJSInterface(), "html");
    }

    /**
     * Bridge exposed to page script. Annotated methods run on the WebView's background thread, so
     * methods that touch views post to the UI thread first.
     */
    public class BaseJSInterface {

        protected BaseJSInterface() {

        }

        @JavascriptInterface
        public void isCanGoBack(boolean isGoBack) {
            WebViewActivity.this.isGoBack = isGoBack;
            LogUtil2.debug(TAG, "isCanGoBack=" + isGoBack);
        }

        @JavascriptInterface
        public void goToPay(String orderNo ,long teacherID,String courseName){
            if(isLogin()) {
                LogUtil2.debug(TAG, "isLogin()"+"   orderNo="+orderNo+
                        " teacherID="+teacherID+" courseName="+courseName);
                getPayInfo(orderNo);
                WebViewActivity.this.teacherID = teacherID;
                WebViewActivity.this.courseName = courseName;
            }else
            {
                LogUtil2.debug(TAG, "unLogin()"+"   orderNo="+orderNo+
                        " teacherID="+teacherID+" courseName="+courseName);
                redirectToLoginInput();
            }
        }

        @JavascriptInterface
        public void goToMyAccount() {
            if(isLogin()){
                ActivityLauncher.openAccountBalance(WebViewActivity.this);
            } else {
                redirectToLoginInput();
            }
        }

        @JavascriptInterface
        public void commitWithDraw() {
            isWithDraw = true;
        }

        @JavascriptInterface
        public void onHideProgress() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressBar();
                }
            });
        }

        @JavascriptInterface
        public void finishWithDraw() {
            sendBroadcast(new Intent("with_draw_successful"));
            finish();
        }

        @JavascriptInterface
        public void login(String webUrl) {
            if(!isLogin()) {
                try {
                    if(!TextUtils.isEmpty(webUrl) && webUrl.contains("?") && webUrl.contains("=")){
                        loginRedirectUrl = webUrl.split("=")[0];
                        String refreshUrl = URLDecoder.decode(webUrl.split("\\?")[1].split("=")[1], "utf-8");
                        Intent login = new Intent(WebViewActivity.this,LoginActivity.class);
                        login.putExtra("web_url", refreshUrl);
                        startActivity(login);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @JavascriptInterface
        public int isUserLogin() {
            LogUtil2.debug(TAG, "isUserLogin");
            return isLogin()?1:0;

        }

        @JavascriptInterface
        public String getAppInfo() {
            return SimpleHttpClient.toJsonBody(getParamsBundle());
        }

        @JavascriptInterface
        public int add(int a, int b) {
            return a + b;
        }

        @JavascriptInterface
        public void notifyAndroid_registerEvent(String msg) {
            LogUtil2.debug(TAG, "JS-notifyAndroid_registerEvent: " + msg);
            try {
                JSONObject jobj = new JSONObject(msg);
                backPressedCallback = jobj.optString("backbutton");
                keybordShownCallback = jobj.optString("openInput");
                keyboardHiddenCallback = jobj.optString("closeInput");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void notifyAndroid_getUserInfo(String json) {
            LogUtil2.debug(TAG, "JS-notifyAndroid_getUserInfo():" + json);
        }

        @JavascriptInterface
        public void studentIdentityNotify(int status,String text){
            // Tells other screens through a broadcast that the student identity changed, carrying
            // the text, the status and send_type 12.
            sendBroadcast(new Intent("intent.action.update_userdata").
                    putExtra("content", text).putExtra("send_type", 12).putExtra("status", status));
        }

        @JavascriptInterface
        public void entryTeacherDetail(long teacherId){
            ActivityLauncher.openTeacherDetail(WebViewActivity.this, teacherId);
        }

        @JavascriptInterface
        public void onImgSelect(String pixel, String selectSize){
            LogUtil2.info(TAG, "JS-onImgSelect-->pixel="+pixel+",selectSize="+selectSize);
            onImgSelect2(pixel, selectSize, 1);
        }

        @JavascriptInterface
        public void onImgSelect2(final String pixel, String selectSize, final int mode){
            LogUtil2.info(TAG, "JS-onImgSelect-->pixel="+pixel+",selectSize="+selectSize+",mode="+mode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageChooseHelper mChooseHelper = WebViewActivity.this.mChooseHelper;

                    try {
                        if(mChooseHelper != null){

                            if(StringUtil.isNotEmpty(pixel)){
                                String[] array = pixel.split("x");
                                float w = Float.parseFloat(array[0]);
                                float h = Float.parseFloat(array[1]);
                                if(w>0&&h>0){
                                    mChooseHelper.setCropSize(w, h);
                                    mChooseHelper.setCropEnabled(true);
                                }else{
                                    mChooseHelper.setCropEnabled(false);
                                }
                            }else{
                                mChooseHelper.setCropEnabled(false);
                            }

                            mChooseHelper.setChooseMode(mode);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        /**
         * 页面签名生成
         */
        public void notifyAndroid_sign(String msg) {
            LogUtil2.debug(TAG, "JS-notifyAndroid_sign(), json:" + msg);
            try {
                JSONObject jobj = new JSONObject(msg);
                JSONObject jobj_signer = jobj.optJSONObject("sign_json_string");
                Iterator<?> it = jobj_signer.keys();
                Bundle signBundle = new Bundle();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = jobj_signer.getString(key);
                    signBundle.putString(key, value);
                }
                String orderString = SimpleHttpClient.getParamsSign(signBundle);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                jsonObject.put("sign", orderString);
                String callback = "javascript:"+jobj.getString("callback")+"('"+ jsonObject.toString() +"')";
                executeJavascript(callback);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes the activity, and with it the withdraw broadcast if one is pending.
         */
        public void notifyAndroid_finshActivity(String json) {
            LogUtil2.debug(TAG, "JS-notifyAndroid_finshActivity():" + json);
            finish();
        }

        public void getContentHeight(String value) {

        }

        public void notifyAndroid_checkUserPermission(String json) {
            LogUtil2.debug(TAG, "JS-notifyAndroid_checkUserPermission():" + json);
        }

        /**
         * in_app_browser picks WebViewLinkActivity over this class. optBoolean defaults to false,
         * so omitted keys hide the new page's navigation bar and close this one.
         */
        public void notifyAndroid_openNewWebview(String json) {
            LogUtil2.debug(TAG, "JS-notifyAndroid_openNewWebview" + json);
            try {
                JSONObject param = new JSONObject(json);
                String id = param.optString("id");
                boolean keep_self = param.optBoolean("keep_self");
                boolean show_navbar = param.optBoolean("show_navbar");
                String title = param.optString("title");
                boolean inappbrowser = param.optBoolean("in_app_browser");
                String web_url = param.optString("web_url");
                startActivity(getNewTabIntent(inappbrowser).putExtra(WebViewActivity.TITLE, title)
                        .putExtra(WebViewActivity.SHOW_NAV_BAR, show_navbar).putExtra(WebViewActivity.LOAD_URL, web_url));

                if (!keep_self) {
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * The callback script is routed through the HANDLEJS broadcast, so every registered
         * instance, this one included, loads it.
         */
        public void notifyAndroid_postMessage(String json) {
            LogUtil2.debug(TAG, "JS-notifyAndroid_postMessage" + json);
            try {
                JSONObject param = new JSONObject(json);
                String callback = param.optString("callback");
                String data = param.optString("data");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                jsonObject.put("data", data);
                String value = jsonObject.toString();
                String js = "javascript:"+callback+"('"+ value +"')";
                sendBroadcast(new Intent(ACTION_WEBVIEW_HANDLEJS).putExtra("js", js));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the dialer with the number filled in; it never places the call itself, and an
         * empty number does nothing.
         */
        public void notifyAndroid_call(String json) {
            LogUtil2.debug(TAG, "JS-notifyAndroid_call" + json);
            try {
                JSONObject param = new JSONObject(json);
                String telephone = param.optString("telephone");
                if (!TextUtils.isEmpty(telephone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Asks SecretManager for a fresh secret without a completion callback.
         */
        public void notifyAndroid_getNewKey(String js){
            LogUtil2.debug(TAG, "JS-notifyAndroid_getNewKey");
            SecretManager.refreshSecretAsync(getBaseContext(), null);
        }


        /**
         * The input is URL-decoded before JSON parsing. On success the payment result is Base64
         * encoded without line wraps before it reaches the page callback; on failure it is passed
         * through as is.
         */
        public void notifyAndroid_Alipay(String json){
            LogUtil2.debug(TAG, "JS-notifyAndroid_Alipay" + json);
            try {
                String s = Uri.decode(json);
                JSONObject param = new JSONObject(s);
                String signString = param.optString("pay_string");
                final String jsCallBack = param.optString("callback");
                if (!TextUtils.isEmpty(signString)) {
                    PayEngine.getInstance().pay(WebViewActivity.this, 0, signString, new PayCallback() {
                        @Override
                        public void onPayEnd(boolean isSuccess, String result, String descript) {
                                JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("success",isSuccess);
                                jsonObject.put("result", isSuccess ? Base64.encodeToString(result.getBytes(), Base64.NO_WRAP) : result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String callback = "javascript:" + jsCallBack + "('" + jsonObject.toString() + "')";
                            executeJavascript(callback);
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void shareAction(int type, String title, String desc, String imagePath,String share_link_url){


            DialogUtils.showScoreShareDialog(WebViewActivity.this, mScreenWidth, title, desc,imagePath,share_link_url,
                    "h5", share_link_url);
        }

        @JavascriptInterface
        public void displayIconAction(int status,String json){

            switch (status){
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNaviRightButton(R.drawable.i_share2);
                        }
                    });break;
                default:break;
            }
            contentJson = json;

        }

        @JavascriptInterface
        public void showHtmlSource(String html){
            LogUtil2.info(TAG, "JS-showHtmlSource");
            parseHtml(html);
        }

        @JavascriptInterface
        public void h5dot(final String page, final String action){
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticLogUtils.logPageEvent(WebViewActivity.this, page, action);
                }
            });
        }

        @JavascriptInterface
        public void newWebView(String url){
            LogUtil2.debug("WebViewActivity", "newWebView url=" + url);
            ActivityLauncher.openWebPage(WebViewActivity.this, url, null);
        }
        @JavascriptInterface
        public void H5_allReload(){
            sendBroadcast(new Intent(REFRESHWEBVIEW));
        }
    }
    /**
     * Share data filled by parseHtml. htmlFKShare is never reset to true, and htmlFirstImgUrl is
     * only filled while empty, so the first page's image and any opt-out persist across later
     * pages.
     */
    private boolean isOpenNativeParseHtml = true;
    private boolean htmlFKShare = true;
    private String htmlTitle = "";
    private String htmlDescription = "";
    private String htmlFirstImgUrl = "";

    @Override
    public void finish() {
        if(isWithDraw) {
            sendBroadcast(new Intent("with_draw_successful"));
        }
        super.finish();
    }

    /**
     * The input is the inner markup of the html element; Jsoup wraps it in a document with one
     * head and one body, so each outer loop runs once.
     */
    private void parseHtml(String htmlSource){
        LogUtil2.info(TAG, "parseHtml");
        if(TextUtils.isEmpty(htmlSource)){
            return;
        }
        try {
            Document htmlDoc = Jsoup.parse(htmlSource);
            Elements headEles = htmlDoc.select("head");

            for (Element ele : headEles) {
                Elements titleEles = ele.select("title");
                // Keeps the first non-empty title text; an empty result leaves the previous page's
                // title in place.
                for (int i = 0, size = titleEles.size(); i < size; i++) {
                    String s = titleEles.get(i).text();
                    if (!TextUtils.isEmpty(s)) {
                        htmlTitle = s;
                        break;
                    }
                }
                Elements metaEles = ele.select("meta");
                for (int i = 0, size = metaEles.size(); i < size; i++) {
                    String name = metaEles.get(i).attr("name");
                    // The last description meta wins; a meta named fk_noshare turns sharing off.
                    if ("description".equals(name)) {
                        htmlDescription = metaEles.get(i).attr("content");
                    }
                    if ("fk_noshare".equals(name)) {
                        htmlFKShare = false;
                    }
                    LogUtil2.info(TAG,"name="+name);
                }
            }

            Elements bodyEles = htmlDoc.select("body");
            for (Element ele : bodyEles) {
                Elements imgEles = ele.select("img");
                for (int i = 0, size = imgEles.size(); i < size; i++) {
                    Element imgEle = imgEles.get(i);
                    String src = imgEle.attr("src");
                    LogUtil2.info(TAG,"src="+src);
                    // Inline data URIs are dropped, so they cannot become the share image.
                    if(!TextUtils.isEmpty(src)&&src.startsWith("data:")){
                        src="";
                    }
                    // Relative sources are joined to webUrl's scheme and host: both "/img/a.png"
                    // and "img/a.png" become that prefix plus "/img/a.png".
                    if(!TextUtils.isEmpty(src)&&!src.startsWith("http://")&&!src.startsWith("https://")){
                        String first=src.substring(0, 1);
                        if("/".equals(first)){
                            src=getDomainFromUrl(getWebUrl())+src;
                        }else{
                            src=getDomainFromUrl(getWebUrl())+"/"+src;
                        }
                    }
                    LogUtil2.info(TAG, "srcHandled=" + src + ",htmlFirstImgUrl=" + htmlFirstImgUrl);
                    // Stops at the first usable image; later images and later pages do not replace
                    // it.
                    if(TextUtils.isEmpty(htmlFirstImgUrl)&&!TextUtils.isEmpty(src)){
                        htmlFirstImgUrl = src;
                        break;
                    }
                }
            }

            LogUtil2.info(TAG, "TAG=" + TAG + ",fkShare=" + htmlFKShare +
                    ",title=" + htmlTitle +
                    ",description=" + htmlDescription +
                    ",imgUrl=" + htmlFirstImgUrl);
            LogUtil2.info(TAG,"isSetNaviRightButton="+isSetNaviRightButton()+",isHtmlFKShare="+isHtmlFKShare());
            // Adds a share button only when no right button is set yet and the page did not opt
            // out.
            if(!isSetNaviRightButton() && isHtmlFKShare()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setNaviRightShareButton();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHtmlTitle() {
        return htmlTitle;
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public String getHtmlImgUrl() {
        return htmlFirstImgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isHtmlFKShare() {
        return htmlFKShare;
    }

    private String getDomainFromUrl(String url) {
        String domain = "";
        int startIndex = 8;
        if(!TextUtils.isEmpty(url) && url.length()>startIndex){
            int thridIndex = url.indexOf("/", startIndex);
            if(thridIndex>-1){
                domain = url.substring(0, thridIndex);
            }
        }
        if(TextUtils.isEmpty(domain)){
            domain = url;
        }
        return domain;
    }

    /**
     * Sets the share icon whose click uses the parsed title, description and image, falling back
     * to the app's configured "logo.url" when no image was found.
     */
    private void setNaviRightShareButton(){
        LogUtil2.info(TAG, "setNaviRightShareButton__title=" + getHtmlTitle() +
                        ",description=" + getHtmlDescription() +
                        ",imgUrl=" + getHtmlImgUrl() +
                        ",webUrl=" + getWebUrl());

        setNaviRightButton(R.drawable.i_share2, "分享");
        setOnNaviRightClickListener(new OnNaviRightClickListener() {
            @Override
            public void onNaviRightClick(MenuItem item) {
                int screenWidth = DensityUtil.getScreenWidth(WebViewActivity.this);
                String imgUrl = getHtmlImgUrl();
                if(TextUtils.isEmpty(imgUrl)&&MyApplication.getInstance()!=null
                        &&MyApplication.getInstance().configMap!=null
                        &&MyApplication.getInstance().configMap.containsKey("logo.url")){
                    imgUrl= MyApplication.getInstance().configMap.get("logo.url");
                }
                String webUrl = WebViewActivity.this.getWebUrl();
                LogUtil2.debug(TAG," getHtmlTitle()="+getHtmlTitle()+
                        " getHtmlDescription()="+getHtmlDescription()+" imgUrl="+imgUrl+" webUrl="+webUrl);
                DialogUtils.showScoreShareDialog(WebViewActivity.this, screenWidth,getHtmlTitle(),getHtmlDescription(),
                        imgUrl,webUrl, "h5", webUrl);
            }
        });
    }

    @Override
    public void setNaviHeadTitle(String title) {

        if (tvNaviTitle != null&&!ABOUT_BLANK.equals(title)) {
            tvNaviTitle.setVisibility(View.VISIBLE);
            tvNaviTitle.setText(title);
        }

    }

    /**
     * Adds the earn-points button only when the title matches exactly and the user is logged in.
     */
    private void setRightButton(String title) {
        if (title != null && title.contentEquals("积分商城") && isLogin()) {
            setNaviRightButton("赚积分");
            setOnNaviRightClickListener(new OnNaviRightClickListener() {
                @Override
                public void onNaviRightClick(MenuItem item) {
                    ActivityLauncher.openEarnScore(WebViewActivity.this, 0);
                }
            });
        }
    }

    /**
     * POSTs the order number with the common parameters; the reply arrives in updateUi under
     * HTTP_ACTION_GETPAYMENTORDER.
     */
    public void getPayInfo(String orderNo){
        Bundle bundle = getParamsBundle();
        bundle.putString("orderNo", orderNo);
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        String url = host + "/v3/student/order/getpaymentorder";
        Handler handler = this.getDefaultNetworkHandler();
        request.setNeedAttachedAuthId(false);
        request.requestPost(url, HTTP_ACTION_GETPAYMENTORDER, bundle, null, handler);
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String queryCategory, Bundle param, String s, boolean isFromCacheData) {
        super.updateUi(baseResult, flag, queryCategory, param, s, isFromCacheData);
        hideProgressBar();
        try {
            JSONObject json = new JSONObject(s);
            switch (flag) {
                case HTTP_ACTION_QINIU_TOKEN: {
                    try {
                        // Uploads the chosen image with the returned token. Once a key comes back,
                        // the page's onImgUploaded receives hosturl plus the first key.
                        if (json.optInt("status") == 200) {
                            String token =json.optJSONObject("data").getString("token");
                            bucketName = json.optJSONObject("data").optString("bucketName");
                            final String hosturl=json.optJSONObject("data").optString("hosturl");
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(imgPath);
                            QiniuUploader client = new QiniuUploader(this,
                                    list, new QiniuUploader.UploadListener() {
                                @Override
                                public void onUploadStart() {
                                    System.out.println("");
                                }

                                @Override
                                public void onUploadFinshed(ArrayList<String> key) {
                                    hideProgressBar();
                                    if (key.size() > 0) {
                                        final String avatar = hosturl + key.get(0);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mWebView != null) {
                                                    mWebView.loadUrl("javascript:onImgUploaded('" + avatar + "')");
                                                }
                                            }
                                        });
                                    }
                                }

                                public void onUploadFinshed(
                                        ArrayList<String> urlList, String id) {
                                }

                                public void onProgress(int index, String key,
                                                       double progress) {

                                }

                                @Override
                                public void onItemFinished() {
                                }

                                @Override
                                public void onItemFailed(String filePath) {
                                }
                            }, token);
                            // The upload dialog stays up until onUploadFinshed hides it.
                            showProgressBar("正在上传，请稍候...");
                            client.startUpload();
                        } else {
                            showToast(json.optString("message"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                    break;
                case HTTP_ACTION_GETPAYMENTORDER:{
                    try {
                        if (json.optInt("status") == 200) {

                            JSONObject jsonData=json.optJSONObject("data");
                            if(jsonData!=null) {
                                String orderNo = jsonData.optString("orderNo");
                                double orderAmount = jsonData.optDouble("orderAmount");
                                double accountAmount = jsonData.optDouble("accountAmount");
                                // Server order types map to the payment screen's type: 4 to 2, 2
                                // to 1, 0 to 0. Any other value, and a missing field (default 4),
                                // gives 2.
                                int orderType = 4;
                                if (jsonData.has("orderType")) {
                                    orderType = jsonData.optInt("orderType");
                                }
                               String orderHtml = jsonData.optString("orderDetailH5Url");
                                int type = 2;
                                if (orderType == 4) {
                                    type = 2;
                                } else if (orderType == 2) {
                                    type = 1;
                                } else if (orderType == 0) {
                                    type = 0;
                                }
                                ActivityLauncher.openCoursePayWithHtml(this, orderNo, orderAmount, accountAmount, type, teacherID, courseName, orderHtml);
                            }
                        } else {
                            showToast(json.optString("message"));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                break;
                // Replies for ShareHelper's own requests are handed back to it unparsed.
                case ShareHelper.FLAG_TOKEN:
                    mShareEngine.handleTokenResponse(s);
                    break;
                case ShareHelper.FLAG_SHARE:
                    mShareEngine.handleShareResult(s);
                    break;
                default:
                    break;
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * With the bar shown, the title and the optional earn-points button come from the extra;
     * otherwise both the bar and the title view are hidden.
     */
    public void showNavBar(boolean isShowNavbar, String title) {

        if (isShowNavbar) {
            setNaviHeadTitle(title);
            setRightButton(title);
        } else {
            mNavibar.setVisibility(View.GONE);
            tvNaviTitle.setVisibility(View.GONE);
        }

    }

    /**
     * Picks WebViewLinkActivity for in-app browsing and otherwise another instance of this class.
     */
    private Intent getNewTabIntent(boolean inappbrowser) {
        Intent intent;
        if (inappbrowser) {
            intent = new Intent(this, WebViewLinkActivity.class);
        } else {
            intent = new Intent(this, WebViewActivity.class);
        }
        return intent;
    }

    /**
     * Animates from 0 to 90 over 2 s so the bar moves before real progress arrives. Like
     * onProgressChanged, it never lowers a higher value already shown.
     */
    private void fakeProgessValue() {

        animator.cancel();

        animator.setDuration(2000);
        animator.setIntValues(0, 90);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int f = (Integer) valueAnimator.getAnimatedValue();
                if (pb_progressbar != null) {
                    if(f < pb_progressbar.getProgress()){
                        f = pb_progressbar.getProgress();
                    }
                    pb_progressbar.setProgress(f);
                }
            }
        });
        animator.start();
    }

    /**
     * Hands every download to the system through an ACTION_VIEW intent instead of downloading in
     * the WebView.
     */
    class MyWebViewDownLoadListener implements DownloadListener {

        private MyWebViewDownLoadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needRefresh) {
            needRefresh = false;
            sendBroadcast(new Intent(REFRESHWEBVIEW));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(mChooseHelper!=null)mChooseHelper.handleActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
        if(resultCode == RESULT_OK && requestCode == 8686) {
            if(mShareEngine.platform == ShareHelper.PLATFORM_SINA || mShareEngine.platform == ShareHelper.PLATFORM_TENCENT)
            mShareEngine.requestAccessToken();
        }

    }


    /**
     * Posts to mHandler so loadUrl runs on the main thread, which bridge methods on background
     * threads require.
     */
    public void executeJavascript(final String jsMethod) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(jsMethod);
            }
        });
    }


}
