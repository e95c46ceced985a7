package com.galravo.enjoystudy.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.message.ComplainActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailActivity;
import com.galravo.enjoystudy.activity.message.GroupNoticeListActivity;
import com.galravo.enjoystudy.activity.message.MessageActivity;
import com.galravo.enjoystudy.activity.teacher.ContactsDetailActivityNew;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActivityLauncher;
import unnamed.ChatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** H messages, chat, contacts and groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private MessageActivity messages;

	@Before
	public void logIn() throws Exception {
		TestSupport.login();
		TestSupport.checkCity();
		messages = TestSupport.start(MessageActivity.class, null);
		ChatUtils.autoLoginChat(messages);
		TestSupport.settle();
	}

	private static void receive(String from, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		m.setReceipt(MyApplication.getInstance().getUsername());
		EMChatManager.getInstance().receiveMessage(m);
	}

	private ChatActivity openChat(String userId) {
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
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		assertEquals("", chat.inputEditText.getText().toString());

		receive("201", "see you tomorrow");
		TestSupport.settle();
		String shown = TestSupport.texts(chat);
		assertTrue(shown, shown.contains("hello teacher"));
		assertTrue(shown, shown.contains("see you tomorrow"));
	}

	@Test
	public void conversationListShowsArrivalsWithUnreadCountUntilTheChatIsRead() {
		receive("202", "homework question");
		receive("202", "are you there");
		messages = TestSupport.start(MessageActivity.class, null);
		ListView list = (ListView) messages.findViewById(R.id.lv_conversation);
		String shown = TestSupport.texts(messages);
		assertTrue(shown, shown.contains("are you there"));
		assertTrue(shown, shown.contains("2"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = TestSupport.nextStarted(messages);
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("202", open.getStringExtra("userId"));
		TestSupport.start(ChatActivity.class, open);
		assertEquals(0, EMChatManager.getInstance().getConversation("202").getUnreadMsgCount());
		messages = TestSupport.start(MessageActivity.class, null);
		assertEquals(View.GONE, messages.findViewById(R.id.tv_unread).getVisibility());
	}

	@Test
	public void groupChatLoadsTheGroupAndSendsToIt() {
		ActivityLauncher.openGroupChat(messages, "701", "hx701");
		int mark = TestSupport.mark();
		ChatActivity chat = TestSupport.start(ChatActivity.class, TestSupport.nextStarted(messages));
		String sent = TestSupport.requestsSince(mark);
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
		chat.onRightNaviBtnClick(chat.findViewById(R.id.rightBtn));
		Intent detail = TestSupport.nextStarted(chat);
		assertEquals(hxGroupId, detail.getStringExtra("groupId"));
		return TestSupport.start(GroupDetailActivity.class, detail);
	}

	@Test
	public void groupDetailOffersNoticesToTheOwnerOnly() {
		GroupDetailActivity member = openGroupDetail("701", "hx701");
		assertTrue(TestSupport.texts(member), TestSupport.texts(member).contains("初一数学答疑群"));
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
		complain.onRightNaviBtnClick(null);
		assertEquals("", TestSupport.requestsSince(mark));
		ListView items = (ListView) complain.findViewById(R.id.activity_complain_listView);
		items.performItemClick(items.getChildAt(0), 0, 0);
		complain.onRightNaviBtnClick(null);
		TestSupport.settle();
		sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/message/savecomplain") && sent.contains("201"));
	}
}
