/*
 * Robolectric tests for the wallet screens: balance and bills, top-up, withdrawal, coupons, red
 * packets, points and daily sign-in, run against the local test server that TestSupport exposes.
 * Each test logs in or leaves the user logged out, starts activities through TestSupport, and acts
 * through clicks or direct handler calls. It then runs TestSupport.settle so posted work and HTTP
 * calls finish, and checks the started intents, the rendered texts and the requests recorded since
 * a mark. A mark is taken just before the action under test, so requestsSince reports only the
 * traffic that action caused. Tests that change process-wide state (the default Locale, a static
 * field of the payment SDK's PayTask) put the old value back in a finally block so later tests see
 * it unchanged.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.mine.AccountBalanceActivity;
import com.galravo.enjoystudy.activity.mine.AddMoneyActivity;
import com.galravo.enjoystudy.activity.mine.EarnScoreActivity;
import com.galravo.enjoystudy.activity.mine.EarnScoreCalendarActivity;
import com.galravo.enjoystudy.activity.mine.MyScoreActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityLauncher;
import unnamed.ChatUtils;
import unnamed.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance and bills, top-up, withdraw, coupons, points, earning points and sign-in, red packets. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/** The mine tab of the main screen for the logged-in sample user, its student info loaded. */
	private static MainFrameTabActivity mineTab() throws Exception {
		// Logging in first is what makes the mine tab load the sample student's info instead of
		// the logged-out view.
		TestSupport.login();
		return mineTabAsIs();
	}

	/**
	 * The city check and the parsed base data must be in place before loadCurrentCity, and all of
	 * it before the activity starts, because the tab reads this application state when it is
	 * created; showPage 4 lands it on the mine page.
	 */
	private static MainFrameTabActivity mineTabAsIs() throws Exception {
		TestSupport.checkCity();
		// the base data (cities with their grades) the start screen keeps, then its checked city
		MyApplication.getInstance().parseBaseInfo(TestSupport.post("/v3/common/data/basedata", "{}"));
		MyApplication.getInstance().loadCurrentCity();
		return TestSupport.start(MainFrameTabActivity.class, new Intent().putExtra("showPage", 4));
	}

	/** Clicks the view and returns the screen it opened. */
	private static Intent click(Activity a, int id) {
		// Settling after the click lets queued work and requests run before the next started
		// intent is read; the result is null when the click opened nothing, which one test relies
		// on.
		a.findViewById(id).performClick();
		TestSupport.settle();
		return TestSupport.nextStarted(a);
	}

	/**
	 * Expects an explicit intent, since it reads the component's class name directly.
	 */
	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	private static String dialogText() {
		// Falls back to an empty string when no dialog has been shown, so an assertion reports a
		// text mismatch instead of a null failure; the dialog's layout must contain
		// tv_warncontent.
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : ((TextView) d.findViewById(R.id.tv_warncontent)).getText().toString();
	}

	private static AccountBalanceActivity balance() {
		TestSupport.login();
		// Started with a null intent, so the screen runs as it would without extras.
		return TestSupport.start(AccountBalanceActivity.class, null);
	}

	@Test
	public void balanceOpensFromTheMineTabWithAmountAndBills() throws Exception {
		Intent open = click(mineTab(), R.id.ll_account_balance);
		assertEquals(AccountBalanceActivity.class.getName(), target(open));

		// The mark comes before the start so the bill list request made while the screen opens is
		// counted.
		int mark = TestSupport.mark();
		String shown = TestSupport.texts(TestSupport.start(AccountBalanceActivity.class, open));
		assertTrue(TestSupport.requestsSince(mark), TestSupport.requestsSince(mark).contains("/v3/student/billing/listv4?"));
		// texts gives one line per shown text, so an amount's whole part and its .00 fraction
		// appear on separate lines.
		assertTrue(shown, shown.contains("500\n.00\n余额可提现"));
		assertTrue(shown, shown.contains("英语一对一\n-1800\n.00\n2024-05-01 10:00\n已完成"));
		assertTrue(shown, shown.contains("账户充值\n500\n.00"));

		// a new user has a balance and bills of its own: none yet
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		// Storing the register answer under loginJsonInfo and reloading the user from cache makes
		// the app treat the new account as logged in without the login screen.
		PrefsUtils.putCircleString(RuntimeEnvironment.getApplication(), "loginJsonInfo",
				TestSupport.post("/v3/student/user/register", "{\"phone\":\"" + phone + "\",\"regcode\":\"123456\",\"password\":\"x\"}"));
		MyApplication.getInstance().loadUserFromCache();
		shown = TestSupport.texts(TestSupport.start(AccountBalanceActivity.class, null));
		assertTrue(shown, shown.contains("0\n.00\n余额可提现") && shown.contains("暂无记录"));
		assertFalse(shown, shown.contains("英语一对一"));
	}

	@Test
	public void balanceAndCouponsAskALoggedOutUserToLogIn() throws Exception {
		// No login here, so both rows must send the user to LoginActivity instead of their own
		// screens.
		MainFrameTabActivity main = mineTabAsIs();
		assertEquals(LoginActivity.class.getName(), target(click(main, R.id.ll_account_balance)));
		assertEquals(LoginActivity.class.getName(), target(click(main, R.id.ll_account_coupons)));
	}

	@Test
	public void topUpSendsTheOrderAndAnUnpaidAlipayAnswerShowsTheFailure() {
		Intent open = click(balance(), R.id.btn_recharge);
		AddMoneyActivity add = TestSupport.start(AddMoneyActivity.class, open);
		((EditText) add.findViewById(R.id.ed_inputmoney)).setText("50");
		// The warning label follows the typed amount right away, with no click needed.
		assertEquals("（本次支付50元）", ((TextView) add.findViewById(R.id.tv_alipay_warn)).getText().toString());

		int mark = TestSupport.mark();
		add.findViewById(R.id.btn_pay).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/order/saverecharge"));
		// The default method sends payType 2 and the amount as a JSON number; the WeChat test
		// expects payType 3.
		assertTrue(sent, sent.contains("\"amount\":50") && sent.contains("\"payType\":2"));
		// No paymentnotify is sent because the pay answer is unpaid; the failure dialog is shown
		// instead.
		assertFalse(sent, sent.contains("paymentnotify"));
		assertEquals("充值不成功，用户中途取消支付操作", dialogText());
	}

	@Test
	public void topUpAmountMustBeAWholeNumberFrom1To999999() {
		TestSupport.login();
		AddMoneyActivity add = TestSupport.start(AddMoneyActivity.class, null);
		EditText money = (EditText) add.findViewById(R.id.ed_inputmoney);
		View pay = add.findViewById(R.id.btn_pay);
		int mark = TestSupport.mark();

		// The button stays disabled while the field is empty, so onPayClick is called directly to
		// reach its empty-amount check.
		assertFalse(pay.isEnabled());
		add.onPayClick(pay);
		assertEquals("请输入充值金额!", ShadowToast.getTextOfLatestToast());

		// The field drops a leading zero: typing 05 leaves 5, which enables the button.
		money.setText("05");
		assertEquals("5", money.getText().toString());
		assertTrue(pay.isEnabled());

		// 1000000 is one above the 999999 limit, so the check shows a toast and no saverecharge
		// request goes out.
		money.setText("1000000");
		add.onPayClick(pay);
		assertEquals("充值金额为1-999999", ShadowToast.getTextOfLatestToast());
		TestSupport.settle();
		assertFalse(TestSupport.requestsSince(mark), TestSupport.requestsSince(mark).contains("saverecharge"));
	}

	@Test
	public void topUpByWechatIsOfferedUnderMoreAndItsUnpaidAnswerShowsTheFailure() {
		TestSupport.login();
		AddMoneyActivity add = TestSupport.start(AddMoneyActivity.class, null);
		// The WeChat row stays hidden until the look-more row is tapped.
		assertEquals(View.GONE, add.findViewById(R.id.ll_wchat).getVisibility());
		add.findViewById(R.id.ll_lookmore).performClick();
		add.findViewById(R.id.ll_wchat).performClick();
		((EditText) add.findViewById(R.id.ed_inputmoney)).setText("20");
		assertEquals("（本次支付20元）", ((TextView) add.findViewById(R.id.tv_wechat_warn)).getText().toString());

		int mark = TestSupport.mark();
		Intent wechat = click(add, R.id.btn_pay);
		// A payType of 3 selects WeChat, and the click starts WXPayEntryActivity instead of paying
		// in place.
		assertTrue(TestSupport.requestsSince(mark), TestSupport.requestsSince(mark).contains("\"payType\":3"));
		assertEquals("com.galravo.enjoystudy.wxapi.WXPayEntryActivity", target(wechat));
		// Creating the entry activity with the intent the app started runs the pay-result path,
		// whose unpaid answer ends in the failure dialog and no payment notice.
		Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
		TestSupport.settle();
		assertTrue(dialogText(), dialogText().startsWith("充值不成功"));
		assertFalse(TestSupport.requestsSince(mark).contains("paymentnotify"));
	}

	@Test
	public void withdrawOpensTheSignedPageAndItsEndReloadsTheBalance() {
		AccountBalanceActivity balance = balance();
		Intent open = click(balance, R.id.btn_withdrawcash);
		assertEquals(WebViewActivity.class.getName(), target(open));
		String url = open.getStringExtra("load_url");
		// The withdraw URL is built on the test server and carries a sign parameter after its
		// query.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + TestSupport.server().port() + "/m/app/withdraw?") && url.contains("&sign="));

		WebViewActivity web = TestSupport.start(WebViewActivity.class, open);
		int mark = TestSupport.mark();
		// The page reaches this object as window.html, so it is looked up under that name.
		Object bridge = shadowOf(webView(web)).getJavascriptInterface("html");
		((WebViewActivity.BaseJSInterface) bridge).commitWithDraw();
		web.finish();
		TestSupport.settle();
		assertTrue(TestSupport.requestsSince(mark), TestSupport.requestsSince(mark).contains("/v3/student/billing/listv4?"));
	}

	@Test
	public void couponsOpenTheirPageFromTheMineTab() throws Exception {
		Intent open = click(mineTab(), R.id.ll_account_coupons);
		assertEquals(WebViewActivity.class.getName(), target(open));
		// The coupon link is unsigned and passed as is; the loaded URL only has to start with it.
		String link = "http://127.0.0.1:" + TestSupport.server().port() + "/m/app/coupon/list";
		assertEquals(link, open.getStringExtra("load_url"));
		WebViewActivity web = TestSupport.start(WebViewActivity.class, open);
		assertTrue(shadowOf(webView(web)).getLastLoadedUrl(), shadowOf(webView(web)).getLastLoadedUrl().startsWith(link));
	}

	@Test
	public void redPacketsOpenTheirPageFromTheMineTabAndOneInAChatOpensOnce() throws Exception {
		MainFrameTabActivity main = mineTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_my_redPakage).getVisibility());
		Intent open = click(main, R.id.rl_my_redPakage);
		assertEquals(WebViewActivity.class.getName(), target(open));
		assertEquals("http://127.0.0.1:" + TestSupport.server().port() + "/m/app/redpacket", open.getStringExtra("load_url"));

		// a teacher's packet arrives in the chat
		ChatUtils.autoLoginChat(main);
		TestSupport.settle();
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("[红包]"));
		m.setFrom("201");
		m.setReceipt(MyApplication.getInstance().getUsername());
		// The data attribute makes the text message a red packet card with packetId 1201, sent
		// from 201, the same id the chat is opened with.
		m.setAttribute("data", "{\"type\":12,\"redEnvelope\":{\"packetId\":1201,\"title\":\"恭喜发财\",\"content\":\"领取红包\"}}");
		EMChatManager.getInstance().receiveMessage(m);
		ActivityLauncher.openChatWithTypeAndMobile(main, "201", null, 1, false);
		ChatActivity chat = TestSupport.start(ChatActivity.class, TestSupport.nextStarted(main));
		// findViewById returns the first ll_container, the only message in this conversation.
		View card = chat.findViewById(R.id.ll_container);

		// opening it shows who sent it and 拆红包; grabbing it opens its detail page
		int mark = TestSupport.mark();
		card.performClick();
		TestSupport.settle();
		// The packet opens as a popup window rather than a dialog, so it is read from the
		// application's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("王芳", ((TextView) popup.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("恭喜发财", ((TextView) popup.findViewById(R.id.tv_message)).getText().toString());
		TextView grab = (TextView) popup.findViewById(R.id.tv_button);
		assertEquals("拆红包", grab.getText().toString());
		grab.performClick();
		TestSupport.settle();
		assertTrue(TestSupport.requestsSince(mark), TestSupport.requestsSince(mark).contains("/packet/grab2"));
		String detail = TestSupport.nextStarted(chat).getStringExtra("load_url");
		// Grabbing opens the detail page for the same packetId 1201.
		assertTrue(detail, detail.contains("app/redenvelope/detail") && detail.contains("packetId=1201"));

		// once grabbed, the packet opens straight to its detail
		mark = TestSupport.mark();
		card.performClick();
		TestSupport.settle();
		// A second tap must not grab again; it goes straight to the detail page with the same
		// packet.
		assertFalse(TestSupport.requestsSince(mark).contains("/packet/grab2"));
		assertTrue(TestSupport.nextStarted(chat).getStringExtra("load_url").contains("packetId=1201"));
	}

	@Test
	public void pointsShowRankAndHistoryAndLeadToTheShop() throws Exception {
		Intent open = click(mineTab(), R.id.rl_my_score);
		assertEquals(MyScoreActivity.class.getName(), target(open));

		int mark = TestSupport.mark();
		MyScoreActivity points = TestSupport.start(MyScoreActivity.class, open);
		String sent = TestSupport.requestsSince(mark);
		// Opening the screen fetches the rank and the first page of the points log, p=1.
		assertTrue(sent, sent.contains("/v3/points/rank") && sent.contains("/v3/points/pointslog?") && sent.contains("p=1"));
		String shown = TestSupport.texts(points);
		assertTrue(shown, shown.contains("120\n520\n"));
		assertTrue(shown, shown.contains("我\n第二名\n第一名\n520\n600\n860"));
		assertTrue(shown, shown.contains("本月\n评价课程\n英语一对一\n"));

		Intent shop = click(points, R.id.go_point_shop);
		assertEquals(WebViewActivity.class.getName(), target(shop));
		// The shop link is opened unsigned on the test server.
		assertEquals("http://127.0.0.1:" + TestSupport.server().port() + "/m/app/pointshop", shop.getStringExtra("load_url"));
	}

	@Test
	public void earnPointsShowsTodaysSlotAndSigningInMarksTheDayOnce() {
		TestSupport.login();
		MyScoreActivity points = TestSupport.start(MyScoreActivity.class, null);
		((android.support.v7.widget.Toolbar) points.findViewById(R.id.naviBar)).getMenu().performIdentifierAction(R.id.navi_right, 0);
		Intent open = TestSupport.nextStarted(points);
		assertEquals(EarnScoreActivity.class.getName(), target(open));

		EarnScoreActivity earn = TestSupport.start(EarnScoreActivity.class, open);
		// Opening the earn screen stores KEY_EARN_SCORE as true.
		assertTrue(PrefsUtils.getCircleBoolean(earn, "KEY_EARN_SCORE"));
		String shown = TestSupport.texts(earn);
		assertTrue(shown, shown.contains("LV0\nLV1\nLV2\nLV3\n"));
		ViewGroup days = (ViewGroup) earn.findViewById(R.id.ll_SignInContainer);
		assertEquals(5, days.getChildCount());
		// three days signed: the fourth slot is today
		View today = days.getChildAt(3).findViewById(R.id.txt_gotoSignin);
		assertEquals(View.VISIBLE, today.getVisibility());
		assertEquals("今天", ((TextView) days.getChildAt(3).findViewById(R.id.txt_signin_day)).getText().toString());
		// the five slots share the row, so today's button lies inside it
		int[] at = new int[2];
		today.getLocationOnScreen(at);
		// A width above zero shows the button was laid out, and its right edge not passing the
		// row's width shows it is not clipped.
		assertTrue(at[0] + " " + today.getWidth(), today.getWidth() > 0 && at[0] + today.getWidth() <= days.getWidth());

		int mark = TestSupport.mark();
		// Tapping a past day's slot sends no sign-in.
		days.getChildAt(0).findViewById(R.id.txt_gotoSignin).performClick();
		TestSupport.settle();
		assertFalse(TestSupport.requestsSince(mark).contains("/v3/points/signIn"));
		today.performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// Comparing the last homepage request against the sign-in request checks that the page was
		// reloaded after signing in, not just before.
		assertTrue(sent, sent.contains("/v3/points/signIn") && sent.lastIndexOf("/v3/points/homepage") > sent.indexOf("/v3/points/signIn"));
		// the page comes back with four days signed, the fourth today, and no button left to tap
		assertEquals("第1天\n第2天\n第3天\n今天\n第5天", dayLabels(days));
		assertEquals(View.VISIBLE, days.getChildAt(3).findViewById(R.id.iv_signin).getVisibility());
		assertEquals(View.INVISIBLE, days.getChildAt(3).findViewById(R.id.txt_gotoSignin).getVisibility());
		mark = TestSupport.mark();
		// After signing in, the fifth slot's button sends nothing either.
		days.getChildAt(4).findViewById(R.id.txt_gotoSignin).performClick();
		TestSupport.settle();
		assertFalse(TestSupport.requestsSince(mark).contains("/v3/points/signIn"));
		// the 每日签到 task shows as got, and the points screen has its +5 as this month's newest entry
		TextView reward = (TextView) earn.findViewById(R.id.ll_everydayScoreContainer).findViewById(R.id.txt_everydayScore);
		assertEquals(earn.getResources().getColor(R.color.color_fd9327), reward.getCurrentTextColor());
		shown = TestSupport.texts(TestSupport.start(MyScoreActivity.class, null));
		// A fresh points screen shows both totals up by the sign-in's 5: 120 becomes 125 and 520
		// becomes 525.
		assertTrue(shown, shown.contains("125\n525\n") && shown.contains("本月\n每日签到\n"));
	}

	/**
	 * Joins each slot's day label with a newline and no leading separator, e.g. 第1天 then 第2天 gives
	 * 第1天\n第2天.
	 */
	private static String dayLabels(ViewGroup days) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < days.getChildCount(); i++) {
			sb.append(i > 0 ? "\n" : "").append(((TextView) days.getChildAt(i).findViewById(R.id.txt_signin_day)).getText());
		}
		return sb.toString();
	}

	@Test
	public void signInHistoryOpensOnceUntilTheScreenReturns() {
		TestSupport.login();
		// Started with type 1; the fourth slot is today's, so its tap signs the user in before the
		// history is opened.
		EarnScoreActivity earn = TestSupport.start(EarnScoreActivity.class, new Intent().putExtra("type", 1));
		((ViewGroup) earn.findViewById(R.id.ll_SignInContainer)).getChildAt(3).findViewById(R.id.txt_gotoSignin).performClick();
		TestSupport.settle();
		Intent open = click(earn, R.id.txt_historySignIn);
		assertEquals(EarnScoreCalendarActivity.class.getName(), target(open));
		// A second tap while the first history screen has not come back starts nothing, so click
		// returns null.
		assertNull(click(earn, R.id.txt_historySignIn));

		// the history counts today's sign-in, under today's date
		int mark = TestSupport.mark();
		EarnScoreCalendarActivity history = TestSupport.start(EarnScoreCalendarActivity.class, open);
		assertTrue(TestSupport.requestsSince(mark), TestSupport.requestsSince(mark).contains("/v3/points/signInDetail"));
		// The date is formatted from today under the default locale, so it matches whatever day
		// the test runs.
		assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date()), ((TextView) history.findViewById(R.id.txt_date)).getText().toString());
		// The streak is shown as a tens digit and a ones digit: three earlier days plus today
		// gives 0 and 4, read together as 04.
		assertEquals("04", ((TextView) history.findViewById(R.id.txt_seriesday_ten)).getText() + "" + ((TextView) history.findViewById(R.id.txt_seriesday_one)).getText());
	}

	private static WebView webView(Activity a) {
		// Searches the whole window, since the WebView has no id the tests use here.
		return find((ViewGroup) a.getWindow().getDecorView());
	}

	/**
	 * Depth-first, returning the first WebView found or null.
	 */
	private static WebView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof WebView) return (WebView) v;
			if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
		}
		return null;
	}

	@Test
	public void balanceKeepsItsDotUnderALocaleWithADecimalComma() {
		// GERMANY formats decimals with a comma, so a balance built from the default locale would
		// show 500,00 and fail the check; the old locale goes back in finally.
		java.util.Locale was = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			String shown = TestSupport.texts(balance());
			assertTrue(shown, shown.contains("500\n.00\n余额可提现"));
		} finally {
			java.util.Locale.setDefault(was);
		}
	}

	@Test
	public void aPaidTopUpTellsTheBalanceToReloadWhenTheUserLeaves() throws Exception {
		// The payment SDK's PayTask keeps its answer in a static field named answer; it is swapped
		// for a resultStatus answer the top-up takes as paid and restored in finally.
		java.lang.reflect.Field answer = Class.forName("com.alipay.sdk.app.PayTask").getDeclaredField("answer");
		answer.setAccessible(true);
		Object unpaid = answer.get(null);
		answer.set(null, "resultStatus={9000};memo={};result={}");
		try {
			TestSupport.login();
			AddMoneyActivity add = TestSupport.start(AddMoneyActivity.class, null);
			((EditText) add.findViewById(R.id.ed_inputmoney)).setText("50");
			add.findViewById(R.id.btn_pay).performClick();
			TestSupport.settle();
			// Leaving through the left navigation button after a paid top-up must finish with
			// RESULT_OK so the balance screen reloads.
			add.onLeftNaviBtnClick(null);
			assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		} finally {
			answer.set(null, unpaid);
		}
	}

	@Test
	public void pointsWithATenthShowThatTenth() {
		// The activity is only built, not created, so formatScore must work without the screen's
		// lifecycle; 2.3 keeps its tenth.
		assertEquals("2.3", Robolectric.buildActivity(MyScoreActivity.class).get().formatScore(2.3));
	}

	@Test
	public void aBillInTheAccountListOpensItsDetail() {
		TestSupport.login();
		com.galravo.enjoystudy.activity.mine.AccountActivity account = TestSupport.start(com.galravo.enjoystudy.activity.mine.AccountActivity.class, null);
		// The text sits inside a row, so rowOf climbs to the view that holds the click listener
		// before clicking.
		rowOf(account.getWindow().getDecorView(), "课程 10课时").performClick();
		Intent open = TestSupport.nextStarted(account);
		// the detail is asked for with query keys only (no JSON body)
		String shown = TestSupport.texts(TestSupport.start(com.galravo.enjoystudy.activity.mine.BillDetailActivity.class, open));
		assertTrue(shown, shown.contains("课程 10课时") && shown.contains("已完成"));
	}

	/** The clickable row around the text shown, or null. */
	private static View rowOf(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			while (!v.hasOnClickListeners()) v = (View) v.getParent();
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View row = rowOf(((ViewGroup) v).getChildAt(i), text);
			if (row != null) return row;
		}
		return null;
	}
}
