/*
 * Static lookups of package, device, storage and task facts, plus a least-common-multiple helper
 * and a window-type setup. Package info, the Android id and running tasks fall back to an empty
 * string, 0, null or false when they are missing, so callers get a value rather than an exception
 * or null where a string is returned.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

// app, device and window facts
public class AppUtils {

	private static PackageInfo packageInfo(Context context) {
		try {
			// Any exception, not just a missing package, turns into null, which the two version
			// getters map to "" and 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing setting gives an empty string instead of null.
		return id != null ? id : "";
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceSerial() {
		return Build.SERIAL;
	}

	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static int getCpuCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// user agent of the web views, as the system gives it
	public static String getUserAgent(Context context) {
		// Reads the http.agent system property; the context is not used, and an unset property
		// gives an empty string.
		return System.getProperty("http.agent", "");
	}

	// least common multiple
	public static long lcm(long a, long b) {
		if (a == 0 || b == 0)
			return 0;
		long x = Math.abs(a), y = Math.abs(b);
		// Euclid's algorithm leaves the greatest common divisor in x: for 4 and 6 it goes (4,6),
		// (6,4), (4,2), (2,0), giving 2.
		while (y != 0) {
			long t = x % y;
			x = y;
			y = t;
		}
		// Dividing before multiplying keeps the product smaller; for 4 and 6 it is 4 / 2 * 6 = 12,
		// and the abs makes lcm(-4, 6) also 12.
		return Math.abs(a / x * b);
	}

	// the class name of the task's top activity, or null
	public static String getTopActivityName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the front task is asked for; from Android 5.0 the system limits this list to the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return null;
		return tasks.get(0).topActivity.getClassName();
	}

	public static boolean isActivityRunning(Context context, Class<?> cls) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 20 tasks are checked, matching the class name against either the top or the base
		// activity.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(20);
		if (tasks == null)
			return false;
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if ((task.topActivity != null && cls.getName().equals(task.topActivity.getClassName()))
					|| (task.baseActivity != null && cls.getName().equals(task.baseActivity.getClassName())))
				return true;
		}
		return false;
	}

	// system dialogs outside an activity: from Android 8 only the overlay type is allowed
	public static void setupSystemWindow(Window window) {
		// Below API 26 the window type is left unchanged.
		if (Build.VERSION.SDK_INT >= 26)
			window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
	}
}
