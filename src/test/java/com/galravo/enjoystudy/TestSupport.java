package com.galravo.enjoystudy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.galravo.enjoystudy.base.MyApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import unnamed.PrefsUtils;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the stand-in server on loopback, screens started as the app starts them. */
public final class TestSupport {
	public static final String PHONE = "13800000001";
	private static StubServer server;
	private static Object dataFor;
	private static final List<EMEventListener> chatListeners = new ArrayList<EMEventListener>();

	private TestSupport() {
	}

	/** The stand-in server, started once per JVM on a free loopback port; UrlConfig is pointed at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			String base = "http://127.0.0.1:" + server.port();
			System.setProperty("urlconfig.api_host", base);
			System.setProperty("urlconfig.web_host", base + "/m/");
			System.setProperty("urlconfig.pay_host", base + "/pay");
			System.setProperty("urlconfig.wap_host", base + "/wap/");
			System.setProperty("urlconfig.patch_host", base + "/patch");
		}
		// each test (a new application) starts from the sample data as shipped
		if (dataFor != RuntimeEnvironment.getApplication()) {
			dataFor = RuntimeEnvironment.getApplication();
			server.reset();
			// screens of earlier tests are never destroyed: their listeners leave the static chat stand-in here
			for (EMEventListener l : chatListeners) EMChatManager.getInstance().unregisterEventListener(l);
			chatListeners.clear();
		}
		return server;
	}

	/** Requests the server received since the mark, as "METHOD path?query body" lines. */
	public static String requestsSince(int mark) {
		return String.join("\n", server().requests.subList(mark, server().requests.size()));
	}

	public static int mark() {
		return server().requests.size();
	}

	/** Creates, starts and resumes the screen, then lets its requests come back. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		server();
		if (intent == null) intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		if (activity instanceof EMEventListener) chatListeners.add((EMEventListener) activity);
		settle();
		return activity;
	}

	/** Runs the main looper while background requests finish and their replies are handled. */
	public static void settle() {
		for (int i = 0; i < 12; i++) {
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	/** The texts of all views shown in the screen's window, one per line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** The activity the given one started last, or null. */
	public static Intent nextStarted(Activity activity) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Logs the sample user in the way LoginFragment keeps a login: the reply under loginJsonInfo. */
	public static void login() {
		String reply = post("/v3/student/user/login", "{\"phone\":\"" + PHONE + "\",\"password\":\"x\",\"pushID\":\"\"}");
		PrefsUtils.putCircleString(RuntimeEnvironment.getApplication(), "loginJsonInfo", reply);
		MyApplication.getInstance().loadUserFromCache();
	}

	/** Saves a checked city, as the city list does, and loads it as the start does, so screens pass hasCheckCity. */
	public static void checkCity() throws Exception {
		JSONObject city = new JSONObject().put("cityID", 1).put("cityName", "北京市");
		PrefsUtils.putCircleString(RuntimeEnvironment.getApplication(), "city_check_cache", city.toString());
		MyApplication.getInstance().loadCurrentCity();
	}

	/** A JSON POST straight to the stand-in server (for setting up state, not for the app's calls). */
	public static String post(String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(body.getBytes("UTF-8"));
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				return out.toString("UTF-8");
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends the broadcast as another app installed on the device would, and lets it arrive. */
	public static void broadcastFromOtherApp(Intent intent) throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0).sendBroadcast(intent);
		settle();
	}

	/** Runs the start as on a device before Android 13 (API 32): the screens it starts register their receivers as there. */
	public static <T> T beforeAndroid13(Callable<T> start) throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		try {
			return start.call();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
