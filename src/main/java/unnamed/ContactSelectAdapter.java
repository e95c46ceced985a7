/*
 * Renders ConnectVO contacts as selectable rows with a section title, a round avatar, a check icon
 * and a name. In contact list mode, a row can also show a line naming which field matched a
 * search, with the matched text highlighted. The public isContactListMode flag switches both the
 * title rule and the match line; it is read at bind time, so rows already bound keep their old
 * look until they are bound again. Taps go to the OnContactClickListener with the contact and its
 * position, and the adapter never changes isCheck itself. The context must be a BaseActivity
 * whenever an avatar URL is present, because loadAvatar casts it.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class ContactSelectAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<ConnectVO> contacts;
	private ListView listView;
	private OnContactClickListener itemClickListener;
	/**
	 * Read on every bind. When true, a single title sits over position 0 and the match line is
	 * enabled; when false, each contact's isShowTitle and firstChar decide its title.
	 */
	public boolean isContactListMode;

	public ContactSelectAdapter(Context context, ArrayList<ConnectVO> contactVOs, ListView listview, OnContactClickListener listener) {
		this.context = context;
		this.contacts = contactVOs;
		this.listView = listview;
		this.itemClickListener = listener;
	}

	public int getCount() {
		return contacts.size();
		
	}

	public Object getItem(int item) {
		return contacts.get(item);

	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ContactHolder selectContactListHolder;

		if (convertView == null) {
			selectContactListHolder = new ContactHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_selectcontactlist, null);

			selectContactListHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_selectcontactlist_rl);
			selectContactListHolder.checkIcon = (ImageView) convertView.findViewById(R.id.list_item_selectcontactlist_iv_check);
			selectContactListHolder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.list_item_selectcontactlist_iv_head);
			selectContactListHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_selectcontactlist_tv_name);
			selectContactListHolder.titleText = (TextView) convertView.findViewById(R.id.list_item_selectcontactlist_tv);
			selectContactListHolder.contentText = (TextView) convertView.findViewById(R.id.list_item_selectcontactlist_tv_content);
			

			convertView.setTag(selectContactListHolder);
		} else {
			selectContactListHolder = (ContactHolder) convertView.getTag();
		}

		if (contacts != null && contacts.size() > 0) {
			final ConnectVO connectVO = contacts.get(position);

			if (connectVO != null) {
				//正常的控制是否显示Title，联系人列表的显示“联系人”作为Title
				if(isContactListMode){
					if(position == 0){
						selectContactListHolder.titleText.setText("联系人");
						selectContactListHolder.titleText.setVisibility(View.VISIBLE);
					}else{
						selectContactListHolder.titleText.setVisibility(View.GONE);
					}
				}else{
					if(connectVO.isShowTitle == 1){
						selectContactListHolder.titleText.setText(connectVO.firstChar);
						selectContactListHolder.titleText.setVisibility(View.VISIBLE);
					}else{
						selectContactListHolder.titleText.setVisibility(View.GONE);
					}
				}

				loadAvatar(selectContactListHolder.avatar, connectVO.headIcon);
				// The check icon mirrors isCheck each time the row is bound, so toggling it shows
				// only after the caller changes the flag and the row is bound again.
				if (connectVO.isCheck) {// 选中后状态的变化
					
					selectContactListHolder.checkIcon.setImageResource(R.drawable.deletemember_check);
				} else {// 未选中的状态
					
					selectContactListHolder.checkIcon.setImageResource(R.drawable.deletemember_uncheck);
				}
				selectContactListHolder.nameText.setText(connectVO.nickName);
				// The match line is cleared and hidden first, because append below adds to any
				// existing text and a recycled row would otherwise keep the previous contact's
				// line.
				selectContactListHolder.contentText.setVisibility(View.GONE);
				selectContactListHolder.contentText.setText("");
				SpannableString spannableString;
				// The line shows only when both the content and the matched substring are
				// non-empty. containType picks the label placed before the content, and any value
				// outside 1 to 5 leaves the line hidden.
				if(isContactListMode && !StringUtil.isEmpty(connectVO.content) && !StringUtil.isEmpty(connectVO.containContent)){
					if(connectVO.containType == 1){//备注
						selectContactListHolder.contentText.setVisibility(View.VISIBLE);
						spannableString = buildHighlightedText("备注："+connectVO.content, connectVO.containContent);
						selectContactListHolder.contentText.append(spannableString);
					}else if(connectVO.containType == 2){//备注全拼
						spannableString = buildHighlightedText("备注全拼："+connectVO.content, connectVO.containContent);
						selectContactListHolder.contentText.append(spannableString);
						selectContactListHolder.contentText.setVisibility(View.VISIBLE);
					}else if(connectVO.containType == 3){//姓名
						spannableString = buildHighlightedText("姓名："+connectVO.content, connectVO.containContent);
						selectContactListHolder.contentText.append(spannableString);
						selectContactListHolder.contentText.setVisibility(View.VISIBLE);
					}else if(connectVO.containType == 4){//姓名全拼
						spannableString = buildHighlightedText("姓名全拼："+connectVO.content, connectVO.containContent);
						selectContactListHolder.contentText.append(spannableString);
						selectContactListHolder.contentText.setVisibility(View.VISIBLE);
					}else if(connectVO.containType == 5){//电话
						spannableString = buildHighlightedText("电话："+connectVO.content, connectVO.containContent);
						selectContactListHolder.contentText.append(spannableString);
						selectContactListHolder.contentText.setVisibility(View.VISIBLE);
					}
				}
			}

			// The listener is replaced on every bind so that it captures this row's contact and
			// position. A null contact or a missing listener makes the tap do nothing.
			selectContactListHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(connectVO != null && itemClickListener != null){
						itemClickListener.onContactClick(connectVO,position);
					}
				}
			});
			
		}				

		return convertView;
	}
	
	class ContactHolder {
		ImageView checkIcon;
		RoundAngleImageView avatar;
		TextView nameText;
		TextView contentText;
		TextView titleText;
		RelativeLayout rootLayout;
	}
	
	/**
	 * Receives the tapped contact together with its row position in the list.
	 */
	public interface OnContactClickListener{
		public void onContactClick(ConnectVO connectVO, int position);
	}
	/**
	 * Colours the first occurrence of targetString inside fullString with the blue colour
	 * resource; for "ab-xyz" with target "xy", the span covers indices 3 to 5. The target must
	 * occur in fullString, because its index is used directly as the span start.
	 */
	public SpannableString buildHighlightedText(String fullString,
			String targetString) {

		int start = fullString.indexOf(targetString);
		SpannableString spannableString = new SpannableString(fullString);
		spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start,
				start + targetString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	/**
	 * An empty URL sets the default avatar at once; otherwise a 100 by 100 round thumbnail loads,
	 * with the default avatar as its fallback.
	 */
	private void loadAvatar(ImageView ivAvatar, String avatorUrl){
		if(StringUtil.isEmpty(avatorUrl)){
			ivAvatar.setImageBitmap(MyApplication.getInstance().getDefaultAvatar());
		}else {
			AsyncImgLoadEngine.getInstance().displayCircleImage(BitmapUtil.getThumbnailUrl(avatorUrl,100,100), ivAvatar, ((BaseActivity)context).bLoadingLvImage, MyApplication.getInstance().getDefaultAvatar(), false);
		}
	}
}
