/*
 * Singleton over the chat_platform preferences file with four boolean switches, each read as true
 * when it was never stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat switches kept in the app's preferences; each is on until it is turned off.
 */
public class PlatformConfig {
	private static PlatformConfig instance;
	private final SharedPreferences prefs;

	private PlatformConfig(Context context) {
		prefs = context.getSharedPreferences("chat_platform", Context.MODE_PRIVATE);
	}

	/**
	 * Later calls keep the first instance and ignore their context.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			// Using the application context keeps the singleton from holding a shorter-lived
			// Context.
			instance = new PlatformConfig(context.getApplicationContext());
		}
	}

	public static PlatformConfig getInstance() {
		// Returns null until init has run.
		return instance;
	}

	public boolean isPushEnabled() {
		return prefs.getBoolean("push_enabled", true);
	}

	public boolean isLocationEnabled() {
		return prefs.getBoolean("location_enabled", true);
	}

	public boolean isCameraEnabled() {
		return prefs.getBoolean("camera_enabled", true);
	}

	public boolean isMicEnabled() {
		return prefs.getBoolean("mic_enabled", true);
	}
}
