package unnamed;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's name for a disk LRU cache; a thin wrapper over com.jakewharton:disklrucache.
 */
public class DiskCache {

	private final DiskLruCache cache;

	private DiskCache(DiskLruCache cache) {
		this.cache = cache;
	}

	public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
	}

	/** Null while another edit of the same key is in progress. */
	public Editor edit(String key) throws IOException {
		DiskLruCache.Editor editor = cache.edit(key);
		return editor == null ? null : new Editor(editor);
	}

	/** Null when the key has no committed entry. */
	public Snapshot get(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = cache.get(key);
		return snapshot == null ? null : new Snapshot(snapshot);
	}

	public void flush() throws IOException {
		cache.flush();
	}

	/** Closes the cache and removes every file in its directory. */
	public void delete() throws IOException {
		cache.delete();
	}

	public static class Editor {
		private final DiskLruCache.Editor editor;

		Editor(DiskLruCache.Editor editor) {
			this.editor = editor;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return editor.newOutputStream(index);
		}

		public void commit() throws IOException {
			editor.commit();
		}

		public void abort() throws IOException {
			editor.abort();
		}
	}

	public static class Snapshot {
		private final DiskLruCache.Snapshot snapshot;

		Snapshot(DiskLruCache.Snapshot snapshot) {
			this.snapshot = snapshot;
		}

		public InputStream getInputStream(int index) {
			return snapshot.getInputStream(index);
		}
	}
}
