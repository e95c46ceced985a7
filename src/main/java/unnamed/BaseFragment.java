/*
 * Base fragment that turns network result messages into UI callbacks, loads its content only when
 * it is shown, and drives a navigation bar either on its own Toolbar or through the host
 * BaseActivity. A network layer posts Messages to the handler from getDefaultNetworkHandler. Code
 * 0 reaches updateUi, and the other codes reach the failure methods, which stop the pull list and
 * mark the current LoadingLayout failed. networkUnavailable, when the device reports a connection,
 * pings on a Timer thread and sends the verdict back through UiHandler. onCreateView marks the
 * fragment prepared, and onVisible calls asyncLoadData only once the fragment is both visible and
 * prepared. The host must be a BaseActivity, and onActivityCreated binds the toolbar before
 * subclasses run initWidget.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.CustomListView;
import com.galravo.enjoystudy.widget.LoadingLayout;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick sends taps on the legacy leftBtn and rightBtn views to the navigation hooks, and
 * onDismiss is an empty popup callback that subclasses may override.
 */
public class BaseFragment extends BaseEventFragment implements View.OnClickListener, PopupWindow.OnDismissListener {
    public static final String LogTag = "BaseFragment";
    public View mFragmentView;
    /**
     * Both fields hold the same host reference, set in onAttach, and stay null before attach; most
     * methods here call through ba without checking it.
     */
    public BaseActivity ba, activity;
    public Toolbar mToolbar;
    /**
     * True while the attached list is idle and false while it scrolls. The same value is copied
     * into the activity, so adapters can skip image loads during a fling.
     */
    public boolean bLoadingLvImage = true;
    /**
     * Created once by getDefaultNetworkHandler and reused for every request this fragment issues.
     */
    private Handler networkhandler;
    private BaseActivity.OnNaviRightClickListener naviRightClickListener;
    private int rightDrawableId;
    private String rightTitle;
    /**
     * Set only by setPullListView(PullListView). Each failure path stops its refresh and load-more
     * spinners when it is non-null.
     */
    private PullListView mPullListView;
    private ListView lv_2;
    private View mEmptyView;
    /**
     * Set through setCurrentLoadingLayout. The failure paths switch it to STATE_FAILED when it is
     * non-null.
     */
    private LoadingLayout curLoadingView;
    /**
     * Receives the ping verdict from the timer thread. It is built in onCreate, so it delivers on
     * the thread that created the fragment.
     */
    private UiHandler mUIHandler = null;

    /**
     * Lazily created by networkUnavailable, reused for later pings, and cancelled in onDestroy so
     * that a pending ping no longer reports to a dead fragment.
     */
    private Timer mTimer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a BaseActivity, so every
        // host of this fragment must extend it.
        this.activity = ba = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any networkUnavailable call, because the timer task sends its result to
        // this handler.
        mUIHandler = new UiHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the lazy load on resume. onVisible does nothing unless setUserVisibleHint has
        // set isVisible and onCreateView has set isPreparedSuccess.
        onVisible();
    }

    @Override
    public void onDestroy() {
        // Cancelling drops any scheduled ping, and nulling the field lets a later
        // networkUnavailable build a fresh Timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns one lazily built handler that maps msg.what codes to callbacks. Messages for a
     * finishing activity are logged and dropped, except in the class named NotifyictionTab.
     */
    @SuppressLint("HandlerLeak")
    public Handler getDefaultNetworkHandler() {
        if (networkhandler == null) {
            networkhandler = new Handler() {
                @SuppressLint("HandlerLeak")
                @Override
                public void handleMessage(Message msg) {
                    String str = getSimpleClassName();

                    // A null getActivity() fails the first test, so a detached fragment still
                    // processes the message; only a non-null, finishing activity causes the skip.
                    if (getActivity() != null && getActivity().isFinishing() && !str.equals("NotifyictionTab")) {
                        LogUtil2.info(LogTag, "当前activity已销毁，不处理网络响应");
                    } else {
                        BaseResult baseResult;
                        int flag;
                        switch (msg.what) {
                            // Success: the Bundle may carry a serialized BaseResult under
                            // vo_value, which stays null when absent, plus the request code, URL,
                            // request bundle and raw JSON text.
                            case 0:
                                baseResult = null;
                                if (msg.getData().containsKey("vo_value"))
                                    baseResult = (BaseResult) msg
                                            .getData().getSerializable(
                                                    "vo_value");

                                // Bundle.getInt returns 0 when requestUrl is missing, so
                                // subclasses cannot tell a missing code from a real code 0.
                                flag = msg.getData().getInt(
                                        "requestUrl");
                                // fromCache is always false on this path, because the result came
                                // from a live response.
                                updateUi(baseResult, flag, msg.getData().getString("json_url"), msg.getData().getBundle("json_bundle"), msg.getData().getString("json_result"), false);
                                break;
                            case 1:
                                networkUnavailable();
                                break;
                            case 2:
                                connectServerTimeOut();
                                break;
                            // Codes 4 and 8 both clear progress and spinners through
                            // networkfaile(null), which shows no toast, then open the downline
                            // dialog with that same code.
                            case 4:
                                networkfaile(null);
                                DialogUtils.showDownlineDialog(MyApplication.getInstance(), 4);
                                break;
                            case 5:
                                serverResponseError();
                                break;
                            case 6:
                                showToast("登录已经过期，请重新登录～");
                                break;
                            // msg.obj must be a String URL for the forced update dialog; a null
                            // obj skips the dialog.
                            case 7:
                                if (msg.obj != null) {
                                    String url = (String) msg.obj;
                                    BaseActivity.showForceUpdateDialog(ba, url);
                                }
                                break;
                            case 8:
                                networkfaile(null);
                                DialogUtils.showDownlineDialog(MyApplication.getInstance(), 8);
                                break;
                            // Code 3 and any code not listed fall through here and are ignored.
                            default:
                                break;
                        }
                    }
                }
            };
        }
        return networkhandler;
    }

    /**
     * Does nothing while the fragment is detached, because ba is null then. A null or empty str
     * hides the progress bar without a toast.
     */
    public void networkfaile(String str) {
        if (ba != null) {
            ba.hideProgressBar();
            if (!TextUtils.isEmpty(str))
                showToast(str);
            if (mPullListView != null) {
                mPullListView.stopLoadMore();
                mPullListView.stopRefresh();
            }

        }
    }

    /**
     * 连接服务器超时
     */
    protected void connectServerTimeOut() {
        // Unlike networkfaile, this does not stop the pull list spinners or change the loading
        // layout.
        ba.hideProgressBar();
        showToast("连接服务器超时~");
    }

    public void networkUnavailable() {
        ba.hideProgressBar();
        // With no connection the cause is known at once. Otherwise a ping decides whether the
        // server or the network is at fault.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showToast(R.string.network_not_connected);
            if (curLoadingView != null)
                curLoadingView.setState(LoadingLayout.STATE_FAILED);
        } else {
            // One Timer serves every call, so repeated failures queue tasks on the same background
            // thread.
            if (mTimer == null) {
                mTimer = new Timer();
            }
            // The ping runs on the Timer thread because exec and readLine block. The 500 ms delay
            // runs it after the current call returns.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogUtil2.debug("fragment networkUnavailable", "pingBaidu go go go");
                    Message message = new Message();
                    // what=1 means the public host answered, so the server is blamed. what=2 means
                    // the ping failed, so the network is blamed; UiHandler picks the toast from
                    // this.
                    if (pingBaidu()) {
                        message.what = 1;
                    } else {
                        message.what = 2;
                    }
                    // The TimerTask runs off the UI thread, so view updates go through mUIHandler
                    // instead of being made here.
                    mUIHandler.sendMessage(message);
                }
            }, 500);
        }
        if (mPullListView != null) {
            mPullListView.stopLoadMore();
            mPullListView.stopRefresh();
        }
    }

    public void serverResponseError() {
        // The toast is chosen by current connectivity, and the loading layout gets STATE_FAILED either
        // way.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showToast(R.string.network_not_connected);
        } else {
            showToast("服务繁忙，请稍后重试～");
        }
        if (mPullListView != null) {
            mPullListView.stopLoadMore();
            mPullListView.stopRefresh();
        }
        if (curLoadingView != null)
            curLoadingView.setState(LoadingLayout.STATE_FAILED);
    }

    /**
     * Runs a single ping to a fixed public host and reports whether a reply line appeared. It
     * blocks until the process output ends, so it must not run on the UI thread.
     */
    public boolean pingBaidu() {
        BufferedReader reader = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ping -c 1 www.baidu.com");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            // Stops at the first reply line. If the output ends with none, for example on 100%
            // loss or an unknown host, the method falls through to false.
            while ((line = reader.readLine()) != null) {
                System.out.println("ping: " + line);
                // A standard ping reply starts with "64 bytes from", since the default 56-byte
                // payload plus the 8-byte ICMP header totals 64.
                if (line.contains("64 bytes from")) {// 说明网络是通的
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the early return true, so the reader is closed and
            // the ping process destroyed on every path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return false;

    }

    public void showToast(String text) {
        // Both toast overloads go through the host activity and need the fragment to be attached.
        ba.showToast(text);
    }

    public void showToast(int resId) {
        ba.showToast(resId);
    }

    public Bundle getParamsBundle() {
        // Returns null instead of throwing when the fragment is not attached.
        return ba == null ? null : ba.getParamsBundle();
    }

    public MyApplication getMyApplication() {
        // Prefers the attached activity's Application, cast to MyApplication, and falls back to
        // the static instance while detached.
        if (getActivity() != null) {
            Application app = getActivity().getApplication();
            if (app != null) {
                return (MyApplication) app;
            }
        }

        return MyApplication.getInstance();
    }

    /**
     * 刷新主界面
     *
     * @param baseResult 返回的VO
     * @param requestUrl 请求码
     * @param jsonString 接口地址
     * @param params     请求所带参数
     * @param fromCache  是否从缓存获得VO
     */
    protected void updateUi(BaseResult baseResult, int requestUrl, String jsonString, Bundle params, String json, boolean fromCache) {
        // Base success handling that subclasses extend. Despite the names, jsonString is the
        // request URL and json is the raw response body, and only the body is read here.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                // A body that is not valid JSON is printed and ignored, so the fragment stays
                // hidden and isHasLoadedOnce stays false.
                JSONObject jsonObj = new JSONObject(json);
                // optInt yields 0 when status is missing or not numeric, so only an explicit 200
                // counts as a first successful load.
                if (jsonObj.optInt("status") == 200) {
                    isHasLoadedOnce = true;
                    // Reveals a view that onCreateView or onInVisible hid because
                    // getHideFragmentView returned true.
                    if (mFragmentView != null) {
                        if (mFragmentView.getVisibility() != View.VISIBLE) {
                            mFragmentView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setEmptyView(View v) {
        this.mEmptyView = v;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    private void showEmptyViewWithAnim() {
        // The view tag marks a fade-in in progress. A second show call during the 100 ms fade is
        // skipped, but a hide call can still replace it.
        if (getEmptyView().getTag() == null || !getEmptyView().getTag().equals("show_anim")) {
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
                    // Visibility changes only after the fade ends, and clearing the tag lets the
                    // next show or hide start.
                    getEmptyView().setVisibility(View.VISIBLE);
                    getEmptyView().setTag(null);
                }
            });
            getEmptyView().startAnimation(showAni);
        }
    }

    private void hideEmptyViewWithAnim() {
        // Mirror of the fade-in, keyed on the hide_anim tag. At its end the view is GONE, so it
        // takes no layout space.
        if (getEmptyView().getTag() == null || !getEmptyView().getTag().equals("hide_anim")) {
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

    public void setPullListView(PullListView lv) {
        mPullListView = lv;
        // The listener goes on the inner list. It drives both the image-loading flag and the empty
        // view during pull-to-refresh.
        mPullListView.mPullListView.setOnScrollListener(new PullListView.ScrollHeaderListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle sets both flags to true and then calls updateListViewWhenIdle, so
                // subclasses can load the images they skipped while scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    bLoadingLvImage = ba.bLoadingLvImage = true;
                    updateListViewWhenIdle();
                } else {
                    bLoadingLvImage = ba.bLoadingLvImage = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onHeaderViewChanged(View headerView) {

            }

            @Override
            public void onHeaderHeightChanged(float height) {
                ListAdapter adapter = mPullListView.getAdapter();
                View empty = getEmptyView();
                // A header taller than 5 px means the user is pulling. The empty view is faded out
                // whether or not the adapter holds rows, so it does not overlap the header.
                if (height > 5) {
                    if (adapter != null && adapter.isEmpty() && empty != null && empty.getVisibility() != View.GONE) {
                        hideEmptyViewWithAnim();
                    }
                    if (adapter != null && (adapter.isEmpty() == false) && (empty != null) && (empty.getVisibility() != View.GONE)) {
                        hideEmptyViewWithAnim();
                    }

                } else {
                    // Once the header is back at 5 px or less, the empty view fades in only for an
                    // empty adapter, and stays hidden when rows exist.
                    if (adapter != null && adapter.isEmpty() && empty != null && empty.getVisibility() != View.VISIBLE) {
                        showEmptyViewWithAnim();
                    }
                    if (adapter != null && (adapter.isEmpty() == false) && (empty != null) && (empty.getVisibility() != View.GONE)) {
                        hideEmptyViewWithAnim();
                    }
                }

            }
        });
    }

    /**
     * 给CustomListVeiw添加滑动监听
     *
     * @param lv
     */
    public void setCustomListView(CustomListView lv) {
        // Gives the same idle and scrolling image-flag handling as the PullListView variant, but
        // does not store the list or touch the empty view.
        lv.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    bLoadingLvImage = ba.bLoadingLvImage = true;
                    updateListViewWhenIdle();
                } else {
                    bLoadingLvImage = ba.bLoadingLvImage = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * 给RecyclerView加载OnScrollListener
     *
     * @param lv
     */
    public void setPullListView(RecyclerView lv) {

        lv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The AbsListView constant is compared with a RecyclerView state. Both idle
                // constants are 0, so the test matches RecyclerView.SCROLL_STATE_IDLE.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    bLoadingLvImage = ba.bLoadingLvImage = true;
                    updateListViewWhenIdle();
                } else {
                    bLoadingLvImage = ba.bLoadingLvImage = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Empty hook called each time a watched list becomes idle, and the place for subclasses to
     * start deferred image loads.
     */
    protected void updateListViewWhenIdle() {

    }

    @Override
    public void onDismiss() {

    }


    public void setOnNaviRightClickListener(BaseActivity.OnNaviRightClickListener listener) {
        this.naviRightClickListener = listener;
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {

        // The fragment's own Toolbar wins. Without one, the host activity's bar gets the listener.
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(listener);
        } else {
            ba.setNavigationOnClickListener(listener);
        }

    }


    private void initNaviTitle(View rootview) {

        // Binds mToolbar only when naviBar exists and is a Toolbar. Otherwise every setNavi*
        // method falls back to the activity.
        View naviView = rootview.findViewById(R.id.naviBar);
        if (naviView instanceof Toolbar) {
            mToolbar = (Toolbar) naviView;
        }


        if (mToolbar != null) {
            // The default back action finishes the whole host activity, not just this fragment.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { //leftbtn
                    getActivity().finish();
                }
            });

            // Inflating basic_menu supplies the navi_right item that the setNaviRightButton
            // overloads later fill and show.
            mToolbar.inflateMenu(R.menu.basic_menu);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.navi_right:
                            // The toolbar path passes a null View, so overrides of
                            // onRightNaviBtnClick must not depend on the view argument.
                            onRightNaviBtnClick(null); //rightbtn
                            break;
                    }

                    // Returning true consumes every menu click, including items other than
                    // navi_right, so none reaches the activity's menu handling.
                    return true;
                }
            });
        }

    }

    public void setNaviHeadTitle(String title) {

        // the bar's centred title, which getNaviHeadTitle reads first, as BaseActivity sets it
        TextView tv = getView() == null ? null : (TextView) getView().findViewById(R.id.naviTitle);
        if (tv != null) {
            tv.setText(title);
        }
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        } else {
            ba.setNaviHeadTitle(title);
        }

    }

    public void setNaviHeadSubTitle(String title) {

        if (mToolbar != null) {
            mToolbar.setSubtitle(title);
        } else {
            ba.setNaviHeadSubTitle(title);
        }

    }

    public void setNaviHeadSubTitleTextColor(int color) {

        if (mToolbar != null) {
            mToolbar.setSubtitleTextColor(color);
        } else {
            ba.setNaviHeadSubTitleTextColor(color);
        }

    }

    public String getNaviHeadTitle() {

        // An empty string means the view does not exist yet. A null means the view exists but has
        // neither a naviTitle view nor a titled Toolbar.
        String title = "";
        if (getView() == null) {
            return title;
        }
        TextView tv_title = (TextView) getView().findViewById(R.id.naviTitle);
        if (tv_title != null) {
            return tv_title.getText().toString();
        }


        if (mToolbar != null) {
            return mToolbar.getTitle() == null ? null : mToolbar.getTitle().toString();
        }

        return null;

    }

    public void setNaviLeftBackButton() {

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.back_icon);
        } else {
            ba.setNaviLeftBackButton();
        }

    }

    public void setNaviLeftButton(int drawableid) {

        if (getView() != null) {
            View leftBtn = getView().findViewById(R.id.leftBtn);
            if (leftBtn != null) {
                ImageView imageView = (ImageView) leftBtn.findViewById(R.id.leftBtnImg);
                // An id of 0 or less hides the legacy button with INVISIBLE, which keeps its
                // space, instead of showing an empty image. Its click reaches onLeftNaviBtnClick
                // through onClick.
                if (drawableid > 0) {
                    imageView.setImageResource(drawableid);
                    leftBtn.setVisibility(View.VISIBLE);
                } else {
                    leftBtn.setVisibility(View.INVISIBLE);
                }
                leftBtn.setOnClickListener(this);
            }

            // The toolbar or activity is updated only when getView() is non-null, so calling this
            // before onCreateView changes nothing.
            if (mToolbar != null) {
                mToolbar.setNavigationIcon(drawableid); //leftbtn
            } else {
                ba.setNaviLeftButton(drawableid);
            }

        }

    }

    public void setNaviRightButton(int drawableid, String rightTitle) {

        if (getView() != null) {

            View rightBtn = getView().findViewById(R.id.rightBtn);
            if (rightBtn != null) {
                ImageView imgView = (ImageView) rightBtn.findViewById(R.id.rightBtnImg);
                if (drawableid > 0) {
                    imgView.setImageResource(drawableid);
                    rightBtn.setVisibility(View.VISIBLE);
                } else {
                    rightBtn.setVisibility(View.INVISIBLE);
                }
                rightBtn.setOnClickListener(this);
            }


            if (mToolbar != null) {

                MenuItem item = mToolbar.getMenu().findItem(R.id.navi_right);

                if (item != null) {
                    // A null title keeps the menu item's current title and only the icon is
                    // replaced. The item is made visible either way.
                    if (rightTitle != null) {
                        item.setTitle(rightTitle);
                    }
                    item.setIcon(drawableid);
                    item.setVisible(true);
                }

            } else {
                // Runs only when this fragment has no Toolbar, so the activity's bar receives the
                // same icon and title.
                ba.setNaviRightButton(drawableid, rightTitle);
            }


        }

    }

    public void setNaviRightButton(int drawableid) {

        if (getView() != null) {
            View rightBtn = getView().findViewById(R.id.rightBtn);
            if (rightBtn != null) {
                ImageView imgView = (ImageView) rightBtn.findViewById(R.id.rightBtnImg);
                if (drawableid > 0) {
                    imgView.setImageResource(drawableid);
                    rightBtn.setVisibility(View.VISIBLE);
                } else {
                    rightBtn.setVisibility(View.INVISIBLE);
                }
                rightBtn.setOnClickListener(this);
            }

            if (mToolbar != null) {
                MenuItem item = mToolbar.getMenu().findItem(R.id.navi_right);
                if (item != null) {
                    item.setIcon(drawableid);
                    item.setVisible(true);
                }

            } else {
                ba.setNaviRightButton(drawableid);
            }


        }
    }

    public void setNaviRightButton(String title) {

        if (getView() != null) {

            View rightBtn = getView().findViewById(R.id.rightBtn);

            if (rightBtn != null) {
                // The text variant always shows the button, even for a null or empty title, and
                // sets no image.
                rightBtn.setOnClickListener(this);

                TextView rightBtnText = (TextView) rightBtn.findViewById(R.id.rightBtnText);
                rightBtnText.setText(title);
                rightBtnText.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
            }

            if (mToolbar != null) {

                MenuItem item = mToolbar.getMenu().findItem(R.id.navi_right);
                if (item != null) {
                    item.setTitle(title);
                    item.setVisible(true);
                }

            } else {
                ba.setNaviRightButton(title);
            }


        }
    }

    public void inflateMenu(int menuId, int leftbtnIcon, String title) {  //一次性设置了三个工作

        // A menuId of -1 skips the fragment's Toolbar. The else branch then always hands the
        // activity -1 as the menu id, together with the icon and title.
        if (mToolbar != null && menuId != -1) {

            mToolbar.getMenu().clear(); //remove pre setNaviRightButton

            mToolbar.inflateMenu(menuId);
            mToolbar.setTitle(title);
            // A leftbtnIcon of -1 removes the navigation icon entirely instead of looking up a
            // resource.
            if (leftbtnIcon == -1) {
                mToolbar.setNavigationIcon(null);
            } else {
                mToolbar.setNavigationIcon(leftbtnIcon);
            }

        } else {
            ba.inflateMenu(-1, leftbtnIcon, title);
        }


    }

    public void setonMenuItemClick(Toolbar.OnMenuItemClickListener itemClick) {
        if (mToolbar != null) {
            // Replaces the listener installed by initNaviTitle, so navi_right reaches
            // onRightNaviBtnClick only if the new listener forwards it.
            mToolbar.setOnMenuItemClickListener(itemClick);
        }
    }

    public void inflateMenu(int menuId) {
        // With no Toolbar, or with menuId -1, the same id goes to the activity, which decides what
        // -1 means there.
        if (mToolbar != null && menuId != -1) {

            mToolbar.getMenu().clear(); //remove pre setNaviRightButton

            mToolbar.inflateMenu(menuId);
        } else {
            ba.inflateMenu(menuId);
        }


    }

    public void inflateMenu(int menuId, String title) {
        if (mToolbar != null && menuId != -1) {

            mToolbar.getMenu().clear(); //remove pre setNaviRightButton

            mToolbar.inflateMenu(menuId);
            mToolbar.setTitle(title);

        } else {
            ba.inflateMenu(menuId, title);
        }


    }

    public void inflateMenu(int menuId, int leftbtnIcon) {
        if (mToolbar != null && menuId != -1) {

            mToolbar.getMenu().clear(); //remove pre setNaviRightButton

            mToolbar.inflateMenu(menuId);

            if (leftbtnIcon == -1) {
                mToolbar.setNavigationIcon(null);
            } else {
                mToolbar.setNavigationIcon(leftbtnIcon);
            }

        } else {
            ba.inflateMenu(menuId, leftbtnIcon);
        }


    }


    public void hideNaviHeadTitle() {

        // Affects only this fragment's own bar: there is no activity fallback, and nothing happens
        // before the view exists.
        if (getView() != null) {
            TextView title = (TextView) getView().findViewById(R.id.naviTitle);
            if (title != null) {
                title.setVisibility(View.GONE);
            }

            if (mToolbar != null) {
                mToolbar.setTitle("");
            }
        }

    }

    public void hideNaviHeadSubTitle() {

        // Only the fragment's Toolbar subtitle is cleared, and an activity-level subtitle is left
        // as it is.
        if (mToolbar != null) {
            mToolbar.setSubtitle("");
        }

    }

    @Deprecated
    public void hideNaviLeftButton() {
        if (getView() != null) {
            View leftBtn = getView().findViewById(R.id.leftBtn);
            if (leftBtn != null) {
                // GONE frees the button's space in the bar. invisibleNaviLeftButton keeps the
                // space and also disables clicks.
                leftBtn.setVisibility(View.GONE);
            }

            if (mToolbar != null) {
                mToolbar.setNavigationIcon(null);
            }
        }
    }

    @Deprecated
    public void invisibleNaviLeftButton() {
        if (getView() != null) {
            View leftBtn = getView().findViewById(R.id.leftBtn);
            if (leftBtn != null) {
                leftBtn.setVisibility(View.INVISIBLE);
                leftBtn.setClickable(false);
            }
        }
    }

    @Deprecated
    public void setNaviLeftButtonGone() {
        // Unlike the other setters this does not check getView(), so it may only be called after
        // onCreateView.
        View v = getView().findViewById(R.id.leftBtn);
        if (v != null) v.setVisibility(View.GONE);
    }

    @Deprecated
    public void setNaviLeftButton(int resId, int resId2) {
        if (getView() != null) {
            View leftBtn = getView().findViewById(R.id.leftBtn);
            if (leftBtn != null) {
                ImageView imageView = (ImageView) leftBtn.findViewById(R.id.leftBtnImg);
                // Both ids must be positive. Otherwise the image is left unchanged but the button
                // is still made visible.
                if (resId > 0 && resId2 > 0) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(
                            resId2));
                    // The empty state set matches every state and StateListDrawable uses the first
                    // match, so it must be added after the pressed state.
                    stateListDrawable.addState(new int[]{}, getResources().getDrawable(resId));
                    imageView.setImageDrawable(stateListDrawable);
                }
                leftBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Deprecated
    public void setNaviLeftButton(int resId, int resId2, String hint) {
        if (getView() != null) {
            View leftBtn = getView().findViewById(R.id.leftBtn);
            if (leftBtn != null) {
                ImageView imageView = (ImageView) leftBtn.findViewById(R.id.leftBtnImg);
                if (resId > 0 && resId2 > 0 && imageView != null) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(
                            resId2));
                    stateListDrawable.addState(new int[]{}, getResources().getDrawable(resId));
                    imageView.setImageDrawable(stateListDrawable);
                }
                TextView tv = (TextView) leftBtn.findViewById(R.id.leftBtnText);
                tv.setText(hint);
                leftBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Deprecated
    public void setEnabledNaviRightButton(boolean b) {
        if (getView() != null) {
            View rightBtn = getView().findViewById(R.id.rightBtn);
            if (rightBtn != null) {
                rightBtn.setEnabled(b);
            }
        }
    }

    @Deprecated
    public void hideNaviRightButton() {
        if (getView() != null) {
            View rightBtn = getView().findViewById(R.id.rightBtn);
            if (rightBtn != null) {
                // INVISIBLE keeps the button's slot, and showNaviRightButton restores it without
                // resetting the image or text.
                rightBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Deprecated
    public void showNaviRightButton() {
        if (getView() != null) {
            View rightBtn = getView().findViewById(R.id.rightBtn);
            if (rightBtn != null) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Deprecated
    public void setNaviRightButtonSecond(String title) {
        if (getView() != null) {
            // Drives the separate rightBtnSecond view. It sets no click listener, so
            // onRightNaviBtnSecondClick is not wired by this code.
            View rightBtn = getView().findViewById(R.id.rightBtnSecond);
            if (rightBtn != null) {
                TextView rightBtnText = (TextView) rightBtn.findViewById(R.id.rightBtnTextSecond);
                rightBtnText.setText(title);
                rightBtnText.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Deprecated
    public void setNaviRightButtonSecond(int drawableid) {
        if (getView() != null) {
            View rightBtn = getView().findViewById(R.id.rightBtnSecond);
            if (rightBtn != null) {
                ImageView imgView = (ImageView) rightBtn.findViewById(R.id.rightBtnImgSecond);
                if (drawableid > 0) {
                    imgView.setImageResource(drawableid);
                    rightBtn.setVisibility(View.VISIBLE);
                } else {
                    rightBtn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Default left action finishes the host activity. Like onRightNaviBtnClick, it can be
     * overridden to change the behaviour.
     */
    public void onLeftNaviBtnClick(View v) {
        getActivity().finish();
    }

    /**
     * Empty hook for the right button, reached from both the legacy rightBtn (with the view) and
     * the toolbar menu item (with null).
     */
    public void onRightNaviBtnClick(View v) {

    }

    public void onRightClick(View v) {
    }

    /**
     * getView() must already exist. The pressed state is drawn from a tinted copy of the same
     * resource, and the toolbar item then gets the plain icon and title.
     */
    public void setRightBtn(int resId, String rightTitle) {

        //set iv_right pressed icon
        ImageView ivRightBtn = (ImageView) getView().findViewById(R.id.iv_right);
        if (ivRightBtn != null) {
            try {
                StateListDrawable selectorDrawable = new StateListDrawable();
                // The decoded bitmap is tinted with 0xffeeeeee for the pressed state, and the
                // default state uses the untinted drawable.
                Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
                selectorDrawable.addState(new int[]{android.R.attr.state_pressed},
                        new BitmapDrawable(BitmapUtil.tintBitmap(src, 0xffeeeeee)));
                selectorDrawable.addState(new int[]{}, getResources().getDrawable(resId));
                ivRightBtn.setImageDrawable(selectorDrawable);
            } catch (OutOfMemoryError e) {
                // If decoding or tinting runs out of memory, the button falls back to the plain
                // image with no pressed feedback.
                ivRightBtn.setImageResource(resId);
            }
        }

        TextView tvRightBtn = (TextView) getView().findViewById(R.id.tv_right);
        if (tvRightBtn != null) {
            // The text label is hidden so that only the icon shows in the right slot.
            tvRightBtn.setVisibility(View.GONE);
        }

        //set rightBtn icon and hint
        setNaviRightButton(resId, rightTitle);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setRightBtnText(String text) {

        TextView rightBtnText = (TextView) getView().findViewById(R.id.rightBtnText);
        if (rightBtnText != null) {

            rightBtnText.setText(text);
            //颜色选择器
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{-android.R.attr.state_pressed} // default
            };
            // Index 0 pairs with the pressed state and index 1 with not-pressed, so pressed text
            // is light grey and otherwise white.
            int[] colors = new int[]{Color.parseColor("#ffeeeeee"), Color.WHITE};
            ColorStateList myList = new ColorStateList(states, colors);
            rightBtnText.setTextColor(myList);
            rightBtnText.setVisibility(View.VISIBLE);
        }

        //remove rightBtn other img
        ImageView ivRight = (ImageView) getView().findViewById(R.id.iv_right);
        if (ivRight != null) {
            // The icon is hidden so the right slot shows only the text set above.
            ivRight.setVisibility(View.GONE);
        }

    }

    public void onRightNaviBtnSecondClick(View v) {

    }

    @SuppressLint("InlinedApi")
    public void setNaviTabItems(String[] titles, int index) {

        if (getView() != null) {
            RadioGroup navigationTab = (RadioGroup) getView().findViewById(R.id.navi_rg);
            if (navigationTab != null) {
                // Appends one RadioButton per title to whatever the group already holds; a
                // zero-length array adds none.
                int tabSize = titles.length;
                for (int i = 0; i < tabSize; i++) {
                    RadioButton rb = (RadioButton) ba.getLayoutInflater().inflate(R.layout.item_radio_btn, null);
                    rb.setText(titles[i]);
                    // The first tab gets the rounded-left background and the last the
                    // rounded-right one. A single title is both first and last, and the i == 0
                    // branch gives it the left background.
                    if (i == 0) {
                        rb.setBackgroundResource(R.drawable.background_hor_view_rounded_left);
                    } else if (i == tabSize - 1) {
                        rb.setBackgroundResource(R.drawable.background_hor_view_rounded_right);
                    } else {
                        rb.setBackgroundResource(R.drawable.background_hor_view_rounded_mid);
                    }
                    rb.setTag(i);
                    // Ids start at 0x00ffffff, so three titles get 0xFFFFFF, 0x1000000 and
                    // 0x1000001. setNaviShowItem depends on this numbering.
                    rb.setId(0x00ffffff + i);

                    // Each button gets layout weight 1, so the tabs share the group's width
                    // equally.
                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.MATCH_PARENT, 1f);
                    rb.setLayoutParams(lp);
                    navigationTab.addView(rb);
                }
            }

            if (navigationTab == null) {
                return;
            }
            // The initial tab is checked and reported before the listener is attached, so that
            // selection reaches onNaviTabItemClicked through this direct call only. index must be
            // within the child count.
            if (navigationTab.getChildCount() > 0) {
                RadioButton rb = (RadioButton) navigationTab.getChildAt(index);
                rb.setChecked(true);
                onNaviTabItemClicked(rb);
            }
            // Later user selections are resolved by looking the checked id up in the activity's
            // views and passing that button to onNaviTabItemClicked.
            navigationTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    int findId = group.getCheckedRadioButtonId();
                    RadioButton rb = (RadioButton) ba.findViewById(findId);
                    onNaviTabItemClicked(rb);
                }
            });
        }

    }

    public void setNaviShowItem(boolean bRight) {
        if (getView() != null) {
            RadioGroup navigationTab = (RadioGroup) getView().findViewById(R.id.navi_rg);
            // true checks id 0x00ffffff + 1, the second tab built by setNaviTabItems; false
            // changes nothing.
            if (bRight)
                navigationTab.check(0x00ffffff + 1);
        }
    }

    public View getLeftNaviTab() {
        View retView = null;
        if (getView() == null) {
            return retView;
        }
        RadioGroup navigationTab = (RadioGroup) getView().findViewById(R.id.navi_rg);
        // Returns the tab RadioGroup itself, or null when the view or the group is absent.
        if (navigationTab != null) {
            retView = navigationTab;
        }

        return retView;
    }

    public void setNaviTabItemCheck(int index) {
        if (getView() != null) {
            RadioGroup navigationTab = (RadioGroup) getView().findViewById(R.id.navi_rg);
            if (navigationTab != null && navigationTab.getChildCount() > 0) {
                // index must be within the group's child count. The tab is checked and
                // onNaviTabItemClicked is called directly with that button.
                RadioButton rb = (RadioButton) navigationTab.getChildAt(index);
                rb.setChecked(true);
                onNaviTabItemClicked(rb);
            }
        }
    }

    protected void onNaviTabItemClicked(View v) {
    }

    @Override
    public void onClick(View v) {
        // Dispatches only the legacy leftBtn and rightBtn ids; any other view registered with this
        // listener is ignored.
        switch (v.getId()) {
            case R.id.leftBtn:
                onLeftNaviBtnClick(v);
                break;
            case R.id.rightBtn:
                onRightNaviBtnClick(v);
                break;
            default:
                break;
        }
    }

    //---------------------------- fragment懒加载-----------------------------------------------------------------------

    /**
     * Fragment当前状态是否可见
     */
    private boolean isVisible = false;
    /**
     * View初始化是否成功。
     */
    private boolean isPreparedSuccess = false;

    /**
     * fagement在首次加载思考的时候 会暂时隐藏掉FragmentView 这个是标记FragmentView是否加载出来了
     */
    private boolean isHasLoadedOnce = false;

    /**
     * These flags drive lazy loading. isVisible comes from setUserVisibleHint, isPreparedSuccess
     * from onCreateView, and isHasLoadedOnce from updateUi or setHasLoadedOnce.
     */
    public boolean getFragmentViewDisplayStatus() {
        return isVisible;
    }

    public boolean getFragmentPrepared() {
        return isPreparedSuccess;
    }

    public boolean getHasLoadedOnce() {
        return isHasLoadedOnce;
    }

    /**
     * Lets a subclass mark the content loaded, or reset it, outside updateUi, for example after
     * data comes from a local source.
     */
    public void setHasLoadedOnce(boolean isHasLoadedOnce) {
        this.isHasLoadedOnce = isHasLoadedOnce;
    }

    /**
     * @return 是否隐藏FragmentView 网络请求返回成功结可见
     */
    public boolean getHideFragmentView() {
        // Override to return true to keep the content view INVISIBLE until the first response with
        // status 200 reaches updateUi.
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView. onVisible then finds isPreparedSuccess false and loads
        // nothing, and the load waits for onResume or a later hint.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInVisible();
        }
    }

    /**
     * 可见
     */
    public void onVisible() {
        // Both conditions must hold. A fragment whose user-visible hint is never set to true never
        // calls asyncLoadData from here.
        if (isVisible && isPreparedSuccess) {
            asyncLoadData();
        }
    }

    /**
     * 不可见
     */
    public void onInVisible() {
        if (mFragmentView != null && mFragmentView.getVisibility() == View.VISIBLE) {
            // Hides the content again only while a hideable fragment still awaits its first
            // successful load; after that it stays visible when swiped away.
            if (isPreparedSuccess && getHideFragmentView() && !isHasLoadedOnce) {
                mFragmentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isDisplayUIRequestNetWork() {
        return true;
    }

    /**
     * 延迟加载
     */
    public void asyncLoadData() {
    }

    /**
     * The default of -1 is not a layout, so inflating it fails; every subclass that relies on
     * onCreateView must override this.
     */
    public int getFragmentContentViewId() {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in mFragmentView, so later calls return the same view
        // with its state instead of inflating again.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(getFragmentContentViewId(), container, false);
            //是否隐藏FragmentView
            if (getHideFragmentView()) {
                // Starts hidden when getHideFragmentView is true. updateUi later makes it visible
                // on a status-200 response.
                mFragmentView.setVisibility(View.INVISIBLE);
            } else {
                mFragmentView.setVisibility(View.VISIBLE);
            }
            // Marks the view ready for onVisible. It is set only on first inflation and is never
            // reset.
            isPreparedSuccess = true;
        }
        // A reused view may still sit in its old container. Android views can have only one
        // parent, so it is detached before being returned.
        if (((ViewGroup) mFragmentView.getParent()) != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }

        return mFragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is bound first so that setNavi* calls made from initWidget act on it; the
        // receiver hook runs last.
        initNaviTitle(getView());
        initWidget(getView());
        initBroadCastReceiver();
    }

    public void initBroadCastReceiver() {
    }

    public void initWidget(View view) {
    }


    /**
     * Registers the layout that networkUnavailable, serverResponseError and UiHandler switch to
     * STATE_FAILED.
     */
    public void setCurrentLoadingLayout(LoadingLayout loadingView) {
        curLoadingView = loadingView;
    }

    @SuppressLint("HandlerLeak")
    class UiHandler extends Handler {
        private UiHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Handles the ping verdict: 1 reports the server unreachable and 2 reports a weak
            // network. Both mark the loading layout failed, and other codes are ignored.
            if (msg.what == 1) {
                if (curLoadingView != null)
                    curLoadingView.setState(LoadingLayout.STATE_FAILED);
                showToast("连接不上服务器哦～");
            } else if (msg.what == 2) {
                if (curLoadingView != null)
                    curLoadingView.setState(LoadingLayout.STATE_FAILED);
                showToast("网络不太给力哦～");
            }
        }
    }

}
