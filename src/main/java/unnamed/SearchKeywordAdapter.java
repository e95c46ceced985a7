/*
 * Shows keyword strings one per row in a single TextView, with the list supplied later through
 * setKeywords.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class SearchKeywordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> keywords;
	
	public SearchKeywordAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// keywords stays null until setKeywords runs, so the list shows zero rows before then.
		return keywords != null ? keywords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return keywords != null ? keywords.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_list_search, null);
			tv = (TextView) convertView.findViewById(R.id.tvKeyWord);
			// The tag holds the TextView itself rather than a holder object, since each row has
			// only this one child to bind.
			convertView.setTag(tv);
		}else {
			tv = (TextView) convertView.getTag();
		}
		
		tv.setText(keywords.get(position));
		return convertView;
	}
	
	/**
	 * Swaps the list by reference; rows show the new data once the adapter is notified of the
	 * change.
	 */
	public void setKeywords(ArrayList<String> data){
		this.keywords = data;
	}
}
