package unnamed;

import android.content.Context;
import android.os.Handler;

import com.galravo.enjoystudy.base.MyApplication;

import org.json.JSONObject;

/**
 * The API secret that SimpleHttpClient puts into signed requests. It is kept with its expiry in
 * the "secret" preferences (PrefsUtils.saveSecretInfo) as {"value":..,"expired_time_stamp":..};
 * an expiry of 0 never runs out.
 */
public class SecretManager {

	private static final String TAG = "SecretManager";

	// the secret to fall back on; none until one has been received
	public static String defaultKey;

	public static String currentKey;

	private static long expiredTime;

	public static synchronized void loadSecret() {
		if (currentKey != null)
			return;
		try {
			String info = PrefsUtils.getSecretInfo(MyApplication.getInstance());
			if (!StringUtil.isEmpty(info)) {
				JSONObject jo = new JSONObject(info);
				currentKey = jo.optString("value", null);
				expiredTime = jo.optLong("expired_time_stamp");
			}
		} catch (Exception e) {
			LogUtil2.error(TAG, "loadSecret: " + e);
		}
		if (currentKey == null)
			currentKey = defaultKey;
	}

	public static synchronized void saveSecret(String key, long expiredTimeStamp) {
		currentKey = key;
		expiredTime = expiredTimeStamp;
		try {
			JSONObject jo = new JSONObject();
			jo.put("value", key);
			jo.put("expired_time_stamp", expiredTimeStamp);
			PrefsUtils.saveSecretInfo(MyApplication.getInstance(), jo.toString());
		} catch (Exception e) {
			LogUtil2.error(TAG, "saveSecret: " + e);
		}
	}

	/**
	 * 0: the key is fine; 2: the saved key has run out, so a new one is fetched and the request
	 * sent again.
	 */
	public static int checkKeyError(JSONObject reply) {
		if (expiredTime > 0 && System.currentTimeMillis() > expiredTime)
			return 2;
		return 0;
	}

	/**
	 * Fetches a new secret. The renewal request is not known, so the reply says the request
	 * failed, and the caller keeps the key it has.
	 */
	public static JSONObject requestNewSecret(Context context) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("success", false);
			reply.put("request_exception", true);
		} catch (Exception e) {
		}
		LogUtil2.warn(TAG, "no secret renewal request");
		return reply;
	}

	// renews on a worker thread; handler, when given, gets message 0 on success, 1 otherwise
	public static void refreshSecretAsync(final Context context, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = requestNewSecret(context);
				boolean ok = reply != null && reply.optBoolean("success") && !reply.optBoolean("request_exception");
				if (ok) {
					JSONObject data = reply.optJSONObject("data");
					if (data != null)
						saveSecret(data.optString("value"), data.optLong("expired_time_stamp"));
				}
				if (handler != null)
					handler.sendEmptyMessage(ok ? 0 : 1);
			}
		}).start();
	}
}
