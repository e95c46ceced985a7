package unnamed;

import android.content.Context;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;

/**
 * Start-up hook for image loading: init builds the app's AsyncImgLoadEngine (memory and disk
 * caches) once the application context exists.
 */
public class ImageLoader {

	private static ImageLoader instance;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void init(Context context) {
		AsyncImgLoadEngine.getInstance();
	}
}
