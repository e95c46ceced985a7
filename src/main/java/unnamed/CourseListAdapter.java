/*
 * Renders course message rows. The four overridden hooks create an empty holder, inflate
 * list_item_msg_course, look up the title, status and time views, and fill them from a
 * MessageCourseVO.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.MessageCourseVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class CourseListAdapter extends BaseListAdapter<MessageCourseVO, CourseListAdapter.CourseViewHolder> {

	public CourseListAdapter(Context context, ArrayList<MessageCourseVO> baseVOs, PullListView listview) {
		super(context, baseVOs, listview);
	}

	@Override
	protected CourseViewHolder createViewHolder(MessageCourseVO vo) {
		return new CourseViewHolder();
	}

	@Override
	protected void initItemView(CourseViewHolder viewHolder, View view, MessageCourseVO data) {
		viewHolder.titleView = (TextView) view.findViewById(R.id.tvTitle);
		viewHolder.statusView = (TextView) view.findViewById(R.id.tvStatus);
		viewHolder.timeView = (TextView) view.findViewById(R.id.tvTime);
	}

	@Override
	protected View createItemView(Context c, MessageCourseVO vo) {
		View root_view = View.inflate(context, R.layout.list_item_msg_course, null);
		return root_view;
	}

	@Override
	protected void bindItemView(CourseViewHolder viewHolder, MessageCourseVO vo, int position) {
		// The title depends on type. Type 2 shows courseTitle, or a fixed label when courseTitle
		// is null or empty. Types 0 and 1 each get their own fixed label, and any other type
		// clears the title.
		if (vo.type == 2) {
			if (!TextUtils.isEmpty(vo.courseTitle)) {
				viewHolder.titleView.setText(vo.courseTitle);
			} else {
				viewHolder.titleView.setText("班课");
			}
		} else if (vo.type == 0) {
			viewHolder.titleView.setText("体验课");
		} else if (vo.type == 1) {
			viewHolder.titleView.setText("1对1");
		} else {
			viewHolder.titleView.setText("");
		}

		// Empty strings are set explicitly so a bound view never keeps text from an earlier item.
		if (!TextUtils.isEmpty(vo.statusText)) {
			viewHolder.statusView.setText(vo.statusText);
		} else {
			viewHolder.statusView.setText("");
		}

		if (!TextUtils.isEmpty(vo.timeRegion)) {
			viewHolder.timeView.setText(vo.timeRegion);
		} else {
			viewHolder.timeView.setText("");
		}

		// Only isShowAlert equal to 1 shows the icon, placed below the status text because the
		// fourth argument is the bottom slot. Any other value removes all compound drawables from
		// the status view.
		if (vo.isShowAlert == 1) {
			viewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.account);
		} else {
			viewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	class CourseViewHolder {
		private TextView titleView;
		private TextView statusView;
		private TextView timeView;
	}

}
