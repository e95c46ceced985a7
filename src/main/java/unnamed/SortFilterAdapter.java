/*
 * Shows sort options as rows, each with a name and a hint. Every row whose item value equals the
 * stored selected index gets a highlight color and a visible check image. Callers supply the items
 * with setData and the selection with setSelectedIndex; neither setter refreshes the list, and the
 * list is kept by reference. A tap on a row goes by position to the listener if one is set, and
 * the adapter does not change the selection itself.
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

public class SortFilterAdapter extends BaseAdapter {
    Context context;
    private ArrayList<ScreenInfoVO.FilterItem> datas;
    /**
     * Matched against each item's value field, not its position. For example, with 2 selected, the
     * row at position 0 is highlighted only if its item's value is 2. The default 0 selects items
     * whose value is 0.
     */
    private int selectedIndex = 0;
    private OnItemClickListener listener;

    public SortFilterAdapter(Context context) {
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
        // Reads the list given to setData, so setData has to run before the list view first asks
        // for the count.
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
        ViewHolder viewHolder = null;
        if (convertView == null){
            // The holder is kept in the view's tag, so a recycled row skips the findViewById
            // lookups.
            convertView = View.inflate(context, R.layout.item_sort_teacherfilter,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        ScreenInfoVO.FilterItem vo = datas.get(position);
        viewHolder.sortText.setText(vo.name);
        viewHolder.hintText.setText(vo.desc);

        // Both branches set the state because a recycled row still carries the look of the item it
        // showed before.
        if(vo.value == selectedIndex) {
            viewHolder.updateState(true, context);
        } else {
            viewHolder.updateState(false, context);
        }

        // A fresh listener is attached on every bind, so the captured position always matches the
        // item now shown in this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder {
        TextView sortText;
        TextView hintText;
        ImageView hookImage;

        public ViewHolder(View view){
            this.sortText = (TextView)view.findViewById(R.id.tv_sort);
            this.hintText = (TextView)view.findViewById(R.id.tv_sortHint);
            this.hookImage = (ImageView)view.findViewById(R.id.iv_hook);
        }

        public void updateState(boolean select, Context context){
            if(select){
                sortText.setTextColor(context.getResources().getColor(R.color.color_2897f2));
                hookImage.setVisibility(View.VISIBLE);
            } else {
                sortText.setTextColor(context.getResources().getColor(R.color.color_55));
                hookImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
