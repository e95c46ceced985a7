/*
 * Decodes a bitmap from a file path off the UI thread and reports the start and the end through
 * LoadCallback.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.easemob.util.ImageUtils;

/**
 * Decodes a local image scaled to about the given size off the UI thread.
 */
public class LocalBigImageTask extends AsyncTask<Void, Void, Bitmap> {

	public interface LoadCallback {
		void onLoadStart();

		void onLoadComplete(Bitmap bitmap);
	}

	private final String path;
	private final int width;
	private final int height;
	private final LoadCallback callback;

	public LocalBigImageTask(Activity activity, String path, int width, int height, LoadCallback callback) {
		this.path = path;
		this.width = width;
		this.height = height;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before decoding starts, so the caller can show progress.
		callback.onLoadStart();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return ImageUtils.decodeScaleImage(path, width, height);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Runs on the UI thread and passes on, unchanged, whatever decodeScaleImage returned.
		callback.onLoadComplete(bitmap);
	}
}
