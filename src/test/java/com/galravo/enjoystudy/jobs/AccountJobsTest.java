/*
 * Drives the account screens end to end against the local server through TestSupport. Each test
 * starts screens as the app does, types into fields, taps and lets the main looper settle. It then
 * checks the requests the server got since a mark, the toasts, the dialogs, the next started
 * activity and the user state in MyApplication. A screen opened by another is followed by reading
 * the intent it started and starting that intent. Results are handed back by hand with giveResult.
 * The chat manager is logged out around every test because it outlives each test's application.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import com.easemob.chat.EMChatManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.mine.DataSettingActivity;
import com.galravo.enjoystudy.activity.mine.ForgetPwd1Activity;
import com.galravo.enjoystudy.activity.mine.SettingLocationAndSchoolActivity;
import com.galravo.enjoystudy.activity.mine.SettingNewPwdActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.activity.mine.SystemSettingActivity;
import com.galravo.enjoystudy.activity.mine.UpdateNameActivity;
import com.galravo.enjoystudy.activity.mine.UpdatePwdNewActivity;
import com.galravo.enjoystudy.activity.user.ForgetPwdActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.activity.user.RegisterActivity;
import com.galravo.enjoystudy.base.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import unnamed.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account: log in, register, reset and change password, log out, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Runs both before and after each test, so a chat login can never carry from one test into
	 * another, whatever order they run in.
	 */
	@Before
	@After
	public void chatLoggedOut() {
		// the chat stand-in lives as long as the JVM
		EMChatManager.getInstance().logout();
	}

	/**
	 * setText sets the whole text in one change, so text watchers see the complete value at once.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void tap(Activity a, int id) {
		// Settles after the click, so replies from background requests are handled before the test
		// checks anything.
		a.findViewById(id).performClick();
		TestSupport.settle();
	}

	/** The screen the given one opened, started as the app starts it. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Starts the very intent that was opened, after checking its class, so the extras the app
		// put in it arrive.
		return TestSupport.start(type, opened(from, type));
	}

	private static Intent opened(Activity from, Class<?> type) {
		Intent next = TestSupport.nextStarted(from);
		// If nothing was started, next is null and the test fails here with a
		// NullPointerException.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static LoginActivity logIn(String phone) {
		LoginActivity login = TestSupport.start(LoginActivity.class, null);
		type(login, R.id.etPassword, "secret1");
		// the number arrives in one change, as pasted or filled in
		type(login, R.id.etAccount, phone);
		// The login button must be enabled once both fields are filled; tapping it sends the login
		// request.
		assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
		tap(login, R.id.loginBtn);
		return login;
	}

	/** The Me tab of the main screen, as the tab row shows it. */
	private static MainFrameTabActivity meTab() throws Exception {
		TestSupport.checkCity();
		// as the app reads the checked city when it starts
		MyApplication.getInstance().loadCurrentCity();
		// showPage 4 opens the main screen on the Me tab.
		return TestSupport.start(MainFrameTabActivity.class, new Intent().putExtra("showPage", 4));
	}

	/** Taps the confirming button of the dialog on top and lets its request come back. */
	private static String confirmDialog() {
		// The latest dialog is the one shown last. Its message is read before the sure button is
		// tapped, which may dismiss it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tv_warncontent)).getText().toString();
		dialog.findViewById(R.id.btn_sure).performClick();
		TestSupport.settle();
		return text;
	}

	/** Taps the text button at the right of the title bar. */
	private static void saveFromTitleBar(Activity a) {
		((Toolbar) a.findViewById(R.id.naviBar)).getMenu().performIdentifierAction(R.id.navi_right, 0);
		// The click from the menu runs a request, so the looper settles before returning.
		TestSupport.settle();
	}

	/** Hands what the called screen set as its result back to the caller. */
	private static void giveResult(Activity caller, Intent request, Activity called) {
		ShadowActivity done = shadowOf(called);
		// The called screen must have finished itself, as it does after setting its result in the
		// app.
		assertTrue(called.isFinishing());
		// receiveResult calls the caller's onActivityResult with the request code of the intent
		// that opened the called screen.
		shadowOf(caller).receiveResult(request, done.getResultCode(), done.getResultIntent());
	}

	/** A phone number no other test has used on this server. */
	private static String newPhone() {
		// nanoTime modulo 100000000 is padded to 8 digits. For example, a remainder of 42 gives
		// "13700000042", an 11-digit number.
		return "137" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	@Test
	public void logInSendsThePhoneAndLogsTheUserAndChatIn() {
		// The mark is taken before logging in, so only the requests of this login are checked.
		int mark = TestSupport.mark();
		LoginActivity login = logIn(TestSupport.PHONE);
		assertEquals("登录", ((Toolbar) login.findViewById(R.id.naviBar)).getTitle());
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/user/login") && sent.contains(TestSupport.PHONE));
		assertTrue(login.isFinishing());
		assertTrue(login.isLogin());
		// 10001 is the user id the server gives the sample user.
		assertEquals("10001", MyApplication.getInstance().userInfo.userID);
		assertTrue(EMChatManager.getInstance().isConnected());
		assertEquals("10001", MyApplication.getInstance().getUsername());
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserIn() {
		LoginActivity login = TestSupport.start(LoginActivity.class, null);
		tap(login, R.id.tvRegister);
		RegisterActivity register = follow(login, RegisterActivity.class);
		String phone = newPhone();
		type(register, R.id.et_account, phone);
		int mark = TestSupport.mark();
		// The mark is taken before asking for the code, so both the getcode and the register
		// requests fall inside the window.
		tap(register, R.id.tv_get_checkcode);
		assertEquals("短信验证码发送成功", ShadowToast.getTextOfLatestToast());
		// 123456 is the code the server accepts here, while 654321 is refused in
		// refusalsShowTheServersMessage.
		type(register, R.id.et_check_code, "123456");
		type(register, R.id.etPassword, "secret1");
		type(register, R.id.et_pwd_again, "secret1");
		tap(register, R.id.tv_complete_register);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/user/getcode") && sent.contains("/v3/student/user/register"));
		// A completed registration opens the main screen and leaves the new user logged in.
		assertEquals(MainFrameTabActivity.class.getName(), TestSupport.nextStarted(register).getComponent().getClassName());
		assertTrue(register.isLogin());
		assertEquals(phone, MyApplication.getInstance().userInfo.phone);
		assertTrue(EMChatManager.getInstance().isConnected());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		LoginActivity login = TestSupport.start(LoginActivity.class, null);
		tap(login, R.id.tv_forget);
		ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
		type(forget, R.id.et_account, TestSupport.PHONE);
		int mark = TestSupport.mark();
		tap(forget, R.id.tv_get_checkcode);
		type(forget, R.id.et_check_code, "123456");
		tap(forget, R.id.tv_next_step);
		type(forget, R.id.et_pwd, "newpass1");
		type(forget, R.id.et_pwd_again, "newpass1");
		tap(forget, R.id.tv_complete_register);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/user/checkcode") && sent.contains("/v3/student/user/resetpass"));
		// A completed reset opens the login screen.
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(forget).getComponent().getClassName());
	}

	@Test
	public void passwordIsResetFromSettingsToo() {
		SystemSettingActivity settings = TestSupport.start(SystemSettingActivity.class, null);
		// The handler is called directly with a null view, the same as a click on the row.
		settings.onSeekPwdClick(null);
		ForgetPwd1Activity forget = follow(settings, ForgetPwd1Activity.class);
		type(forget, R.id.et_phonenumber, TestSupport.PHONE);
		int mark = TestSupport.mark();
		tap(forget, R.id.tv_getcode);
		type(forget, R.id.et_code, "123456");
		// On this screen the right-hand button of the title bar submits the code step.
		saveFromTitleBar(forget);
		SettingNewPwdActivity setNew = follow(forget, SettingNewPwdActivity.class);
		type(setNew, R.id.et_pwd1, "newpass1");
		type(setNew, R.id.et_pwd2, "newpass1");
		saveFromTitleBar(setNew);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/user/getcode") && sent.contains("/v3/student/user/resetpass"));
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(setNew).getComponent().getClassName());
	}

	@Test
	public void refusalsShowTheServersMessage() {
		// unknown phone at login
		LoginActivity login = logIn("13899999999");
		assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
		// A refused login keeps the login screen open and leaves nobody logged in.
		assertFalse(login.isFinishing());
		assertFalse(login.isLogin());

		// a registered phone asks for a register code
		RegisterActivity register = TestSupport.start(RegisterActivity.class, null);
		type(register, R.id.et_account, TestSupport.PHONE);
		tap(register, R.id.tv_get_checkcode);
		assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());

		// wrong check code when registering
		type(register, R.id.et_account, newPhone());
		type(register, R.id.et_check_code, "654321");
		type(register, R.id.etPassword, "secret1");
		type(register, R.id.et_pwd_again, "secret1");
		tap(register, R.id.tv_complete_register);
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		// wrong check code when resetting
		ForgetPwdActivity forget = TestSupport.start(ForgetPwdActivity.class, null);
		type(forget, R.id.et_account, TestSupport.PHONE);
		tap(forget, R.id.tv_get_checkcode);
		type(forget, R.id.et_check_code, "654321");
		tap(forget, R.id.tv_next_step);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The password fields are absent, so the screen never moved on to the new-password step.
		assertNull(forget.findViewById(R.id.et_pwd));
	}

	@Test
	public void changePasswordFromSettingsSendsTheNewPassword() throws Exception {
		TestSupport.login();
		MainFrameTabActivity main = meTab();
		tap(main, R.id.rl_sz);
		SystemSettingActivity settings = follow(main, SystemSettingActivity.class);
		tap(settings, R.id.rl_change_password);
		UpdatePwdNewActivity change = follow(settings, UpdatePwdNewActivity.class);
		type(change, R.id.etCurPwd, "secret1");
		type(change, R.id.etNewPwd, "newpass1");
		type(change, R.id.etNewPwdAgain, "newpass1");
		int mark = TestSupport.mark();
		tap(change, R.id.tvSureAlter);
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/user/changepassword"));
		// The success dialog's message is returned, and its sure button is tapped, after which the
		// change screen finishes.
		assertEquals("密码修改成功", confirmDialog());
		assertTrue(change.isFinishing());
	}

	@Test
	public void logOutFromSettingsEndsTheSessionAndChat() throws Exception {
		// Logs in through the UI, so that chat is connected, which the logout must end.
		logIn(TestSupport.PHONE);
		assertTrue(EMChatManager.getInstance().isConnected());
		MainFrameTabActivity main = meTab();
		tap(main, R.id.rl_sz);
		SystemSettingActivity settings = follow(main, SystemSettingActivity.class);
		tap(settings, R.id.rl_exit_login);
		// The mark is taken after the exit tap, because the logout request is sent only when the
		// dialog is confirmed.
		int mark = TestSupport.mark();
		confirmDialog();
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/user/logout"));
		assertTrue(settings.isFinishing());
		assertFalse(settings.isLogin());
		// Logging out also disconnects chat.
		assertFalse(EMChatManager.getInstance().isConnected());
	}

	@Test
	public void meTabShowsTheStudentInfo() throws Exception {
		TestSupport.login();
		int mark = TestSupport.mark();
		MainFrameTabActivity main = meTab();
		// The student info is requested only when a user is logged in, as
		// loggedOutHidesTheAccountAndAsksNoStudentInfo checks the other way round.
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/user/studentinfo"));
		assertEquals("李小明", ((TextView) main.findViewById(R.id.tv_login_name)).getText().toString());
		assertEquals("男", ((TextView) main.findViewById(R.id.tv_user_sex)).getText().toString());
		assertEquals("初一", ((TextView) main.findViewById(R.id.tv_user_grade)).getText().toString());
		assertEquals("￥ 500.00", ((TextView) main.findViewById(R.id.tv_account_balance)).getText().toString());
		assertEquals("2 张", ((TextView) main.findViewById(R.id.tv_account_coupons)).getText().toString());
		assertEquals("2 个", ((TextView) main.findViewById(R.id.tv_account_order)).getText().toString());
	}

	@Test
	public void editProfileSavesNameSexAndGrade() throws Exception {
		TestSupport.login();
		// The token is kept for the request in finally, which puts the profile back.
		String token = MyApplication.getInstance().userInfo.token;
		MainFrameTabActivity main = meTab();
		tap(main, R.id.rl_info_edit);
		DataSettingActivity edit = follow(main, DataSettingActivity.class);
		// The finally block puts the shared sample profile back even when an assertion fails part
		// way through.
		try {
			// the location row opens the class address to edit, filled with the address held
			TextView address = edit.findViewById(R.id.tv_location);
			assertEquals("海淀区中关村", address.getText().toString());
			((View) address.getParent()).performClick();
			Intent request = opened(edit, SettingLocationAndSchoolActivity.class);
			SettingLocationAndSchoolActivity location = TestSupport.start(SettingLocationAndSchoolActivity.class, request);
			assertEquals("上课地址", ((Toolbar) location.findViewById(R.id.naviBar)).getTitle());
			assertEquals("海淀区中关村", ((EditText) location.findViewById(R.id.et_content)).getText().toString());
			type(location, R.id.et_content, "朝阳区建国路88号");
			saveFromTitleBar(location);
			// The result of the location screen updates the address shown on the edit screen at
			// once.
			giveResult(edit, request, location);
			assertEquals("朝阳区建国路88号", address.getText().toString());

			edit.onSettingNameClick(null);
			request = opened(edit, UpdateNameActivity.class);
			UpdateNameActivity name = TestSupport.start(UpdateNameActivity.class, request);
			type(name, R.id.et_name, "李小红");
			saveFromTitleBar(name);
			giveResult(edit, request, name);

			edit.onUpdateGenderClick(null);
			// Choosing the woman option shows up as gender 2 in the save request.
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();

			edit.onSettingGradeClick(null);
			request = opened(edit, SettingSelectGradeAndCityActivity.class);
			SettingSelectGradeAndCityActivity grade = TestSupport.start(SettingSelectGradeAndCityActivity.class, request);
			ListView list = grade.findViewById(R.id.lv);
			// Clicking the third row of the grade list gives gradeID 8 in the save request.
			list.getAdapter().getView(2, null, list).performClick();
			giveResult(edit, request, grade);

			int mark = TestSupport.mark();
			// Pressing back opens the dialog that asks whether to save. The save request is sent
			// only once it is confirmed.
			edit.onBackPressed();
			confirmDialog();
			String sent = TestSupport.requestsSince(mark);
			assertTrue(sent, sent.contains("/v3/student/user/savestudentinfov4") && sent.contains("\"studentName\":\"李小红\"")
					&& sent.contains("\"gender\":2") && sent.contains("\"gradeID\":8"));
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
			assertTrue(edit.isFinishing());
			assertEquals("李小红", MyApplication.getInstance().userInfo.studentName);
			tap(main, R.id.rl_info_edit);
			// Opening the edit screen again shows the address that was saved.
			assertEquals("朝阳区建国路88号", ((TextView) follow(main, DataSettingActivity.class).findViewById(R.id.tv_location)).getText().toString());
		} finally {
			// the sample user is shared by every test on this server
			TestSupport.post("/v3/student/user/savestudentinfov4", new JSONObject().put("userid", "10001").put("token", token)
					.put("studentName", "李小明").put("gender", 1).put("gradeID", 7).toString());
		}
	}

	@Test
	public void loggedOutHidesTheAccountAndAsksNoStudentInfo() throws Exception {
		int mark = TestSupport.mark();
		MainFrameTabActivity main = meTab();
		// Logged out, the Me tab shows the not-logged-in part, hides the account, and sends no
		// student info request.
		assertFalse(TestSupport.requestsSince(mark).contains("/v3/student/user/studentinfo"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_not_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_user_login_account).getVisibility());
		tap(main, R.id.btn_login);
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());

		SystemSettingActivity settings = TestSupport.start(SystemSettingActivity.class, null);
		// The settings screen hides the change-password and log-out rows when nobody is logged in.
		assertEquals(View.GONE, settings.findViewById(R.id.rl_change_password).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.rl_exit_login).getVisibility());
	}

	@Test
	public void expiredLoginStatus1006LogsOutAndOpensLogin() throws Exception {
		TestSupport.login();
		String key = "loginJsonInfo";
		JSONObject saved = new JSONObject(PrefsUtils.getCircleString(RuntimeEnvironment.getApplication(), key));
		// The token in the cached login is replaced, and the cache is reloaded, so the next
		// request the app makes carries it.
		saved.getJSONObject("data").put("token", "expired");
		PrefsUtils.putCircleString(RuntimeEnvironment.getApplication(), key, saved.toString());
		MyApplication.getInstance().loadUserFromCache();

		MainFrameTabActivity main = meTab();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("您的账号登录已过期，请重新登录", ((TextView) dialog.findViewById(R.id.tvNoticeContent)).getText().toString());
		// Confirming the offline dialog logs the user out and opens the login screen with
		// isDownLine set to true.
		dialog.findViewById(R.id.downlinedialog_sureBtn).performClick();
		TestSupport.settle();
		assertFalse(main.isLogin());
		Intent next = TestSupport.nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isDownLine", false));
	}

	@Test
	public void registeringWithoutAChosenGradeKeepsTheGradeOfTheProfile() {
		RegisterActivity register = TestSupport.start(RegisterActivity.class, null);
		type(register, R.id.et_account, newPhone());
		tap(register, R.id.tv_get_checkcode);
		type(register, R.id.et_check_code, "123456");
		type(register, R.id.etPassword, "secret1");
		type(register, R.id.et_pwd_again, "secret1");
		tap(register, R.id.tv_complete_register);
		assertEquals(MainFrameTabActivity.class.getName(), TestSupport.nextStarted(register).getComponent().getClassName());
		// With no grade chosen, the user keeps the grade "7" from the profile.
		assertEquals("7", MyApplication.getInstance().userInfo.grade);
	}

	@Test
	public void aNumberTypedIntoTheLoginStaysWhenTheScreenIsRecreated() {
		TestSupport.server();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// The controller is kept so that recreate can be called on the same screen.
		org.robolectric.android.controller.ActivityController<LoginActivity> screen = org.robolectric.Robolectric.buildActivity(LoginActivity.class, open).setup();
		TestSupport.settle();
		type(screen.get(), R.id.etAccount, TestSupport.PHONE);
		// as after turning the device
		screen.recreate();
		TestSupport.settle();
		// Spaces are removed before comparing, since the field may show the number with spaces in
		// it.
		assertEquals(TestSupport.PHONE, ((EditText) screen.get().findViewById(R.id.etAccount)).getText().toString().replace(" ", ""));
	}

	@Test
	public void backFromTheNewPasswordStepLeavesOneSmsReader() {
		ForgetPwdActivity forget = TestSupport.start(ForgetPwdActivity.class, null);
		type(forget, R.id.et_account, TestSupport.PHONE);
		tap(forget, R.id.tv_get_checkcode);
		type(forget, R.id.et_check_code, "123456");
		tap(forget, R.id.tv_next_step);
		assertNotNull(forget.findViewById(R.id.et_pwd));
		forget.onBackPressed();
		TestSupport.settle();
		// Going back shows the code step again.
		assertNotNull(forget.findViewById(R.id.et_check_code));
		// the code step reads the SMS once, not once more for each time it was shown
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Exactly one receiver is registered for SMS_RECEIVED after the code step was shown twice.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).size());
	}

	/** On a device before Android 13 a name that another app broadcasts is not taken into the Me tab; the app's own update is. */
	@Test
	public void aProfileUpdateFromAnotherAppDoesNotReachTheMeTab() throws Exception {
		TestSupport.login();
		// The screen is built while SDK_INT reads 32, so its receivers are registered the way they
		// are before Android 13.
		MainFrameTabActivity main = TestSupport.beforeAndroid13(() -> meTab());
		TextView name = main.findViewById(R.id.tv_login_name);
		Intent update = new Intent("intent.action.update_userdata").putExtra("content", "李小红").putExtra("send_type", 2);
		// A broadcast sent from another package leaves the name on the Me tab unchanged.
		TestSupport.broadcastFromOtherApp(update);
		assertEquals("李小明", name.getText().toString());
		// The same broadcast sent by the app itself does update the name.
		main.sendBroadcast(update);
		TestSupport.settle();
		assertEquals("李小红", name.getText().toString());
	}

	@Test
	public void aRefusedProfileSaveKeepsTheEditsToSaveAgain() throws Exception {
		TestSupport.login();
		MainFrameTabActivity main = meTab();
		tap(main, R.id.rl_info_edit);
		DataSettingActivity edit = follow(main, DataSettingActivity.class);
		edit.onSettingNameClick(null);
		Intent request = opened(edit, UpdateNameActivity.class);
		UpdateNameActivity name = TestSupport.start(UpdateNameActivity.class, request);
		type(name, R.id.et_name, "李小红");
		saveFromTitleBar(name);
		giveResult(edit, request, name);
		// the server refuses the save: a path it does not serve answers with a status other than 200
		edit.host += "/refused";
		edit.onBackPressed();
		confirmDialog();
		// After the refused save the edit screen stays open and the name held in MyApplication is
		// unchanged.
		assertFalse(edit.isFinishing());
		assertEquals("李小明", MyApplication.getInstance().userInfo.studentName);
		// leaving asks again whether to save the name, not yet saved
		edit.onBackPressed();
		assertFalse(edit.isFinishing());
		assertEquals("是否保存资料?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warncontent)).getText().toString());
	}

	@Test
	public void aNewPictureThatFailsToUploadSaysSo() throws Exception {
		TestSupport.login();
		MainFrameTabActivity main = meTab();
		tap(main, R.id.rl_info_edit);
		DataSettingActivity edit = follow(main, DataSettingActivity.class);
		edit.onSettingHeaderClick(null);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the camera option by its label, so the test does not depend on the order of the
		// items.
		shadowOf(options).clickOnItem(Arrays.asList(shadowOf(options).getItems()).indexOf("拍照"));
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		// the camera leaves an empty picture, which the upload refuses
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).createNewFile();
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		edit.onBackPressed();
		confirmDialog();
		// Settles up to five more times while waiting for the upload failure toast to appear.
		for (int i = 0; i < 5 && !ShadowToast.showedToast("上传失败"); i++) TestSupport.settle();
		assertTrue(ShadowToast.showedToast("上传失败"));
		assertFalse(edit.isFinishing());
	}
}
