/*
 * Shows star-level filter options as rows, each with a name and an optional price hint. Every row
 * whose item value equals the stored selected index gets a highlight color and a visible check
 * image. Items come in through setData and the selection through setSelectedIndex; neither
 * refreshes the list, so the caller must ask the list to redraw. Each row tap reports its position
 * to the optional listener, and the adapter never changes the selection on its own.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.ScreenInfoVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class StarFilterAdapter extends BaseAdapter {
    Context context;
    ArrayList<ScreenInfoVO.FilterItem> datas;
    /**
     * Compared with each item's value field rather than its position. For example,
     * setSelectedIndex(5) highlights whichever rows hold items with value 5, wherever they sit.
     */
    private int selectedIndex = 0;
    private OnItemClickListener listener;

    public StarFilterAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setData(ArrayList<ScreenInfoVO.FilterItem> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // Uses the list stored by setData, which must be called before the list view queries the
        // count.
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
        // The item is fetched before the view is prepared; this has no effect on binding, since
        // all the fields are set afterwards.
        ScreenInfoVO.FilterItem vo = datas.get(position);
        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.item_star_teacherfilter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.starText.setText(vo.name);

        // When desc is empty the price hint is hidden with INVISIBLE, not GONE, so the row keeps
        // the same layout as rows that do show a price.
        if(!StringUtil.isEmpty(vo.desc)){
            viewHolder.priceText.setVisibility(View.VISIBLE);
            viewHolder.priceText.setText(vo.desc);
        } else {
            viewHolder.priceText.setVisibility(View.INVISIBLE);
        }

        // Each branch resets the color and check image, because recycled rows keep whatever state
        // they were last given.
        if(vo.value == selectedIndex){
            viewHolder.updateState(true,context);
        } else {
            viewHolder.updateState(false,context);
        }

        // The click listener is re-created on each bind so that it captures the current position,
        // not the position of the row this view first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.listener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    static class ViewHolder {
        TextView starText;
        TextView priceText;
        ImageView hookImage;

        public ViewHolder(View view){
            this.starText = (TextView)view.findViewById(R.id.tv_star);
            this.priceText =(TextView)view.findViewById(R.id.tv_starPrice);
            this.hookImage = (ImageView)view.findViewById(R.id.iv_hook);
        }

        public void updateState(boolean isSelected, Context context){
            if(isSelected){
                starText.setTextColor(context.getResources().getColor(R.color.color_2897f2));
                hookImage.setVisibility(View.VISIBLE);
            } else {
                starText.setTextColor(context.getResources().getColor(R.color.color_55));
                hookImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
