/*
 * Backs a grid that shows either cities or grades as selectable cells, switched by the public mode
 * field. getCount, getItem and getView all read mode, so they must see the same value during one
 * layout pass. The grid picks up a change of mode only once it re-queries the adapter. Each cell's
 * style comes from the item's isSelect flag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 城市和年级gridview适配器
 */
public class GradeCityAdapter extends BaseAdapter {

    private ArrayList<CityVO> cities;
    private ArrayList<CityVO.Grade> grades;

    private Context context;

    /**
     * 0表示city，1表示grade
     */
    public int mode;

    /**
     * Stores both lists as given. Only the list for the current mode is read, and that list must
     * be non-null.
     */
    public GradeCityAdapter(Context context, ArrayList<CityVO> cityVOs, ArrayList<CityVO.Grade> gradeVOs) {
        this.context = context;
        this.cities = cityVOs;
        this.grades = gradeVOs;
    }

    @Override
    public int getCount() {
        // Any mode other than 0, not only 1, selects the grade list.
        return mode == 0?cities.size():grades.size();
    }

    @Override
    public Object getItem(int position) {
        return mode == 0 ? cities.get(position) : grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeCityHolder holder;
        if (convertView == null) {
            holder = new GradeCityHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_gradeorcity, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_cityorgrade);
            convertView.setTag(holder);
        } else {
            holder = (GradeCityHolder) convertView.getTag();
        }

        if (mode == 0) {
            // Both branches set the background and the text colour, so a recycled cell never keeps
            // the selected look of a previous item.
            if (cities.get(position).isSelect) {
                holder.nameText.setBackgroundResource(R.drawable.kuang3);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.nameText.setBackgroundResource(R.drawable.border_dd);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.color_55));
            }
            holder.nameText.setText(cities.get(position).cityName);
        } else {
            if (grades.get(position).isSelect) {
                holder.nameText.setBackgroundResource(R.drawable.kuang3);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.nameText.setBackgroundResource(R.drawable.border_dd);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.color_55));
            }
            holder.nameText.setText(grades.get(position).gradeName);
        }

        return convertView;
    }

    class GradeCityHolder {
        TextView nameText;
    }
}
