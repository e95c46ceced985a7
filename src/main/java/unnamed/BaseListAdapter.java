/*
 * Base list adapter that builds each row from an item of type T with a view holder of type T1, and
 * reuses recycled row views through the view tag. getView calls createViewHolder, createItemView
 * and initItemView only for a freshly created row, then calls bindItemView for every row, new or
 * recycled.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

public abstract class BaseListAdapter<T, T1> extends BaseAdapter {

    protected Context context;
    /**
     * Read directly by getCount, getItem and getView, so anyone who replaces or edits this list
     * must then call notifyDataSetChanged.
     */
    public ArrayList<T> items;
    protected PullListView listView;

    protected boolean isBackgroundEnabled() {
        return true;
    }

    public BaseListAdapter() {

    }

    public BaseListAdapter(Context context, ArrayList<T> baseVOs, PullListView listview) {
        this.items = baseVOs;
        this.context = context;
        listView=listview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T baseVO = items.get(position);
        T1 viewholder;
        if (convertView == null) {
            viewholder = createViewHolder(baseVO);
            convertView = createItemView(context, baseVO);
            initItemView(viewholder, convertView, baseVO);
            // Returning false from isBackgroundEnabled paints new rows white; recycled rows keep
            // the background set when they were created.
            if (!isBackgroundEnabled())
                convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            convertView.setTag(viewholder);
        } else {
            // Relies on the holder stored in the tag when the row was first created.
            viewholder = (T1) convertView.getTag();
        }
        bindItemView(viewholder, baseVO, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    protected abstract T1 createViewHolder(T baseVO);

    protected abstract View createItemView(Context context, T baseVO);

    protected abstract void initItemView(T1 viewHolder, View convertView, T baseVO);

    protected abstract void bindItemView(T1 viewHolder, T baseVO, int position);
}
