/*
 * Base Activity for the app's screens, bundling the setup that every screen shares. setContentView
 * wraps each screen's layout in a shared FrameLayout (mBaseContentLayout), so the progress and
 * loading overlays added later can sit above the content; it then calls initNaviTitle to wire up
 * the Toolbar. Network replies arrive as Messages on the handler from getDefaultNetworkHandler,
 * which sends success to updateUi and sends each error code to an overridable hook; a ping on a
 * timer thread feeds NetworkStatusHandler. Dialogs shown through showDialog are counted in
 * sumDlgShow and uncounted in onDismiss. A receiver registered in onCreate and unregistered in
 * onDestroy handles close, refresh and home-key broadcasts.
 */
package com.galravo.enjoystudy.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.notifycation.NotifycationActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.service.HttpRequestService;
import com.galravo.enjoystudy.service.MyService;
import com.galravo.enjoystudy.service.RecommendAppService;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.ClickToClearEditText;
import com.galravo.enjoystudy.widget.LoadingLayout;
import com.galravo.enjoystudy.widget.Phone344EditText;
import com.galravo.enjoystudy.widget.PullListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.CacheUtils;
import unnamed.ChatMessageSender;
import unnamed.CloudAnimFragment;
import unnamed.DensityUtil;
import unnamed.DeviceParams;
import unnamed.DialogUtils;
import unnamed.LoadingDialog;
import unnamed.LogUtil2;
import unnamed.MessageNotifier;
import unnamed.NetworkUtil;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.ResultCallback;
import unnamed.ShakeFeedback;
import unnamed.StringUtil;
import unnamed.SystemBarTintManager;
import unnamed.UrlConfig;
import unnamed.UserInfoParser;

/**
 * Acts as its own dialog click and dismiss listener and as the PopupWindow dismiss listener. The
 * DialogInterface onClick does nothing, onDismiss(DialogInterface) lowers the dialog counter, and
 * onDismiss() restores the window alpha after a popup menu closes.
 */
public class BaseActivity extends NotifycationActivity implements DialogInterface.OnClickListener,DialogInterface.OnDismissListener,
PopupWindow.OnDismissListener{

	/**
	 * The three action strings are the ones mReceiver reacts to: close finishes the activity,
	 * refresh calls doRefershByMaualLogin, and refresh-content calls refreshContent.
	 * showForceUpdateDialog sends the literal "CLOSE_RECVER", so it closes every screen that has
	 * this receiver registered.
	 */
	public final static String ACTION_CLOSE_ACTIVITY = "CLOSE_RECVER";
	public final static String ACTION_REFERSH_ACTIVITY = "REFERSH_RECVER";
	public static final String ACTION_REFERSH_ACTIVITY_CONTENT = "REFERSH_CONTENT_RECVER";
	public static final String LogTag = "BaseSpmActivity";
	/**
	 * The START and END values bound each group and are not dialogs themselves. createDialog
	 * builds a dialog only for 1, 2, 5 and 6; any other id gives null.
	 */
	public static final int TYPE_PROGRESS_STYLE_START = 0;
	public static final int TYPE_PROGRESS_STYLE_UNCANCELABLE = 1;
	public static final int TYPE_PROGRESS_STYLE_CANCELABLE = 2;
	public static final int TYPE_PROGRESS_STYLE_END = 3;
	public static final int TYPE_DIALOG_STYLE_START = 4;
	public static final int TYPE_DIALOG_STYLE_ALERT = 5;
	public static final int TYPE_DIALOG_STYLE_CONFIRM = 6;
	public static final int TYPE_DIALOG_STYLE_END = 7;
	public static final int TYPE_DIALOG_MENU_START = 8;
	public static final int TYPE_DIALOG_MENU_EXIT = 9;
	public static final int TYPE_DIALOG_PHOTO_LIST = 10;
	public static final int TYPE_DIALOG_MENU_END = 11;
    protected static final String BaseSpmActivity=null;
    protected static int mErrCode;
	/**
	 * Number of counted dialogs now open. showProgressBar(String,int), showConfirmDialog and
	 * showAlertDialog raise it only while it is at most 1, and onDismiss lowers it. Trace: 0 shows
	 * and becomes 1, 1 shows and becomes 2, and at 2 further requests are silently dropped until a
	 * dismiss.
	 */
	protected int sumDlgShow=0;
	public RequestNetworkProxy mCurRequest = null;
	/**
	 * Cancelled and cleared in onDestroy, so a pending request is not delivered to a destroyed
	 * screen.
	 */
	public RequestNetworkProxy mRequestNetworkProxy;
	public Class<?> backtoActivity;
	protected int dialogId;
	protected boolean isHeadUnplugged;
	protected String rightTitle = "";
	protected int rightDrawableId = -1;
    /**窗口未获得焦点时是否延迟显示进度弹窗**/
	private boolean showDelpay = false;
	/**窗口是否已获得焦点**/
	private boolean windowHasFocued = false;
	/**
	 * showPopupMenu and showPopupMenuWithMediumWidth both replace menuWindow with a new
	 * PopupWindow, so hidePopupMenu only reaches the most recent one.
	 */
	public PopupWindow noticeWindow;
	public PopupWindow menuWindow;
	public PopupWindow menuTitleWindow;
	public PopupWindow menuXWindow;
	public PopupWindow progressWindow;
    /**
     * True while the attached list is idle and false while it scrolls; adapters can read it to
     * delay image loading until scrolling stops.
     */
    public boolean bLoadingLvImage=true;
    /**
     * Created in onCreate on the main thread, so the ping result posted from the Timer thread is
     * handled on the UI thread.
     */
    public NetworkStatusHandler mUIHandler = null;
    
	/**
	 * Built during field initialisation, before onCreate; getParamsBundle and getParamsJson read
	 * device parameters from it.
	 */
	private DeviceParams mHelper = new DeviceParams(this);
	/**
	 * Registered in onResume and unregistered in onPause, so shake detection runs only while the
	 * screen is in the foreground.
	 */
	protected ShakeFeedback mShakeUtil = new ShakeFeedback(this);

	/**是否在onResume中隐藏进度条*/
	public boolean isHideProgressOnResume;
	
	/**
	 * Built in onCreate; subclasses attach it to their input fields to reject emoji input.
	 */
	public InputFilter emFilter;
    public String host;
    public String host_m;
    public String yinlian;
    public String payredpackets_url;
    public String payredpackets_weburl;
	public MyApplication mApp;
	/**
	 * Registered in onCreate for four actions and unregistered in onDestroy. The system
	 * CLOSE_SYSTEM_DIALOGS broadcast carries a "reason" extra; only "homekey" is acted on. It sets
	 * both application flags that onResume checks and stops the two background services.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null&& intent.getAction().equals(ACTION_CLOSE_ACTIVITY)) {
            	finish();
            }else if (intent != null&& intent.getAction().equals(ACTION_REFERSH_ACTIVITY)) {
            	doRefershByMaualLogin();
            }else if (intent != null&& intent.getAction().equals(ACTION_REFERSH_ACTIVITY_CONTENT)) {
            	refreshContent();
            }else if (intent != null && intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    //home key处理点
                	MyApplication.getInstance().homeKeyPressed = true;
                	MyApplication.getInstance().isLocked = true;
                	stopService(new Intent(BaseActivity.this,MyService.class).putExtra("flag", 0));
                	stopService(new Intent(BaseActivity.this,HttpRequestService.class).putExtra("flag", 0));
                }
            }
        }
    };
    
	/**
	 * Returns the cached mApp once onCreate has set it. Before that, it casts the framework
	 * Application, and falls back to the static instance only when getApplication returns null.
	 * The result is not written back into mApp.
	 */
	public MyApplication getMyApplication() {
		MyApplication application;
		if(mApp==null){
			Application app = super.getApplication();
			if(app!=null){
				application=(MyApplication) app;
			}else{
				application = MyApplication.getInstance();
			}
		}else{
			application = mApp;
		}
		return application;
	}
	
	/**当前被点中的页面编号*/
	public int currentPageIndex=0;
	public final int MINEFRAGMENT=3;
	public final int MESSAGEFRAGMENT=1;
	/**
	 * Created lazily by networkUnavailable and cancelled in onDestroy, which also drops any ping
	 * that has not yet run.
	 */
	private Timer mTimer;
	/**
	 * LoadingLayout set by setCurrentLoadingLayout; the network error paths switch it to
	 * STATE_FAILED when it is non-null.
	 */
	private LoadingLayout curLoadingView;

	public void selectCurrentPage(int index) {
		currentPageIndex = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEmptyView();
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		//设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(R.color.font_blue2);
		// NOSENSOR keeps the screen from rotating with the device, so the screen size captured
		// below stays valid.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		LogUtil2.info(LogTag, "onCreate current acitvity is " + getClass().getName());
		  // If UrlConfig throws, the exception is swallowed and host, host_m, yinlian and the two
		  // pay URLs stay null. Code that builds URLs from them must cope with that.
		  try {
	            UrlConfig urls=UrlConfig.getInstance(this);
	            this.host=urls.getApiHost();
	            this.host_m=urls.getWebHost();
	            this.yinlian=urls.getVersion();
				payredpackets_url=urls.getPayHost();
				payredpackets_weburl=urls.getWapHost();
	        } catch (Exception e) {
	        }
		//此处可以拦截特殊字符和emoji表情的
		emFilter = new InputFilter() {      
		    Pattern specialPattern = Pattern.compile("[0-9a-zA-Z\u4e00-\u9fa5  ,.，。?？#-\\[\\]【】()（）“”\"\"!！@$%&*+-_<>{}|~]*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		    // Emoji are matched through their UTF-16 surrogate pairs, so each alternative pairs a
		    // fixed high surrogate with a range of low surrogates; U+2600 to U+27FF are single
		    // chars.
		    Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
		    
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Matcher ma=specialPattern.matcher(source);   
				Matcher mb=emojiPattern.matcher(source);   
					if(ma.find()){
						 if(mb.find())   
							 return "";   
						 else  
							 return null;   
					}else{
						return "";   	
					}
			}  
		};
		//显示屏参数
		getScreenWidthAndHeight();
		// Must be registered before any broadcast is expected; onDestroy unregisters it inside a
		// try, so a failed unregister does not stop teardown.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_CLOSE_ACTIVITY);
		myIntentFilter.addAction(ACTION_REFERSH_ACTIVITY);
		myIntentFilter.addAction(ACTION_REFERSH_ACTIVITY_CONTENT);
		myIntentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		registerReceiver(mReceiver, myIntentFilter);
		mApp=(MyApplication) getApplication();
		mUIHandler = new NetworkStatusHandler();
		// Shrinks the in-layout progress overlay to its centre over 600 ms. fillAfter keeps it
		// shrunk until hideProgressBar's end listener removes the view. It is shared by every
		// hideProgressBar call.
		animHide = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animHide.setDuration(600);
		animHide.setInterpolator(new AccelerateDecelerateInterpolator());
		animHide.setFillAfter(true);
	}
	
	/**
	 * Receives the result of the ping scheduled by networkUnavailable and posted to mUIHandler. It
	 * hides the progress overlay first, whatever the outcome.
	 */
	public class NetworkStatusHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			hideProgressBar();
			// what 1 means the ping got a reply, so the network works and the server is blamed.
			// what 2 means no reply, so the network is blamed. Both put the current LoadingLayout
			// into STATE_FAILED.
			if(msg.what==1){
				if(curLoadingView!=null){
					curLoadingView.setState(LoadingLayout.STATE_FAILED);
				}
				showToast("连接不上服务器哦～");
			}else if(msg.what==2){
				if(curLoadingView!=null){
					curLoadingView.setState(LoadingLayout.STATE_FAILED);
				}
				showToast("网络不太给力哦～");
			}
		}
	}
	/**
	 * Walks the whole view tree recursively. Every view that is not one of the three text-input
	 * types, including each ViewGroup, gets a touch listener that hides the keyboard on finger-up.
	 * The listener returns false, so the touch still reaches the view's own handling, but it
	 * replaces any touch listener set earlier on that view.
	 */
	public void initIntelligentSoftInputPanel(View v) {
		if (null != v) {
			if (!(v instanceof EditText) && !(v instanceof Phone344EditText) && !(v instanceof ClickToClearEditText)) {
				// 为非文本输入框的屏幕添加监听
				v.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							hideSoftInput();
						}
						return false;
					}
				});
			}
			if (v instanceof ViewGroup) {
				//嵌套结构，子元素都得处理
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					View innerView = ((ViewGroup) v).getChildAt(i);
					initIntelligentSoftInputPanel(innerView);
				}
			}
		}
	}
	/**导航条*/
	protected Toolbar mToolbar;
	/**
	 * Called from setContentView after the layout is inflated, so naviBar can be found. The
	 * navigation icon routes to onLeftNaviBtnClick. A tap on navi_right first calls the registered
	 * listener and then onRightNaviBtnClick; the menu callback returns false.
	 */
	public void initNaviTitle() {
		View view=findViewById(R.id.naviBar);
		if(view instanceof Toolbar){
			 mToolbar = (Toolbar) view;
		}
		if(mToolbar!=null){
			setNaviLeftBackButton();
		   mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftNaviBtnClick(v);
				}
			});
		   mToolbar.inflateMenu(R.menu.basic_menu);
		   mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				 switch (item.getItemId()) {
		            case R.id.navi_right:
		            	if(naviRightClickListener!=null){
		            		naviRightClickListener.onNaviRightClick(item);
		            	}
		                onRightNaviBtnClick(findViewById(R.id.navi_right));
		                break;
		         }
				return false;
			}
		});
		}
	}

	/**
	 * Only the first ActionMenuView child of the toolbar is handled (note the break). Each of its
	 * children is cast to TextView, so this assumes text-only action items. Disabled items are
	 * tinted with the 60%-white colour and made unclickable.
	 */
	public void setNaviRightButtonEnable(boolean enable) {
		if(mToolbar!=null){
		int	count = mToolbar.getChildCount();
			for(int i= 0;i<count;i++){
				View   v =	mToolbar.getChildAt(i);
				if(v instanceof ActionMenuView){
					ActionMenuView view = (ActionMenuView) v;
					for(int j = 0;j<view.getChildCount();j++){
						TextView tv =(TextView) view.getChildAt(j);
						if(enable){
							tv.setTextColor(getResources().getColor(R.color.white));
						}else{
							tv.setTextColor(getResources().getColor(R.color.color_white_60));
						}
						tv.setEnabled(enable);
						tv.setClickable(enable);
					}
				break;
				}
				
			}
		}
	}
	/**
	 * Looks up the Toolbar itself when initNaviTitle has not set it yet, so it also works before
	 * or without setContentView's toolbar wiring.
	 */
	public void setNaviBackground(int resid) {
		if(mToolbar==null){
		View view=findViewById(R.id.naviBar);
		if(view instanceof Toolbar){
			 mToolbar = (Toolbar) view;
		}
		}
		if(mToolbar!=null){
			mToolbar.setBackgroundResource(resid);
		}
		
	}

	public int getMenuId() {
		return -1;
	}

	public interface OnNaviRightClickListener{
		/**
		 * 右上角点击事件响应
		 * @param item
		 */
		void onNaviRightClick(MenuItem item);
	}
	
	/**
	 * Invoked before onRightNaviBtnClick when navi_right is tapped, so a screen can handle the tap
	 * without subclassing.
	 */
	private OnNaviRightClickListener naviRightClickListener;

	/**
	 * 设置右上角点击事件
	 * @param naviRightClickListener
	 */
	public void setOnNaviRightClickListener(OnNaviRightClickListener naviRightClickListener) {
		this.naviRightClickListener = naviRightClickListener;
	}
	public void setNavigationOnClickListener(View.OnClickListener l){
		if(mToolbar!=null){
			mToolbar.setNavigationOnClickListener(l);
		}
	}
	/**
	 * Captured once in onCreate in raw pixels; with rotation locked to NOSENSOR, the values stay
	 * valid for the activity's life.
	 */
	public void getScreenWidthAndHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
	}
	/**当前设备的屏幕宽度*/
	public int mScreenWidth;
	/**当前设备的屏幕高度*/
	public int mScreenHeight;

	/**
	 * Each step runs on every resume. The chat callback is told only when MessageNotifier tracks
	 * at least one activity. isHideProgressOnResume is a one-shot flag cleared before the overlay
	 * is hidden.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(ChatMessageSender.getInstance().getCallback()!=null){
			if(((MessageNotifier) MessageNotifier.getInstance()).getActivities().size()>0){
				ChatMessageSender.getInstance().getCallback().onResumed();
			}
		}
		if(isHideProgressOnResume){
			isHideProgressOnResume=false;
			hideProgressBar();
		}
		// homeKeyPressed and isLocked are set by the home-key branch of the receiver and are not cleared
		// here. Every resume while they stay set restarts these services. A SecurityException from
		// startService is ignored.
		if(MyApplication.getInstance().homeKeyPressed){
			try{
				startService(new Intent(BaseActivity.this,HttpRequestService.class).putExtra("flag", 0));
			}catch(SecurityException e){
			}
		}
		// While the user is logged in and isLocked stays set, each resume replaces the session
		// uuid (only when one already exists), restarts MyService and sends two refresh
		// broadcasts. isLogin also refreshes the application's user info as a side effect.
		if(isLogin() && MyApplication.getInstance().isLocked){
			if(MyApplication.getInstance()!=null && MyApplication.getInstance().uuid!=null)
				MyApplication.getInstance().uuid=UUID.randomUUID();
			try{
				startService(new Intent(BaseActivity.this,MyService.class).putExtra("flag", 0));
			}catch(SecurityException e){
			}
			sendBroadcast(new Intent("update_courseMainFragment_tab_all"));
			sendBroadcast(new Intent("CoursingListFragmentrefreshData"));
		}
		mShakeUtil.register(this);
	}
	/**
	 * 手动登陆后的回调
	 */
	protected void doRefershByMaualLogin(){
		LogUtil2.info("BaseActivity", "doRefershByMaualLogin");
	}
	protected void refreshContent(){
		LogUtil2.info("BaseActivity", "refreshContent");
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mShakeUtil.unregister();
	}

	/**
	 * Starts a new session id when the app has been out of view longer than dotIntervalMs since
	 * the last onStop of any screen. Example: lastTimestamp 1,000, now 40,000, interval 30,000;
	 * 39,000 > 30,000, so "40000" is stored under KEY_SESSION_ID.
	 */
	protected void onStart(){
		super.onStart();
		if(System.currentTimeMillis()-this.getMyApplication().lastTimestamp>this.getMyApplication().dotIntervalMs){
			PrefsUtils.putCircleString(this, "KEY_SESSION_ID",""+System.currentTimeMillis());
		}
	}
	protected void onStop(){
		super.onStop();
		// Stamped on every stop; the next screen's onStart compares against it, so switching
		// between screens quickly keeps the same session.
		this.getMyApplication().lastTimestamp=System.currentTimeMillis();
	}
	/**
	 * mApp is used directly here, so onDestroy relies on onCreate having run. Removing this
	 * activity from the stack is guarded by contains, so an activity that was never pushed is
	 * skipped.
	 */
	protected void onDestroy() {
		LogUtil2.info(getClass().getName(), "onDestroy");
		if (mRequestNetworkProxy != null) {
			mRequestNetworkProxy.cancelRequest();
			mRequestNetworkProxy = null;
		}
		if (mReceiver!=null) {
			try {
				this.unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
		if(mTimer!=null){
			mTimer.cancel();
		}
		if(!mApp.getActivityStack().isEmpty()&&mApp.getActivityStack().contains(this)){
			mApp.getActivityStack().remove(this);
		}
		super.onDestroy();
	}

	public String getSimpleClassName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * 默认网络请求
	 * 
	 * @return
	 */
	public Handler getDefaultNetworkHandler() {
		// Returns the shared non-blocking handler, which is created on first use and reused after
		// that.
		return getDefaultNetworkHandler(false, null);
	}

	/**
	 * networkhandler is cached for reuse. networkhandlerBlock holds only the most recent blocking
	 * handler, because each blocking request builds a new one.
	 */
	private Handler networkhandler;
	private Handler networkhandlerBlock;

	/**
	 * 默认网络请求 handler
	 * 
	 * @param isBlockHandle
	 * @param handleRequestResult
	 * @return
	 */
	public Handler getDefaultNetworkHandler(final boolean isBlockHandle, final ResultCallback handleRequestResult) {
		// The test reads as (networkhandler == null && !isBlockHandle) || isBlockHandle. A
		// non-blocking handler is built once and cached; a blocking one is built on every call so
		// that it captures that call's callback. The no-argument Handler binds to the calling
		// thread's Looper, so call this from the main thread.
		if (networkhandler == null && !isBlockHandle || isBlockHandle) {
			Handler tempHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					String str = getSimpleClassName();
			// Replies that arrive after finish() are dropped, except on the screen whose simple
			// class name is "NotifyictionTab".
			if (BaseActivity.this.isFinishing()&&!(str.equals("NotifyictionTab"))) {
				LogUtil2.info(LogTag, "当前activity已销毁，不处理网络响应");
				return;
			}
			if(msg.what!=0){
				ccmupdate();
			}
					// Codes: 0 success; 1 no network; 2 timeout; 3 connection failure; 5 server
					// error; 4 and 8 forced offline; 6 login expired; 7 forced update with the
					// download URL in obj. For codes 1, 2, 3 and 5, blocking handlers skip the
					// empty-view fallback but still run the specific hook.
					switch (msg.what) {
					case 0:
						BaseResult baseResult = null;
						if (msg.getData().containsKey("vo_value")) {
							baseResult = (BaseResult) msg.getData().getSerializable("vo_value");
						}
						// The success bundle carries the parsed result under "vo_value", the
						// request flag under "requestUrl", the raw JSON under "json_result" and
						// the request URL and parameters under "json_url" and "json_bundle".
						final int flag = msg.getData().getInt("requestUrl");
						// A blocking handler with a callback receives only the flag and the raw
						// JSON, and updateUi is not called. Without a callback, a blocking handler
						// still falls through to updateUi.
						if (isBlockHandle && handleRequestResult != null) {
							handleRequestResult.onResult(flag, msg.getData().getString("json_result"));
							break;
						}
						updateUi(baseResult, flag, msg.getData().getString("json_url"), msg.getData().getBundle("json_bundle"), msg.getData()
								.getString("json_result"),false);
						break;
					case 1:
						networkUnavailable();
						if(!isBlockHandle){
							handleNetworkConnectionError();
						}
						break;
					case 2:
						connectServerTimeOut();
						if(!isBlockHandle){
							handleNetworkConnectionError();
						}
						break;
					case 3:
						netWorkFailed();
						if(!isBlockHandle){
							handleNetworkConnectionError();
						}
						break;
					case 4:
						// Codes 4 and 8 differ only in the code passed to the offline dialog. Both
						// stop the list spinners, then broadcast CLOSEFORCECOMMENTACTIVITY so that
						// screen closes.
						networkfaile(null);
						DialogUtils.showDownlineDialog(MyApplication.getInstance(),4);
						BaseActivity.this.sendBroadcast(new Intent("CLOSEFORCECOMMENTACTIVITY"));
						break;
					case 5:
						serverResponseError();
						if(!isBlockHandle){
							handleNetworkConnectionError();
						}
						break;
					case 6:
						showToast("登录已经过期，请重新登录～");
						break;
					case 7:
						if(msg.obj!=null){
							String url=(String) msg.obj;
						showForceUpdateDialog(BaseActivity.this, url);
						}
						break;
					case 8:
						networkfaile(null);
						DialogUtils.showDownlineDialog(MyApplication.getInstance(),8);
						BaseActivity.this.sendBroadcast(new Intent("CLOSEFORCECOMMENTACTIVITY"));
						break;
					default:
						break;
					}
					}
			};
			if (isBlockHandle) {
				networkhandlerBlock = tempHandler;
				return networkhandlerBlock;
			} else {
				networkhandler = tempHandler;
				return networkhandler;
			}
		} else {
			return isBlockHandle ? networkhandlerBlock : networkhandler;
		}
	}
	/**
	 * Empty hook run for every non-zero reply code, before the code-specific handling.
	 */
	public void ccmupdate(){
		
	}

	/**
	 * 网络请求失败
	 */
	public void networkfaile(String string) {
		hideProgressBar();
		if(!TextUtils.isEmpty(string)){
			showToast(string);
		}
		if (mPullListView != null) {
			mPullListView.stopLoadMore();
			mPullListView.stopRefresh();
		}
	}

	public void setNetworkhandlerBlock(Handler networkhandlerBlock) {
		this.networkhandlerBlock = networkhandlerBlock;
	}
	/**
	 * Has a visible effect only when setEmptyViewEnable(true) was called; otherwise showEmptyView
	 * does nothing.
	 */
	protected void handleNetworkConnectionError() {
		hideProgressBar();
		showEmptyView(R.drawable.emptyview_network, R.string.no_network);
	}
	/**
	 * 网络请求错误是否显示空布局
	 */
	private boolean isShowEmptyView=false;
	protected void setEmptyViewEnable(boolean isShow){
		isShowEmptyView=isShow;
	}
	/**
	 * The lookups only run once the flag is on and the layout holds these ids; both show and hide
	 * retry while the container is still null.
	 */
	private void initEmptyView(){
		if(isShowEmptyView){
			llNetworkConnectionErrorEmptyView = (LinearLayout) findViewById(R.id.ll_network_connection_error_empty_view);
			ivNetworkConnectionErrorEmptyIcon = (ImageView) findViewById(R.id.iv_network_connection_error_empty_icon);
			tvNetworkConnectionErrorEmptyHint = (TextView) findViewById(R.id.tv_network_connection_error_empty_hint);
		}
	}
	protected void hideEmptyView(){
		if(isShowEmptyView){
		if(llNetworkConnectionErrorEmptyView==null){
			initEmptyView();
		}
		if (llNetworkConnectionErrorEmptyView != null) {
			llNetworkConnectionErrorEmptyView.setVisibility(View.GONE);
		}
		}
	}
	protected void showEmptyView(int imgResId, int hintResId) {
		showEmptyView(imgResId, getResources().getString(hintResId));
	}
	/**
	 * imgResId 0 hides the icon instead of loading an image; any other id makes the icon visible
	 * and loads it asynchronously. The hint text is always replaced when the TextView exists.
	 */
	protected void showEmptyView(int imgResId, String hintString) {
		if(isShowEmptyView){
		if(llNetworkConnectionErrorEmptyView==null){
			initEmptyView();
		}
		if (llNetworkConnectionErrorEmptyView != null) {
			llNetworkConnectionErrorEmptyView.setVisibility(View.VISIBLE);
			if (ivNetworkConnectionErrorEmptyIcon != null) {
				if (imgResId != 0) {
					if(ivNetworkConnectionErrorEmptyIcon.getVisibility() != View.VISIBLE){
						ivNetworkConnectionErrorEmptyIcon.setVisibility(View.VISIBLE);
					}
					AsyncImgLoadEngine.getInstance().loadImageRes(
							ivNetworkConnectionErrorEmptyIcon, imgResId);
				} else {
					if (ivNetworkConnectionErrorEmptyIcon.getVisibility() == View.VISIBLE){
						ivNetworkConnectionErrorEmptyIcon.setVisibility(View.GONE);
					}
				}
			}
			if (tvNetworkConnectionErrorEmptyHint != null) {
				tvNetworkConnectionErrorEmptyHint.setText(hintString);
			}
		}
		}
	}
	/**
	 * 网络错误空布局
	 */
	protected LinearLayout llNetworkConnectionErrorEmptyView;
	/**
	 * 错误提示图片
	 */
	protected ImageView ivNetworkConnectionErrorEmptyIcon;
	/**
	 * 错误提示文字
	 */
	protected TextView tvNetworkConnectionErrorEmptyHint;
	/**
	 * 任何网络请求界面都需要重写该方法
	 */
	protected void updateUi(BaseResult baseResult, int flag, String actionUrl, Bundle requestParam, String result,boolean isCache) {
		if (isFinishing()) {
			return;
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(getCurrentFocus()!=null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 */
	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(getCurrentFocus()!=null){
			imm.showSoftInput(getCurrentFocus(), 0);
		}
	}
	
	/**
	 * With a Toolbar present, basic_menu is also inflated into the activity's options menu, next
	 * to the copy that initNaviTitle inflated into the toolbar.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		 if (mToolbar != null) {
		        // inflate menu
		        getMenuInflater().inflate(R.menu.basic_menu, menu);
		    }
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 设置导航头标题
	 * 
	 * @param title
	 */
	public void setNaviHeadTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.naviTitle);
		if (tv != null) {
			tv.setText(title);
		}
		if(mToolbar!=null){
			mToolbar.setTitle(title);
		}
	}

	/**
	 * 设置导航头标题
	 * 
	 * @param titleres
	 */
	public void setNaviHeadTitle(CharSequence titleres) {
		TextView tv = (TextView) findViewById(R.id.naviTitle);
		if (tv != null) {
			tv.setText(titleres);
		}
		if(mToolbar!=null){
			mToolbar.setTitle(titleres);
		}
	}
	public void setNaviHeadTitle(int strid) {
		TextView tv = (TextView) findViewById(R.id.naviTitle);
		if (tv != null) {
			tv.setText(strid);
		}
		if(mToolbar!=null){
			mToolbar.setTitle(strid);
		}
	}
	public void setNaviHeadSubTitle(int subtitle) {
		if(mToolbar!=null){
			mToolbar.setSubtitle(subtitle);
		}
	}
	public void setNaviHeadSubTitleTextColor(int color) {
		if(mToolbar!=null){
			mToolbar.setSubtitleTextColor(color);
		}
	}
	public void setNaviHeadSubTitle(String subtitle) {
		if(mToolbar!=null){
			mToolbar.setSubtitle(subtitle);
		}
	}

	/**
	 * 获取导航头标题
	 * 
	 * @return
	 */
	public String getNaviHeadTitle() {
		TextView tv = (TextView) findViewById(R.id.naviTitle);
		if (tv != null) {
			return tv.getText().toString();
		}
		if(mToolbar!=null){
			return mToolbar.getTitle().toString();
		}
		return null;
	}

	/**
	 * 显示左导航按钮并设置显示icon
	 * 
	 * @param drawablesrc
	 */
	public void setNaviLeftButton(int drawablesrc) {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.leftBtnImg);
			if (drawablesrc > 0) {
				iv.setImageResource(drawablesrc);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
		if(mToolbar!=null&&drawablesrc!=-1){
			mToolbar.setNavigationIcon(drawablesrc);
		}
	}

	/**
	 * 显示左导航按钮并设置显示icon
	 * 
	 * @param drawable
	 */
	public void setNaviLeftButton(Drawable drawable) {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.leftBtnImg);
			if (drawable != null) {
				iv.setImageDrawable(drawable);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
		if(mToolbar!=null){
			mToolbar.setNavigationIcon(drawable);
		}
	}

	/**
	 * 显示左导航按钮并设置显示icon
	 * 
	 * @param normalIcon
	 * @param pressedIcon
	 */
	@Deprecated
	public void setNaviLeftButton(int normalIcon, int pressedIcon) {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.leftBtnImg);
			if (normalIcon > 0 && pressedIcon > 0) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				// The pressed state is added first because StateListDrawable uses the first entry
				// that matches; the empty state set added last matches any state, so it acts as
				// the fallback.
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedIcon));
				stateListDrawable.addState(new int[] {}, getResources().getDrawable(normalIcon));
				iv.setImageDrawable(stateListDrawable);
			}
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左导航按钮为返回图标
	 */
	public void setNaviLeftBackButton() {
		if(mToolbar!=null){
          mToolbar.setNavigationIcon(R.drawable.back_icon);
		}
	} 

	/**
	 * 显示左导航按钮并设置显示icon,字体
	 * 
	 * @param normalIcon
	 * @param pressedIcon
	 * @param text
	 */
	@Deprecated
	public void setNaviLeftButton(int normalIcon, int pressedIcon, String text) {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.leftBtnImg);
			if (normalIcon > 0 && pressedIcon > 0 && iv != null) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedIcon));
				stateListDrawable.addState(new int[] {}, getResources().getDrawable(normalIcon));
				iv.setImageDrawable(stateListDrawable);
			}
			TextView tv = (TextView) view.findViewById(R.id.leftBtnText);
			if (tv != null) {
				tv.setText(text);
			}
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示左导航按钮并设置显示字体
	 * 
	 * @param str
	 */
	@Deprecated
	public void setNaviLeftButton(String str) {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.leftBtnImg);
			iv.setVisibility(View.GONE);
			TextView tv = (TextView) view.findViewById(R.id.leftBtnText);
			tv.setText(str);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 右导航按钮是否可以点击
	 * 
	 * @param enabled
	 */
	@Deprecated
	public void setEnabledNaviRightButton(boolean enabled) {
		View view = findViewById(R.id.rightBtn);
		if (view != null) {
			view.setEnabled(enabled);
		}
	}

	/**
	 * 显示右导航按钮并设置显示icon
	 * 
	 * @param icon
	 * @param hint
	 */
	public void setNaviRightButton(final int icon, final String hint) {
		View view = findViewById(R.id.rightBtn);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.rightBtnImg);
			if (icon > 0) {
				System.out.println("drawableid:" + icon);
				iv.setImageResource(icon);
				view.setVisibility(View.VISIBLE);
			} else {
				System.out.println("display");
				view.setVisibility(View.INVISIBLE);
			}
		}
		if(mToolbar!=null){
			MenuItem item=mToolbar.getMenu().findItem(R.id.navi_right);
			if(item!=null){
				if(icon>0){
					if(hint!=null){
				item.setTitle(hint);
					}
					item.setIcon(icon);
					item.setVisible(true);
				}else{
					item.setVisible(false);
				}
			}
		}
	}
	/**
	 * 显示右导航按钮并设置显示icon
	 * 
	 * @param resid
	 */
	public void setNaviRightButton(final int resid) {
		View view = findViewById(R.id.rightBtn);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.rightBtnImg);
			if (resid > 0) {
				System.out.println("drawableid:" + resid);
				iv.setImageResource(resid);
				view.setVisibility(View.VISIBLE);
			} else {
				System.out.println("display");
				view.setVisibility(View.INVISIBLE);
			}
		}
		if(mToolbar!=null){
			MenuItem item=mToolbar.getMenu().findItem(R.id.navi_right);
			if(item!=null){
				if(resid>0){
					item.setIcon(resid);
					item.setVisible(true);
				}else{
					item.setVisible(false);
				}
			}
		}
	}
	
	/**
	 * Clears the menu before inflating, so repeated calls do not stack items. menuRes -1 does
	 * nothing at all, and navicon -1 removes the navigation icon. After a clear, navi_right exists
	 * only if the new menu defines it, and the setNaviRightButton variants silently skip it
	 * otherwise.
	 */
	public void inflateMenu(int menuRes,int navicon,String title){
		if (mToolbar != null&&menuRes!=-1) {
			mToolbar.getMenu().clear();
			mToolbar.inflateMenu(menuRes);
			mToolbar.setTitle(title);
			if (navicon==-1) {
				mToolbar.setNavigationIcon(null);
			}else{
			mToolbar.setNavigationIcon(navicon);
			}
		}
	}
public void inflateMenu(int menuRes){
	if (mToolbar != null&&menuRes!=-1) {
		mToolbar.getMenu().clear();
			mToolbar.inflateMenu(menuRes);
		}
	}
	public void inflateMenu(int menuRes,String title){
		if (mToolbar != null&&menuRes!=-1) {
			mToolbar.getMenu().clear();
			mToolbar.inflateMenu(menuRes);
			mToolbar.setTitle(title);
		}
	}
	public void inflateMenu(int menuRes,int navicon){
		if (mToolbar != null&&menuRes!=-1) {
			mToolbar.getMenu().clear();
			mToolbar.inflateMenu(menuRes);
			if (navicon==-1) {
				mToolbar.setNavigationIcon(null);
			}else{
			mToolbar.setNavigationIcon(navicon);
			}
		}
	}
	/**
	 * 显示右导航按钮
	 * 
	 * @param normalIcon
	 * @param pressedIcon
	 */
	@Deprecated
	public void setNaviRightButton(int normalIcon, int pressedIcon) {
		View view = findViewById(R.id.rightBtn);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.rightBtnImg);
			if (normalIcon > 0 && pressedIcon > 0) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedIcon));
				stateListDrawable.addState(new int[] {}, getResources().getDrawable(normalIcon));
				iv.setImageDrawable(stateListDrawable);
			}
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右导航按钮显示信息
	 * 
	 * @param str
	 */
	public void setNaviRightButton(final String str, final int nullTextbgRes) {
		View view = findViewById(R.id.rightBtn);
		if (view != null) {
			TextView tv = (TextView) view.findViewById(R.id.rightBtnText);
			tv.setText(str);
			tv.setTextColor(nullTextbgRes);
			tv.setVisibility(View.VISIBLE);
			view.findViewById(R.id.rightBtnImg).setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}
		if (StringUtil.isEmpty(str)) {
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		if(mToolbar!=null){
			MenuItem item=mToolbar.getMenu().findItem(R.id.navi_right);
			if(item!=null){
				if(str!=null&&!StringUtil.isEmpty(str)){
					item.setTitle(str);
					item.setVisible(true);
				}else{
					item.setVisible(false);
				}
			}
		}
	}

	/**
	 * 设置右导航按钮显示信息
	 * 
	 * @param str
	 */
	public void setNaviRightButton(final String str) {
		setNaviRightButton(str, -1);
	}
	@Deprecated
	public void hideNaviRightButton() {
		View view = findViewById(R.id.rightBtn);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	public void hideNaviLeftButton() {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
		if(mToolbar!=null){
				mToolbar.setNavigationIcon(null);
		}
	}
	public void hideNaviLeftTitle() {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
		if(mToolbar!=null){
				mToolbar.setTitle("");
		}
	}
	@Deprecated
	public void setNaviLeftButtonGone() {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
	@Deprecated
	public void showNaviLeftButton() {
		View view = findViewById(R.id.leftBtn);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	@Deprecated
	public void showNaviRightButton() {
		View view = findViewById(R.id.rightBtn);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The keyboard is hidden before finish while the focused view and its window token still
	 * exist.
	 */
	public void onLeftNaviBtnClick(View view) {
		hideSoftInput();
		finish();
	}

	public void onRightNaviBtnClick(View view) {
	}

	@Deprecated
	public void onRightClick(View view) {
	}

	@Deprecated
	public void onRightNaviBtnSecondClick(View view) {
	}
	@Deprecated
	public void setNaviSecRightButtonVisible(boolean show) {
		View view = findViewById(R.id.rightBtnSecond);
		if (view != null) {
			if (show) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
	@Deprecated
	public void setNaviSecRightButton(int normalIcon) {
		View view = findViewById(R.id.rightBtnSecond);
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.rightBtnImgSecond);
			if (normalIcon > 0) {
				iv.setImageResource(normalIcon);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 动态生成Tab
	 * 
	 * @param titles
	 * @param defaultChecked
	 */
	@SuppressLint("InlinedApi")
	public void setNaviTabItems(String[] titles, int defaultChecked) {
		RadioGroup rg = (RadioGroup) findViewById(R.id.navi_rg);
		if (rg != null) {
			final int len = titles.length;
			for (int i = 0; i < len; i++) {
				RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.item_radio_btn, null);
				rb.setText(titles[i]);
				if (i == 0) {
					rb.setBackgroundResource(R.drawable.background_hor_view_rounded_left);
				} else if (i == len - 1) {
					rb.setBackgroundResource(R.drawable.background_hor_view_rounded_right);
				} else {
					rb.setBackgroundResource(R.drawable.background_hor_view_rounded_mid);
				}
				rb.setTag(i);
				// 0xffffff is 16,777,215, so tab i gets id 16,777,215 + i; setNaviShowItem relies
				// on this numbering.
				rb.setId(0xffffff + i);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
				rb.setLayoutParams(lp);
				rg.addView(rb);
			}
		}
		if (rg.getChildCount() > 0) {
			RadioButton rb = (RadioButton) rg.getChildAt(defaultChecked);
			rb.setChecked(true);
			onNaviTabItemClicked(rb);
		}

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				onNaviTabItemClicked(rb);
			}
		});
	}

	/**
	 * Checks the tab with id 0xffffff + 1, which is the second tab built by setNaviTabItems. This
	 * fires that group's change listener; isRight false leaves the selection as it is.
	 */
	public void setNaviShowItem(boolean isRight) {
		RadioGroup naviRg = (RadioGroup) findViewById(R.id.navi_rg);
		if (isRight) {
			naviRg.check(0xffffff + 1);
		}
	}
	public View getLeftNaviTab() {
		RadioGroup rg = (RadioGroup) findViewById(R.id.navi_rg);
		if (rg != null) {
			return rg;
		}
		return null;
	}
	/**
	 * 设置默认选中Tab
	 * 
	 * @param defaultChecked
	 */
	public void setNaviTabItemCheck(int defaultChecked) {
		// defaultChecked must be a valid child index; getChildAt returns null outside the range
		// and the next call would then fail.
		RadioGroup rg = (RadioGroup) findViewById(R.id.navi_rg);
		if (rg != null && rg.getChildCount() > 0) {
			RadioButton rb = (RadioButton) rg.getChildAt(defaultChecked);
			rb.setChecked(true);
			onNaviTabItemClicked(rb);
		}
	}

	/**
	 * 点击后执行
	 */
	protected void onNaviTabItemClicked(View rb) {
	}

	private Animation animHide; 
	/**
	 * 按指定样式显示Progress对话框
	 */
	public void showProgressBar(String information, int style) {
		if(!isFinishing()){
		if (style <= TYPE_PROGRESS_STYLE_START || style >= TYPE_PROGRESS_STYLE_END) {
			new IllegalArgumentException("no dialog for style:" + style + " was used by showProgressBar");
		}
		if (information == null || information.trim().length() == 0) {
			new IllegalArgumentException("no resource string for information was used by showProgressBar");
		}
	   progressText = information;
		if (sumDlgShow <= 1) {
			showDialog(style);
			sumDlgShow++;
		}
		}
	}

	/**
	 * 按指定样式显示Progress对话框
	 */
	public void showProgressBar(int informationResId, int style) {
		progressText = getResources().getString(informationResId);
		showProgressBar(progressText, style);
	}

	/**
	 * 按指定样式显示带默认文字的Progress对话框
	 */
	public void showProgressBar(int style) {
		progressText = "请稍候...";
		showProgressBar(progressText, style);
	}

	/**
	 * Read only when an overlay is added, so changing it does not affect an overlay that is
	 * already shown.
	 */
	private boolean cancelable = true;

	/**
	 * 提示框可否手动取消
	 * 
	 * @param b
	 */
	public void setProgressbarCancel(Boolean b) {
		cancelable = b;
	}

	/**
	 * 获取提示框可否手动取消
	 * 
	 * @return
	 */
	public boolean isProgressbarCouldCancel() {
		return cancelable;
	}
	/**
	 * 显示自定义进度条
	 */
	public void showProgressBar() {
		progressText ="请稍候...";
		if (mBaseContentLayout != null&&mBaseContentLayout.findViewById(R.id.progressLoading)==null ) {
			View view = getLayoutInflater().inflate(R.layout.custom_progress, mBaseContentLayout, false);
			mBaseContentLayout.addView(view);
			View loadingView = findViewById(R.id.progressLoading);
			ImageView iv = (ImageView) findViewById(R.id.prsImageView);
			AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
			if (ad != null && !ad.isRunning()) {
				ad.start();
			}

			if (isProgressbarCouldCancel()) {
				loadingView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideProgressBar();
					}
				});
			}
		}
	}
	/**
	 * 显示自定义进度条
	 */
	public void showProgressBar(String progressText) {
		if (mBaseContentLayout != null&&mBaseContentLayout.findViewById(R.id.progressLoading)==null ) {
			View view = getLayoutInflater().inflate(R.layout.custom_progress, mBaseContentLayout, false);
			mBaseContentLayout.addView(view);
			View loadingView = findViewById(R.id.progressLoading);
			ImageView iv = (ImageView) findViewById(R.id.prsImageView);
			AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
			if (ad != null && !ad.isRunning()) {
				ad.start();
			}

			if (isProgressbarCouldCancel()) {
				loadingView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideProgressBar();
					}
				});
			}
		}
	}
	private CloudAnimFragment emptyAnimalFragment;

	/**
	 * Adds the animation fragment over android.R.id.content only when the network is up; without a
	 * network, nothing is added and removeLoadingFragment finds nothing to remove.
	 */
	protected void showLoadingFragment() {
		if (NetworkUtil.isNetworkAvailable(BaseActivity.this)) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			emptyAnimalFragment = new CloudAnimFragment();
			transaction.add(android.R.id.content, emptyAnimalFragment, "emptyAnimalFragment");
			transaction.commit();
		}
	}

	/**
	 * commitAllowingStateLoss lets removal succeed even after the activity state has been saved;
	 * the animations are paused before the fragment is removed.
	 */
	protected void removeLoadingFragment() {
		if (this.emptyAnimalFragment != null) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			this.emptyAnimalFragment.pauseAnimations();
			transaction.remove(this.emptyAnimalFragment);
			transaction.commitAllowingStateLoss();
			this.emptyAnimalFragment = null;
		}
	}

	/**
	 * 显示自定义加载条
	 */
	public void showLoadingBar() {
		if (mBaseContentLayout != null&&mBaseContentLayout.findViewById(R.id.loading)==null ) {
			View view = getLayoutInflater().inflate(R.layout.custom_loading, mBaseContentLayout, false);
			mBaseContentLayout.addView(view);
			View loadingView = findViewById(R.id.loading);

			loadingView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideLoadingBar();
				}
			});
		}
	}

	/**
	 * 隐藏自定义加载条
	 * 
	 * @return
	 */
	public boolean hideLoadingBar() {
		if (mBaseContentLayout != null) {
			View view = mBaseContentLayout.findViewById(R.id.loading);
			if (view != null) {
				mBaseContentLayout.removeView(view);
				return true;
			}
		}
		return false;
	}

	/**
	 * 按返回键时隐藏加载条
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (hideLoadingBar()) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (hideLoadingBar() == false) {
		   //ava.lang.IllegalStateException: Activity BaseSpmActivity has been destroyed
			try{
				super.onBackPressed();
			}catch(java.lang.IllegalStateException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 跳转到登录页面
	 */
	public void redirectToLoginInput() {
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
	}

	/**
	 * 显示进度弹窗，窗口未获得焦点时延迟到获得焦点后显示
	 */
	public void showPopupWindow() {
		if (progressWindow == null) {
			progressWindow = new PopupWindow(this);
			RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.spm_loading, null);
			contentView.setGravity(Gravity.CENTER);
			progressWindow.setBackgroundDrawable(null);
			contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
			progressWindow.setAnimationStyle(R.style.AnimationFade);
			progressWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.popupwindow_wdith));
			progressWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.popupwindow_height));
			progressWindow.setContentView(contentView);
			progressWindow.setOutsideTouchable(false);
			progressWindow.setFocusable(true);

			RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.mainview);
			layout.setFocusableInTouchMode(true);
			layout.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
	
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
						hideProgressBar();
						break;
					case KeyEvent.KEYCODE_BACK:
						hideProgressBar();
						break;
					}
				}
				return true;
			}});
		}
		if (!windowHasFocued) {
			showDelpay = true;
		} else if (!progressWindow.isShowing()) {
			progressWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}

	}
	/**
	 * windowHasFocued latches true on the first focus gain and is never reset on focus loss, so
	 * only a request made before the first focus is ever deferred.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			windowHasFocued = hasFocus;
		}
		if (hasFocus && showDelpay) {
			showPopupWindow();
			showDelpay = false;
		}
	}
	/**
	 * 隐藏自定义进度条
	 */
	public void hideProgressBar() {
		if (mBaseContentLayout != null) {
			final View view = mBaseContentLayout.findViewById(R.id.progressLoading);
			if (view != null) {
				animHide.cancel();
				 animHide.setAnimationListener(new Animation.AnimationListener() {					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mBaseContentLayout.removeView(view);
					}
				});
				 view.startAnimation(animHide);
			}

		}
	}
	/**
	 * Uses the parent activity as the dialog context when this activity is embedded in one. The
	 * progress styles build a LoadingDialog; onPrepareDialog casts it to ProgressDialog, so it has
	 * to be one.
	 */
	protected Dialog createDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		/*** 以下为Progress类的Dialog ***/
		case TYPE_PROGRESS_STYLE_UNCANCELABLE:// 不可取消的Progress
			LoadingDialog dialog1 = new LoadingDialog(getParent() != null ? getParent() : BaseActivity.this);
			dialog1.setIndeterminate(true);
			dialog1.setCancelable(false);
			dialog = dialog1;
			break;
		case TYPE_PROGRESS_STYLE_CANCELABLE:// 可取消的Progress
			LoadingDialog dialog2 = new LoadingDialog(getParent() != null ? getParent() : this);
			dialog2.setIndeterminate(true);
			dialog2.setCancelable(true);
			dialog = dialog2;
			break;

		/*** 以下为提示类的Dialog ***/
		case TYPE_DIALOG_STYLE_ALERT:// 提示
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getParent() != null ? getParent() : this);
			builder1.setCancelable(true);
			builder1.setMessage(dialogMsgStr);
			builder1.setTitle(dialogTitleStr);
			// Buttons and icon are bound here, when the framework first creates the dialog for
			// this id. Later shows reuse that dialog and onPrepareDialog refreshes only title and
			// message, so a later callback or icon does not reach the reused dialog.
			builder1.setNeutralButton(R.string.ok, callback);
			builder1.setIcon(dialogIconDrawable);
			dialog = builder1.create();
			break;
		case TYPE_DIALOG_STYLE_CONFIRM:// 确认
			AlertDialog.Builder builder2 = new AlertDialog.Builder(getParent() != null ? getParent() : this);
			builder2.setCancelable(true);
			builder2.setIcon(dialogIconDrawable);
			builder2.setMessage(dialogMsgStr);
			builder2.setTitle(dialogTitleStr);
			builder2.setPositiveButton(R.string.ok, callback);
			builder2.setNegativeButton(R.string.cancel, callback);
			dialog = builder2.create();
			break;
		}
		return dialog;
	}

	/**
	 * 当前显示的对话框实例
	 */
	protected Dialog currentDialog;
	/**
	 * 当前显示的对话框标识
	 */
	protected int currentDialogId;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = createDialog(id);
		return d;
	}

	/**
	 * Dialog的内容
	 */
	protected CharSequence dialogMsgStr;

	/**
	 * 提示框左上角的图片
	 */
	protected Drawable dialogIconDrawable;

	/**
	 * 提示框头的标题
	 */
	protected String dialogTitleStr;
	private String progressText;

	/**
	 * Runs before every showDialog display. It records the current dialog and id, pushes the
	 * latest text into the reused dialog, and sets this as the dismiss listener so sumDlgShow is
	 * lowered when it closes.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		currentDialogId = id;
		currentDialog = dialog;
		switch (id) {
		/*** 以下为Progress类的Dialog ***/
		case TYPE_PROGRESS_STYLE_UNCANCELABLE:// 不可取消的Progress
			ProgressDialog pd1 = (ProgressDialog) dialog;
			pd1.setMessage(progressText);
			break;
		case TYPE_PROGRESS_STYLE_CANCELABLE:// 可取消的Progress
			ProgressDialog pd2 = (ProgressDialog) dialog;
			pd2.setMessage(progressText);
			break;

		case TYPE_DIALOG_STYLE_ALERT:// 提示
			AlertDialog ad1 = (AlertDialog) dialog;
			ad1.setMessage(dialogMsgStr);
			ad1.setTitle(dialogTitleStr);
			break;
		case TYPE_DIALOG_STYLE_CONFIRM:// 确认
			AlertDialog ad2 = (AlertDialog) dialog;
			ad2.setMessage(dialogMsgStr);
			ad2.setTitle(dialogTitleStr);
			break;

		}
		dialog.setOnDismissListener(this);
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * 退应用
	 */
	public void exitApp() {
	}

	/**
	 * 最后一个Toast,使提示框可以正常更新内容
	 */
	private Toast toast;

	/**
	 * 显示浮动的toast提示
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			}
			toast.setText(msg);
			toast.show();
		}
	}

	public void showToast(int msg) {
		Toast.makeText(this, getString(msg), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击确定后调用监听
	 */
	private android.content.DialogInterface.OnClickListener callback;

	/**
	 * 显示带确认取消按钮的提示框
	 * 
	 * @param titleString
	 *            中间的标题
	 * @param iconDrawable
	 *            左上角的头像
	 * @param messageString
	 *            底部的内容
	 */
	public void showConfirmDialog(String titleString, Drawable iconDrawable, CharSequence messageString, android.content.DialogInterface.OnClickListener callback) {
		if (titleString == null || messageString == null) {
			new IllegalArgumentException("titleString, iconDrawable or messageString is null for showConfirmDialog(String titleString, Drawable iconDrawable, String messageString)");
			return;
		}
		dialogTitleStr = titleString;
		dialogIconDrawable = iconDrawable;
		dialogMsgStr = messageString;
		this.callback = callback;
		if (sumDlgShow <= 1) {
			showDialog(TYPE_DIALOG_STYLE_CONFIRM);
			sumDlgShow++;
		}
	}
	/**
	 * 显示带确认取消按钮的提示框
	 * 
	 * @param messageString
	 *            底部的内容
	 * @param dialogInterface
	 */
	public void showConfirmDialog(CharSequence messageString,DialogInterface dialogInterface) {
		
		if (messageString == null) {
			new IllegalArgumentException("titleString, iconDrawable or messageString is null for showConfirmDialog(String titleString, Drawable iconDrawable, String messageString)");
			return;
		}
		// Uses the standard dialog_title and this activity as the callback, whose onClick does
		// nothing; dismissal still lowers sumDlgShow.
		dialogTitleStr =getResources().getString(R.string.dialog_title);
		dialogIconDrawable = null;
		dialogMsgStr = messageString;
		showConfirmDialog(dialogTitleStr, dialogIconDrawable, dialogMsgStr, this);
		
	}
	/**
	 * 显示带确认取消按钮的提示框
	 * 
	 * @param messageString
	 *            底部的内容
	 */
	public void showConfirmDialog(CharSequence messageString) {
		
		if (messageString == null) {
			new IllegalArgumentException("titleString, iconDrawable or messageString is null for showConfirmDialog(String titleString, Drawable iconDrawable, String messageString)");
			return;
		}
		dialogTitleStr =getResources().getString(R.string.dialog_title);
		dialogIconDrawable = null;
		dialogMsgStr = messageString;
		showConfirmDialog(dialogTitleStr, dialogIconDrawable, dialogMsgStr, this);
		
	}

	/**
	 * 显示带有明确按钮的提示框
	 * 
	 * @param titleString
	 *            标题的资源id
	 * @param messageString
	 *            内容的资源id
	 */
	public void showAlertDialog(int titleString, int messageString) {
		String title = getResources().getString(titleString);
		String content = getResources().getString(messageString);
		showAlertDialog(title, null, content, this);
	}

	/**
	 * Unlike the confirm variants, a null title or message throws here, but only while the
	 * activity is not finishing.
	 */
	public void showAlertDialog(String titleString, Drawable iconDrawable, CharSequence messageString, android.content.DialogInterface.OnClickListener callback) {
		if(!isFinishing()){
		if (titleString == null || messageString == null) {
			throw new IllegalArgumentException("titleString, iconDrawable or messageString is null for showAlertDialog(String titleString, Drawable iconDrawable, String messageString)");
		}
		dialogTitleStr = titleString;
		dialogIconDrawable = iconDrawable;
		dialogMsgStr = messageString;
		this.callback = callback;
		if (sumDlgShow <= 1) {
			showDialog(TYPE_DIALOG_STYLE_ALERT);
			sumDlgShow++;
		}
		}
	}

	/**
	 * ListView 滚动状态改变回调(通常有图片的列表都要做该方法的实现)
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			bLoadingLvImage = true;
			updateListViewWhenIdle();
		} else {
			bLoadingLvImage = false;
		}
	}

	public void showAlertDialog(String titleString, Drawable iconDrawable, CharSequence messageString) {
		showAlertDialog(titleString, iconDrawable, messageString, this);
	}

	@Deprecated
	public void setRightBtn(int id) {

	}

	/**
	 * 显示带有确定按钮的提示框
	 * 
	 * @param messageString
	 *            底部的内容
	 */
	public void showAlertDialog(CharSequence messageString) {
		if (messageString == null) {
			new IllegalArgumentException("titleString, iconDrawable or messageString is null for showAlertDialog(String titleString, Drawable iconDrawable, String messageString)");
			return;
		}
		dialogTitleStr = getResources().getString(R.string.dialog_title);
		dialogIconDrawable = null;
		dialogMsgStr = messageString;
		showAlertDialog(dialogTitleStr, dialogIconDrawable, dialogMsgStr, callback);
	}

	public PullListView getmPullListView() {
		return mPullListView;
	}

	private PullListView mPullListView;

	/**
	 * listView must be non-null, because the scroll listener is set on it straight away.
	 */
	public void setPullListView(PullListView listView) {
			mPullListView = listView;
		mPullListView.setOnScrollListener(new PullListView.ScrollHeaderListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					bLoadingLvImage = true;
					updateListViewWhenIdle();
				} else {
					bLoadingLvImage = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onHeaderViewChanged(View stope) {
				
			}

			// Above 5, the empty view is hidden whether or not the adapter is empty. At 5 or
			// below, it is shown only for an empty adapter and hidden otherwise. Example: dy 12
			// with no rows hides it; dy 3 with no rows and the view GONE fades it in.
			@Override
			public void onHeaderHeightChanged(float dy) {
				ListAdapter adapter = mPullListView.getAdapter();
				View emptyView = getEmptyView();
				//此两个判断不能合并，合并达不到效果
				if (dy > 5) {
					if (adapter != null && adapter.isEmpty() && emptyView != null && emptyView.getVisibility() != View.GONE) {
						hideEmptyViewWithAnim();
					}
					if (adapter != null && !adapter.isEmpty() && emptyView != null && emptyView.getVisibility() != View.GONE) {
						hideEmptyViewWithAnim();
					}
				} else {
					if (adapter != null && adapter.isEmpty() && emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
						showEmptyViewWithAnim();
					}
					if (adapter != null && !adapter.isEmpty() && emptyView != null && emptyView.getVisibility() != View.GONE) {
						hideEmptyViewWithAnim();
					}
				}
			}

		});
	}
	

	private View mEmptyView;
	protected void setEmptyView(View view){
		mEmptyView=view;
	}
	public View getEmptyView(){
		return mEmptyView;
	}
	/**
	 * 上拉效果显示emptyView
	 */
	private void showEmptyViewWithAnim() {
		if (getEmptyView().getTag()==null||!getEmptyView().getTag().equals("show_anim")) {
			AlphaAnimation showAni = new AlphaAnimation(0, 1);
			showAni.setDuration(100);
			showAni.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					getEmptyView().setTag("show_anim");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					getEmptyView().setVisibility(View.VISIBLE);
					getEmptyView().setTag(null);
				}
			});
			getEmptyView().startAnimation(showAni);
		}
	}

	/**
	 * 下拉效果隐藏emptyView
	 */
	private void hideEmptyViewWithAnim() {
		if (getEmptyView().getTag()==null||!getEmptyView().getTag().equals("hide_anim")) {
			AlphaAnimation hideAni = new AlphaAnimation(1, 0);
			hideAni.setDuration(100);
			hideAni.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					getEmptyView().setTag("hide_anim");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					getEmptyView().setVisibility(View.GONE);
					getEmptyView().setTag(null);
				}
			});
			getEmptyView().startAnimation(hideAni);
		}
	}
	
	
	
	
	/**
	 * 当当前ListView中的Idle状态时，要将adapter中的ImageLoadible都进行显示Image
	 */
	protected void updateListViewWhenIdle() {
	}

	/**
	 * With no connection, it fails at once. With a connection, a ping runs on the Timer thread
	 * after 500 ms and its result goes to NetworkStatusHandler, which then shows the server or
	 * network toast. The pull list spinners are stopped at once in both cases.
	 */
	public void networkUnavailable() {
		if(!NetworkUtil.isNetworkAvailable(this)){
			hideProgressBar();
			showToast(R.string.network_not_connected);
			if(curLoadingView!=null){
				curLoadingView.setState(LoadingLayout.STATE_FAILED);	
			}
		}else{
			if(mTimer==null){
				mTimer = new Timer();
			}
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					LogUtil2.debug("networkUnavailable", "pingBaidu go go go");
					Message tempMessage = new Message();
					if(pingBaidu()){
						tempMessage.what = 1;
					}else{
						tempMessage.what = 2;
					}
					mUIHandler.sendMessage(tempMessage);
	    		}
	    	}, 500);
		}
		if (mPullListView != null) {
			mPullListView.stopLoadMore();
			mPullListView.stopRefresh();
		}
	}

	public void serverResponseError() {
		hideProgressBar();
		if(!NetworkUtil.isNetworkAvailable(this)){
			showToast(R.string.network_not_connected);
		}else{
			showToast("服务器故障，请稍后重试～");
		}
		if(mPullListView!=null){
			mPullListView.stopLoadMore();
			mPullListView.stopRefresh();
		}
		if(curLoadingView!=null){
			curLoadingView.setState(LoadingLayout.STATE_FAILED);
		}
	}

	/**
	 * Blocks while the external ping runs, so it is only called from the Timer thread. A line with
	 * "64 bytes from" is the usual reply line for a default ping, which sends a 56-byte payload
	 * plus an 8-byte header; finding one sets true. Any IOException gives false, and the process
	 * is destroyed in finally.
	 */
	public boolean pingBaidu() {
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		BufferedReader reader = null;
		String line = null;
		boolean status = false;
		try {
			process = runtime.exec("ping -c 1 www.baidu.com");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while ((line = reader.readLine()) != null) {
				System.out.println("ping: " + line);
				if (line.contains("64 bytes from")) {
					status = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return status;
	}

	/**
	 * 连接到服务器失败时的处理
	 */
	protected void netWorkFailed() {
		showToast("连接到服务器失败~");
	}

	/**
	 * 链接超时时的处理
	 */
	protected void connectServerTimeOut() {
		hideProgressBar();
		showToast("连接服务器超时~");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		sumDlgShow--;
	}
	
	/**
	 * 显示自定义的toast
	 * @param v
	 */
	public void showCustomToast(View v) {
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(v);
		toast.show();
	}
	/**
	 * 展示小菜单
	 * @param menustrArray	第一级标题，用于显示
	 * @param menuIDArray	普通状态的图标
	 * @param pressedIconArray	按下状态的图标
	 * @param listener
	 */
	public void showPopupMenu(String[] menustrArray,int[] menuIDArray,
    		int[] pressedIconArray,View.OnClickListener listener) {  
        //一个弹出窗口
        menuWindow = new PopupWindow(this);  
        LinearLayout parentview = new LinearLayout(this);
        parentview.setOrientation(LinearLayout.VERTICAL);
        final int len=menustrArray.length;
        for(int i=0;i<len;i++){
        	View temparent=getLayoutInflater().inflate(R.layout.item_popup_menu, null);
        	if(pressedIconArray!=null&&menuIDArray!=null){
	        	ImageView iv=(ImageView) temparent.findViewById(R.id.thumb);
				StateListDrawable stateListDrawable = new StateListDrawable();
	        	stateListDrawable.addState(new int []{android.R.attr.state_pressed},getResources().getDrawable(pressedIconArray[i]));
	        	stateListDrawable.addState(new int []{},getResources().getDrawable(menuIDArray[i]));
	        	iv.setBackgroundDrawable(stateListDrawable);
        	}else{
        		temparent.findViewById(R.id.thumb).setVisibility(View.GONE);
        	}
    		TextView tv=(TextView) temparent.findViewById(R.id.title);
    		tv.setText(menustrArray[i]);
    		temparent.setOnClickListener(listener);
    		View v=temparent.findViewById(R.id.line);
    		if(i==len-1){
    			v.setVisibility(View.INVISIBLE);
    	}else{
    		v.setVisibility(View.VISIBLE);
		}
    		temparent.setTag(i);
    		temparent.setTag(R.id.tag_first, menustrArray[i]);
    		parentview.addView(temparent);
    	}
    	parentview.setGravity(Gravity.CENTER); 
    	parentview.setBackgroundResource(R.drawable.bg_popup_right_rounded);
		menuWindow.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.bg_popup_right_rounded)));
    	parentview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
    	menuWindow.setWidth(DensityUtil.dip2px(this, 126));
    	menuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setContentView(parentview);
        menuWindow.setOutsideTouchable(false);  
        menuWindow.setFocusable(true);
    	WindowManager.LayoutParams params = getWindow().getAttributes();
    	params.alpha = 0.8f;
    	getWindow().setAttributes(params);
    	menuWindow.setOnDismissListener(this);
    	View navibar=findViewById(R.id.naviBar);
    	if(!menuWindow.isShowing()){ 
			//加上状态栏的高度和TAB_HEAD页面标题栏高度
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
			// The vertical offset is the status bar height plus tab_head_height. When the visible
			// frame still reports a top of 0, the measured status bar height is used instead.
			// Example: top 50 px and head height 96 px place the menu at y = 146.
			int y = frame.top;
			if(y==0){
				y=DensityUtil.getStatusBarHeight(); 
			}
			menuWindow.showAtLocation(navibar, Gravity.TOP|Gravity.RIGHT,DensityUtil.dip2px(this, 5),getResources().getDimensionPixelOffset(R.dimen.tab_head_height)+y); 
		}
    	menuWindow.update();
    }
    /**
     * 展示小菜单--中宽度
     * @param menustrArray	第一级标题，用于显示
     * @param menuIDArray	普通状态的图标
     * @param pressedIconArray	按下状态的图标
     * @param listener
     */
	public void showPopupMenuWithMediumWidth(String[] menustrArray,int[] menuIDArray,
    		int[] pressedIconArray,View.OnClickListener listener) {  
        //一个弹出窗口
        menuWindow = new PopupWindow(this);  
        LinearLayout parentview = new LinearLayout(this);
        parentview.setOrientation(LinearLayout.VERTICAL);
        final int len=menustrArray.length;
        for(int i=0;i<len;i++){
        	View temparent=getLayoutInflater().inflate(R.layout.item_popup_menu, null);
        	if(pressedIconArray!=null&&menuIDArray!=null){
        		ImageView iv=(ImageView) temparent.findViewById(R.id.thumb);
        		StateListDrawable stateListDrawable = new StateListDrawable();
        		stateListDrawable.addState(new int []{android.R.attr.state_pressed},getResources().getDrawable(pressedIconArray[i]));
        		stateListDrawable.addState(new int []{},getResources().getDrawable(menuIDArray[i]));
        		iv.setBackgroundDrawable(stateListDrawable);
        	}else{
        		temparent.findViewById(R.id.thumb).setVisibility(View.INVISIBLE);
        	}
        	TextView tv=(TextView) temparent.findViewById(R.id.title);
        	tv.setText(menustrArray[i]);
        	temparent.setOnClickListener(listener);
        	temparent.setTag(i);
        	temparent.setTag(R.id.tag_first, menustrArray[i]);
        	parentview.addView(temparent);
        }
        parentview.setGravity(Gravity.CENTER); 
        parentview.setBackgroundResource(R.drawable.menu_background);
        menuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        parentview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT));
        menuWindow.setAnimationStyle(R.style.AnimationTitleDialogFade);
        menuWindow.setWidth(DensityUtil.dip2px(this, 200));
        menuWindow.setHeight(DensityUtil.dip2px(this, len*40+20));
        menuWindow.setContentView(parentview);
        menuWindow.setOutsideTouchable(false);  
        menuWindow.setFocusable(true);
        menuWindow.setOnDismissListener(this);
        View navibar=findViewById(R.id.naviBar);
        if(!menuWindow.isShowing()){ 
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
			int y = frame.top;
			menuWindow.showAtLocation(navibar, Gravity.TOP|Gravity.RIGHT,0,getResources().getDimensionPixelOffset(R.dimen.tab_head_height)+y-DensityUtil.dip2px(this,8)); 
		}
        menuWindow.update();
    }
    /**
     * 隐藏小菜单
     */
    public void hidePopupMenu() {
    	if (menuWindow != null && menuWindow.isShowing()) {
    		menuWindow.dismiss();
    	}
    };
    /**
     * 展示首页titlebar菜单
     */
    public void showTitlePopupMenu(String[] menustrArray,int[] menuIDArray,
    		int[] pressedIconArray,View.OnClickListener listener) {  
    	menuTitleWindow = new PopupWindow(this);  
    	LinearLayout parentview = new LinearLayout(this);
    	parentview.setOrientation(LinearLayout.VERTICAL);
    	final int len=menustrArray.length;
    	for(int i=0;i<len;i++){
    		View temparent=getLayoutInflater().inflate(R.layout.item_popup_menu, null);
    		ImageView iv=(ImageView) temparent.findViewById(R.id.thumb);
    		StateListDrawable stateListDrawable = new StateListDrawable();
    		stateListDrawable.addState(new int []{android.R.attr.state_pressed},getResources().getDrawable(pressedIconArray[i]));
    		stateListDrawable.addState(new int []{},getResources().getDrawable(menuIDArray[i]));
    		iv.setBackgroundDrawable(stateListDrawable);
    		TextView tv=(TextView) temparent.findViewById(R.id.title);
    		tv.setText(menustrArray[i]);
    		temparent.setOnClickListener(listener);
    		temparent.setTag(i);
    		temparent.setTag(R.id.tag_first, menustrArray[i]);
    		parentview.addView(temparent);
    	}
    	parentview.setGravity(Gravity.CENTER); 
    	parentview.setBackgroundResource(R.drawable.menu_background);
    	menuTitleWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    	parentview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
    			ViewGroup.LayoutParams.WRAP_CONTENT));
    	menuTitleWindow.setAnimationStyle(R.style.AnimationTitleDialogFade);
    	menuTitleWindow.setWidth(DensityUtil.dip2px(this, 146));
    	menuTitleWindow.setHeight(DensityUtil.dip2px(this, len*40+20));
    	menuTitleWindow.setContentView(parentview);
    	menuTitleWindow.setOutsideTouchable(false);  
    	menuTitleWindow.setFocusable(true);
    	menuTitleWindow.setOnDismissListener(this);
    	View navibar=findViewById(R.id.naviBar);
    	if(!menuTitleWindow.isShowing()){ 
    		Rect frame = new Rect();
    		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
    		int y = frame.top;
    		menuTitleWindow.showAtLocation(navibar, Gravity.TOP|Gravity.RIGHT,0,getResources().getDimensionPixelOffset(R.dimen.tab_head_height)+y-DensityUtil.dip2px(this,8)); 
    	}
    	menuTitleWindow.update();
    }
    /**
     * 隐藏首页titlebar菜单
     */
    public void hideTitlePopupMenu() {
    	if (menuTitleWindow != null && menuTitleWindow.isShowing()) {
    		menuTitleWindow.dismiss();
    	}
    }
    /**
     * 展示menu
     * @param menustrArray	第一级标题，用于显示
     * @param listener
     */
    @SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void showXMenu(String[] menustrArray,View.OnClickListener listener) {  
        //一个弹出窗口
        menuXWindow = new PopupWindow(this);  
        LinearLayout parentview = new LinearLayout(this);
        parentview.setOrientation(LinearLayout.HORIZONTAL);
        final int len=menustrArray.length;
        for(int i=0;i<len;i++){
        	if(i==0){
        		View selLine=new View(mApp);
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(mApp,3), ViewGroup.LayoutParams.MATCH_PARENT);
        		lp.setMargins(0, DensityUtil.dip2px(mApp, 6), 0, DensityUtil.dip2px(mApp, 6));
        		selLine.setBackgroundColor(0x52ffffff);
        		selLine.setLayoutParams(lp);
        		parentview.addView(selLine);
        	}
        	View temparent=getLayoutInflater().inflate(R.layout.item_x_menu, null);
    		TextView tv=(TextView) temparent.findViewById(R.id.title);
    		tv.setText(menustrArray[i]);
    		temparent.setOnClickListener(listener);
    		temparent.setTag(i);
    		temparent.setTag(R.id.tag_first, menustrArray[i]);
    		parentview.addView(temparent);
    		if(i!=len-1){
	        	View selLine=new View(mApp);
	        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(mApp,3), ViewGroup.LayoutParams.MATCH_PARENT);
	        	lp.setMargins(0, DensityUtil.dip2px(mApp, 6), 0, DensityUtil.dip2px(mApp, 6));
	        	selLine.setBackgroundColor(0x52ffffff);
	        	selLine.setLayoutParams(lp);
	        	parentview.addView(selLine);
        	}
    	}
    	parentview.setGravity(Gravity.CENTER); 
    	parentview.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
    	menuXWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    	parentview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
    			ViewGroup.LayoutParams.MATCH_PARENT));
    	menuXWindow.setAnimationStyle(R.style.AnimationLeft2right);
    	menuXWindow.setWidth(DensityUtil.dip2px(this, 82*len));
    	menuXWindow.setHeight(DensityUtil.dip2px(this, 60));
    	menuXWindow.setContentView(parentview);
    	menuXWindow.setOutsideTouchable(false);  
    	menuXWindow.setFocusable(true);
    	menuXWindow.setOnDismissListener(this);
    	View navibar=findViewById(R.id.naviBar);
    	if(!menuXWindow.isShowing()){ 
    		Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
    		menuXWindow.showAtLocation(navibar, Gravity.BOTTOM|Gravity.LEFT, DensityUtil.dip2px(mApp, 60),DensityUtil.dip2px(mApp, 80)); 
    	}
    	menuXWindow.update();
    }
    /**
     * 隐藏menu
     */
    public void hideXMenu() {
    	if (menuXWindow != null && menuXWindow.isShowing()) {
    	menuXWindow.dismiss();
    	}
    };
	/**
	 * 判断是否已经登录了
	 * 
	 * @return
	 */
	public boolean isLogin() {
		String str = CacheUtils.getString(BaseActivity.this, "loginJsonInfo");
		UserInfoVO infoVO = UserInfoParser.parseUserInfo(str);
         boolean seted=false;
		if (infoVO!=null&&!TextUtils.isEmpty(infoVO.userID)&&(PrefsUtils.getCookie(getMyApplication())!=null)) {
			getMyApplication().setUserInfo(infoVO);
			seted=true;
		}else{
			getMyApplication().setUserInfo(new UserInfoVO());
		}
		return seted;
	}
	public boolean checkUnLoginWithDialog() {
		return checkUnLoginWithDialog("登录后才能使用这个功能哦~");
	}

	/**
	 * 未登录会弹出提示
	 * @param content 提示内容
	 * @return 是否已登录
	 */
	public boolean checkUnLoginWithDialog(String content) {
		// Also returns true while finishing, so callers go on without a prompt. The login button
		// opens the login screen; cancel only dismisses the prompt.
		if (isLogin()||isFinishing()) {
			return true;
		} else {
			new AlertDialog.Builder(this).setMessage(content)
			.setPositiveButton("登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					redirectToLoginInput();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
			return false;
		}
	}
	
	/**
	 * PopupWindow dismiss callback for every menu popup that registered this activity. It undoes
	 * the 0.8 alpha set by showPopupMenu and then calls the onPopupMenuDismissed hook.
	 */
	@Override
	public void onDismiss() {
		//恢复正常
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		getWindow().setAttributes(params);
		onPopupMenuDismissed();
	}
	protected void onPopupMenuDismissed() {
    }	
	/**
	 * Adds getLeft up the parent chain until the parent is the root view, giving the x offset
	 * inside the root view. Example: left 10 inside a parent at left 20 under the root gives 30.
	 * Scroll offsets are not taken into account.
	 */
	public int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	public int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	public void onTitleNaviBtnClick(View view) {
		
	}
	public void setTitleNaviIcon(int icon) {
		ImageView iv=(ImageView) findViewById(R.id.icon_ind);
		if(iv!=null){
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(icon);
		}
	}
	/**
	 * 强制升级的dialog
	 * @param context
	 * @param url
	 */
	public static void showForceUpdateDialog(final Context context,final String url){
		new AlertDialog.Builder(context).setMessage("有新版本啦！要想继续使用超级名师，你必须安装新版本。")
		.setCancelable(false)
		.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intentService =new Intent(context, RecommendAppService.class);
				intentService.putExtra("url", url);
				intentService.putExtra("id", 10001);
				intentService.putExtra("name", "超级名师");
				context.startService(intentService);
				context.sendBroadcast(new Intent("CLOSE_RECVER"));
				dialog.dismiss();
			}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.sendBroadcast(new Intent("CLOSE_RECVER"));
				dialog.dismiss();
			}
		}).create().show();
	}
	/**
	 * Starts from the device parameters and adds userid and token when logged in. A latitude or
	 * longitude of exactly 0.0 is sent as an empty string; otherwise it is sent as the decimal
	 * text, for example 31.2 becomes "31.2".
	 */
	public Bundle getParamsBundle() {
		Bundle bundle= mHelper.toBundle();
		if(bundle==null){
			bundle=DeviceParams.buildBundle(this);
		}
		if(isLogin()){
			if(MyApplication.getInstance().userInfo!=null){
				bundle.putString("userid",MyApplication.getInstance().userInfo.userID);
				bundle.putString("token",MyApplication.getInstance().userInfo.token);
			}
		}
		if(MyApplication.getInstance().latitude==0.0){
			bundle.putString("lat", "");
		}else{
			bundle.putString("lat",MyApplication.getInstance().latitude+"" );
		}
		if(MyApplication.getInstance().longitude==0.0){
			bundle.putString("lng", "");
		}else{
			bundle.putString("lng",MyApplication.getInstance().longitude+"" );
		}
		return bundle;
	}
	public JSONObject getParamsJson() {
		if(mHelper!=null){
			return mHelper.toJson();
		}
		return new JSONObject();
	}
	@Override
	public void setContentView(int layoutResID) {
		try{
			super.setContentView(R.layout.base_content_view);
			mBaseContentLayout= (FrameLayout) findViewById(R.id.base_content_view);
			mBaseContentLayout.addView(getLayoutInflater().inflate(layoutResID, mBaseContentLayout, false));
			}catch(OutOfMemoryError error){
			}
		//每一个子类都会调用其父类的setContentView
		initNaviTitle();
	}
	public FrameLayout mBaseContentLayout=null;
	/**
	 * A cached city with cityID 0 opens the city picker, finishes this screen and returns false.
	 * Otherwise the application's city is set from its name and the result is true.
	 */
	protected boolean hasCheckCity(){
		boolean flag=true;
		String cityName = PrefsUtils.getCircleString(this, "city_check_cache");
         CityVO cityVO=new CityVO(cityName);
				if (cityVO==null||cityVO.cityID==0) {
					ActivityLauncher.openCitySelect(this, true, "checkCity");
					finish();
					flag=false;
				}else{
					getMyApplication().city = getMyApplication().findCity(cityVO.cityName);
				}
		return flag;
	}
	public void setonMenuItemClick(Toolbar.OnMenuItemClickListener listener) {
	    if (mToolbar != null) {
			mToolbar.setOnMenuItemClickListener(listener);
		}
	}

	/**
	 * 设置当前的自定义的加载条
	 * @param loadingLayout
	 */
	public void setCurrentLoadingLayout(LoadingLayout loadingLayout) {
		curLoadingView=loadingLayout;
	}

	/**
	 * 是否设置了右上角导航按钮
	 * @return
	 */
	public boolean isSetNaviRightButton() {
		boolean setted=false;
		View view = findViewById(R.id.rightBtn);
		if(view!=null&&view.getVisibility()==View.VISIBLE){
			TextView tv=(TextView) view.findViewById(R.id.rightBtnText);
			ImageView iv=(ImageView) view.findViewById(R.id.rightBtnImg);
			if(tv!=null&&tv.getVisibility()==View.VISIBLE&&!TextUtils.isEmpty(tv.getText().toString())){
				setted=true;
			}
			if(iv!=null&&iv.getVisibility()==View.VISIBLE){
				setted=true;
			}
		}
		if(mToolbar!=null){
			MenuItem item=mToolbar.getMenu().findItem(R.id.navi_right);
			if(item!=null){
				if(item.isVisible()){
					setted=true;
				}
			}
		}
		return setted;
	}
}
