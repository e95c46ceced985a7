package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.user.ForgetPwdActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.activity.user.RegisterActivity;
import com.galravo.enjoystudy.base.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** B account jobs: log in, register, reset and change password, log out, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void chatLoggedOut() {
		// the chat stand-in lives as long as the JVM
		EMChatManager.getInstance().logout();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.settle();
	}

	/** The screen the given one opened, started as the app starts it. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = TestSupport.nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return TestSupport.start(type, next);
	}

	private static LoginActivity logIn(String phone) {
		LoginActivity login = TestSupport.start(LoginActivity.class, null);
		type(login, R.id.etAccount, "");
		type(login, R.id.etAccount, phone);
		type(login, R.id.etPassword, "secret1");
		assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
		tap(login, R.id.loginBtn);
		return login;
	}

	/** A phone number no other test has used on this server. */
	private static String newPhone() {
		return "137" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	@Test
	public void logInSendsThePhoneAndLogsTheUserAndChatIn() {
		int mark = TestSupport.mark();
		LoginActivity login = logIn(TestSupport.PHONE);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/user/login") && sent.contains(TestSupport.PHONE));
		assertTrue(login.isFinishing());
		assertTrue(login.isLogin());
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
		tap(register, R.id.tv_get_checkcode);
		assertEquals("短信验证码发送成功", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_check_code, "123456");
		type(register, R.id.etPassword, "secret1");
		type(register, R.id.et_pwd_again, "secret1");
		tap(register, R.id.tv_complete_register);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/user/getcode") && sent.contains("/v3/student/user/register"));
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
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(forget).getComponent().getClassName());
	}

	@Test
	public void refusalsShowTheServersMessage() {
		// unknown phone at login
		LoginActivity login = logIn("13899999999");
		assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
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
		assertEquals(null, forget.findViewById(R.id.et_pwd));
	}
}
