/*
 * Shows a paged, pull-to-refresh list of the threads under one tag, with a header of tag
 * statistics, and lets a logged-in user up-vote a thread or open the posting screen for the tag.
 * onCreate builds the header, registers the broadcast receiver, then initList reads tagID from the
 * launching intent and issues the first tag-detail request. Refresh and load-more adjust pageIndex
 * and reissue that same request. Every response comes back through updateUi keyed by request flag:
 * flag 0 replaces or extends dynamicList, and flag 1 applies the up-vote stored in selectedDynamic
 * and pendingUpState.
 */
package com.galravo.enjoystudy.activity.honey;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TagDetailVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO.TeacherDynamicVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DynamicAdapter2;
import unnamed.RequestNetworkProxy;

public class HoneyTopicActivity extends BaseActivity implements PullListView.PullListViewListener {

    private PullListView listView;

    /**
     * One-based page number sent as "p"; onLoadMore raises it, refresh and the posting broadcast
     * reset it to 1, and a failed page steps it back.
     */
    private int pageIndex = 1;

    /**
     * Copy of the server's isMore flag from the latest page; 0 makes onLoadMore only stop the
     * indicators, and finishRefresh turns load-more off.
     */
    private int isMore;
    /**
     * The same list instance is handed to the adapter, so in-place changes show up after
     * notifyDataSetChanged; it is cleared only when page 1 arrives, so later pages append.
     */
    private ArrayList<TeacherDetailVO.TeacherDynamicVO> dynamicList;
    private DynamicAdapter2 adapter;
    private Activity activity;
    private View headerView;
    private TextView discussNumView;
    private TextView titleView;
    private TextView topicNumView;
    private TagDetailVO tagDetail;
    private long tagID;
    /**
     * A posting broadcast reloads from page one; a "datachange" broadcast copies edited fields
     * into the thread with the matching threadID without any network request.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity".equals(intent
                        .getAction())) {
                    isMore = 0;
                    pageIndex = 1;
                    requestTagDetail(0);
                } else if ("datachange".equals(intent.getAction())) {
                    long threadID = intent.getLongExtra("threadID", 0);
                    String content = intent.getStringExtra("content");
                    ArrayList<String> picList = intent.getStringArrayListExtra("picList");
                    int commentCount = intent.getIntExtra("commentCount", 0);
                    int isUped = intent.getIntExtra("isUped", 0);
                    int upCount = intent.getIntExtra("upCount", 0);
                    if (dynamicList != null && dynamicList.size() > 0) {
                        for (TeacherDynamicVO teacherDynamicVO : dynamicList) {
                            // Only the first matching thread is patched. Pictures are replaced
                            // only when the extra is present, but the counters are always
                            // overwritten, so an intent without "upCount" sets upCount to 0.
                            if (teacherDynamicVO.threadID == threadID) {
                                teacherDynamicVO.content = content;
                                if (picList != null) {
                                    teacherDynamicVO.pics = picList;
                                }
                                teacherDynamicVO.commentCount = commentCount;
                                teacherDynamicVO.isUped = isUped;
                                teacherDynamicVO.upCount = upCount;
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    private TeacherDynamicVO selectedDynamic;
    // 1 to up-vote the selected thread, 0 to withdraw the up-vote
    int pendingUpState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_honey_topic);
        initHeader();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
        myIntentFilter.addAction("datachange");
        // Passing a permission limits delivery to broadcasters that hold it.
        registerReceiver(refreshReceiver, myIntentFilter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        initList();
    }

    /**
     * With isMyFollow equal to 1 the screen starts without a post button; updateUi later sets the
     * button again from the server's isAllowPost, overriding this first choice.
     */
    private void initList() {
        tagID = getIntent().getLongExtra("tagID", 0);
        int isMyFollow = getIntent().getIntExtra("isMyFollow", 0);
        if (isMyFollow == 1) {
            setNaviHeadTitle("我的关注");
        } else {
            setNaviHeadTitle("话题");
            setNaviRightButton("发帖");
        }
        listView = (PullListView) findViewById(R.id.lv);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullLoadEnable(true);
        listView.setPullListViewListener(this);
        dynamicList = new ArrayList<TeacherDetailVO.TeacherDynamicVO>();
        adapter = new DynamicAdapter2(this, dynamicList, listView, 1);
        adapter.setClickListener(new DynamicAdapter2.OnUpClickListener() {

            @Override
            public void onUpClick(int position, TeacherDynamicVO teacherDynamicVO) {
                if (teacherDynamicVO != null) {
                    if (isLogin()) {
                        selectedDynamic = teacherDynamicVO;
                        // Flips the current state: isUped 1 gives 0 and 0 gives 1; any other
                        // isUped value leaves pendingUpState as it was from the previous click.
                        if (selectedDynamic.isUped == 1) {
                            pendingUpState = 0;
                        } else if (selectedDynamic.isUped == 0) {
                            pendingUpState = 1;
                        }
                        requestThreadUp(selectedDynamic.threadID, pendingUpState);
                    } else {
                        redirectToLoginInput();
                    }
                }
            }
        });
        showProgressBar();
        requestTagDetail(0);
    }

    /**
     * Sent with flag 1, so the reply is handled by the up-vote branch of updateUi, which also
     * hides the progress bar; the catch hides it only if building the request throws.
     */
    public void requestThreadUp(long contactId, int isUp) {
        try {
            showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundleParams = getParamsBundle();
            bundleParams.putLong("json_prefixthreadID", contactId);
            bundleParams.putInt("json_prefixisUp", isUp);
            String url = host + "/v3/find/savethreadup";
            request.requestGet(url, 1, bundleParams, null, getDefaultNetworkHandler());
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        if (isLogin()) {
            // Passes tagID so the posting screen is opened for this tag.
            ActivityLauncher.openDynamicInputForTag(this, tagID);
        } else {
            redirectToLoginInput();
        }
    }

    private void initHeader() {
        headerView = View.inflate(activity, R.layout.header_honey_topic, null);
        discussNumView = (TextView) headerView.findViewById(R.id.tv_discuss_people_num);
        titleView = (TextView) headerView.findViewById(R.id.tv_topic_title);
        topicNumView = (TextView) headerView.findViewById(R.id.tv_topic_num);
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is swallowed so that super.onDestroy still runs.
        if (refreshReceiver != null) {
            try {
                unregisterReceiver(refreshReceiver);
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        isMore = 0;
        pageIndex = 1;
        requestTagDetail(0);
    }

    @Override
    public void onLoadMore(int currPageIndex) {
        // The page number passed in is ignored; paging follows this class's own pageIndex and
        // isMore.
        if (isMore == 0) {
            finishRefresh();
        } else {
            pageIndex += 1;
            requestTagDetail(0);
        }
    }

    private void finishRefresh() {
        // Posted to the list's queue so the indicator updates run on the UI thread after the
        // current work completes.
        listView.post(new Runnable() {

            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                // Load-more stays enabled only while the last page reported more data.
                listView.notifyLoadMore(isMore != 0);
            }
        });
    }

    /**
     * Only requestType 0 sends anything. It posts tagID and page as strings without the auth id,
     * and passes requestType as the flag, so the reply lands in branch 0 of updateUi.
     */
    protected void requestTagDetail(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 0:
                bundle.putString("tagID", "" + tagID);
                bundle.putString("p", String.valueOf(pageIndex));
                String url = host + "/v3/find/tagdetail";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, requestType, bundle, null, handler);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the request flag: 0 is a tag-detail page, 1 is an up-vote result. JSON parse
     * errors hide the progress bar and stop the list indicators.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle urlBundle,
            String jsonResult, boolean cached) {
        super.updateUi(baseResult, flag, url, urlBundle, jsonResult, cached);
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
                case 0:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        // Page 1 means a first load or a refresh, so the old threads are dropped
                        // before the new page is added.
                        if (pageIndex == 1) {
                            dynamicList.clear();
                        }
                        JSONObject dataJson = json.optJSONObject("data");
                        // The right button is decided here from the raw JSON and again below from
                        // tagDetail.isAllowPost.
                        if (dataJson.optInt("isAllowPost") == 1) {
                            setNaviRightButton("发帖");
                        } else {
                            setNaviRightButton("");
                        }

                        tagDetail = TagDetailVO.buildFromJson(dataJson);
                        // Stored for onLoadMore and finishRefresh.
                        isMore = dataJson.optInt("isMore");
                        String teacherHeadPic = dataJson.optString("teacherHeadPic");
                        String teacherName = dataJson.optString("teacherName");
                        JSONArray threadArray = dataJson.optJSONArray("threadList");
                        int count = threadArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject threadJson = threadArray.optJSONObject(i);
                            TeacherDynamicVO dynamic = TeacherDynamicVO.buildFromJson(threadJson);
                            // Teacher name and picture come once at the top level of the data and
                            // are copied into every thread of the page.
                            dynamic.teacherName = teacherName;
                            dynamic.teacherheadPic = teacherHeadPic;
                            dynamicList.add(dynamic);
                        }
                        // The header texts are refreshed on every successful page, but the header
                        // is attached only in the page-1 branch below.
                        titleView.setText("#" + tagDetail.tagName + "#");
                        topicNumView.setText(getString(R.string.honey_topic_num,
                                tagDetail.threadCount));
                        discussNumView.setText(getString(R.string.honey_discuss_num,
                                tagDetail.commentCount));
                        if (pageIndex == 1) {
                            // The header is attached only when the server sets isShowHead to 1 and
                            // the list reports fewer than two header views.
                            if (tagDetail.isShowHead == 1 && listView.getHeaderViewsCount() < 2) {
                                listView.addHeaderView(headerView);
                            }
                            // On page 1 the adapter is set after any header is added, because
                            // older ListView versions need headers added before setAdapter; later
                            // pages only notify the adapter.
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (tagDetail.isAllowPost == 1) {
                            setNaviRightButton("发帖");
                        } else {
                            setNaviRightButton("");
                        }
                        // Gives the adapter the tag this screen was opened for.
                        adapter.setTagId(tagID);
                        finishRefresh();
                    } else {
                        // A failed page is taken back so the next load-more asks for it again:
                        // failing on page 3 leaves pageIndex at 2, and the next load-more requests
                        // page 3.
                        if (pageIndex > 1) {
                            pageIndex -= 1;
                        }
                        finishRefresh();
                        showToast(json.optString("message"));
                    }
                    break;
                case 1:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        if (selectedDynamic != null) {
                            // With pendingUpState 1, a count of 5 becomes 6 and isUped becomes 1;
                            // with 0, it drops to 4 and isUped becomes 0. The count changes only
                            // after the server confirms the vote.
                            if (pendingUpState == 1) {
                                selectedDynamic.upCount++;
                            } else if (pendingUpState == 0) {
                                selectedDynamic.upCount--;
                            }
                            selectedDynamic.isUped = pendingUpState;
                        }
                        adapter.notifyDataSetChanged();
                        selectedDynamic.isUpChanged = true;
                    } else {
                        // On a non-200 status the thread is left unchanged and the server's
                        // message is shown.
                        showToast(json.optString("message"));
                    }

                    break;
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON leaves the list as it was, but the progress bar and
            // the refresh indicators are still stopped.
            hideProgressBar();
            finishRefresh();
            e.printStackTrace();
        }
    }

}
