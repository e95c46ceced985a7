/*
 * Shows the paged list of teachers the student follows, fetched from the server and displayed in
 * an UltimateRecyclerView with pull-to-refresh and load-more. onResume, a pull refresh and a
 * load-more all go through requestList, which posts the current pageNo. The reply comes back to
 * updateUi, which replaces or extends the teachers list and then calls refreshContent2 to choose
 * between the list and the empty view. pageNo and hasMore are the shared paging state: the refresh
 * paths reset pageNo to 1, load-more increments it, and a failed reply steps it back. Drag
 * scrolling is counted and reported as page_up and page_down events.
 */
package com.galravo.enjoystudy.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.TeacherAttentionAdapter;
import unnamed.TeacherInfo;

/**
 * 我关注的老师
 */
public class MyAttentionActivity extends BaseActivity
{
	/**
	 * One-based page index sent as "p"; page 1 means the list is rebuilt rather than appended to.
	 */
	int pageNo = 1;
	/**
	 * Set from the reply's isMore field; load-more requests a further page only while this is
	 * true.
	 */
	private boolean hasMore;
	private TeacherAttentionAdapter adapter;
	/**
	 * Handed to the adapter at construction; refreshContent2 calls notifyDataSetChanged after
	 * updateUi changes it.
	 */
	private ArrayList<TeacherInfo> teachers = new ArrayList<>();
    TextView titleView;
	TextView contentView;
	Button emptyButton;
    private UltimateRecyclerView recyclerView;
    private View emptyView;
    ImageView emptyIcon;
    /**
     * True only while the user is dragging, so the scroll counters below ignore fling and settling
     * movement.
     */
    private boolean scrolling = false;
    private int lastScrollX;
    /**
     *  向上滑动的次数
     */
    private int upScrollCount = 0;
    /**
     * 向下滑动的次数
     */
    private int downScrollCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews, because its findViewById calls look up views
		// in this layout.
		setContentView(R.layout.activity_my_attention);
        setupViews();
	}

    /**
     * Reloads from page 1 every time the activity comes to the front. The progress bar
     * shown here is hidden in updateUi once the reply parses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProgressBar();
        pageNo = 1;
        requestList(0);
    }

    /**
     *  点击返回之前统计
     */
   @Override
    public void onLeftNaviBtnClick(View v) {
       try {
           StaticLogUtils.logPageEvent(this,"user_center_teacher_list","back_click");
       } catch (Exception e) {
           e.printStackTrace();
       }
       // The event is logged first and any error is swallowed, so the back navigation in super
       // still runs.
       super.onLeftNaviBtnClick(v);
   }

    private void setupViews() {
		initEmptyViews();
        recyclerView = (UltimateRecyclerView) findViewById(R.id.recyclerView_teachers);
        recyclerView.setHasFixedSize(false);
        recyclerView.setOnCcmScrollListener(new UltimateRecyclerView.OnCcmScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // Image loading is allowed only once scrolling stops; the inherited flag is
                // cleared for every other state, and updateListViewWhenIdle runs on each stop.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    bLoadingLvImage = true;
                    updateListViewWhenIdle();
                } else {
                    bLoadingLvImage = false;
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TeacherAttentionAdapter(this, teachers,recyclerView);
        recyclerView.setAdapter(adapter);
		recyclerView.enableLoadmore();
        adapter.setFooterView(LayoutInflater.from(this).inflate(R.layout.footer_view,null));
 		recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh restarts from page 1 and assumes more pages until the reply says
				// otherwise.
				hasMore = true;
				pageNo = 1;
				requestList(0);
			}
		});

 		recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Ends the spinner without a request when the last reply had isMore other than 1
                // or nothing has loaded yet; otherwise it asks for the next page, e.g. pageNo 2
                // becomes 3.
                if (!hasMore) {
                    finishLoading();
                } else if (null == teachers || teachers.size() <= 0) {
                    finishLoading();
                } else {
                    pageNo++;
                    requestList(0);
                }
			}
		});
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolling = true;
                } else {
                    scrolling = false;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);
                // onScrolled fires many times during one drag, so each counter grows by one per
                // callback, not per gesture; negative dy counts as page_up and positive dy as
                // page_down.
                if (scrolling) {
                        if (dy < 0) {

                            Log.d("wjw","wjw 上滑");
                            try {
                                upScrollCount++;
                                StaticLogUtils.logEventWithParam(MyAttentionActivity.this,"user_center_teacher_list","page_up","cnt",upScrollCount+"");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (dy > 0) {
                            Log.d("wjw","wjw 下滑");
                            try {
                                downScrollCount++;
                                StaticLogUtils.logEventWithParam(MyAttentionActivity.this,"user_center_teacher_list","page_down","cnt",downScrollCount+"");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                if (dx != lastScrollX) {
                    lastScrollX = dx;
                }
                }
            }
        });

	}

	public void finishLoading()
	{
		// Stops the refresh spinner and lets the adapter show or hide its footer according to
		// hasMore.
		if (null != recyclerView) {
            recyclerView.setRefreshing(false);
        }
        adapter.updateFooter(hasMore);
	}

	private void initEmptyViews()
	{
		emptyView = findViewById(R.id.empty);
        emptyIcon = (ImageView) findViewById(R.id.iv_empty_icon);
		titleView = (TextView) findViewById(R.id.tvTitle);
		contentView = (TextView) findViewById(R.id.tvContent);
		emptyButton = (Button) findViewById(R.id.btn_empty);
	}

	private void requestList(int requestType)
	{
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		// Only type 0 sends a request; updateUi handles the reply under the same value as flag.
		switch (requestType){
		case 0:
			String url = host + "/v3/student/teacher/followteacherList";
			// Reads pageNo at call time, so callers must set or increment it before calling.
			bundle.putString("p",pageNo + "");
			request.requestPost(url, requestType, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle,
			String jsonResult, boolean fromCache)
	{
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		JSONObject json;
		try
		{
			json = new JSONObject(jsonResult);
			// The progress bar is hidden only after the body parses; the catch block hides it for
			// replies that fail to parse.
			hideProgressBar();
			if (json.optInt("status") == 200)
			{
				switch (flag)
				{
				case 0:
					JSONObject jsonData = json.getJSONObject("data");
					// isMore 1 means another page exists; any other number ends paging.
					hasMore = (jsonData.getInt("isMore") == 1);
					// The title carries the follow count, e.g. followCount 5 gives "我关注的老师(5)".
					setNaviHeadTitle("我关注的老师" + "(" + jsonData.getInt("followCount") + ")");
					JSONArray array = jsonData.getJSONArray("followTeacherList");
					// Page 1 replaces the list; later pages append to it.
					if(pageNo == 1){
						teachers.clear();
					}
					for (int i = 0; i < array.length(); i++)
					{
						TeacherInfo vo = new TeacherInfo(array.getJSONObject(i));
						teachers.add(vo);						
					}
					refreshContent2();
					break;
				default:
					break;
				}
			}
			else
			{
				// Undoes the load-more increment so the next load-more asks for the same page
				// again: a failed page 3 leaves pageNo at 2. Page 1 is never decremented.
				if (pageNo > 1) {
					pageNo--;
				}
				showToast(json.optString("message"));
				finishLoading();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Same rollback when the body fails to parse or when getJSONObject, getInt or
			// getJSONArray throws because data, isMore, followCount or followTeacherList is
			// absent.
			if (pageNo > 1) {
				pageNo--;
			}
			hideProgressBar();
			finishLoading();
		}
	}

	public void refreshContent2()
	{
        // An empty list switches to the empty view; finishLoading runs in both cases.
        if (null != adapter&&teachers.size()>0){
			emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
		}
		else{
			showEmptyView3();
		}
		finishLoading();
	}

	public void showEmptyView3()
	{
		// The empty view keeps only its icon and title; the content text and button are hidden.
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
        emptyIcon.setImageResource(R.drawable.empty_no_subject_shaixuan);
		titleView.setText("您还没有关注的老师");
		contentView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
	}
}
