package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Builds the extras of a thumbnail-to-full-view transition: the thumbnail's screen rectangle and
 * the bitmap, which is kept in memory for the next screen and also written to a file in the
 * background (TransitionHelper waits on its lock until the file is ready).
 */
public class TransitionBundleHelper {

	public static Bundle createBundle(Activity activity, View fromView, Bitmap bitmap) {
		Bundle bundle = new Bundle();
		int[] location = new int[2];
		fromView.getLocationOnScreen(location);
		bundle.putInt(TransitionData.EXTRA_LEFT, location[0]);
		bundle.putInt(TransitionData.EXTRA_TOP, location[1]);
		bundle.putInt(TransitionData.EXTRA_WIDTH, fromView.getWidth());
		bundle.putInt(TransitionData.EXTRA_HEIGHT, fromView.getHeight());
		if (bitmap != null) {
			final File file = new File(activity.getCacheDir(), "transition_image.png");
			bundle.putString(TransitionData.EXTRA_IMAGE_FILE, file.getAbsolutePath());
			TransitionHelper.cachedBitmap = new WeakReference<Bitmap>(bitmap);
			synchronized (TransitionHelper.lock) {
				TransitionHelper.bitmapReady = false;
			}
			saveInBackground(bitmap, file);
		}
		return bundle;
	}

	private static void saveInBackground(final Bitmap bitmap, final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					// Set even on failure, so a waiting screen does not wait forever.
					synchronized (TransitionHelper.lock) {
						TransitionHelper.bitmapReady = true;
						TransitionHelper.lock.notifyAll();
					}
				}
			}
		}).start();
	}
}
