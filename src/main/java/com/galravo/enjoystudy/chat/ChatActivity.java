/*
 * Runs the one-to-one and group chat screen: it loads the conversation from EMChatManager, shows
 * it through ChatMessageAdapter, and builds text, voice, emoticon, image, video, file, location
 * and card messages. Each send method adds the message to the conversation and calls
 * refreshMessages(true), which appends the newest message. SDK events, broadcasts and activity
 * results call refreshMessages(false), which rebuilds the whole list; both paths run on one
 * background thread and then apply the result on the UI thread. Keyboard, emoticon panel and
 * "more" panel visibility are coordinated through keyboardVisible, skipNextKeyboardEvent and
 * pendingPanelMode. onCreate must set chatType and chatTarget in readIntentExtras before
 * initChatView looks up the conversation. Group chats also fetch group details, member nicknames
 * and rotating announcements over the network and receive the results in updateUi.
 */
package com.galravo.enjoystudy.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.message.ForwardActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.photo.MediaChoseActivity;
import com.galravo.enjoystudy.db.GroupMemberVO1;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.AnncVO;
import com.galravo.enjoystudy.vo.AtVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CardVO;
import com.galravo.enjoystudy.vo.EmoticonPackageListVO;
import com.galravo.enjoystudy.vo.GroupCardVO;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.ResizeDetectedRelativeLayout;
import com.lg.jni.JNIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnnouncementPagerAdapter;
import unnamed.ChatHelper;
import unnamed.ChatUtils;
import unnamed.CommonUtils;
import unnamed.ChatDbUtils;
import unnamed.BitmapCache;
import unnamed.ImageCachePath;
import unnamed.LocalBigImageTask;
import unnamed.ChatMessageAdapter;
import unnamed.MessageNotifier;
import unnamed.VoicePlayer;
import unnamed.RequestNetworkProxy;
import unnamed.DialogUtils;
import unnamed.DensityUtil;
import unnamed.AppUtils;
import unnamed.ActivityLauncher;
import unnamed.MapSerializer;
import unnamed.LogUtil2;
import unnamed.PrefsUtils;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

	/**
	 * Conversation index that resendMessage reads to pick the message to reset; it is static, so
	 * every instance of this screen shares it.
	 */
	static int resendPosition;
	/**
	 * Set to this screen in initChatView and cleared in onDestroy, so it is null whenever no chat
	 * screen is alive.
	 */
	public static ChatActivity currentInstance = null;

	/**
	 * Static and overwritten at the end of onCreate from conversation.isGroup(); it picks the
	 * analytics label ("contacts_group" or "contacts_single") and the "isGroup" extra for the
	 * image picker.
	 */
	public static boolean isGroupChat;

	/**
	 * initUnreadCount shows the "jump to unread" hint only when at least this many messages were
	 * unread on entry.
	 */
	public static int unreadHintThreshold = 10;
	private RelativeLayout inputBarLayout;
	private ViewPager emoticonPager;
	private LinearLayout dotsLayout;
	private HorizontalScrollView categoryScroll;
	private LinearLayout categoryLayout;
	private ImageView emoticonNormalIcon;
	private ImageView emoticonCheckedIcon;
	public ListView messageListView;

	private Button moreButton;

	public PasteEditText inputEditText;

	/**
	 * Seven recording animation frames; amplitudeHandler indexes them with msg.what / 2, so
	 * msg.what must stay in 0..13.
	 */
	private Drawable[] recordAnimFrames;
	/**
	 * Chat kind read from the intent; the code treats 2 as a group, 1 as a teacher, 0 and 5 as a
	 * contact, 3 as a chat without an input bar, and -1 as not yet known.
	 */
	public int chatType;
	public EMConversation conversation;
	public ChatMessageAdapter chatAdapter;
	public String chatTarget;
	private String username;
	private String groupName;
	private VoiceRecorder voiceRecorder;
	public String playMsgId;
	private ClipboardManager clipboardManager;
	private InputMethodManager inputMethodManager;
	/**
	 * Adapter index of the last visible row, updated in onScroll; handleNewMessage compares it
	 * with the list size to decide whether a new message counts as unread.
	 */
	private int lastVisibleIndex;

	/**
	 * Guard checked before loading older pages, both by pull-to-refresh and by UnreadScrollThread;
	 * it is reset to false after each load.
	 */
	private boolean loadingHistory;
	private String peerUserId;

	private View pressToSpeakButton;
	private View recordContainer; // 语音录制时出现的最外层容器
	private ImageView micImage; // 麦克风图标
	private TextView micHintText; // 手指操作说明文本
	private View keyboardModeButton;
	private View voiceModeButton;
	private View sendButton;
	private LinearLayout emoticonPanel;
	private LinearLayout buttonContainer;
	private View morePanel;
	private File cameraImageFile;
	public ChatHelper atHelper;
	/**
	 * Set by resendMessage so the next onResume skips its full list rebuild and keeps the reset
	 * message status on screen.
	 */
	private boolean resendPending;
	/**
	 * Set at the start of finish so handleNewMessage ignores events that arrive while the screen
	 * is closing.
	 */
	private boolean finishing;

	/**
	 * Number of older messages fetched from the database per history page; a page shorter than
	 * this means the history is used up.
	 */
	private final int pageSize = 20;
	/**
	 * Unread count captured on entry. Own sends increment it, so the boundary formula count -
	 * unreadMessageCount - 1 keeps pointing at the same message as the list grows.
	 */
	private int unreadMessageCount;
	/**
	 * Cleared once a history load returns fewer than pageSize messages or none; after that both
	 * pull-to-refresh and UnreadScrollThread stop loading.
	 */
	private boolean hasMoreHistory = true;
	private TextView unreadCountText;

	/**
	 * Last value shown by updateUnreadBadge, so the badge views are only touched when the unread
	 * count actually changes.
	 */
	int lastUnreadCount;

	/**
	 * Whether the current user is still a group member. It is cleared by a "removed" system
	 * message or a group detail response, and it hides the group detail button.
	 */
	private boolean canSendInGroup = true;
	protected String groupId;
	private SwipeRefreshLayout swipeRefreshLayout;

	// 录音音量动画
	private Handler amplitudeHandler = new Handler() {
		// VoiceRecorder was built with this handler and posts amplitude levels as msg.what;
		// halving maps two levels onto one frame, e.g. what = 9 selects frame 4
		// (record_animate_05).
		@Override
		public void handleMessage(Message msg) {
			micProgressImage.setBackgroundDrawable(recordAnimFrames[msg.what / 2]);
		}
	};

	private TextView naviTitleView;
	private TextView naviNumberView;
	private ImageView naviIconView;
	private Dialog removedDialog;

	/**
	 * Row index where UnreadScrollThread starts stepping upward; it is shifted by the number of
	 * rows loaded so the walk resumes at the same message.
	 */
	private int scrollIndex = 0;
	/**
	 * Pages of history UnreadScrollThread counts as loaded, starting at 1 for the initial page.
	 */
	private int loadedPages = 1;
	/**
	 * Ensures the emoticon package list (request 1001) is posted at most once per screen, although
	 * both user loading and group detail responses ask for it.
	 */
	private boolean emoticonRequested = false;

	/**
	 * Set when the group detail screen is opened; the following onResume reloads the group name
	 * and member nicknames from local storage.
	 */
	private boolean needRefreshGroup;
	private LinearLayout unreadHintLayout;
	private TextView unreadHintText;

	/**
	 * 按住说话按钮的触摸监听
	 */
	class VoiceTouchListener implements View.OnTouchListener {
		/**
		 * Drives press-to-talk. DOWN starts recording under a wake lock, MOVE swaps the hint while
		 * the finger is above the button (y < 0), UP either discards the recording or sends it,
		 * and any other action such as CANCEL discards it. Every path that ends recording hides
		 * recordContainer and releases the wake lock.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean handled = false;
			// The button's first child is taken as its label; the instanceof checks skip the text
			// swap when it is not a TextView.
			View childV = ((ViewGroup) v).getChildAt(0);

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					StaticLogUtils.logPageEvent(ChatActivity.this, isGroupChat ? "contacts_group" : "contacts_single", "voice_click");
					// 获取SD卡状态
					if (!CommonUtils.isSdCardMounted()) {
						Toast.makeText(ChatActivity.this, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
						break;
					}

					try {
						v.setPressed(true);
						if (childV instanceof TextView) {
							((TextView) childV).setText(getResources().getText(R.string.button_up_to_cancle_talk));
						}

						// Keeps the screen from sleeping during a recording; UP, the default
						// branch, the failure path and onPause each release it.
						wakeLock.acquire();
						if (VoicePlayer.isPlaying) {
							VoicePlayer.instance.stop();
						}

						recordContainer.setVisibility(View.VISIBLE);

						updateRecordingHint(false);

						// If starting fails, the catch below restores the label, releases the
						// lock, discards any partial file and hides the recording overlay, so a
						// failed start leaves no state behind.
						voiceRecorder.startRecording(null, chatTarget, getApplicationContext());
						handled = true;
					} catch (Exception e) {
						e.printStackTrace();
						v.setPressed(false);
						if (childV instanceof TextView) {
							((TextView) childV).setText(getResources().getText(R.string.button_pushtotalk));
						}
						if (wakeLock.isHeld())
							wakeLock.release();
						if (voiceRecorder != null)
							voiceRecorder.discardRecording();
						recordContainer.setVisibility(View.INVISIBLE);
						Toast.makeText(ChatActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				case MotionEvent.ACTION_MOVE: {

					// A negative Y means the finger has slid above the top edge of the button,
					// which is the cancel gesture.
					updateRecordingHint(event.getY() < 0);
					handled =  true;
					break;
				}
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					if (childV instanceof TextView) {
						((TextView) childV).setText(getResources().getText(R.string.button_pushtotalk));
					}

					recordContainer.setVisibility(View.INVISIBLE);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (event.getY() < 0) {
						// discard the recorded audio.
						voiceRecorder.discardRecording();

					} else {
						// stop recording and send voice file
						try {
							// The recorder returns a positive length for a usable clip, -1011 when
							// recording permission is missing (see the toast), and any other value
							// for a clip that is too short.
							int length = voiceRecorder.stopRecoding();
							if (length > 0) {
								// The length travels as a String and sendVoice parses it back with
								// Integer.parseInt.
								sendVoice(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(chatTarget), Integer.toString(length), false);
							} else if (length == -1011) {
								Toast.makeText(getApplicationContext(), "无录音权限", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();

							Toast.makeText(ChatActivity.this, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
						}

					}

					handled = true;
					break;
				// Covers ACTION_CANCEL and any other action; the recording is thrown away without
				// sending.
				default:

					v.setPressed(false);
					recordContainer.setVisibility(View.INVISIBLE);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					break;
			}
			return handled;
		}

		/**
		 * @param cancel 是否是撤销录音
		 */
		private void updateRecordingHint(boolean cancel) {
			// cancel = true switches to the red "release to cancel" look and hides the volume
			// meter; false restores the microphone icon and the "move up to cancel" hint.
			if (cancel) {
				micHintText.setText(getString(R.string.release_to_cancel));
				micHintText.setBackgroundResource(R.drawable.bg_frame_red);
				micImage.setImageResource(R.drawable.chat_cancel_voice);
				micProgressImage.setVisibility(View.GONE);
			} else {
				micHintText.setBackgroundResource(android.R.color.transparent);
				micHintText.setText(getString(R.string.move_up_to_cancel));
				micImage.setImageResource(R.drawable.chat_voice_tube);
				micProgressImage.setVisibility(View.VISIBLE);
			}
		}
	}

	private ImageView micProgressImage;
	private boolean pasteFromClipboard = false;

	/**
	 * Handles four broadcasts: leaving a group closes the screen only when the "groudId" extra
	 * equals chatTarget; group info pushes reload the group; a name change redraws the nav button
	 * and list; a member-count change updates the title suffix.
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_exitgroup".equals(intent.getAction())) {
				if (chatTarget.equals(intent.getStringExtra("groudId")))
					finish();
			} else if ("update_group_info".equals(intent.getAction())) {//收到推送后刷新群信息
				refreshGroupInfo(groupId);
			} else if ("update_chat_user_name_change".equals(intent.getAction())) {
				updateNaviRightButton();
				chatAdapter.notifyDataSetChanged();
			} else if ("updateGroupMemberNumber".equals(intent.getAction())) {
				int groupMemberNumber = intent.getIntExtra("groupMemberNumber",0);
				LogUtil2.debug("###","ChatActivity-->groupMemberNumber="+groupMemberNumber);
				updateGroupMemberCount(groupMemberNumber);
			}
		}
	};
	private int groupOwnerFlag = 0;
	private ArrayList<AnncVO> noticeList;
	private View noticeLayout;
	private ViewPager noticePager;
	private AnnouncementPagerAdapter noticeAdapter;

	/**
	 * Seconds between automatic announcement page changes; starts at 3 and is replaced by the
	 * response's playTime in updateUi case 7.
	 */
	private int noticePlayTime = 3;
	/**
	 * Auto-advances the announcement pager, wrapping from the last page back to page 0, then
	 * reposts itself. The loop keeps running until removeMessages(0) is called in
	 * startNoticeScroll, stopNoticeScroll or onDestroy, or until the adapter has fewer than two
	 * pages.
	 */
	private Handler noticeScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (noticePager != null && noticeAdapter != null && noticeAdapter.getCount() > 1 && noticeList.size() > 0) {
				int currPosition = noticePager.getCurrentItem();
				if (currPosition == noticeAdapter.getCount() - 1) {
					noticePager.setCurrentItem(0);
				} else {
					noticePager.setCurrentItem(currPosition + (1 % noticeList.size()));
				}
				sendEmptyMessageDelayed(0,noticePlayTime * 1000);
			}
		}
	};
	/**
	 * Created lazily by runInBackground with exactly one thread, so list refresh tasks run
	 * strictly in submission order; shut down and nulled in onDestroy.
	 */
	private ThreadPoolExecutor backgroundExecutor;
	private ConnectVO userInfo;
	private GroupVO groupInfo;
	private ConnectVO connectInfo;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Re-requests the announcement list when another screen broadcasts that the group notice
	 * changed; registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("action.change.groupnotice".equals(intent.getAction())) {
					requestGroupNotice(groupId);
				}
			}
		}
	};

	/**
	 * Refreshes the two chatType-dependent parts of the UI; called again after the async user
	 * lookup changes chatType.
	 */
	private void updateChatUi() {
		updateNaviRightButton();
		updateBottomBar();
	}

	/**
	 * Order matters: readIntentExtras sets chatType and chatTarget, initViews creates the views,
	 * and initChatView needs both to open the conversation and build chatAdapter. updateChatUi,
	 * initUnreadCount and scrollToAtMessage all depend on that adapter and conversation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setNaviHeadTitle("");
		readIntentExtras();
		initViews();
		initChatView();
		updateChatUi();

		handleGroupCardIntent();

		atHelper.processIntentContent();

		updateTitle();

		// The listener is removed in onDestroy, and also earlier in onBackPressed and
		// onLeftNaviBtnClick.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck});

		initUnreadCount();
		scrollToAtMessage();

		IntentFilter noticeIntentFilter = new IntentFilter();
		noticeIntentFilter.addAction("action.change.groupnotice");
		registerReceiver(noticeReceiver, noticeIntentFilter);

		setupKeyboardListener();

		// Replaces isGroupChat with the SDK's own flag once a conversation exists.
		if (conversation != null) {
			isGroupChat = conversation.isGroup();
		}
	}

	/**
	 * Treats a root layout height change larger than 100dp as the soft keyboard appearing (arg1 =
	 * 0, height shrank) or disappearing (arg1 = 1, height grew). For example, at density 3 the
	 * threshold is 300px, so going from 1920 to 1100 (difference 820) reports the keyboard as
	 * shown.
	 */
	private void setupKeyboardListener() {

		class KeyboardStateHandler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				// When skipNextKeyboardEvent was cleared by the IME back key or a list touch, this
				// one resize event only resets state and re-arms the flag, so no panel opens after
				// a plain dismissal.
				if (!skipNextKeyboardEvent) {
					skipNextKeyboardEvent = true;
					keyboardVisible = false;
					return;
				}

				switch (msg.what) {
					case 1:
						if (msg.arg1 == 1) {
							// 软键盘收起
							keyboardVisible = false;

							// pendingPanelMode 0 was set by the emoticon button and 1 by more();
							// once the keyboard has gone, the requested panel is opened here, then
							// the request is cleared to -1.
							if (pendingPanelMode == 0) {
								morePanel.setVisibility(View.VISIBLE);
								emoticonNormalIcon.setVisibility(View.GONE);
								emoticonCheckedIcon.setVisibility(View.VISIBLE);
								buttonContainer.setVisibility(View.GONE);
								emoticonPanel.setVisibility(View.VISIBLE);

								inputEditText.requestFocus();
								inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
							} else if (pendingPanelMode == 1) {
								if (!keyboardVisible) {
									emoticonPanel.setVisibility(View.GONE);
									morePanel.setVisibility(View.VISIBLE);
									buttonContainer.setVisibility(View.VISIBLE);
								}
							}

							pendingPanelMode = -1;
						} else {
							// 软键盘弹出
							keyboardVisible = true;

							emoticonNormalIcon.setVisibility(View.VISIBLE);
							emoticonCheckedIcon.setVisibility(View.GONE);
							buttonContainer.setVisibility(View.VISIBLE);
							emoticonPanel.setVisibility(View.GONE);
							morePanel.setVisibility(View.GONE);
						}
						break;
				}

				super.handleMessage(msg);
			}
		}

		final KeyboardStateHandler mHandler = new KeyboardStateHandler();

		ResizeDetectedRelativeLayout rootLayout = (ResizeDetectedRelativeLayout)findViewById(R.id.root_layout);
		rootLayout.setOnResizeListener(new ResizeDetectedRelativeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (h > 0 && oldh > 0 && Math.abs(h - oldh) > DensityUtil.dip2px(getApplication(), 100)) {
					Message msg = new Message();
					msg.what = 1;
					// Height shrinking means the keyboard appeared (0); height growing means it
					// was hidden (1).
					msg.arg1 = h < oldh ? 0 : 1;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * The conversation's ext field holds AtVO JSON with the time of a message that mentioned the
	 * user and any draft. The first list position whose message has that exact timestamp is
	 * selected, then msgTime is dropped and only the draft is kept, so the jump happens only once.
	 */
	private void scrollToAtMessage() {
		if (conversation != null) {
			AtVO atVO = AtVO.buildFromJson(conversation.getExtField());
			//用于处理从消息列表点击@进入了聊天界面
			if (atVO != null && atVO.msgTime != 0) {
				List<EMMessage> allMessages = conversation.getAllMessages();
				if (allMessages!=null) {
					for(int i=0;i<allMessages.size();i++)
					{
						EMMessage msg = allMessages.get(i);
						if (msg.getMsgTime()==atVO.msgTime) {
							messageListView.setSelection(i);
							break;
						}
					}
				}

				//凡是已经移动了到@消息的都表示处理完了，从数据库中清除掉
				if (StringUtil.isEmpty(atVO.draft)) {
					conversation.setExtField(null);
				} else {
					String draft = atVO.draft;
					atVO = new AtVO();
					atVO.draft = draft;
					conversation.setExtField(atVO.toJson(atVO));
				}

			}
		}
	}

	/**
	 * A non-empty groupName overrides username, so groups always show their name, and "loading" is
	 * shown only while both are empty.
	 */
	private void updateTitle() {
		if (TextUtils.isEmpty(username)) {
			setNaviHeadTitle("加载中...");
		} else {
			setNaviHeadTitle(username);
		}
		if (!TextUtils.isEmpty(groupName))
			setNaviHeadTitle(groupName);
	}

	/**
	 * A GroupCardVO passed in the intent is sent immediately as a card message when the screen
	 * opens.
	 */
	private void handleGroupCardIntent() {
		GroupCardVO cardVO = (GroupCardVO) getIntent().getSerializableExtra("groupCardVO");

		if (cardVO != null) {
			sendGroupCard(cardVO);
		}
	}

	@Override
	public void finish() {

		// Flags the shutdown first so handleNewMessage stops reacting while the draft is saved.
		finishing = true;
		// 保存草稿
		if (!StringUtil.isEmpty(inputEditText.getText().toString().trim()) && conversation != null) {
			AtVO vo;
			String s = conversation.getExtField();
			if (StringUtil.isEmpty(s))
				vo = new AtVO();
			else
				vo = AtVO.buildFromJson(s);
			// Only non-blank text is saved; any existing AtVO fields such as msgTime are kept
			// because the old JSON is parsed and only draft is replaced.
			vo.draft = inputEditText.getText().toString();
			String json = vo.toJson(vo);
			conversation.setExtField(json);
		}
		super.finish();

		// When the chat was opened from a notification, the main tab screen is started after
		// closing, so leaving the chat lands inside the app.
		if(MyApplication.getInstance().isFromNotification){
			Intent intent = new Intent(this, MainFrameTabActivity.class);
			intent.putExtra("isFromNotification", MyApplication.getInstance().isFromNotification);
			startActivity(intent);
		}
	}

	/**
	 * 读取Intent中的数据或序列化对象
	 */
	private void readIntentExtras() {
		// The ChatHelper is created before anything else because later steps (text watcher,
		// sending, onDestroy) use atHelper without null checks.
		atHelper = new ChatHelper(this);
		Intent intent = getIntent();
		if(null != intent){

			// Stored on the application object and read back in finish to decide whether to open
			// the main tab screen.
			MyApplication.getInstance().isFromNotification = intent.getBooleanExtra("isFromNotification",false);
			// "userType" is used as a fallback key when "chatType" is absent; if both are missing,
			// chatType stays -1 and is resolved from the local contact table at the end.
			chatType = intent.getIntExtra("chatType", -1);

			if (chatType == -1)
				chatType = intent.getIntExtra("userType", -1);
			peerUserId = intent.getStringExtra("userId");
			// For groups, chatTarget becomes the chat-service group id ("hxGroupId") while groupId
			// keeps the server id; with only "groupId" present, that value is used as chatTarget
			// and groupId stays null.
			if (chatType == 2) { // 群聊
				if (intent.hasExtra("hxGroupId")) {
					chatTarget = intent.getStringExtra("hxGroupId");
					groupId = intent.getStringExtra("groupId");
				} else if (intent.hasExtra("groupId")) {
					chatTarget = intent.getStringExtra("groupId");
				}
				// With a null or "0" groupId, requestGroupDetail falls back to querying by
				// chatTarget with ishx=1.
				requestGroupDetail(groupId);
				groupName = intent.getStringExtra("groupName");
				if (!TextUtils.isEmpty(chatTarget) && TextUtils.isEmpty(groupName)) {
					if (groupInfo == null)
						groupInfo = ChatDbUtils.getGroup(this, chatTarget);
					if (groupInfo != null) {
						groupName = groupInfo.groupName;
					}
				}
			} else {
				chatTarget = intent.getStringExtra("userId");
				username = intent.getStringExtra("username");
				// Runs when the contact lookup finishes: requests the emoticon list, takes the
				// returned ConnectVO or falls back to the local contact table, adopts its nickname
				// and userType, then redraws the nav bar and reloads messages if the adapter
				// exists.
				loadUserInfo(peerUserId,new ChatUtils.RequestOverHandler() {
					@Override
					public void onRequestOver(Object user){
						if (chatType == 2) {
							if (chatAdapter != null) {
								refreshMessages(false);
							}
						} else {
							requestNetworkData(1001);
							if (user instanceof ConnectVO) {
								userInfo = (ConnectVO) user;
								connectInfo = userInfo;
							} else if (userInfo == null) {
								userInfo = ChatDbUtils.getConnect(ChatActivity.this, chatTarget);
								connectInfo = userInfo;
							}
							if (userInfo != null && !StringUtil.isEmpty(userInfo.nickName)) {
								username = userInfo.nickName;
								chatType = userInfo.userType;
							}
							updateChatUi();

							if (chatAdapter != null) {
								refreshMessages(false);
							}
						}
					}
				});
			}

			// Last resort for an unknown chat type: the stored contact's userType is used.
			if(chatType == -1){
				if (userInfo == null)
					userInfo = ChatDbUtils.getConnect(this, chatTarget);
				if (userInfo != null){
					chatType = userInfo.userType;
				}
			}
		}
	}

	/**
	 * Any intent whose data string contains "http", such as a tapped link, opens in the in-app web
	 * page screen; all other intents start normally.
	 */
	@Override
	public void startActivity(Intent intent) {
		String dataStr = intent.getDataString();
		LogUtil2.debug("abc","startActivity:"+dataStr);
		if (dataStr != null && dataStr.contains("http")) {
			ActivityLauncher.openWebPage(this, intent.getDataString(), null);
		} else {
			super.startActivity(intent);
		}
	}

	/**
	 * initView
	 */
	protected void initViews() {
		// initViews only finds views and attaches listeners; the conversation and adapter do not
		// exist yet, so these listeners touch conversation only when they run later.
		recordContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		micHintText = (TextView) findViewById(R.id.recording_hint);
		micProgressImage = (ImageView) findViewById(R.id.micProgress);

		messageListView = (ListView) findViewById(R.id.list);
		initNoticeView();
		View v = new View(this);

		// A 1px-wide, 15dp-high footer gives the last message some space above the input bar; it
		// also counts toward messageListView.getCount().
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(1, DensityUtil.dip2px(this, 15));
		v.setLayoutParams(param);
		messageListView.addFooterView(v);

		inputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		// Pressing back while the keyboard is up clears skipNextKeyboardEvent, so the coming
		// resize event does not reopen a pending panel.
		inputEditText.setEditTextImeBackListener(new PasteEditText.EditTextImeBackListener() {
			@Override
			public void onImeBack(EditText ctrl, String text) {
				if (keyboardVisible) {
					skipNextKeyboardEvent = false;
				}
			}
		});

		keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
		inputBarLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		voiceModeButton = findViewById(R.id.btn_set_mode_voice);
		sendButton = findViewById(R.id.btn_send);
		pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
		emoticonPager = (ViewPager) findViewById(R.id.vPager);
		dotsLayout = (LinearLayout) findViewById(R.id.llDot);
		categoryScroll = (HorizontalScrollView) findViewById(R.id.hsv);
		categoryLayout = (LinearLayout) findViewById(R.id.llCategory);
		emoticonPanel = (LinearLayout) findViewById(R.id.ll_face_container);
		buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
		moreButton = (Button) findViewById(R.id.btn_more);
		emoticonNormalIcon.setVisibility(View.VISIBLE);
		emoticonCheckedIcon.setVisibility(View.GONE);
		morePanel = findViewById(R.id.more);
		inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		unreadCountText = (TextView) findViewById(R.id.tvUnreadCount);
		// Indexed by amplitudeHandler as msg.what / 2.
		recordAnimFrames = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04), getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07), };

		// Focusing the bar layout rather than the edit text keeps the keyboard from opening when
		// the screen starts.
		inputBarLayout.requestFocus();
		// The recorder reports amplitude through amplitudeHandler, which animates
		// micProgressImage.
		voiceRecorder = new VoiceRecorder(amplitudeHandler);
		pressToSpeakButton.setOnTouchListener(new VoiceTouchListener());

		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}

			}
		});

		// Tapping the input closes every panel, marks the conversation read and jumps to the
		// newest row.
		inputEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticLogUtils.logPageEvent(ChatActivity.this, isGroupChat ? "contacts_group" : "contacts_single", "input_click");

				inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);

				morePanel.setVisibility(View.GONE);
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.GONE);
				emoticonPanel.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				if (conversation != null) {
					conversation.markAllMessagesAsRead();
					messageListView.setSelection(messageListView.getCount() - 1);
				}
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtil2.debug("onTextChanged","s:"+s+":start:"+start+":before:"+before+":count:"+count);
				if (!TextUtils.isEmpty(s)) {
					moreButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}else{
					moreButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}
				handleAtInput(s,before,count);
			}

			// When the text equals the saved draft (the draft being restored), that draft is
			// cleared from the ext field once. Otherwise it handles mention edits: groupBindNames
			// is keyed by the end offset of each inserted mention.
			private void handleAtInput(CharSequence s, int before, int count) {
				if (inputEditText != null) {
					AtVO atVO = AtVO.buildFromJson(conversation.getExtField());
					if (atVO!=null && !TextUtils.isEmpty(atVO.draft) && s!=null && atVO.draft.equals(s.toString())) {
						atVO.draft = "";
						conversation.setExtField(atVO.toJson(atVO));
					} else {
						int overIndex = s.length() + 1;
						// After one character is deleted, the new length + 1 equals the old end
						// offset. Example: "hi @Ann " is stored under key 8; deleting its trailing
						// space leaves length 7, 8 matches, and the text is cut back to before the
						// mention.
						if (atHelper.groupBindNames.containsKey((overIndex))) {
							// 删除了@成员名末尾的字符，整段@成员名一起删除
							String newContent = s.toString().substring(0, atHelper.getGroupIndex(overIndex) - 1);
							inputEditText.setText(newContent);
							inputEditText.setSelection(newContent.length());
							atHelper.groupBindNames.remove(Integer.valueOf(overIndex));
						}
						// Typing "@" at the end in a group chat (characters were added, before <
						// count) opens the member picker; its result returns as request 128.
						if (s.length() > 0) {
							LogUtil2.debug("test", "" + s.charAt(s.length() - 1));
							//输入@字符
							if (before < count && count > 0 && chatType == 2
									&& s != null && "@".equals("" + s.charAt(s.length() - 1))) {
								ActivityLauncher.openSelectGroupMember(ChatActivity.this, chatTarget, 128);
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

				// onPaste only sets the flag; here the pasted text is re-rendered with emoticon
				// images. The flag is cleared first because setText fires this watcher again.
				if (pasteFromClipboard) {
					pasteFromClipboard = false;

					inputEditText.setText(EmoticonHelper.getEmoticonText(ChatActivity.this, s.toString()));
					inputEditText.setSelection(s.toString().length());
				}
			}
		});

		inputEditText.setCallback(new PasteEditText.PasteCallback() {
			@Override
			public void onCopy(EditText editText) {

			}

			@Override
			public void onCut(EditText editText) {

			}

			@Override
			public void onSelectAll(EditText editText) {
			}

			// Only marks that a paste with clipboard text happened; the conversion is done in
			// afterTextChanged.
			@Override
			public void onPaste(EditText editText) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cmb != null && cmb.getText() != null) {
					pasteFromClipboard = true;
				}
			}
		});
		initSwipeRefresh();

		unreadHintLayout = (LinearLayout) findViewById(R.id.ll_unread_message_hint);
		unreadHintText = (TextView) findViewById(R.id.tv_unread_message_count);
		unreadHintLayout.setOnClickListener(new UnreadHintClickListener());
	}//end initViews

	/**
	 * Reads the unread count before marking everything read, because marking resets it.
	 */
	private void initUnreadCount() {
		if (conversation == null)
			conversation = EMChatManager.getInstance().getConversation(chatTarget);
		unreadMessageCount = conversation.getUnreadMsgCount();
		conversation.markAllMessagesAsRead();
		LogUtil2.debug("###", "initUnreadMessageCount__unreadMessageCount=" + unreadMessageCount);
		if (unreadMessageCount >= unreadHintThreshold) {
			showUnreadHint();
			if (messageListView != null && chatAdapter != null && messageListView.getCount() > 0) {
				// Row just before the first unread message, e.g. 50 rows with 12 unread gives 50 -
				// 12 - 1 = 37.
				chatAdapter.unreadPosition = messageListView.getCount() - unreadMessageCount - 1;
				LogUtil2.debug("###", "showUnreadMessageHintPos=" + chatAdapter.unreadPosition + ",listView.getCount=" + messageListView.getCount() + ",adapter.getCount=" + chatAdapter.getCount());
			}
		}
		// The hint text is filled even when the hint stays hidden, so it is ready if shown later.
		String hintStr = String.format(getResources().getString(R.string.unread_message_count_hint),unreadMessageCount);
		unreadHintText.setText(hintStr);
	}
	private void showUnreadHint() {
		if (unreadHintLayout != null
				&& unreadHintLayout.getVisibility() != View.VISIBLE) {
			unreadHintLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Slides the hint out to the right by its own width over 300ms. Both the animation end
	 * callback and a separate 300ms post set GONE, so it disappears after 300ms whether or not the
	 * end callback runs.
	 */
	private void hideUnreadHint() {
		if (unreadHintLayout != null
				&& unreadHintLayout.getVisibility() == View.VISIBLE) {
			TranslateAnimation ta =new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,  1.0f,
					Animation. RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			ta.setDuration(300);
			ta.setFillAfter(true);

			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					unreadHintLayout.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			unreadHintLayout.setAnimation(ta);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					unreadHintLayout.setVisibility(View.GONE);
				}
			}, 300);
		}
	}
	/**
	 * Pull-down loads one page of older messages from the database, but only when the first row is
	 * visible, no load is running and history remains; otherwise it just shows "no more messages".
	 */
	private void initSwipeRefresh() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.font_blue,
												   R.color.font_blue,
												   R.color.font_blue,
												   R.color.font_blue);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (messageListView.getFirstVisiblePosition() == 0 && !loadingHistory && hasMoreHistory) {

							List<EMMessage> messages;
							try {
								// Group and single chats use different database calls; both take
								// the msgId of the oldest loaded message as the anchor. An empty
								// adapter makes getMessageSub(0) fail, which the catch turns into
								// simply stopping the spinner.
								if (chatType == 2 ||
										(conversation != null && conversation.isGroup())) {
									messages = conversation.loadMoreGroupMsgFromDB(
											chatAdapter.getMessageSub(0).emMessage.getMsgId(), pageSize);
								} else {
									messages = conversation.loadMoreMsgFromDB(
											chatAdapter.getMessageSub(0).emMessage.getMsgId(), pageSize);
								}
							} catch (Exception e1) {
								swipeRefreshLayout.setRefreshing(false);
								return;
							}

							if (messages.size() > 0) {
								int addCount = 0;
								for (int i = 0; i < messages.size(); i++) {
									EMMessageSub sub = new EMMessageSub();
									// Walking the page from its end and inserting each message at
									// index 0 puts the page above the existing rows in its
									// original order.
									sub.emMessage = messages.get(messages.size() - i - 1);
									try {
										String data = sub.emMessage.getStringAttribute("data", null);
										if (data != null) {
											sub.selfDefineVO = MsgSelfDefineVO.buildFromJson(new JSONObject(data));
											// Messages whose custom "data" is meant for another
											// user are deleted from the conversation instead of
											// being shown.
											if (ChatUtils.isNotForCurrentUser(sub.selfDefineVO)) {
												conversation.removeMessage(sub.emMessage.getMsgId());
												continue;
											}
										}
									} catch (JSONException e) {
										//do nothing
									}
									// Messages from system users are not shown; addCount counts
									// only rows actually inserted.
									if (!ChatUtils.isSystemUser("" +sub.emMessage.getFrom()) ) {
										addCount++;
										chatAdapter.messages.add(0, sub);
									}
								}
								// messages.get(addCount) is the row that was first before the
								// load, so it shows a timestamp at the page boundary.
								chatAdapter.messages.get(addCount).isShowTime = true;

								chatAdapter.notifyDataSetChanged();
								// Selecting the row right after the new page keeps the previously
								// visible message in place instead of jumping to the top.
								messageListView.setSelection(messages.size());
								messageListView.smoothScrollToPositionFromTop(messages.size(), DensityUtil.dip2px(ChatActivity.this, 50), 100);
								// A short page (fewer than pageSize) means the database has
								// nothing older.
								if (messages.size() != pageSize)
									hasMoreHistory = false;
							} else {
								hasMoreHistory = false;
								Toast.makeText(ChatActivity.this, getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
							}
							loadingHistory = false;
						} else {
							Toast.makeText(ChatActivity.this, getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
						}
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 100);
			}
		});
	}
	/**
	 * Group chats get the group detail button only while the user is a member; teachers get a
	 * "more" menu; 0 and 5 get a contact button; type 3 gets no button and shows username as the
	 * title.
	 */
	private void updateNaviRightButton() {
		switch (chatType) {
			case 2: // 群聊
				if (canSendInGroup) {
					setNaviRightButton(R.drawable.avatar_groud_chat, "群详情");
				} else {
					setNaviRightButton(-1, "");
				}
				break;
			case 1: // 老师
				setNaviRightButton(R.drawable.add_blue, "更多");
				LogUtil2.debug("ChatActivity", "setNaviRightButton add");
				updateTitleFromNickname();
				break;
			case 0:
			case 5:
				setNaviRightButton(R.drawable.avatar_single_chat, "联系人");
				updateTitleFromNickname();
				break;
			case 3:
				setNaviHeadTitle(username);
				setNaviRightButton(-1,"");
				break;
			default:
				break;
		}
	}

	@Override
	public void initNaviTitle() {
		super.initNaviTitle();
	}

	/**
	 * Prefers the stored contact nickname over the username taken from the intent.
	 */
	private void updateTitleFromNickname() {
		String nick = getNickname();
		if (!StringUtil.isEmpty(nick)) {
			setNaviHeadTitle(nick);
		} else if (!StringUtil.isEmpty(username)) {
			setNaviHeadTitle(username);
		}
	}

	/**
	 * Loads the contact from the local table on first use and caches it in userInfo.
	 */
	private String getNickname() {
		if (userInfo == null) {
			userInfo = ChatDbUtils.getConnect(this, chatTarget);
		}
		return userInfo!=null ? userInfo.nickName : null;
	}

	private void updateBottomBar() {
		switch (chatType) {
			case 1:
				break;
			// Type 3 hides the input bar and the more panel, leaving a read-only message list.
			case 3:
				findViewById(R.id.rl_bottom).setVisibility(View.GONE);
				findViewById(R.id.more).setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Each chat type maps to its own destination; peerUserId and connectInfo._id are parsed with
	 * Long.parseLong, so they must be numeric strings.
	 */
	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		switch (chatType) {
			case 0:
				StaticLogUtils.logEventWithParam(this, "contacts_single", "student_info_click", "studentid", chatTarget);
				if (!TextUtils.isEmpty(peerUserId)) {
					ActivityLauncher.openContactDetail(this, Long.parseLong(peerUserId));
				}
				break;
			case 2:
				StaticLogUtils.logEventWithTwoParams(this, "contacts_group", "information_click",
						"groupid", chatTarget, "iscreate", "" + groupOwnerFlag);
				// needRefreshGroup makes onResume reload group data, and result 102 finishes this
				// screen when the detail screen returns RESULT_OK.
				if (!TextUtils.isEmpty(chatTarget)) {
					needRefreshGroup = true;
					ActivityLauncher.openGroupDetailForResult(this, chatTarget, 102);
				}
				break;
			case 1:
				StaticLogUtils.logEventWithParam(this, "contacts_single", "right_plus_click",
						"teacherid", chatTarget);
				// 弹出右上角更多的
				if (menuWindow != null) {
					menuWindow.dismiss();
				}
				// Each menu entry's view tag is its index, 0 to 2, which the switch below reads;
				// nothing happens while connectInfo is still null.
				showPopupMenu(new String[] { "资料", "订单", "打电话" }, new int[] { R.drawable.menu_person, R.drawable.menu_book, R.drawable.menu_cell },
						new int[] { R.drawable.menu_person, R.drawable.menu_book, R.drawable.menu_cell }, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								menuWindow.dismiss();

								if (connectInfo != null) {
									switch ((Integer) v.getTag()) {
										case 0:// 老师资料
											if (connectInfo.isOffline) {
												DialogUtils.showFollowDialog(ChatActivity.this, "提示", "该教师已经下线，您暂时无法查看", "知道了", "", null, null);
											} else {
												ActivityLauncher.openTeacherDetail(ChatActivity.this, Long.parseLong(peerUserId));
											}
											StaticLogUtils.logEventWithParam(ChatActivity.this, "contacts_single", "information_click",
													"teacherid", chatTarget);
											break;
										case 1:// 订单
											StaticLogUtils.logEventWithParam(ChatActivity.this, "contacts_single", "order_click",
													"teacherid", chatTarget);
											if (connectInfo.isHasRelationCourse) {
												ActivityLauncher.openGroupTalk(ChatActivity.this, Long.parseLong(connectInfo._id));
											} else {
												DialogUtils.showFollowDialog(ChatActivity.this, "提示", "您还没有购买过该老师的任何课程\n暂时无法查看订单", "知道了", "", null, null);
											}

											break;
										case 2:// 电话
											StaticLogUtils.logEventWithParam(ChatActivity.this, "contacts_single", "call_click",
													"teacherid", chatTarget);
											if (connectInfo.isHasRelationCourse) {
												DialogUtils.createCancelableDialog(ChatActivity.this,
														"提示",
														"是否确定拨打老师电话?\n" + connectInfo.phone,
														"立即拨打", "取消", new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																Object tag = v.getTag();
																if (tag instanceof Dialog) {
																	((Dialog) v.getTag()).dismiss();
																}
																ActivityLauncher.callMobile(ChatActivity.this, connectInfo.phone);
															}
														}, null);
											} else {
												DialogUtils.showFollowDialog(ChatActivity.this, "提示", "您还没有购买过该老师的任何课程\n暂时无法给他打电话", "知道了", "", null, null);
											}

											break;
										default:
											break;
									}
								}
							}
						});
				break;
			case 5:
				if (!TextUtils.isEmpty(peerUserId)) {
					ActivityLauncher.openContactDetail(this, Long.parseLong(peerUserId));
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 初始化会话及消息列表
	 */
	private void initChatView() {
		// Sets up the conversation, draft, adapter and list listeners; a missing or failing
		// conversation lookup triggers ChatUtils.loginChat and closes the screen.
		currentInstance = this;

		emoticonNormalIcon.setOnClickListener(this);
		emoticonCheckedIcon.setOnClickListener(this);

		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Starts with the keyboard hidden; a saved draft reopens it below.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Screen-dim wake lock, held only while a voice clip is being recorded.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

		try {
			conversation = EMChatManager.getInstance().getConversation(chatTarget);
			if (conversation == null) {
				showToast("未知的会话");
				ChatUtils.loginChat(this, getMyApplication().getUserInfo().userID, JNIHelper.s(getMyApplication().getUserInfo().userID), null);
				finish();
				return;
			}
			initialUnreadCount = conversation.getUnreadMsgCount();
		} catch (Exception e) {
			e.printStackTrace();
			ChatUtils.loginChat(this, getMyApplication().getUserInfo().userID, JNIHelper.s(getMyApplication().getUserInfo().userID), null);
			finish();
			return;
		}
		// 恢复草稿
		if (conversation!=null&&!StringUtil.isEmpty(conversation.getExtField())) {
			// Restores the saved draft with emoticons rendered, focuses the field and opens the
			// keyboard after 200ms, once the window can accept input.
			AtVO vo = AtVO.buildFromJson(conversation.getExtField());
			if (vo != null && !StringUtil.isEmpty(vo.draft)) {
				inputEditText.setText(EmoticonHelper.getEmoticonText(this, vo.draft));
				inputEditText.setSelection(vo.draft.length());
				inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
				inputEditText.requestFocus();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtil2.info("ccm","showSoftInput2");
						showSoftInput();
					}
				}, 200);
			}
		} else {
			inputEditText.clearFocus();
		}

		LogUtil2.debug("chatactivity","conversation.getUnreadMsgCount():" + conversation.getUnreadMsgCount() + ":username:"+ conversation.getUserName());
		chatAdapter = new ChatMessageAdapter(this, chatTarget, groupId, MyApplication.getInstance().userInfo.headPic, messageListView);
		// For groups, the member id to group nickname map saved by updateUi case 6 is restored
		// from preferences so senders show their group names right away.
		if (chatType == 2) {
			chatAdapter.userInfoCache = MapSerializer.deserialize(PrefsUtils.getCircleString(this, chatTarget));
			if (chatAdapter.userInfoCache == null)
				chatAdapter.userInfoCache = new HashMap<String, String>();
		}
		// 显示消息
		messageListView.setAdapter(chatAdapter);
		// The count includes the footer view; selecting the last row scrolls to the bottom.
		int count = messageListView.getCount();
		if (count > 0) {
			messageListView.setSelection(count - 1);
		}
		// Touching the list closes the keyboard and every panel; returning false still lets the
		// list scroll. UnreadScrollThread replaces this listener while it runs and installs an
		// identical one afterwards.
		messageListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (keyboardVisible) {
					skipNextKeyboardEvent = false;
				}
				hideSoftInput();
				morePanel.setVisibility(View.GONE);
				if (emoticonCheckedIcon.getVisibility() == View.VISIBLE) {
					emoticonCheckedIcon.setVisibility(View.GONE);
					emoticonNormalIcon.setVisibility(View.VISIBLE);
				}
				emoticonPanel.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				return false;
			}
		});
		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (chatAdapter != null) {
					if(chatAdapter.messages == null || chatAdapter.messages.size() == 0) return;
					lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
					if (lastVisibleIndex >= 0) {
						if(firstVisibleItem <= totalItemCount - 1 - unreadMessageCount)
						{
							hideUnreadHint();
						}

						if (lastVisibleIndex < chatAdapter.messages.size() && chatAdapter.messages.get(lastVisibleIndex).emMessage.isUnread()) {
							conversation.markMessageAsRead(chatAdapter.messages.get(lastVisibleIndex).emMessage.getMsgId());
							updateUnreadBadge();
						}
						if (lastVisibleIndex >= chatAdapter.messages.size() - 1) {
							conversation.markAllMessagesAsRead();
							updateUnreadBadge();
						}
					}
				}
			}
		});

		registerGroupReceiver();
		// A screen opened with "forward_msg_id" re-sends that message here once the conversation
		// and adapter exist.
		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		if (forward_msg_id != null)//转发消息
		{
			handleForwardMessage(forward_msg_id);
		}
	}

	/**
	 * Shows the unread count on the badge, "99" for anything above 99, and hides it at zero.
	 */
	private void updateUnreadBadge() {
		if (conversation != null && lastUnreadCount != conversation.getUnreadMsgCount()) {
			if (conversation.getUnreadMsgCount() > 99) {
				if (unreadCountText.getVisibility() != View.VISIBLE)
					unreadCountText.setVisibility(View.VISIBLE);
				unreadCountText.setText("99");
			} else if (conversation.getUnreadMsgCount() == 0) {
				if (unreadCountText.getVisibility() != View.GONE)
					unreadCountText.setVisibility(View.GONE);
			} else {
				if (unreadCountText.getVisibility() != View.VISIBLE)
					unreadCountText.setVisibility(View.VISIBLE);
				unreadCountText.setText("" + conversation.getUnreadMsgCount());
			}
			lastUnreadCount = conversation.getUnreadMsgCount();
		}
	}

	/**
	 * Registered in initChatView and unregistered in onDestroy.
	 */
	private void registerGroupReceiver() {
		IntentFilter updateGroupInfoIntentFilter = new IntentFilter("action_exitgroup");
		updateGroupInfoIntentFilter.addAction("update_group_info");
		updateGroupInfoIntentFilter.addAction("update_chat_user_name_change");
		updateGroupInfoIntentFilter.addAction("updateGroupMemberNumber");
		registerReceiver(groupReceiver, updateGroupInfoIntentFilter);
	}

	/**
	 * Dispatches on requestCode and resultCode; resultCode 7 from any screen means the user left
	 * the group and closes the chat with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 7) { // 退出群聊
			setResult(RESULT_OK);
			finish();
			return;
		}
		// Request 3 is the long-press menu; its result codes 1 (copy), 2 (delete), 3 (forward), 8
		// (save image) and 9 (share image) act on the adapter row passed in "position".
		if (requestCode == 3) { // 消息长按菜单
			switch (resultCode) {
				case 1: { // 复制消息
					EMMessage copyMsg = chatAdapter.getMessageSub(data.getIntExtra("position", -1)).emMessage;
					clipboardManager.setText(((TextMessageBody) copyMsg.getBody()).getMessage());
					break;
				}
				case 2: { // 删除消息
					EMMessage deleteMsg = chatAdapter.getMessageSub(data.getIntExtra("position", -1)).emMessage;
					if (deleteMsg != null) {
						chatAdapter.removeMessage(deleteMsg.getMsgId());
						break;
					}
					return;
				}
				case 3: { // 转发消息
					final EMMessage forwardMsg = chatAdapter.getMessageSub(data.getIntExtra("position", 0)).emMessage;

					// A video not yet on disk cannot be forwarded directly, so a dialog opens the
					// video screen with "toforward" set. An unacknowledged received one-to-one
					// message is acked as read before leaving.
					if (forwardMsg.getType() == EMMessage.Type.VIDEO)//转发视频
					{
						final VideoMessageBody body = ((VideoMessageBody) forwardMsg.getBody());
						if (!new File(body.getLocalUrl()).exists()) {
							DialogUtils.showForwardSimpleDialog(ChatActivity.this, "",
									"确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Dialog dialog = (Dialog) v.getTag();
											if (dialog != null) {
												dialog.dismiss();
											}
											Intent videoIntent = new Intent(ChatActivity.this, ShowVideoActivity.class);
											videoIntent.putExtra("localpath", body.getLocalUrl());
											videoIntent.putExtra("secret", body.getSecret());
											videoIntent.putExtra("remotepath", body.getRemoteUrl());

											videoIntent.putExtra("forward_msg_id", forwardMsg.getMsgId());
											videoIntent.putExtra("toforward", true);
											if (forwardMsg != null) {
												if (forwardMsg.direct == EMMessage.Direct.RECEIVE && !forwardMsg.isAcked) {
													if (forwardMsg.getChatType() != EMMessage.ChatType.GroupChat) {
														forwardMsg.isAcked = true;
														try {
															EMChatManager.getInstance().ackMessageRead(forwardMsg.getFrom(), forwardMsg.getMsgId());
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
											}
											startActivity(videoIntent);
										}
									});
							return;
						}
					} else if (forwardMsg.getType() == EMMessage.Type.IMAGE) //转发图片
					{
						final ImageMessageBody body = ((ImageMessageBody) forwardMsg.getBody());
						// An image missing locally and absent from the image loader's disk cache
						// is downloaded first; ForwardActivity opens only when the download
						// succeeds.
						if (!new File(body.getLocalUrl()).exists()) {
							String newpath = AsyncImgLoadEngine.hashKey(body.getRemoteUrl());
							File file = AsyncImgLoadEngine.getDiskCacheImageFile(this, newpath);
							if (file == null || !file.exists()) {
								showProgressBar();

								AsyncImgLoadEngine.getInstance().loadBitmapAsync(body.getRemoteUrl(), (ImageView) null, (AsyncImgLoadEngine.ImageLoadCallback) null, 1.0f);
								final Map<String, String> maps = new HashMap<String, String>();
								String accessToken = EMChatManager.getInstance().getAccessToken();
								// The download request carries the SDK access token as a bearer
								// header, the file secret when present, and asks for raw bytes.
								maps.put("Authorization", "Bearer " + accessToken);
								if (!TextUtils.isEmpty(body.getSecret())) {
									maps.put("share-secret", body.getSecret());
								}
								maps.put("Accept", "application/octet-stream");
								final String remoteFilePath = body.getRemoteUrl();
								final HttpFileManager httpFileMgr = new HttpFileManager(this, body.getLocalUrl());
								// The local name is the part of the remote URL after the last "/",
								// e.g. ".../chatfiles/abc123" becomes "<image dir>/abc123".
								final String localFilePath = remoteFilePath.contains("/")
										? PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
										+ remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1)
										: PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteFilePath;
								final CloudOperationCallback callback = new CloudOperationCallback() {
									@Override
									public void onSuccess(String resultMsg) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												hideProgressBar();
												Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
												intent.putExtra("forward_msg_id", forwardMsg.getMsgId());
												intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(intent);
											}
										});
									}

									@Override
									public void onError(String msg) {
										Log.e("###", "offline file transfer error:" + msg);
										File file = new File(localFilePath);
										if (file.exists()) {
											file.delete();
										}
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressBar();
												showToast("下载失败");
											}
										});
									}

									@Override
									public void onProgress(int progress) {
									}
								};

								// The download blocks, so it runs on its own thread; the callbacks
								// switch back to the UI thread to hide the progress bar.
								new Thread(new Runnable() {
									@Override
									public void run() {
										httpFileMgr.downloadFile(remoteFilePath, localFilePath, EMChatConfig.getInstance().APPKEY, maps, callback);
									}
								}).start();
								return;
							}
						}
					}
					// Reached for text messages and for media already on disk.
					Intent intent = new Intent(this, ForwardActivity.class);
					intent.putExtra("forward_msg_id", forwardMsg.getMsgId());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					break;
				}
				// Saving needs external storage. A local original is saved from the bitmap cache
				// or decoded at up to 640x960; without one, the original is downloaded, decoded to
				// screen size, cached and saved.
				case 8: { // 保存图片
					if (!AppUtils.isSdcardAvailable()) {
						Toast.makeText(this, "sdcard不存在！不能保存图片", Toast.LENGTH_SHORT).show();
						return;
					}
					EMMessage saveEMMessage = chatAdapter.getMessageSub(data.getIntExtra("position", 0)).emMessage;
					if (saveEMMessage == null) {
						return;
					}
					if (saveEMMessage.getType() == EMMessage.Type.IMAGE) {
						ImageMessageBody imgBody = (ImageMessageBody) saveEMMessage.getBody();
						String filePath = imgBody.getLocalUrl();
						if (filePath != null && new File(filePath).exists()) {
							showProgressBar();
							Bitmap cachedBitmap = BitmapCache.getInstance().getBitmap(filePath);
							if (cachedBitmap == null) {
								LocalBigImageTask loadTask = new LocalBigImageTask(this, filePath, 640, 960, new LocalBigImageTask.LoadCallback() {
									@Override
									public void onLoadStart() {
									}

									@Override
									public void onLoadComplete(Bitmap result) {
										hideProgressBar();
										if (result != null) {
											String path = BitmapUtil.saveBitmap(ChatActivity.this, result, System.currentTimeMillis() + ".jpg");
											if (path != null) {
												Toast.makeText(ChatActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(ChatActivity.this, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
											}
										}
									}
								});
								// executeOnExecutor is used above API 10 so the decode can run in
								// parallel with other AsyncTasks.
								if (Build.VERSION.SDK_INT > 10) {
									loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
								} else {
									loadTask.execute(new Void[0]);
								}
								break;
							}
							if (BitmapUtil.saveBitmap(this, cachedBitmap, System.currentTimeMillis() + ".jpg") != null) {
								Toast.makeText(this, "图片保存成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
							}
							hideProgressBar();
							break;
						}
						// 本地没有原图，先下载再保存
						final String remotepath = imgBody.getRemoteUrl();
						String secret = imgBody.getSecret();
						final Map<String, String> maps = new HashMap<String, String>();
						String accessToken = EMChatManager.getInstance().getAccessToken();
						maps.put("Authorization", "Bearer " + accessToken);
						if (!TextUtils.isEmpty(secret)) {
							maps.put("share-secret", secret);
						}
						maps.put("Accept", "application/octet-stream");
						final String localFilePath = remotepath.contains("/")
								? PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
								+ remotepath.substring(remotepath.lastIndexOf("/") + 1)
								: PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remotepath;
						// Unlike the forward path, this download manager is built with the SDK
						// storage URL.
						final HttpFileManager httpFileMgr = new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl());
						final CloudOperationCallback callback = new CloudOperationCallback() {
							@Override
							public void onSuccess(String resultMsg) {
								// onSuccess arrives on the download thread; the decode and save
								// then run in this UI-thread runnable.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressBar();
											}
										});
										DisplayMetrics metrics = new DisplayMetrics();
										getWindowManager().getDefaultDisplay().getMetrics(metrics);
										int screenWidth = metrics.widthPixels;
										int screenHeight = metrics.heightPixels;
										Bitmap bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
										if (bitmap != null) {
											BitmapCache.getInstance().putBitmap(localFilePath, bitmap);
											final String path = BitmapUtil.saveBitmap(ChatActivity.this, bitmap, System.currentTimeMillis() + ".jpg");
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (path != null) {
														Toast.makeText(ChatActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(ChatActivity.this, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
													}
												}
											});
										}
									}
								});
							}

							@Override
							public void onError(String msg) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideProgressBar();
										showToast("保存失败");
									}
								});
								Log.e("###", "offline file transfer error:" + msg);
								File file = new File(localFilePath);
								if (file.exists()) {
									file.delete();
								}
							}

							@Override
							public void onProgress(int progress) {
								Log.d("ease", "Progress: " + progress);
							}
						};
						showProgressBar();
						new Thread(new Runnable() {
							@Override
							public void run() {
								httpFileMgr.downloadFile(remotepath, localFilePath, EMChatConfig.getInstance().APPKEY, maps, callback);
							}
						}).start();
					}
					break;
				}
				// Shares the image's thumbnail URL through the share dialog with fixed title and
				// description text.
				case 9: { // 分享图片
					EMMessage shareEMMessage = chatAdapter.getMessageSub(data.getIntExtra("position", 0)).emMessage;
					if (shareEMMessage != null && shareEMMessage.getType() == EMMessage.Type.IMAGE) {
						ImageMessageBody body = (ImageMessageBody) shareEMMessage.getBody();
						if (body != null) {
							ShareVO shareVO = new ShareVO();
							shareVO.title = "超级名师";
							shareVO.desc = "测试";
							shareVO.imgUrl = body.getThumbnailUrl();
							shareVO.type = "2";
							shareVO.link = "";
							DialogUtils.showShareDialogForVo(this, mScreenWidth, shareVO);
						}
					}
					break;
				}
				default:
					break;
			}
		}
		// Camera request 18 is logged as taken or cancelled before the RESULT_OK handling below
		// sends the photo.
		if (requestCode == 18) { // 拍照统计
			if (resultCode == RESULT_OK) {
				StaticLogUtils.logEventWithParam(this, "take_photo", "take_click", "type", isGroupChat ? "1" : "0");
			} else {
				StaticLogUtils.logEventWithParam(this, "take_photo", "cancel_click", "type", isGroupChat ? "1" : "0");
			}
		}
		// The rest handles successful results only; each request code starts a different send or
		// refresh.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// 清空会话
				EMChatManager.getInstance().clearConversation(chatTarget);
				refreshMessages(false);
			} else if (requestCode == 18) { // 发送照片
				if (cameraImageFile != null && cameraImageFile.exists()) {
					sendImage(cameraImageFile.getAbsolutePath());
				}
			} else if (requestCode == 23) { // 发送拍摄的视频
				// The video screen returns its duration in "dur" and the file in "path".
				int duration = data.getIntExtra("dur", 0);
				String videoPath = data.getStringExtra("path");
				File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
				Bitmap bitmap = null;
				FileOutputStream fos = null;
				try {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					// Kind 3 is MediaStore.Images.Thumbnails.MICRO_KIND; if no frame can be
					// extracted, the app's video icon is used as the thumbnail.
					bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
					if (bitmap == null) {
						EMLog.d("chatactivity", "problem load video thumbnail bitmap,use default icon");
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_panel_video_icon);
					}
					fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
				// Integer division turns the duration into whole units of 1000, e.g. 15400 becomes
				// 15.
				sendVideo(videoPath, file.getAbsolutePath(), duration / 1000);
			} else if (requestCode == 19) { // 发送本地图片
				// Each picked path (up to 9) becomes its own image message.
				for (String p : data.getStringArrayListExtra("data")) {
					sendImage(p);
				}
			} else if (requestCode == 24) { // 发送选中的文件
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						sendFile(uri);
					}
				}

			} else if (requestCode == 4) { // 地图
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				if (locationAddress != null && !locationAddress.equals("")) {
					// more() toggles the panels, closing the open more panel before the location
					// is sent.
					more(morePanel);
					sendLocation(latitude, longitude, "", locationAddress);
				} else {
					Toast.makeText(this, "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
				}

			} else if (requestCode == 5 || requestCode == 6 || requestCode == 7 || requestCode == 8) { // 重发消息
				// Requests 5 to 8, and also 10 and 14 in the else below, resend the message at
				// resendPosition.
				resendMessage();
			} else if (requestCode != 14 && requestCode != 10) {
				if (requestCode == 11) {
					// 粘贴
					if (!TextUtils.isEmpty(clipboardManager.getText())) {
						String pasteText = clipboardManager.getText().toString();
						// Clipboard text carrying this prefix is a copied image reference;
						// removing the prefix gives back the local path.
						if (pasteText.startsWith("EASEMOBIMG")) {
							// 把图片前缀去掉，还原成正常的path
							sendImage(pasteText.replace("EASEMOBIMG", ""));
						}
					}
				} else if (requestCode == 25) { // 移入黑名单
					// Request 25 blacklists the sender of the selected message.
					EMMessage deleteMsg = chatAdapter.getMessageSub(data.getIntExtra("position", -1)).emMessage;
					addToBlacklist(deleteMsg.getFrom());
				} else if (requestCode == 128) { // 选择@的群成员
					inputEditText.getText().toString();
					GroupMemberVO1 mentionVO = (GroupMemberVO1) data.getSerializableExtra("GroupMemberVO");
					insertMention(mentionVO, false);
				} else if (requestCode == 26) { // 贺卡
					CardVO vo = (CardVO) data.getSerializableExtra("sendCardVO");
					atHelper.sendCardMessage(vo);
				} else if (data != null && data.getSerializableExtra("GroupMemberVO") != null) {
					// Any other result that carries a GroupMemberVO is handled like a mention
					// pick.
					insertMention((GroupMemberVO1) data.getSerializableExtra("GroupMemberVO"), false);
				} else if (requestCode == 21) {
					refreshMessages(false);
				} else if (requestCode == 102) { // 群详情返回
					setResult(RESULT_OK);
					finish();
				} else if (conversation.getMsgCount() > 0) {
					// Fallback for remaining request codes: reload the list and report a change to
					// the caller when the conversation has messages.
					refreshMessages(false);
					setResult(RESULT_OK);
				}
			} else {
				resendMessage();
			}
		}
	}

	public void insertMention(GroupMemberVO1 mentionVO, boolean isAddAt) {
		if (mentionVO != null) {

			String draft = inputEditText.getText().toString();
			String newDraft;
			if (isAddAt) {
				newDraft = draft + "@" + ChatUtils.getMemberDisplayName(mentionVO) + " ";
				atHelper.groupBindNames.put(newDraft.length(), draft.length() + 1 + ":" + mentionVO.member_id);
			} else {
				newDraft = draft + ChatUtils.getMemberDisplayName(mentionVO) + " ";
				atHelper.groupBindNames.put(newDraft.length(), draft.length() + ":" + mentionVO.member_id);
			}


			// Moving the cursor to the end lets the next typed character follow the mention.
			inputEditText.setText(newDraft);
			inputEditText.setSelection(newDraft.length());

			// The keyboard opens 200ms later because this often runs right after returning from
			// the picker.
			messageListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil2.info("ccm","showSoftInput1");
					showSoftInput();
				}
			},200);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_emoticons_normal: // 显示表情图标
				StaticLogUtils.logPageEvent(this, isGroupChat ? "contacts_group" : "contacts_single", "emoji_click");
				// With the keyboard up, the panel cannot open yet: pendingPanelMode 0 tells the
				// resize handler to open it once the keyboard has gone. Otherwise it opens after
				// 300ms.
				if (keyboardVisible) {
					pendingPanelMode = 0;
					hideSoftInput();
					emoticonNormalIcon.setVisibility(View.GONE);
					emoticonCheckedIcon.setVisibility(View.VISIBLE);

				} else {
					hideSoftInput();

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							morePanel.setVisibility(View.VISIBLE);
							emoticonNormalIcon.setVisibility(View.GONE);
							emoticonCheckedIcon.setVisibility(View.VISIBLE);
							buttonContainer.setVisibility(View.GONE);
							emoticonPanel.setVisibility(View.VISIBLE);

							inputEditText.requestFocus();
							inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
						}
					}, 300);

				}

				break;
			case R.id.iv_emoticons_checked: // 隐藏表情图标
				StaticLogUtils.logPageEvent(this, isGroupChat ? "contacts_group" : "contacts_single", "emoji_click");
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.VISIBLE);
				emoticonPanel.setVisibility(View.GONE);
				morePanel.setVisibility(View.GONE);
				showSoftInput();
				break;
			case R.id.btn_send: { // 发送消息 文字
				String s = inputEditText.getText().toString();
				sendText(s);
				break;
			}
			case R.id.btn_picture: // 发送相册图片
				// The picture, camera, video and card actions need a chat login; with no username
				// they start an automatic login and do nothing else.
				if (TextUtils.isEmpty(MyApplication.getInstance().getUsername())) {
					showToast("与服务器连接失败，请稍后再试");
					ChatUtils.autoLoginChat(this);
					break;
				}
				openImagePicker();
				StaticLogUtils.logPageEvent(this, isGroupChat ? "contacts_group" : "contacts_single", "pic_click");
				break;

			case R.id.btn_take_picture: // 发照片
				if (TextUtils.isEmpty(MyApplication.getInstance().getUsername())) {
					showToast("与服务器连接失败，请稍后再试");
					ChatUtils.autoLoginChat(this);
					break;
				}
				openCamera();

				StaticLogUtils.logEventWithParam(this, isGroupChat ? "contacts_group" : "contacts_single",
						"take_photo_click", "type", isGroupChat ? "1" : "0");
				break;
			case R.id.btn_video: // 发视频
				StaticLogUtils.logEventWithParam(this, isGroupChat ? "contacts_group" : "contacts_single",
						"shoot_video_click", "type", isGroupChat ? "1" : "0");
				if (TextUtils.isEmpty(MyApplication.getInstance().getUsername())) {
					showToast("与服务器连接失败，请稍后再试");
					ChatUtils.autoLoginChat(this);
					break;
				} else {

					Intent intent = new Intent(this, ImageGridActivity.class);
					startActivityForResult(intent, 23);
				}
				break;
			case R.id.btn_location: // 地理位置
				startActivityForResult(new Intent(this, BaiduMapActivity.class), 4);
				StaticLogUtils.logPageEvent(this, isGroupChat ? "contacts_group" : "contacts_single", "location_click");
				break;
			case R.id.btnGreetingCard:// 贺卡
				if (TextUtils.isEmpty(MyApplication.getInstance().getUsername())) {
					showToast("与服务器连接失败，请稍后再试");
					ChatUtils.autoLoginChat(this);
					break;
				} else {
					ActivityLauncher.openCards(this, 26);
				}
				StaticLogUtils.logPageEvent(this, isGroupChat ? "contacts_group" : "contacts_single", "card_click");
				break;
			case R.id.btn_send_flag:
				if (connectInfo != null) {
					if (connectInfo.isHasTraceRaletion) {
						ActivityLauncher.openSilkFlag(this, Long.parseLong(peerUserId));
					} else {
						showToast(connectInfo.sendHintText);
					}
				}
				break;
			case R.id.llCourseRelation:
				ActivityLauncher.openMessageCourse(this, Long.parseLong(peerUserId));
				break;
			case R.id.llCell:
				if (connectInfo != null) {
					ActivityLauncher.callMobile(this, connectInfo.phone);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 点击未读数，滚动到底部并全部标记为已读
	 * 
	 * @param v
	 */
	public void clickUnreadCount(View v) {
		// Used as a click handler: jumps to the newest row and marks everything read.
		if (conversation != null) {
			messageListView.setSelection(messageListView.getCount() - 1);
			conversation.markAllMessagesAsRead();
		}
	}

	/**
	 * SDK callbacks may arrive off the UI thread, so each case posts its work to the UI thread.
	 */
	@Override
	public void onEvent(final EMNotifierEvent event) {
		switch (event.getEvent()) {
			case EventNewMessage:
				// A new message is checked for group side effects, then the whole list is rebuilt
				// from the conversation.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleNewMessage((EMMessage) event.getData());
						refreshMessages(false);
						ChatUtils.checkCourseUpdate((EMMessage) event.getData());
					}
				});
				break;
			case EventDeliveryAck:
				// Delivery and read acks only set a flag on the message object; the redraw shows
				// the new status.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EMMessage msg = (EMMessage) event.getData();
						// 标记为已送达
						if (msg != null) {
							msg.isDelivered = true;
						}
						chatAdapter.notifyDataSetChanged();
					}
				});
				break;
			case EventReadAck:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EMMessage msg = (EMMessage) event.getData();
						// 标记为已读
						if (msg != null) {
							msg.isAcked = true;
						}
						chatAdapter.notifyDataSetChanged();
					}
				});
				break;
			case EventOfflineMessage:
				LogUtil2.debug("ChatActivity", "EventOfflineMessage:arrive");
				runOnUiThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						try {
							// The payload is expected to be a list of messages; a
							// ClassCastException skips the course check but the list is still
							// reloaded.
							List<EMMessage> offlineMsgs = (List<EMMessage>) event.getData();
							if (offlineMsgs != null) {
								for (int i = 0; i < offlineMsgs.size(); i++) {
									ChatUtils.checkCourseUpdate(offlineMsgs.get(i));
								}
							}
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
						// offline messages arrived, refresh list
						refreshMessages(false);
					}
				});

				break;

			default:
				break;
		}

	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message content
	 */
	public void sendText(String content) {
		// Empty text is ignored. The message is added to the conversation, tagged as a group
		// message when chatType is 2, then appended to the list and the field cleared.
		if (!TextUtils.isEmpty(content)&&content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			TextMessageBody txtBody = new TextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			// 设置接收人
			message.setReceipt(chatTarget);
			// 把messgage加到conversation中
			conversation.addMessage(message);

			// Mentions typed since the last send are attached as the "at" attribute and then
			// forgotten.
			if (atHelper.groupBindNames != null && atHelper.groupBindNames.size() > 0) {
				message.setAttribute("at", atHelper.getBoundNames());
				atHelper.groupBindNames.clear();
			}
			// Counting own messages keeps count - unreadMessageCount - 1 pointing at the same
			// unread boundary.
			unreadMessageCount++;
			refreshMessages(true);
			messageListView.setSelection(messageListView.getCount() - 1);
			inputEditText.setText("");
			setResult(RESULT_OK);
		}
	}

	/**
	 * The card content goes in the "data" attribute with an empty text body; the adapter reads it
	 * back through MsgSelfDefineVO.
	 */
	private void sendGroupCard(GroupCardVO groupCardVO) {
		if (groupCardVO != null) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody("");
			message.addBody(txtBody);
			message.setAttribute("data", groupCardVO.content);
			message.setReceipt(chatTarget);
			conversation.addMessage(message);
			refreshMessages(true);
			messageListView.setSelection(messageListView.getCount() - 1);
			inputEditText.setText("");
			setResult(RESULT_OK);
		}

	}
	/**
	 * 发送语音
	 * 
	 * @param filePath
	 * @param fileName
	 * @param length
	 * @param isResend
	 */
	private void sendVoice(String filePath, String fileName, String length, boolean isResend) {
		// A missing recording file means nothing is sent; a non-numeric length is caught by the
		// catch below.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			message.setReceipt(chatTarget);
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
			message.addBody(body);

			conversation.addMessage(message);
			refreshMessages(true);
			messageListView.setSelection(messageListView.getCount() - 1);
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}//end catch
	}//end sendVoice

	/**
	 * 发送表情
	 *
	 * @param content
	 *            message content
	 */
	private void sendEmoticon(String content, int emoticonGroupType, String emoticonPackageID, String emoticonName) {
		// Sent as text plus three attributes naming the emoticon group type, package and name; an
		// empty content string sends nothing.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			TextMessageBody txtBody = new TextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			// 设置接收人
			message.setReceipt(chatTarget);
			message.setAttribute("EmoticonGroupType", emoticonGroupType);
			message.setAttribute("EmoticonPackageID", emoticonPackageID);
			message.setAttribute("EmoticonName", emoticonName);
			// 把messgage加到conversation中
			conversation.addMessage(message);

			unreadMessageCount++;
			refreshMessages(true);
			messageListView.setSelection(messageListView.getCount() - 1);
			inputEditText.setText("");

			setResult(RESULT_OK);
		}
	}

	/**
	 * 发送图片
	 * 
	 * @param filePath
	 */
	private void sendImage(String filePath) {
		// Unlike voice and video, there is no existence check on the image path.
		String to = chatTarget;
		// create and add image message in view
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}

		message.setReceipt(to);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		message.addBody(body);
		conversation.addMessage(message);
		// Re-setting the adapter and then appending refreshes the list before the scroll.
		messageListView.setAdapter(chatAdapter);
		refreshMessages(true);
		
		// Scrolling waits 500ms so the background append has reached the adapter.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				messageListView.setSelection(messageListView.getCount() - 1);
			}
		}, 500);
		
		setResult(RESULT_OK);
	}

	/** 发送视频 */
	private void sendVideo(String filePath, String thumbPath, int length) {
		// A missing video file means nothing is sent; the body takes the file, thumbnail path,
		// length and byte size.
		final File videoFile = new File(filePath);
		if (!videoFile.exists()) {
			return;
		}
		try {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
			if (chatType == 2) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			String to = chatTarget;
			// set message receiver
			message.setReceipt(to);
			// build a video message body
			VideoMessageBody body = new VideoMessageBody(videoFile, thumbPath, length, videoFile.length());
			message.addBody(body);
			conversation.addMessage(message);
			messageListView.setAdapter(chatAdapter);
			refreshMessages(true);
			messageListView.setSelection(messageListView.getCount() - 1);
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}//end catch
	}//end sendVideo

	/**
	 * 发送文件
	 * 
	 * @param uri
	 */
	private void sendFile(Uri uri) {
		String filePath = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;

			try {
				cursor = getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.exists()) {
			Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// Files over 10 * 1024 * 1024 = 10485760 bytes are rejected before any message is created.
		if (file.length() > 10 * 1024 * 1024) {
			Toast.makeText(getApplicationContext(), "文件不能大于10M", Toast.LENGTH_SHORT).show();
			return;
		}

		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(chatTarget);

		// add message body
		NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
		message.addBody(body);
		conversation.addMessage(message);
		messageListView.setAdapter(chatAdapter);
		refreshMessages(true);
		messageListView.setSelection(messageListView.getCount() - 1);
		setResult(RESULT_OK);
	}

	/**
	 * 发送位置信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @param imagePath
	 * @param locationAddress
	 */

	private void sendLocation(double latitude, double longitude, String imagePath, String locationAddress) {
		// Sends the address and coordinates as a location body.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
		message.addBody(locBody);
		message.setReceipt(chatTarget);
		conversation.addMessage(message);
		messageListView.setAdapter(chatAdapter);
		refreshMessages(true);
		messageListView.setSelection(messageListView.getCount() - 1);
		setResult(RESULT_OK);
	}


	/**
	 * 重发消息
	 */
	private void resendMessage() {
		// Resets the message at resendPosition to CREATE and redraws; resendPending makes the next
		// onResume skip the full rebuild.
		resendPending = true;
		EMMessage msg = null;
		msg = conversation.getMessage(resendPosition);

		msg.status = EMMessage.Status.CREATE;
		chatAdapter.notifyDataSetChanged();
		messageListView.setSelection(resendPosition);
	}

	/**
	 * 显示语音图标按钮
	 * 
	 * @param view
	 */
	public void setModeVoice(View view) {
		// Switches to press-to-talk: hides the text bar and both panels and shows the talk button.
		// The emoticon icon is set visible and then hidden, so it ends up hidden.
		hideSoftInput();
		inputBarLayout.setVisibility(View.GONE);
		morePanel.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		keyboardModeButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		pressToSpeakButton.setVisibility(View.VISIBLE);
		emoticonNormalIcon.setVisibility(View.VISIBLE);
		emoticonCheckedIcon.setVisibility(View.GONE);
		buttonContainer.setVisibility(View.VISIBLE);
		emoticonPanel.setVisibility(View.GONE);
		emoticonNormalIcon.setVisibility(View.GONE);

	}

	/**
	 * 显示键盘图标
	 * 
	 * @param view
	 */
	public void setModeKeyboard(View view) {
		// Returns to text mode and picks the send or "more" button from the current text.
		inputBarLayout.setVisibility(View.VISIBLE);
		morePanel.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.VISIBLE);
		inputEditText.requestFocus();
		pressToSpeakButton.setVisibility(View.GONE);
		if (TextUtils.isEmpty(inputEditText.getText())) {
			moreButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

		emoticonNormalIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击清空聊天记录
	 * 
	 * @param view
	 */
	public void emptyHistory(View view) {
		// The confirmation dialog returns as request 2, which clears the conversation.
		startActivityForResult(new Intent(this, AlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", "是否清空所有聊天记录").putExtra("cancel",
				true), 2);
	}

	/**
	 * 显示或隐藏图标按钮页
	 * 
	 * @param view
	 */
	public void more(View view) {
		// If the more panel is hidden, it opens directly or, with the keyboard up,
		// pendingPanelMode 1 lets the resize handler open it. If shown, an open emoticon panel
		// switches back to the buttons, otherwise the panel closes.
		StaticLogUtils.logPageEvent(this, isGroupChat ? "contacts_group" : "contacts_single", "plus_click");
		if (morePanel.getVisibility() == View.GONE) {
			pendingPanelMode = 1;
			if (keyboardVisible) {
				hideSoftInput();
			} else {
				emoticonPanel.setVisibility(View.GONE);
				morePanel.setVisibility(View.VISIBLE);
				buttonContainer.setVisibility(View.VISIBLE);
			}
		} else {
			if (emoticonPanel.getVisibility() == View.VISIBLE) {
				emoticonPanel.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.VISIBLE);
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.GONE);
			} else {
				morePanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 点击照相图标
	 *
	 */
	public void openCamera() {
		// The photo goes to a file named after the chat username plus the current milliseconds,
		// and request 18 sends it when the camera returns RESULT_OK.
		if (!CommonUtils.isSdCardMounted()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
		} else {
			cameraImageFile = new File(PathUtil.getInstance().getImagePath(), MyApplication.getInstance().getUsername()
					+ System.currentTimeMillis() + ".jpg");
			cameraImageFile.getParentFile().mkdirs();
			startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile)),
					18);
		}
	}

	/**
	 * 选择图片
	 */
	public void openImagePicker() {
		// Multi-select with at most 9 images and no cropping; the result returns as request 19.
		Intent intent = new Intent(this, MediaChoseActivity.class);
		intent.putExtra("chose_mode", 1);
		intent.putExtra("max_chose_count", 9);
		intent.putExtra("crop", false);
		intent.putExtra("isGroup", isGroupChat);
		startActivityForResult(intent, 19);
	}

	/**
	 * 滚动到最新消息并收起更多面板
	 * 
	 * @param view
	 */
	public void editClick(View view) {
		// Jumps to the newest row and closes an open more panel.
		messageListView.setSelection(messageListView.getCount() - 1);
		if (morePanel.getVisibility() == View.VISIBLE) {
			morePanel.setVisibility(View.GONE);
			emoticonNormalIcon.setVisibility(View.VISIBLE);
			emoticonCheckedIcon.setVisibility(View.GONE);
		}

	}

	/**
	 * Updated by the resize handler in setupKeyboardListener.
	 */
	private boolean keyboardVisible = false;

	/**
	 * True means resize events are handled normally; false means the next one is swallowed and
	 * this flag is set back to true.
	 */
	private boolean skipNextKeyboardEvent = true;

	/**
	 * Panel to open after the keyboard hides: 0 emoticons, 1 more buttons, -1 none.
	 */
	private int pendingPanelMode = -1;

	/**
	 * handle the message for chatting without db
	 * 
	 * @param message
	 */
	private void handleNewMessage(final EMMessage message) {
		// Group and chat-room messages belong to the conversation named by getTo; one-to-one
		// messages to the one named by getFrom.
		if (finishing) {
			return;
		}

		if (message == null) {
			Log.e("new Msg", "message == null");
			return;
		}
		String msgid = message.getMsgId();
		String username;
		if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
			username = message.getTo();
		} else {
			username = message.getFrom();
		}
		LogUtil2.debug("ChatActivity", "receiver msgTo:" + message.getTo()+":msgFrom:"+message.getFrom());

		// For group messages, a background check looks up the sender in the local contact table;
		// if missing, the profile is fetched and the list reloaded so the name appears.
		if (!TextUtils.isEmpty(msgid) && message.getChatType() == EMMessage.ChatType.GroupChat) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					String userId;
					if (message.getChatType() == EMMessage.ChatType.GroupChat) {
						userId = message.getFrom();
					} else {
						userId = chatTarget;
					}

					if (ChatDbUtils.isConnectAbsent(ChatActivity.this, userId)) {
						final String id = userId;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadUserInfo(id,new ChatUtils.RequestOverHandler() {
									@Override
									public void onRequestOver(Object object) {
										if (chatAdapter != null) {
											refreshMessages(false);
										}
									}
								});
							}
						});

					}
				}
			});
		}

		// Messages for other conversations only trigger the sender check above.
		if (username.equals(chatTarget)) {
			// If there are rows after the last visible one, the user is reading older messages, so
			// only the badge updates; otherwise the message is marked read at once.
			if (chatAdapter != null && chatAdapter.messages != null && lastVisibleIndex < chatAdapter.messages.size()) {
				updateUnreadBadge();
			} else {
				conversation.markMessageAsRead(msgid);
			}

			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				try {
					String data = message.getStringAttribute("data", null);
					if (!TextUtils.isEmpty(data)) {
						MsgSelfDefineVO vo = MsgSelfDefineVO.buildFromJson(new JSONObject(data));
						// A group system message with subType 5 aimed at this user means they were
						// removed: sending is disabled and a dialog is shown or reshown.
						if (vo != null && vo.actionData != null && vo.actionData.subType == 5 && vo.isOperateToSelf) {
							// 自己被移出群聊
							canSendInGroup = false;
							if (removedDialog == null) {
								removedDialog = DialogUtils.createCancelableDialog(this, "提示", "您已被移除当前群聊，暂时无法向其他成员发送消息", "知道了", "",
										null, null);
							} else {
								if (!removedDialog.isShowing()) {
									removedDialog.show();
								}
							}
							updateNaviRightButton();
						} else if (vo != null && vo.actionData != null && vo.actionData.subType == 1 && vo.isOperateToSelf) {
							// subType 1 aimed at this user re-enables the group, fetches the
							// conversation again and dismisses the removal dialog.
							canSendInGroup = true;
							updateNaviRightButton();
							conversation = EMChatManager.getInstance().getConversation(chatTarget);
							if (removedDialog != null && removedDialog.isShowing()) {
								removedDialog.dismiss();
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}//end handleNewMessage

	private int initialUnreadCount;
	/**
	 * Unregisters receivers and the SDK listener, saves pending mention bindings, stops the
	 * announcement loop and shuts the executor down; shutdown still lets queued refresh tasks run.
	 */
	@Override
	protected void onDestroy() {
		unregisterGroupReceiver();
		try {
			unregisterReceiver(noticeReceiver);
			noticeReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		EMChatManager.getInstance().unregisterEventListener(this);
		atHelper.saveBindings();
		super.onDestroy();
		currentInstance = null;
		noticeScrollHandler.removeMessages(0);
		if (backgroundExecutor != null) {
			backgroundExecutor.shutdown();
			backgroundExecutor = null;
		}
	}// end onDestroy

	/**
	 * Swallows the exception thrown when the receiver was never registered or was already removed.
	 */
	private void unregisterGroupReceiver() {
		try {
			unregisterReceiver(groupReceiver);
			groupReceiver = null;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resendPending) {
			resendPending = false;
		} else {
			refreshMessages(false);
		}
		if (needRefreshGroup && chatType == 2) {
			needRefreshGroup = false;
			runInBackground(new Runnable() {
				@Override
				public void run() {
					groupInfo = ChatDbUtils.getGroup(ChatActivity.this, chatTarget);
					final HashMap<String,String> groupNames = MapSerializer.deserialize(PrefsUtils.getCircleString(ChatActivity.this
									,chatTarget));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (groupInfo != null && !TextUtils.isEmpty(groupInfo.groupName)) {
								setNaviHeadTitle(groupInfo.groupName);
							}
							chatAdapter.userInfoCache = groupNames;
							if (chatAdapter.userInfoCache == null)
								chatAdapter.userInfoCache = new HashMap<String, String>();
						}
					});
				}
			});
		}

		// Selecting an emoticon sends it right away; a change in the emoticon set redraws the
		// list.
		EmoticonHelper.getInstance().initExpression(this,
				emoticonPager, dotsLayout, categoryScroll, categoryLayout,
				inputEditText, keyboardModeButton, new EmoticonHelper.EmoticonCallback() {
					@Override
					public void onEmoticonSelected(String text, int emoticonGroupType,String emoticonPackageID,String emoticonName) {
						sendEmoticon(text,emoticonGroupType,emoticonPackageID,emoticonName);
					}
					@Override
					public void onExpressionChanged() {
						if (chatAdapter != null)
							chatAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * The screen registers itself with MessageNotifier while visible and unregisters in onStop.
	 */
	@Override
	protected void onStart() {
		((MessageNotifier) MessageNotifier.getInstance()).addActivity(this);
		super.onStart();
	}// end onStart

	@Override
	protected void onStop() {
		super.onStop();
		((MessageNotifier) MessageNotifier.getInstance()).removeActivity(this);
	}// end onStop

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayer.isPlaying && VoicePlayer.instance != null)
			VoicePlayer.instance.stop();

		try {
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {}
		EmoticonHelper.getInstance().recycle();
	}

	/**
	 * 添加到黑名单
	 * 
	 * @param username
	 */
	private void addToBlacklist(String username) {
		// On failure the SDK throws EaseMobException and a failure toast is shown.
		try {
			EMContactManager.getInstance().addUserToBlackList(username, false);
			Toast.makeText(getApplicationContext(), "移入黑名单成功", Toast.LENGTH_SHORT).show();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "移入黑名单失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Result code 1 marks a normal close from the back button.
		setResult(1);
		finish();
	}

	@Override
	public void onBackPressed() {
		hideSoftInput();
		if (morePanel.getVisibility() == View.VISIBLE) {
			morePanel.setVisibility(View.GONE);
			emoticonNormalIcon.setVisibility(View.VISIBLE);
			emoticonCheckedIcon.setVisibility(View.GONE);

		} else {
			setResult(1);
			finish();
			EMChatManager.getInstance().unregisterEventListener(this);
		}
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		EMChatManager.getInstance().unregisterEventListener(this);
		finish();
	}

	/**
	 * Routes the hardware back key through onBackPressed and consumes it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String userId = intent.getStringExtra("userId");
		// The same chat only updates needSendMobile. A different userId finishes this screen and
		// starts the new intent, which passes through the startActivity override.
		if (chatTarget.equals(userId)) {
			if (intent != null) {
				chatAdapter.needSendMobile = intent.getBooleanExtra("isNeedSendMobile", false);
			}
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}// end onNewIntent

	/**
	 * 处理转发过来的消息
	 * 
	 * @param forward_msg_id
	 */
	protected void handleForwardMessage(String forward_msg_id) {
		// Text is sent again as new text. An image uses its local file or, when missing, the path
		// ImageCachePath.resolvePath gives for it; other types are ignored.
		EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT: {
			String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
			// 发送消息
			sendText(content);
			break;
		}
		case IMAGE: {
			// send file
			String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
			if (filePath != null) {
				File file = new File(filePath);
				if (!file.exists()) {
					// 不存在大图发送缩略图
					filePath = ImageCachePath.resolvePath(filePath);
				}
				sendImage(filePath);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Type 0 is the contact lookup; the handler receives the loaded object when the request
	 * finishes.
	 */
	public void loadUserInfo(String from,ChatUtils.RequestOverHandler requestOverHandler) {
		ChatUtils.fetchContactInfo(this, from, 0, requestOverHandler);
	}

	/**
	 * Uses the server group id when known and not "0", otherwise the chat-service id with the flag
	 * set.
	 */
	private void refreshGroupInfo(String groupId) {
		if (chatType == 2) {

			if (!TextUtils.isEmpty(groupId) && !"0".equals(groupId)) {
				loadGroupInfo(groupId,false);
			} else {
				loadGroupInfo(chatTarget,true);
			}
		}
	}
	public void refreshMessages(boolean send) {
		refreshMessageList(send);
	}

	/**
	 * 在后台线程重新组装消息，再在主线程刷新列表
	 */
	private void refreshMessageList(final boolean send) {
		// Runs on the single background thread. send = true appends only the last conversation
		// message; send = false rebuilds every row. Each path changes chatAdapter.messages only on
		// the UI thread.
		runInBackground(new Runnable() {
			@Override
			public void run() {
				// Sender info and custom "data" are filled in before the row reaches the adapter.
				if (send) {
					// notify new message
					final EMMessageSub sub = new EMMessageSub();
					sub.emMessage = conversation.getLastMessage();
					ChatUtils.fillMessageSenderInfo(ChatActivity.this, sub, chatTarget, chatAdapter.userInfoCache);
					try {
						String data = sub.emMessage.getStringAttribute("data", null);
						if (data != null)
							sub.selfDefineVO = MsgSelfDefineVO.buildFromJson(new JSONObject(data));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							chatAdapter.messages.add(sub);
							chatAdapter.notifyDataSetChanged();
						}
					});

				} else {//重新加载
					// The conversation is looked up again here, and this local shadows the field,
					// so the rebuild always reads the SDK's current copy.
					final ArrayList<EMMessageSub> emMessageSubs = new ArrayList<EMMessageSub>();
					EMConversation conversation =  EMChatManager.getInstance().getConversation(chatTarget);
					// 获取当前conversation的所有message
					List<EMMessage> messages = conversation.getAllMessages();
					for (int i = 0; i < messages.size(); i++) {
						EMMessageSub sub = new EMMessageSub();
						sub.emMessage = messages.get(i);
						ChatUtils.fillMessageSenderInfo(ChatActivity.this, sub, chatTarget, chatAdapter.userInfoCache);
						try {
							String data = sub.emMessage.getStringAttribute("data", null);
							if (data != null) {
								sub.selfDefineVO = MsgSelfDefineVO.buildFromJson(new JSONObject(data));
								// As in pull-to-refresh, messages meant for another user are
								// deleted and messages from system users are left out.
								if (ChatUtils.isNotForCurrentUser(sub.selfDefineVO)) {
									conversation.removeMessage(sub.emMessage.getMsgId());
									continue;
								}
							}
						} catch (Exception e) {
							//do nothing
						}

						if (!ChatUtils.isSystemUser("" +sub.emMessage.getFrom())) {
							emMessageSubs.add(sub);
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing and refilling in one UI-thread step keeps the adapter from
							// drawing a half-built list.
							chatAdapter.messages.clear();
							chatAdapter.messages.addAll(emMessageSubs);
							chatAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * One core thread, one maximum thread and an unbounded queue run tasks one by one; the
	 * executor is created again if it was nulled.
	 */
	private void runInBackground(Runnable runnable) {
		if (backgroundExecutor == null) {
			backgroundExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}
		backgroundExecutor.execute(runnable);
	}
	/**
	 * Type 1 is the group lookup; a non-null result is a Boolean telling whether the user is still
	 * a member.
	 */
	private void loadGroupInfo(String groupId,boolean isHxId) {
		ChatUtils.fetchContactInfoWithHxFlag(this, groupId, isHxId, 1, new ChatUtils.RequestOverHandler() {
			@Override
			public void onRequestOver(Object object) {
				String groupName = ChatDbUtils.getGroupName(ChatActivity.this,chatTarget);
				if (!StringUtil.isEmpty(groupName)) {
					setNaviHeadTitle(groupName);
				}
				if (object != null) {
					canSendInGroup = (Boolean) object;
					if (!canSendInGroup) {
						if (removedDialog == null) {
							removedDialog = DialogUtils.createCancelableDialog(ChatActivity.this, "提示", "您已被移除当前群聊，暂时无法向其他成员发送消息", "知道了", "", null, null);
						} else {
							if (!removedDialog.isShowing()) {
								removedDialog.show();
							}
						}
					}
					updateNaviRightButton();
				}
				if (chatAdapter != null) {
					refreshMessages(false);
				}
			}
		});
	}

	/**
	 * The response arrives in updateUi as action 7 and fills the announcement pager.
	 */
	public void requestGroupNotice(String groupID) {
		RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(this);
		try {
			Bundle param = getParamsBundle();
			param.putString("groupid", groupID);

			String action = "/v3/message/annclistmember";
			String url = host + action;
			Handler handler = getDefaultNetworkHandler();
			requestNetworkProxy.setNeedAttachedAuthId(false);
			requestNetworkProxy.requestPost(url, 7, param, null, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only group chats send this; the response arrives in updateUi as action 6.
	 */
	public void requestGroupDetail(String groupID) {
		if (chatType == 2) {
			RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(this);
			try {
				Bundle param = getParamsBundle();
				if (!TextUtils.isEmpty(groupID) && !"0".equals(groupID))
					param.putString("groupID", groupID);
				else {
					param.putString("ishx", "1");
					param.putString("groupID", chatTarget);
				}
				// The last stored updatetime for this chat is sent, or "0" when none exists;
				// updateUi case 6 stores the new one.
				String updatetime = PrefsUtils.getCircleString(this,"updatetime_"+chatTarget);

				if (!TextUtils.isEmpty(updatetime)) {
					param.putString("updatetime", updatetime);
				} else {
					param.putString("updatetime", "0");
				}
				String action = "/v3/message/groupdetail";
				String url = host + action;
				Handler handler = getDefaultNetworkHandler();
				requestNetworkProxy.setNeedAttachedAuthId(false);
				requestNetworkProxy.requestPost(url, 6, param, null, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only type 1001 (emoticon package list) exists; emoticonRequested limits it to one request
	 * per screen.
	 */
	private void requestNetworkData(int requestType) {
		if (mRequestNetworkProxy == null) {
			mRequestNetworkProxy = new RequestNetworkProxy(this);
		}
		Bundle param = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
			case 1001: // 表情包列表
				if (!emoticonRequested) {
					emoticonRequested = true;

					String action = "/v3/message/emoticonpackagelist";
					String url = host + action;
					mRequestNetworkProxy.setNeedAttachedAuthId(false);
					mRequestNetworkProxy.requestPost(url, 1001, param, null, handler);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Receives the results of requests 7 (announcements), 1001 (emoticons) and 6 (group detail)
	 * and parses the JSON "status" and "data" fields.
	 */
	@Override
	protected void updateUi(BaseResult baseResult, int actionType, String url,
							Bundle param, String result, boolean fromCache) {
		super.updateUi(baseResult, actionType, url, param, result, fromCache);
		hideProgressBar();
		switch (actionType) {
			case 7: // 群公告
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.optInt("status") == 200) {
						JSONObject json = obj.optJSONObject("data");

						if (json != null) {
							// A response without playTime sets noticePlayTime to 0, which optInt
							// returns for missing keys.
							noticePlayTime = json.optInt("playTime");
							noticeList = new ArrayList<AnncVO>();
							JSONArray jsonArray = json.optJSONArray("anncList");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									AnncVO anncVO = AnncVO.buildFromJson(jsonArray.optJSONObject(i));
									noticeList.add(anncVO);
								}
							}
							updateNoticeView();
						}
					}
				}  catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1001: // 表情包列表
				// The cached package list is copied in first so a failed request still shows the
				// cached emoticons; a valid response then overwrites it.
				EmoticonHelper.getInstance().emoticonPackageListData.copyValue(EmoticonHelper.getInstance().emoticonPackageListCache);
				try {
					JSONObject objBase = new JSONObject(result);
					if (objBase.optInt("status") == 200) {
						JSONObject dataJsonObject = objBase.optJSONObject("data");
						if (dataJsonObject != null) {
							EmoticonPackageListVO epl = EmoticonPackageListVO.buildFromJsonObject(dataJsonObject);
							if (epl != null) {
								EmoticonHelper.getInstance().emoticonPackageListData.copyValue(epl);
								EmoticonHelper.getInstance().syncInstalledEmoticonPackageData();
							}
						}
					} else {
						showToast(objBase.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				EmoticonHelper.getInstance().refreshExpression();
				break;
			// Saves the group record and its updatetime, updates membership, title and member
			// count, then requests announcements with the server groupId.
			case 6: // 群详情
				try {
					JSONObject objBase = new JSONObject(result);
					if (objBase.optInt("status") == 200) {
						final JSONObject objData = objBase.optJSONObject("data");

						if (objData != null) {
							String updatetime = objData.optString("updatetime");
							if (!TextUtils.isEmpty(updatetime)) {
								PrefsUtils.putCircleString(this,"updatetime_"+chatTarget,updatetime);
							}
							final GroupVO groupInfo = new GroupVO();
							groupInfo.groupName = objData.optString("groupName");
							groupInfo.groupId = chatTarget;
							// The server's numeric group id replaces groupId and is also stored in
							// preferences under a key built from chatTarget.
							groupId = ""+objData.optInt("groupID");
							PrefsUtils.putCircleString(this,"KEY_GROUP_ID"+chatTarget,groupId);
							groupInfo.groupImg = objData.optString("groupHeadPic");
							groupInfo.userCount = objData.optInt("userCount");
							// isGroupUser 1 means the user is still a member; anything else
							// disables sending and shows the removal dialog.
							canSendInGroup = objData.optInt("isGroupUser") == 1;
							groupOwnerFlag = objData.optInt("isOwner");
							if (!canSendInGroup) {
								DialogUtils.showFollowDialog(this, "提示", "您已被移除当前群聊，暂时无法向其他成员发送消息", "知道了", "", null, null);
							}
							updateNaviRightButton();
							ChatDbUtils.saveGroupRecord(this,groupInfo);
							if (!StringUtil.isEmpty(groupInfo.groupName)) {
								setNaviHeadTitle(groupInfo.groupName);
							}
							updateGroupMemberCount(groupInfo.userCount);
							requestGroupNotice(groupId);
							// 插入或更新群成员表、群/成员映射表
							final HashMap<String,String> temps = new HashMap<String,String>();
							// Member rows are written on a low-priority thread. The old members
							// are removed, each new one is saved, and an id to nickname map is
							// built.
							Thread mThread = new Thread(new Runnable() {
								@Override
								public void run() {
									JSONArray jsGroupUserList = objData.optJSONArray("groupUserList");
									if (jsGroupUserList != null && jsGroupUserList.length() > 0) {
										ChatDbUtils.removeGroupMembers(chatTarget);
										for (int i = 0; i < jsGroupUserList.length(); i++) {
											GroupMemberVO1 groupMemberVO = GroupMemberVO1.buildFromJson(jsGroupUserList.optJSONObject(i), groupInfo);
											temps.put(groupMemberVO.member_id, groupMemberVO.group_nickname);
											ChatDbUtils.saveGroupMember(groupMemberVO);
										}
										// The serialized map is what initChatView and onResume
										// read back into userInfoCache.
										PrefsUtils.putCircleString(ChatActivity.this, chatTarget, MapSerializer.serialize(temps));
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (chatAdapter != null) {
													if (chatAdapter.userInfoCache == null)
														chatAdapter.userInfoCache = new HashMap<String, String>();
													chatAdapter.userInfoCache.clear();
													chatAdapter.userInfoCache = temps;
													refreshMessages(false);
													chatAdapter.notifyDataSetChanged();
												}

											}
										});
									}
								}
							},"chatActivityInsertGroupMemberThreadID");
							mThread.setPriority(Thread.MIN_PRIORITY);
							mThread.start();
						}
					} else {
						showToast(objBase.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The finally block requests the emoticon list even when the detail response
					// fails to parse.
					requestNetworkData(1001);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * The announcement area starts hidden until a non-empty list arrives.
	 */
	protected void initNoticeView() {
		noticeLayout = findViewById(R.id.ll_group_notice);
		noticePager = (ViewPager) noticeLayout.findViewById(R.id.top_viewpager);
		noticeLayout.setVisibility(View.GONE);
	}

	/**
	 * A non-empty list gets a new adapter and starts the auto-scroll loop; an empty one stops the
	 * loop and hides the area.
	 */
	public void updateNoticeView() {
		if (noticeList.size()>0) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeAdapter = new AnnouncementPagerAdapter(this, noticeList,
					groupOwnerFlag, groupId);
			noticePager.setAdapter(noticeAdapter);
			startNoticeScroll();
		}else {
			stopNoticeScroll();
			noticeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Removing pending ticks first leaves only one running loop.
	 */
	private void startNoticeScroll() {
		noticeScrollHandler.removeMessages(0);
		noticeScrollHandler.sendEmptyMessageDelayed(0, noticePlayTime * 1000);
	}

	private void stopNoticeScroll() {
		noticeScrollHandler.removeMessages(0);
	}
	/**
	 * Also shows the title icon when ChatUtils reports the conversation's user name as a cached
	 * group, then recomputes the title's maximum width.
	 */
	@Override
	public void setNaviHeadTitle(String headTitle) {
		if (naviTitleView == null) {
			naviTitleView = (TextView) findViewById(R.id.tv_navi_title);
		}
		if (naviTitleView != null) {
			if (conversation == null && !TextUtils.isEmpty(chatTarget)) {
				conversation = EMChatManager.getInstance().getConversation(chatTarget);
			}
			if (conversation != null) {
				String id = conversation.getUserName();
				setNaviIconVisible(ChatUtils.isGroupCached(id));
			}
			naviTitleView.setText(headTitle);
			adjustTitleWidth();
		}
	}

	/**
	 * The count is wrapped in full-width parentheses; measure(0, 0) makes its width readable in
	 * adjustTitleWidth before the next layout pass.
	 */
	public void updateGroupMemberCount(int number) {
		if (naviNumberView == null)
			naviNumberView = (TextView) findViewById(R.id.tv_navi_number);
		if (naviNumberView != null) {
			if (number > 0) {
				naviNumberView.setVisibility(View.VISIBLE);
				String numberStr = "（" + number + "）";
				naviNumberView.setText(numberStr);
				naviNumberView.measure(0,0);
			} else {
				naviNumberView.setVisibility(View.GONE);
			}
			adjustTitleWidth();
		}
	}

	public void setNaviIconVisible(boolean bVisible) {
		if (naviIconView == null)
			naviIconView = (ImageView) findViewById(R.id.iv_navi_icon);
		if (naviIconView != null) {
			naviIconView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
			naviIconView.measure(0,0);
			adjustTitleWidth();
		}
	}

	/**
	 * Title max width = screen - 120dp - count width - (icon width + 12dp, when the icon shows).
	 * Example at density 3 on a 1080px screen: 1080 - 360 - 120 - (60 + 36) = 504.
	 */
	public void adjustTitleWidth() {
		if (naviTitleView == null)
			naviTitleView = (TextView) findViewById(R.id.tv_navi_title);
		if (naviNumberView == null)
			naviNumberView = (TextView) findViewById(R.id.tv_navi_number);
		if (naviIconView == null)
			naviIconView = (ImageView) findViewById(R.id.iv_navi_icon);
		int screenWidth = DensityUtil.getScreenWidth(this);
		int numberWidth = 0;
		int iconWidth = 0;
		if (naviTitleView != null) {
			if (naviNumberView != null) {
				numberWidth = naviNumberView.getMeasuredWidth();
			}
			if (naviIconView != null) {
				if (naviIconView.getVisibility() == View.VISIBLE) {
					iconWidth = naviIconView.getMeasuredWidth() + DensityUtil.dip2px(this, 12);
				} else {
					iconWidth = 0;
				}
			}
			int titleMaxWidth = screenWidth - DensityUtil.dip2px(this, 120)
					- numberWidth - iconWidth;
			naviTitleView.setMaxWidth(titleMaxWidth);
		}
	}

	/**
	 * Scrollbars stay visible and list touches are swallowed while UnreadScrollThread moves the
	 * list.
	 */
	class UnreadHintClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (conversation!=null) {
				messageListView.setScrollbarFadingEnabled(false);
				// 滚动期间屏蔽列表触摸
				messageListView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				new UnreadScrollThread().start();
			}
		}
	}

	/**
	 * 逐条滚动到第一条未读消息，不够时从数据库加载更多
	 */
	class UnreadScrollThread extends Thread{

		/**
		 * Moves the selection up one row every 10ms until the row before the first unread message,
		 * loading older pages from the database whenever the unread count exceeds the pages
		 * loaded. It then restores touch handling, hides the hint and marks everything read.
		 */
		@Override
		public void run() {
			boolean scrollStopFlag = false;
			int count = 0;
			scrollIndex = messageListView.getFirstVisiblePosition();
			// The outer loop also ends when the row count did not change during the last pass,
			// i.e. nothing more could be loaded.
			while(!scrollStopFlag && count!=messageListView.getCount())
			{
				count = messageListView.getCount();
				LogUtil2.debug("###", "count=" + count+",unreadMessageCount="+unreadMessageCount+",(count-1-unreadMessageCount-1)="+(count-1-unreadMessageCount-1)+",scrollIndex="+scrollIndex);
				// Target row is count - 1 - unreadMessageCount - 1; e.g. 30 rows with 12 unread
				// walks from scrollIndex down to 16.
				for(int i = scrollIndex;i>=count-1-unreadMessageCount-1;i--)
				{
					if(i<0)
					{
						scrollStopFlag = false;
						break;
					}
					final int index = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageListView.setSelection(index);
						}
					});
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				//停止滚动动画循环
				if(unreadMessageCount<loadedPages * 20)
				{
					// Loading stops once the unread messages fit in the loaded pages: with 45
					// unread, pages 1 and 2 (20 and 40) each load another page, and at 3 (60) it
					// stops.
					scrollStopFlag = true;
				}
				if(scrollStopFlag == false)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// The page load runs on the UI thread. scrollIndex grows by the rows
							// added so the next pass starts at the same message, now lower in the
							// list.
							if(!loadingHistory && hasMoreHistory)
							{
								LogUtil2.debug("###", "loadMoreMessage");
								loadedPages++;
								try {
									List<EMMessage> messages;
									if (chatType == 2 ||
											(conversation != null && conversation.isGroup())) {
										messages = conversation.loadMoreGroupMsgFromDB(
												chatAdapter.getMessageSub(0).emMessage.getMsgId(), pageSize);
									} else {
										messages = conversation.loadMoreMsgFromDB(
												chatAdapter.getMessageSub(0).emMessage.getMsgId(), pageSize);
									}

									if (messages.size() > 0) {
										scrollIndex  = scrollIndex + messages.size();
										refreshMessages(false);
										if (messages.size() != pageSize)
											hasMoreHistory = false;
									} else {
										hasMoreHistory = false;
									}
									loadingHistory = false;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					});
					swipeRefreshLayout.setRefreshing(false);
					// The 300ms pause gives the background rebuild time to reach the adapter
					// before getCount is read again.
					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Marks the unread boundary in the adapter with the same formula as initUnreadCount.
			if(messageListView != null && count>0 && chatAdapter!=null)
			{
				chatAdapter.unreadPosition = count - unreadMessageCount - 1;
				LogUtil2.debug("###", "showUnreadMessageHintPos=" + chatAdapter.unreadPosition );
			}
			// Restores the touch listener initChatView installed and hides the hint.
			ChatActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messageListView.setScrollbarFadingEnabled(true);
					messageListView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (keyboardVisible) {
								skipNextKeyboardEvent = false;
							}
							hideSoftInput();
							morePanel.setVisibility(View.GONE);
							if (emoticonCheckedIcon.getVisibility() == View.VISIBLE) {
								emoticonCheckedIcon.setVisibility(View.GONE);
								emoticonNormalIcon.setVisibility(View.VISIBLE);
							}
							emoticonPanel.setVisibility(View.GONE);
							buttonContainer.setVisibility(View.GONE);
							return false;
						}
					});
					hideUnreadHint();

				}
			});

			// Called from this worker thread once scrolling is done.
			conversation.markAllMessagesAsRead();
		}
	}
}//end ChatActivity
