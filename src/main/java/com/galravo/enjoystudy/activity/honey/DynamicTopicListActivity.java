/*
 * Shows a paged list of past topics fetched by POST, with pull-to-refresh and load-more.
 * requestTopicList sends page pageNo under flag 1001 and sets isRequesting, so only one request
 * runs at a time. The response arrives in updateUi, which clears isRequesting, replaces (page 1)
 * or extends topicListData, and then sets hasMore, the footer and the empty view from the result.
 * A refresh asked for mid-request sets refreshPending, and the response then in flight is
 * discarded in favour of a page-1 request. The adapter is built over topicListData on the first
 * refreshAdapter and is afterwards only notified of changes.
 */
package com.galravo.enjoystudy.activity.honey;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.DynamicTopicListVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DynamicTopicListAdapter;
import unnamed.RequestNetworkProxy;

/**
 * Desc:往期话题列表
 */
public class DynamicTopicListActivity extends BaseActivity {

    private PullListView pullListView;
    private DynamicTopicListAdapter adapter;

    /**
     * Pages received so far; topicList stays null until the first successful response creates it.
     */
    private DynamicTopicListVO topicListData = new DynamicTopicListVO();
    /**
     * One-based page number; onLoadMore increments it before requesting, and a refresh resets it
     * to 1.
     */
    private int pageNo = 1;
    /**
     * Comes from the response's isMore == 1; it starts false, so a load-more before any response
     * only refreshes the adapter.
     */
    private boolean hasMore = false;
    /**
     * Guards requestTopicList against concurrent requests; only updateUi clears it.
     */
    private boolean isRequesting = false;

    // flag of the last request sent, 1001 = past topic list
    private int lastRequestFlag = -1;

    // set when a refresh is asked for while another request is still in flight
    private boolean refreshPending = false;

    /**
     * Null whenever no footer is attached; ensureFooterView adds it once, and removeFooterView
     * detaches it and nulls it so it is inflated again next time.
     */
    private View footerView;
    private TextView footerTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_topic_list);
        initPullListView();
        initData();
        initListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumeEvent = false;
        // 4 is the Android back key code; it is routed to onBackPressed, which only finishes the
        // activity.
        if (4 == keyCode) {
            onBackPressed();
            consumeEvent = true;
        } else {
            consumeEvent = super.onKeyDown(keyCode, event);
        }
        return consumeEvent;
    }

    /**
     * 左侧按钮-返回
     *
     * @param v
     */
    @Override
    public void onLeftNaviBtnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initPullListView() {
        pullListView = (PullListView) findViewById(R.id.lv_dynamic_topic);

        pullListView.setPullLoadEnable(true);
        pullListView.setPullRefreshEnable(true);
        pullListView.supportAutoLoad(true);
        pullListView.setPullListViewListener(new PullListView.PullListViewListener() {

            @Override
            public void onRefresh() {
                reloadFromFirstPage();
            }

            @Override
            public void onLoadMore(int totalItemCount) {
                // Without further pages the adapter is just refreshed, which also syncs the empty
                // view; otherwise the next page is requested only when nothing is in flight and at
                // least one topic is loaded, e.g. after page 1 with isMore 1, pageNo becomes 2.
                if (!hasMore) {
                    refreshAdapter();
                } else {
                    if (!isRequesting) {
                        if (topicListData != null && topicListData.topicList != null && topicListData.topicList.size() > 0) {
                            pageNo++;
                            requestTopicList();
                        } else {
                            refreshAdapter();
                        }
                    }
                }
            }
        });

        setPullListView(pullListView);
        setEmptyViewEnable(true);
    }

    private void initData() {
        setNaviHeadTitle(R.string.dynamic_topic);
        // The progress bar is hidden again in updateUi on any response.
        showProgressBar();
        requestTopicList();
    }

    private void initListeners() {

    }

    private void requestTopicList() {
        // A call while a request is in flight does nothing, so reloadFromFirstPage records
        // refreshPending instead of calling here.
        if (!isRequesting) {
            isRequesting = true;
            // handleNetworkConnectionError reacts only when this flag is 1001.
            lastRequestFlag = 1001;

            if (null == mRequestNetworkProxy) {
                mRequestNetworkProxy = new RequestNetworkProxy(this);
            }

            Handler handler = getDefaultNetworkHandler();

            // The base bundle gets the page number added as "p".
            Bundle params = getParamsBundle();
            params.putString("p", pageNo + "");
            String url = host + "/v3/find/pasttopiclist";
            mRequestNetworkProxy.requestPost(url, 1001, params, null, handler);
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int f, String url, Bundle params, String result, boolean fromCache) {
        super.updateUi(baseResult, f, url, params, result, fromCache);
        hideProgressBar();
        // Cleared before the pending-refresh check so the requestTopicList call below is not
        // blocked.
        isRequesting = false;
        // The stale response is dropped unparsed; only the load-more indicator is stopped because
        // the refresh indicator stays active until page 1 arrives.
        if (f == 1001 && refreshPending) {
            // A refresh was asked for while this request was in flight; its response is dropped
            // and page 1 is requested instead.
            refreshPending = false;
            if (pullListView != null) {
                pullListView.stopLoadMore();
            }
            pageNo = 1;
            requestTopicList();
            return;
        }
        try {
            JSONObject js = new JSONObject(result);
            switch (f) {
                case 1001:
                    if (pullListView != null) {
                        pullListView.stopLoadMore();
                        pullListView.stopRefresh();
                    }

                    if (js.optInt("status") == 200) {
                        JSONObject dataJson = js.optJSONObject("data");
                        DynamicTopicListVO responseObject = DynamicTopicListVO.buildFromJsonObject(dataJson);
                        if (responseObject != null) {
                            // Page 1 replaces the list (creating it if needed) so a refresh never
                            // shows earlier pages; later pages append.
                            if (pageNo == 1) {
                                if (topicListData.topicList == null) {
                                    topicListData.topicList = new ArrayList<>();
                                } else {
                                    topicListData.topicList.clear();
                                }
                            }

                            if (responseObject.topicList != null && responseObject.topicList.size() > 0) {
                                topicListData.topicList.addAll(responseObject.topicList);
                            }
                            topicListData.isMore = responseObject.isMore;
                            hasMore = responseObject.isMore == 1;
                            // Pull-to-load is turned off once the server reports no further pages.
                            pullListView.setPullLoadEnable(hasMore);

                            if (hasMore) {
                                showLoadMoreFooter();
                            } else {
                                // The no-more footer appears only with six or more topics; shorter
                                // lists end without a footer.
                                if (topicListData.topicList != null && topicListData.topicList.size() > 5) {
                                    showNoMoreFooter();
                                } else {
                                    removeFooterView();
                                }
                            }

                            refreshAdapter();
                        }
                    } else {
                        // On a non-200 status the server message is shown and the list hidden;
                        // topicListData and pageNo are left unchanged.
                        showToast(js.optString("message"));
                        pullListView.setVisibility(View.GONE);
                        showEmptyView(R.drawable.empty_notify, R.string.load_failure);
                    }
                    break;
            }
        } catch (JSONException e) {
            // Unparseable JSON stops both indicators and swaps the list for the load-failure empty
            // view.
            e.printStackTrace();
            if (pullListView != null) {
                pullListView.stopLoadMore();
                pullListView.stopRefresh();
                pullListView.setVisibility(View.GONE);
            }
            showEmptyView(R.drawable.empty_notify, R.string.load_failure);
        }
    }

    private void reloadFromFirstPage() {
        // The footer is removed even when the refresh is deferred, so a stale load-more hint does
        // not linger.
        removeFooterView();
        if (isRequesting) {
            refreshPending = true;
            return;
        }
        pageNo = 1;
        requestTopicList();
    }

    private void refreshAdapter() {
        // The adapter is created lazily on first use, after data or an empty result exists.
        if (adapter == null) {
            adapter = new DynamicTopicListAdapter(this, pullListView, topicListData);
            pullListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        // A null list or one with zero topics counts as empty and shows the no-topic hint instead
        // of the list.
        if (topicListData == null || topicListData.topicList == null || topicListData.topicList.size() <= 0) {
            pullListView.setVisibility(View.GONE);
            showEmptyView(R.drawable.icon_no_dynamic, R.string.no_dynamic_topic_hint_text);
        } else {
            pullListView.setVisibility(View.VISIBLE);
            hideEmptyView();
        }
    }

    @Override
    protected void updateListViewWhenIdle() {
        super.updateListViewWhenIdle();
        // Re-notifies the adapter when the list goes idle, if one has been created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void handleNetworkConnectionError() {
        // Every request here sets the flag to 1001, so errors are handled once any request has
        // been sent.
        if (1001 == lastRequestFlag) {
            super.handleNetworkConnectionError();
            pullListView.setVisibility(View.GONE);
        }
    }

    private void ensureFooterView() {
        // Inflated and attached only while none exists, preventing duplicate footers.
        if (footerView == null) {
            footerView = View.inflate(this, R.layout.footer_dynamic, null);
            footerTextView = (TextView) footerView.findViewById(R.id.tv);
            pullListView.addFooterView(footerView);
        }
    }

    private void showLoadMoreFooter() {
        ensureFooterView();
        footerTextView.setText(R.string.footer_dynamic_hint_load_more_data);
    }

    private void showNoMoreFooter() {
        ensureFooterView();
        footerTextView.setText(R.string.footer_dynamic_hint_no_more_data);
    }

    private void removeFooterView() {
        if (footerView != null) {
            pullListView.removeFooterView(footerView);
            footerView = null;
        }
    }
}
