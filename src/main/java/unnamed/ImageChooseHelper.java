package unnamed;

import android.app.Activity;

import com.galravo.enjoystudy.utils.ImageChooserHelper;

import java.util.ArrayList;

/**
 * ImageChooserHelper as the web page uses it: the page picks the mode (1 one image, otherwise
 * several), which opens the chooser, and the result arrives as onChooseOver.
 */
public class ImageChooseHelper extends ImageChooserHelper {

	public interface ChooseListener {
		void onChooseOver(ArrayList<String> paths);

		void onChooseOver(String path);
	}

	public static final int MODE_SINGLE = 1;

	public ImageChooseHelper(Activity activity, boolean cropEnabled, final ChooseListener listener) {
		super(activity, cropEnabled, new ImageChooserCallback() {
			@Override
			public void onImageChosen(String path) {
				listener.onChooseOver(path);
			}

			@Override
			public void onImagesChosen(ArrayList<String> paths) {
				listener.onChooseOver(paths);
			}
		});
	}

	public void setChooseMode(int mode) {
		setMultiSelect(mode != MODE_SINGLE);
		show();
	}
}
