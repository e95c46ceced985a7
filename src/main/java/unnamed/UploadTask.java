package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Uploads local image files to Qiniu with a token from the app's server, one after another.
 * onAllUploaded gets the keys in the order of the given files; the caller prefixes its host URL.
 * The first failure stops the task and is reported with onUploadFailed.
 */
public class UploadTask {

	public interface UploadCallback {
		void onUploadStart();

		/** One file done. */
		void onUploadSuccess();

		void onAllUploaded(ArrayList<String> keys);

		void onUploadFailed(Uri uri);
	}

	private final Activity activity;
	private final ArrayList<Uri> uris;
	private final UploadCallback callback;
	private final String token;
	private final ArrayList<String> keys = new ArrayList<String>();
	private UploadManager uploadManager;

	public UploadTask(Activity activity, ArrayList<Uri> uris, UploadCallback callback, String token) {
		this.activity = activity;
		this.uris = uris;
		this.callback = callback;
		this.token = token;
	}

	public void upload() {
		keys.clear();
		uploadManager = QiniuConfig.createUploadManager(activity);
		callback.onUploadStart();
		uploadNext(0);
	}

	private void uploadNext(final int index) {
		if (index >= uris.size()) {
			callback.onAllUploaded(new ArrayList<String>(keys));
			return;
		}
		final Uri uri = uris.get(index);
		String key = makeKey(uri, index);
		// The SDK calls back on the main thread.
		uploadManager.put(uri.getPath(), key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info != null && info.isOK()) {
					keys.add(key);
					callback.onUploadSuccess();
					uploadNext(index + 1);
				} else {
					callback.onUploadFailed(uri);
				}
			}
		}, null);
	}

	// A unique name per file: md5 of time, index and path, keeping a .jpg ending.
	private static String makeKey(Uri uri, int index) {
		String seed = System.currentTimeMillis() + "_" + index + "_" + uri;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString() + ".jpg";
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(seed.hashCode()) + ".jpg";
		}
	}
}
