package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent search words, newest first, kept per cache key as a JSON array in shared preferences.
 */
public class SearchHistoryCache {

	private static final String PREFS_NAME = "search_history";

	// Older words fall off once the list is full.
	private static final int MAX_COUNT = 10;

	/**
	 * Never null; empty when nothing is stored or the stored text cannot be read.
	 */
	public static List<String> getSearchHistory(Activity activity, String key) {
		List<String> words = new ArrayList<String>();
		String stored = activity.getSharedPreferences(PREFS_NAME, 0).getString(key, null);
		if (TextUtils.isEmpty(stored)) {
			return words;
		}
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				words.add(array.optString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return words;
	}

	/**
	 * Puts word first. A word already in the list moves to the front instead of repeating, and
	 * an empty word is not saved.
	 */
	public static void saveSearchHistory(Activity activity, String word, String key) {
		if (TextUtils.isEmpty(word)) {
			return;
		}
		List<String> words = getSearchHistory(activity, key);
		words.remove(word);
		words.add(0, word);
		JSONArray array = new JSONArray();
		for (int i = 0; i < words.size() && i < MAX_COUNT; i++) {
			array.put(words.get(i));
		}
		activity.getSharedPreferences(PREFS_NAME, 0).edit().putString(key, array.toString()).commit();
	}

	public static void clearSearchHistory(Activity activity, String key) {
		SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, 0);
		sp.edit().remove(key).commit();
	}
}
