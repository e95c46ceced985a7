/*
 * Adapts a list of User entries whose itemType picks a contact row (0) or a letter row (1), using
 * the hook methods of BaseListAdapter. It also keeps userCopy, a snapshot of items that
 * notifyDataSetChanged refreshes whenever filtering is false.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.User;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseListAdapter<User, UserListAdapter.BaseHolder> {

	private BaseActivity context2;
	
	private boolean filtering = false;
	private List<User> userCopy;
	
	public UserListAdapter(BaseActivity context, ArrayList<User> datas) {
		// The inherited context and context2 both point at the same activity; userCopy starts as a
		// separate list holding the same users.
		this.context = this.context2 = context;
		this.items = datas;
		userCopy = new ArrayList<User>();
		userCopy.addAll(datas);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// While filtering is true the snapshot is left untouched, so it keeps the list as it was
		// before filtering began.
		if (!filtering) {
			userCopy.clear();
			userCopy.addAll(items);
		}
	}

	@Override
	protected BaseHolder createViewHolder(User vo) {
		int type = vo.itemType;
		BaseHolder holder;
		switch (type) {
		case 0:
			holder = new ContactHolder();
			break;
		case 1:
			holder = new LetterHolder();
			break;
		default:
			holder = null;
			break;	
		}
		return holder;
	}

	@Override
	protected void initItemView(BaseHolder viewHolder, View convertView, User vo) {
		int type = vo.itemType;
		switch (type) {
		case 0:
			ContactHolder viewHolderContacts = (ContactHolder) viewHolder;
			viewHolderContacts.avatarView = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			viewHolderContacts.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolderContacts.descView = (TextView) convertView.findViewById(R.id.tv_desc);
			break;
		case 1:
			LetterHolder holderStudent = (LetterHolder)viewHolder;
			holderStudent.layout = (RelativeLayout)convertView.findViewById(R.id.rl_letter);
			holderStudent.letterView = (TextView)convertView.findViewById(R.id.tv_letter);
			break;
		
		}
	}

	@Override
	protected View createItemView(Context c, User vo) {
		View view = null;
		int type = vo.itemType;
		switch (type) {
		case 0:
			view = View.inflate(context, R.layout.item_list_contacts, null);
			break;
		case 1:
			view = View.inflate(context, R.layout.item_list_contacts_letter, null);
			break;
		}
		return view;
	}

	@Override
	protected void bindItemView(BaseHolder viewHolder, User vo, int position) {
	}

	static class ContactHolder extends BaseHolder{
		RoundAngleImageView avatarView;
		TextView titleView;
		TextView descView;

		private ContactHolder() {
		}
	}
	
	static class LetterHolder extends BaseHolder {
		RelativeLayout layout;
		TextView letterView;

		private LetterHolder() {
		}
	}
	
	public static class BaseHolder {
	}



	/**
	 * Returns itemType directly; with a type count of 2, ListView requires the value to be 0 or 1.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).itemType;
	}


	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
}
