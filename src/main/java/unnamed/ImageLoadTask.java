package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.easemob.util.ImageUtils;

import java.io.File;

/**
 * Loads a chat image row's picture: the thumbnail file if there is one, else the full image scaled
 * down, and keeps it in BitmapCache under the thumbnail path so the next bind shows it at once.
 * Params: thumbnail path, full image path, remote dir, chat type, ImageView, activity, message.
 */
public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
	private static final int THUMB_SIZE = 240;

	private String thumbPath;
	private ImageView imageView;
	private Activity activity;

	@Override
	protected Bitmap doInBackground(Object... params) {
		thumbPath = (String) params[0];
		String fullPath = (String) params[1];
		imageView = (ImageView) params[4];
		activity = (Activity) params[5];
		String source = null;
		if (thumbPath != null && new File(thumbPath).exists()) {
			source = thumbPath;
		} else if (fullPath != null && new File(fullPath).exists()) {
			source = fullPath;
		}
		return source == null ? null : ImageUtils.decodeScaleImage(source, THUMB_SIZE, THUMB_SIZE);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null || activity.isFinishing()) {
			return;
		}
		BitmapCache.getInstance().putBitmap(thumbPath, bitmap);
		ChatUtils.fitImageToView(imageView, bitmap);
	}
}
