/*
 * Extends the chat message sender to react to chat SDK events and to supply notification content
 * and launch intents. registerMessageListener runs from initialize, after the superclass setup,
 * and installs one listener for all event types. The listener notifies new and offline messages
 * only while the activity list is empty, so addActivity and removeActivity control whether
 * notifications appear. The provider from createNotificationInfoProvider builds titles and text
 * from cached nicknames and group names. It picks the screen a notification opens from push
 * attributes carried on the message. createHelper builds a DefaultPlatform, and getChatManager
 * casts the helper back to that type.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.course.LessonActivity;
import com.galravo.enjoystudy.activity.mine.AccountBalanceActivity;
import com.galravo.enjoystudy.activity.mine.OrderlistActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotifier extends ChatMessageSender {

	/**
	 * Assigned and registered with the chat manager by registerMessageListener, so it is null
	 * until initialize has run.
	 */
	protected EMEventListener eventListener = null;


	/**
	 * Registered activities, newest first; the event listener treats an empty list as the app not
	 * being visible and only then posts notifications.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public ChatCore getHelper() {
		return getChatManager();
	}

	/**
	 * Returns the live list rather than a copy, so a caller that changes it also changes the
	 * visibility check.
	 */
	public List<Activity> getActivities() {
		return activities;
	}

	public void addActivity(Activity activity) {
		// An activity already in the list is ignored, so each appears at most once; new entries go
		// to index 0.
		if (!activities.contains(activity)) {
			activities.add(0, activity);
		}
	}

	public void removeActivity(Activity activity) {
		// Removing an activity that is not in the list leaves it unchanged.
		activities.remove(activity);
	}

	@Override
	protected void resetState() {
		// Only delegates; the activity list is not cleared here.
		super.resetState();
	}

	/**
	 * 注册消息事件监听
	 */
	protected void registerMessageListener() {
		eventListener = new EMEventListener() {
			private BroadcastReceiver receiver = null;
			@Override
			public void onEvent(EMNotifierEvent event) {
				// While no user is logged in (no user info or an empty user ID), events are
				// dropped entirely: nothing is notified, marked or acknowledged.
				if (MyApplication.getInstance().userInfo == null || TextUtils.isEmpty(MyApplication.getInstance().userInfo.userID)) {
					return;
				}
				// Stays null when the event data is not a single EMMessage, as with the offline
				// batch, whose data is a list.
				EMMessage message = null;
				if (event.getData() instanceof EMMessage) {
					message = (EMMessage) event.getData();
					EMLog.d("MyHXSDKHelper", "receive the event : " + event.getEvent() + ",id : " + message.getMsgId() + ",from : " + message.getFrom() + ",to : " + message.getTo());
				}
				switch (event.getEvent()) {
					case EventNewMessage: // 普通消息
						// A message in a cached group is not notified, but it is still checked for
						// @-mentions and course updates as long as no activity is registered.
						if (activities.size() <= 0) { // 不可见的时候后需要提示
							if(!ChatUtils.isGroupCached(message.getTo())){
								ChatMessageSender.getInstance().getNotifier(message).onNewMsg(message);
							}
							ChatUtils.markAtMessage(message);
							ChatUtils.checkCourseUpdate(message);
						}
						break;
					case EventOfflineMessage: // 离线消息
						final List<EMMessage> messages = (List<EMMessage>) event.getData();
						if (messages != null) {
							// 开辆一个线程专门处理离线消息
							new Thread() {
								@Override
								public void run() {
									List<EMMessage> messages1 = new ArrayList<EMMessage>();
									messages1.addAll(messages);
									// 遍历离线消息列表,找出其中的提醒
									if (messages1 != null && messages1.size() > 0) {
										for (int i = 0; i < messages1.size(); i++) {
											if (activities.size() <= 0 && !ChatUtils.isGroupCached(messages1.get(i).getTo())) { // 跟普通消息判断条件一样
												ChatMessageSender.getInstance().getNotifier(messages1.get(i)).onNewMsg(messages1.get(i));
											}
										}
									}
									EMLog.d("MyHXSDKHelper", "received offline messages");
								}
							}.start();

							// Marking and course checks run on the event thread, independently of
							// the notifier thread, and use the activity list as it stands when the
							// event arrives.
							if (activities.size() <= 0) {//不可见的时候后需要提示
								EMLog.d("MyHXSDKHelper", "received offline messages");
								for (int i = 0; i < messages.size(); i++) {
									ChatUtils.markAtMessage(messages.get(i));
									ChatUtils.checkCourseUpdate(messages.get(i));
								}
							}
						}
						break;
					case EventNewCMDMessage: // 透传消息
						EMLog.d("MyHXSDKHelper", "收到透传消息");
						break;
					case EventDeliveryAck: // 已送达回执
						// Delivery and read receipts set flags on the message object that the
						// event carries.
						message.setDelivered(true);
						break;
					case EventReadAck: // 已读回执
						message.setAcked(true);
						break;
					default:
						break;
				}
			}
		};
		EMChatManager.getInstance().registerEventListener(eventListener);
	}


	@Override
	protected NotificationBuilder.NotificationInfoProvider createNotificationInfoProvider() {
		// getDisplayedText and getLatestText both return buildText, so the ticker and the
		// latest-message text are always identical.
		return new NotificationBuilder.NotificationInfoProvider() {

			/**
			 *
			 * 描          述：生成通知消息内容
			 */
			private String buildText(EMMessage message) {
				EMConversation conversation = null;
				boolean isGetNickName = true;
				String rtnText = "您收到一条新消息";
				String userName = ChatDbUtils.getConnectNickname(MyApplication.getInstance(), message.getFrom());
				if (!TextUtils.isEmpty(userName)) {
					String ticker = CommonUtils.getMessageDigest(message, appContext);
					if (message.getType() == EMMessage.Type.TXT) {
						if (!ticker.contains(appContext.getResources().getString(R.string.crazy_red_packet))) {
							// Bracketed tokens of one to four characters with no inner brackets
							// become a generic label, e.g. "ok [ab]" turns into "ok [表情]"; text
							// containing the red packet string is left as is.
							ticker = ticker.replaceAll("\\[[^\\[\\]]{1,4}\\]", "[表情]");
						}
					}
					if (message.getChatType() == EMMessage.ChatType.Chat) { // 判断接收消息是否为私聊
						rtnText = ticker; // 设置私聊消息通知内容
						// For a private chat the conversation is keyed by the sender; for a group
						// chat it is keyed by the group id in getTo.
						conversation = EMChatManager.getInstance().getConversation(message.getFrom(), false);
					} else if (message.getChatType() == EMMessage.ChatType.GroupChat) { // 判断接收消息是否为群聊
						String groupName = ChatDbUtils.getGroupName(MyApplication.getInstance(), message.getTo());
						// Without a cached group name the default text stays and no unread prefix
						// is added.
						if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(groupName)) {
							isGetNickName = false;
						} else {
							rtnText = userName + ": " + ticker; // 设置群聊消息通知内容
							conversation = EMChatManager.getInstance().getConversation(message.getTo(), true);
						}
					}
				} else {
					isGetNickName = false;
				}
				if (isGetNickName) {
					int unreadMessageCount = 0;
					if (conversation != null) {
						unreadMessageCount = conversation.getUnreadMsgCount();
					}
					// With 3 unread messages the text becomes "[3条] " followed by the text built
					// above.
					if (unreadMessageCount > 0) {
						rtnText = "[" + unreadMessageCount + "条] " + rtnText;
					}
				}
				//解析附加属性
				try {
					// A parsable em_apns_ext attribute replaces everything built above, unread
					// prefix included, with its em_push_title value; malformed JSON keeps the
					// earlier text.
					String temp = message.getStringAttribute("em_apns_ext", null);
					if (temp != null) {
						JSONObject jsonObject = new JSONObject(temp);
						if (jsonObject != null) {
							rtnText = jsonObject.optString("em_push_title");
						}
					}
				} catch (JSONException e) {

				}
				return rtnText;
			}


			/**
			 *
			 * 描          述：生成通知栏标题
			 */
			@Override
			public String getTitle(EMMessage message) {
				// Used when the sender's nickname is not cached, and for group chats whose group
				// name is not cached.
				String rtnText = "超级名师";
				String userName = ChatDbUtils.getConnectNickname(MyApplication.getInstance(), message.getFrom());
				if (!TextUtils.isEmpty(userName)) {
					if (message.getChatType() == EMMessage.ChatType.Chat) {// 判断接收消息是否为私聊
						rtnText = userName;
					} else if (message.getChatType() == EMMessage.ChatType.GroupChat) { // 判断接收消息是否为群聊
						String groupName = ChatDbUtils.getGroupName(MyApplication.getInstance(), message.getTo());
						if (!TextUtils.isEmpty(groupName)) {
							rtnText = groupName;
						}
					}
				}
				return rtnText;
			}

			/**
			 *
			 * 描          述：最新消息图标，先写死
			 */
			@Override
			public int getSmallIcon(EMMessage message) {

				return 0;
			}

			/**
			 *
			 * 描          述：生成通知栏文字内容
			 */
			@Override
			public String getDisplayedText(EMMessage message) {
				return buildText(message);
			}

			@Override
			public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
				return buildText(message);
			}

			/**
			 *
			 * 描          述：生成通知跳转intent
			 */
			@Override
			public Intent getLaunchIntent(EMMessage message) {

				EMLog.d("MyHXSDKHelper", "getLaunchIntent-->message=" + message);
				LogUtil2.debug("###", "getLaunchIntent-->message=" + message);
				// The notification key's hash gives each key its own id, and 1365 is used when
				// there is no key; the id is passed on as notifyId to the course and main screens.
				int notifyID = 1365;
				String key = ChatMessageSender.getInstance().getNotificationKey(message);
				if (TextUtils.isEmpty(key)) {
					notifyID = 1365;
				}else {
					notifyID = key.hashCode();
				}
				// The chat screen is the default target: private chats pass the sender id with
				// chatType 5, others pass the group id with chatType 2.
				Intent intent = new Intent(appContext, ChatActivity.class);

				intent.putExtra("isFromNotification",true);

				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					intent.putExtra("userId", message.getFrom());
					intent.putExtra("chatType", 5);
				} else { // 群聊信息
					// message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", 2);
				}
				String em_push_type = null;
				// These defaults survive only if the attribute is absent or its JSON fails to
				// parse; a parsed object without a key gives 0 from optLong and optInt.
				long id = -1;
				int ct = -1;
				int ut = 0;
				try {
					String em_apns_ext = null;
					try {
						em_apns_ext = message.getStringAttribute("em_apns_ext", null);
						if (em_apns_ext != null) {
							final JSONObject jsonObject = new JSONObject(em_apns_ext);
							if (jsonObject != null) {
								em_push_type = jsonObject.optString("t");
								id = jsonObject.optLong("id");
								ct = jsonObject.optInt("ct");
								ut = jsonObject.optInt("ut");
							}
						}
					} catch (JSONException e) {

					}

				//自定义消息
					MsgSelfDefineVO msgSelfDefineVO = null; // 自定义消息对象
					// When the push type is empty or "t7008", the data attribute is parsed as a
					// self-defined message and its messageNo becomes the push type.
					if (TextUtils.isEmpty(em_push_type) || "t7008".equals(em_push_type)) { // 推送类型为空或为t7008时
						// 尝试解析为自定义消息
						try {
							String temp = message.getStringAttribute("data", null);
							if (temp != null) {
								msgSelfDefineVO = MsgSelfDefineVO.buildFromJson(new JSONObject(temp));
								if (msgSelfDefineVO != null) {
									em_push_type = msgSelfDefineVO.messageNo;
								}
							}
						} catch (JSONException e) {

						}
					}

				// Each recognized push type replaces the chat intent with its own screen; any
				// other non-empty type keeps the chat intent and also sends the new-message
				// broadcast.
				if (!TextUtils.isEmpty(em_push_type)) {
					if ("t1".equals(em_push_type)) {
						intent = new Intent(appContext, MainFrameTabActivity.class);
						intent.putExtra("showPage", 2);
						intent.putExtra("CIRCLEFRAGMENT", "CIRCLEFRAGMENT");
						intent.putExtra("notifyId", notifyID);
					} else if ("t3".equals(em_push_type) || "t4".equals(em_push_type) || "t5".equals(em_push_type) || "t4002".equals(em_push_type)) {//跳转到课程。包括直播、回播和视频；
						intent = new Intent(appContext, LessonActivity.class);
						intent.putExtra("courseId", id);
						// "t4002" always opens course type 2; the other course types pass ct from
						// the extension.
						if ("t4002".equals(em_push_type)) {
							intent.putExtra("courseType", 2);
						} else {
							intent.putExtra("courseType", ct);
						}
						intent.putExtra("notifyId", notifyID);
						if ("t3".equals(em_push_type)) {
							if (ct == 2) {
									intent.putExtra("selectPosition", 0);
							} else {
								intent.putExtra("selectPosition", 0);
							}
						}
						// For "t5", ct 2 selects position 3 and any other ct selects position 2.
						if ("t5".equals(em_push_type)) {
							if (ct == 2) {
								intent.putExtra("selectPosition", 3);
							} else {
								intent.putExtra("selectPosition", 2);
							}
						}
					} else if ("t1.3.1".equals(em_push_type)) {//订单页
						intent = new Intent(appContext, OrderlistActivity.class);
					} else if ("t1.3.2".equals(em_push_type)) {//余额提现页
						intent = new Intent(appContext, AccountBalanceActivity.class);
					} else if ("t7004".equals(em_push_type)) {
						intent = ActivityLauncher.buildLessonIntent(appContext, id, ct, 103);
					} else if ("t4003".equals(em_push_type)) {
						intent = ActivityLauncher.buildLessonIntent(appContext, id, ct, 102);
					} else if ("t7005".equals(em_push_type)) {
						// A value of -1 means the extension attribute was absent, so id and ct
						// come from the self-defined message instead.
						id = id == -1 ? msgSelfDefineVO.id : id;
						ct = ct == -1 ? msgSelfDefineVO.paremGo : ct;
						intent = ActivityLauncher.buildLessonIntent(appContext, id, ct, 104);
					} else if ("t70".equals(em_push_type)) {
						// If no web page intent can be built, the chat intent stays.
						Intent signedUrlIntent = ActivityLauncher.buildWebPageIntent(appContext, CommonUtils.parseSignedUrl(appContext, em_apns_ext), null);
						if(signedUrlIntent != null){
							intent = signedUrlIntent;
						}
					} else if ("t5003".equals(em_push_type)) {
						// ut 0 gives reply flag 1; any other ut gives 0.
						int replyFlag = ut == 0 ? 1 : 0;
						intent = ActivityLauncher.buildDynamicDetailIntent(appContext,id,replyFlag);
					}else if (msgSelfDefineVO != null && "t7008".equals(msgSelfDefineVO.messageNo)) {
						try {
							// A dataId that is not a number leaves the chat intent in place.
							intent = ActivityLauncher.buildCourseReportIntent(appContext, msgSelfDefineVO.actionData.subType,Long.parseLong(msgSelfDefineVO.actionData.dataId), 0);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

					} else {
						// 只发送新消息广播，跳转仍为聊天页
						Intent broadcastIntent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
						broadcastIntent.putExtra("from", message.getFrom());
						broadcastIntent.putExtra("msgid", message.getMsgId());
						if (chatType == EMMessage.ChatType.Chat) {
							broadcastIntent.putExtra("type", 5);
						} else {
							broadcastIntent.putExtra("type", 2);
						}
						appContext.sendBroadcast(broadcastIntent);
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return intent;
			}
		};
	}

	@Override
	protected void showAccountDeletedToast() {
		Toast.makeText(appContext, "亲，您的环信账号被删除", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onError(int error) {
		if (NetworkUtil.isNetworkAvailable(appContext)) {
		}
	}

	@Override
	protected void initialize() {
		// The superclass setup runs before the listener is registered.
		super.initialize();
		registerMessageListener();
	}

	@Override
	protected ChatCore createHelper() {
		// getChatManager casts helper to this type.
		return new DefaultPlatform(appContext);
	}

	public DefaultPlatform getChatManager() {
		return (DefaultPlatform) helper;
	}


}
