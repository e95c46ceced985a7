package unnamed;

import android.view.View;

/**
 * Holds the tap callback of PhotoView.
 */
public class ViewTapHelper {

	public interface TapListener {
		/** x and y are the tap position in the view. */
		void onTap(View view, float x, float y);
	}
}
