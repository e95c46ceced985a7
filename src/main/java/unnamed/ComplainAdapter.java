/*
 * Lists complaint options in a ListView, each row showing a name, a check icon that is visible
 * only when the item is marked checked, and a divider that is hidden under the last row. Row views
 * are reused through a ViewHolder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.ComplainVO;
import com.galravo.enjoystudy.R;

import java.util.List;

public class ComplainAdapter  extends BaseAdapter{

	private Context context;
	private List<ComplainVO> complains;


	public static class ViewHolder {
		public TextView nameView;
		public ImageView checkIcon;
		 View divider;
	}

	public ComplainAdapter(Context context, List<ComplainVO> complainVOs) {
		this.complains = complainVOs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.complains.size();
	}

	@Override
	public Object getItem(int position) {
		return this.complains.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On first use the row is inflated and its views are cached in the tag; recycled rows
		// reuse that holder instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_complain, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_list_complain_tv_content);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_list_complain_iv_check);
			holder.divider 	 = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ComplainAdapter.ViewHolder) convertView.getTag();
		}
		if(complains!=null&&complains.size()>0){
			ComplainVO complainVO = complains.get(position);
			// A null entry leaves the row's previous text and icon in place, but the divider below
			// it is still updated.
			if(complainVO!=null){
				if(complainVO.isCheck)
					holder.checkIcon.setVisibility(View.VISIBLE);
				else
					holder.checkIcon.setVisibility(View.GONE);
				holder.nameView.setText(complainVO.name);
			}
			// Example: with 4 items, only position 3 hides its divider; visibility is set both
			// ways because rows are recycled.
			if (position == complains.size() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
}
