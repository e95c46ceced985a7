/*
 * Shows a paged list of student comments for one class session, under a header with the course,
 * its teacher and the teacher's own summary. onCreate reads classCourseTimeId from the intent, and
 * initViews builds the list and requests page 1. Pull-to-refresh resets to page 1 and load-more
 * advances the page. updateUi parses each response, clears or appends to the comments list the
 * adapter renders, and takes hasMore from isMore. It fills the header only for page 1, and a
 * failed request rolls the page counter back so the same page is asked for again.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseCommentVO;
import com.galravo.enjoystudy.vo.StudentCommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.CommentListAdapter;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class AllCommentActivity extends BaseActivity implements
		PullListView.PullListViewListener {

	private CommentListAdapter adapter;
	private PullListView listView;
	/**
	 * Taken from the response's isMore flag. finishLoading hands it to the list view, and while it
	 * is false onLoadMore sends no request.
	 */
	private boolean hasMore = true;
	/**
	 * Page numbers start at 1 and are sent as the p parameter. Page 1 makes updateUi rebuild the
	 * list and header instead of appending.
	 */
	private int page = 1;
	/**
	 * The adapter holds this same instance, so it is changed in place with clear and addAll and
	 * must not be reassigned.
	 */
	private List<StudentCommentVO> comments = new ArrayList<StudentCommentVO>();
	private CourseCommentVO courseComment;
	private long classCourseTimeId;
	private ImageView ivHead;
	private TextView tvDate, tvCourseName, tvCommentScore, tvTeacherComment,
			tvTeacherName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allcomment);

		// Defaults to 0 when the caller passes no id, and it is still sent with every request.
		classCourseTimeId = getIntent().getLongExtra("classCourseTimeId", 0);
		initViews();
	}

	public void initViews() {
		setNaviHeadTitle("全部评价");

		listView = (PullListView) findViewById(R.id.listview);
		// Inflates and attaches the header first, so its TextViews exist before fillHeaderView can
		// run.
		initHeaderView();
		adapter = new CommentListAdapter(this, comments, listView);
		listView.setAdapter(adapter);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);
		setPullListView(listView);

		showProgressBar();
		requestComments();
	}

	public void initHeaderView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.layout_allcomment_head, null);
		tvDate = (TextView) headView.findViewById(R.id.tv_date);
		tvCourseName = (TextView) headView.findViewById(R.id.tv_coursename);
		tvCommentScore = (TextView) headView.findViewById(R.id.tv_commentscore);
		tvTeacherComment = (TextView) headView
				.findViewById(R.id.tv_teachercomment);
		tvTeacherName = (TextView) headView.findViewById(R.id.tv_teachername);
		ivHead = (ImageView) headView.findViewById(R.id.iv_head);

		listView.addHeaderView(headView);
	}

	public void requestComments() {
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			bundle.putString("classCourseTimeID", classCourseTimeId + "");
			bundle.putString("p", page + "");
			String url = host + "/v3/student/teacher/classcoursecommentlist";
			Handler handler = getDefaultNetworkHandler();
			// don't need attach auth id
			request.setNeedAttachedAuthId(false);
			// Action code 0 is the value updateUi checks to recognise this response.
			request.requestPost(url, 0, bundle, null, handler);
		} catch (Exception e) {
			// Undo the increment onLoadMore made so a retry asks for the same page. Page 1 is
			// never lowered.
			if (page > 1) {
				page--;
			}
			hideProgressBar();
			finishLoading();
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// The old comments stay visible until the page-1 response arrives, and updateUi clears
		// them only then.
		hasMore = true;
		page = 1;
		requestComments();
	}

	@Override
	public void onLoadMore(int pos) {
		if (!hasMore) {
			finishLoading();
		} else {
			// The page only advances once something has loaded. With an empty list, load-more only
			// stops the loading indicators.
			if (comments != null && comments.size() > 0) {
				page++;
				requestComments();
			} else {
				finishLoading();
			}
		}
	}

	/**
	 * View.post runs the calls on the UI thread. notifyLoadMore receives hasMore so the footer
	 * shows whether more pages remain.
	 */
	public void finishLoading() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				listView.notifyLoadMore(hasMore);
			}
		});
	}

	public void fillHeaderView() {
		// Each field falls back to an empty string or a bare label, so a new response overwrites
		// every header value.
		if (courseComment != null) {
			if (!StringUtil.isEmpty(courseComment.courseDate)) {
				tvDate.setText(courseComment.courseDate);
			} else {
				tvDate.setText("");
			}
			if (!StringUtil.isEmpty(courseComment.courseTitle)) {
				tvCourseName.setText("班课：" + courseComment.courseTitle);
			} else {
				tvCourseName.setText("班课：");
			}
			tvCommentScore.setText("综合评分  " + courseComment.studentScore);
			if (!StringUtil.isEmpty(courseComment.teacherHeadPic)) {
				// Requests a 120x120 thumbnail with default_avatar as the fallback resource. The
				// processor turns the loaded bitmap into a circle, passing its width as the size.
				AsyncImgLoadEngine.getInstance().loadImage(
						BitmapUtil.getThumbnailUrl(courseComment.teacherHeadPic, 120, 120),
						ivHead, R.drawable.default_avatar,
						new AsyncImgLoadEngine.BitmapProcessor() {

							@Override
							public Bitmap process(Bitmap bmp) {
								if (bmp != null) {
									return BitmapUtil.toCircleBitmap(bmp, bmp.getWidth());
								}
								return bmp;
							}
						});
			} else {
				ivHead.setImageResource(R.drawable.default_avatar);
			}
			if (!StringUtil.isEmpty(courseComment.teacherName)) {
				tvTeacherName.setText(courseComment.teacherName);
			} else {
				tvTeacherName.setText("");
			}
			if (!StringUtil.isEmpty(courseComment.teacherCommentContent)) {
				tvTeacherComment.setText("[课程小结]  "
						+ courseComment.teacherCommentContent);
			} else {
				tvTeacherComment.setText("");
			}
		}
	}

	@Override
	protected void updateUi(BaseResult result, int action, String requestUrl,
			Bundle requestParams, String jsonStr, boolean offline) {
		super.updateUi(result, action, requestUrl, requestParams, jsonStr,
				offline);
		hideProgressBar();
		if (action == 0) {
			// 全部评价
			try {
				JSONObject rootJson = new JSONObject(jsonStr);
				if (rootJson.optInt("status") == 200) {
					if (page == 1) {
						this.comments.clear();
						courseComment = null;
					}
					// Any isMore other than 1, including a missing key, means no further pages.
					hasMore = rootJson.optInt("isMore") == 1;
					JSONObject dataJson = rootJson.optJSONObject("data");
					if (dataJson != null) {
						// Each page carries the header data again. courseComment is overwritten
						// every time, but the header is redrawn only for page 1.
						courseComment = CourseCommentVO
								.buildBeanFromJSon(dataJson);
						if (courseComment != null
								&& courseComment.studentCommentList != null
								&& courseComment.studentCommentList.size() > 0) {
							comments.addAll(courseComment.studentCommentList);
						}
					}

					if (page == 1) {
						fillHeaderView();
					}
					adapter.notifyDataSetChanged();
				} else {
					// Non-200 status: roll back the page advance so load-more retries the same
					// page, then show the server's message.
					if (page > 1) {
						page--;
					}
					showToast(rootJson.optString("message"));
				}
			} catch (Exception e) {
				if (page > 1) {
					page--;
				}
				e.printStackTrace();
			}
			// Runs after success and failure alike, so the refresh and load-more indicators always
			// stop.
			finishLoading();
		}
	}

}
