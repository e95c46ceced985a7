package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.easemob.util.PathUtil;

import java.io.File;

/**
 * Where chat images are kept: a downloaded image sits in the chat image folder under the last part
 * of its remote path, and an image's thumbnail beside it with "th" before its name.
 */
public class ImageCachePath {

	public static String getImagePath(String remotePath) {
		if (remotePath == null) {
			return null;
		}
		String name = remotePath.substring(remotePath.lastIndexOf('/') + 1);
		return new File(PathUtil.getInstance().getImagePath(), name).getAbsolutePath();
	}

	public static String getThumbnailPath(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		File image = new File(imagePath);
		File dir = image.getParentFile() != null && image.isAbsolute() ? image.getParentFile() : PathUtil.getInstance().getImagePath();
		return new File(dir, "th" + image.getName()).getAbsolutePath();
	}

	/** The file to send when the full image is gone: its thumbnail. */
	public static String resolvePath(String imagePath) {
		return getThumbnailPath(imagePath);
	}

	/** Same as resolvePath, for forwarding. */
	public static String toCachePath(String imagePath) {
		return getThumbnailPath(imagePath);
	}

	/** Lets the gallery find a saved image. */
	public static void refreshGallery(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
		activity.sendBroadcast(intent);
	}
}
