/*
 * Turns one chat conversation from EMChatManager into ListView rows. loadMessages wraps each
 * stored EMMessage in an EMMessageSub and parses its "data" JSON attribute into a MsgSelfDefineVO;
 * it drops messages from system senders and payloads meant for another user. getItemViewType maps
 * each message to one of 28 type ids by kind, direction and payload, and createRowView inflates
 * the matching layout. getView fills a ViewHolder once per new row, then on every call rebinds
 * sender info, read acks, the per-kind bind method, the resend tap, the unread hint and the
 * timestamp. SDK callbacks and send-progress Timers touch views only through runOnUiThread, and
 * several of them then call notifyDataSetChanged so the next bind reads the new status.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.FileUtils;
import com.easemob.util.LatLng;
import com.easemob.util.TextFormater;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.AlertDialog;
import com.galravo.enjoystudy.chat.BaiduMapActivity;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.chat.ContextMenu;
import com.galravo.enjoystudy.chat.EMMessageSub;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.ShowNormalFileActivity;
import com.galravo.enjoystudy.chat.ShowVideoActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Needs a ChatActivity as its context, since the constructor casts it and most click handlers
 * start activities for result on it. Rows are rebuilt only through getView, so every visible state
 * change goes through a bind pass.
 */
public class ChatMessageAdapter extends BaseAdapter {

	// 显示类型
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	/**
	 * The sent and received forms of one message kind get separate ids, because they inflate
	 * different layouts and a recycled row must never be reused across the two.
	 */
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;

	/**
	 * Ids 14 to 27 belong to TXT messages whose "data" payload was parsed. getItemViewType reaches
	 * them through ChatUtils.dispatchDefinedMsg, and createRowView uses the same dispatcher, so an
	 * id and its layout stay paired.
	 */
	private static final int MESSAGE_TYPE_SENT_TXT_DEFINED = 14;
	private static final int MESSAGE_TYPE_RECV_TXT_DEFINED = 15;
	private static final int MESSAGE_TYPE_SENT_TXT_IMG_AND_TXT = 16;
	private static final int MESSAGE_TYPE_RECV_TXT_IMG_AND_TXT = 17;
	private static final int MESSAGE_TYPE_SENT_TXT_VISITING_CARD = 18;
	private static final int MESSAGE_TYPE_RECV_TXT_VISITING_CARD = 19;
	private static final int MESSAGE_TYPE_SENT_TXT_GROUP_VISITING_CARD = 20;
	private static final int MESSAGE_TYPE_RECV_TXT_GROUP_VISITING_CARD = 21;

	private static final int MESSAGE_TYPE_SENT_TXT_GROUP_INFO = 22;
	private static final int MESSAGE_TYPE_RECV_TXT_GROUP_INFO = 23;
	/**
	 * Discount paper and red-packet-get use one id for both directions, matching createRowView,
	 * which inflates a single received layout for them.
	 */
	private static final int MESSAGE_TYPE_TXT_DISCOUNT_PAPER = 24;
	private static final int MESSAGE_TYPE_RECV_TXT_DEFINE_REPLY = 25;
	private static final int MESSAGE_TYPE_TXT_RED_PACKET_GET = 26;
	private static final int MESSAGE_TYPE_SENT_TXT_DEFINE_REPLY = 27;

	/**
	 * Must cover every id returned above, here 0 through 27. The ListView keeps one recycle pool
	 * per id and expects getItemViewType to stay below this count.
	 */
	private static final int MESSAGE_TYPE_COUNT = 28;

	/**
	 * Pixel limits read from dimension resources in initDimensions. They are static, so every
	 * adapter shares them and each new constructor call overwrites them.
	 */
	public static float maxImgWidth;
	public static float maxImgHeight;
	/**
	 * Rows in conversation order, where the index equals the ListView position. getView,
	 * getItemViewType and the timestamp check against position - 1 all index straight into it, so
	 * any change to it must be followed by notifyDataSetChanged.
	 */
	public ArrayList<EMMessageSub> messages = new ArrayList<EMMessageSub>();
	private ListView listView;
	private Context context;
	private LayoutInflater inflater;
	private ChatActivity chatActivity;
	private EMConversation conversation;
	/**
	 * Starts from the intent extra "isNeedSendMobile". The first successful send clears it before
	 * calling ChatUtils.sendStudentInfoNotify, and nothing in this class sets it back to true, so
	 * that notify runs at most once per adapter from here.
	 */
	public boolean needSendMobile;
	/**
	 * Maps a message id to the Timer that polls its send progress. The containsKey check before
	 * scheduling means a message id gets at most one Timer per adapter, however often its row is
	 * rebound. It is a Hashtable because it is written from the UI thread.
	 */
	private Map<String, Timer> progressTimers = new Hashtable<String, Timer>();

	/**
	 * Passed to ChatUtils.fillMessageSenderInfo on every received-row bind, so sender lookups for
	 * different rows share one map.
	 */
	public HashMap<String, String> userInfoCache = new HashMap<String, String>();
	private String selfAvatarUrl;

	/**
	 * Half of a 45dp avatar in pixels; at a density of 2.0, 45dp is 90px, so this holds 45.
	 */
	private int halfAvatarSize = 0;

	/**
	 * Key used to fetch the conversation from EMChatManager and passed to ChatUtils sender lookups
	 * and to VoicePlayer.
	 */
	private String conversationId;

	public String groupId;

	// 语音消息使用
	private String lengthUnit;

	// 未读消息提示所在的位置
	public int unreadPosition = -1;

	/**
	 * Returns the EMMessageSub wrapper, not the bare EMMessage, so callers reach both the SDK
	 * message and its parsed payload.
	 */
	@Override
	public Object getItem(int position) {
		return getMessageSub(position);
	}

	/**
	 * The order matters: chatActivity must be set before initDimensions and the intent read,
	 * because both use it. loadMessages fills the list before the first getCount call.
	 */
	public ChatMessageAdapter(Context context, String conversationId, String groupId, String selfAvatarUrl,
			ListView listView) {
		this.conversationId = conversationId;
		this.groupId = groupId;
		this.listView = listView;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Throws ClassCastException when the context is any other Activity or a plain Context.
		this.chatActivity = (ChatActivity) context;
		// Kept for removeMessage and the red-packet click. loadMessages fetches the conversation
		// again by id on its own.
		conversation = EMChatManager.getInstance().getConversation(conversationId);
		loadMessages();
		this.selfAvatarUrl = selfAvatarUrl;
		// Missing extra reads as false, so student info is not sent unless the launching intent
		// asked for it.
		needSendMobile = chatActivity.getIntent().getBooleanExtra("isNeedSendMobile", false);
		initDimensions();
	}

	private void initDimensions() {
		// DensityUtil converts 45dp to pixels before the halving, so the result scales with the
		// screen density.
		halfAvatarSize = DensityUtil.dip2px(context, 45) / 2;
		lengthUnit = chatActivity.getString(R.string.quotes);
		// getDimension returns pixels as a float, already scaled for the density.
		maxImgWidth = chatActivity.getResources().getDimension(R.dimen.chat_max_wid_img);
		maxImgHeight = chatActivity.getResources().getDimension(R.dimen.chat_max_hei_img);
	}

	/**
	 * Rebuilds the row list from the conversation. Each message is wrapped first; if its "data"
	 * attribute parses and ChatUtils.isNotForCurrentUser accepts the payload, the message is
	 * deleted from the SDK conversation itself and skipped. Messages from system senders are
	 * skipped but stay in the conversation.
	 */
	private void loadMessages() {
		EMConversation curConversation = EMChatManager.getInstance().getConversation(conversationId);
		List<EMMessage> emMessageList = curConversation.getAllMessages();
		// Clearing first makes the list mirror the conversation rather than append to an earlier
		// load.
		messages.clear();
		for (int i = 0; i < emMessageList.size(); i++) {
			EMMessageSub eMessageSub = new EMMessageSub();
			eMessageSub.emMessage = emMessageList.get(i);
			// Any parse or lookup failure is swallowed. The message is still added as a row, with
			// selfDefineVO null if parsing threw, or already set if the throw came later.
			try {
				// A missing attribute yields the null default, so plain messages get no payload
				// and fall into the plain type ids.
				String temp = eMessageSub.emMessage.getStringAttribute("data", null);
				if (temp != null) {
					JSONObject json = new JSONObject(temp);
					eMessageSub.selfDefineVO = MsgSelfDefineVO.buildFromJson(json);
					if (ChatUtils.isNotForCurrentUser(eMessageSub.selfDefineVO)) {
						curConversation.removeMessage(eMessageSub.emMessage.getMsgId());
						continue;
					}
				}
			} catch (Exception e) {

			}
			// The "" + prefix turns a null sender into the text "null", so isSystemUser never
			// receives null.
			String from = "" + eMessageSub.emMessage.getFrom();
			boolean isSystemUser = ChatUtils.isSystemUser(from);
			if (!isSystemUser) {
				messages.add(eMessageSub);
			}
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	/**
	 * Linear search by message id. The first match is removed from both the adapter list and the
	 * SDK conversation, and the view refreshes. A null or unknown id changes nothing.
	 */
	public void removeMessage(String msgId) {
		if (msgId != null) {
			int size = messages.size();
			for (int i = 0; i < size; i++) {
				if (msgId.equals(messages.get(i).emMessage.getMsgId())) {
					messages.remove(i);
					conversation.removeMessage(msgId);
					notifyDataSetChanged();
					// Returning right away is required, because size was cached before the loop;
					// continuing after a removal would index past the shrunken list.
					return;
				}
			}
		}
	}

	public EMMessageSub getMessageSub(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a different message after an insert or removal above
		// it.
		return position;
	}

	/**
	 * Decision order for TXT messages: the is_voice_call flag wins first, then the parsed payload
	 * through the dispatcher, then plain text. For example, a received TXT message with
	 * is_voice_call true maps to 13 even if it carries a payload. Non-TXT kinds are mapped by kind
	 * and direction alone.
	 */
	@Override
	public int getItemViewType(int position) {
		final EMMessageSub messageSub = messages.get(position);
		final EMMessage message = messageSub.emMessage;
		// Sentinel left in place when the dispatch yields -1 or the message kind is none of the
		// handled ones.
		int type = -1;
		if (message.getType() == EMMessage.Type.TXT) {
			if (message.getBooleanAttribute("is_voice_call", false)) {
				type = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL
						: MESSAGE_TYPE_SENT_VOICE_CALL;
			} else {
				if (messageSub.selfDefineVO != null) {
					// The dispatcher calls one handler method chosen from the payload. Its Object
					// return is cast to Integer and unboxed, so each handler must return one of
					// the int ids above.
					type = (Integer) ChatUtils.dispatchDefinedMsg(messageSub.selfDefineVO, new ChatUtils.DefinedMsgHandler() {

						@Override
						public Object visitingCardPerson() {
							return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT_VISITING_CARD
									: MESSAGE_TYPE_SENT_TXT_VISITING_CARD;
						}

						@Override
						public Object txt() {
							return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT_DEFINED
									: MESSAGE_TYPE_SENT_TXT_DEFINED;
						}

						@Override
						public Object scholarShip() {
							// Returns the same id for both directions, matching the single layout
							// createRowView inflates for it.
							return MESSAGE_TYPE_TXT_DISCOUNT_PAPER;
						}

						@Override
						public Object reply() {
							return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT_DEFINE_REPLY
									: MESSAGE_TYPE_SENT_TXT_DEFINE_REPLY;
						}

						@Override
						public Object imgAndTxt() {
							return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT_IMG_AND_TXT
									: MESSAGE_TYPE_SENT_TXT_IMG_AND_TXT;
						}

						@Override
						public Object groupInfo() {
							return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT_GROUP_INFO
									: MESSAGE_TYPE_SENT_TXT_GROUP_INFO;
						}

						@Override
						public Object getRedPacket() {
							// Like the discount paper, this id is shared by both directions.
							return MESSAGE_TYPE_TXT_RED_PACKET_GET;
						}

						@Override
						public Object groupPerson() {
							return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT_GROUP_VISITING_CARD
									: MESSAGE_TYPE_SENT_TXT_GROUP_VISITING_CARD;
						}
					});
					// If the dispatch yields -1, the message falls through to the plain text ids
					// below.
					if (type != -1) {
						return type;
					}
				}
				type = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
			}
		} else {
			// Nested conditional: kind first, then direction. A sent VIDEO maps to 8, a received
			// FILE to 11, and any other kind ends at -1.
			type = message.getType() == EMMessage.Type.IMAGE ? message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE
					: MESSAGE_TYPE_SENT_IMAGE
					: message.getType() == EMMessage.Type.LOCATION ? message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION
							: MESSAGE_TYPE_SENT_LOCATION
							: message.getType() == EMMessage.Type.VOICE ? message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE
									: MESSAGE_TYPE_SENT_VOICE
									: message.getType() == EMMessage.Type.VIDEO ? message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO
											: MESSAGE_TYPE_SENT_VIDEO
											: message.getType() == EMMessage.Type.FILE ? message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE
													: MESSAGE_TYPE_SENT_FILE
													: -1;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Fixed at 28 so the ListView sets up one recycle pool for each id above.
		return MESSAGE_TYPE_COUNT;
	}

	/**
	 * Inflates the layout for the message's kind and direction without a parent, so the ListView
	 * attaches the row later. The choices here must line up with getItemViewType, because a
	 * recycled row is only reused for the same type id.
	 */
	private View createRowView(EMMessageSub messageSub, int position) {
		final EMMessage message = messageSub.emMessage;
		View view = null;
		switch (message.getType()) {
		// Only LOCATION, IMAGE, VOICE, VIDEO and FILE get dedicated layouts; TXT and any other
		// kind go to the default branch.
		case LOCATION: {
			view = (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_location, null)
					: inflater.inflate(R.layout.row_sent_location, null));
			break;
		}
		case IMAGE: {
			view = (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null)
					: inflater.inflate(R.layout.row_sent_picture, null));
			break;
		}

		case VOICE: {
			view = (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_voice, null)
					: inflater.inflate(R.layout.row_sent_voice, null));
			break;
		}
		case VIDEO: {
			view = (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_video, null)
					: inflater.inflate(R.layout.row_sent_video, null));
			break;
		}
		case FILE: {
			view = (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_file, null)
					: inflater.inflate(R.layout.row_sent_file, null));
			break;
		}
		default:
			// Tracks whether the payload dispatch produced a View, so the plain text layout is
			// used as the fallback only when it did not.
			boolean isHandled = false;
			if (messageSub.selfDefineVO != null) {
				// Some handlers pick a layout by direction; txt, scholarShip, imgAndTxt, groupInfo
				// and getRedPacket inflate one received layout whatever the direction.
				Object definedView = ChatUtils.dispatchDefinedMsg(messageSub.selfDefineVO, new ChatUtils.DefinedMsgHandler() {

					@Override
					public Object visitingCardPerson() {
						return message.direct == EMMessage.Direct.RECEIVE ? inflater
								.inflate(R.layout.row_received_defined_visiting_card_person, null) : inflater.inflate(
								R.layout.row_sent_defined_visiting_card_person, null);
					}

					@Override
					public Object txt() {
						return inflater.inflate(R.layout.row_received_difined_txt, null);
					}

					@Override
					public Object scholarShip() {
						return inflater.inflate(R.layout.row_received_difined_discount_paper, null);
					}

					@Override
					public Object reply() {
						return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
								R.layout.row_received_defined_reply, null) : inflater.inflate(
								R.layout.row_sent_defined_reply, null);
					}

					@Override
					public Object imgAndTxt() {
						return inflater.inflate(R.layout.row_received_difined_img_and_txt, null);
					}

					@Override
					public Object groupInfo() {
						return inflater.inflate(R.layout.row_received_defined_group_info, null);
					}

					@Override
					public Object getRedPacket() {
						return inflater.inflate(R.layout.row_received_defined_red_packet_get, null);
					}

					@Override
					public Object groupPerson() {
						return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
								R.layout.row_received_difined_visiting_card_group, null) : inflater.inflate(
								R.layout.row_sent_defined_visiting_card_group, null);
					}
				});
				// A result that is not a View, such as null or a type id, is ignored, and the row
				// falls back to the plain message layout below.
				if (definedView instanceof View) {
					view = (View) definedView;
					isHandled = true;
				}
			}
			// Covers plain text, voice-call text and payload messages the dispatcher did not turn
			// into a View.
			if (!isHandled) {
				view = (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_message,
						null) : inflater.inflate(R.layout.row_sent_message, null));
			}
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Everything below reads from the wrapper at this position, so the list must not change
		// between getCount and this call.
		final EMMessageSub messageSub = getMessageSub(position);
		final EMMessage message = messageSub.emMessage;
		final MsgSelfDefineVO msgSelfDefineVO = messageSub.selfDefineVO;
		final ChatType chatType = message.getChatType();
		final ViewHolder holder;
		// Only a fresh row is inflated and has its views looked up. A recycled row reuses the
		// holder stored in its tag, which holds because the ListView only hands back a row of the
		// same type id.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRowView(messageSub, position);
			// Not every layout has a timestamp, so timeText stays null and the time block at the
			// end is skipped.
			final View findViewById = convertView.findViewById(R.id.timestamp);
			if (findViewById != null) {
				final TextView timestamp = (TextView) findViewById;
				holder.timeText = timestamp;
			}
			// A field whose id is missing from the layout stays null. The catch swallows a cast
			// mismatch, which leaves the rest of that block's fields unset.
			if (message.getType() == EMMessage.Type.IMAGE) {
				try {
					holder.picture = ((ImageView) convertView.findViewById(R.id.iv_sendPicture));
					holder.gifView = ((GifImageView) convertView.findViewById(R.id.gifview));
					holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = ((TextView) convertView.findViewById(R.id.percentage));
					holder.progressBar = ((ProgressBar) convertView.findViewById(R.id.progressBar));
					holder.statusIcon = ((ImageView) convertView.findViewById(R.id.msg_status));
					holder.userName = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}

			} else if (message.getType() == EMMessage.Type.TXT) {
				// The holder is filled per payload kind only when the payload says it is
				// supported; otherwise the plain text lookups below run, and the upgrade notice is
				// later written into tv_chatcontent.
				if (messageSub.selfDefineVO != null && messageSub.selfDefineVO.isSupportDifinedType) {
					final View itemView = convertView;
					final ViewHolder holderRef = holder;
					// Handlers return null here and only assign holder fields; the views each one
					// looks up are the ones its layout from createRowView contains.
					ChatUtils.dispatchDefinedMsg(messageSub.selfDefineVO, new ChatUtils.DefinedMsgHandler() {
						@Override
						public Object visitingCardPerson() {
							holderRef.avatar = (RoundAngleImageView) itemView.findViewById(R.id.iv_userhead);
							holderRef.title = (TextView) itemView.findViewById(R.id.tvVisitingCardName);
							holderRef.picture = (ImageView) itemView.findViewById(R.id.ivAvatarVisitingCard);
							holderRef.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_sending);
							holderRef.statusIcon = (ImageView) itemView.findViewById(R.id.msg_status);
							return null;
						}

						@Override
						public Object txt() {
							holderRef.title = (TextView) itemView.findViewById(R.id.tvTitle);
							holderRef.content = (TextView) itemView.findViewById(R.id.tvContent);
							holderRef.dateText = (TextView) itemView.findViewById(R.id.tvDate);
							holderRef.remarkText = (TextView) itemView.findViewById(R.id.tvRemarks);
							holderRef.priceText = (TextView) itemView.findViewById(R.id.tvPrice);
							holderRef.button = (TextView) itemView.findViewById(R.id.btn);
							holderRef.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_sending);
							holderRef.statusIcon = (ImageView) itemView.findViewById(R.id.msg_status);
							return null;
						}

						@Override
						public Object scholarShip() {
							holderRef.avatar = (RoundAngleImageView) itemView.findViewById(R.id.iv_userhead);
							holderRef.content = (TextView) itemView.findViewById(R.id.tvDiscountContent);
							holderRef.title = (TextView) itemView.findViewById(R.id.tvDiscountTitle);
							holderRef.remarkText = (TextView) itemView.findViewById(R.id.tvMoney);
							holderRef.priceText = (TextView) itemView.findViewById(R.id.tvMoneyCount);
							holderRef.cardContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
							holderRef.picture = (ImageView) itemView.findViewById(R.id.ivMoney);
							holderRef.userName = (TextView) itemView.findViewById(R.id.tv_userid);
							return null;
						}

						// The group info layout exposes only its content text.
						@Override
						public Object groupInfo() {
							holderRef.content = (TextView) itemView.findViewById(R.id.tvContent);
							return null;
						}

						@Override
						public Object reply() {
							holderRef.avatar = (RoundAngleImageView) itemView.findViewById(R.id.iv_userhead);
							holderRef.title = (TextView) itemView.findViewById(R.id.tvTitle);
							holderRef.content = (TextView) itemView.findViewById(R.id.tvContent);
							holderRef.picture = (ImageView) itemView.findViewById(R.id.ivLogo);
							holderRef.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_sending);
							holderRef.statusIcon = (ImageView) itemView.findViewById(R.id.msg_status);
							return null;
						}

						@Override
						public Object imgAndTxt() {
							holderRef.title = (TextView) itemView.findViewById(R.id.tvTitle);
							holderRef.dateText = (TextView) itemView.findViewById(R.id.tvDate);
							holderRef.content = (TextView) itemView.findViewById(R.id.tvContent);
							holderRef.picture = (ImageView) itemView.findViewById(R.id.ivIntroduce);
							return null;
						}

						// The red-packet-get row binds just a text and a tappable link.
						@Override
						public Object getRedPacket() {
							holderRef.content = (TextView) itemView.findViewById(R.id.tvContent);
							holderRef.button = (TextView) itemView.findViewById(R.id.tvGo);
							return null;
						}

						@Override
						public Object groupPerson() {
							holderRef.avatar = (RoundAngleImageView) itemView.findViewById(R.id.iv_userhead);
							holderRef.title = (TextView) itemView.findViewById(R.id.tvVisitingCardName);
							holderRef.picture = (ImageView) itemView.findViewById(R.id.ivAvatarVisitingCard);
							holderRef.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_sending);
							holderRef.statusIcon = (ImageView) itemView.findViewById(R.id.msg_status);
							return null;
						}
					});
				} else {
					// Plain text rows hold both the text and the emoticon picture views, since
					// bindTextMessage can show either.
					try {
						holder.pictureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_picture);
						holder.picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
						holder.gifView = ((GifImageView) convertView.findViewById(R.id.gifview));
						holder.progressBar = ((ProgressBar) convertView.findViewById(R.id.pb_sending));
						holder.statusIcon = ((ImageView) convertView.findViewById(R.id.msg_status));
						holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_userhead);
						holder.content = ((TextView) convertView.findViewById(R.id.tv_chatcontent));
						holder.userName = (TextView) convertView.findViewById(R.id.tv_userid);
					} catch (Exception e) {
					}
				}
			} else if (message.getType() == EMMessage.Type.VOICE) {
				try {
					// In voice rows picture is the speaker icon that bindVoiceMessage animates,
					// and content holds the length text.
					holder.picture = ((ImageView) convertView.findViewById(R.id.iv_voice));
					holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = ((TextView) convertView.findViewById(R.id.tv_length));
					holder.progressBar = ((ProgressBar) convertView.findViewById(R.id.pb_sending));
					holder.statusIcon = ((ImageView) convertView.findViewById(R.id.msg_status));
					holder.userName = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.unreadIcon = ((ImageView) convertView.findViewById(R.id.iv_unread_voice));
					holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.llVoice);
				} catch (Exception e) {
				}
			} else if (message.getType() == EMMessage.Type.LOCATION) {
				try {
					holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = (TextView) convertView.findViewById(R.id.tv_location);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.userName = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (message.getType() == EMMessage.Type.VIDEO) {
				try {
					// In video rows picture is the thumbnail and content shows the send
					// percentage.
					holder.picture = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
					holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = (TextView) convertView.findViewById(R.id.percentage);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.videoSize = (TextView) convertView.findViewById(R.id.chatting_size_iv);
					holder.videoLength = (TextView) convertView.findViewById(R.id.chatting_length_iv);
					holder.playButton = (ImageView) convertView.findViewById(R.id.chatting_status_btn);
					holder.statusContainer = (LinearLayout) convertView.findViewById(R.id.container_status_btn);
					holder.userName = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (message.getType() == EMMessage.Type.FILE) {
				try {
					// In file rows cardContainer is the tappable file block, and content shows the
					// send percentage.
					holder.picture = (ImageView) convertView.findViewById(R.id.iv);
					holder.gifView = ((GifImageView) convertView.findViewById(R.id.gifview));
					holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_userhead);
					holder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
					holder.fileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.fileState = (TextView) convertView.findViewById(R.id.tv_file_state);
					holder.cardContainer = (LinearLayout) convertView.findViewById(R.id.ll_file_container);
					holder.content = (TextView) convertView.findViewById(R.id.percentage);
				} catch (Exception e) {
				}
				try {
					// Kept in its own try so a failure in the block above does not leave userName
					// unset.
					holder.userName = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			}
			// Stores the holder so the else branch can recover it when this row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sender info is filled into messageSub before userType is read. The avatar click acts
		// only for numeric sender ids: contacts detail for userType 0, teacher detail for 1,
		// nothing otherwise.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (holder.avatar != null) {
				// 获取userName
				ChatUtils.fillMessageSenderInfo(context, messageSub, conversationId, userInfoCache);
				// Captured at bind time, so the click handler uses the type known when the row was
				// last bound.
				final int userType = messageSub.userType;

				// A new listener is set on every bind, replacing the one left by the message this
				// recycled row showed before.
				holder.avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The isNumber check guards both Long.parseLong calls below; userType -1
						// disables the click.
						if (!StringUtil.isNumber(message.getFrom()) || userType == -1)
							return;
						if (userType == 0) {
							ActivityLauncher.openContactDetail(chatActivity, Long.parseLong(message.getFrom()));
						} else if (userType == 1) {
							ActivityLauncher.openTeacherDetail(chatActivity, Long.parseLong(message.getFrom()));
						}
					}
				});

				// Requests a 120 by 120 thumbnail of the sender's avatar, with the application's
				// default avatar as the placeholder.
				AsyncImgLoadEngine.getInstance().displayCircleImage(
						BitmapUtil.getThumbnailUrl(messageSub.avatarUrl, 120, 120),
						holder.avatar, chatActivity.bLoadingLvImage, MyApplication.getInstance().getDefaultAvatar(),
						false);
			}

		} else {
			if (holder.avatar != null) {
				// Sent rows show the avatar URL passed to the constructor.
				AsyncImgLoadEngine.getInstance().displayCircleImage(
						BitmapUtil.getThumbnailUrl(selfAvatarUrl, 120, 120),
						holder.avatar, chatActivity.bLoadingLvImage, MyApplication.getInstance().getDefaultAvatar(),
						false);
				holder.avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the user's own contact detail only when user info exists and its
						// id is non-empty and numeric, so Long.parseLong gets a number.
						if (MyApplication.getInstance().userInfo != null
								&& !StringUtil.isEmpty(MyApplication.getInstance().userInfo.userID)
								&& StringUtil.isNumber(MyApplication.getInstance().userInfo.userID)) {
							ActivityLauncher.openContactDetail(chatActivity,
									Long.parseLong(MyApplication.getInstance().userInfo.userID));
						}
					}
				});
			}

		}

		// In group chats a long press on any avatar, one's own included, @-mentions that member in
		// the activity's input box.
		if (holder.avatar != null && chatType == ChatType.GroupChat) {
			holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Hands the group member found by conversation name and sender id to
					// insertMention; returning true consumes the press so no click follows.
					chatActivity.insertMention(ChatDbUtils.getGroupMember(conversation.getUserName(), message.getFrom()),
							true);
					return true;
				}
			});
		}

		// Sender names appear only on received group rows; every other row hides the label, so a
		// recycled row does not keep an old name.
		if (chatType == ChatType.GroupChat && message.direct == EMMessage.Direct.RECEIVE) {
			if (holder.userName != null) {
				holder.userName.setVisibility(View.VISIBLE);

				// Fills the sender info again when it is still missing, for example when the
				// layout has no avatar and the fill above was skipped.
				if (messageSub.username == null) {
					ChatUtils.fillMessageSenderInfo(context, messageSub, conversationId, userInfoCache);
					// An empty name hides the label, but setText still runs so no old text
					// remains.
					if (TextUtils.isEmpty(messageSub.username)) {
						holder.userName.setVisibility(View.GONE);
					}
				}
				holder.userName.setText(messageSub.username);
				VerifiedFlagHelper.applyUserFlag(messageSub.userType, messageSub.isAuthened, holder.userName);
			}
		} else {
			if (holder.userName != null) {
				holder.userName.setVisibility(View.GONE);
			}
		}

		// Read-state labels apply to sent one-to-one rows and are looked up on each bind. Acked
		// wins: acked shows tv_ack and hides tv_delivered; unacked but delivered shows only
		// tv_delivered; neither hides both. INVISIBLE keeps their space.
		if (message.direct == EMMessage.Direct.SEND && chatType != ChatType.GroupChat) {

			holder.ackText = (TextView) convertView.findViewById(R.id.tv_ack);
			holder.deliveredText = (TextView) convertView.findViewById(R.id.tv_delivered);

			if (holder.ackText != null) {
				if (message.isAcked) {
					if (holder.deliveredText != null) {
						holder.deliveredText.setVisibility(View.INVISIBLE);
					}
					holder.ackText.setVisibility(View.VISIBLE);
				} else {
					holder.ackText.setVisibility(View.INVISIBLE);

					if (holder.deliveredText != null) {
						if (message.isDelivered) {
							holder.deliveredText.setVisibility(View.VISIBLE);
						} else {
							holder.deliveredText.setVisibility(View.INVISIBLE);
						}
					}

				}
			}
		} else {
			// This branch is reached by received rows and by sent group rows, but the GroupChat
			// test limits the ack to received one-to-one TXT and LOCATION messages that are not
			// voice calls. Images, videos and files are acked only when tapped.
			if ((message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.LOCATION)
					&& !message.isAcked && chatType != ChatType.GroupChat
					&& !message.getBooleanAttribute("is_voice_call", false)) {
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					// Set only after ackMessageRead returns, so an ack that throws is tried again
					// on the next bind.
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Each bind method fills the holder fields that getView looked up for the same kind above.
		switch (message.getType()) {
		// 根据消息type显示item
		case LOCATION: // 位置消息
			bindLocationMessage(message, holder, position, convertView);
			break;
		case IMAGE: // 图片消息
			bindImageMessage(messageSub, holder, position, convertView);
			break;
		case VOICE: // 语音消息
			bindVoiceMessage(message, holder, position, convertView);
			break;
		case VIDEO: // 视频消息
			bindVideoMessage(message, holder, position, convertView);
			break;
		case FILE: // 一般文件消息
			bindFileMessage(message, holder, position, convertView);
			break;
		case TXT:
			// Each handler writes the payload into the fields its holder lookup assigned; a
			// handler touching a field its layout lacks would hit null.
			if (msgSelfDefineVO != null && msgSelfDefineVO.isSupportDifinedType) {// 自定义消息
				final ViewHolder textHolder = holder;
				ChatUtils.dispatchDefinedMsg(msgSelfDefineVO, new ChatUtils.DefinedMsgHandler() {
					@Override
					public Object txt() {
						textHolder.title.setText(msgSelfDefineVO.title);
						textHolder.dateText.setText(msgSelfDefineVO.dateFormat);
						textHolder.content.setText(EmoticonHelper.getEmoticonText(chatActivity, msgSelfDefineVO.content));
						textHolder.remarkText.setText(msgSelfDefineVO.remark);
						textHolder.priceText.setText(msgSelfDefineVO.titleRight);
						// Button row cases: hasButton false hides it; checkButton false shows it;
						// checkButton true shows it only when the current user id equals the text
						// form of buttonViewer, and hides it when user info or its id is missing
						// or differs.
						if (msgSelfDefineVO.hasButton) {
							if (msgSelfDefineVO.checkButton
									&& (!msgSelfDefineVO.checkButton
											|| MyApplication.getInstance().userInfo == null
											|| MyApplication.getInstance().userInfo.userID == null || !MyApplication
											.getInstance().userInfo.userID.equals(msgSelfDefineVO.buttonViewer + ""))) {
								((View) textHolder.button.getParent()).setVisibility(View.GONE);
							} else {
								textHolder.button.setText(msgSelfDefineVO.buttonText);
								textHolder.button.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ChatUtils.onDefinedMsgClick(chatActivity, msgSelfDefineVO);
									}
								});
								((View) textHolder.button.getParent()).setVisibility(View.VISIBLE);
							}
						} else {
							((View) textHolder.button.getParent()).setVisibility(View.GONE);
						}
						// Shared with the other payload handlers, so sent payload rows show the
						// same progress, failure or fresh-send states as plain text.
						updateSendStatus(textHolder, message);
						return null;
					}

					public Object visitingCardPerson() {
						textHolder.title.setText(msgSelfDefineVO.title);
						AsyncImgLoadEngine.getInstance().loadImage(msgSelfDefineVO.pictureUrl, textHolder.picture,
								R.drawable.default_image, null);
						updateSendStatus(textHolder, message);
						View.OnClickListener l = new OnClickListener() {

							@Override
							public void onClick(View view) {
								try {
									// A dataId that does not parse as a long is logged, and no
									// screen opens.
									ActivityLauncher.openContactDetail(chatActivity,
											Long.parseLong(msgSelfDefineVO.actionData.dataId));
								} catch (Exception e) {
									LogUtil2.info("error", "entryContactsDetailActivity");
								}
							}
						};
						textHolder.title.setOnClickListener(l);
						textHolder.picture.setOnClickListener(l);
						return null;
					}

					public Object groupPerson() {
						textHolder.title.setText(msgSelfDefineVO.title);
						AsyncImgLoadEngine.getInstance().loadImage(msgSelfDefineVO.pictureUrl, textHolder.picture,
								R.drawable.default_image, null);
						updateSendStatus(textHolder, message);
						View.OnClickListener l = new OnClickListener() {

							@Override
							public void onClick(View view) {
								// Passes dataId through unparsed, since the group detail is opened
								// by that id directly.
								ActivityLauncher.openGroupDetailByHxId(chatActivity, msgSelfDefineVO.actionData.dataId, false);
							}
						};
						textHolder.title.setOnClickListener(l);
						textHolder.picture.setOnClickListener(l);
						return null;
					}

					public Object imgAndTxt() {
						textHolder.content.setText(msgSelfDefineVO.content);
						textHolder.title.setText(msgSelfDefineVO.title);
						textHolder.dateText.setText(msgSelfDefineVO.dateFormat);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textHolder.picture
								.getLayoutParams();
						// The picture spans the screen width less 20dp, and its height keeps the
						// payload's aspect ratio. At 1080px wide and density 3, wid is 1020; a 600
						// by 300 payload gives a height of 510. A zero or missing size keeps the
						// layout height.
						int wid = MyApplication.getInstance().getScreenWidth() - DensityUtil.dip2px(context, 20);
						if (msgSelfDefineVO.height > 0 && msgSelfDefineVO.width > 0 && wid >= 0) {
							lp.height = (int) (wid * (msgSelfDefineVO.height / (float) msgSelfDefineVO.width));
							textHolder.picture.setLayoutParams(lp);
						}
						// Requests a thumbnail sized to the computed width and height, so the
						// download matches the space it fills.
						AsyncImgLoadEngine.getInstance().displayImage(
								BitmapUtil.getThumbnailUrl(msgSelfDefineVO.pictureUrl, wid, lp.height), textHolder.picture,
								listView, chatActivity.bLoadingLvImage, false,
								MyApplication.getInstance().getDefaultCourseBg());
						View.OnClickListener l = new OnClickListener() {

							@Override
							public void onClick(View view) {
								// Opens only when the action carries a link; the address itself
								// comes from CommonUtils.getActionUrl.
								if (!TextUtils.isEmpty(msgSelfDefineVO.actionData.linkUrl)) {
									ActivityLauncher.openWebPage(chatActivity,
											CommonUtils.getActionUrl(chatActivity, msgSelfDefineVO), null);
								}
							}
						};
						((View) textHolder.picture.getParent()).setOnClickListener(l);
						updateSendStatus(textHolder, message);
						return null;
					}

					public Object scholarShip() {
						// Two payloads share this handler: with a scholarShip object it binds a
						// coupon card, otherwise the red-packet subtype. If neither holds, nothing
						// is set.
						if (msgSelfDefineVO.scholarShip != null) {
							textHolder.content.setText(msgSelfDefineVO.scholarShip.couponContent);
							textHolder.title.setText(msgSelfDefineVO.scholarShip.couponTitle);
							// Amount follows a currency sign and the count is followed by a sheet
							// unit, so 5 coupons of 20 show as ￥20 and 5张.
							textHolder.remarkText.setText("￥" + msgSelfDefineVO.scholarShip.amount);
							textHolder.priceText.setText(msgSelfDefineVO.scholarShip.num + "张");
							textHolder.cardContainer.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (msgSelfDefineVO.scholarShip != null) {
										// Adds templateSendID to the activity's parameter bundle
										// and builds the page URL from the coupon url and that
										// bundle.
										Bundle b = chatActivity.getParamsBundle();
										b.putString("templateSendID", msgSelfDefineVO.scholarShip.templateSendId + "");
										ActivityLauncher.openWebPage(chatActivity, SimpleHttpClient.buildGetUrl(
												msgSelfDefineVO.scholarShip.url, b), null);
									}
								}
							});

							textHolder.picture.setImageResource(R.drawable.money_discount);
							textHolder.priceText.setVisibility(View.VISIBLE);
							((View) textHolder.picture.getParent())
									.setBackgroundResource(R.drawable.chatfrom_bg_red_realy);
						} else if (msgSelfDefineVO.subType == MsgSelfDefineVO.TYPE_DIFINED_RED_PACKET) {
							textHolder.content.setText(msgSelfDefineVO.content);
							textHolder.title.setText(msgSelfDefineVO.title);
							textHolder.title.setSingleLine(true);

							textHolder.priceText.setVisibility(View.INVISIBLE);
							textHolder.remarkText.setText("疯狂红包");
							textHolder.picture.setImageResource(R.drawable.chat_red_envelope);
							((View) textHolder.picture.getParent())
									.setBackgroundResource(R.drawable.chatfrom_bg_red);
							textHolder.cardContainer.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (conversation == null) {
										LogUtil2.debug("redPacket", "conversation == null");
									} else {
										// Local name that hides the field. A group conversation
										// reads it from preferences under "KEY_GROUP_ID" plus the
										// conversation name; a one-to-one chat uses the activity's
										// chatTarget.
										String groupId = null;
										if (conversation.isGroup()) {
											groupId = PrefsUtils.getCircleString(context, "KEY_GROUP_ID"
													+ conversation.getUserName());
										} else {
											if (chatActivity != null) {
												groupId = chatActivity.chatTarget;
											}
										}
										ChatUtils.showRedPacket(chatActivity, msgSelfDefineVO.id + "", textHolder.cardContainer,
												conversation.isGroup(), groupId, conversation.getUserName());
									}
								}
							});
						}
						return null;
					}

					public Object groupInfo() {
						textHolder.content.setText(msgSelfDefineVO.content);
						return null;
					}

					public Object reply() {
						// Title and content pass through emoticon parsing. Empty content clears
						// the text so a recycled row does not show an earlier reply.
						textHolder.title.setText(EmoticonHelper.getEmoticonText(context, msgSelfDefineVO.title));
						if (!TextUtils.isEmpty(msgSelfDefineVO.content)) {
							textHolder.content.setText(EmoticonHelper.getEmoticonText(context, msgSelfDefineVO.content));
						} else {
							textHolder.content.setText(null);
						}
						// Fetches a 58dp square thumbnail for the logo, with the default course
						// background as the placeholder.
						AsyncImgLoadEngine.getInstance().displayImage(
								BitmapUtil.getThumbnailUrl(msgSelfDefineVO.pictureUrl, DensityUtil.dip2px(context, 58),
										DensityUtil.dip2px(context, 58)), textHolder.picture, listView,
								chatActivity.bLoadingLvImage, false, MyApplication.getInstance().getDefaultCourseBg());

						((View) textHolder.title.getParent()).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Routing by typeGo: 1 opens the dynamic detail with typeValue 1
								// when dynamicType is 0 and 0 otherwise; 4 and 5 open the lesson
								// with 103 and 104; 8 parses param as a long; 9 and 10 open
								// contact and teacher detail. Anything else opens linkUrl, or
								// shows a toast when it is empty.
								if (msgSelfDefineVO.typeGo == 1) {
									int typeValue = 1;
									if (msgSelfDefineVO.dynamicType != 0) {
										typeValue = 0;
									}
									ActivityLauncher.openDynamicDetailWithType(chatActivity, msgSelfDefineVO.id, typeValue);
								} else if (msgSelfDefineVO.typeGo == 4) {
									ActivityLauncher.openLessonWithPosition(chatActivity, msgSelfDefineVO.id, msgSelfDefineVO.paremGo, 103);
								} else if (msgSelfDefineVO.typeGo == 5) {
									ActivityLauncher.openLessonWithPosition(chatActivity, msgSelfDefineVO.id, msgSelfDefineVO.paremGo, 104);
								} else if (msgSelfDefineVO.typeGo == 8) {
									try {
										final long lid = Long.parseLong(msgSelfDefineVO.param);
										ActivityLauncher.openCourseReportWithType(chatActivity, lid, msgSelfDefineVO.id, 0);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								} else if (msgSelfDefineVO.typeGo == 9) {
									ActivityLauncher.openContactDetail(chatActivity, msgSelfDefineVO.id);
								} else if (msgSelfDefineVO.typeGo == 10) {
									ActivityLauncher.openTeacherDetail(chatActivity, msgSelfDefineVO.id);
								} else {
									if (TextUtils.isEmpty(msgSelfDefineVO.linkUrl)) {
										Toast.makeText(chatActivity, "当前版本不支持", Toast.LENGTH_SHORT).show();
									} else {
										String url = null;
										// Client parameters from the activity bundle are added to
										// the link only when the payload asks for them.
										if (msgSelfDefineVO.isAddClientParam) {
											url = SimpleHttpClient.buildGetUrl(msgSelfDefineVO.linkUrl,
													chatActivity.getParamsBundle());
										} else {
											url = msgSelfDefineVO.linkUrl;
										}
										ActivityLauncher.openWebPage(chatActivity, url, null);
									}

								}
							}
						});
						updateSendStatus(textHolder, message);
						return null;
					}

					public Object getRedPacket() {
						// Binds nothing when the payload has no redPacketGet object.
						if (msgSelfDefineVO.redPacketGet != null) {
							textHolder.content.setText(ChatUtils.getRedPacketText(msgSelfDefineVO.redPacketGet));
							textHolder.button.setText(msgSelfDefineVO.redPacketGet.linkText);
							textHolder.button.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ChatUtils.openRedPacketDetail(chatActivity, msgSelfDefineVO.redPacketGet.packetId + "");
								}
							});
						}
						return null;
					}
				});
			} else { // 普通消息
				// A payload this build cannot show is replaced by an upgrade notice, followed by
				// the download address kept in preferences.
				if (msgSelfDefineVO != null && !msgSelfDefineVO.isSupportDifinedType) {// 关于低版本升级
					holder.content.setText("您当前使用的版本过低，无法查看消息，请升级到最新版本"
							+ PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(), "downloadUrl"));
				} else {
					// Voice-call text rows bind no text here; only the shared parts above apply to
					// them.
					if (!message.getBooleanAttribute("is_voice_call", false)) {
						bindTextMessage(message, holder, position);// 文本消息
					}
				}
			}
			break;
		}

		// Tapping the status icon of a sent row opens the resend confirmation. The request code
		// tells the activity which kind to resend: 5 text, 6 voice, 7 image, 8 location, 10 file,
		// 14 video. The position extra names the row.
		if (message.direct == EMMessage.Direct.SEND) {
			View statusView = convertView.findViewById(R.id.msg_status);
			// 重发按钮点击事件
			statusView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 显示重发消息的自定义alertdialog
					Intent intent = new Intent(chatActivity, AlertDialog.class);
					intent.putExtra("msg", chatActivity.getString(R.string.confirm_resend));
					intent.putExtra("title", chatActivity.getString(R.string.resend));
					intent.putExtra("cancel", true);
					intent.putExtra("position", position);
					if (message.getType() == EMMessage.Type.TXT)
						chatActivity.startActivityForResult(intent, 5);
					else if (message.getType() == EMMessage.Type.VOICE)
						chatActivity.startActivityForResult(intent, 6);
					else if (message.getType() == EMMessage.Type.IMAGE)
						chatActivity.startActivityForResult(intent, 7);
					else if (message.getType() == EMMessage.Type.LOCATION)
						chatActivity.startActivityForResult(intent, 8);
					else if (message.getType() == EMMessage.Type.FILE)
						chatActivity.startActivityForResult(intent, 10);
					else if (message.getType() == EMMessage.Type.VIDEO)
						chatActivity.startActivityForResult(intent, 14);

				}
			});

		}

		// The hint is hidden first, so a recycled row shows it only when this position is
		// unreadPosition.
		RelativeLayout rlUnreadMessageHint = (RelativeLayout) convertView.findViewById(R.id.rl_unread_message_hint);
		if (rlUnreadMessageHint != null) {
			rlUnreadMessageHint.setVisibility(View.GONE);
			if (convertView != null && unreadPosition != -1 && position == unreadPosition) {
				rlUnreadMessageHint.setVisibility(View.VISIBLE);
			}
		}

		if (holder.timeText != null) {
			// The first row always shows its time. Any other row shows it when isShowTime is set
			// or when DateFormatter.isShowTime accepts the gap to the previous message in the
			// list.
			if (position == 0 || messageSub.isShowTime) {
				// 显示时间
				holder.timeText.setText(DateFormatter.formatTime(message.getMsgTime()));
				holder.timeText.setVisibility(View.VISIBLE);
			} else {
				// A neighbour without an SDK message hides the time rather than comparing against
				// nothing.
				if (messages.get(position - 1).emMessage != null) {
					if (DateFormatter.isShowTime(message.getMsgTime(), messages.get(position - 1).emMessage.getMsgTime())) {
						LogUtil2.debug("msg", "TimeUtil.isShowTime yes position:" + position);
						holder.timeText.setText(DateFormatter.formatTime(message.getMsgTime()));
						holder.timeText.setVisibility(View.VISIBLE);
					} else {
						LogUtil2.debug("msg", "TimeUtil.isShowTime not:position:" + position);
						holder.timeText.setVisibility(View.GONE);
					}
				} else {
					holder.timeText.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	/**
	 * 文本消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void bindTextMessage(EMMessage message, ViewHolder holder, int position) {

		LogUtil2.debug("chat", "message.status:" + message.status + "::" + message.getBody() + ":index:" + position);
		// Emoticon messages carry a group type, package id and name; a group type of -1 marks
		// ordinary text.
		int type = message.getIntAttribute("EmoticonGroupType", -1);
		String packageID = message.getStringAttribute("EmoticonPackageID", "");
		String emoticonName = message.getStringAttribute("EmoticonName", "");

		LogUtil2.debug("###", "groupType=" + type + ",packageId=" + packageID + ",emoticonName=" + emoticonName);

		File emoticonFile = null;

		// The emoticon file is resolved only for emoticon messages. A zero-length file counts as
		// missing, so the row falls back to text.
		if (type > -1) {
			emoticonFile = EmoticonHelper.getEmoticonFileByPackageId(context, packageID, emoticonName);
			if (emoticonFile != null && emoticonFile.length() == 0) {
				emoticonFile = null;
			}
		}

		// Emoticon rows show the picture layout. The text view is made INVISIBLE and emptied, so
		// it keeps its space but shows nothing.
		if (emoticonFile != null) {
			holder.pictureLayout.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.INVISIBLE);
			holder.content.setText("");

			// 3 为动态表情
			if (3 == type) {
				holder.gifView.setVisibility(View.VISIBLE);
				holder.picture.setVisibility(View.GONE);
				// Animated emoticons are decoded into the gif view; static ones go through
				// EmoticonHelper into the plain image.
				setGifEmoticon(holder.gifView, emoticonFile);
			} else {
				holder.gifView.setVisibility(View.GONE);
				holder.picture.setVisibility(View.VISIBLE);
				setEmoticonImage(context, holder.picture, emoticonFile);
			}

			// The isEmoticon extra lets the context menu, opened with request code 3, tell a
			// sticker from text.
			holder.pictureLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Intent intent = new Intent(chatActivity, ContextMenu.class);
					intent.putExtra("position", position);
					intent.putExtra("type", EMMessage.Type.TXT.ordinal());
					intent.putExtra("isEmoticon", true);
					chatActivity.startActivityForResult(intent, 3);
					return true;
				}
			});
		}

		// Plain text path, also taken when an emoticon file could not be found.
		if (emoticonFile == null) {
			holder.pictureLayout.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			// An emoticon message whose file is missing shows its raw text without emoticon spans.
			if (type > -1) {
				holder.content.setText(txtBody.getMessage());
			} else {
				Spannable span = EmoticonHelper.getEmoticonText(context, txtBody.getMessage());
				holder.content.setText(span, BufferType.SPANNABLE);
			}

			holder.content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					chatActivity.startActivityForResult((new Intent(chatActivity, ContextMenu.class))
							.putExtra("position", position).putExtra("type", EMMessage.Type.TXT.ordinal()), 3);
					return true;
				}
			});
		}

		// Sent rows mirror the SDK status. Any status other than SUCCESS, FAIL or INPROGRESS
		// starts the send from this bind.
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.progressBar.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.progressBar.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.statusIcon.setVisibility(View.GONE);
				break;
			default:
				// 发送消息
				sendMessage(message, holder);
			}
		}
	}

	/**
	 * Same status mapping as the end of bindTextMessage, used by the payload handlers. It expects
	 * progressBar and statusIcon to exist on every sent layout that calls it.
	 */
	private void updateSendStatus(ViewHolder holder, EMMessage message) {
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.progressBar.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.progressBar.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.statusIcon.setVisibility(View.GONE);
				break;
			default:
				// 发送消息
				sendMessage(message, holder);
			}
		}
	}

	/**
	 * 图片消息
	 * 
	 * @param messageSub
	 * @param holder
	 * @param position
	 */
	private void bindImageMessage(final EMMessageSub messageSub, final ViewHolder holder, final int position,
			View convertView) {
		final EMMessage message = messageSub.emMessage;
		if (message != null) {
			// The isGIF attribute decides whether the gif view or the still picture is shown and
			// gets the long press.
			final boolean isGIF = message.getBooleanAttribute("isGIF", false);
			// Tags the progress bar with the row position.
			holder.progressBar.setTag(position);

			if (isGIF) {
				holder.gifView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chatActivity.startActivityForResult((new Intent(chatActivity, ContextMenu.class))
								.putExtra("position", position).putExtra("type", EMMessage.Type.IMAGE.ordinal()), 3);
						return true;
					}
				});
			} else {
				holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chatActivity.startActivityForResult((new Intent(chatActivity, ContextMenu.class))
								.putExtra("position", position).putExtra("type", EMMessage.Type.IMAGE.ordinal()), 3);
						return true;
					}
				});
			}

			if (message.direct == EMMessage.Direct.RECEIVE) {
				// A received image still downloading shows the default picture, and
				// bindDownloadProgress refreshes the list when the download finishes.
				if (message.status == EMMessage.Status.INPROGRESS) {
					holder.picture.setImageResource(R.drawable.default_image);
					bindDownloadProgress(message, holder);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					String thumbnailPath = null;
					String thumbRemoteUrl = null;
					String localFullSizePath;
					String remote = null;
					ImageMessageBody imgBody = ((ImageMessageBody) message.getBody());

					// A received image without a local path loads nothing; the row keeps whatever
					// its views already showed.
					if (imgBody.getLocalUrl() != null) {
						if (isGIF) {
							holder.picture.setVisibility(View.GONE);
							holder.gifView.setVisibility(View.VISIBLE);
							localFullSizePath = imgBody.getLocalUrl();
							remote = imgBody.getRemoteUrl();
							loadGifView(holder.gifView, localFullSizePath, remote, message);
						} else {
							holder.picture.setVisibility(View.VISIBLE);
							holder.gifView.setVisibility(View.GONE);
							holder.picture.setImageResource(R.drawable.default_image);
							String remotePath = imgBody.getRemoteUrl();
							// The full-size and thumbnail cache paths are derived from the remote
							// URLs, so a received image is looked up by where it was fetched from.
							String localPath = ImageCachePath.getImagePath(remotePath);
							thumbRemoteUrl = imgBody.getThumbnailUrl();
							thumbnailPath = ImageCachePath.getThumbnailPath(thumbRemoteUrl);
							loadImageThumb(thumbnailPath, holder.picture, localPath, imgBody.getRemoteUrl(), messageSub);
						}
					}
				}
				// Received images return here and never reach the send-status code below.
				return;
			}
			// 发送的消息
			ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			String localFullSizePath = imgBody.getLocalUrl();
			// When the local file is gone, the thumbnail is still keyed by the old local path, and
			// "chat/image/" is passed where a remote location goes; an existing file passes null
			// instead.
			if (localFullSizePath == null || !new File(localFullSizePath).exists()) {
				if (isGIF) {
					holder.picture.setVisibility(View.GONE);
					holder.gifView.setVisibility(View.VISIBLE);
					loadGifView(holder.gifView, localFullSizePath, imgBody.getRemoteUrl(), message);
				} else {
					holder.picture.setVisibility(View.VISIBLE);
					holder.gifView.setVisibility(View.GONE);
					loadImageThumb(ImageCachePath.getThumbnailPath(localFullSizePath), holder.picture, localFullSizePath,
							"chat/image/", messageSub);
				}

			} else {
				if (isGIF) {
					holder.picture.setVisibility(View.GONE);
					holder.gifView.setVisibility(View.VISIBLE);
					loadGifView(holder.gifView, localFullSizePath, imgBody.getRemoteUrl(), message);
				} else {
					holder.picture.setVisibility(View.VISIBLE);
					holder.gifView.setVisibility(View.GONE);
					loadImageThumb(ImageCachePath.getThumbnailPath(localFullSizePath), holder.picture, localFullSizePath,
							null, messageSub);
				}
			}

			switch (message.status) {
			case SUCCESS:
				holder.progressBar.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.progressBar.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				holder.statusIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
				// poll the send progress every 500ms until it succeeds or fails
				if (!progressTimers.containsKey(message.getMsgId())) {
					// Timer runs on its own thread, so each tick hops to the UI thread before
					// touching views. It keeps ticking while the status stays INPROGRESS and
					// cancels itself on SUCCESS or FAIL.
					final Timer timer = new Timer();
					progressTimers.put(message.getMsgId(), timer);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							chatActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									holder.progressBar.setVisibility(View.VISIBLE);
									holder.content.setVisibility(View.VISIBLE);
									// Shows the SDK's progress field as a percentage; at 40 it
									// reads 40%.
									holder.content.setText(message.progress + "%");
									if (message.status == EMMessage.Status.SUCCESS) {
										holder.progressBar.setVisibility(View.GONE);
										holder.content.setVisibility(View.GONE);
										timer.cancel();
									} else if (message.status == EMMessage.Status.FAIL) {
										holder.progressBar.setVisibility(View.GONE);
										holder.content.setVisibility(View.GONE);
										holder.statusIcon.setVisibility(View.VISIBLE);
										Toast.makeText(
												chatActivity,
												chatActivity.getString(R.string.send_fail)
														+ chatActivity.getString(R.string.connect_failuer_toast),
												Toast.LENGTH_SHORT).show();
										timer.cancel();
									}

								}
							});
						}
					}, 0, 500);
				}

				break;
			default:
				// Any other status starts the send through sendImageMessage, which reports
				// percentages into content.
				sendImageMessage(message, holder);
			}

		}
	}

	/**
	 * 视频消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void bindVideoMessage(EMMessage message, ViewHolder holder, final int position, View convertView) {
		VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
		String localThumb = videoBody.getLocalThumb();

		// Long press opens the context menu with the VIDEO kind and request code 3.
		holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatActivity.startActivityForResult(
						(new Intent(chatActivity, ContextMenu.class)).putExtra("position", position).putExtra(
								"type", EMMessage.Type.VIDEO.ordinal()), 3);
				return true;
			}
		});

		// The thumbnail loads only when a local thumbnail path exists; the remote thumbnail URL is
		// passed for a cache miss.
		if (localThumb != null) {
			loadVideoThumb(localThumb, holder.picture, videoBody.getThumbnailUrl(), message);

		}

		// The length goes through DateFormatter.formatDuration; a length of zero or less leaves
		// the label untouched.
		if (videoBody.getLength() > 0) {
			String time = DateFormatter.formatDuration(videoBody.getLength());
			holder.videoLength.setText(time);
		}

		holder.playButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.video_player));

		if (message.direct == EMMessage.Direct.RECEIVE) {
			// Received videos show the size the message reports; sent videos measure the local
			// file, and only when it exists.
			if (videoBody.getVideoFileLength() > 0) {
				String size = TextFormater.getDataSize(videoBody.getVideoFileLength());
				holder.videoSize.setText(size);
			}

		} else {
			if (videoBody.getLocalUrl() != null && new File(videoBody.getLocalUrl()).exists()) {
				String size = TextFormater.getDataSize(new File(videoBody.getLocalUrl()).length());
				holder.videoSize.setText(size);
			}
		}

		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.status == EMMessage.Status.INPROGRESS) {

				holder.picture.setImageResource(R.drawable.default_image);
				bindDownloadProgress(message, holder);
			} else {
				// Resets the picture to the default before loading the thumbnail again, so a
				// recycled row does not keep an earlier thumbnail when localThumb is null.
				holder.picture.setImageResource(R.drawable.default_image);
				if (localThumb != null) {
					loadVideoThumb(localThumb, holder.picture, videoBody.getThumbnailUrl(), message);
				}
			}
		} else {
			// process bar
			holder.progressBar.setTag(position);

			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.progressBar.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.progressBar.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				// Same polling as for images: one Timer per message id ticks every 500 ms on the
				// UI thread and cancels itself once the status is SUCCESS or FAIL.
				if (!progressTimers.containsKey(message.getMsgId())) {
					final Timer timer = new Timer();
					progressTimers.put(message.getMsgId(), timer);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							chatActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									holder.progressBar.setVisibility(View.VISIBLE);
									holder.content.setVisibility(View.VISIBLE);
									holder.content.setText(message.progress + "%");
									if (message.status == EMMessage.Status.SUCCESS) {
										holder.progressBar.setVisibility(View.GONE);
										holder.content.setVisibility(View.GONE);
										timer.cancel();
									} else if (message.status == EMMessage.Status.FAIL) {
										holder.progressBar.setVisibility(View.GONE);
										holder.content.setVisibility(View.GONE);
										holder.statusIcon.setVisibility(View.VISIBLE);
										Toast.makeText(
												chatActivity,
												chatActivity.getString(R.string.send_fail)
														+ chatActivity.getString(R.string.connect_failuer_toast),
												Toast.LENGTH_SHORT).show();
										timer.cancel();
									}

								}
							});
						}
					}, 0, 500);
				}

				break;
			default:
				// Video sends share sendImageMessage, which shows 0% and then the SDK's progress.
				sendImageMessage(message, holder);
			}

		}

	}

	/**
	 * 语音消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void bindVoiceMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
		final int len = voiceBody.getLength();
		// Length in whole seconds followed by the unit string, e.g. 7 and the unit.
		holder.content.setText(len + lengthUnit);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.voiceLayout.getLayoutParams();
		// Sizes the bubble from the clip length; see getVoiceBubbleWidth.
		lp.width = getVoiceBubbleWidth(len);
		holder.voiceLayout.setLayoutParams(lp);

		// VoicePlayer gets the icon and unread marker so it can animate playback and clear the
		// marker.
		holder.voiceLayout.setOnClickListener(new VoicePlayer(message, holder.picture, holder.unreadIcon, this,
				chatActivity, conversationId));
		holder.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatActivity.startActivityForResult(
						(new Intent(chatActivity, ContextMenu.class)).putExtra("position", position).putExtra("type",
								EMMessage.Type.VOICE.ordinal()), 3);
				return true;
			}
		});

		// The playing animation shows only on the row whose message id equals playMsgId while
		// VoicePlayer is playing. Otherwise the static icon is set again, since a recycled row may
		// still hold the animation.
		if (chatActivity.playMsgId != null && chatActivity.playMsgId.equals(message.getMsgId())
				&& VoicePlayer.isPlaying) {
			// 当前正在播放这条语音, 显示播放动画
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.picture.setImageResource(R.anim.voice_from_icon);
			} else {
				holder.picture.setImageResource(R.anim.voice_to_icon);
			}
			// The R.anim resources set above are expected to decode to an AnimationDrawable; a
			// different drawable would make this cast throw.
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.picture.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.picture.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.picture.setImageResource(R.drawable.chatto_voice_playing);
			}
		}

		if (message.direct == EMMessage.Direct.RECEIVE) {
			// The unread marker tracks the SDK's listened flag. INVISIBLE keeps the bubble
			// position steady.
			if (message.isListened()) {
				// 隐藏语音未听标志
				holder.unreadIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.unreadIcon.setVisibility(View.VISIBLE);
			}
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.progressBar.setVisibility(View.VISIBLE);
				((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

					@Override
					public void onSuccess() {
						chatActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								holder.progressBar.setVisibility(View.INVISIBLE);
								ChatMessageAdapter.this.notifyDataSetChanged();
							}
						});

					}

					@Override
					public void onError(int code, String message) {
						chatActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								holder.progressBar.setVisibility(View.INVISIBLE);
							}
						});

					}

					@Override
					public void onProgress(int arg0, String arg1) {
					}
				});
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			// Received voice rows stop here; the rest handles sent status.
			return;
		}

		// until here, deal with send voice msg
		switch (message.status) {
		case SUCCESS:
			holder.progressBar.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.progressBar.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.GONE);
			break;
		default:
			sendMessage(message, holder);
		}
	}

	/**
	 * 根据语音长度获取语音气泡宽度.
	 * 
	 * @param second
	 *            语音秒数
	 * @return 语音气泡宽度
	 */
	private int getVoiceBubbleWidth(int second) {
		// Width grows linearly from 75dp at 0 s to 200dp at 60 s and stays at 200dp beyond that. A
		// 30 s clip gives 75 + 125 × 30 / 60 = 137.5dp before DensityUtil converts it to pixels.
		int width = 0;
		if (second >= 60) {
			width = DensityUtil.dip2px(chatActivity, 200);
		} else {
			double d = 125 * ((double) second) / ((double) 60);
			width = DensityUtil.dip2px(chatActivity, 75 + d);
		}
		return width;
	}

	/**
	 * 文件消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void bindFileMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
		// GIF files are shown in the gif view and open the photo viewer on tap; other files show
		// name, size and download state.
		final boolean isGIF = message.getBooleanAttribute("isGIF", false);

		LogUtil2.info("###", "handleFileMessage__isGIF=" + isGIF);
		if (isGIF) {
			holder.picture.setVisibility(View.GONE);
			holder.gifView.setVisibility(View.VISIBLE);
		} else {
			holder.picture.setVisibility(View.VISIBLE);
			holder.gifView.setVisibility(View.GONE);
		}
		final NormalFileMessageBody fileMessageBody = (NormalFileMessageBody) message.getBody();
		final String filePath = fileMessageBody.getLocalUrl();

		holder.fileName.setText(fileMessageBody.getFileName());
		holder.fileSize.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));
		// Tapping a GIF opens the photo viewer on the local file when it exists, else on the
		// remote URL. Tapping another file opens the local copy when it exists, otherwise
		// ShowNormalFileActivity with the message body.
		holder.cardContainer.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				if (isGIF) {
					final String localPath = fileMessageBody.getLocalUrl();
					final String remotePath = fileMessageBody.getRemoteUrl();
					final File file = new File(localPath);
					final String showPath;
					if (file.exists()) {
						showPath = localPath;
					} else {
						showPath = remotePath;
					}
					if(chatActivity instanceof ChatActivity){
						ActivityLauncher.showMessagePhotos(chatActivity, chatActivity.atHelper.collectImageMessages(showPath),
								chatActivity.atHelper.curImgIndex, false, false, true);
					}
					return;
				}
				File file = new File(filePath);
				if (file != null && file.exists()) {
					FileUtils.openFile(file, (Activity) context);
				} else {
					context.startActivity(new Intent(context, ShowNormalFileActivity.class).putExtra("msgbody",
							fileMessageBody));
				}
				// A received file is acked on the first tap that opens it; isAcked is set only
				// after the call succeeds.
				if (message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
					try {
						EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
						message.isAcked = true;
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}

			}
		});
		if (message.direct == EMMessage.Direct.RECEIVE) {

			if (isGIF) {
				holder.picture.setVisibility(View.GONE);
				holder.gifView.setVisibility(View.VISIBLE);

				String localPath = null;
				String remotePath = null;
				localPath = fileMessageBody.getLocalUrl();
				remotePath = fileMessageBody.getRemoteUrl();
				loadGifView(holder.gifView, localPath, remotePath, message);
			} else {

				// The state label only reports whether the local file exists now; it does not
				// start a download.
				File file = new File(filePath);
				if (file != null && file.exists()) {
					holder.fileState.setText("已下载");
				} else {
					holder.fileState.setText("未下载");
				}
			}
			return;
		}
		// deal with send message
		switch (message.status) {
		// File rows use INVISIBLE rather than GONE, so the bubble keeps its size when the
		// indicators hide.
		case SUCCESS:
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.content.setVisibility(View.INVISIBLE);
			holder.statusIcon.setVisibility(View.INVISIBLE);
			break;
		case FAIL:
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.content.setVisibility(View.INVISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			// Same polling scheme as images and videos, with INVISIBLE in place of GONE.
			if (!progressTimers.containsKey(message.getMsgId())) {
				final Timer timer = new Timer();
				progressTimers.put(message.getMsgId(), timer);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						chatActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.progressBar.setVisibility(View.VISIBLE);
								holder.content.setVisibility(View.VISIBLE);
								holder.content.setText(message.progress + "%");
								if (message.status == EMMessage.Status.SUCCESS) {
									holder.progressBar.setVisibility(View.INVISIBLE);
									holder.content.setVisibility(View.INVISIBLE);
									timer.cancel();
								} else if (message.status == EMMessage.Status.FAIL) {
									holder.progressBar.setVisibility(View.INVISIBLE);
									holder.content.setVisibility(View.INVISIBLE);
									holder.statusIcon.setVisibility(View.VISIBLE);
									Toast.makeText(
											chatActivity,
											chatActivity.getString(R.string.send_fail)
													+ chatActivity.getString(R.string.connect_failuer_toast),
											Toast.LENGTH_SHORT).show();
									timer.cancel();
								}

							}
						});
					}
				}, 0, 500);
			}

			break;
		default:
			sendMessage(message, holder);

		}

	}

	/**
	 * 位置消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void bindLocationMessage(EMMessage message, ViewHolder holder, int position, View convertView) {

		// Looks the address view up directly instead of using holder.content; both point at
		// tv_location.
		TextView locationView = ((TextView) convertView.findViewById(R.id.tv_location));
		LocationMessageBody locBody = (LocationMessageBody) message.getBody();
		locationView.setText(locBody.getAddress());
		LatLng loc = new LatLng(locBody.getLatitude(), locBody.getLongitude());
		// Latitude, longitude and address are copied into a listener, so the tap does not reread
		// the message body.
		locationView.setOnClickListener(new LocationClickListener(loc, locBody.getAddress()));
		locationView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatActivity.startActivityForResult(
						(new Intent(chatActivity, ContextMenu.class)).putExtra("position", position).putExtra("type",
								EMMessage.Type.LOCATION.ordinal()), 3);
				return true;
			}
		});

		// Received locations need no send status.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			return;
		}
		// deal with send message
		switch (message.status) {
		case SUCCESS:
			holder.progressBar.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.progressBar.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			// In progress only shows the bar; statusIcon keeps whatever it showed before.
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			sendMessage(message, holder);
		}

	}

	/**
	 * Tap handler for a location row that opens BaiduMapActivity with the latitude, longitude and
	 * address extras it was built with.
	 */
	class LocationClickListener implements OnClickListener {

		String address;
		LatLng location;

		public LocationClickListener(LatLng loc, String address) {
			location = loc;
			this.address = address;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, BaiduMapActivity.class);

			intent.putExtra("latitude", location.latitude);
			intent.putExtra("longitude", location.longitude);
			intent.putExtra("address", address);
			chatActivity.startActivity(intent);
		}

	}

	/**
	 * 发送消息
	 */
	public void sendMessage(EMMessage message, final ViewHolder holder) {
		// Without a chat manager instance nothing is sent and the row keeps its current
		// indicators.
		if (EMChatManager.getInstance() == null) {
			return;
		}
		// Shows sending right away; the callbacks below set the final state through
		// notifyMessageSent.
		holder.statusIcon.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.VISIBLE);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				chatActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread, so checking and clearing the flag cannot race
						// with sendImageMessage's own check.
						if (needSendMobile) {
							needSendMobile = false;
							// 发送保存消息mobile
							ChatUtils.sendStudentInfoNotify(chatActivity, conversation.getUserName(), message);
						}
					}
				});

				// Both success and error go through notifyMessageSent, which shows a toast on FAIL
				// and refreshes the list so the row rebinds from message.status.
				notifyMessageSent(message, holder);
				LogUtil2.debug("chat", "sendMessage onSuccess:" + String.valueOf(message));

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				notifyMessageSent(message, holder);
				LogUtil2.debug("chat", "sendMessage onError:" + error + ":code:" + code);

			}
		});
	}

	/**
	 * 显示下载的进度和状态
	 */
	private void bindDownloadProgress(EMMessage message, final ViewHolder holder) {
		// Shows the bar and percentage where the layout has them, then replaces the body's
		// download callback. Only image rows get percentage text and hide the indicators on
		// success; every kind refreshes the list when the download finishes. Errors leave the
		// indicators as they are.
		final FileMessageBody msgbody = (FileMessageBody) message.getBody();
		if (holder.progressBar != null)
			holder.progressBar.setVisibility(View.VISIBLE);
		if (holder.content != null)
			holder.content.setVisibility(View.VISIBLE);
		msgbody.setDownloadCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				chatActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (message.getType() == EMMessage.Type.IMAGE) {
							holder.progressBar.setVisibility(View.GONE);
							holder.content.setVisibility(View.GONE);
						}
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.content.setText(progress + "%");

						}
					});
				}
			}
		});
	}

	private void sendImageMessage(EMMessage message, final ViewHolder holder) {
		try {
			message.getTo();
			holder.statusIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.VISIBLE);
			// Starts at 0% so the label never shows an earlier value before the first progress
			// callback.
			holder.content.setText("0%");
			// Unlike sendMessage, the outcome is shown directly in the holder and no list refresh
			// follows.
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					Log.d("msg", "send image message successfully");
					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.progressBar.setVisibility(View.GONE);
							holder.content.setVisibility(View.GONE);
							// Same once-only student info notify as in sendMessage, cleared before
							// the call.
							if (needSendMobile) {
								needSendMobile = false;
								// 发送保存消息mobile
								ChatUtils.sendStudentInfoNotify(chatActivity, conversation.getUserName(), message);
							}
						}
					});

				}

				@Override
				public void onError(int code, String message) {
					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.progressBar.setVisibility(View.GONE);
							holder.content.setVisibility(View.GONE);
							holder.statusIcon.setVisibility(View.VISIBLE);
							Toast.makeText(
									chatActivity,
									chatActivity.getString(R.string.send_fail)
											+ chatActivity.getString(R.string.connect_failuer_toast),
									Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onProgress(final int progress, String status) {
					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.content.setText(progress + "%");
						}
					});

				}
			});
		} catch (Exception e) {
			// A send that throws before the SDK accepts it is only printed; the row keeps showing
			// 0%.
			e.printStackTrace();

		}
	}

	/**
	 * 更新ui上消息发送状态
	 * 
	 * @param message
	 */
	private void notifyMessageSent(final EMMessage message, final ViewHolder holder) {
		// Posted to the UI thread because the send callbacks may arrive on another thread.
		chatActivity.runOnUiThread(new Runnable() {
			public void run() {
				// 发送消息成功或失败后，隐藏视频消息进度菊花
				if (message.getType() == EMMessage.Type.VIDEO) {
					holder.content.setVisibility(View.GONE);
				}

				if (message.status == EMMessage.Status.SUCCESS) {

				} else if (message.status == EMMessage.Status.FAIL) {

					Toast.makeText(chatActivity,
							chatActivity.getString(R.string.send_fail) + chatActivity.getString(R.string.connect_failuer_toast),
							Toast.LENGTH_SHORT).show();
				}

				// Refreshing makes getView rebind the row and read the final status.
				ChatMessageAdapter.this.notifyDataSetChanged();

			}
		});

	}

	/**
	 * load a gif image into the gif view
	 * 
	 * @return always true
	 */
	private boolean loadGifView(final GifImageView iv, final String localFullSizePath, String remoteDir,
			final EMMessage message) {
		EMLog.d("###", "showGifView_localFullSizePath=" + localFullSizePath + ",remote=" + remoteDir);
		// The local path goes in twice, as the thumbnail key and as the full-size path, since a
		// GIF is shown from the full file. The method returns true whatever the task does.
		new ImageLoadTask().execute(localFullSizePath, localFullSizePath, remoteDir, message.getChatType(), iv, chatActivity, message);

		return true;
	}

	private boolean loadImageThumb(String thumbernailPath, ImageView iv, final String localFullSizePath,
			String remoteDir, final EMMessageSub message) {
		EMLog.d("###", "local=" + localFullSizePath + ",remote=" + remoteDir);

		// On a cache hit the bitmap is fitted at once and the tap handler is set; on a miss
		// ImageLoadTask loads it later.
		final Bitmap bitmap = BitmapCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			ChatUtils.fitImageToView(iv, bitmap);

			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A received one-to-one image is acked on tap; group images never are.
					if (message != null && message.emMessage.direct == EMMessage.Direct.RECEIVE && !message.emMessage.isAcked
							&& message.emMessage.getChatType() != ChatType.GroupChat) {
						try {
							EMChatManager.getInstance().ackMessageRead(message.emMessage.getFrom(), message.emMessage.getMsgId());
							message.emMessage.isAcked = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Opens the local file when it exists, otherwise the remote location passed
					// in.
					final File file = new File(localFullSizePath);
					final String showPath;
					if (file.exists()) {
						showPath = localFullSizePath;
					} else {
						showPath = remoteDir;
					}
					// Greeting cards copy the image body's URLs, secret and message id into
					// cardVO, along with direction, group flag and chat target, then open the card
					// screen with 26.
					if(message.selfDefineVO != null && message.selfDefineVO.type == MsgSelfDefineVO.TYPE_DIFINED_GREETING_CARD){
						ImageMessageBody imb = (ImageMessageBody) (message.emMessage.getBody());
						message.selfDefineVO.cardVO.thumbnailUrl= imb.getThumbnailUrl();
						message.selfDefineVO.cardVO.remoteUrl= imb.getRemoteUrl();
						message.selfDefineVO.cardVO.localUrl = imb.getLocalUrl();
						message.selfDefineVO.cardVO.secret = imb.getSecret();
						message.selfDefineVO.cardVO.msgId = message.emMessage.getMsgId();
						message.selfDefineVO.cardVO.isSendMySelf = message.emMessage.direct == EMMessage.Direct.SEND;
						message.selfDefineVO.cardVO.isGroup = message.emMessage.getChatType() == ChatType.GroupChat;
						message.selfDefineVO.cardVO.toChatId = chatActivity.chatTarget;
						ActivityLauncher.openShowCards(chatActivity, 26, message.selfDefineVO.cardVO);
					}else{
						// Java evaluates arguments left to right, so curImgIndex is read after
						// collectImageMessages has run for this path.
						ActivityLauncher.showMessagePhotos(chatActivity, chatActivity.atHelper.collectImageMessages(showPath),
								chatActivity.atHelper.curImgIndex, false, false, true);
					}
				}
			});
		} else {
			new ImageLoadTask().execute(thumbernailPath, localFullSizePath, remoteDir, message.emMessage.getChatType(), iv,
					chatActivity, message.emMessage);
		}
		return true;
	}

	private void loadVideoThumb(String localThumb, final ImageView iv, String remoteUrl, final EMMessage message) {
		// Cache keyed by the local thumbnail path; a miss hands the work to ThumbLoadTask together
		// with this adapter.
		Bitmap bitmap = BitmapCache.getInstance().get(localThumb);

		if (bitmap != null) {
			ChatUtils.fitImageToView(iv, bitmap);
			iv.setClickable(true);
			// Tap opens ShowVideoActivity with the local path, secret and remote path from the
			// video body.
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
					System.err.println("video view is on click");
					Intent intent = new Intent(chatActivity, ShowVideoActivity.class);
					intent.putExtra("localpath", videoBody.getLocalUrl());
					intent.putExtra("secret", videoBody.getSecret());
					intent.putExtra("remotepath", videoBody.getRemoteUrl());
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
							&& message.getChatType() != ChatType.GroupChat) {
						// Here isAcked is set before ackMessageRead is called, so an ack that
						// throws is not repeated on a later tap.
						message.isAcked = true;
						try {
							EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					chatActivity.startActivity(intent);

				}
			});
		} else {
			new ThumbLoadTask().execute(localThumb, remoteUrl, iv, chatActivity, message, this);
		}

	}

	public void setEmoticonImage(Context context, ImageView image, File file) {
		try {
			// A failure to build the drawable is printed and the image keeps its previous
			// drawable.
			image.setImageDrawable(EmoticonHelper.getEmoticonDrawable(context, file.getAbsolutePath()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void setGifEmoticon(GifImageView gifImageView, File file) {
		try {
			// Decodes the whole file into a GifDrawable; a read or decode error is printed and the
			// view keeps its old drawable.
			GifDrawable drawable = new GifDrawable(file);
			gifImageView.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class BaseViewHolder {

	}

	/**
	 * ListView的优化，这里结合viewtype的概念， 减少在getVIew()中需要反复的创建和获取相应的控件，
	 * 把这些控件封装在一个holder内，来提高效率
	 * 
	 */
	public static class ViewHolder extends BaseViewHolder {
		/**
		 * Fields are shared across layouts and stay null where a layout lacks the view. picture
		 * holds the chat image, voice icon, video thumbnail, card avatar or coupon icon depending
		 * on the row, and content holds text, a percentage, a voice length or an address.
		 */
		RelativeLayout pictureLayout;
		ImageView picture;
		GifImageView gifView;
		TextView content;
		ProgressBar progressBar;
		ImageView statusIcon;
		RoundAngleImageView avatar;
		TextView userName;
		ImageView playButton;
		TextView videoLength;
		TextView videoSize;
		LinearLayout statusContainer;
		/**
		 * Points at ll_container in discount rows and at ll_file_container in file rows.
		 */
		LinearLayout cardContainer;
		ImageView unreadIcon;
		/**
		 * Looked up again on each bind of a sent one-to-one row rather than when the row is
		 * created.
		 */
		TextView ackText;
		TextView deliveredText;

		// 文件类型的item会用到
		TextView fileName;
		TextView fileSize;
		TextView fileState;

		TextView title;
		/**
		 * In discount rows remarkText holds the amount and priceText the count; in payload text
		 * rows they hold the remark and the right-hand title.
		 */
		TextView remarkText;
		TextView priceText;
		TextView button;
		TextView dateText;
		/**
		 * Null for layouts without a timestamp, which makes getView skip the time logic.
		 */
		TextView timeText;
		LinearLayout voiceLayout;
	}
}
