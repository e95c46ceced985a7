/*
 * Binds class-course entries to list rows and caches each row's views in a ClassCourseHolder
 * stored as the row tag, so recycled rows skip the lookups. A course's currentStatus chooses
 * between a sign-up section and a detail section. isShowTitle adds a header that says whether
 * sign-up is open or has ended. Both section buttons go to the same place: the course report for
 * the course's teacher and id with type 0, or the login screen when nobody is logged in. The
 * context passed in must be a BaseActivity for those buttons to work.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.R;

import java.util.List;

public class ClassCourseAdapter2 extends BaseAdapter {
	private List<ClassCourseVO> courseList;
	private Context context;

	public ClassCourseAdapter2(Context context,
			List<ClassCourseVO> classCourseVOs) {
		this.courseList = classCourseVOs;
		this.context = context;

	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassCourseHolder viewHolder;

		// A null convertView means a new row, so the layout is inflated and every child is looked
		// up once; otherwise the holder is taken back from the tag.
		if (convertView == null) {

			viewHolder = new ClassCourseHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_classcourse, null);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.tv_classcoursetitle);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_classcoursetime);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.tv_moneyandhourscount);
			viewHolder.signupButton = (Button) convertView
					.findViewById(R.id.btn_signup);
			viewHolder.signupWarnText = (TextView) convertView
					.findViewById(R.id.tv_warn1);
			viewHolder.signupLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_signup);
			viewHolder.detailLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_classcoursedetail);
			viewHolder.detailWarnText = (TextView) convertView
					.findViewById(R.id.tv_warn2);
			viewHolder.detailButton = (Button) convertView
					.findViewById(R.id.btn_lookclasscoursedetail);

			viewHolder.titleLayout = (LinearLayout) convertView
					.findViewById(R.id.item_list_classcourse_ll_title);
			viewHolder.titleStatusText = (TextView) convertView
					.findViewById(R.id.item_list_classcourse_tv_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ClassCourseHolder) convertView.getTag();
		}

		// 获取数据对象
		if (courseList != null && courseList.size() > 0) {
			final ClassCourseVO classCourseVO = courseList.get(position);
			if (classCourseVO != null) {

				// Visibility is set in both branches because a recycled row may still carry the
				// previous course's state.
				if (classCourseVO.isShowTitle == 1) { // 需要显示Title
					viewHolder.titleLayout.setVisibility(View.VISIBLE);
					if (classCourseVO.currentStatus == 1) {
						viewHolder.titleStatusText.setText("报名中");
					} else {
						viewHolder.titleStatusText.setText("已结束");
					}
				} else {
					viewHolder.titleLayout.setVisibility(View.GONE);
				}

				// currentStatus 1 is the open state and shows only the sign-up section. Any other
				// value shows the detail section. Either section displays currentStatusText.
				if (classCourseVO.currentStatus == 1) {// 报名中
					viewHolder.signupLayout.setVisibility(View.VISIBLE);
					viewHolder.detailLayout.setVisibility(View.GONE);
					viewHolder.signupWarnText
							.setText(classCourseVO.currentStatusText);
				} else {
					viewHolder.signupLayout.setVisibility(View.GONE);
					viewHolder.detailLayout.setVisibility(View.VISIBLE);
					viewHolder.detailWarnText
							.setText(classCourseVO.currentStatusText);
				}

				viewHolder.titleText.setText(classCourseVO.courseTitle);
				viewHolder.timeText.setText(classCourseVO.beginDate + " - "
						+ classCourseVO.endDate);
				// For example, price 100 and remainHour 20 give "100元/小时 共20小时".
				viewHolder.priceText.setText(classCourseVO.price + "元/小时"
						+ " 共" + classCourseVO.remainHour + "小时");

			}

			// Listeners are attached again on every bind, so they capture this position's course
			// and not one from an earlier use of the row. The handler does nothing when the course
			// entry is null.
			viewHolder.signupButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (classCourseVO != null) {
						// The cast needs the adapter's context to be a BaseActivity; any other
						// context throws ClassCastException on click.
						BaseActivity ba = (BaseActivity) ClassCourseAdapter2.this.context;
						if (ba != null) {
							// 判断有没有登录
							if (ba.isLogin()) {
								// 跳转到课程详情页面
								ActivityLauncher.openCourseReportWithType((BaseActivity) context,
										classCourseVO.teacherID,
										classCourseVO.classCourseID, 0);
							} else {
								// 没有登录则跳到登录界面
								ba.redirectToLoginInput();
							}
						}
					}
				}
			});

			// Same action as the sign-up button, shown for courses whose sign-up is no longer
			// open.
			viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (classCourseVO != null) {
						BaseActivity ba = (BaseActivity) ClassCourseAdapter2.this.context;
						if (ba != null) {
							if (ba.isLogin()) {
								ActivityLauncher.openCourseReportWithType((BaseActivity) context,
										classCourseVO.teacherID,
										classCourseVO.classCourseID, 0);
							} else {
								ba.redirectToLoginInput();
							}
						}
					}
				}
			});

		}
		return convertView;
	}

	/**
	 * Row view cache, filled once when the row is inflated.
	 */
	class ClassCourseHolder {
		TextView titleText;
		TextView timeText;
		TextView priceText;
		Button signupButton;
		TextView signupWarnText;
		Button detailButton;
		TextView detailWarnText;
		LinearLayout signupLayout;
		LinearLayout detailLayout;

		LinearLayout titleLayout;
		TextView titleStatusText;
	}
}
