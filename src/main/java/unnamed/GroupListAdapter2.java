package unnamed;

import android.content.Context;

import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

/**
 * GroupListAdapter for a PullListView: same rows, built on the pull list's inner ListView.
 */
public class GroupListAdapter2 extends GroupListAdapter {

	public GroupListAdapter2(Context context, PullListView listView, ArrayList<GroupVO> groups) {
		super(context, groups, listView.lv);
	}
}
