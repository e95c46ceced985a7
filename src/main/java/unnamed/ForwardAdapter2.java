/*
 * Shows contacts as rows with a nickname, a flag set by VerifiedFlagHelper, an avatar and, when a
 * search match is present, a labelled line with the matched part coloured red. getView binds each
 * item from the shared ConnectVO list, reusing row views through ForwardHolder. A tap on a row
 * passes only the item to the ForwardListener. highlight builds the coloured text, and loadAvatar
 * either sets the default avatar or requests a thumbnail from the async image engine.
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

public class ForwardAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller by reference and read directly by getCount, so it must not be null.
	 */
	private ArrayList<ConnectVO> conversations;
	private ListView listView;
	private ForwardListener listener;
	
	public ForwardAdapter2(Context context, ArrayList<ConnectVO> connectVOs,ListView listview,ForwardListener listener) {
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
		// Ids are plain positions and shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ForwardHolder forwardHolder;
		// Inflation and view lookup happen only for new rows; recycled rows get their holder back
		// from the tag.
		if(convertView == null) {
			forwardHolder = new ForwardHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_forward, null);
			forwardHolder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_forward_ll);
			forwardHolder.headImage = (RoundAngleImageView) convertView.findViewById(R.id.list_item_forward_iv_head);
			forwardHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_forward_tv_name);
			forwardHolder.contentText = (TextView) convertView.findViewById(R.id.list_item_forward_tv_containcontent);
			convertView.setTag(forwardHolder);
		} else {
			forwardHolder = (ForwardHolder) convertView.getTag();
		}
		if(conversations!=null&&conversations.size()>0) {
			ConnectVO conversationVO = conversations.get(position);
			// A recycled row may still hold the previous item's match line, so it is hidden and
			// emptied before any new text is appended.
			forwardHolder.contentText.setVisibility(View.GONE);
			forwardHolder.contentText.setText("");
			if(!StringUtil.isEmpty(conversationVO.content)&&!StringUtil.isEmpty(conversationVO.containContent)){
				if(conversationVO.containType==1){// 备注
					forwardHolder.contentText.setVisibility(View.VISIBLE);
					// Example: type 1, content "Tom Lee", containContent "Lee" gives "备注：Tom Lee",
					// where indexOf finds 7 and indices 7 to 10 are coloured.
					SpannableString s = highlight("备注：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentText.append(s);
				} else if(conversationVO.containType==2){// 备注全拼
					SpannableString s = highlight("备注全拼：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentText.append(s);
					forwardHolder.contentText.setVisibility(View.VISIBLE);
				} else if(conversationVO.containType==3){// 姓名
					SpannableString s = highlight("姓名：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentText.append(s);
					forwardHolder.contentText.setVisibility(View.VISIBLE);
				} else if(conversationVO.containType==4){// 姓名全拼
					SpannableString s = highlight("姓名全拼：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentText.append(s);
					forwardHolder.contentText.setVisibility(View.VISIBLE);
				} else if(conversationVO.containType==5){// 电话
					SpannableString s = highlight("电话：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentText.append(s);
					forwardHolder.contentText.setVisibility(View.VISIBLE);
				}
			}
			forwardHolder.nameText.setText(conversationVO.nickName);
			// Runs after setText, on every bind, with the current item's userType and isAuthened
			// applied to the name view.
			VerifiedFlagHelper.applyUserFlag(conversationVO.userType, conversationVO.isAuthened, forwardHolder.nameText);
			loadAvatar(forwardHolder.headImage, conversationVO.headIcon);
			
		}
		// Rebinding sets a fresh listener so the captured position matches the item the recycled
		// view now shows.
		forwardHolder.layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(conversations!=null&&conversations.size()>0) {
					ConnectVO conversationVO = conversations.get(position);
					if(conversationVO != null){
						if(listener!=null) {
							// Unlike a row tap in a list with selection, only the item is passed,
							// not its position.
							listener.forward(conversationVO);
						}
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the row's child views so lookups happen once per inflated row.
	 */
	class ForwardHolder {
		LinearLayout layout;
		RoundAngleImageView headImage;
		TextView nameText;
		TextView contentText;
	}
	
	/**
	 * Colors the first occurrence of keyword inside text. keyword must occur in text. If it does not,
	 * indexOf gives -1 and that becomes the span start. Example: "备注：Tom" with "To" colors indices
	 * 3 to 5.
	 */
	public SpannableString highlight(String text,String keyword){
		int start = text.indexOf(keyword);
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_red)), start,
				start + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	/**
	 * With no path the default bitmap is set at once. Otherwise a 100x100 thumbnail is requested
	 * through the engine, which needs context to be a BaseActivity for its bLoadingLvImage flag.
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
	 * Receives the item whose row was tapped, on the UI thread.
	 */
	public interface ForwardListener{
		public void forward(ConnectVO conversationVO);
	}
	
}
