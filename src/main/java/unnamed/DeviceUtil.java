package unnamed;

import android.os.Build;

/**
 * Device checks for screen chrome.
 */
public class DeviceUtil {

	/**
	 * Android 3.0 and later have no guaranteed hardware back key, so the screen draws its own.
	 */
	public static boolean needsBackButton() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
