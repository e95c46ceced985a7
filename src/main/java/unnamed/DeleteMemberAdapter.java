/*
 * Lists contacts as rows with a check mark, a nickname, an avatar and, when the item carries a
 * search match, a labelled line with the matched part coloured red. getView reads each item from
 * the shared ConnectVO list but never changes it. A row tap only hands the item and its position
 * to the DeleteListener given to the constructor. highlight builds the coloured line, and
 * loadAvatar either sets the default avatar or asks the async image engine for a thumbnail tied to
 * the list view passed in.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class DeleteMemberAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, not copied, so changes the caller makes show after notifyDataSetChanged.
	 * It must not be null, since getCount calls size() on it with no check.
	 */
	private ArrayList<ConnectVO> conversations;
	/**
	 * Only passed on to the image engine with each avatar request.
	 */
	private ListView listView;
	private DeleteListener listener;
	
	public DeleteMemberAdapter(Context context, ArrayList<ConnectVO> connectVOs,ListView listview,DeleteListener listener) {
		this.context = context;
		this.conversations = connectVOs;
		this.listView = listview;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeleteMemberHolder mHolder;
		// Rows are recycled: a fresh view is inflated and its children looked up once, and later
		// binds reuse the holder kept in the view's tag.
		if(convertView == null) {
			mHolder = new DeleteMemberHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_deletemember, null);
			mHolder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_deletemember_ll);
			mHolder.checkImage = (ImageView) convertView.findViewById(R.id.list_item_deletemember_iv_check);
			mHolder.headImage = (RoundAngleImageView) convertView.findViewById(R.id.list_item_deletemember_iv_head);
			mHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_deletemember_tv_name);
			mHolder.contentText = (TextView) convertView.findViewById(R.id.list_item_deletemember_tv_containcontent);
			convertView.setTag(mHolder);
		} else {
			mHolder = (DeleteMemberHolder) convertView.getTag();
		}
		
		if(conversations!=null&&conversations.size()>0) {
			ConnectVO conversationVO = conversations.get(position);
			// The image is set both ways on every bind, because a recycled row may still show the
			// previous item's check state.
			if(conversationVO.isCheck){
				mHolder.checkImage.setImageResource(R.drawable.deletemember_check);
			} else {
				mHolder.checkImage.setImageResource(R.drawable.deletemember_uncheck);
			}
			// Clearing the line first matters for recycled rows, and append below then adds to
			// empty text. If either string is empty, or containType is not 1 to 5, the line stays
			// hidden. Example: type 3, content "Lily", containContent "Li" gives "姓名：Lily" with
			// indices 3 to 5 coloured.
			mHolder.contentText.setVisibility(View.GONE);
			mHolder.contentText.setText("");
			if(!StringUtil.isEmpty(conversationVO.content)&&!StringUtil.isEmpty(conversationVO.containContent)){
				if(conversationVO.containType==1){// 备注
					mHolder.contentText.setVisibility(View.VISIBLE);
					SpannableString s = highlight("备注：" + conversationVO.content, conversationVO.containContent);
					mHolder.contentText.append(s);
				} else if(conversationVO.containType==2){// 备注全拼
					SpannableString s = highlight("备注全拼：" + conversationVO.content, conversationVO.containContent);
					mHolder.contentText.append(s);
					mHolder.contentText.setVisibility(View.VISIBLE);
				} else if(conversationVO.containType==3){// 姓名
					SpannableString s = highlight("姓名：" + conversationVO.content, conversationVO.containContent);
					mHolder.contentText.append(s);
					mHolder.contentText.setVisibility(View.VISIBLE);
				} else if(conversationVO.containType==4){// 姓名全拼
					SpannableString s = highlight("姓名全拼：" + conversationVO.content, conversationVO.containContent);
					mHolder.contentText.append(s);
					mHolder.contentText.setVisibility(View.VISIBLE);
				} else if(conversationVO.containType==5){// 电话
					SpannableString s = highlight("电话：" + conversationVO.content, conversationVO.containContent);
					mHolder.contentText.append(s);
					mHolder.contentText.setVisibility(View.VISIBLE);
				}
			}
			mHolder.nameText.setText(conversationVO.nickName);
			loadAvatar(mHolder.headImage, conversationVO.headIcon);
			
		}
		// A new listener replaces the old one on each bind, so the captured position always
		// matches the item this view now shows.
		mHolder.layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(conversations!=null&&conversations.size()>0) {
					ConnectVO conversationVO = conversations.get(position);
					if(conversationVO != null){
						if(listener!=null) {
							// The adapter never flips isCheck itself; the check image only changes
							// if the listener updates the item and the list is rebound.
							listener.delete(conversationVO,position);
						}
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class DeleteMemberHolder {
		LinearLayout layout;
		ImageView checkImage;
		RoundAngleImageView headImage;
		TextView nameText;
		TextView contentText;
	}
	
	/**
	 * Colors the first occurrence of keyword in text. keyword must be present, or the span start is -1.
	 * Example: "电话：138" with "13" colors indices 3 to 5.
	 */
	public SpannableString highlight(String text,String keyword){
		int start = text.indexOf(keyword);
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_red)), start,
				start + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	/**
	 * An empty path sets the default avatar and skips the engine. Otherwise a 100x100 thumbnail
	 * URL is requested, and context is cast to BaseActivity to read bLoadingLvImage, so context
	 * must be a BaseActivity then.
	 */
	private void loadAvatar(ImageView ivAvatar, String path){
		 if(StringUtil.isEmpty(path)) {
			 ivAvatar.setImageBitmap(MyApplication.getInstance().getDefaultAvatar());
			 return;	
		 }
		 AsyncImgLoadEngine.getInstance().displayImage(
	             BitmapUtil.getThumbnailUrl(path,100,100), 
	             ivAvatar, 
	             listView,
	             ((BaseActivity)context).bLoadingLvImage, 
	             false,
	             MyApplication.getInstance().getDefaultAvatar());
	}
	
	/**
	 * Called from the row's click listener, on the UI thread, with the tapped item and its row
	 * position.
	 */
	public interface DeleteListener{
		public void delete(ConnectVO conversationVO,int position);
	}
	
}
