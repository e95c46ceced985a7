/*
 * Binds a list of GroupVO entries to list rows, one row per group, showing a round avatar
 * thumbnail, the group name and its member count. getView inflates a row only when no recycled
 * view is offered, caching its three child views in a GroupListViewHolder stored as the view's
 * tag, then fills them from the group at that position. The context passed in must be a
 * BaseActivity, because getView casts it to read bLoadingLvImage for the image loader.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
	private Context context;
	private ListView listView;

	private ArrayList<GroupVO> groups;

	public GroupListAdapter(Context context, ArrayList<GroupVO> conversations, ListView listview) {
        this.context = context;
        this.groups = conversations;
		this.listView = listview;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupListViewHolder groupListHodler = null;
        if (convertView == null) {
            groupListHodler = new GroupListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_grouplist, null);
            groupListHodler.countView = (TextView) convertView.findViewById(R.id.item_list_grouoplist_tv_count);
            groupListHodler.avatarView = (RoundAngleImageView) convertView.findViewById(R.id.list_item_grouplist_iv_head);
            groupListHodler.nameView = (TextView) convertView.findViewById(R.id.list_item_grouplist_tv_name);
            convertView.setTag(groupListHodler);
        } else {
            groupListHodler = (GroupListViewHolder) convertView.getTag();
        }

        // Rows for a null group are returned without being filled.
        if (null != groups && groups.size() > 0) {
			GroupVO vo = groups.get(position);
			if (null != vo) {
				// Builds a 100 by 100 thumbnail URL from groupImg and shows it as a circle,
				// falling back to the application's default avatar; the BaseActivity cast throws
				// ClassCastException for any other Context.
				AsyncImgLoadEngine.getInstance().displayCircleImage(BitmapUtil.getThumbnailUrl(vo.groupImg, 100, 100), groupListHodler.avatarView, Boolean.valueOf(((BaseActivity) context).bLoadingLvImage),
						MyApplication.getInstance().getDefaultAvatar(), Boolean.valueOf(false));
				groupListHodler.nameView.setText(vo.groupName);
				// The parentheses are full-width characters, so userCount 12 shows as （12）; a
				// count of zero or below hides the view instead.
				groupListHodler.countView.setText("（" + vo.userCount + "）");
				if (vo.userCount > 0) {
					groupListHodler.countView.setVisibility(View.VISIBLE);
				} else {
					groupListHodler.countView.setVisibility(View.GONE);
				}
			}
		}
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    class GroupListViewHolder {
        RoundAngleImageView avatarView;
        TextView nameView;
        TextView countView;

    }
}
