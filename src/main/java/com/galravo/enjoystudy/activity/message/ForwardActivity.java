/*
 * Lets the user pick a recent conversation, contact or group as the target for either a shared
 * item or an existing chat message, then sends it and closes. On start, recent conversations from
 * the chat SDK become rows in displayList, the list given to the ForwardAdapter; typing in the
 * search box refills that same list from contacts and groups read through ChatDbUtils. A pick
 * arrives through forward() from the adapter, or through onNewIntent() when an intent carrying a
 * conversationVO extra reaches the running activity. It then goes to shareToConversation() when a
 * ShareVO extra was given, and otherwise to a confirm dialog and forwardMessage(), which
 * dispatches on the stored message's type to a send method that builds a new outgoing message.
 * When the "onEvent" extra is true, clicks and scroll page counts are logged as analytics events.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.CardVO;
import com.galravo.enjoystudy.vo.ConversationVO;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.vo.ShareVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ChatDbUtils;
import unnamed.ChatUtils;
import unnamed.DialogUtils;
import unnamed.ForwardAdapter;
import unnamed.ImageCachePath;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * 
 * 转发消息到某个会话窗口
 *
 */
public class ForwardActivity extends BaseActivity implements ForwardAdapter.OnForwardListener {
	private EditText searchEdit;
	private ListView listView;
	private ForwardAdapter adapter;
	/**
	 * Id of the chat message to forward, resolved through EMChatManager.getMessage in
	 * forwardMessage(); only used when no shareContent was passed.
	 */
	private String forwardMsgId;

	/**
	 * When non-null, every pick goes to shareToConversation() instead of the forward dialog, so
	 * this extra decides which of the two modes the screen runs in.
	 */
	private ShareVO shareContent;

	private View headerView;
	/**
	 * Lets an emptied search box restore the recent rows without asking the SDK again.
	 */
	private ArrayList<ConversationVO> allConversations = new ArrayList<ConversationVO>();// 最初加载的所有会话数据
	/**
	 * Contacts and groups are read from ChatDbUtils the first time a non-empty query needs them,
	 * and are reused for later queries while they stay non-empty.
	 */
	private ArrayList<ConnectVO> contactList = new ArrayList<ConnectVO>();
	private ArrayList<GroupVO> groupList = new ArrayList<GroupVO>();

	/**
	 * Passed to the ForwardAdapter in initViews(); later code refills it in place with clear() and
	 * addAll() before notifyDataSetChanged() is called.
	 */
	private ArrayList<ConversationVO> displayList = new ArrayList<ConversationVO>();

	/**
	 * Reported in the back-navigation analytics events; both only change while isFromEvent is
	 * true.
	 */
	private int pageUpCount, pageDownCount;
	/**
	 * Data-row indexes with the header count subtracted: firstVisiblePos is taken when a drag
	 * begins, lastVisiblePos when scrolling comes to rest.
	 */
	private int firstVisiblePos, lastVisiblePos;

	/**
	 * Read from the "onEvent" extra; it gates every StaticLogUtils call here and is passed on to
	 * SelectContactListActivity.
	 */
	private boolean isFromEvent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward);
		initViews();
	}

	/**
	 * Extras are read first because later handlers depend on them. The header is added before
	 * setAdapter because ListView on older platform versions throws if a header is added once an
	 * adapter is set. displayList is filled before the adapter is built, and refreshList(false)
	 * leaves the no-result hint untouched on first load.
	 */
	public void initViews() {
		setNaviHeadTitle("选择");
		shareContent = (ShareVO) getIntent().getSerializableExtra(
				"shareContent");
		forwardMsgId = getIntent().getStringExtra("forward_msg_id");
		isFromEvent = getIntent().getBooleanExtra("onEvent", false);

		listView = (ListView) findViewById(R.id.activity_forward_listView);
		searchEdit = (EditText) findViewById(R.id.activity_forward_edittext);
		addListHeader();

		loadConversations(loadRecentConversations());
		adapter = new ForwardAdapter(this, displayList, listView, this);
		listView.setAdapter(adapter);
		refreshList(false);

		bindListeners();
	}

	@Override
	public void onLeftNaviBtnClick(View view) {
		// The title-bar back button logs a back_click event plus the accumulated page counts; the
		// system back key below logs only the counts.
		if (isFromEvent) {
			StaticLogUtils.logEventWithParam(this,
					"share_conversation_list", "back_click", "sharetype", "0");
			StaticLogUtils.logEventWithTwoParams(this,
					"share_conversation_list", "page_up", "cnt",
					pageUpCount + "", "sharetype", "0");
			StaticLogUtils.logEventWithTwoParams(this,
					"share_conversation_list", "page_down", "cnt",
					pageDownCount + "", "sharetype", "0");
		}
		super.onLeftNaviBtnClick(view);
	}

	@Override
	public void onBackPressed() {
		if (isFromEvent) {
			StaticLogUtils.logEventWithTwoParams(this,
					"share_conversation_list", "page_up", "cnt",
					pageUpCount + "", "sharetype", "0");
			StaticLogUtils.logEventWithTwoParams(this,
					"share_conversation_list", "page_down", "cnt",
					pageDownCount + "", "sharetype", "0");
		}
		super.onBackPressed();
	}

	/**
	 * 创建一个listview的headerview
	 */
	public void addListHeader() {
		// Inflated with a null parent and kept in headerView so that searchContacts() can remove
		// it while a query is active and add it back when the query is cleared.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.list_header_forward, null);

		TextView createGroup = (TextView) headerView
				.findViewById(R.id.list_header_forward_tv_creategroup);
		createGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The click also starts SelectContactListActivity and hands it the same onEvent
				// flag, so analytics stay on or off across both screens.
				if (isFromEvent) {
					StaticLogUtils.logEventWithParam(ForwardActivity.this,
							"share_conversation_list", "create_click",
							"sharetype", "0");
				}
				Intent mIntent = new Intent();
				mIntent.setClass(ForwardActivity.this,
						SelectContactListActivity.class);
				mIntent.putExtra("onEvent", isFromEvent);
				startActivity(mIntent);
			}
		});

		listView.addHeaderView(headerView);
	}

	/**
	 * Turns SDK conversations into ConversationVO rows, taking name and avatar from the local
	 * group or contact record. A conversation with no local record gets an empty url and name and
	 * is then dropped by the filter below. Kept rows are appended to both allConversations and
	 * displayList; allConversations is not cleared here, so each call adds to it.
	 */
	private void loadConversations(ArrayList<EMConversation> conversations) {
		if (displayList == null) {
			displayList = new ArrayList<ConversationVO>();
		} else {
			displayList.clear();
		}

		if (conversations != null && conversations.size() > 0) {
			for (int i = 0; i < conversations.size(); i++) {
				ConversationVO temp = new ConversationVO();
				temp.isGroup = conversations.get(i).isGroup();
				temp.id = conversations.get(i).getUserName();
				if (conversations.get(i).isGroup()) {
					GroupVO groupvo = ChatDbUtils.getGroup(this, temp.id);
					if (groupvo != null) {
						temp.url = groupvo.groupImg;
						temp.name = groupvo.groupName;
					} else {
						temp.url = "";
						temp.name = "";
					}
				} else {
					ConnectVO isConnect = ChatDbUtils.getConnect(
							ForwardActivity.this, temp.id);
					if (isConnect != null) {
						temp.url = isConnect.headIcon;
						temp.name = isConnect.nickName;
					} else {
						temp.url = "";
						temp.name = "";
					}
				}

				// The flag goes to the first row kept, which is the most recent shown conversation.
				if (displayList.isEmpty()) {
					temp.isShowTitle = 1;// 表示只有某一类别的第一个会话才显示分组标题
				} else {
					temp.isShowTitle = 0;
				}
				temp.title = "最近联系";

				// A row is kept only when it has both an id and an avatar url, so a contact that
				// does have a local record but has no headIcon is also left out.
				if (temp != null && !StringUtil.isEmpty(temp.id)
						&& !StringUtil.isEmpty(temp.url)) {
					allConversations.add(temp);
					displayList.add(temp);
				}
			}
		}
	}

	public void bindListeners() {
		// Every text change reruns the full search, including the change that empties the box,
		// which brings back the recent-conversation list.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchContacts(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Returning false lets the EditText still handle the touch itself. showSoftInput() runs on
		// every touch event, while the analytics event is logged only on ACTION_DOWN, so one tap
		// is counted once.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				showSoftInput();
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (isFromEvent) {
						StaticLogUtils.logEventWithParam(ForwardActivity.this,
								"share_conversation_list", "searchbar_click",
								"sharetype", "0");
					}
				}
				return false;
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isFromEvent) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// At idle, the first visible data row is compared with the first visible
						// data row captured when the drag began. With one header, a drag starting
						// at position 5 (row 4) that settles with position 12 first (row 11) counts
						// as a page up because 11 > 4. Anything else counts as a page down.
						lastVisiblePos = listView.getFirstVisiblePosition()
								- listView.getHeaderViewsCount();
						if (lastVisiblePos > firstVisiblePos) {
							pageUpCount++;
						} else {
							pageDownCount++;
						}
					} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						// When the header itself is the first visible item, position 0 minus one
						// header gives -1, which is clamped to data row 0.
						firstVisiblePos = listView.getFirstVisiblePosition()
								- listView.getHeaderViewsCount();
						if (firstVisiblePos < 0) {
							firstVisiblePos = 0;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	/**
	 * 过滤联系人数据
	 */
	public void searchContacts(String containContent) {
		// An empty query restores the recent rows from allConversations, falling back to a fresh
		// SDK load when none were cached. The adapter is detached before the header is added back
		// and then reattached, since older ListView versions only accept addHeaderView while no
		// adapter is set.
		if (StringUtil.isEmpty(containContent)) {
			displayList.clear();
			if (allConversations != null && allConversations.size() > 0) {
				displayList.addAll(allConversations);
			} else {
				loadConversations(loadRecentConversations());
			}
			listView.setAdapter(null);
			listView.addHeaderView(headerView);
			listView.setAdapter(adapter);
		} else {
			displayList.clear();
			if (contactList.size() == 0) {
				ArrayList<ConnectVO> list = ChatDbUtils.getConnects();
				if (list != null && list.size() > 0) {
					contactList.addAll(list);
				}
			}
			if (groupList.size() == 0) {
				ArrayList<GroupVO> list = ChatDbUtils.getGroups();
				if (list != null && list.size() > 0) {
					groupList.addAll(list);
				}
			}

			// Contact matches and group matches are collected separately so that each block can be
			// sorted on its own and get its own section title.
			List<ConversationVO> mConversations = new ArrayList<ConversationVO>();
			List<ConversationVO> mGroups = new ArrayList<ConversationVO>();
			for (int i = 0; i < contactList.size(); i++) {
				// A contact matches when any of six fields contains the query as a plain,
				// case-sensitive substring; null or empty fields are skipped.
				if ((!StringUtil.isEmpty(contactList.get(i).nickName) && contactList
						.get(i).nickName.contains(containContent))
						|| (!StringUtil.isEmpty(contactList.get(i).memoName) && contactList
								.get(i).memoName.contains(containContent))
						|| (!StringUtil.isEmpty(contactList.get(i).memoNamePY) && contactList
								.get(i).memoNamePY.contains(containContent))
						|| (!StringUtil.isEmpty(contactList.get(i).contactName) && contactList
								.get(i).contactName.contains(containContent))
						|| (!StringUtil.isEmpty(contactList.get(i).contactNamePY) && contactList
								.get(i).contactNamePY.contains(containContent))
						|| (!StringUtil.isEmpty(contactList.get(i).phoneHidden) && contactList
								.get(i).phoneHidden.contains(containContent))) {
					ConversationVO mConversationVO = new ConversationVO();
					mConversationVO.url = contactList.get(i).headIcon;
					mConversationVO.name = contactList.get(i).nickName;
					mConversationVO.isGroup = false;
					mConversationVO.id = contactList.get(i)._id;
					mConversationVO.isShowTitle = 0;
					mConversationVO.title = "联系人";
					mConversationVO.containContent = containContent;

					// indexof ranks the row. For a nickname match it is the query's position in
					// the nickname with spaces removed: nickname "Li Ming" and query "Ming" give
					// "LiMing" and index 2. A match found only in another field gets 1000, so
					// after sorting it falls behind nickname matches, and containType plus content
					// record which field matched.
					if (!StringUtil.isEmpty(contactList.get(i).nickName) && contactList.get(i).nickName.contains(containContent)) {
						String temp = contactList.get(i).nickName.replaceAll(
								" ", "");
						mConversationVO.indexof = temp.indexOf(containContent);
					} else {
						if (!TextUtils.isEmpty(contactList.get(i).memoName)&& contactList.get(i).memoName
								.contains(containContent)) {
							mConversationVO.indexof = 1000;
							mConversationVO.containType = ConversationVO.MEMONAME;
							mConversationVO.content = contactList.get(i).memoName;
						} else if (!TextUtils.isEmpty(contactList.get(i).memoNamePY)&& contactList.get(i).memoNamePY
								.contains(containContent)) {
							mConversationVO.indexof = 1000;
							mConversationVO.containType = ConversationVO.MEMONAMEPY;
							mConversationVO.content =contactList.get(i).memoNamePY;
						} else if (!TextUtils.isEmpty(contactList.get(i).contactName) && contactList.get(i).contactName
								.contains(containContent)) {
							mConversationVO.indexof = 1000;
							mConversationVO.containType = ConversationVO.CONTACTNAME;
							mConversationVO.content = contactList.get(i).contactName;
						} else if (!TextUtils.isEmpty(contactList.get(i).contactNamePY) && contactList.get(i).contactNamePY
								.contains(containContent)) {
							mConversationVO.indexof = 1000;
							mConversationVO.containType = ConversationVO.CONTACTNAMEPY;
							mConversationVO.content = contactList.get(i).contactNamePY;
						} else if (!TextUtils.isEmpty(contactList.get(i).phoneHidden)) {
							 if(contactList.get(i).phoneHidden.contains(containContent)) {
								mConversationVO.indexof = 1000;
								mConversationVO.containType = ConversationVO.PHONEHIDDEN;
								mConversationVO.content = contactList.get(i).phoneHidden;
							}
						}
					}
					mConversations.add(mConversationVO);
				}
			}

			// Groups match on groupName only and are ranked with the same space-stripped position
			// rule, under their own section title.
			for (int i = 0; i < groupList.size(); i++) {
				if (!StringUtil.isEmpty(groupList.get(i).groupName)
						&& groupList.get(i).groupName.contains(containContent)) {
					ConversationVO mConversationVO = new ConversationVO();
					mConversationVO.url = groupList.get(i).groupImg;
					mConversationVO.name = groupList.get(i).groupName;
					mConversationVO.isGroup = true;
					mConversationVO.id = groupList.get(i).groupId;
					mConversationVO.isShowTitle = 0;
					mConversationVO.title = "群聊";

					if (groupList.get(i).groupName.contains(containContent)) {
						String temp = groupList.get(i).groupName.replaceAll(
								" ", "");
						mConversationVO.indexof = temp.indexOf(containContent);
					}
					mGroups.add(mConversationVO);
				}
			}

			// After the ascending sort, the first row of each block gets isShowTitle 1 so its
			// section heading appears once, and contacts are placed before groups. The
			// create-group header is removed while a query is active.
			if (mConversations != null && mConversations.size() > 0) {
				sortByIndex(mConversations);
				mConversations.get(0).isShowTitle = 1;
				displayList.addAll(mConversations);
			}
			if (mGroups != null && mGroups.size() > 0) {
				sortByIndex(mGroups);
				mGroups.get(0).isShowTitle = 1;
				displayList.addAll(mGroups);
			}
			listView.removeHeaderView(headerView);
		}

		// Passing true shows the warning text when the filtered list ends up empty and hides it
		// otherwise.
		refreshList(true);
	}

	/**
	 * 按照index值从小到大排序
	 * 
	 * @param list
	 */
	public void sortByIndex(List<ConversationVO> list) {
		// Sorts ascending by indexof. Collections.sort is stable, so rows with equal rank, such as
		// every row at 1000, keep the order they were collected in.
		Collections.sort(list, new Comparator<ConversationVO>() {
			@Override
			public int compare(ConversationVO lhs, ConversationVO rhs) {
				return lhs.indexof < rhs.indexof ? -1
						: (lhs.indexof > rhs.indexof ? 1 : 0);
			}

		});
	}

	/**
	 * 刷新列表
	 */
	public void refreshList(boolean isShowUnresult) {
		// With false, the warning view's visibility is left exactly as it was.
		adapter.notifyDataSetChanged();

		if (isShowUnresult) {
			if (displayList != null && displayList.size() > 0) {
				findViewById(R.id.activity_forward_tv_warn).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.activity_forward_tv_warn).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * Handles a target delivered to this running instance. A group target is first added to the
	 * cached groupList, then the same share-or-forward choice as in forward() is made; unlike
	 * forward(), no member-count lookup and no analytics event happen here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			final ConversationVO conversationVO = (ConversationVO) intent
					.getSerializableExtra("conversationVO");
			if (conversationVO != null) {
				if (conversationVO.isGroup) {
					GroupVO groupVO = new GroupVO();
					groupVO.groupImg = conversationVO.url;
					groupVO.groupName = conversationVO.name;
					groupVO.groupId = conversationVO.id;
					groupVO.userCount = conversationVO.count;
					// Adding the group here lets later searches find it, since groupList is not
					// reloaded once it has entries; an empty list still loads from the database.
					if (groupList.size() > 0) {
						groupList.add(groupVO);
					}
				}
				if (shareContent != null) {
					shareToConversation(conversationVO);
				} else {
					DialogUtils
							.showForwardDialog(ForwardActivity.this,
									conversationVO.url, conversationVO.name,
									conversationVO.count,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The dialog is read from the clicked view's tag, so
											// dismissal depends on DialogUtils storing it there; a
											// null tag only skips the dismiss, and the forward
											// still runs.
											Dialog myDialog = (Dialog) v
													.getTag();
											if (myDialog != null)
												myDialog.dismiss();

											forwardMessage(forwardMsgId,
													conversationVO);
										}
									});
				}
			}
		}

	}

	/**
	 * 加载最近会话数据
	 */
	private ArrayList<EMConversation> loadRecentConversations() {
		// Collects SDK conversations that hold at least one message, skipping any whose local
		// contact record has userType 3, and returns them newest first. Any exception is printed,
		// and whatever was collected up to that point is returned, possibly an empty list.
		ArrayList<EMConversation> conversationArrayList = new ArrayList<EMConversation>();
		EMConversation conversation;
		try {
			Hashtable<String, EMConversation> temp_conversations = EMChatManager
					.getInstance().getAllConversations();
			for (Object object : temp_conversations.values()) {
				conversation = (EMConversation) object;

				ConnectVO connectVO = ChatDbUtils.getConnect(this,
						conversation.getUserName());
				if (connectVO != null && connectVO.userType == 3) {
					continue;
				}
				if (conversation.getAllMessages().size() != 0) {
					conversationArrayList.add(conversation);
				}
			}
			sortConversations(conversationArrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conversationArrayList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 */
	private void sortConversations(List<EMConversation> conversationList) {
		// Orders by last message time, newest first. If con1's last message is at 100 and con2's
		// is at 200, compare returns 1, so con2 is placed ahead of con1.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1,
					final EMConversation con2) {
				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();

				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage
						.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * Called by ForwardAdapter when a row is picked. In share mode it goes straight to the share
	 * dialog. Otherwise a group's member count is fetched from the database when the row has none,
	 * so the confirm dialog can show it, and the actual send waits until that dialog's button runs
	 * forwardMessage().
	 */
	@Override
	public void forward(final ConversationVO conversationVO) {
		if (conversationVO != null) {
			if (shareContent != null) {
				shareToConversation(conversationVO);
			} else {
				if (conversationVO.isGroup && conversationVO.count <= 0) {
					conversationVO.count = ChatDbUtils
							.countGroupMembers(conversationVO.id);
				}

				DialogUtils.showForwardDialog(ForwardActivity.this,
						conversationVO.url, conversationVO.name,
						conversationVO.count, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Dialog myDialog = (Dialog) v.getTag();
								if (myDialog != null)
									myDialog.dismiss();

								forwardMessage(forwardMsgId, conversationVO);
							}
						});

				// Logged as soon as the dialog is shown, whether or not the user goes on to
				// confirm.
				if (isFromEvent) {
					StaticLogUtils
							.logEventWithTwoParams(ForwardActivity.this,
									"share_conversation_list", "contacts_click",
									"conversationid", conversationVO.id,
									"sharetype", "0");
				}
			}
		}

	}

	/**
	 * Shows the share confirm dialog; the typed note comes back in onTextEntered and is used by
	 * both branches below.
	 */
	private void shareToConversation(final ConversationVO conversationVO) {
		DialogUtils.showShareConfirmDialog(this, shareContent,
				new DialogUtils.TextSureListener() {
					@Override
					public void onTextEntered(String inputTxt) {
						// isGoToChatView hands the share payload and the typed text to the chat
						// screen and closes this one, without sending anything from here.
						if (shareContent.isGoToChatView) {
							ActivityLauncher.openChatForGroupOrUser(
									ForwardActivity.this,
									conversationVO.isGroup, conversationVO.id,
									shareContent.toJsonChat(), inputTxt);
							finish();
						} else {
							// Otherwise the share JSON is sent as a text message, and the activity
							// closes in onSendOver on the UI thread. The optional typed note is
							// sent separately, started right after the first send rather than
							// after it completes, and has no completion handler.
							ChatUtils.sendTextMessage(ForwardActivity.this,
									conversationVO.id,
									shareContent.toJsonChat(),
									conversationVO.isGroup,
									new ChatUtils.SendOverHandler() {
										@Override
										public void onSendOver(Object value) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showToast("分享成功");
													finish();
												}
											});

										}
									});
							if (!TextUtils.isEmpty(inputTxt)) {
								ChatUtils.sendRawTextMessage(
										ForwardActivity.this,
										conversationVO.id, inputTxt,
										conversationVO.isGroup, null);
							}
						}
					}
				});

	}

	protected void forwardMessage(String forward_msg_id,
			final ConversationVO conversationVO) {
		// Builds a new outgoing message of the same type from the stored one, copying only the
		// body data and the attributes each branch reads. A null manager, an id that finds no
		// message, or a type outside the six handled leaves the screen open with no feedback.
		if (EMChatManager.getInstance() == null) {
			return;
		}
		final EMMessage forward_msg = EMChatManager.getInstance().getMessage(
				forward_msg_id);
		if (forward_msg != null) {
			EMMessage.Type type = forward_msg.getType();
			switch (type) {
			case TXT:
				// 获取消息内容，发送消息
				String content = ((TextMessageBody) forward_msg.getBody())
						.getMessage();
				// A non-negative EmoticonGroupType marks a sticker sent as text; its three
				// emoticon attributes are copied to the new message. Plain text keeps only the
				// "data" attribute.
				int groupType = forward_msg.getIntAttribute(
						"EmoticonGroupType", -1);
				if (groupType > -1) {
					String packageId = forward_msg.getStringAttribute(
							"EmoticonPackageID", "");
					String emoticonName = forward_msg.getStringAttribute(
							"EmoticonName", "");
					sendEmoticonText(conversationVO, content, groupType,
							packageId, emoticonName);
				} else
					sendTextMessage(content, conversationVO, forward_msg);
				break;
			case IMAGE: {
				ImageMessageBody imageMessageBody = (ImageMessageBody) forward_msg
						.getBody();
				if (imageMessageBody != null) {
					String filePath = imageMessageBody.getLocalUrl();
					boolean isGIF = forward_msg.getBooleanAttribute("isGIF",
							false);
					// The "data" attribute may hold JSON with a greetingCard object; if it is
					// missing or fails to parse, mCardVO stays null and the image is sent without
					// card data.
					CardVO mCardVO = null;
					try {
						String data = forward_msg.getStringAttribute("data");
						if (!StringUtil.isEmpty(data)) {
							JSONObject object = new JSONObject(data);
							mCardVO = CardVO.buildFromChatJson(object
									.optJSONObject("greetingCard"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (filePath != null) {
						// 本地原图不存在时，改用远程图对应的缓存文件
						if (!new File(filePath).exists()) {
							// The fallback file name is the hashKey of the remote URL. If no such
							// cached file exists either, the path is mapped through ImageCachePath
							// and passed on without another existence check.
							String newpath = AsyncImgLoadEngine
									.hashKey(imageMessageBody
											.getRemoteUrl());
							File file = AsyncImgLoadEngine
									.getDiskCacheImageFile(this, newpath);
							if (file != null && file.exists()) {
								filePath = file.getPath();
							} else {
								filePath = ImageCachePath.toCachePath(filePath);
							}
						}

						// The progress bar shown here is hidden by sendImage's callbacks; the
						// VIDEO branch relies on sendVideo in the same way.
						showProgressBar();
						sendImage(filePath, conversationVO, isGIF, mCardVO);

					}
				}
				break;
			}
			case VIDEO:
				VideoMessageBody body = (VideoMessageBody) forward_msg.getBody();
				if (body != null) {
					showProgressBar();
					sendVideo(body.getLocalUrl(), body.getLocalThumb(),
							body.getLength(), conversationVO);
				}
				break;
			case LOCATION: {
				LocationMessageBody locationMessageBody = (LocationMessageBody) forward_msg
						.getBody();
				if (locationMessageBody != null) {
					sendLocation(locationMessageBody.getLatitude(),
							locationMessageBody.getLongitude(),
							locationMessageBody.getAddress(), conversationVO);

				}
				break;
			}
			case VOICE:
				VoiceMessageBody voiceMessageBody = (VoiceMessageBody) forward_msg
						.getBody();
				if (voiceMessageBody != null) {
					// The original VoiceMessageBody object itself is attached to the new message
					// rather than a rebuilt one.
					sendVoice(voiceMessageBody, conversationVO);
				}
				break;
			case FILE:
				NormalFileMessageBody normalFileMessageBody = (NormalFileMessageBody) forward_msg
						.getBody();
				if (normalFileMessageBody != null) {
					// Only the local path is passed on; sendFile checks that the file exists and
					// enforces the size limit.
					sendFile(normalFileMessageBody.getLocalUrl(),
							conversationVO);
				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Empty content sends nothing. The new message is added to the target conversation before
	 * sendMessage. Success shows a toast and finishes; failure only shows a toast and keeps the
	 * screen open.
	 */
	private void sendEmoticonText(final ConversationVO conversationVO,
			String content, int groupType, String packageId, String emoticonName) {
		if (content.length() > 0) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(conversationVO.id);
			EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);

			if (conversationVO.isGroup) {
				emMessage.setChatType(EMMessage.ChatType.GroupChat);
			}

			TextMessageBody txtBody = new TextMessageBody(content);
			emMessage.addBody(txtBody);
			emMessage.setReceipt(conversationVO.id);
			emMessage.setAttribute("EmoticonGroupType", groupType);
			emMessage.setAttribute("EmoticonPackageID", packageId);
			emMessage.setAttribute("EmoticonName", emoticonName);

			conversation.addMessage(emMessage);

			EMChatManager.getInstance().sendMessage(emMessage, new EMCallBack() {

				@Override
				public void onSuccess() {
					// Toasts are posted with runOnUiThread because the callback may run off the
					// main thread; finish() is called directly from the callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("已发送");
						}
					});
					finish();
				}

				@Override
				public void onError(int i, String s) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("发送失败");
						}
					});
				}

				@Override
				public void onProgress(int i, String s) {

				}
			});
		}
	}

	/**
	 * Same flow as sendEmoticonText. The source message's "data" attribute, when present, is
	 * copied so any structured content attached to the text goes along with it.
	 */
	private void sendTextMessage(final String content,
			final ConversationVO conversationVO, EMMessage emMessage) {
		if (content.length() > 0) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(conversationVO.id);
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

			if (conversationVO.isGroup) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}

			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(conversationVO.id);

			if (emMessage != null) {
				String data = emMessage.getStringAttribute("data", null);
				if (data != null)
					message.setAttribute("data", data);
			}

			conversation.addMessage(message);

			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("已发送");
						}
					});
					finish();
				}

				@Override
				public void onError(int i, String s) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("发送失败");
						}
					});
				}

				@Override
				public void onProgress(int i, String s) {

				}
			});
		}
	}

	/**
	 * 发送图片
	 */
	private void sendImage(final String filePath,
			final ConversationVO conversationVO, final boolean isGIF,
			final CardVO cardVO) {
		// isGIF is set only when true, and card JSON is attached only when a card was parsed. On
		// success the showcards finish broadcast is sent after the toast, and only when a card was
		// included.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(conversationVO.id);
		String to = conversationVO.id;
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		if (conversationVO.isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(to);
		if (isGIF)
			message.setAttribute("isGIF", isGIF);
		if (cardVO != null)
			message.setAttribute("data", cardVO.toChatJson());

		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		// GIF 发送原图
		if (isGIF)
			body.setSendOriginalImage(true);
		message.addBody(body);

		conversation.addMessage(message);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressBar();
						showToast("已发送");
						if (cardVO != null)
							sendBroadcast(new Intent(
									"intent.action.receiver.showcards.finish"));
					}
				});
				finish();
			}

			@Override
			public void onError(int i, String s) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressBar();
						showToast("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
	}

	/**
	 * 发送视频消息
	 */
	private void sendVideo(final String filePath, final String thumbPath,
			final int length, final ConversationVO conversationVO) {
		// A missing local video file ends the attempt: the caller's progress bar is hidden and
		// nothing is sent or shown. The body gets the thumbnail path, the length from the original
		// body and the file size in bytes; exceptions while building or sending are printed.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(conversationVO.id);
		final File videoFile = new File(filePath);
		if (!videoFile.exists()) {
			hideProgressBar();
			return;
		}

		try {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
			if (conversationVO.isGroup) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			String to = conversationVO.id;
			message.setReceipt(to);
			VideoMessageBody body = new VideoMessageBody(videoFile, thumbPath,
					length, videoFile.length());
			message.addBody(body);
			conversation.addMessage(message);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressBar();
							showToast("已发送");
						}
					});
					finish();
				}

				@Override
				public void onError(int i, String s) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressBar();
							showToast("发送失败");
						}
					});
				}

				@Override
				public void onProgress(int i, String s) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送位置信息
	 * 
	 */
	private void sendLocation(double latitude, double longitude,
			String locationAddress, final ConversationVO conversationVO) {
		// Address, latitude and longitude are copied from the original body into a new
		// LocationMessageBody; no progress bar is shown for this type.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(conversationVO.id);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		if (conversationVO.isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}

		LocationMessageBody locBody = new LocationMessageBody(locationAddress,
				latitude, longitude);
		message.addBody(locBody);
		message.setReceipt(conversationVO.id);
		conversation.addMessage(message);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("已发送");
					}
				});
				finish();
			}

			@Override
			public void onError(int i, String s) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
	}

	/**
	 * 发送语音
	 * 
	 */
	private void sendVoice(final VoiceMessageBody body,
			final ConversationVO conversationVO) {
		// Unlike the other send methods, the body object is reused rather than rebuilt; exceptions
		// while building or sending are printed and nothing is shown.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(conversationVO.id);
		try {
			// 创建语音消息
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			if (conversationVO.isGroup) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			message.setReceipt(conversationVO.id);
			message.addBody(body);
			conversation.addMessage(message);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("已发送");
						}
					});
					finish();
				}

				@Override
				public void onError(int i, String s) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("发送失败");
						}
					});
				}

				@Override
				public void onProgress(int i, String s) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送文件
	 * 
	 */
	private void sendFile(String filePath, final ConversationVO conversationVO) {
		// Files that do not exist or exceed 10 * 1024 * 1024 = 10,485,760 bytes are rejected with
		// a toast before any message is created. A file of exactly 10,485,760 bytes still passes,
		// because the check is strictly greater than.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(conversationVO.id);
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			Toast.makeText(getApplicationContext(), "文件不存在",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (file.length() > 10 * 1024 * 1024) {
			Toast.makeText(getApplicationContext(), "文件不能大于10M",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 创建一个文件消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		if (conversationVO.isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(conversationVO.id);
		// add message body
		NormalFileMessageBody body = new NormalFileMessageBody(new File(
				filePath));
		message.addBody(body);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("已发送");
					}
				});
				finish();
			}

			@Override
			public void onError(int i, String s) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int i, String s) {

			}
		});
	}
}
