/*
 * Wraps the PrefsUtils circle-string calls for reading and writing string values. getString turns
 * an empty result into null, while getStringSafe returns it unchanged. putString returns 1 on
 * success and -1 otherwise, putStringSilently always returns 1, and saveString and saveToken
 * discard putString's result. The synchronized methods lock the class against each other, but
 * getString does not take the lock.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

public class CacheUtils {

	static String TAG="CacheUtil";

	// 缓存地址
	public static final String CACHE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/crazy_teacher/cache/";

	public static String getString(Context context, String key) {
		String result = PrefsUtils.getCircleString(context,key);
		if (TextUtils.isEmpty(result))
			result = null;
		return result;
	}

	public synchronized static String getStringSafe(Context context, String key) {
		return PrefsUtils.getCircleString(context,key);

	}

	public synchronized static long putString(Context context, String key, String value) {
		return PrefsUtils.putCircleString(context,key,value)?1:-1;
	}

	private static long counter=0;

	public synchronized static long putStringSilently(Context context, String key, String value) {

		PrefsUtils.putCircleString(context,key,value);
		return 1;
	}

	// The share-login page stores its ids and tokens here, where the application reads them back.
	public static void saveString(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void saveToken(Context context, String key, String token) {
		putString(context, key, token);
	}

}
