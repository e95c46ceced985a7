package unnamed;

import android.content.Context;

/**
 * The application's attachBaseContext hook for loading secondary dex files. This build runs from one class
 * path (Maven, Robolectric), where every class is already loadable, so there is nothing to install.
 */
public class AppAttachHelper {

	public static void attach(Context context) {
		// No secondary dex files exist in this build; all classes are on the class path.
	}
}
