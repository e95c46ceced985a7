/*
 * Keeps decoded bitmaps in memory, keyed by file path, in one shared LRU cache whose budget and
 * entry sizes are both counted in kilobytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Chat images already decoded, by file path; an eighth of the heap at most.
 */
public class BitmapCache {
	private static BitmapCache instance;
	private final LruCache<String, Bitmap> cache;

	private BitmapCache() {
		// A 64 MB heap gives 65536 / 8 = 8192 KB of budget.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Must use the same unit as maxKb; a bitmap under 1 KB counts as 0.
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap get(String path) {
		return path == null ? null : cache.get(path);
	}

	public Bitmap getBitmap(String path) {
		return get(path);
	}

	public void putBitmap(String path, Bitmap bitmap) {
		// LruCache rejects null keys and values, so these are skipped.
		if (path != null && bitmap != null) {
			cache.put(path, bitmap);
		}
	}
}
