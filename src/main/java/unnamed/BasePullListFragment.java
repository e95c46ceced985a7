/*
 * Base fragment that shows a paged, pull-to-refresh list filled from JSON responses. onCreate
 * reads arguments and registers an optional broadcast receiver; onActivityCreated builds the
 * navigation bar, header and PullListView, then calls loadData. loadData, onRefresh, onLoadMore
 * and the receiver all end in setRequestType(type), which in this class only records the value, so
 * issuing the request is left to overrides. Responses come back through updateUi: type 0 fills the
 * shared dataList page by page and switches between the list and an empty view, while other types
 * go to onOtherDataLoaded; page and hasMore carry paging state between these calls.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePullListFragment<T> extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullListView.PullListViewListener {


    public PullListView listView;

    /**
     * Request type passed to setRequestType on every load, refresh and page turn; taken from the
     * "type" argument in onCreate, otherwise 0.
     */
    protected int type = 0;

    /**
     * Last value given to setRequestType; showEmptyView acts only while it is 0, whichever request
     * type updateUi is handling.
     */
    private int requestType;

    /**
     * When false, the next loadData skips the loading indicator and resets this to true, so the
     * suppression lasts for one load only.
     */
    public boolean showProgress = true;

    /**
     * True only while a broadcast-triggered loadData is running.
     */
    public boolean fromReceiver = false;


    // Subclasses that load a list override this to send the request for the type.
    protected void setRequestType(int mRequestType) {
        this.requestType = mRequestType;
    }

    protected String getTitle() {
        return null;
    }

    protected String getBroadcastAction() {
        return null;
    }


    protected int getDividerResId() {
        return 0;
    }


    public BaseListAdapter<T, ?> adapter;


    public BaseActivity hostActivity;

    /**
     * Created in onCreate and handed to the adapter, so rows added here appear after
     * notifyDataSetChanged.
     */
    public ArrayList<T> dataList;

    protected boolean isAutoLoadEnabled() {
        return true;
    }

    protected boolean isEmptyOnFailureEnabled() {
        return true;
    }

    /**
     * At most one empty view sits in contentLayout at a time, because each path removes the
     * previous one before adding another.
     */
    protected View emptyView;

    protected FrameLayout contentLayout;

    protected boolean isNaviBackEnabled() {
        return true;
    }

    protected abstract BaseListAdapter<T, ?> createAdapter(Context context, ArrayList<T> baseVOs, PullListView listview);

    protected abstract ArrayList<T> parseList(JSONObject data);

    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Assumes the host is a BaseActivity; the reference is used for the progress bar and for
        // receiver registration.
        hostActivity = (BaseActivity) getActivity();
        dataList = new ArrayList<T>();

        Bundle args = getArguments();

        if (args != null) {
            type = args.getInt("type", 0);
        }

        // Registered before any view exists, so a broadcast arriving before initPullListView ends
        // in loadData's early return.
        registerReceiver();
    }


    private BroadcastReceiver receiver;

    private void registerReceiver() {

        // Skipped when getBroadcastAction returns null or empty; the null check on receiver keeps
        // a second call from registering twice.
        if (!TextUtils.isEmpty(getBroadcastAction()) && receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(getBroadcastAction())) {
                        // The extra defaults to false, so a broadcast without it reloads without
                        // the loading indicator.
                        showProgress = intent.getBooleanExtra("isShowProgress", false);
                        fromReceiver = true;
                        loadData();
                        fromReceiver = false;
                    }
                }
            };
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(getBroadcastAction());
            hostActivity.registerReceiver(receiver, mFilter);
        }
    }

    private void loadData() {

        // The list is not built yet, so only the host's progress bar is hidden and no request is
        // made.
        if (listView == null) {
            if (hostActivity != null)
                hostActivity.hideProgressBar();
            return;
        }

        if (showProgress) {
            listView.initLoading(isShowLoading());
        } else {
            showProgress = true;
        }

        // Overriding shouldFetchData to return false shows the loading state without starting a
        // request.
        if (shouldFetchData()) {
            setRequestType(type);
        }
    }

    // 是否需要加载数据
    protected boolean shouldFetchData() {
        return true;
    }

    @Override
    public void onDestroy() {

        // Balances the registration in onCreate; receiver is non-null only if it was registered.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);

        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // initView must run before loadData, because loadData returns early while listView is
        // null.
        initView();

        if (isAutoLoadEnabled()) {
            loadData();
        }
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation and is detached from its old parent
        // first, because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            return rootView;
        }

        // A layout id of 0 selects the default list layout.
        if (this.getLayoutResId() != 0) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        } else
            rootView = inflater.inflate(R.layout.fragment_base_pull_list, container, false);

        return rootView;
    }


    protected View createHeaderView() {
        return null;
    }

    protected boolean isCustomNoDataEnabled() {
        return false;
    }

    protected void initView() {


        if (isNaviBackEnabled()) {
            setNaviLeftBackButton();
        }
        setupNaviBar();
        // The header and content lookups read rootView, so initView works only after onCreateView
        // has run.
        addHeaderView();
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        initPullListView(rootView);
    }

    private void addHeaderView() {
        View header = this.createHeaderView();
        if (header != null) {
            // The header is shown only if the layout has an llHeader container; otherwise it is
            // dropped.
            LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.llHeader);
            if(llHeader!=null) {
                llHeader.removeAllViews();
                llHeader.setVisibility(View.VISIBLE);
                llHeader.addView(header);
            }
        }
    }

    private void setupNaviBar() {
        // An empty title hides the navigation bar, and the right-button listeners are attached
        // only when a title exists, so the right-button hooks fire only on titled screens.
        if (TextUtils.isEmpty(getTitle())) {
            if (rootView.findViewById(R.id.naviBar) != null)
                rootView.findViewById(R.id.naviBar).setVisibility(View.GONE);
        } else {
            setNaviHeadTitle(getTitle());

            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.rightBtn);
            if (ll != null)
                ll.setOnClickListener(this);

            LinearLayout ll1 = (LinearLayout) rootView.findViewById(R.id.rightBtnSecond);
            if (ll1 != null)
                ll1.setOnClickListener(this);

        }
    }


    protected boolean isPullRefreshEnabled() {
        return true;
    }

    private void initPullListView(View view) {

        // Guarded so the list is configured once per fragment, even when onActivityCreated runs
        // again on a reused rootView.
        if (listView == null) {
            listView = (PullListView) view.findViewById(R.id.pull_list_view);

            // A divider drawable is drawn 1 pixel high; an id of 0 removes dividers.
            if (getDividerResId() != 0) {
                listView.setDivider(getResources().getDrawable(getDividerResId()));
                listView.setDividerHeight(1);
            } else {
                listView.setDivider(null);
            }

            listView.initLoading(isShowLoading());

            // onListInit runs after the loading setup but before the adapter and listeners are
            // attached.
            this.onListInit();

            if (adapter == null) {
                // The adapter wraps dataList itself, so later changes to that list reach the rows.
                adapter = createAdapter(hostActivity, dataList, listView);
                listView.setAdapter(adapter);
            }

            setPullListView(listView);

            if (isItemClickEnabled())
                listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);

            listView.setPullLoadEnable(true);


            if (isPullRefreshEnabled()) {
                listView.setPullRefreshEnable(true);
            } else {
                // With refresh disabled, the pull header view is removed from the list as well as
                // switched off.
                listView.removeHeaderView(listView.mPullListView.mHeaderView);
                listView.setPullRefreshEnable(false);
            }


            listView.setPullListViewListener(this);
            listView.supportAutoLoad(true); // 支持自动触发加载更多

        }
    }

    protected boolean isItemClickEnabled() {
        return true;
    }

    protected boolean isShowLoading() {
        return true;
    }

    protected void onListInit() {

    }


    @Override
    public void onClick(View v) {

        // Only the two right buttons are dispatched; clicks from other ids are ignored.
        switch (v.getId()) {
            case R.id.rightBtn:
                onRightBtnClick(v);
                break;
            case R.id.rightBtnSecond:
                onRightBtnSecondClick(v);
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        boolean shouldConsume = false;
        if (isDataPosition(position)) {
            // Positions count header rows; subtracting the header count gives the index into the
            // data list.
            onItemLongClicked(position - listView.getHeaderViewsCount());
            shouldConsume = true;
        }

        return shouldConsume;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (this.isDataPosition(position)) {
            this.onItemClicked(position - listView.getHeaderViewsCount());
        }
    }

    protected void onItemClicked(int position) {

    }

    protected void onItemLongClicked(int position) {
    }

    private boolean isDataPosition(int position) {
        // Example: with 1 header and 3 items, positions 1 to 3 are data rows mapping to indices 0
        // to 2, while position 0 and positions 4 and above are rejected.
        return position < adapter.items.size() + listView.getHeaderViewsCount() && position >= listView.getHeaderViewsCount();
    }

    @Override
    protected void updateListViewWhenIdle() {

        super.updateListViewWhenIdle();
        // Refreshes the rows after the base class's idle update, once an adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh() {

        // Resetting to page 1 makes the response replace the list instead of appending to it.
        page = 1;
        setRequestType(type);
    }

    public void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
        listView.notifyLoadMore(hasMore); // 当前屏幕是否会出现"加载更多"
    }

    @Override
    public void onLoadMore(int loadType) {
        // With no further page, load-more only closes the indicators; otherwise the page counter
        // advances first, so updateUi appends the result.
        if (!hasMore) {
            finishLoading();
            return;
        }
        page++;
        setRequestType(type);
    }

    protected void onRightBtnClick(View v) {

    }

    protected void onRightBtnSecondClick(View v) {

    }

    @Override
    public void networkUnavailable() {

        super.networkUnavailable();
        // The network-failed view appears only while the list is still empty; see showEmptyView.
        if (isEmptyOnFailureEnabled()) {
            showEmptyView(R.layout.empty_network_failed);
        }
    }

    protected void showEmptyView(int layoutID) {
        // Example: when a request fails with 20 rows already shown, nothing changes; the layout is
        // added only for an empty list while requestType is 0.
        if (requestType == 0 && (dataList == null || dataList.size() <= 0) && contentLayout != null) {
            if (emptyView != null) {
                contentLayout.removeView(emptyView);
                emptyView = null;
            }
            dataList.clear();

            if (getActivity() != null) {
                // Once the fragment is detached, getActivity is null, so the old empty view is
                // removed and nothing replaces it.
                emptyView = View.inflate(getActivity(), layoutID, null);
                contentLayout.addView(emptyView);
            }
        }
    }

    /**
     * Page number of the next request: 1 makes the response replace the list, higher values append
     * to it.
     */
    public int page = 1;
    /**
     * Set from the response's isMore flag, where 1 means true; it is left unchanged when the
     * response has no data object.
     */
    protected boolean hasMore = false;

    @Override
    protected void updateUi(BaseResult baseResult, int requestType, String url, Bundle savedInstanceState, String att, boolean isCache) {
        // Responses that arrive after the activity is gone or finishing are dropped entirely,
        // including the finishLoading call.
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null && !activity.isFinishing()) {

            hostActivity.hideProgressBar();
            JSONObject json;
            try {
                // att holds the raw JSON body; a parse error goes to the catch block, which shows
                // the failure view and still closes the indicators.
                json = new JSONObject(att);
                int status = 200;
                // The requestType parameter, not the field, chooses the branch: 0 is the paged
                // list, and any other value is a side request passed to onOtherDataLoaded.
                switch (requestType) {
                    case 0:
                        status = json.optInt("status");
                        if (status == 200) {
                            JSONObject data = json.optJSONObject("data");

                            if (data != null) {
                                // An isMore of 1 enables further pages; any other value or a
                                // missing key ends paging.
                                hasMore = (data.optInt("isMore") == 1);
                            }

                            // Example: page 1 returns 10 rows after the list is cleared, then page
                            // 2 appends 10 more, giving 20.
                            if (page == 1)
                                dataList.clear();
                            // parseList receives null when the response has no data object.
                            ArrayList<T> temps = parseList(data);

                            if (temps != null)
                                dataList.addAll(temps);

                            if (dataList == null || dataList.size() == 0) {
                                if (emptyView != null) {
                                    contentLayout.removeView(emptyView);
                                    emptyView = null;
                                }
                                // Empty-view priority: first a subclass view from createEmptyView,
                                // then the no-data text with the response's noDataMessage when
                                // isCustomNoDataEnabled, then the default layout.
                                if (createEmptyView() != null) {
                                    emptyView = createEmptyView();
                                } else if (isCustomNoDataEnabled()) {
                                    emptyView = createNoDataView(data != null ? data.optString("noDataMessage") : null,R.color.blue);
                                } else
                                    emptyView = this.createDefaultEmptyView();
                                if (emptyView != null)
                                    contentLayout.addView(emptyView);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                if (emptyView != null) {
                                    contentLayout.removeView(emptyView);
                                    emptyView.setVisibility(View.GONE);
                                    emptyView = null;
                                }
                            }


                            // Points the adapter back at dataList before the rows are refreshed.
                            adapter.items = dataList;

                            adapter.notifyDataSetChanged();


                        } else {
                            // On a non-200 status, the failure view appears only if the list is
                            // empty, and the server's message is shown as a toast.
                            if (isEmptyOnFailureEnabled()) {
                                showEmptyView(R.layout.empty_load_failed);
                            }
                            showToast(json.optString("message"));
                        }
                        break;
                    default:

                        // getBoolean throws when the success key is missing, and that goes to the
                        // catch block like a parse error.
                        boolean success = json.getBoolean("success");
                        if (success) {
                            JSONObject data = json.optJSONObject("data");
                            onOtherDataLoaded(requestType, data);
                        } else {
                            showToast(json.optString("message"));
                        }

                        break;
                }
                // Reached by both branches, so every handled response closes the refresh and
                // load-more indicators and sets load-more visibility from hasMore.
                finishLoading();
            } catch (JSONException e) {

                if (isEmptyOnFailureEnabled()) {
                    showEmptyView(R.layout.empty_load_failed);
                }
                finishLoading();
                e.printStackTrace();
            }
        }
    }

    protected View createEmptyView() {
        return null;
    }

    protected void onOtherDataLoaded(int requestType, JSONObject data) {
    }


    /**
     * Centered with match-parent FrameLayout params, because updateUi adds it to contentLayout.
     */
    protected View createDefaultEmptyView() {

        LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.empty1, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * Builds a white, full-size TextView with its text pushed 160dp down; an empty msg falls back
     * to a fixed placeholder, and a textColor of 0 keeps the default color.
     */
    protected View createNoDataView(String msg,int textColor) {

        TextView tv = new TextView(getActivity());
        tv.setBackgroundColor(getResources().getColor(android.R.color.white));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(createLayoutParams());

        tv.setPadding(0, DensityUtil.dip2px(getActivity(), 160), 0, 0);

        if (TextUtils.isEmpty(msg))
            tv.setText("暂无数据");
        else
            tv.setText(msg);

        if(textColor!=0)
            tv.setTextColor(getResources().getColor(textColor));

        return tv;
    }

    /**
     * Full-size params used by createNoDataView; overriding this resizes the no-data view.
     */
    protected FrameLayout.LayoutParams createLayoutParams() {

        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return lParams;
    }

}
