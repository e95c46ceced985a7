/*
 * Lists a teacher's class courses page by page, with the teacher id taken from the teacherID
 * intent extra. initViews sets up a pull list with refresh and load-more and requests page 1.
 * onRefresh and onLoadMore change the page counter and call requestClassCourses. updateUi appends
 * the parsed courses to the list the adapter shows, and marks each point where a new status group
 * begins so a title can be shown there. hasMore holds the server's isMore value and decides
 * whether load-more sends a request.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ClassCourseAdapter2;
import unnamed.RequestNetworkProxy;

public class ClassCourseListActivity extends BaseActivity implements
		PullListView.PullListViewListener {

	private PullListView listView;
	private ClassCourseAdapter2 adapter;
	/**
	 * Holds the raw isMore integer. onLoadMore requests another page for any nonzero value, while
	 * finishLoading treats only 1 as more pages.
	 */
	private int hasMore = 0; // 是否还有下一页 1是 0否
	private int page = 1;
	private String teacherId;
	private List<ClassCourseVO> classCourses = new ArrayList<ClassCourseVO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classcourselist);
		initViews();
	}

	public void initViews() {
		setNaviHeadTitle("班课");
		teacherId = getIntent().getStringExtra("teacherID");
		listView = (PullListView) findViewById(R.id.activity_classcourselist_pullListView);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);
		adapter = new ClassCourseAdapter2(this, classCourses);
		listView.setAdapter(adapter);
		showProgressBar();
		requestClassCourses();
	}

	public void requestClassCourses() {
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			String url = host + "/v3/student/teacher/classcourselist";
			Bundle requestParam = getParamsBundle();
			requestParam.putString("teacherID", teacherId);
			requestParam.putString("p", page + "");
			request.requestPost(url, 0, requestParam, null,
					getDefaultNetworkHandler());
		} catch (Exception e) {
			hideProgressBar();
			finishLoading();
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Only the page is reset here. updateUi clears the old courses once page 1 comes back.
		page = 1;
		requestClassCourses();
	}

	@Override
	public void onLoadMore(int pos) {
		if (hasMore == 0) {
			finishLoading();
		} else {
			page++;
			requestClassCourses();
		}
	}

	public void finishLoading() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				listView.notifyLoadMore(hasMore == 1);
			}
		});
	}

	@Override
	protected void updateListViewWhenIdle() {
		// The null check covers a call that arrives before initViews has created the adapter.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void updateUi(BaseResult result, int action, String requestUrl,
			Bundle requestParams, String jsonStr, boolean offline) {
		super.updateUi(result, action, requestUrl, requestParams, jsonStr,
				offline);
		hideProgressBar();
		if (action == 0) {
			// 请求课程列表
			try {
				JSONObject jsonObjectData = new JSONObject(jsonStr);
				int rescode = jsonObjectData.optInt("status"); // 响应码
				if (rescode == 200) {
					// Page 1 replaces the list, and later pages append to it.
					if (page == 1) {
						classCourses.clear();
					}
					JSONObject jsonDataObject = jsonObjectData
							.optJSONObject("data");
					if (jsonDataObject != null) {
						// Read only when data is present, so otherwise the previous value stays.
						hasMore = jsonDataObject.optInt("isMore");
						JSONArray jsonClassCourseArray = jsonDataObject
								.optJSONArray("classCourseList");
						if (jsonClassCourseArray != null
								&& jsonClassCourseArray.length() > 0) {
							ClassCourseVO classCourseVO;
							ClassCourseVO tempVo = classCourses.isEmpty() ? null
									: classCourses.get(classCourses.size() - 1);
							for (int i = 0; i < jsonClassCourseArray.length(); i++) {
								classCourseVO = ClassCourseVO
										.buildFromJSON(jsonClassCourseArray
												.optJSONObject(i));
								// The first item of page 1 always gets a title. After that, an
								// item gets one where currentStatus differs from the item before
								// it. For example, statuses A, A, B give flags 1, 0, 1. tempVo
								// starts from the last item already listed, so a later page
								// continues the grouping of the previous one.
								if (i == 0 && page == 1) {
									classCourseVO.isShowTitle = 1;
								} else if (tempVo != null
										&& classCourseVO.currentStatus != tempVo.currentStatus) {
									classCourseVO.isShowTitle = 1;
								} else {
									classCourseVO.isShowTitle = 0;
								}
								tempVo = classCourseVO;
								classCourses.add(classCourseVO);
							}
						}
						// Notified even when the page brought no courses, so a cleared page-1 list
						// is redrawn as empty.
						adapter.notifyDataSetChanged();
					}
				} else {
					showToast(jsonObjectData.optString("message"));
					// Roll back onLoadMore's increment so the next attempt asks for the same page.
					if (page > 1) {
						page--;
					}
				}
			} catch (Exception e) {
				if (page > 1) {
					page--;
				}
				e.printStackTrace();
			}
			// Runs on every outcome, so the refresh and load-more indicators always stop.
			finishLoading();
		}
	}
}
