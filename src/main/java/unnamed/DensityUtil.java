/*
 * Converts between dp, sp and pixels using the current display metrics, and reads the screen and
 * status bar sizes.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

	// dp to px, rounded
	public static int dip2px(Context context, double dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	public static float px2sp(Context context, int px) {
		// Not rounded, so callers get a fractional sp value.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static int getScreenWidth(Context context) {
		// The width and height follow the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// read from the system resources, so no context is needed
	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the dimension is absent, and then the height is 0.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
