package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * Positions of views inside the scroll view that holds them, for scrollTo calls.
 */
public class ViewLocationUtil {

	/**
	 * Top of view in the content of its nearest ScrollView ancestor (the sum of the tops up to
	 * it), so scrollTo(x, getViewY(view)) brings the view to the top. Without such an ancestor it
	 * is the top in the root view.
	 */
	public static float getViewY(View view) {
		float y = view.getTop();
		ViewParent parent = view.getParent();
		while (parent instanceof View && !(parent instanceof ScrollView)) {
			y += ((View) parent).getTop();
			parent = parent.getParent();
		}
		return y;
	}

	public static float getLocationY(ViewGroup viewGroup) {
		return getViewY(viewGroup);
	}
}
