/*
 * Runs a third-party login or share-authorization page inside the parent WebViewActivity's WebView
 * and catches the redirect that carries the result. A "type" extra only sets a login title;
 * without it, the "share_plantform" code 0, 2 or 10 picks an authorize URL to load. The
 * replacement WebViewClient spots redirect URLs, stores the code in mApp.authCode or the openid,
 * openkey or token through CacheUtils, then sets RESULT_OK and finishes. Below SDK 11 this check
 * runs in onPageStarted and from SDK 11 in shouldOverrideUrlLoading, so each redirect is handled
 * in only one of the two. onResume sets RESULT_CANCELED first, so leaving before a redirect
 * reports a cancel.
 */
package com.galravo.enjoystudy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.AppUtils;
import unnamed.LogUtil2;
import unnamed.CacheUtils;
import unnamed.ToastUtils;
import unnamed.WebDebugUtils;

public class WebViewShareAuthActivity extends WebViewActivity {

	private static final String TAG = WebViewShareAuthActivity.class
			.getSimpleName();
	/**
	 * Holds the platform code read from the intent; the redirect parsing uses it to choose between
	 * code parsing (10) and token parsing (2).
	 */
	private int mPlantformType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (getIntent().hasExtra("type")) {
			String type = intent.getStringExtra("type");
			if ("qq_login".equals(type)) {
				setNaviHeadTitle("用QQ帐号登录");
			} else if ("weibo_login".equals(type)) {
				setNaviHeadTitle("用微博帐号登录");
			}
		} else {
			setNaviHeadTitle("分享到微博");
			mPlantformType = intent.getIntExtra("share_plantform", 0);

			String loadUrl = null;
			switch (mPlantformType) {
			case 0: // sina weibo
				loadUrl = "https://open.weibo.cn/2/oauth2/authorize?client_id=YOUR_WEIBO_CLIENT_ID&redirect_uri=http://auth-redirect.example&response_type=code&display=mobile";
				break;

			case 2: // 163 weibo
				loadUrl = "https://api.t.163.com/oauth2/authorize?client_id=YOUR_163_CLIENT_ID&redirect_uri=http://share-callback.example&response_type=token&display=mobile";
				break;

			case 10: // tencent weibo
				loadUrl = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_QQ_WEIBO_CLIENT_ID&response_type=code&redirect_uri=http://auth-redirect.example/m/";
				break;
			}
			
			// Any code other than 0, 2 or 10 leaves loadUrl null, so nothing is loaded and only an
			// error is logged.
			if (TextUtils.isEmpty(loadUrl)) {
				LogUtil2.error(TAG, "Invalid url: " + loadUrl);
			} else {
				mWebView.loadUrl(loadUrl);
			}
		}
		WebDebugUtils.enableWebDebugging(true, host);
	}
	
	private WebViewClient mShareAuthWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Before SDK 11 the redirect is caught here, and stopLoading keeps the redirect page
			// from being shown after finish.
			if (AppUtils.getSdkVersion() < 11) {
				LogUtil2.debug("shouldOverrideUrlLoading", url);
				final String tag = "http://auth-redirect.example/?code=";
				final String tag_m = "http://auth-redirect.example/m/?code=";
				final String tag_ = "http://auth-redirect.example/#access_token=";
				if (url.contains(tag) || url.contains(tag_m)) {
					mApp.authCode = url.substring(tag.length());
					if (mPlantformType == 10) {
						// Platform 10 takes the code between "?code=" and the first "&"; for
						// example "...?code=abc&openid=X&openkey=Y&state=Z" gives code "abc",
						// openid "X" and openkey "Y". This relies on openid, openkey and state
						// appearing in that order.
						mApp.authCode = url.substring(url.indexOf("?code=") + "?code=".length(), url.indexOf("&"));
						if (url.contains("openid=")) {
							String openid = url.substring(url.indexOf("openid=") + "openid=".length(), url.indexOf("&openkey="));
							CacheUtils.saveString(getApplication(), "tencent_openid", openid);
							
							String openkey = url.substring(url.indexOf("openkey=") + "openkey=".length(), url.indexOf("&state="));
							CacheUtils.saveString(getApplication(), "tencent_openkey", openkey);
						}
					}
					setResult(RESULT_OK);
					finish();
					view.stopLoading();
				} else if (url.contains(tag_) && mPlantformType == 2) {
					// The token runs from the end of the prefix to the first "&", so
					// "...#access_token=T1&expires_in=60" stores "T1".
					String accessToken = url.substring(tag_.length(), url.indexOf("&"));
					CacheUtils.saveToken(getApplication(),  "163_token", accessToken);
					setResult(RESULT_OK);
					finish();
					view.stopLoading();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressBar();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			// From SDK 11 this is where the redirect is caught; returning true keeps the WebView
			// from loading the redirect address.
			if (AppUtils.getSdkVersion() >= 11) {
				showProgressBar();
				LogUtil2.debug("shouldOverrideUrlLoading", url);
				final String tag = "http://auth-redirect.example/?code=";
				final String tag_m = "http://auth-redirect.example/m/?code=";
				final String tag_ = "http://auth-redirect.example/#access_token=";
				if (url.contains(tag) || url.contains(tag_m)) {
					mApp.authCode = url.substring(tag.length());
					if (mPlantformType == 10) {
						mApp.authCode = url.substring(url.indexOf("?code=") + "?code=".length(), url.indexOf("&"));
						if (url.contains("openid=")) {
							String openid = url.substring(url.indexOf("openid=") + "openid=".length(), url.indexOf("&openkey="));
							CacheUtils.saveString(getApplication(), "tencent_openid", openid);
							
							String openkey = url.substring(url.indexOf("openkey=") + "openkey=".length(), url.indexOf("&state="));
							CacheUtils.saveString(getApplication(), "tencent_openkey", openkey);
						}
					}
					setResult(RESULT_OK);
					finish();
					result = true;
				} else if (url.contains(tag_)) {
					if (mPlantformType == 2) {
						String accessToken = url.substring(tag_.length(), url.indexOf("&"));
						CacheUtils.saveToken(getApplication(),  "163_token", accessToken);
						setResult(RESULT_OK);
						finish();
					}
					// The token redirect is blocked for every platform, but it is stored and the
					// screen finished only for platform 2.
					result = true;
				}
			}
			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error the view is stopped and cleared, so the failed page is not left on
			// screen, and the user sees a toast.
			view.stopLoading();
			view.clearView();
			ToastUtils.showToast(getBaseContext(), "加载失败！");
		}
	};
	
	
	@Override
	protected void setWebViewClient() {
		// Called by the parent in place of its own client, so this parser handles every
		// navigation.
		mWebView.setWebViewClient(mShareAuthWebViewClient);
	}

	@Override
	protected void onResume() {
		// The result is preset before the page can finish; a later RESULT_OK from the redirect
		// handlers replaces it.
		setResult(RESULT_CANCELED);
		super.onResume();
	}
}
