/*
 * Grid adapter that shows each string of the given list in a comment_label TextView and reuses
 * recycled cells.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.util.List;

/**
 * One comment label per grid cell. The list is kept, not copied, so callers that add to it
 * later only need notifyDataSetChanged.
 */
public class LabelAdapter extends BaseAdapter {
	private Context context;

	private List<String> labels;

	public LabelAdapter(Context context, List<String> labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of failing.
		return labels == null ? 0 : labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.comment_label, null);
			tv = (TextView) convertView.findViewById(R.id.tv_label);
			// The TextView is kept as the tag, so a recycled cell skips findViewById and the else
			// branch reads it back.
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(labels.get(position));
		return convertView;
	}
}
