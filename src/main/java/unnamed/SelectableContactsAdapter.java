/*
 * Shows a mixed list of letter headers (String entries) and contacts (ContactsVO entries) in a
 * PullListView, optionally as a selection list. When fromType is 1, each contact row shows a
 * select icon whose image is chosen by checking the contact's id against the members and
 * selectList id lists. Both lists hold ids as strings and are read at each bind, so after a caller
 * changes them and notifies the adapter, the rows are redrawn to match.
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
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class SelectableContactsAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Object> items = new ArrayList<Object>();
	private PullListView listView;
	private int fromType = 0; //默认为普通列表.
	private ArrayList<String> selectList;
	private ArrayList<String> members;
	
	/**
	 * Plain list mode: fromType stays 0 and both id lists stay null, so the select icon is hidden.
	 */
	public SelectableContactsAdapter(Context context, PullListView listView, ArrayList<Object> items) {
		this.items = items;
		this.context = context;
		this.listView = listView;
	}
	
	
	/**
	 * A fromType of 1 turns on the selection display; members and selectList may be null or empty,
	 * in which case every contact shows as unchecked.
	 */
	public SelectableContactsAdapter(Context context, PullListView listView, ArrayList<Object> items, int fromType, ArrayList<String> selectList, ArrayList<String> members) {
		this.items = items;
		this.context = context;
		this.listView = listView;
		this.selectList = selectList;
		this.fromType = fromType;
		this.members = members;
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
	 * A String entry is a letter header (type 0); any other entry is treated as a contact (type
	 * 1).
	 */
	@Override
	public int getItemViewType(int position) {
		Object val = items.get(position);
		return val instanceof String ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position); 
		Object val = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = View.inflate(context, R.layout.item_list_contacts_letter, null);
				holder.letterView = (TextView) convertView.findViewById(R.id.tv_letter);
				break;
			case 1:
				convertView = View.inflate(context, R.layout.item_list_contacts_second, null);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.roleView = (TextView) convertView.findViewById(R.id.tv_role);
				holder.gradeView = (TextView) convertView.findViewById(R.id.tv_grade);
				holder.schoolView = (TextView) convertView.findViewById(R.id.tv_school);
				holder.avatarView = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
				holder.typeIconView = (ImageView) convertView.findViewById(R.id.iv_typeIconUrl);
				break;
			}
			convertView.setTag(holder);
		}
		
		holder = (ViewHolder) convertView.getTag();
		switch (type) {
		case 0:
			holder.letterView.setText((String) val);
			break;
		case 1:
			ContactsVO uio = (ContactsVO) val;
			if (uio != null) {
				// The flag helper runs after the name is set, because it is given the title view
				// together with the user type and authentication state.
				holder.titleView.setText(uio.userName);
				// 加V标签
				VerifiedFlagHelper.applyUserFlag(uio.userType, uio.isAuthened,
						holder.titleView);
				holder.roleView.setText(uio.callName);
				holder.gradeView.setText(uio.grade);
				holder.schoolView.setText(uio.school);
				
				
				BaseActivity ba = ((BaseActivity) context);
				
				// The avatar uses a 100 by 100 thumbnail URL drawn as a circle; the type icon is
				// always made invisible, which keeps its space in the row.
				AsyncImgLoadEngine.getInstance().displayCircleImage(BitmapUtil.getThumbnailUrl(uio.userHeadPic, 100,100),
						(ImageView) holder.avatarView, ba.bLoadingLvImage,
						MyApplication.getInstance().getDefaultAvatar(), false);
				holder.typeIconView.setVisibility(View.INVISIBLE);
			}
			
			
			// 选择列表增加状态显示.
			if(fromType == 1){
				// Icons start as uncheck. An id found in members shows notcheck and takes priority
				// over selectList; otherwise an id in selectList shows check. Ids are compared as
				// "" + contactsId, so id 42 in both lists gives notcheck.
				holder.selectIcon.setVisibility(View.VISIBLE);
				holder.selectIcon.setImageResource(R.drawable.uncheck);
				if(members != null && members.size() > 0 && members.contains("" + uio.contactsId)){
					holder.selectIcon.setImageResource(R.drawable.notcheck);
				}
				else if(selectList != null && selectList.size() > 0 && selectList.contains("" + uio.contactsId)){
					holder.selectIcon.setImageResource(R.drawable.check);
				}
			}
			else{
				// Any fromType other than 1 hides the icon.
				holder.selectIcon.setVisibility(View.GONE);
			}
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
		public RoundAngleImageView avatarView;
		public ImageView typeIconView;
		
		// 选择列表
		public ImageView selectIcon;
	}
}
