/*
 * Tries the direct routes first: a file Uri's own path, a document Uri resolved by its provider
 * authority, or a _data query on a plain content Uri. When none of these yields a path, the
 * content is copied into the cache directory and that copy's path is returned.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds a file path for a picked image's Uri when the plain _data query gave none (document Uris).
 */
public class UriPathUtils {

	public static String getPathFromUri(Context context, Uri uri) {
		// A null Uri returns null before any copy is tried.
		if (uri == null) {
			return null;
		}
		String path = null;
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		} else if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/x.jpg" lies on the primary external storage.
				String[] split = docId.split(":", 2);
				// Only the primary volume is mapped; other volume ids fall through to the copy.
				if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// A numeric id is mapped to a row of public downloads, which is then queried
					// for _data.
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					path = queryData(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					// Newer ids are not numbers; the copy below still gives a path.
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:42" is row 42 of the media table of that type.
				String[] split = docId.split(":", 2);
				Uri contentUri = null;
				// Any other type leaves contentUri null, so no query is made.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// An id without ':' splits into one element, so it is skipped here.
				if (contentUri != null && split.length == 2) {
					path = queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = queryData(context, uri, null, null);
		}
		if (path == null) {
			// No file behind the Uri (or none readable): a copy in the cache gives the caller a path to decode.
			path = copyToCache(context, uri);
		}
		return path;
	}

	private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Returns the first row's _data. The result is null when there is no row, the
				// cursor is null, or the query or column lookup throws, since every exception is
				// logged and swallowed.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			LogUtil2.warn("UriPathUtils", "no path for " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The name holds the current millis, so each fallback leaves a new file in the cache,
			// and this class never deletes it.
			File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports end of stream (-1).
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtil2.warn("UriPathUtils", "cannot read " + uri + ": " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
