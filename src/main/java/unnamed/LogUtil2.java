/*
 * Thin wrappers over android.util.Log, one for each level, each taking its own tag.
 */
package unnamed;

import android.util.Log;

public class LogUtil2 {

	public static void verbose(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it is logged.
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logException(String tag, String msg, Exception e) {
		Log.e(tag, String.valueOf(msg), e);
	}
}
