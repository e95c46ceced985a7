package unnamed;

import android.util.Log;

// one-argument debug log under a fixed tag
public class LogUtil {

	private static final String TAG = "LogUtil";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
