/*
 * Shows an alphabetic contact list in a PullListView whose items mix String entries, drawn as
 * letter headers, with ContactsVO entries, drawn as contact rows. The class of each entry picks
 * one of two view types, and getView inflates and fills the matching layout through a shared
 * ViewHolder.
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
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class MixedContactsAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Object> items = new ArrayList<Object>();
	private PullListView listView;
	
	
	
	public MixedContactsAdapter(Context context, PullListView listView, ArrayList<Object> items) {
		this.items = items;
		this.context = context;
		this.listView = listView;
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
		return position;
	}
	
	/**
	 * Type 0 is any String; everything else is type 1 and is later cast to ContactsVO, so the list
	 * may hold only those two kinds. Example: ["A", contact, contact, "B"] gives types 0, 1, 1, 0.
	 */
	@Override
	public int getItemViewType(int position) {
		Object val = items.get(position);
		return val instanceof String ? 0 : 1;
	}
	
	/**
	 * Two view types make the ListView hand back only a convertView of the same type, so the
	 * holder read from the tag always has the fields that type sets.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position); 
		Object val = getItem(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = View.inflate(context, R.layout.item_list_contacts_letter, null);
				holder.letterView = (TextView) convertView.findViewById(R.id.tv_letter);
				break;
			case 1:
				convertView = View.inflate(context, R.layout.item_list_contacts, null);
				
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.roleView = (TextView) convertView.findViewById(R.id.tv_role);
				holder.gradeView = (TextView) convertView.findViewById(R.id.tv_grade);
				holder.schoolView = (TextView) convertView.findViewById(R.id.tv_school);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
				break;
			}
			convertView.setTag(holder);
		}
		
		// Only the fields set at inflation for this type are non-null, which is why filling
		// switches on the same type.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		switch (type) {
		case 0:
			holder.letterView.setText((String) val);
			break;
		case 1:
			ContactsVO uio = (ContactsVO) val;
			
			holder.titleView.setText(uio.userName);
			holder.roleView.setText(uio.callName);
			holder.gradeView.setText(uio.grade);
			holder.schoolView.setText(uio.school);
			
			// Requires the context to be a BaseActivity; the avatar is loaded as a plain image,
			// passing the list view and the default avatar.
			BaseActivity ba = ((BaseActivity) context);
			
			AsyncImgLoadEngine.getInstance().displayImage(uio.userHeadPic,
					holder.iconView, listView, ba.bLoadingLvImage,
					false, MyApplication.getInstance()
							.getDefaultAvatar());
			break;
		}
		return convertView;
	}
	
	
	
	
	public static class ViewHolder {
		public TextView letterView;
		
		public TextView titleView;
		public TextView roleView;
		public TextView gradeView;
		public TextView schoolView;
		public ImageView iconView;
	}
}
