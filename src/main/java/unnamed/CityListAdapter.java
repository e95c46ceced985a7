/*
 * Shows a plain list of city names, one TextView per row, recycling rows through a CityItemHolder
 * kept in the view tag. The list of strings is held as given, so getCount, getItem and getView
 * read its current contents.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {
	Context context;

	ArrayList<String> datas;

	public CityListAdapter(Context context, ArrayList<String> mDatas) {
		this.context = context;
		this.datas = mDatas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CityItemHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CityItemHolder();
			convertView = View.inflate(context, R.layout.item_city, null);
			viewHolder.cityName = (TextView) convertView.findViewById(R.id.tvCity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CityItemHolder) convertView.getTag();
		}
		if (datas != null) {
			viewHolder.cityName.setText(datas.get(position));
		}
		return convertView;
	}

	static class CityItemHolder {
		TextView cityName;

		/**
		 * The constructor is private, but getView can still call it because the holder is nested
		 * inside the adapter.
		 */
		private CityItemHolder() {
		}
	}
}
