/*
 * Shows a teacher the details of one class course: a header with title, grades, session count,
 * address, capacity, price, introduction, status and sign-up count, followed by a list of the
 * students who applied. initViews takes the ClassCourseVO passed as the cvo extra, keeps its
 * classCourseID and posts a single detail request. The list has refresh and load-more switched
 * off, so this request is the only load. updateUi builds courseDetail from classCourseInfo, and
 * fillCourseDetail writes the header and appends the students that the inner ApplyStudentAdapter
 * renders. The session-time and introduction rows open other screens that receive courseDetail as
 * cvo.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseStudentDetailVO;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * Shows class course detail for teacher.
 */
public class ClassCourseDetailActivity extends BaseActivity {

	private ApplyStudentAdapter adapter;
	// header view components
	private TextView tvCourseTitle, tvCourseTime, tvLocation, tvStudentCount,
			tvCoursePrice, tvIntroduction, tvApplyStudent;
	private TextView tvGrade;
	private TextView tvShare;
	private TextView tvStatus;
	/**
	 * This row opens the introduction screen, while tvIntroduction also shows the text inline.
	 */
	private RelativeLayout introLayout;
	/**
	 * Null until the detail response arrives. The click handlers pass it on as it is, so a tap
	 * before then sends a null extra, which the receiving screens check for.
	 */
	private ClassCourseStudentDetailVO courseDetail;
	private PullListView listView;
	/**
	 * The adapter holds this same instance, and fillCourseDetail adds to it in place.
	 */
	private List<UserInfoVO> students = new ArrayList<UserInfoVO>();
	private View headerView;
	/**
	 * Stays 0 when the intent has no cvo extra, and then no request is made.
	 */
	private long classCourseId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_course_detail);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("班课详情");
		listView = (PullListView) findViewById(R.id.lv);
		initHeaderView();
		listView.addHeaderView(headerView);
		adapter = new ApplyStudentAdapter(this, students, listView);
		listView.setAdapter(adapter);
		// Pull gestures are off and no listener is registered, so the student list comes only from
		// the single detail request.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.supportAutoLoad(false);
		ClassCourseVO cvo = (ClassCourseVO) getIntent().getSerializableExtra(
				"cvo");
		// Without a course extra, the header and list stay empty.
		if (cvo != null) {
			classCourseId = cvo.classCourseID;
			loadCourseDetail();
		}
	}

	private void initHeaderView() {
		headerView = View.inflate(this, R.layout.layout_class_course_detail,
				null);
		tvCourseTitle = (TextView) headerView
				.findViewById(R.id.tv_course_title);
		tvCourseTime = (TextView) headerView
				.findViewById(R.id.tv_coursetime_msg);
		tvLocation = (TextView) headerView.findViewById(R.id.tv_location);
		tvStudentCount = (TextView) headerView
				.findViewById(R.id.tv_student_count);
		tvCoursePrice = (TextView) headerView
				.findViewById(R.id.tv_course_price);
		tvIntroduction = (TextView) headerView
				.findViewById(R.id.tv_look_introduction);
		tvApplyStudent = (TextView) headerView
				.findViewById(R.id.tv_have_apply_student);
		tvShare = (TextView) headerView.findViewById(R.id.tv_share);
		tvGrade = (TextView) headerView
				.findViewById(R.id.layout_createclasscourse_gradeTxt2);
		tvStatus = (TextView) headerView.findViewById(R.id.tv_status);

		introLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_look_introduction);
		headerView.setTag("classCourseDetail");
		bindClickListeners();
	}

	private void bindClickListeners() {
		// header view
		headerView.findViewById(R.id.rl_courseTime).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(ClassCourseDetailActivity.this,
								ClassCourseTimeListedActivity.class);
						// courseDetail travels as a Serializable extra.
						// ClassCourseTimeListedActivity reads its courseTimeList.
						i.putExtra("cvo", courseDetail);
						startActivity(i);
					}
				});

		introLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ClassCourseDetailActivity.this,
						ClassCourseSimpleDescActivity.class);
				i.putExtra("cvo", courseDetail);
				startActivity(i);
			}
		});
	}

	public void loadCourseDetail() {
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			// Hidden again in updateUi, or in the catch below if building the request throws.
			showProgressBar();
			Bundle bundleParams = getParamsBundle();// 请求体1.准备参数
			bundleParams.putString("classCourseID", classCourseId + "");
			String url = host + "/v3/student/course/classcourseinfo";// 请求体2.准备url
			// Action 1 is the case updateUi switches on for this response.
			request.requestPost(url, 1, bundleParams, null,
					getDefaultNetworkHandler());
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	@Override
	protected void updateUi(BaseResult result, int action, String requestUrl,
			Bundle requestParams, String jsonStr, boolean offline) {
		super.updateUi(result, action, requestUrl, requestParams, jsonStr,
				offline);
		hideProgressBar();
		switch (action) {
		case 1:
			try {
				JSONObject rootObject = new JSONObject(jsonStr);
				int rescode = rootObject.optInt("status"); // 响应码
				if (rescode == 200) {
					JSONObject dataObject = rootObject.optJSONObject("data");
					// If the response has no data object, this line throws and the catch below
					// leaves the screen unchanged.
					JSONObject courseObject = dataObject
							.optJSONObject("classCourseInfo");
					// A response without classCourseInfo leaves courseDetail and the header as
					// they were.
					if (courseObject != null) {
						courseDetail = ClassCourseStudentDetailVO
								.buildBeanFromJson(courseObject);
						fillCourseDetail();
					}
				} else {
					showToast(rootObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	public void fillCourseDetail() {
		if (courseDetail != null) {
			if (!StringUtil.isEmpty(courseDetail.courseTitle)) {
				tvCourseTitle.setText(courseDetail.courseTitle);
			} else {
				tvCourseTitle.setText("");
			}
			if (!StringUtil.isEmpty(courseDetail.gradeNames)) {
				tvGrade.setText(courseDetail.gradeNames);
			} else {
				tvGrade.setText("");
			}
			if (courseDetail.courseTimeList != null) {
				// The count comes from the list size, so three CourseTimeVO entries show 共3次课.
				tvCourseTime.setText("共" + courseDetail.courseTimeList.size()
						+ "次课");
			} else {
				tvCourseTime.setText("");
			}
			if (!StringUtil.isEmpty(courseDetail.address)) {
				tvLocation.setText(courseDetail.address);
			} else {
				tvLocation.setText("");
			}
			// maxCount and price are shown as received, with no empty check, so a price of 80
			// shows 每课时80元.
			tvStudentCount.setText(courseDetail.maxCount + "人");
			tvCoursePrice.setText("每课时" + courseDetail.price + "元");
			if (!StringUtil.isEmpty(courseDetail.intro)) {
				tvIntroduction.setText(courseDetail.intro);
			} else {
				tvIntroduction.setText("");
			}
			if (!StringUtil.isEmpty(courseDetail.classCourseStatusText)) {
				tvStatus.setText(courseDetail.classCourseStatusText);
			} else {
				tvStatus.setText("");
			}
			// orderCount comes straight from the response and does not depend on how many students
			// are in uservos.
			tvApplyStudent.setText("已报名学生(" + courseDetail.orderCount + ")");
			if (courseDetail.uservos != null) {
				// Appends to the list the adapter shares. The notify call below makes the new rows
				// appear.
				students.addAll(courseDetail.uservos);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Renders one row per applied student, showing avatar, name, and order date and time. It reads
	 * the list instance the activity fills, so it needs notifyDataSetChanged after each change.
	 */
	public class ApplyStudentAdapter extends BaseAdapter {
		private BaseActivity activity;
		private List<UserInfoVO> students;
		private PullListView listView;

		public ApplyStudentAdapter(BaseActivity context,
				List<UserInfoVO> UserInfoVOs, PullListView listview) {
			this.activity = context;
			this.students = UserInfoVOs;
			// Kept so displayImage can receive the list view along with each image view.
			this.listView = listview;
		}

		@Override
		public int getCount() {

			return students.size();
		}

		@Override
		public Object getItem(int position) {
			return students.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows inflate the layout and store a ViewHolder in their tag. Recycled rows reuse
			// that holder and skip the findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_list_classcourse_apply_student, null);
				viewHolder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				viewHolder.tvStudentName = (TextView) convertView
						.findViewById(R.id.tv_student_name);
				viewHolder.tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every field is set on both branches, so a recycled row never keeps the previous
			// student's avatar or text.
			if (students != null && students.size() > 0) {
				if (!StringUtil.isEmpty(students.get(position).headPic)) {
					// Loads a 120x120 thumbnail, passing activity.bLoadingLvImage through
					// unchanged, with the application's default avatar as the fallback.
					AsyncImgLoadEngine
							.getInstance()
							.displayImage(
									BitmapUtil.getThumbnailUrl(
											students.get(position).headPic, 120,
											120), viewHolder.ivIcon,
									listView,
									Boolean.valueOf(activity.bLoadingLvImage),
									Boolean.valueOf(true),
									MyApplication.getInstance()
											.getDefaultAvatar());
				} else {
					viewHolder.ivIcon
							.setImageResource(R.drawable.icon_user_head_icon_default);
				}
				if (!StringUtil.isEmpty(students.get(position).studentName)) {
					viewHolder.tvStudentName
							.setText(students.get(position).studentName);
				} else {
					viewHolder.tvStudentName.setText("");
				}
				if (!StringUtil.isEmpty(students.get(position).orderCreateDate)) {
					viewHolder.tvDate
							.setText(students.get(position).orderCreateDate);
				} else {
					viewHolder.tvDate.setText("");
				}
				if (!StringUtil.isEmpty(students.get(position).orderCreateTime)) {
					viewHolder.tvTime
							.setText(students.get(position).orderCreateTime);
				} else {
					viewHolder.tvTime.setText("");
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ivIcon;
			TextView tvStudentName, tvDate, tvTime;
		}

	}
}
