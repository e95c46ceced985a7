/*
 * List adapter that shows one row per course session and reuses row views through a holder cached
 * in each row's tag. getView fills in a 1-based index, the date, the time range, the status, an
 * optional intro and a current-session marker. The divider and the row background depend on the
 * size of courseDetail.courseTimeVOs, while the rows themselves come from courseTimes, so the two
 * lists can differ.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ClassCourseDetailVO;
import com.galravo.enjoystudy.vo.CourseTimeVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.List;

public class CourseDetailAdapter extends BaseAdapter {

	// 上下文
	private BaseActivity context;
	// ListView对象
	private PullListView listView;
	// 课程信息
	private ClassCourseDetailVO courseDetail;
	// 课程时间列表
	private List<CourseTimeVO> courseTimes;
	// 序号字体对象
	private Typeface typeface;

	/**
	 * 构造函数
	 */
	public CourseDetailAdapter(BaseActivity context, PullListView lv, ClassCourseDetailVO mClassCourseDetailVO, List<CourseTimeVO> mData, Typeface mTypeFace) {
		this.context = context;
		this.listView = lv;
		this.courseDetail = mClassCourseDetailVO;
		this.courseTimes = mData;
		this.typeface = mTypeFace;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 如果convertView为null，则重新初始化它
		CourseItemHolder holder;
		// New rows are inflated and their child views looked up once; recycled rows take the
		// holder back from the tag set below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_class_course_detail, null);
			holder = new CourseItemHolder();
			holder.rowContainer = (LinearLayout) convertView.findViewById(R.id.rl_selected);
			holder.selectedFlag = convertView.findViewById(R.id.v_selected_flag);
			holder.indexText = (TextView) convertView.findViewById(R.id.tv_selected_course_index);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_selected_course_date);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_selected_course_time);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_selected_course_status);
			holder.introText = (TextView) convertView.findViewById(R.id.tv_selected_course_intro);
			holder.dividerView = convertView.findViewById(R.id.v_divider);
			convertView.setTag(holder);
		} else {
			holder = (CourseItemHolder) convertView.getTag();
		}

		// 显示课程
		final CourseTimeVO vo = (CourseTimeVO) getItem(position);
		// getItem returns null only when courseTimes is null, and getCount is then 0.
		if (vo != null) {
			// The index font changes only when a typeface was supplied.
			if (typeface != null) {
				holder.indexText.setTypeface(typeface);
			}

			// 显示课程信息
			int courseIndex = position + 1;
			// Position 0 is shown as 1.
			holder.indexText.setText(courseIndex + "");
			holder.dateText.setText(StringUtil.formatDate(vo.courseDate));
			holder.timeText.setText(vo.courseStartTime + "-" + vo.courseEndTime);
			holder.statusText.setText(vo.statusText);
			// Visibility is set on both branches because a recycled row may carry the state of
			// another session.
			if (TextUtils.isEmpty(vo.intro)) {
				holder.introText.setVisibility(View.GONE);
			} else {
				holder.introText.setVisibility(View.VISIBLE);
				holder.introText.setText(vo.intro);
			}

			// 显示选中标记
			if (vo.isCurrentCourse == 1) {
				holder.selectedFlag.setVisibility(View.VISIBLE);
			} else {
				holder.selectedFlag.setVisibility(View.INVISIBLE);
			}

			// 获取列表长度
			int courseListSize = 0;
			// Falls back to 0 when either the detail or its list is null.
			if (courseDetail != null && courseDetail.courseTimeVOs != null) {
				courseListSize = courseDetail.courseTimeVOs.size();
			}
			// With 5 sessions, positions 0 to 3 get the divider and the middle background, and
			// position 4 gets the bottom-corner background with no divider. With more than 10
			// sessions, every row keeps the divider.
			if ((courseListSize > 10) || (position < courseListSize - 1)) {
				holder.dividerView.setVisibility(View.VISIBLE);
				holder.rowContainer.setBackgroundResource(R.drawable.bg_course_detail_centor_conner);
			} else {
				holder.dividerView.setVisibility(View.GONE);
				holder.rowContainer.setBackgroundResource(R.drawable.shape_bg_bottom_corner_6_color_f8);
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows.
		return (courseTimes != null ? courseTimes.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (courseTimes != null ? courseTimes.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the child views of a row so that getView skips findViewById on reuse.
	 */
	class CourseItemHolder {
		LinearLayout rowContainer;
		View selectedFlag;
		TextView indexText;
		TextView dateText;
		TextView timeText;
		TextView statusText;
		TextView introText;
		View dividerView;
	}
}
