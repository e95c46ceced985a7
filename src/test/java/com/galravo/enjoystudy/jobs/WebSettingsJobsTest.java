/*
 * Robolectric tests for the in-app web page and its JavaScript bridge, the web portal tab, system
 * settings with store rating, shake-to-feedback and the feedback forms. Pages are started through
 * TestSupport with a load_url on the local test server. The bridge object registered as html is
 * called by reflection, as the page's script would call it, and results are read from started
 * intents, the WebView shadow's last loaded URL and the requests recorded after a mark. The
 * helpers webView and withText search a view tree depth-first, and started reads the class of the
 * next started intent.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.ShakeFeedbackActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.WebViewLinkActivity;
import com.galravo.enjoystudy.activity.WebViewShareAuthActivity;
import com.galravo.enjoystudy.activity.mine.FeedbackActivity;
import com.galravo.enjoystudy.activity.mine.SystemSettingActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivityNew_v411;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page and its JS bridge, the web portal tab, settings and store rating, shake feedback. */
@RunWith(RobolectricTestRunner.class)
public class WebSettingsJobsTest {

	/**
	 * Depth-first, returning the first WebView under the view or null.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	/**
	 * Exact text match through contentEquals, depth-first; returns the first match or null.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Calls a method of the object the page reaches as window.html, as the page's script does. */
	private static Object js(WebView web, String method, Object... args) throws Exception {
		// Picks the first public method whose name and parameter count match; the arguments are
		// boxed and reflection unboxes them, so 201L can reach a long parameter.
		Object bridge = shadowOf(web).getJavascriptInterface("html");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(bridge, args);
		}
		throw new NoSuchMethodException(method);
	}

	private static String started(Activity from) {
		Intent next = TestSupport.nextStarted(from);
		// Null when nothing was started, otherwise the class name of the explicit intent.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void webPageLoadsItsUrlAndTheBridgeOpensAppScreens() throws Exception {
		Intent intent = new Intent().putExtra("load_url", "http://127.0.0.1:" + TestSupport.server().port() + "/m/app/suggest");
		WebViewActivity page = TestSupport.start(WebViewActivity.class, intent);
		WebView web = webView(page.getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/m/app/suggest"));
		// The app appends " fkls_student" to the WebView's user agent.
		assertTrue(web.getSettings().getUserAgentString().endsWith(" fkls_student"));

		// No login happens in this test, so the bridge reports 0.
		assertEquals(0, js(web, "isUserLogin"));
		js(web, "entryTeacherDetail", 201L);
		Intent teacher = TestSupport.nextStarted(page);
		assertEquals(TeacherDetailActivityNew_v411.class.getName(), teacher.getComponent().getClassName());
		assertEquals(201L, teacher.getLongExtra("teacherId", 0));
	}

	@Test
	public void portalTabLoadsASignedPageAndOpensLinksInANewPage() throws Exception {
		TestSupport.checkCity();
		// showPage 1 lands on the portal tab with its WebView.
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, new Intent().putExtra("showPage", 1));
		WebView web = (WebView) main.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		String base = "http://127.0.0.1:" + TestSupport.server().port();
		// The portal URL is built on the test server, with source and platform parameters and a
		// sign.
		assertTrue(url, url.startsWith(base + "/m/?src_info=demoedu_app&src_plat=Android&") && url.contains("&sign=") && url.contains("plat=android"));
		// the page is the stand-in's portal
		try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("<title>示例学院</title>"));
		}

		js(web, "newWebView", "http://127.0.0.1:" + TestSupport.server().port() + "/m/app/activity");
		Intent opened = TestSupport.nextStarted(main);
		// Other intents may be started alongside, so they are skipped until the WebViewActivity;
		// the loop stops at null.
		while (opened != null && !WebViewActivity.class.getName().equals(opened.getComponent().getClassName())) {
			opened = TestSupport.nextStarted(main);
		}
		assertNotNull(opened);
		assertTrue(opened.getStringExtra("load_url").endsWith("/m/app/activity"));
	}

	/** Settings as the Me tab opens them. */
	private static SystemSettingActivity settingsFromMeTab() throws Exception {
		TestSupport.checkCity();
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, new Intent().putExtra("showPage", 4));
		main.findViewById(R.id.rl_sz).performClick();
		return TestSupport.start(SystemSettingActivity.class, TestSupport.nextStarted(main));
	}

	private static int switchShown(Activity settings) {
		// Compares the drawable by the resource it was created from, so the switch state is read
		// as switch_1 or switch_2.
		return shadowOf(((ImageView) settings.findViewById(R.id.iv_notify)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsSwitchNotificationsAndRateInTheStore() throws Exception {
		TestSupport.login();
		SystemSettingActivity settings = settingsFromMeTab();
		assertEquals(R.drawable.switch_1, switchShown(settings));
		int mark = TestSupport.mark();
		((View) settings.findViewById(R.id.iv_notify).getParent()).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// Turning notifications off sends isPushCloesd as 1.
		assertTrue(sent, sent.contains("/v3/student/user/setsysnotify") && sent.contains("\"isPushCloesd\":1"));
		boolean told = false;
		// Any broadcast of update_userdata with content 1 counts, whatever else was broadcast.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "intent.action.update_userdata".equals(i.getAction()) && "1".equals(i.getStringExtra("content"));
		}
		assertTrue(told);
		assertEquals(R.drawable.switch_2, switchShown(settings));
		// the server keeps it: settings opened again from a new Me tab show notifications off
		assertEquals(R.drawable.switch_2, switchShown(settingsFromMeTab()));

		// the store rating row
		((View) withText(settings.getWindow().getDecorView(), "评分").getParent()).performClick();
		Intent store = TestSupport.nextStarted(settings);
		assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());

		// Handlers are called directly with a null view, so they must not read the view.
		settings.onAboutUsClick(null);
		Intent about = TestSupport.nextStarted(settings);
		assertTrue(about.getStringExtra("load_url").contains("/m/app/about"));
	}

	@Test
	public void shakingOpensFeedbackAndTheTextIsSent() throws Exception {
		TestSupport.login();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before settings start, so the screen finds it when it
		// registers its listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		SystemSettingActivity settings = TestSupport.start(SystemSettingActivity.class, null);

		for (int i = 0; i < 2; i++) {
			Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {25f, 0f, 0f}).build());
			// two strong readings at least 500 ms apart make a shake
			Thread.sleep(550);
			// Both the real clock and the main looper's clock are moved 550 ms, past the 500 ms
			// gap between readings.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
		}
		TestSupport.settle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		withText(ask.getWindow().getDecorView(), "立即反馈问题").performClick();
		Intent feedback = TestSupport.nextStarted(settings);
		assertEquals(ShakeFeedbackActivity.class.getName(), feedback.getComponent().getClassName());

		// A shake opens the form with a screenshot path.
		assertNotNull(feedback.getStringExtra(ShakeFeedbackActivity.imagePathExtra));
		ShakeFeedbackActivity shot = TestSupport.start(ShakeFeedbackActivity.class, feedback);
		((EditText) shot.findViewById(R.id.etContent)).setText("截图在此");
		int upload = TestSupport.mark();
		shot.onClickCommit(shot.findViewById(R.id.btnCommit));
		// the screenshot is compressed and uploaded on worker threads before the feedback goes out
		for (int i = 0; i < 20 && !TestSupport.requestsSince(upload).contains("/v3/common/data/feedback"); i++) TestSupport.settle();
		String withShot = TestSupport.requestsSince(upload);
		// With a screenshot, the feedback is sent as a multipart body that still carries the typed
		// text.
		assertTrue(withShot, withShot.contains("body=<multipart") && withShot.contains("截图在此"));

		// the settings feedback row opens the same form without a screenshot; the text is sent
		settings.onFeedBackClick(null);
		ShakeFeedbackActivity form = TestSupport.start(ShakeFeedbackActivity.class, TestSupport.nextStarted(settings));
		((EditText) form.findViewById(R.id.etContent)).setText("课表页打不开");
		int mark = TestSupport.mark();
		form.onClickCommit(form.findViewById(R.id.btnCommit));
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/common/data/feedback") && sent.contains("课表页打不开"));
		// A sent form finishes itself.
		assertTrue(form.isFinishing());

		// the settings switch turns shaking off
		int listening = shadowOf(sensors).getListeners().size();
		settings.findViewById(R.id.iv_toggle).performClick();
		assertEquals(listening - 1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void webPageWithoutAUrlStillOpens() {
		WebViewActivity page = TestSupport.start(WebViewActivity.class, new Intent().putExtra("title", "关于"));
		// A page started with only a title, and no load_url, must still open with a WebView.
		assertTrue(!page.isFinishing() && webView(page.getWindow().getDecorView()) != null);
	}

	@Test
	public void weiboShareLoginHandsTheTokenBackAsDone() throws Exception {
		WebViewShareAuthActivity auth = TestSupport.start(WebViewShareAuthActivity.class, new Intent().putExtra("share_plantform", 2));
		WebView web = webView(auth.getWindow().getDecorView());
		// share_plantform 2 is passed as the extra; a redirect whose fragment carries access_token
		// is intercepted (true), and the activity finishes with RESULT_OK.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://auth-redirect.example/#access_token=t163&expires_in=3600"));
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
	}

	@Test
	public void feedbackFormSendsTheTextAsFeedback() {
		TestSupport.login();
		FeedbackActivity form = TestSupport.start(FeedbackActivity.class, null);
		((EditText) form.findViewById(R.id.et_feedback_content)).setText("课表页打不开");
		int mark = TestSupport.mark();
		// The right navigation button sends the form; success shows a toast and closes it.
		form.onRightNaviBtnClick(null);
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/common/data/feedback") && sent.contains("课表页打不开"));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	/** On a device before Android 13 a script that another app broadcasts is run in no web view; a page's message through the bridge still reaches them. */
	@Test
	public void aScriptFromAnotherAppIsNotRunInTheWebViews() throws Exception {
		TestSupport.checkCity();
		// Each screen is started under beforeAndroid13, so its receivers are registered as on an
		// older device.
		MainFrameTabActivity main = TestSupport.beforeAndroid13(() -> TestSupport.start(MainFrameTabActivity.class, new Intent().putExtra("showPage", 1)));
		Intent intent = new Intent().putExtra("load_url", "http://127.0.0.1:" + TestSupport.server().port() + "/m/app/suggest");
		WebView portal = (WebView) main.findViewById(R.id.webView);
		WebView page = webView(TestSupport.beforeAndroid13(() -> TestSupport.start(WebViewActivity.class, intent)).getWindow().getDecorView());
		Intent link = new Intent().putExtra("url", intent.getStringExtra("load_url"));
		WebView linkPage = TestSupport.beforeAndroid13(() -> TestSupport.start(WebViewLinkActivity.class, link)).findViewById(R.id.webView);
		// A broadcast from another app carries a javascript: URL in the js extra; none of the
		// three WebViews may load it.
		TestSupport.broadcastFromOtherApp(new Intent(WebViewActivity.ACTION_WEBVIEW_HANDLEJS).putExtra("js", "javascript:other()"));
		assertFalse(shadowOf(portal).getLastLoadedUrl().startsWith("javascript:"));
		assertFalse(shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
		assertFalse(shadowOf(linkPage).getLastLoadedUrl().startsWith("javascript:"));
		js(page, "notifyAndroid_postMessage", "{\"callback\":\"done\",\"data\":\"ok\"}");
		TestSupport.settle();
		// The callback name is taken from the message, and its data is wrapped with success true;
		// both the portal and the page receive it.
		assertEquals("javascript:done('{\"success\":true,\"data\":\"ok\"}')", shadowOf(portal).getLastLoadedUrl());
		assertEquals("javascript:done('{\"success\":true,\"data\":\"ok\"}')", shadowOf(page).getLastLoadedUrl());
	}
}
