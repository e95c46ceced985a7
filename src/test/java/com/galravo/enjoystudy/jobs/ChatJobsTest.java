/*
 * Drives the chat and contact screens under Robolectric with a logged-in user and a chat session
 * opened before each test. Tests launch screens through ActivityLauncher or by clicking, pick up
 * the started intent with TestSupport.nextStarted or the for-result queue, start that screen, and
 * assert on requests since TestSupport.mark, shown text from TestSupport.texts, and the chat
 * manager's conversations. Incoming messages are pushed into the chat manager with receive, and
 * outgoing ones are read back from the conversation's last message. Rows and buttons are found by
 * their visible text, through withText for exact matches and through clickRowWith and tappable for
 * the nearest clickable ancestor. Conversations outlive a single test, so some tests clear or mark
 * them read first.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.message.AddGroupNoticeActivity;
import com.galravo.enjoystudy.activity.message.CardsActivity;
import com.galravo.enjoystudy.activity.message.ComplainActivity;
import com.galravo.enjoystudy.activity.message.CreateGroupchatActivity;
import com.galravo.enjoystudy.activity.message.ForwardActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailAllMemberActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailDeleteMemberActivity;
import com.galravo.enjoystudy.activity.message.GroupNoticeListActivity;
import com.galravo.enjoystudy.activity.message.GroupQRCodeCaptureSuccessActivity;
import com.galravo.enjoystudy.activity.message.MessageActivity;
import com.galravo.enjoystudy.activity.message.NewChatEntryActivity;
import com.galravo.enjoystudy.activity.message.NewContactsActivity;
import com.galravo.enjoystudy.activity.message.SelectContactListActivity;
import com.galravo.enjoystudy.activity.message.SelectContactsActivity;
import com.galravo.enjoystudy.activity.message.SelectFriendTypeActivity;
import com.galravo.enjoystudy.activity.teacher.ContactsDetailActivityNew;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.chat.ContextMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityLauncher;
import unnamed.ChatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, chat, contacts and groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * The message list started in logIn; most tests use it as the context for ActivityLauncher
	 * calls and read the intent those calls start from it.
	 */
	private MessageActivity messages;

	@Before
	public void logIn() throws Exception {
		TestSupport.login();
		TestSupport.checkCity();
		messages = TestSupport.start(MessageActivity.class, null);
		// the chat stand-in lives as long as the JVM; a session left by another test is ended first
		EMChatManager.getInstance().logout();
		ChatUtils.autoLoginChat(messages);
		TestSupport.settle();
	}

	/**
	 * The message is addressed to the logged-in user's chat name so the chat manager files it in
	 * the conversation with the sender.
	 */
	private static void receive(String from, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		m.setReceipt(MyApplication.getInstance().getUsername());
		EMChatManager.getInstance().receiveMessage(m);
	}

	private ChatActivity openChat(String userId) {
		// Chat type 1 with no mobile number and false; the launcher starts the chat from the
		// message list, and that intent is then used to start the screen.
		ActivityLauncher.openChatWithTypeAndMobile(messages, userId, null, 1, false);
		return TestSupport.start(ChatActivity.class, TestSupport.nextStarted(messages));
	}

	@Test
	public void oneToOneChatSendsTypedTextAndShowsArrivingMessages() {
		ChatActivity chat = openChat("201");
		chat.inputEditText.setText("hello teacher");
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.settle();
		EMMessage sent = EMChatManager.getInstance().getConversation("201").getLastMessage();
		assertEquals("hello teacher", ((TextMessageBody) sent.getBody()).getMessage());
		// A successful send sets SUCCESS on the message and clears the input box.
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		assertEquals("", chat.inputEditText.getText().toString());

		receive("201", "see you tomorrow");
		TestSupport.settle();
		String shown = TestSupport.texts(chat);
		assertTrue(shown, shown.contains("hello teacher"));
		assertTrue(shown, shown.contains("see you tomorrow"));
	}

	@Test
	public void conversationListOpensFromTheMainScreenWithNamesAndUnreadCounts() {
		// the chat stand-in lives as long as the JVM: what another test left unread is read first
		EMChatManager.getInstance().getConversation("10002").markAllMessagesAsRead();
		receive("10002", "homework question");
		receive("10002", "are you there");
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, new Intent().putExtra("showPage", 1));
		main.findViewById(R.id.tv_message_entry).performClick();
		messages = TestSupport.start(MessageActivity.class, TestSupport.nextStarted(main));
		ListView list = (ListView) messages.findViewById(R.id.lv_conversation);
		String shown = TestSupport.texts(messages);
		assertTrue(shown, shown.contains("赵小红") && shown.contains("are you there"));
		assertEquals(shown, "2", ((TextView) messages.findViewById(R.id.tv_unread)).getText().toString());

		// Row 0 must be this conversation: the click has to open the chat with userId 10002.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = TestSupport.nextStarted(messages);
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10002", open.getStringExtra("userId"));
		TestSupport.start(ChatActivity.class, open);
		// Opening the chat marks its messages read, so the reopened list hides the unread badge.
		assertEquals(0, EMChatManager.getInstance().getConversation("10002").getUnreadMsgCount());
		messages = TestSupport.start(MessageActivity.class, null);
		assertEquals(View.GONE, messages.findViewById(R.id.tv_unread).getVisibility());

		clickRowWith(messages, "发起聊天");
		NewChatEntryActivity entry = TestSupport.start(NewChatEntryActivity.class, TestSupport.nextStarted(messages));
		assertTrue(TestSupport.texts(entry), TestSupport.texts(entry).contains("我关注的（2）"));
	}

	@Test
	public void groupChatLoadsTheGroupAndSendsToIt() {
		// The group is opened by its numeric id 701 and chat id hx701; the conversation the
		// message is sent to is keyed by the chat id.
		ActivityLauncher.openGroupChat(messages, "701", "hx701");
		int mark = TestSupport.mark();
		ChatActivity chat = TestSupport.start(ChatActivity.class, TestSupport.nextStarted(messages));
		String sent = TestSupport.requestsSince(mark);
		// Starting the group chat must request the group's details, whose name is then shown in
		// the chat.
		assertTrue(sent, sent.contains("/v3/message/groupdetail"));
		assertTrue(TestSupport.texts(chat).contains("初一数学答疑群"));
		chat.inputEditText.setText("hi all");
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.settle();
		EMMessage last = EMChatManager.getInstance().getConversation("hx701").getLastMessage();
		assertEquals(EMMessage.ChatType.GroupChat, last.getChatType());
		assertEquals(EMMessage.Status.SUCCESS, last.status);
	}

	private GroupDetailActivity openGroupDetail(String groupId, String hxGroupId) {
		ActivityLauncher.openGroupChat(messages, groupId, hxGroupId);
		ChatActivity chat = TestSupport.start(ChatActivity.class, TestSupport.nextStarted(messages));
		// The right navigation button leads to the group detail; the intent's groupId extra
		// carries the chat id, not the numeric id.
		chat.onRightNaviBtnClick(chat.findViewById(R.id.rightBtn));
		Intent detail = TestSupport.nextStarted(chat);
		assertEquals(hxGroupId, detail.getStringExtra("groupId"));
		return TestSupport.start(GroupDetailActivity.class, detail);
	}

	@Test
	public void groupDetailOffersNoticesToTheOwnerOnly() {
		GroupDetailActivity member = openGroupDetail("701", "hx701");
		assertTrue(TestSupport.texts(member), TestSupport.texts(member).contains("初一数学答疑群"));
		// In group 701 the user is a member only, so the notice row is hidden; in group 702, the
		// owner's, it is shown and opens the notice list.
		assertEquals(View.GONE, member.findViewById(R.id.rl_group_notice).getVisibility());

		GroupDetailActivity owner = openGroupDetail("702", "hx702");
		View notices = owner.findViewById(R.id.rl_group_notice);
		assertEquals(View.VISIBLE, notices.getVisibility());
		notices.performClick();
		int mark = TestSupport.mark();
		GroupNoticeListActivity list = TestSupport.start(GroupNoticeListActivity.class, TestSupport.nextStarted(owner));
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/message/annclistmanager"));
		assertTrue(TestSupport.texts(list).contains("英语角规则"));

		list.findViewById(R.id.ll_add_group_notice).performClick();
		// The add screen is started for a result from the list; after commit the list must show
		// the new notice next to the existing one.
		AddGroupNoticeActivity add = TestSupport.start(AddGroupNoticeActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		((EditText) add.findViewById(R.id.et_group_title)).setText("周末口语练习");
		((EditText) add.findViewById(R.id.et_group_notice_desc)).setText("周六上午十点");
		add.findViewById(R.id.tv_commit).performClick();
		TestSupport.settle();
		String shown = TestSupport.texts(list);
		assertTrue(shown, shown.contains("周末口语练习") && shown.contains("英语角规则"));
	}

	@Test
	public void groupOwnerAddsAndRemovesMembers() {
		GroupDetailActivity detail = openGroupDetail("702", "hx702");
		detail.onAddFriendClick();
		// The picker is started for a result; Robolectric does not carry results between
		// activities built apart, so the picker's result code and intent are handed back to the
		// detail by hand.
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		SelectContactsActivity select = TestSupport.start(SelectContactsActivity.class, pick);
		clickRowWith(select, "赵小红");
		select.findViewById(R.id.rl_enter).performClick();
		shadowOf(detail).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		TestSupport.settle();
		String shown = TestSupport.texts(detail);
		// Adding one contact to the group raises the shown member count to "(3)".
		assertTrue(shown, shown.contains("赵小红") && shown.contains("(3)"));

		detail.onReductionClick();
		GroupDetailDeleteMemberActivity remove = TestSupport.start(GroupDetailDeleteMemberActivity.class, TestSupport.nextStarted(detail));
		clickRowWith(remove, "赵小红");
		// The delete button's label shows how many are picked, here one, and the confirm button in
		// the dialog that follows does the removal.
		clickRowWith(remove, "删除(1)");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		TestSupport.settle();
		assertFalse(TestSupport.texts(detail).contains("赵小红"));

		detail.findViewById(R.id.rl_totalgroupnumber).performClick();
		GroupDetailAllMemberActivity all = TestSupport.start(GroupDetailAllMemberActivity.class, TestSupport.nextStarted(detail));
		shown = TestSupport.texts(all);
		// After the removal the all-members screen counts two and no longer lists the removed
		// member.
		assertTrue(shown, shown.contains("群成员(2)") && shown.contains("张伟") && !shown.contains("赵小红"));

		// my nickname in the group replaces my name in the member grid when the detail opens again
		detail.findViewById(R.id.rl_nick_name).performClick();
		Dialog nick = ShadowDialog.getLatestDialog();
		((EditText) nick.findViewById(R.id.et_remarkname)).setText("小明同学");
		nick.findViewById(R.id.btn_sure).performClick();
		TestSupport.settle();
		// The group nickname only shows once the detail is opened again, so a fresh detail is
		// opened and read.
		shown = TestSupport.texts(openGroupDetail("702", "hx702"));
		assertTrue(shown, shown.contains("小明同学") && !shown.contains("李小明"));
	}

	@Test
	public void contactProfileFollowsRemarksAndComplains() {
		ActivityLauncher.openContactDetail(messages, 201);
		ContactsDetailActivityNew profile = TestSupport.start(ContactsDetailActivityNew.class, TestSupport.nextStarted(messages));
		assertTrue(TestSupport.texts(profile).contains("王芳"));
		int mark = TestSupport.mark();
		profile.findViewById(R.id.ll_attentionTeacher).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// Following sends the contact's id 201 to the follow endpoint.
		assertTrue(sent, sent.contains("/v3/message/savecontactsfollow") && sent.contains("201"));

		profile.findViewById(R.id.iv_remark).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.et_remarkname)).setText("数学王老师");
		mark = TestSupport.mark();
		remark.findViewById(R.id.btn_sure).performClick();
		TestSupport.settle();
		sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/message/savecontactname") && sent.contains("数学王老师"));

		profile.onRightNaviBtnClick(null);
		ComplainActivity complain = TestSupport.start(ComplainActivity.class, TestSupport.nextStarted(profile));
		mark = TestSupport.mark();
		// mark is not reset here: committing with no reason picked must send nothing, and the
		// later request must be the only one since it.
		complain.onRightNaviBtnClick(null);
		assertEquals("", TestSupport.requestsSince(mark));
		ListView items = (ListView) complain.findViewById(R.id.activity_complain_listView);
		items.performItemClick(items.getChildAt(0), 0, 0);
		complain.onRightNaviBtnClick(null);
		TestSupport.settle();
		sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/message/savecomplain") && sent.contains("201"));
	}

	private static View withText(View v, String text) {
		// Unlike find in the other test class, text is compared as a String, so it must be an
		// exact match; the search is depth-first and returns the first match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private ChatActivity sendInChat(String userId, String text) {
		ChatActivity chat = openChat(userId);
		chat.inputEditText.setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.settle();
		return chat;
	}

	@Test
	public void forwardSendsAChatMessageToARecentConversation() {
		receive("10002", "hello");
		ChatActivity chat = sendInChat("201", "forward me");
		// A long press on the sent bubble opens the context menu for a result; its forward choice
		// is built and its result is handed back to the chat by hand, which then starts the
		// forward screen.
		withText(chat.getWindow().getDecorView(), "forward me").performLongClick();
		Intent menuIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, menuIntent).setup().get();
		menu.forward(null);
		shadowOf(chat).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		ForwardActivity forward = TestSupport.start(ForwardActivity.class, TestSupport.nextStarted(chat));

		clickRowWith(forward, "赵小红");
		// Picking a recent conversation asks for confirmation in a dialog; its send button
		// forwards the message.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_forward_tv_send).performClick();
		TestSupport.settle();
		EMMessage last = EMChatManager.getInstance().getConversation("10002").getLastMessage();
		// The forwarded copy shows up in the other conversation as an outgoing message with the
		// same text.
		assertEquals(EMMessage.Direct.SEND, last.direct);
		assertEquals("forward me", ((TextMessageBody) last.getBody()).getMessage());
	}

	/** Sending the composed card stops at MediaStore.insertImage, which Robolectric's legacy graphics cannot decode. */
	@Test
	public void greetingCardsOpenFromTheChatAndShowThePickedCard() {
		ChatActivity chat = openChat("202");
		chat.findViewById(R.id.btnGreetingCard).performClick();
		Intent cardsIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		int mark = TestSupport.mark();
		CardsActivity cards = TestSupport.start(CardsActivity.class, cardsIntent);
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/message/greetingcardlist"));
		EditText text = (EditText) cards.findViewById(R.id.et_cardsContent);
		// The card screen starts with the first card's words; tapping the strip's second item
		// swaps in that card's words.
		assertEquals("送给老师的感谢卡", text.getText().toString());
		RecyclerView strip = (RecyclerView) cards.findViewById(R.id.rv_cards);
		strip.getChildAt(1).performClick();
		assertEquals("节日祝福", text.getText().toString());

		// a card message tapped in the chat opens the card large, with its words
		com.galravo.enjoystudy.vo.CardVO card = new com.galravo.enjoystudy.vo.CardVO();
		card.description = "节日祝福";
		// The card message is opened for a result with its description, which the large view shows
		// under tv_cardsContent.
		ActivityLauncher.openShowCards(chat, 26, card);
		Activity shown = TestSupport.start(com.galravo.enjoystudy.activity.message.ShowCardsActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
		assertEquals("节日祝福", ((TextView) shown.findViewById(R.id.tv_cardsContent)).getText().toString());
	}

	@Test
	public void aMessageSentWhileTheChatIsOfflineFailsAndShowsItsStatus() {
		ChatActivity chat = openChat("10003");
		// The session is ended after the chat opens, so the send that follows cannot reach the
		// server and must end as FAIL.
		EMChatManager.getInstance().logout();
		chat.inputEditText.setText("lost words");
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.settle();
		EMMessage last = chat.conversation.getLastMessage();
		assertEquals(EMMessage.Status.FAIL, last.status);
		View row = withText(chat.getWindow().getDecorView(), "lost words");
		while (row.findViewById(R.id.msg_status) == null) row = (View) row.getParent();
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_status).getVisibility());
		// The failure toast begins with the send_fail string; anything after it is not checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(chat.getString(R.string.send_fail)));
	}

	/** Clicks the first view showing the text that answers a tap (itself or a row holding it). */
	private static void clickRowWith(Activity activity, String text) {
		// The activity's texts are the assertion message, so a missing row shows what the screen
		// did hold.
		View row = tappable(activity.getWindow().getDecorView(), text);
		assertNotNull(TestSupport.texts(activity), row);
		row.performClick();
	}

	private static View tappable(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			// From a matching text the walk goes up to the nearest ancestor with a click listener;
			// it stops when the parent is not a View, so a match with no clickable ancestor yields
			// null and the search goes on to later siblings.
			for (View row = v; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
				if (row.hasOnClickListeners()) return row;
			}
		}
		// The loop only runs for a ViewGroup, so a TextView that did not lead to a clickable row
		// ends the branch with null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = tappable(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void groupQrCodeJoinsOnlyGroupsTheUserIsNotIn() {
		// The user is already in group 701, so its page says so and hides the join button; group
		// 703 can be joined.
		ActivityLauncher.openGroupQRCodeSuccess(messages, 701);
		GroupQRCodeCaptureSuccessActivity member = TestSupport.start(GroupQRCodeCaptureSuccessActivity.class, TestSupport.nextStarted(messages));
		assertTrue(TestSupport.texts(member).contains("您已添加过该群聊"));
		assertEquals(View.GONE, member.findViewById(R.id.tv_button).getVisibility());

		ActivityLauncher.openGroupQRCodeSuccess(messages, 703);
		GroupQRCodeCaptureSuccessActivity join = TestSupport.start(GroupQRCodeCaptureSuccessActivity.class, TestSupport.nextStarted(messages));
		assertTrue(TestSupport.texts(join).contains("初二物理群"));
		int mark = TestSupport.mark();
		join.findViewById(R.id.tv_button).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// The join request must name group 703 and carry "qrcode", and the screen opens the new
		// group's chat (chatType 2, chat id hx703) and finishes.
		assertTrue(sent, sent.contains("/v3/message/savegroupapply") && sent.contains("703") && sent.contains("qrcode"));
		Intent chat = TestSupport.nextStarted(join);
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("hx703", chat.getStringExtra("hxGroupId"));
		assertTrue(join.isFinishing());

		ActivityLauncher.openGroupQRCodeSuccess(messages, 703);
		GroupQRCodeCaptureSuccessActivity again = TestSupport.start(GroupQRCodeCaptureSuccessActivity.class, TestSupport.nextStarted(messages));
		String shown = TestSupport.texts(again);
		// Scanning 703 again now shows the already-joined text with a count of two.
		assertTrue(shown, shown.contains("您已添加过该群聊") && shown.contains("共2人"));
	}

	@Test
	public void createGroupChatNeedsAContactAndOpensTheNewGroup() {
		ActivityLauncher.openContactSelectByType(messages, 1);
		SelectContactsActivity select = TestSupport.start(SelectContactsActivity.class, TestSupport.nextStarted(messages));
		int mark = TestSupport.mark();
		// With no contact checked the confirm button sends nothing.
		select.findViewById(R.id.rl_enter).performClick();
		assertEquals("", TestSupport.requestsSince(mark));

		clickRowWith(select, "王芳");
		select.findViewById(R.id.rl_enter).performClick();
		TestSupport.settle();
		// mark is reused, so the request text covers both clicks; the group is created only once a
		// contact is checked.
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/message/creategroupv2") && sent.contains("201"));
		Intent open = TestSupport.nextStarted(select);
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("chatType", 0));
		ChatActivity chat = TestSupport.start(ChatActivity.class, open);
		chat.onRightNaviBtnClick(chat.findViewById(R.id.rightBtn));
		GroupDetailActivity group = TestSupport.start(GroupDetailActivity.class, TestSupport.nextStarted(chat));
		String shown = TestSupport.texts(group);
		// The new group's name is the member names joined with "、", and the member count reads
		// "(2)".
		assertTrue(shown, shown.contains("李小明、王芳") && shown.contains("王芳") && shown.contains("(2)"));

		// 发起聊天 → 创建群聊: members picked under 群成员 → 我关注的 come back to the form
		NewChatEntryActivity entry = TestSupport.start(NewChatEntryActivity.class, null);
		entry.findViewById(R.id.llMewGroup).performClick();
		CreateGroupchatActivity create = TestSupport.start(CreateGroupchatActivity.class, TestSupport.nextStarted(entry));
		clickRowWith(create, "群成员");
		SelectFriendTypeActivity types = TestSupport.start(SelectFriendTypeActivity.class, TestSupport.nextStarted(create));
		// The followed-contacts choice opens the picker; two contacts checked there are handed
		// back and the form shows "已选择2人".
		types.findViewById(R.id.tv_attentation).performClick();
		select = TestSupport.start(SelectContactsActivity.class, TestSupport.nextStarted(types));
		clickRowWith(select, "张伟");
		clickRowWith(select, "赵小红");
		select.findViewById(R.id.rl_enter).performClick();
		TestSupport.settle();
		assertTrue(select.isFinishing());
		assertEquals("已选择2人", ((TextView) create.findViewById(R.id.tv_groupPeopleNumber)).getText().toString());
		((EditText) create.findViewById(R.id.et_groupName)).setText("周末学习群");
		create.onRightNaviBtnClick(null);
		TestSupport.settle();
		chat = TestSupport.start(ChatActivity.class, TestSupport.nextStarted(create));
		chat.onRightNaviBtnClick(chat.findViewById(R.id.rightBtn));
		shown = TestSupport.texts(TestSupport.start(GroupDetailActivity.class, TestSupport.nextStarted(chat)));
		assertTrue(shown, shown.contains("周末学习群") && shown.contains("李小明") && shown.contains("张伟") && shown.contains("赵小红") && shown.contains("(3)"));
		// The group made here brings the group count on the new-chat screen to four.
		assertTrue(TestSupport.texts(TestSupport.start(NewChatEntryActivity.class, null)).contains("选择一个群聊（4）"));
	}

	@Test
	public void aContactCheckedBeforeASearchJoinsTheNewGroup() {
		SelectContactListActivity pick = TestSupport.start(SelectContactListActivity.class, null);
		// The contact is checked before the search box filters the list; it must stay checked, so
		// the create request carries both contact ids.
		clickRowWith(pick, "王芳");
		((EditText) pick.findViewById(R.id.activity_selectcontactlist_edittext)).setText("张伟");
		TestSupport.settle();
		clickRowWith(pick, "张伟");
		int mark = TestSupport.mark();
		pick.findViewById(R.id.activity_selectcontactlist_sure).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/message/creategroupv2") && sent.contains("\"contactID\":201") && sent.contains("\"contactID\":202"));
	}

	@Test
	public void theSearchFromTheContactPickerGetsEachLetterOnce() {
		ActivityLauncher.openContactSelectByType(messages, 1);
		Intent open = TestSupport.nextStarted(messages);
		// the first open keeps the list; the second shows it and then the server's
		TestSupport.start(SelectContactsActivity.class, open);
		SelectContactsActivity select = TestSupport.start(SelectContactsActivity.class, open);
		select.findViewById(R.id.rl_search).performClick();
		java.util.List<?> data = (java.util.List<?>) TestSupport.nextStarted(select).getSerializableExtra("local_data");
		java.util.List<Object> letters = new java.util.ArrayList<Object>();
		// The String entries in local_data are the list's section letters; the HashSet size must
		// equal the list size, so ["A", "Z", "A"] would give 2 against 3 and fail.
		for (Object o : data) if (o instanceof String) letters.add(o);
		assertEquals(letters.toString(), new java.util.HashSet<Object>(letters).size(), letters.size());
	}

	@Test
	public void theKeyboardsSearchKeyFindsNewContacts() {
		NewContactsActivity find = TestSupport.start(NewContactsActivity.class, null);
		EditText input = (EditText) find.findViewById(R.id.et_search);
		input.setText("赵");
		int mark = TestSupport.mark();
		// onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key; it must send
		// the contact search request.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/message/contactssearch"));
	}

	@Test
	public void holdingTheTalkButtonRecordsAndReleasingItEnds() {
		// External storage is reported as mounted, so the talk button can start a recording.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ChatActivity chat = openChat("201");
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View talk = chat.findViewById(R.id.btn_press_to_speak);
		// obtain takes down time, event time, action, x, y and meta state; the press at time 0
		// shows the release-to-cancel hint and the release at 100 ms returns the push-to-talk
		// label.
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(TestSupport.texts(chat), TestSupport.texts(chat).contains(chat.getString(R.string.button_up_to_cancle_talk)));
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		TestSupport.settle();
		assertTrue(TestSupport.texts(chat), TestSupport.texts(chat).contains(chat.getString(R.string.button_pushtotalk)));
	}

	@Test
	public void aPictureRemovedFromANoticeIsCountedFreeAndNoLongerCommits() {
		ActivityLauncher.openGroupNoticeDetail(messages, "702", "802");
		Activity detail = TestSupport.start(com.galravo.enjoystudy.activity.message.GroupNoticeDetailActivity.class, TestSupport.nextStarted(messages));
		detail.findViewById(R.id.ll_edit_group_notice).performClick();
		Activity edit = TestSupport.start(com.galravo.enjoystudy.activity.message.ContentNoticeEditActivity.class, TestSupport.nextStarted(detail));
		// the notice's text is cleared: its one picture alone still makes it worth committing
		((EditText) edit.findViewById(R.id.et_group_notice_desc)).setText("");
		View commit = edit.findViewById(R.id.tv_commit);
		assertTrue(commit.isEnabled());
		edit.findViewById(R.id.btn_del).performClick();
		assertFalse(commit.isEnabled());
		assertEquals(edit.getString(R.string.upload_image_num, "20"), ((TextView) edit.findViewById(R.id.tv_upload_image_num)).getText().toString());
	}

	@Test
	public void aVoiceMessageThatCannotPlaySaysSo() throws Exception {
		java.io.File voice = new java.io.File(messages.getCacheDir(), "voice.amr");
		// An empty file is written so the voice body points at a file with nothing to play.
		new java.io.FileOutputStream(voice).close();
		// other tests' messages to 201 stay in the chat stand-in; with them the bubble may lie off the screen
		EMChatManager.getInstance().clearConversation("201");
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
		m.addBody(new com.easemob.chat.VoiceMessageBody(voice, 3));
		m.setFrom("201");
		m.setReceipt(MyApplication.getInstance().getUsername());
		EMChatManager.getInstance().receiveMessage(m);
		ChatActivity chat = openChat("201");
		View bubble = chat.findViewById(R.id.llVoice);
		assertNotNull(TestSupport.texts(chat), bubble);
		// Tapping the bubble of the unplayable file must toast "语音文件无法播放".
		bubble.performClick();
		assertEquals("语音文件无法播放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCardThatCannotBeSavedSaysSoAndStaysOpen() {
		ChatActivity chat = openChat("202");
		chat.findViewById(R.id.btnGreetingCard).performClick();
		CardsActivity cards = TestSupport.start(CardsActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
		// the snapshot's media insert fails here (see greetingCardsOpenFromTheChatAndShowThePickedCard)
		cards.onRightNaviBtnClick(null);
		// Polls up to five settles for the failure toast; the card screen must stay open after it.
		for (int i = 0; i < 5 && !ShadowToast.showedToast("发送失败"); i++) TestSupport.settle();
		assertTrue(ShadowToast.showedToast("发送失败"));
		assertFalse(cards.isFinishing());
	}

	@Test
	public void anAcceptedFriendRequestShowsAsAcceptedWhenTheListOpensAgain() {
		// The request table is emptied and two requests, from 301 and 302, are stored with the
		// BEINVITEED status's ordinal.
		android.database.sqlite.SQLiteDatabase db = unnamed.DemoDbHelper.getInstance(messages).getWritableDatabase();
		db.delete("new_friends_msgs", null, null);
		for (String from : new String[] {"301", "302"}) {
			android.content.ContentValues row = new android.content.ContentValues();
			row.put("username", from);
			row.put("status", com.galravo.enjoystudy.chat.InviteMessage.InviteMesageStatus.BEINVITEED.ordinal());
			db.insert("new_friends_msgs", null, row);
		}
		// two requests, newest first: accepting the first one keeps the other open
		Activity requests = TestSupport.start(com.galravo.enjoystudy.activity.message.FriendRequestActivity.class, null);
		ListView list = ((com.galravo.enjoystudy.widget.PullListView) requests.findViewById(R.id.lv)).mPullListView;
		// Header views come before the rows, so the first request sits at index
		// getHeaderViewsCount(); it must be 302.
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("302", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		first.findViewById(R.id.tv_pass).performClick();
		TestSupport.settle();

		String shown = TestSupport.texts(TestSupport.start(com.galravo.enjoystudy.activity.message.FriendRequestActivity.class, null));
		assertTrue(shown, shown.contains("302") && shown.contains("已通过") && shown.contains("301"));
		// indexOf equal to lastIndexOf, with contains checked above, means "已通过" appears exactly
		// once: only the accepted request changed.
		assertEquals(shown, shown.indexOf("已通过"), shown.lastIndexOf("已通过"));
	}
}
