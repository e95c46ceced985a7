/*
 * Shows the web page named by the "url" extra in a WebView, with back, forward and refresh buttons
 * and a menu to open the link in another app or copy it. The header title starts as the
 * "bangTitle" extra and is then replaced by each page's own title. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy; it lets other code in the app inject
 * script into the current page with the ACTION_WEBVIEW_HANDLEJS action. ShareHelper completes
 * sharing logins: a successful result for request 8686 asks it for an access token, and the
 * network replies reach updateUi, which hands them back to ShareHelper by flag.
 */
package com.galravo.enjoystudy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseLocationActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import java.util.HashMap;

import unnamed.DialogUtils;
import unnamed.LogUtil2;
import unnamed.ShareHelper;
import unnamed.WebDebugUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewLinkActivity extends BaseLocationActivity {
	
	private static final String TAG = WebViewActivity.class.getSimpleName();
	private WebView webView;
	private ImageButton preButton;
	private ImageButton nextButton;
	private ImageButton refreshButton;
	private ShareHelper actionHelper;
	protected Handler handler;
	/**
	 * Receives script for the page; the "js" extra goes straight to loadUrl, so a javascript: URL
	 * runs in the current page and any other URL navigates away from it.
	 */
	private BroadcastReceiver jsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The webView null check covers broadcasts that arrive before ensureLocation has
            // looked the view up.
            if (intent != null && intent.getAction().equals("ACTION_WEBVIEW_HANDLEJS") && webView != null) {
                String js = intent.getStringExtra("js");
                webView.loadUrl(js);
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionHelper = new ShareHelper(this);
    	actionHelper.setRequestPending(true);
    	
    	// The receiver is registered before the layout exists, which is why onReceive has to guard
    	// against a null webView.
    	IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ACTION_WEBVIEW_HANDLEJS");
        //将动作和动作响应者进行绑定     
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the not-exported flag limits delivery to broadcasts from this app;
            // older versions instead require the sender to hold the named permission.
            registerReceiver(jsReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(jsReceiver, myIntentFilter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
		// The layout must be set before ensureLocation, because every findViewById there depends
		// on it.
		setContentView(R.layout.activity_webview_link);
		mApp = getMyApplication();
		handler = new Handler();
		ensureLocation();
	}

	@SuppressLint("JavascriptInterface") @TargetApi(Build.VERSION_CODES.ECLAIR_MR1) private void ensureLocation() {
		String bangTitle = getIntent().getStringExtra("bangTitle");
		setNaviHeadTitle(bangTitle);
		setNaviRightButton(R.drawable.state_navi_more, "");
		preButton = (ImageButton) findViewById(R.id.btn_pre);
		nextButton = (ImageButton) findViewById(R.id.btn_next);
		refreshButton = (ImageButton) findViewById(R.id.btn_refersh);
		// Back and forward start disabled and are only re-enabled in onPageFinished, once the
		// WebView history is known.
		preButton.setEnabled(false);
		nextButton.setEnabled(false);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// One app-private directory is shared by the web database and the geolocation database.
		String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dbPath);
		
		//启用地理定位  
	    webView.getSettings().setGeolocationEnabled(true);
	    webView.getSettings().setGeolocationDatabasePath(dbPath);
	    webView.getSettings().setSupportMultipleWindows(false); 
	    webView.getSettings().setLoadWithOverviewMode(true); 
	    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); 
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
	    webView.getSettings().setAllowFileAccess(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();

		// linkUrl keeps the starting address, not the current one; the menu opens or copies this
		// value even after the user has navigated elsewhere.
		linkUrl = getIntent().getStringExtra("url");
		webView.loadUrl(linkUrl);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil2.debug("onPageStarted", url);
				showProgressBar();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				boolean isFromStoreBuy = getIntent().getBooleanExtra(
						"isFromStoreBuy", false);
				
				if (isFromStoreBuy) {
					LogUtil2.debug("onPageFinished", "write TrackShopExternalBrowsingPage:url:"
									+ url);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url", url);
				}
				hideProgressBar();
				refreshButton.setImageResource(R.drawable.btn_refersh);
				// The buttons follow the WebView history after each finished page, so back stays
				// off on the first page and forward stays off until the user has gone back.
				if (webView.canGoBack()) {
					preButton.setEnabled(true);
				} else {
					preButton.setEnabled(false);
				}
				if (webView.canGoForward()) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil2.debug("shouldOverrideUrlLoading", url);
				
				// The default result keeps every link inside this WebView instead of handing it to
				// another app.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			// 当WebView进度改变时更新窗口进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden at 90 percent, so it can disappear before onPageFinished
				// fires.
				if (newProgress >= 90) {
					hideProgressBar();
				}
				
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
				// 改变标题
				setNaviHeadTitle(title);
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}
			
			
		});
		webView.addJavascriptInterface(new HtmlBridge(), "html");
		WebDebugUtils.enableWebDebugging(true, host);
	}
	
	public class HtmlBridge {
		protected HtmlBridge() {}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideProgressBar();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// 8686 is the request code for the sharing login; only the two platforms checked below
    	// need the extra token request.
    	if (resultCode == RESULT_OK &&
    			requestCode == 8686) {
    		if (actionHelper.platform == ShareHelper.PLATFORM_SINA ||
    				actionHelper.platform == ShareHelper.PLATFORM_TENCENT) {
    			actionHelper.requestAccessToken();
    		}
    	}
    }
	
	@Override
	protected void onDestroy() {
		// The call is wrapped in a try because unregisterReceiver throws IllegalArgumentException
		// for a receiver that is not registered.
		if (jsReceiver != null) {
			try {
				unregisterReceiver(jsReceiver);
			} catch (Exception e) {}
		}
		super.onDestroy();
	}
	
	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);

		DialogUtils.showListDialog(
				this, 
				getResources().getStringArray(R.array.link_items), 
				"",
				new View.OnClickListener() {
					
					@Override
					@SuppressLint("NewApi") public void onClick(View v) {
						// Each list row carries its dialog under tag_first and its position as a
						// String in the default tag; a non-numeric tag would make parseInt throw.
						Dialog dlg = (Dialog) v.getTag(R.id.tag_first);
						dlg.dismiss();
						int idx = Integer.parseInt((String) v.getTag());
						
						switch (idx) {
						case 0:
							try {
								Uri uri = Uri.parse(linkUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								// This fails with an exception, caught below, when no installed
								// app can handle the link.
								startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(WebViewLinkActivity.this, "链接格式不规范，跳转失败！", Toast.LENGTH_LONG).show();
							}
							break;

						case 1:
				            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				            cm.setText(linkUrl);
				            
				            showToast("链接已经复制到粘帖板～");
							break;
						}
						
					}
				}
			);
	}
	
	public void onRefershClick(View v) {
		webView.reload();
	}
	
	public void onPreClick(View v) {
		webView.goBack();
	}
	
	public void onNextClick(View v) {
		webView.goForward();
	}

	private String linkUrl;

	@Override
	protected void updateUi(BaseResult baseResult, int what, String url,
			Bundle loadingState, String json, boolean isImmediate) {
		super.updateUi(baseResult, what, url, loadingState, json, isImmediate);
		hideProgressBar();
		
		// The what flag tells which ShareHelper request this response belongs to; other flags are
		// ignored apart from hiding the progress bar.
		switch (what) {
		case ShareHelper.FLAG_TOKEN:
			actionHelper.handleTokenResponse(json);
			break;
			
		case ShareHelper.FLAG_SHARE:
			actionHelper.handleShareResult(json);
			break;
			
		default:
			break;
		}
	}
	
}
