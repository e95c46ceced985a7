/*
 * Shows contacts in a PullListView, each row with name, call name, grade, school, a round avatar
 * and an optional type icon. getView reuses rows through a ViewHolder stored in the view's tag and
 * loads both images through the shared image loader.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<ContactsVO> contacts;
	private PullListView listView;
	
	
	
	public ContactsAdapter(Context context, PullListView listView, ArrayList<ContactsVO> contacts) {
		this.contacts = contacts;
		this.context = context;
		this.listView = listView;
	}
	
	

	@Override
	public int getCount() {
		// Counts the backing list directly, so changes made to that list appear once the adapter
		// is notified.
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Typed accessor used by getItem and getView; an out-of-range position throws from the list.
	 */
	public ContactsVO getContact(int position) {
		return contacts.get(position);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsVO uio = getContact(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_list_contacts, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.roleView = (TextView) convertView.findViewById(R.id.tv_role);
			holder.gradeView = (TextView) convertView.findViewById(R.id.tv_grade);
			holder.schoolView = (TextView) convertView.findViewById(R.id.tv_school);
			holder.avatarView = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			holder.typeIconView = (ImageView) convertView.findViewById(R.id.iv_typeIconUrl);
			convertView.setTag(holder);
		}
		
		// The holder is read from the tag on both paths, so a fresh row and a recycled row are
		// filled the same way.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.titleView.setText(uio.userName);
		holder.roleView.setText(uio.callName);
		holder.gradeView.setText(uio.grade);
		holder.schoolView.setText(uio.school);
		
		// Requires the context to be a BaseActivity; its bLoadingLvImage flag is passed to each
		// image load.
		BaseActivity ba = ((BaseActivity) context);
		
		AsyncImgLoadEngine.getInstance().displayCircleImage(uio.userHeadPic,
				(ImageView) holder.avatarView, ba.bLoadingLvImage,
				MyApplication.getInstance().getDefaultAvatar(), false);
		// An empty icon URL hides the icon so a recycled row does not keep an old one; otherwise
		// the icon is loaded, passing the default avatar, and made visible.
		if(StringUtil.isEmpty(uio.typeIconUrl)){
			holder.typeIconView.setVisibility(View.GONE);
		}else{
			AsyncImgLoadEngine.getInstance().displayImage(uio.typeIconUrl,
					holder.typeIconView, listView, ba.bLoadingLvImage,
					false, MyApplication.getInstance()
							.getDefaultAvatar());
			holder.typeIconView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	
	
	
	public static class ViewHolder {
		public TextView titleView;
		public TextView roleView;
		public TextView gradeView;
		public TextView schoolView;
		public RoundAngleImageView avatarView;
		public ImageView typeIconView;
	}
}
