/*
 * Robolectric tests of buying a course, paying the order, browsing orders and filing refunds
 * against TestSupport's local server. Each check reads both the screen texts and the request
 * bodies recorded since a TestSupport.mark(), so a mark must be taken before the step being
 * checked. Screens are opened through ActivityLauncher from a bare Activity, and the launched
 * intent is taken with CourseJobsTest.next and started with TestSupport.start. Results between
 * activities are forwarded by hand with receiveResult. The Alipay outcome comes from a static
 * answer field on PayTask that one test swaps and restores.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.mine.OrderListItemActivity;
import com.galravo.enjoystudy.activity.mine.SelectSaleTicketActivity;
import com.galravo.enjoystudy.activity.mine.OrderRefundActivity;
import com.galravo.enjoystudy.activity.mine.OrderlistActivity;
import com.galravo.enjoystudy.activity.teacher.CoursePayActivity;
import com.galravo.enjoystudy.activity.teacher.CourseReportActivity;
import com.galravo.enjoystudy.activity.teacher.PayResultActivity;
import com.galravo.enjoystudy.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayStandInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import unnamed.ActivityLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy a course, pay the order (balance; Alipay, WeChat and UnionPay answer unpaid), the orders, a refund. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Only login and the city check run here; each test makes its own launch origin with from().
	 */
	@Before
	public void logIn() throws Exception {
		TestSupport.login();
		TestSupport.checkCity();
	}

	/**
	 * A plain, fully set-up Activity used only as a launch origin, so the next started intent can
	 * be read from its shadow.
	 */
	static Activity from() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Settling after the click lets requests and their replies update the screen before anything
	 * is asserted.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.settle();
	}

	/** The payment screen as CourseOrderFragment opens it for an order of the given amount. */
	static CoursePayActivity payScreen(double amount) {
		Activity from = from();
		// Order number O240002 and course 201 are fixed; only the amount varies between callers.
		ActivityLauncher.openCoursePay(from, "O240002", amount, 500, 0, 201, "初一数学暑期班", "1", "");
		return TestSupport.start(CoursePayActivity.class, CourseJobsTest.next(from, CoursePayActivity.class));
	}

	@Test
	public void buyAOneToOneCourse() {
		Activity from = from();
		ActivityLauncher.openCourseReportPriced(from, 201, 2, 200, "王芳的数学1对1");
		// The mark is taken before the screen starts because buycoursecheck is sent while it
		// opens.
		int mark = TestSupport.mark();
		CourseReportActivity report = TestSupport.start(CourseReportActivity.class, CourseJobsTest.next(from, CourseReportActivity.class));
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/teacher/buycoursecheck"));
		String shown = TestSupport.texts(report);
		assertTrue(shown, shown.contains("王芳的数学1对1") && shown.contains("¥4000"));
		// the title on the bar's own title view (the toolbar's title has no room beside the bar's layout)
		assertEquals("课程报名", ((TextView) report.findViewById(R.id.naviTitle)).getText().toString());
		// one more hour: 21 x 200
		click(report, R.id.iv_plus);
		assertTrue(TestSupport.texts(report).contains("¥4200"));
		// the teacher's coupons: 新人优惠券 (50) taken off
		click(report, R.id.ll_selectcoupon);
		Intent pick = CourseJobsTest.next(report, SelectSaleTicketActivity.class);
		SelectSaleTicketActivity coupons = TestSupport.start(SelectSaleTicketActivity.class, pick);
		// Every visible coupon row is checked, and only the one holding 新人优惠券 has its select icon
		// clicked.
		ListView l = CourseJobsTest.listIn(coupons.getWindow().getDecorView());
		for (int i = 0; i < l.getChildCount(); i++) {
			if (CourseJobsTest.find(l.getChildAt(i), "新人优惠券") != null) l.getChildAt(i).findViewById(R.id.iv_select).performClick();
		}
		// The coupon screen is finished and its result is forwarded to the report by hand.
		coupons.finish();
		shadowOf(report).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		assertTrue(TestSupport.texts(report).contains("¥4150"));
		// A fresh mark leaves only the order-creation request in the recorded text.
		mark = TestSupport.mark();
		click(report, R.id.btn_gotopay);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/order/create") && sent.contains("\"hourCount\":21") && sent.contains("\"amount\":4200") && sent.contains("\"couponAmount\":50"));
		Intent pay = CourseJobsTest.next(report, CoursePayActivity.class);
		// The order number comes back from the server, so only its presence is checked.
		assertFalse(pay.getStringExtra("orderNo").isEmpty());
		// the pay screen asks what is left, from the user's balance
		CoursePayActivity payScreen = TestSupport.start(CoursePayActivity.class, pay);
		click(payScreen, R.id.ll_lookmore);
		shown = TestSupport.texts(payScreen);
		assertTrue(shown, shown.contains("4150.00元") && shown.contains("（余额500.00元）"));
	}

	@Test
	public void payWithTheBalance() {
		// Expanding the options and choosing the balance sends payType 1 for 300, and no Alipay
		// payType 2. The pay screen closes, and the result shows the full 300 from the balance.
		CoursePayActivity pay = payScreen(300);
		assertTrue(TestSupport.texts(pay).contains("300.00元"));
		click(pay, R.id.ll_lookmore);
		click(pay, R.id.ll_payleave);
		int mark = TestSupport.mark();
		click(pay, R.id.btn_pay);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/order/payment") && sent.contains("{\"payType\":1,\"amount\":300"));
		assertFalse(sent, sent.contains("\"payType\":2"));
		Intent result = CourseJobsTest.next(pay, PayResultActivity.class);
		assertEquals("账户余额300.00元", result.getStringExtra("content"));
		assertTrue(pay.isFinishing());
		// the orders show it paid (it was the one unpaid order)
		PayResultActivity done = TestSupport.start(PayResultActivity.class, result);
		click(done, R.id.btn_lookdetail);
		String shown = TestSupport.texts(TestSupport.start(OrderlistActivity.class, CourseJobsTest.next(done, OrderlistActivity.class)));
		assertTrue(shown, shown.contains("初一数学暑期班") && !shown.contains("待支付"));
		// the next order is paid from a balance 300 lower
		Activity from = from();
		ActivityLauncher.openCourseReportPriced(from, 201, 2, 200, "王芳的数学1对1");
		CourseReportActivity report = TestSupport.start(CourseReportActivity.class, CourseJobsTest.next(from, CourseReportActivity.class));
		click(report, R.id.btn_gotopay);
		pay = TestSupport.start(CoursePayActivity.class, CourseJobsTest.next(report, CoursePayActivity.class));
		click(pay, R.id.ll_lookmore);
		assertTrue(TestSupport.texts(pay).contains("（余额200.00元）"));
	}

	@Test
	public void alipayWeChatAndUnionPayAnswerUnpaid() throws Exception {
		// Alipay is the default choice; the stand-in answers "cancelled"
		CoursePayActivity pay = payScreen(300);
		int mark = TestSupport.mark();
		click(pay, R.id.btn_pay);
		assertTrue(CourseJobsTest.dialogTexts().contains("支付失败"));
		assertFalse(TestSupport.requestsSince(mark).contains("paymentnotify"));
		assertFalse(pay.isFinishing());

		click(pay, R.id.ll_lookmore);
		click(pay, R.id.ll_wchat);
		click(pay, R.id.btn_pay);
		// The WeChat entry activity is built from the intent the pay screen started; it closes
		// itself and the pay screen shows the cancellation.
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, CourseJobsTest.next(pay, WXPayEntryActivity.class)).setup().get();
		TestSupport.settle();
		assertTrue(wx.isFinishing());
		assertTrue(CourseJobsTest.dialogTexts().contains("用户取消支付"));

		click(pay, R.id.ll_bankcard);
		click(pay, R.id.btn_pay);
		Intent up = CourseJobsTest.next(pay, UPPayStandInActivity.class);
		UPPayStandInActivity plugin = Robolectric.buildActivity(UPPayStandInActivity.class, up).setup().get();
		// The UnionPay plugin's result code and intent are forwarded to the pay screen as its
		// activity result.
		shadowOf(pay).receiveResult(up, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		TestSupport.settle();
		assertTrue(CourseJobsTest.dialogTexts().contains("用户取消了支付"));
		assertFalse(TestSupport.requestsSince(mark).contains("paymentnotify"));
	}

	@Test
	public void paidByAlipayTheServerIsNotified() throws Exception {
		// The static answer is read by reflection so it can be put back in finally, which keeps
		// later tests on the unpaid answer.
		Field answer = Class.forName("com.alipay.sdk.app.PayTask").getDeclaredField("answer");
		answer.setAccessible(true);
		Object unpaid = answer.get(null);
		// With this answer the app counts the payment as done, notifies the server with payType 2
		// and reports 支付宝 300.00元.
		answer.set(null, "resultStatus={9000};memo={};result={}");
		try {
			CoursePayActivity pay = payScreen(300);
			int mark = TestSupport.mark();
			click(pay, R.id.btn_pay);
			String sent = TestSupport.requestsSince(mark);
			assertTrue(sent, sent.contains("/v3/student/order/paymentnotify") && sent.contains("\"payType\":2"));
			assertEquals("支付宝300.00元", CourseJobsTest.next(pay, PayResultActivity.class).getStringExtra("content"));
		} finally {
			answer.set(null, unpaid);
		}
	}

	@Test
	public void ordersListOpensTheOrderAndItsRefund() {
		Activity from = from();
		ActivityLauncher.openOrderList(from);
		int mark = TestSupport.mark();
		OrderlistActivity list = TestSupport.start(OrderlistActivity.class, CourseJobsTest.next(from, OrderlistActivity.class));
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/user/orderlist"));
		String shown = TestSupport.texts(list);
		assertTrue(shown, shown.contains("英语一对一 10课时") && shown.contains("初一数学暑期班"));
		CourseJobsTest.click(list.getWindow().getDecorView(), "英语一对一 10课时");
		OrderListItemActivity item = TestSupport.start(OrderListItemActivity.class, CourseJobsTest.next(list, OrderListItemActivity.class));
		shown = TestSupport.texts(item);
		assertTrue(shown, shown.contains("1800.00元"));
		click(item, R.id.tvRefund);
		Intent refund = CourseJobsTest.next(item, OrderRefundActivity.class);
		assertEquals("O240001", refund.getStringExtra("orderNo"));
	}

	@Test
	public void refundAnOrderWithAReason() {
		Activity from = from();
		ActivityLauncher.openOrderRefund(from, "O240001");
		int mark = TestSupport.mark();
		OrderRefundActivity refund = TestSupport.start(OrderRefundActivity.class, CourseJobsTest.next(from, OrderRefundActivity.class));
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/course/cancelorderinfo"));
		// The first press of the withdraw button has to come before any reason row can be clicked.
		click(refund, R.id.btn_withdraw);
		// no reason chosen: nothing is sent
		mark = TestSupport.mark();
		click(refund, R.id.btn_withdraw);
		assertTrue(CourseJobsTest.dialogTexts().contains("请选择一个退款原因"));
		// An empty request log proves the missing reason stopped the request before it was sent.
		assertEquals("", TestSupport.requestsSince(mark));
		CourseJobsTest.click(refund.getWindow().getDecorView(), "不想上了");
		click(refund, R.id.btn_withdraw);
		String sent = TestSupport.requestsSince(mark);
		// The refund is sent under billing 601 for order O240001; afterwards the order reads 已退款
		// and its refund button is hidden.
		assertTrue(sent, sent.contains("/v3/student/billing/savebillingrefund") && sent.contains("\"billingID\":\"601\"") && sent.contains("不想上了"));
		assertTrue(CourseJobsTest.dialogTexts().contains("退款成功"));
		// the order reopens refunded, with no refund offered
		from = from();
		ActivityLauncher.openOrderList(from);
		OrderlistActivity list = TestSupport.start(OrderlistActivity.class, CourseJobsTest.next(from, OrderlistActivity.class));
		CourseJobsTest.click(list.getWindow().getDecorView(), "英语一对一 10课时");
		OrderListItemActivity item = TestSupport.start(OrderListItemActivity.class, CourseJobsTest.next(list, OrderListItemActivity.class));
		assertTrue(TestSupport.texts(item).contains("已退款"));
		assertFalse(item.findViewById(R.id.tvRefund).isShown());
	}

	/** Down to the two-hour bound the minus button looks spent; one hour more brings its usable look back. */
	@Test
	public void hourStepperIconsFollowTheBounds() {
		Activity from = from();
		ActivityLauncher.openCourseReportPriced(from, 201, 2, 200, "王芳的数学1对1");
		CourseReportActivity report = TestSupport.start(CourseReportActivity.class, CourseJobsTest.next(from, CourseReportActivity.class));
		// Eighteen presses take the count from 20 down to the lower bound of 2.
		for (int i = 20; i > 2; i--) click(report, R.id.iv_minus);
		android.widget.ImageView minus = (android.widget.ImageView) report.findViewById(R.id.iv_minus);
		assertEquals(R.drawable.reduce_icon, shadowOf(minus.getDrawable()).getCreatedFromResId());
		click(report, R.id.iv_plus);
		assertEquals(R.drawable.reduce2_icon, shadowOf(minus.getDrawable()).getCreatedFromResId());
	}

	/** The "其他原因" box takes no character outside its set; the reason typed before it is sent. */
	@Test
	public void otherRefundReasonTakesNoOddCharacter() {
		Activity from = from();
		ActivityLauncher.openOrderRefund(from, "O240001");
		OrderRefundActivity refund = TestSupport.start(OrderRefundActivity.class, CourseJobsTest.next(from, OrderRefundActivity.class));
		click(refund, R.id.btn_withdraw);
		android.view.View other = (android.view.View) CourseJobsTest.find(refund.getWindow().getDecorView(), "其他原因").getParent();
		CourseJobsTest.click(refund.getWindow().getDecorView(), "其他原因");
		android.widget.EditText box = (android.widget.EditText) other.findViewById(R.id.et_otherreason);
		box.setText("老师换了");
		// The appended character is dropped by the box, so the text keeps only the typed reason.
		box.append("①");
		assertEquals("老师换了", box.getText().toString());
		int mark = TestSupport.mark();
		click(refund, R.id.btn_withdraw);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/billing/savebillingrefund") && sent.contains("老师换了"));
	}

	/** A reward packet closed unopened lets the next payment's packet show. */
	@Test
	public void aRedPacketClosedUnopenedLetsTheNextOneShow() {
		Activity from = from();
		// Both launches are identical apart from the order number, so the second dialog can only
		// differ because the first was closed.
		ActivityLauncher.openPayResult(from, "O240002", 300, "账户余额300.00元", "初一数学暑期班", 201, 0, 1, "http://127.0.0.1/m/app/redpacket", "");
		TestSupport.start(PayResultActivity.class, CourseJobsTest.next(from, PayResultActivity.class));
		android.app.Dialog packet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(packet.isShowing());
		packet.findViewById(R.id.dialog_showbonus_closeImg).performClick();
		TestSupport.settle();
		ActivityLauncher.openPayResult(from, "O240003", 300, "账户余额300.00元", "初一数学暑期班", 201, 0, 1, "http://127.0.0.1/m/app/redpacket", "");
		TestSupport.start(PayResultActivity.class, CourseJobsTest.next(from, PayResultActivity.class));
		android.app.Dialog next = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Checking identity ensures a new dialog appeared, not the first one still left on screen.
		assertTrue(next != packet && next.isShowing());
	}

	/** A reason picked in a refund dialog that was then cancelled is not sent from the next one. */
	@Test
	public void aRefundReasonOfACancelledDialogIsNotSentFromTheNext() {
		Activity from = from();
		ActivityLauncher.openBillDetail(from, "601", false);
		com.galravo.enjoystudy.activity.mine.BillDetailActivity bill = TestSupport.start(com.galravo.enjoystudy.activity.mine.BillDetailActivity.class,
				CourseJobsTest.next(from, com.galravo.enjoystudy.activity.mine.BillDetailActivity.class));
		// The right bar button opens the refund dialog, and the reason is chosen from the first
		// row of the popup list.
		bill.onRightNaviBtnClick(bill.findViewById(R.id.rightBtn));
		android.app.Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		first.findViewById(R.id.dialog_selectreseasion).performClick();
		ListView reasons = CourseJobsTest.listIn(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		reasons.performItemClick(reasons, 0, 0);
		assertTrue(CourseJobsTest.dialogTexts().contains("不想上了"));
		first.findViewById(R.id.dialog_cancel).performClick();
		TestSupport.settle();

		// The second dialog is confirmed without choosing a reason, so the request must carry no
		// reasonID.
		bill.onRightNaviBtnClick(bill.findViewById(R.id.rightBtn));
		int mark = TestSupport.mark();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/billing/savebillingrefund"));
		assertFalse(sent, sent.contains("reasonID"));
	}

	/** A refund broadcast from another app files no refund for the open bill; the bill's own refund dialog still does. */
	@Test
	public void aRefundBroadcastFromAnotherAppFilesNoRefund() throws Exception {
		Activity from = from();
		ActivityLauncher.openBillDetail(from, "601", false);
		com.galravo.enjoystudy.activity.mine.BillDetailActivity bill = TestSupport.start(com.galravo.enjoystudy.activity.mine.BillDetailActivity.class,
				CourseJobsTest.next(from, com.galravo.enjoystudy.activity.mine.BillDetailActivity.class));
		int mark = TestSupport.mark();
		// A broadcast with the refund action and a reason, sent as from another app, must produce
		// no refund request.
		TestSupport.broadcastFromOtherApp(new Intent("intent.action.refund").putExtra("reasonID", 1).putExtra("selectreasion", "不想上了"));
		assertFalse(TestSupport.requestsSince(mark).contains("/v3/student/billing/savebillingrefund"));
		// The bill's own dialog still files the refund after that broadcast.
		bill.onRightNaviBtnClick(bill.findViewById(R.id.rightBtn));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		TestSupport.settle();
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/billing/savebillingrefund"));
	}

	/** A refund filed from the bill's own page refunds that bill, and the page shows it refunded. */
	@Test
	public void aRefundFromTheBillPageShowsTheBillRefunded() {
		Activity from = from();
		ActivityLauncher.openBillDetail(from, "601", false);
		com.galravo.enjoystudy.activity.mine.BillDetailActivity bill = TestSupport.start(com.galravo.enjoystudy.activity.mine.BillDetailActivity.class,
				CourseJobsTest.next(from, com.galravo.enjoystudy.activity.mine.BillDetailActivity.class));
		bill.onRightNaviBtnClick(bill.findViewById(R.id.rightBtn));
		// Confirming straight away files the refund, and the page then shows 已退款 in place of 已完成.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		TestSupport.settle();
		String shown = TestSupport.texts(bill);
		assertTrue(shown, shown.contains("已退款") && !shown.contains("已完成"));
	}
}
