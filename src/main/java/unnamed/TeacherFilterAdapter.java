/*
 * Backs a grid of filter tags, drawing as selected the tag whose value matches selectedValue. Each
 * tag's TextView gets the fixed width and height passed to the constructor. A tap only reports the
 * position to the OnTagClickListener. Nothing here changes selectedValue on a tap; the selection
 * moves only through setSelectedValue and a redraw by the caller.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.ScreenInfoVO.FilterItem;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class TeacherFilterAdapter extends BaseAdapter {

	Context context;
	int tagWidth;
	int tagHeight;
	private ArrayList<FilterItem> datas;	
	private TeacherFilterAdapter.OnTagClickListener listener;
	/**
	 * Compared against FilterItem.value; it starts at 0, so an item whose value is 0 shows as
	 * selected until another value is set.
	 */
	private int selectedValue=0;
	
    public TeacherFilterAdapter(Context context, int textViewTagWidth,
            int textViewTagHeight, ArrayList<FilterItem> datas) {
    	this.context=context;
    	this.tagWidth=textViewTagWidth;
        this.tagHeight=textViewTagHeight;
        this.datas=datas;
	}
    
    public void setSelectedValue(int value){
    	this.selectedValue=value;
    }
    
    /**
     * Returns the first item whose value equals selectedValue, or a new empty FilterItem when none
     * matches, so the result is never null. For example, values 0, 2, 5 with selection 3 give a
     * blank item.
     */
    public FilterItem getSelectedVo(){
    	FilterItem vo=null;
    	for(int i=0;i<datas.size();i++){
    		if(datas.get(i).value==selectedValue){
    			vo=datas.get(i);
    			break;
    		}
    	}
    	if(vo==null){
    		vo=new FilterItem();
    	}
    	return vo;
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
		TagViewHolder viewHolder;
        if (convertView == null) {
        	convertView=View.inflate(context, R.layout.item_gridvew_teacherfilter, null);
    		viewHolder = new TagViewHolder(convertView,tagWidth,tagHeight);
    		convertView.setTag(viewHolder);
        } else {
            viewHolder = (TagViewHolder)convertView.getTag();
        }
        final FilterItem vo=datas.get(position);
        // Set in both directions because a recycled view may still be marked selected from the
        // item it showed before.
        if(vo.value==selectedValue){
        	viewHolder.tagText.setSelected(true);
        }
        else{
        	viewHolder.tagText.setSelected(false);
        }
        viewHolder.tagText.setText(vo.name);       
        viewHolder.tagText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null!=listener){
					listener.onTagClick(position);
				}
			}
		});
        return convertView;
	}
	
	static class TagViewHolder
    {
        TextView tagText;

        /**
         * Fixes the tag's size by replacing its layout params with RelativeLayout params of the
         * given width and height.
         */
        public TagViewHolder(View convertView, int textViewTagWidth,
                int textViewTagHeight)
        {
            tagText = (TextView) convertView.findViewById(R.id.tv_tag);
            tagText.setLayoutParams(new RelativeLayout.LayoutParams(textViewTagWidth,
                    textViewTagHeight));
        }
    }
	
	public void setOnTagClickListener(OnTagClickListener listener){
		this.listener=listener;
	}
	
	public interface OnTagClickListener
    {
        void onTagClick(int position);
    }
}
