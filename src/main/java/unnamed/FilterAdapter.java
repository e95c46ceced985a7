package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * The option names of the teacher filter popup, one per row. The caller refills the same list
 * and calls notifyDataSetChanged.
 */
public class FilterAdapter extends BaseAdapter {
	private ArrayList<String> items;

	private Activity activity;

	public FilterAdapter(ArrayList<String> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_list_search, null);
			tv = (TextView) convertView.findViewById(R.id.tvKeyWord);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(items.get(position));
		return convertView;
	}
}
