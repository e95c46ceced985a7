/*
 * Lists course time slots as single centred text lines, one per CourseTimeVO, and reuses rows
 * through a CourseTimeHolder kept in the row tag. Each line joins courseDate, the start and end
 * times and the status text. For example, date D, start S, end E and status T give "D S-E （T）",
 * with full-width parentheses.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.CourseTimeVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class CourseTimeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CourseTimeVO> courseTimes;

	public CourseTimeAdapter(Context context, ArrayList<CourseTimeVO> listItems) {
		this.context = context;
		this.courseTimes = listItems;
	}

	@Override
	public int getCount() {
		return courseTimes.size();
	}

	@Override
	public Object getItem(int position) {
		return courseTimes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("method", "getView");
		CourseTimeHolder listItemView = null;
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.item_order_course,
					null);

			listItemView = new CourseTimeHolder();

			listItemView.titleText = (TextView) convertView
					.findViewById(R.id.tvTitle);
			// Centring is set only when the row is inflated, because it is the same for every
			// item.
			listItemView.titleText.setGravity(Gravity.CENTER);

			convertView.setTag(listItemView);

		} else {

			listItemView = (CourseTimeHolder) convertView.getTag();
		}

		if (courseTimes != null && courseTimes.size() > 0) {
			CourseTimeVO courseTimeVO = courseTimes.get(position);

			// Status 3 gets the color_cc text colour and every other status gets font_gray5. The
			// colour is set on each bind, so a reused row never keeps the wrong one.
			if (courseTimes.get(position).status == 3) {
				listItemView.titleText.setTextColor(context.getResources()
						.getColor(R.color.color_cc));
			} else {
				listItemView.titleText.setTextColor(context.getResources().getColor(R.color.font_gray5));
			}
			listItemView.titleText.setText(courseTimeVO.courseDate + " "
					+ courseTimeVO.courseStartTime + "-"
					+ courseTimeVO.courseEndTime + " （" + courseTimeVO.statusText
					+ "）");
		}

		return convertView;
	}

	public final class CourseTimeHolder {
		public TextView titleText;
	}
}
