package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.message.NewChatEntryActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.MsgHistoryVO;
import com.galravo.enjoystudy.vo.MsgUserVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息: the chat conversations of the logged-in user, latest first. A row shows the contact or
 * group, the last message and the unread count; tapping it opens the chat. The title bar's right
 * button (发起聊天) opens NewChatEntryActivity.
 */
public class CircleFragment extends BaseFragment {

	private ListView listView;
	private View emptyView;
	private List<MsgHistoryVO> conversations = new ArrayList<MsgHistoryVO>();
	private ConversationAdapter adapter = new ConversationAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setNaviHeadTitle("消息");
		setNaviLeftBackButton();
		setNaviRightButton("发起聊天");
		listView = (ListView) getView().findViewById(R.id.lv_conversation);
		emptyView = getView().findViewById(R.id.tv_empty);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityLauncher.openChatFromConversation(activity, conversations.get(position).conversationVO, -1);
			}
		});
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		startActivity(new Intent(activity, NewChatEntryActivity.class));
	}

	/**
	 * Read again on every return, so messages read or received meanwhile show.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadConversations();
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void loadConversations() {
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// A conversation without messages has no last message to show or sort by.
			if (conversation.getAllMessages().size() == 0) {
				continue;
			}
			MsgHistoryVO vo = new MsgHistoryVO(conversation);
			vo.msgUserVO = new MsgUserVO();
			ChatUtils.fillConversationUser(activity, conversation, vo.msgUserVO);
			if (!conversation.isGroup() && StringUtil.isEmpty(vo.msgUserVO.name)) {
				fetchPeer(conversation.getUserName(), vo.msgUserVO);
			}
			vo.msgUserVO.msgTime = DateFormatter.formatTime(conversation.getLastMessage().getMsgTime());
			conversations.add(vo);
		}
		Collections.sort(conversations, new Comparator<MsgHistoryVO>() {
			@Override
			public int compare(MsgHistoryVO vo1, MsgHistoryVO vo2) {
				long time1 = vo1.conversationVO.getLastMessage().getMsgTime();
				long time2 = vo2.conversationVO.getLastMessage().getMsgTime();
				return time1 == time2 ? 0 : (time2 > time1 ? 1 : -1);
			}
		});
	}

	/**
	 * A peer whose chat was never opened is not in the chat database: looked up as the chat screen
	 * looks up a contact it doesn't know yet (which stores it), and the row redrawn.
	 */
	private void fetchPeer(String userId, final MsgUserVO user) {
		ChatUtils.fetchContactInfo(ba, userId, 0, new ChatUtils.RequestOverHandler() {
			@Override
			public void onRequestOver(Object connect) {
				user.name = ((ConnectVO) connect).nickName;
				user.url = ((ConnectVO) connect).headIcon;
				adapter.notifyDataSetChanged();
			}
		});
	}

	class ConversationAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_conversation, parent, false);
			}
			MsgHistoryVO vo = conversations.get(position);
			MsgUserVO user = vo.msgUserVO;
			ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			AsyncImgLoadEngine.getInstance().loadImage(user.url, avatar, R.drawable.default_avatar, null);
			// Until a group is stored (or a peer's lookup answers) the chat id is the only name there is.
			((TextView) convertView.findViewById(R.id.tv_name)).setText(StringUtil.isEmpty(user.name) ? vo.conversationVO.getUserName() : user.name);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(user.msgTime);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(user.msgContent);
			TextView unread = (TextView) convertView.findViewById(R.id.tv_unread);
			int unreadCount = vo.conversationVO.getUnreadMsgCount();
			unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(unreadCount));
			return convertView;
		}
	}
}
