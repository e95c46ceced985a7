/*
 * Lists conversations as forwarding targets, each row showing an optional section title, a name, a
 * round avatar and, when match data is present, a labelled line with the matched part colored.
 * Tapping a row passes its conversation to the OnForwardListener given at construction. getView
 * builds or reuses a ForwardHolder and fills it from the conversation at that position, and
 * highlightMatch builds the colored text for the match line.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.ConversationVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class ForwardAdapter extends BaseAdapter {

	private Context context;
	private ListView listView;
	private ArrayList<ConversationVO> conversations;
	private OnForwardListener listener;

	public ForwardAdapter(Context context, ArrayList<ConversationVO> conversations, ListView listview, OnForwardListener listener) {
		this.context = context;
		this.conversations = conversations;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ForwardHolder forwardHolder;
		if (convertView == null) {
			forwardHolder = new ForwardHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_forward, null);
			forwardHolder.container = (LinearLayout) convertView.findViewById(R.id.list_item_forward_ll);
			forwardHolder.textView = (TextView) convertView.findViewById(R.id.list_item_forward_tv);
			forwardHolder.avatarView = (RoundAngleImageView) convertView.findViewById(R.id.list_item_forward_iv_head);
			forwardHolder.nameView = (TextView) convertView.findViewById(R.id.list_item_forward_tv_name);
			forwardHolder.contentView = (TextView) convertView.findViewById(R.id.list_item_forward_tv_containcontent);
			convertView.setTag(forwardHolder);
		} else {
			forwardHolder = (ForwardHolder) convertView.getTag();
		}
		if (conversations != null && conversations.size() > 0) {
			ConversationVO conversationVO = conversations.get(position);
			
			// Only an isShowTitle of 1 shows the title; any other value hides it, so a recycled
			// row never keeps a stale title.
			if (conversationVO.isShowTitle == 1) {
				forwardHolder.textView.setText(conversationVO.title);
				forwardHolder.textView.setVisibility(View.VISIBLE);
			} else {
				forwardHolder.textView.setVisibility(View.GONE);
			}
			
			// The line is hidden and cleared by default and shown only when content and
			// containContent are both non-empty and containType is one of the five handled kinds.
			// Clearing matters because the branches below call append, which would otherwise add
			// to a recycled row's old text.
			forwardHolder.contentView.setVisibility(View.GONE);
			forwardHolder.contentView.setText("");// 每次重置文字内容(因为此控件是在绘制item时改变的，此行代码必不可少)
			if (!StringUtil.isEmpty(conversationVO.content) && !StringUtil.isEmpty(conversationVO.containContent)) {
				if (conversationVO.containType == ConversationVO.MEMONAME) {
					forwardHolder.contentView.setVisibility(View.VISIBLE);
					// Each branch puts a field label before content, highlights containContent
					// within the result and appends it; the match is searched in the whole
					// labelled string, label included.
					SpannableString spannableString = highlightMatch("备注：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentView.append(spannableString);
				} else if (conversationVO.containType == ConversationVO.MEMONAMEPY) {
					SpannableString spannableString = highlightMatch("备注全拼：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentView.append(spannableString);
					forwardHolder.contentView.setVisibility(View.VISIBLE);
				} else if (conversationVO.containType == ConversationVO.CONTACTNAME) {
					SpannableString spannableString = highlightMatch("姓名：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentView.append(spannableString);
					forwardHolder.contentView.setVisibility(View.VISIBLE);
				} else if (conversationVO.containType == ConversationVO.CONTACTNAMEPY) {
					SpannableString spannableString = highlightMatch("姓名全拼：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentView.append(spannableString);
					forwardHolder.contentView.setVisibility(View.VISIBLE);
				} else if (conversationVO.containType == ConversationVO.PHONEHIDDEN) {
					SpannableString spannableString = highlightMatch("电话：" + conversationVO.content, conversationVO.containContent);
					forwardHolder.contentView.append(spannableString);
					forwardHolder.contentView.setVisibility(View.VISIBLE);
				}
			}
			
			
			forwardHolder.nameView.setText(conversationVO.name);
			loadAvatar(forwardHolder.avatarView, conversationVO.url);

		}
		// The listener is set on every bind. On a click it re-reads the list at the captured
		// position, so it forwards whatever conversation is there when tapped, and it does nothing
		// if that entry or the listener is null.
		forwardHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(conversations!=null && conversations.size()>0){
					ConversationVO conversationVO = conversations.get(position);
					if(conversationVO!=null){
						if(listener!=null){
							listener.forward(conversationVO);
						}
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Colors the first occurrence of content within text. Example: text "Name: Alice" with content
	 * "li" gives start 7, so characters 7 and 8 are colored. INCLUSIVE_EXCLUSIVE means text
	 * inserted later at the start joins the span, while text inserted at the end does not.
	 */
	public SpannableString highlightMatch(String text, String content) {

		int start = text.indexOf(content);
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), start, start + content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return spannableString;
	}

	public interface OnForwardListener {
		public void forward(ConversationVO conversationVO);
	}

	/**
	 * Caches a row's views; it is stored in the row's tag so recycled rows skip the lookups.
	 */
	class ForwardHolder {
		LinearLayout container;
		TextView textView;
		RoundAngleImageView avatarView;
		TextView nameView;
		TextView contentView;// 包含关键字段
	}

	/**
	 * An empty URL sets the default avatar bitmap directly without a load; otherwise a 100 by 100
	 * thumbnail URL is built and loaded as a circle, passing the default avatar. Requires the
	 * context to be a BaseActivity.
	 */
	private void loadAvatar(ImageView ivAvatar, String url) {
		if (StringUtil.isEmpty(url)) {
			ivAvatar.setImageBitmap(MyApplication.getInstance().getDefaultAvatar());
		} else {
			AsyncImgLoadEngine.getInstance().displayCircleImage(BitmapUtil.getThumbnailUrl(url, 100, 100), ivAvatar, ((BaseActivity) context).bLoadingLvImage,
					 MyApplication.getInstance().getDefaultAvatar(), false);
		}

	}
}
