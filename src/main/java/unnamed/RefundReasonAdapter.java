/*
 * Feeds a list of RefundVO into an adapter view, one row per entry showing its reasonText, with
 * the entry's reasonID as the row id.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.RefundVO;

import java.util.List;

/**
 * The refund reasons of the refund dialog's drop-down, one reasonText per row.
 */
public class RefundReasonAdapter extends BaseAdapter {
	private Context context;

	private List<RefundVO> reasons;

	public RefundReasonAdapter(Context context, List<RefundVO> reasons) {
		this.context = context;
		// The list is kept by reference, not copied, and must not be null since getCount calls
		// size on it.
		this.reasons = reasons;
	}

	@Override
	public int getCount() {
		return reasons.size();
	}

	@Override
	public Object getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return reasons.get(position).reasonID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_search, null);
			tv = (TextView) convertView.findViewById(R.id.tvKeyWord);
			// The TextView is kept in the tag, so a recycled row skips findViewById.
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(reasons.get(position).reasonText);
		return convertView;
	}
}
