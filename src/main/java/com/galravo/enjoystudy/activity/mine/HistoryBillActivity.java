/*
 * Lists the user's bills page by page, filtered by month, service type and status, whose options
 * come from lists held by MyApplication. One shared popup shows the options for whichever filter
 * was tapped; picking one stores the selection, resets to page 1 and reloads. requestBillList
 * posts the current filters and page number. updateUi replaces the list on page 1 or appends on
 * later pages, records whether more pages exist, toggles an empty view and ends the pull list's
 * refresh or load-more state. pageNo moves forward before a load and steps back when the server
 * reports an error.
 */
package com.galravo.enjoystudy.activity.mine;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.BillMonthVO;
import com.galravo.enjoystudy.vo.BillServiceTypeVO;
import com.galravo.enjoystudy.vo.BillStatusVO;
import com.galravo.enjoystudy.vo.BillVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BillListAdapter;
import unnamed.DensityUtil;
import unnamed.RequestNetworkProxy;
import unnamed.SearchKeywordAdapter;

/**
 * The activity itself is the list's refresh and load-more listener.
 */
public class HistoryBillActivity extends BaseActivity implements PullListView.PullListViewListener {
    /**
     * These codes are the values searchType takes. They decide which option list the popup shows,
     * which text and arrow it updates, and which MyApplication list a tapped position indexes.
     */
    private static int SEARCH_TYPE_TIME = 0;
    private static int SEARCH_TYPE_SERVICE = 1;
    private static int SEARCH_TYPE_STATUS = 2;
    private PullListView listView;

    //筛选的框
    private LinearLayout searchLayout;
    private TextView timeText;
    private TextView typeText;
    private TextView statusText;
    private ImageView timeArrow;
    private ImageView typeArrow;
    private ImageView statusArrow;
    private ArrayList<String> monthNames;
    private ArrayList<String> serviceTypeNames;
    private ArrayList<String> statusNames;

    private BillListAdapter billAdapter;
    /**
     * 1-based page sent as the p parameter. hasMore holds the reply's isMore, where 0 means no
     * further page.
     */
    private int pageNo = 1;
    private int hasMore;
    private ArrayList<BillVO> bills;

    /**
     * Current filter choices, sent with every request. They start as the first service type, the
     * first status and the last month entry.
     */
    private BillStatusVO selectedStatus;
    private BillServiceTypeVO selectedServiceType;
    private BillMonthVO selectedMonth;
    /**
     * Filter whose popup was opened last. The popup's dismiss and item listeners are created once,
     * so they read this field instead of the method argument.
     */
    private int searchType;//记录点击事件的类型

    //当前点击的筛选对应的popWindow
    private PopupWindow searchPopup = null;
    private View searchPopupView = null;
    private ListView searchPopupList = null;
    private SearchKeywordAdapter searchPopupAdapter = null;
    /**
     * Inflated from the ViewStub the first time a reply leaves the list empty, and only shown or
     * hidden after that.
     */
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bill);
        initViews();
    }

    private void initViews() {
        setNaviHeadTitle("历史账单");// 历史账单
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        timeText = (TextView) findViewById(R.id.tv_search_time);
        typeText = (TextView) findViewById(R.id.tv_search_type);
        statusText = (TextView) findViewById(R.id.tv_search_status);
        timeArrow = (ImageView) findViewById(R.id.iv_time_arrow);
        typeArrow = (ImageView) findViewById(R.id.iv_type_arrow);
        statusArrow = (ImageView) findViewById(R.id.iv_status_arrow);
        listView = (PullListView) findViewById(R.id.lv);

        // The adapter holds this same list, so updateUi changes it in place and then notifies the
        // adapter.
        bills = new ArrayList<BillVO>();
        billAdapter = new BillListAdapter(this, bills, listView);
        listView.setAdapter(billAdapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(this);

        // Name lists are built in the same order as the MyApplication lists, so a position tapped
        // in the popup indexes straight into billMonths, billServiceTypes or billStatuses.
        monthNames = new ArrayList<String>();
        for (int i = 0; i < MyApplication.getInstance().billMonths.size(); i++) {
            monthNames.add(MyApplication.getInstance().billMonths.get(i).monthText);
        }
        serviceTypeNames = new ArrayList<String>();
        for (int i = 0; i < MyApplication.getInstance().billServiceTypes.size(); i++) {
            serviceTypeNames.add(MyApplication.getInstance().billServiceTypes.get(i).serviceTypeName);
        }
        statusNames = new ArrayList<String>();
        for (int i = 0; i < MyApplication.getInstance().billStatuses.size(); i++) {
            statusNames.add(MyApplication.getInstance().billStatuses.get(i).statusName);
        }

        // get(0) and the last-index lookup need each MyApplication list to hold at least one
        // entry, or these lines throw.
        selectedServiceType = MyApplication.getInstance().billServiceTypes.get(0);
        selectedStatus = MyApplication.getInstance().billStatuses.get(0);
        selectedMonth = MyApplication.getInstance().billMonths.get(MyApplication.getInstance().billMonths.size() - 1);
        statusText.setText(selectedStatus.statusName);
        timeText.setText(selectedMonth.monthText);
        typeText.setText(selectedServiceType.serviceTypeName);
        showProgressBar();
        requestBillList(0);
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes updateUi clear the existing bills before adding the reply's
        // rows.
        pageNo = 1;
        requestBillList(0);
    }

    @Override
    public void onLoadMore(int type) {
        // With no more pages, no request is sent and the footer is just stopped. Otherwise the
        // page advances first, and updateUi steps it back on a server error.
        if (hasMore == 0) {
            finishPullRefresh();
        } else {
            pageNo++;
            requestBillList(0);
        }
    }

    private void finishPullRefresh() {
        // Posted to the list's message queue, so the calls run on the UI thread after the current
        // callback returns. notifyLoadMore receives whether more pages remain.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                listView.notifyLoadMore(hasMore != 0);
            }
        });
    }

    public void onShowTimeClick(View v) {
        showSearchPopup(SEARCH_TYPE_TIME);
    }

    public void onShowTypeClick(View v) {
        showSearchPopup(SEARCH_TYPE_SERVICE);
    }

    public void onShowStatusClick(View v) {
        showSearchPopup(SEARCH_TYPE_STATUS);
    }

    private void showSearchPopup(int searchType) {
        this.searchType = searchType;//0时间，1服务类型，2状态
        if (searchPopup == null) {
            searchPopupView = View.inflate(this, R.layout.popu_search_history_bill, null);
            searchPopupList = (ListView) searchPopupView.findViewById(R.id.lv);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to the
            // content. true makes the popup focusable.
            searchPopup = new PopupWindow(searchPopupView, -1, -2, true);
            searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The open filter's arrow flips back to the down image. This runs after a pick
                    // as well as after any other dismissal.
                    if (HistoryBillActivity.this.searchType == SEARCH_TYPE_TIME) {
                        timeArrow.setImageResource(R.drawable.i_down);
                    } else if (HistoryBillActivity.this.searchType == SEARCH_TYPE_SERVICE) {
                        typeArrow.setImageResource(R.drawable.i_down);
                    } else if (HistoryBillActivity.this.searchType == SEARCH_TYPE_STATUS) {
                        statusArrow.setImageResource(R.drawable.i_down);
                    }
                }
            });
            // Giving the popup a background is what older platform versions need before outside
            // taps dismiss it.
            searchPopup.setBackgroundDrawable(new BitmapDrawable());
            searchPopupAdapter = new SearchKeywordAdapter(this);
            searchPopupList.setAdapter(searchPopupAdapter);
            searchPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: tapping position 2 while the status popup is open sets
                    // selectedStatus to billStatuses.get(2) and shows its name. The popup then
                    // closes and the list reloads from page 1.
                    String currentData = parent.getItemAtPosition(position).toString();
                    if (HistoryBillActivity.this.searchType == SEARCH_TYPE_TIME) {
                        timeText.setText(currentData);
                        selectedMonth = MyApplication.getInstance().billMonths.get(position);
                    } else if (HistoryBillActivity.this.searchType == SEARCH_TYPE_SERVICE) {
                        selectedServiceType = MyApplication.getInstance().billServiceTypes.get(position);
                        typeText.setText(currentData);
                    } else if (HistoryBillActivity.this.searchType == SEARCH_TYPE_STATUS) {
                        selectedStatus = MyApplication.getInstance().billStatuses.get(position);
                        statusText.setText(currentData);
                    }
                    searchPopup.dismiss();
                    pageNo = 1;
                    showProgressBar();
                    requestBillList(0);
                }
            });
        }

        // Each time the popup opens, the adapter is loaded with the tapped filter's names and that
        // filter's arrow turns up. The popup then appears 1 dip below the filter bar.
        if (searchType == SEARCH_TYPE_TIME) {
            searchPopupAdapter.setKeywords(monthNames);
            timeArrow.setImageResource(R.drawable.i_up);
        } else if (searchType == SEARCH_TYPE_SERVICE) {
            searchPopupAdapter.setKeywords(serviceTypeNames);
            typeArrow.setImageResource(R.drawable.i_up);
        } else if (searchType == SEARCH_TYPE_STATUS) {
            searchPopupAdapter.setKeywords(statusNames);
            statusArrow.setImageResource(R.drawable.i_up);
        }
        searchPopupAdapter.notifyDataSetChanged();
        searchPopup.showAsDropDown(searchLayout, 0, DensityUtil.dip2px(this, 1));
    }

    ///////////////////// 网络请求 //////////////////////////////////////
    protected void requestBillList(int requestType) {
        // Only request type 0 sends anything. It posts the month, type and status values and the
        // page number as strings with flag 0, which updateUi's switch matches.
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Handler handler = getDefaultNetworkHandler();
        Bundle bundle = getParamsBundle();
        switch (requestType) {
            case 0: //历史账单
                bundle.putString("month", selectedMonth.monthValue);
                bundle.putString("type", selectedServiceType.serviceType);
                bundle.putString("status", selectedStatus.status);
                bundle.putString("p", String.valueOf(pageNo));
                String url = host + "/v3/student/billing/listhistory";

                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, bundle, null, handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        JSONObject json;
        try {
            json = new JSONObject(jsonResult);
            switch (flag) {
                case 0:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        // Because the list is cleared only on page 1, refreshes and filter changes
                        // replace it while load-more appends to it.
                        if (pageNo == 1) bills.clear();
                        JSONObject datajson = json.optJSONObject("data");
                        hasMore = datajson.optInt("isMore");
                        JSONArray billArray = datajson.optJSONArray("billingList");
                        for (int i = 0; i < billArray.length(); i++) {
                            bills.add(BillVO.buildFromJson(billArray.getJSONObject(i)));
                        }
                        billAdapter.notifyDataSetChanged();
                        // The stub is inflated on the first empty result. Later empty results only
                        // make the existing view visible again.
                        if (bills.size() == 0) {
                            if (emptyView == null)
                                emptyView = ((ViewStub) findViewById(R.id.empty)).inflate();
                            else
                                emptyView.setVisibility(View.VISIBLE);
                        } else {
                            if (emptyView != null) {
                                emptyView.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        showToast(json.optString("message"));
                        // A later page is stepped back, so the next load-more asks for the same
                        // page again.
                        if (pageNo > 1) pageNo--;
                    }
                    // Runs after both a success and a server error message. A reply that is not
                    // valid JSON runs it from the catch block.
                    finishPullRefresh();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON still hides the spinner and ends the pull state.
            hideProgressBar();
            finishPullRefresh();
        }
    }
}
