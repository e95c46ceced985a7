/*
 * Drives app-wide jobs under Robolectric: deep links through the splash screen, the update check
 * and APK download, forced lesson rating, chat push notifications, log zipping and upload, hot
 * patches, and how reply error codes and refused connections reach the user. Each test prepares
 * server data or preferences through TestSupport. It then starts an activity or runs a service
 * with runService and lets queued work finish with TestSupport.settle or the main looper. Finally
 * it asserts on recorded requests (TestSupport.mark and requestsSince), started intents, dialogs,
 * toasts, broadcasts or files. The helpers drain Robolectric's queue of started activities, so
 * each read consumes what it returns.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.service.PatchService;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.SplashActivity;
import com.galravo.enjoystudy.activity.course.ForceCommentActivity;
import com.galravo.enjoystudy.activity.course.LessonActivity;
import com.galravo.enjoystudy.activity.mine.OrderlistActivity;
import com.galravo.enjoystudy.activity.mine.SystemSettingActivity;
import com.galravo.enjoystudy.activity.teacher.CourseReportActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivityNew_v411;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.service.HttpRequestService;
import com.galravo.enjoystudy.service.LogUploadService;
import com.galravo.enjoystudy.service.MyService;
import com.galravo.enjoystudy.service.RecommendAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links, the update check and APK download, forced rating, notifications, log upload, and the reply envelope. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Every activity started so far, newest first. */
	private static List<Intent> started() {
		// Each getNextStartedActivity call removes the intent it returns, so the loop empties the
		// queue; a second call right after returns an empty list, and startedOf consumes every
		// pending intent, not only the one it finds.
		List<Intent> all = new ArrayList<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) all.add(i);
		return all;
	}

	private static Intent startedOf(Class<?> type) {
		for (Intent i : started()) {
			// A component-less (implicit) intent is skipped rather than dereferenced; the match is
			// by fully qualified class name, so the first, that is newest, intent for the type
			// wins.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
		}
		return null;
	}

	/** Builds a service and hands it the intent the app starts it with. */
	private static <T extends android.app.Service> T runService(Class<T> type, Intent intent) {
		TestSupport.server();
		// The intent is retargeted at the service class before building, and startCommand(0, 1)
		// passes flags 0 and start id 1, as a first start from the app would; TestSupport.server()
		// is called first so the service's requests have a server to reach.
		T service = Robolectric.buildService(type, intent.setClass(app(), type)).create().startCommand(0, 1).get();
		TestSupport.settle();
		return service;
	}

	private static void click(Dialog dialog, String text) {
		View v = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		TestSupport.settle();
	}

	private static View find(View v, String text) {
		// contentEquals compares against the CharSequence itself, so styled or spanned text still
		// matches; the search is depth-first and returns the first match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static boolean broadcast(String action) {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
		return false;
	}

	@Test
	public void deepLinksOpenTheTeacherAndTheCourseOverTheMainScreen() throws Exception {
		// The first-run flag and a checked city are set first so the splash screen skips its
		// first-run path and goes on to the link.
		PrefsUtils.putBoolean(app(), "KEY_FIRST_IN_VERSION4", true);
		TestSupport.checkCity();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fkls://app/teacher/detail?teacherID=201"));
		TestSupport.start(SplashActivity.class, link);
		// The main looper's clock is moved on eight seconds so any delayed posts on the splash
		// screen run before the started intents are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

		List<Intent> opened = started();
		// Exactly two screens are opened; since started() lists newest first, index 0 is the
		// teacher screen opened over the main screen at index 1.
		assertEquals(2, opened.size());
		Intent teacher = opened.get(0), main = opened.get(1);
		assertEquals(TeacherDetailActivityNew_v411.class.getName(), teacher.getComponent().getClassName());
		// The link's teacherID query value 201 arrives as a long extra under the key "teacherId";
		// 0 is only the default when the extra is missing.
		assertEquals(201L, teacher.getLongExtra("teacherId", 0));
		assertEquals(MainFrameTabActivity.class.getName(), main.getComponent().getClassName());

		// a course link opens the course's report screen over the main screen
		link = new Intent(Intent.ACTION_VIEW, Uri.parse("fkls://app/course/detail?teacherID=201&classCourseID=301"));
		TestSupport.start(SplashActivity.class, link);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		Intent course = startedOf(CourseReportActivity.class);
		assertNotNull(course);
		assertEquals(301L, course.getLongExtra("classCourseID", 0));
		// The course screen is started with the very intent the splash screen built, so its
		// classCourseID 301 drives what it loads and shows.
		String shown = TestSupport.texts(TestSupport.start(CourseReportActivity.class, course));
		assertTrue(shown, shown.contains("初一数学暑期班"));
	}

	@Test
	public void updateCheckAsksTheServerAndSettingsSayUpToDate() {
		int mark = TestSupport.mark();
		HttpRequestService service = runService(HttpRequestService.class, new Intent().putExtra("flag", 0));
		String sent = TestSupport.requestsSince(mark);
		// The check request must carry the app's version as ver=4.1.7, the same version the
		// settings screen later shows.
		assertTrue(sent, sent.contains("/v3/common/update/check") && sent.contains("ver=4.1.7"));
		// the data's newest version is the manifest's: no offer
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(ShadowDialog.getLatestDialog());

		SystemSettingActivity settings = TestSupport.start(SystemSettingActivity.class, null);
		String shown = TestSupport.texts(settings);
		assertTrue(shown, shown.contains("V4.1.7") && shown.contains("当前已是最新版本"));
	}

	@Test
	public void forcedUpdateOffersOnlyUpdateOrExitAndDownloadsTheApk() throws Exception {
		// the server's data gets a newer version, a forced one
		String apk = "http://127.0.0.1:" + TestSupport.server().port() + "/apk/student-4.2.0.apk";
		// The update log is posted with an escaped backslash-n sequence; the dialog assertion
		// below expects a real line break, so the check covers turning that sequence into a
		// newline.
		TestSupport.post("/stub/appversion/add", "{\"versionName\":\"4.2.0\",\"mode\":4,\"updateUrl\":\"" + apk + "\",\"updateLog\":\"修复\\\\n问题\"}");
		runService(HttpRequestService.class, new Intent().putExtra("flag", 0));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(find(dialog.getWindow().getDecorView(), "修复\n问题"));
		// Choosing exit must broadcast CLOSE_RECVER and must not start the download service.
		click(dialog, "退出");
		assertTrue(broadcast("CLOSE_RECVER"));
		assertNull(shadowOf(app()).getNextStartedService());

		// "更新" on the same offer starts the download, which ends in the package installer
		runService(HttpRequestService.class, new Intent().putExtra("flag", 0));
		click(ShadowDialog.getLatestDialog(), "更新");
		Intent download = shadowOf(app()).getNextStartedService();
		assertEquals(apk, download.getStringExtra("url"));
		runService(RecommendAppService.class, download);
		Intent install = shadowOf(app()).getNextStartedActivity();
		// The download ends asynchronously, so the queue is polled up to ten times, settling
		// between tries, until the installer intent appears.
		for (int i = 0; i < 10 && install == null; i++, install = shadowOf(app()).getNextStartedActivity()) TestSupport.settle();
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the installer gets the APK as the stand-in served it
		assertEquals("stand-in apk\n", new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void finishedLessonMustBeRatedAndTheRatingIsSent() {
		TestSupport.login();
		PrefsUtils.saveForceComment(app(), true);
		// The static shouldFetch flag is set before the service runs so that it requests the list
		// of lessons still waiting for a rating.
		MyService.shouldFetch = true;
		int mark = TestSupport.mark();
		runService(MyService.class, new Intent().putExtra("flag", 0));
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/teacher/getuncommentcourselist"));
		Intent open = startedOf(ForceCommentActivity.class);
		assertNotNull(open);

		ForceCommentActivity rate = TestSupport.start(ForceCommentActivity.class, open);
		assertTrue(TestSupport.texts(rate).contains("数学一对一"));
		ViewGroup stars = rate.findViewById(R.id.star);
		// Child 4 is the fifth star, which is why the request below must carry score=5.
		stars.getChildAt(4).performClick();
		ViewGroup tags = rate.findViewById(R.id.labels);
		assertTrue(TestSupport.texts(rate).contains("讲解清晰"));
		tags.getChildAt(0).performClick();
		mark = TestSupport.mark();
		rate.findViewById(R.id.tv_commit).performClick();
		TestSupport.settle();

		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/course/savecoursecommentv4"));
		// Both a form-encoded and a JSON body are accepted, since the check only needs the values
		// to appear in the request.
		assertTrue(sent, sent.contains("courseID=405") || sent.contains("\"courseID\":405"));
		assertTrue(sent, sent.contains("score=5") || sent.contains("\"score\":5"));
		assertTrue(rate.isFinishing());
	}

	@Test
	public void chatPushBecomesANotificationThatOpensItsScreen() throws Exception {
		TestSupport.login();
		// The loader is cleared and rebuilt after login so it is set up for the logged-in user
		// before the chat login.
		MyApplication.loader = null;
		MyApplication.getInstance().initLoader();
		// The callback is left empty: the test does not wait on its result and goes straight to
		// delivering messages.
		EMChatManager.getInstance().login(MyApplication.getInstance().userInfo.userID, "x", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});

		// The target depends on the push extension: none opens the chat, "t1.3.1" opens the order
		// list, and "t5" with ct 2 opens the lesson screen with selectPosition 3; distinct senders
		// keep the three notifications apart.
		assertEquals(ChatActivity.class.getName(), deliver("201", null).getComponent().getClassName());
		assertEquals(OrderlistActivity.class.getName(), deliver("202", "{\"t\":\"t1.3.1\"}").getComponent().getClassName());
		Intent lesson = deliver("203", "{\"t\":\"t5\",\"id\":402,\"ct\":2}");
		assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals(3, lesson.getIntExtra("selectPosition", -1));
	}

	/** A message from the chat server, as the stand-in's receive hook delivers it; returns the notification's target. */
	private static Intent deliver(String from, String pushExt) {
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		msg.setFrom(from);
		msg.setChatType(EMMessage.ChatType.Chat);
		msg.addBody(new TextMessageBody("上课啦"));
		if (pushExt != null) msg.setAttribute("em_apns_ext", pushExt);
		EMChatManager.getInstance().receiveMessage(msg);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the sender's hashCode, so "201", "202" and "203" each get their
		// own notification rather than replacing one another.
		Notification shown = shadowOf(nm).getNotification(from.hashCode());
		assertNotNull(shown);
		// The saved intent is the one wrapped in the notification's PendingIntent, that is, the
		// screen a tap would open.
		return shadowOf(shown.contentIntent).getSavedIntent();
	}

	@Test
	public void eventsAreLoggedToAFileAndTheZipLandsInTheLogBucket() throws Exception {
		// Twenty page events are written to the log file before uploadLogFileIfReady is called,
		// which the test expects to start LogUploadService.
		for (int i = 0; i < 20; i++) StaticLogUtils.logPageEvent(app(), "user_center_setup", "about_click");
		StaticLogUtils.uploadLogFileIfReady(app());
		Intent launch = shadowOf(app()).getNextStartedService();
		assertEquals(LogUploadService.class.getName(), launch.getComponent().getClassName());

		int mark = TestSupport.mark();
		runService(LogUploadService.class, launch);
		// with the token the zipped log is uploaded to the bucket (the stand-in's folder)
		java.io.File bucket = new java.io.File(app().getFilesDir(), "oss/app-log.sample.example/sample-app-log/app/logs/student");
		// The upload finishes asynchronously, so the bucket folder is polled up to ten times for a
		// zip before asserting.
		for (int i = 0; i < 10 && zips(bucket).isEmpty(); i++) TestSupport.settle();
		// The upload needs the storage token, so the token request must appear among the requests
		// made since the mark.
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/common/ali/osstoken"));
		List<java.nio.file.Path> zips = zips(bucket);
		assertEquals(1, zips.size());
		// Exactly one zip lands, its name begins with the app version "V4.1.7_" and it is not
		// empty.
		assertTrue(zips.toString(), zips.get(0).getFileName().toString().startsWith("V4.1.7_"));
		assertTrue(java.nio.file.Files.size(zips.get(0)) > 0);
	}

	private static List<java.nio.file.Path> zips(java.io.File dir) throws java.io.IOException {
		// A missing folder counts as no zips rather than letting Files.walk fail.
		if (!dir.isDirectory()) return new ArrayList<>();
		// Files.walk holds directory handles open, so the stream is closed by try-with-resources.
		try (java.util.stream.Stream<java.nio.file.Path> all = java.nio.file.Files.walk(dir.toPath())) {
			return all.filter(f -> f.toString().endsWith(".zip")).collect(java.util.stream.Collectors.toList());
		}
	}

	/** A reply as RequestNetworkProxy reads it off the wire, handed to the screen's handler. */
	private static void reply(SystemSettingActivity screen, String json) throws Exception {
		// An anonymous subclass sets the proxy's handler in its instance initializer to the
		// screen's default handler, then feeds the parsed JSON to onTaskResult as if it had come
		// off the wire; the task argument is null.
		new RequestNetworkProxy(screen) {
			{
				handler = screen.getDefaultNetworkHandler();
			}
		}.onTaskResult(null, new org.json.JSONObject(json));
		TestSupport.settle();
	}

	@Test
	public void replyEnvelopeCodesReachTheUser() throws Exception {
		TestSupport.login();
		String login = PrefsUtils.getCircleStringOrEmpty(app(), "loginJsonInfo");
		// The cached login JSON has its token replaced by "expired" and the user is reloaded from
		// cache, so the settings screen's first request goes out with a stale token.
		PrefsUtils.putCircleString(app(), "loginJsonInfo", login.replace(MyApplication.getInstance().userInfo.token, "expired"));
		MyApplication.getInstance().loadUserFromCache();
		SystemSettingActivity screen = TestSupport.start(SystemSettingActivity.class, null);
		// the server refuses the stale token with 1006: the downline dialog asks to log in again
		Dialog downline = ShadowDialog.getLatestDialog();
		assertNotNull(downline);
		assertNotNull(find(downline.getWindow().getDecorView(), "您的账号登录已过期，请重新登录"));
		// The expired login also broadcasts CLOSEFORCECOMMENTACTIVITY, so a rating screen that may
		// be open is closed as well.
		assertTrue(broadcast("CLOSEFORCECOMMENTACTIVITY"));

		// error_code 1000 must surface as the login-expired toast, while a return_string that is
		// not JSON must surface as the server-failure toast.
		reply(screen, "{\"error_code\":1000}");
		assertEquals("登录已经过期，请重新登录～", ShadowToast.getTextOfLatestToast());
		reply(screen, "{\"return_string\":\"not json format\"}");
		assertEquals("服务器故障，请稍后重试～", ShadowToast.getTextOfLatestToast());
	}

	/** The patch list is fetched from the patch host and the patch it names is handed to the patch manager. */
	@Test
	public void hotPatchListIsFetchedAndItsPatchKept() {
		int mark = TestSupport.mark();
		runService(PatchService.class, new Intent().putExtra("flag", 0));
		// An extra settle lets the second download, for the patch named in the list, finish before
		// the requests are read.
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// The list's path carries the app's version 4.1.7; the patch it names must be fetched and
		// saved under apatch in the files folder.
		assertTrue(sent, sent.contains("GET /patch/patch-student-4.1.7.json"));
		assertTrue(sent, sent.contains("GET /patch/fix1.apatch"));
		assertTrue(new java.io.File(app().getFilesDir(), "apatch/fix1.apatch").exists());
	}

	@Test
	public void aFailedLogUploadKeepsTheLogForTheNextTry() throws Exception {
		// a file holds the bucket folder's name, so the stand-in's upload fails as a refused one would
		java.io.File bucket = new java.io.File(app().getFilesDir(), "oss/app-log.sample.example/sample-app-log");
		// A plain file is made where the upload's folder path would start, so nothing can be
		// written beneath it; both calls must return true, which needs a fresh files folder.
		assertTrue(bucket.getParentFile().mkdirs() && bucket.createNewFile());
		for (int i = 0; i < 20; i++) StaticLogUtils.logPageEvent(app(), "user_center_setup", "about_click");
		StaticLogUtils.uploadLogFileIfReady(app());
		// The service is started with the intent uploadLogFileIfReady queued, taken straight from
		// Robolectric's queue.
		runService(LogUploadService.class, shadowOf(app()).getNextStartedService());
		// Waits, up to ten settles, for the service to record a stop, then settles once more so
		// its cleanup has run.
		for (int i = 0; i < 10 && shadowOf(app()).getNextStoppedService() == null; i++) TestSupport.settle();
		TestSupport.settle();
		// The path of the current log is kept in the LOG_FILE_PATH preference; a failed upload
		// must leave that file with content for the next try.
		java.io.File log = new java.io.File(PrefsUtils.getCircleStringOrEmpty(app(), "LOG_FILE_PATH"));
		assertTrue(log.length() > 0);
	}

	/** A request the server refuses says that the server could not be reached. */
	@Test
	public void aRefusedRequestSaysTheServerCouldNotBeReached() throws Exception {
		TestSupport.server();
		String host = System.getProperty("urlconfig.api_host");
		int port;
		// A server socket is bound to a free port and closed at once, so nothing listens there and
		// a connection to it is refused.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// The API host is pointed at the closed port only while the screen starts; finally puts
		// the old value back even if start throws, so later tests reach the server again.
		System.setProperty("urlconfig.api_host", "http://127.0.0.1:" + port);
		try {
			TestSupport.start(SystemSettingActivity.class, null);
		} finally {
			System.setProperty("urlconfig.api_host", host);
		}
		// The refused connection must be reported with the could-not-connect toast.
		assertTrue(ShadowToast.showedToast("连接到服务器失败~"));
	}
}
