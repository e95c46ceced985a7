package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Remembers which teachers and contacts the user has followed on this device, so the
 * "followed" explanation dialog is shown only the first time.
 */
public class AttentionStore {

	private static final String PREFS_NAME = "attention_store";

	/**
	 * Returns whether id was already recorded, and records it. A first call for an id therefore
	 * returns false and every later call true.
	 */
	public static boolean isAttended(Activity activity, String id) {
		SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, 0);
		if (sp.getBoolean(id, false)) {
			return true;
		}
		sp.edit().putBoolean(id, true).commit();
		return false;
	}
}
