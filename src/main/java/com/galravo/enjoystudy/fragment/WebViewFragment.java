/*
 * Hosts a WebView that opens a signed start page, lets page scripts call into the app, and lets
 * the app call page functions. onActivityCreated registers mReceiver, sets up the view and the
 * WebView, builds webUrl and loads the URL from generateUrl; all of this relies on the layout from
 * onCreateView. Page scripts reach BaseJSInterface as "html", and notifyAndroid_registerEvent
 * stores callback names that the keyboard listener later runs through executeJavascript, which
 * needs mHandler. File picks go from the chrome client to openFileChooserExe, which keeps one
 * pending callback that onActivityResult answers and clears. onDestroyView unregisters the
 * receiver and destroys the WebView.
 */
package com.galravo.enjoystudy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.KeyboardListenRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.BaseFragment;
import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.LogUtil2;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class WebViewFragment extends BaseFragment {
    /**
     * Argument and broadcast keys; SCROLL_PERCENT and LOAD_URL are read from getArguments() in
     * onPageFinished, and ACTION_WEBVIEW_HANDLEJS is one of the two actions mReceiver accepts.
     */
    public static final String TITLE = "title";
    public static final String LOAD_URL = "load_url";
    public static final String SHOW_NAV_BAR = "is_show_nav";
    public static final String NEED_RELOADURL = "need_reloadurl";
    public static final String SCROLL_PERCENT = "scroll_percent";
    public static final String ACTION_WEBVIEW_HANDLEJS = "ACTION_WEBVIEW_HANDLEJS";
    private static final String TAG = WebViewFragment.class.getSimpleName();

    protected View mNavibar;
    protected WebView mWebView;
    protected Handler mHandler;
    private String backPressedCallback; // 按返回键回调js
    private String keyboardHiddenCallback;//键盘关闭回调js
    private String keybordShownCallback;//键盘显示回调js
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, which tells
     * the file-pick result apart from other results.
     */
    private final static int FILECHOOSER_RESULTCODE = 2652; // 选择本地文件onActionResultCODE
    /**
     * Pending file-pick callback, set by openFileChooserExe and cleared after onActivityResult
     * answers it; a second pick before a result replaces the first callback.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Base page URL with fixed source parameters; generateUrl adds the signed parameters to it,
     * while a REFRESHWEBVIEW broadcast loads just this base without them.
     */
    String webUrl;

    /**
     * When true, onPageFinished loads the LOAD_URL argument once and then resets this flag.
     */
    private boolean needReload = false;
    private boolean isUploadVideo = false;
    private String videoPath;

    /**
     * ACTION_WEBVIEW_HANDLEJS loads the intent's "js" extra as a URL, so a sender passes a full
     * string such as "javascript:foo()"; REFRESHWEBVIEW reloads webUrl. Both do nothing until
     * mWebView is assigned.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ACTION_WEBVIEW_HANDLEJS)) {
                if (mWebView != null) {
                    mWebView.loadUrl(intent.getStringExtra("js"));
                }
            } else if (intent != null && "REFRESHWEBVIEW".equals(intent.getAction())) {
                if (mWebView != null && !StringUtil.isEmpty(webUrl)) {
                    mWebView.loadUrl(webUrl);
                }
            }
        }
    };
    /**
     * On the hide state, runs the page function named in keyboardHiddenCallback: with "onClose"
     * registered it executes "javascript:onClose()". An empty name, which optString gives for a
     * missing key, skips the call.
     */
    private KeyboardListenRelativeLayout.OnKeyboardStateChangedListener mKeyBoardStatechangeListener = new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
        @Override
        public void onKeyboardStateChanged(int state) {
            if (KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW == state) {
                LogUtil2.debug(TAG, "Keyboard show");
                //虚拟键盘显示
                if (!TextUtils.isEmpty(keybordShownCallback)) {
                    //TODO js 回调
                }
            } else if (KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE == state) {
                //虚拟键盘隐藏
                LogUtil2.debug(TAG, "Keyboard hide");
                if (!TextUtils.isEmpty(keyboardHiddenCallback)) {
                    String callback = "javascript:" + keyboardHiddenCallback + "()";
                    executeJavascript(callback);
                }
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_WEBVIEW_HANDLEJS);
        myIntentFilter.addAction("REFRESHWEBVIEW");
        // From API 33 a runtime receiver must state whether it is exported, and
        // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts; older versions have no flag,
        // so a permission is required of senders instead.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, myIntentFilter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Created on the thread running onActivityCreated, the main thread, so posted work touches
        // the WebView there; executeJavascript and the scroll restore both need it to exist first.
        mHandler = new Handler();

        KeyboardListenRelativeLayout relative = (KeyboardListenRelativeLayout) getView().findViewById(R.id.relative_keyboard_listen);
        relative.setOnKeyboardStateChangedListener(mKeyBoardStatechangeListener);
        mNavibar = getView().findViewById(R.id.naviBar);
        mWebView = (WebView) getView().findViewById(R.id.webView);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setNaviHeadTitle("示例学院");
        initWebView();

        // Assigned before generateUrl because that method begins the final URL with webUrl; since
        // this base already carries a query, the added parameters join with "&".
        webUrl = activity.host_m + "?src_info=demoedu_app&src_plat=Android";

        mWebView.loadUrl(generateUrl());
    }


    /**
     * 生成带签名的url
     */
    private String generateUrl() {


        // Joins every bundle entry as key=value with "&", using "" for null values, then signs
        // that exact string. Example: {a=1, b=null} gives "a=1&b=", and the URL becomes webUrl +
        // "&a=1&b=&sign=" + signature. Order follows the bundle's keySet iteration.
        Bundle paramsMap = activity.getParamsBundle();

        StringBuffer sb = new StringBuffer();
        for (String key : paramsMap.keySet()) {
            String value = paramsMap.getString(key);
            if (value == null) {
                value = "";
            }
            sb.append(key).append("=").append(value);
            sb.append("&");
        }

        // Drops the trailing "&" left by the loop.
        String urlEnd = sb.toString().substring(0, sb.toString().length() - 1);
        String jniSign = CryptoUtils.signWithJni(urlEnd);

        LogUtil2.info(TAG, "get sign from jni  is:" + jniSign);

        String url = webUrl + "&" + urlEnd + "&sign=" + jniSign;

        LogUtil2.verbose("SimpleHttpClient", "" + url);

        return url;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver added in onActivityCreated, so broadcasts stop reaching a
        // fragment whose view is gone, then releases the WebView.
        if (mReceiver != null) {
            try {
                activity.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                mWebView.destroy();
            }
        }
        mWebView.destroy();

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        WebSettings webSetting = mWebView.getSettings();
        // Keeps the default user agent and appends " demoedu_student", so every request from this
        // view carries that suffix.
        String userAgent = webSetting.getUserAgentString();
        webSetting.setUserAgentString(userAgent + " demoedu_student");
        // 设置WebView属性，能够执行Javascript脚本
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        // One private app directory backs both the web database and the geolocation data.
        final String databasePath = this.activity.getDir("database", Context.MODE_PRIVATE)
                .getPath();
        webSetting.setDatabasePath(databasePath);
        webSetting.setGeolocationEnabled(true);
        webSetting.setGeolocationDatabasePath(databasePath);

        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setAllowFileAccess(true);

        // Pages are fetched from the network each time instead of from the cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setUseWideViewPort(true);
        // Below API 19 images start off; onPageFinished switches them on once the first page
        // finishes.
        if (Build.VERSION.SDK_INT >= 19) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();

        // Clients and the bridge are attached after the settings; the three protected setters let
        // a subclass swap any of them.
        setWebChromeClient();
        setWebViewClient();
        addJavascriptInterface();
    }

    protected void setWebChromeClient() {
        mWebView.setWebChromeClient(mFileChooserWebChromeClient);
    }

    protected void setWebViewClient() {
        mWebView.setWebViewClient(mWebViewclient);
    }

    @SuppressLint("JavascriptInterface")
    protected void addJavascriptInterface() {
        // Exposes BaseJSInterface to page scripts as window.html, for example
        // html.newWebView(url); only methods marked @JavascriptInterface are callable.
        mWebView.addJavascriptInterface(new BaseJSInterface(), "html");
    }

    /**
     * TODO 考虑 activity生命周期
     */
    public void executeJavascript(final String jsMethod) {
        // Posting to mHandler runs loadUrl on the main thread whatever thread calls this; jsMethod
        // must be a full "javascript:..." URL.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(jsMethod);
            }
        });
    }

    /**
     * Showing only sets the title and leaves the bar's visibility unchanged; hiding sets it to
     * GONE.
     */
    public void showNavBar(boolean isShowNavbar, String title) {
        if (isShowNavbar) {
            setNaviHeadTitle(title);
        } else {
            mNavibar.setVisibility(View.GONE);
        }
    }

    /**
     * Bridge methods are invoked on a WebView background thread, not the main thread, which is why
     * h5dot hops to the UI thread.
     */
    public class BaseJSInterface {

        protected BaseJSInterface() {

        }
        @JavascriptInterface
        public void notifyAndroid_registerEvent(String msg) {
            LogUtil2.debug(TAG, "JS call-notifyAndroid_registerEvent: " + msg);
            try {
                // Expects JSON such as
                // {"backbutton":"onBack","openInput":"onOpen","closeInput":"onClose"}; a missing
                // key becomes "", and malformed JSON leaves the earlier names in place.
                JSONObject jobj = new JSONObject(msg);
                backPressedCallback = jobj.optString("backbutton");
                keybordShownCallback = jobj.optString("openInput");
                keyboardHiddenCallback = jobj.optString("closeInput");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void shareAction(int type, final String title, final String desc, final String imagePath, final String share_link_url) {
            // Copies the four strings into a ShareVO and opens the share dialog with the
            // activity's screen width; the type argument is not read.
            ShareVO shareNode = new ShareVO();
            shareNode.title =title;
            shareNode.desc = desc;
            shareNode.imgUrl = imagePath;
            shareNode.link = share_link_url;
            DialogUtils.showShareDialogForVo(WebViewFragment.this.activity,  WebViewFragment.this.activity.mScreenWidth, shareNode);
        }

        @JavascriptInterface
        public void showTitleBar(final String title, final String rightTitle, final int type, final String data, final int returnType) {
            // Only the title is applied; the other arguments are not read.
            setNaviHeadTitle(title);
        }
        @JavascriptInterface
        public void isNeedRefresh(final boolean bool) {
        }

        @JavascriptInterface
        public void newWebView(final String url) {
            LogUtil2.info("WebViewFragment", "toNewWebView url=" + url);
            // Opens the URL through ActivityLauncher rather than in this WebView.
            ActivityLauncher.openWebPage(activity,url,null);
        }

        /**
         * 埋点
         */
        @JavascriptInterface
        public void h5dot(final String page, final String action) {
            // Moves the event logging onto the UI thread and skips it when the fragment has no
            // activity.
            if ((activity != null)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticLogUtils.logPageEvent(activity, page,action);
                    }
                });
            }
        }
    }

    public void openFileChooserExe(ValueCallback<Uri> valueCallback) {
        mUploadMessage = valueCallback;

        // Always asks for images, whatever accept type the page gave.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        startActivityForResult(Intent.createChooser(i, "file Browser"), FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Reacts only to the file request while a callback is pending. Cancel or missing data
        // delivers null, which still answers the callback; clearing it afterwards means each pick
        // is answered once.
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
            isUploadVideo = false;
        }
    }

    private Intent getNewTabIntent(boolean inappbrowser) {
        Intent intent = null;

        if (!inappbrowser) {
            // Returns null when inappbrowser is true, otherwise an intent naming this class.
            intent = new Intent(activity, WebViewFragment.class);
        }
        return intent;
    }

    public void removeAllCookie() {
        // Clears session and persistent cookies, then sync() writes the change out through
        // CookieSyncManager.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
    }


    private WebViewClient mWebViewclient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时取消请求
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // tel: links open the dialer and are reported as handled, so the WebView does not load
        // them; every other URL gets the default handling and loads in this view.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Intent intent = null;
            if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil2.info(TAG, " onPageFinished url =" + url);
            // Restores a scroll position given as a fraction of content height. Example: height
            // 2000, scale 1.5, percent 0.5 gives y = (int)(2000 * 1.5 * 0.5) + 20 = 1520, applied
            // 100 ms later. Because arguments persist, every finished page scrolls again.
            final float percent = getArguments().getFloat(SCROLL_PERCENT, 0.0f);
            // Turns on the image loading that initWebView left off below API 19.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
            if (percent != 0.0f) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int y = (int) (mWebView.getContentHeight() * mWebView.getScale() * percent) + 20;
                        mWebView.scrollTo(0, y);
                    }
                }, 100);
            }
            if (needReload) {
                String url2 = getArguments().getString(LOAD_URL);
                if (!TextUtils.isEmpty(url2)) {
                    if (url2.startsWith("http://")) {

                    } else if (url2.startsWith("https://")) {

                    } else {

                    }
                    mWebView.loadUrl(url2);
                }
                // Cleared after one use, so the LOAD_URL page finishing does not trigger another
                // load.
                needReload = false;
            }
        }
    };

    private WebChromeClient mFileChooserWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the activity's progress bar once progress reaches 90 of 100, before the page
            // fully completes.
            if (newProgress >= 90) {
                activity.hideProgressBar();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
           // Page titles replace the title set in onActivityCreated.
           setNaviHeadTitle(title);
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

        // These overloads are not in WebChromeClient's public API, hence no @Override; every form
        // opens the same image picker and ignores acceptType and capture.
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

}
