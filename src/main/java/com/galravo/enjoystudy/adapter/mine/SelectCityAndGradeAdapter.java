/*
 * Shows a list of city or grade names, one row each, with a check marker whose enabled state
 * mirrors a per-row selection flag. Rows are recycled through a view holder, and each bind
 * attaches a click handler that reports the row's position to an optional listener. The flags live
 * in one array, created in the constructor and exposed directly to callers.
 */
package com.galravo.enjoystudy.adapter.mine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class SelectCityAndGradeAdapter extends BaseAdapter {

	private Activity activity ;
	private ArrayList<String> items;
	private boolean[] selected;
	public boolean showCheckBox = true;
	private SelectViewType viewType ;
	
	private ItemClickListener itemClickListener;
	
	/**
	 * An empty list returns before the flag array and view type are set, so both stay null;
	 * getCount then reports 0 and getView is never reached. A selectIndex of -1 marks nothing, and
	 * an index at or past the list size throws.
	 */
	public SelectCityAndGradeAdapter(Activity activity,ArrayList<String> item,SelectViewType grade,int selectIndex){
		this.activity = activity ;
		this.items = item ;
		if(item.size() == 0)
			return ;
		selected = new boolean[item.size()];
		viewType = grade;
		
		
		if(selectIndex >= 0)
		selected[selectIndex] = true;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Views built while viewType is null, which happens only for an empty list, use the grade
	 * layout.
	 */
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			if (viewType == SelectViewType.city) {
				convertView = View.inflate(activity,
						R.layout.item_list_city, null);
             } else {
				convertView = View.inflate(activity,
						R.layout.item_list_grade, null);

			}
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.tv_city);
			viewHolder.checkBox = (ImageView) convertView
					.findViewById(R.id.cb);
			// showCheckBox is read only when a row is inflated, so changing it affects only rows
			// built afterwards, not recycled ones.
			if(!showCheckBox){
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
				viewHolder.textView.setTextColor(activity.getResources().getColor(R.color.color_33));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		// The marker's enabled state stands for selection, e.g. with selectIndex 2 only the third
		// row's marker is enabled.
		viewHolder.checkBox.setEnabled(selected[position]);
		viewHolder.textView.setText(items.get(position));
		// The listener is replaced on every bind so that a recycled view reports its current
		// position, not the one it was built for.
		convertView.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if(itemClickListener != null)
				itemClickListener.onItemClick(position,v);
				
			}
		});

		return convertView;
	}
	
	/**
	 * Returns the array itself, so a caller's writes change what rows show on the next bind.
	 */
	public boolean[] getSelected(){
		return selected;
	}

	class ViewHolder {
		TextView textView;

		ImageView checkBox;

		private ViewHolder() {
		}

	}

	public enum SelectViewType {
		city, grade
	}

	public void setOnItemClickListener(ItemClickListener listener){
		this.itemClickListener = listener;
	}
	
	public interface ItemClickListener {
		void onItemClick(int pos,View view);
	}
	
}
