/*
 * Exposes the values as public fields for the receiving screen; the key constants are
 * package-visible so that writer and reader share one spelling.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * The thumbnail rectangle and image file read back from the extras TransitionBundleHelper wrote.
 */
public class TransitionData {
	static final String EXTRA_IMAGE_FILE = "transition_image_file";
	static final String EXTRA_LEFT = "transition_left";
	static final String EXTRA_TOP = "transition_top";
	static final String EXTRA_WIDTH = "transition_width";
	static final String EXTRA_HEIGHT = "transition_height";

	public String imageFilePath;
	public int left;
	public int top;
	public int width;
	public int height;

	public TransitionData(Context context, Bundle bundle) {
		// A null bundle leaves the defaults: a null path and a zero rectangle.
		if (bundle == null) {
			return;
		}
		// The path is null when the bundle was built without a bitmap, and absent int keys read as
		// 0.
		imageFilePath = bundle.getString(EXTRA_IMAGE_FILE);
		left = bundle.getInt(EXTRA_LEFT);
		top = bundle.getInt(EXTRA_TOP);
		width = bundle.getInt(EXTRA_WIDTH);
		height = bundle.getInt(EXTRA_HEIGHT);
	}
}
