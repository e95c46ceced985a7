/*
 * Fades wheel items by their distance from the selection.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.galravo.enjoystudy.widget.ArcWheelView.WheelView;

public class WheelAlphaEffect implements WheelItemEffect {

	@Override
	public void apply(Drawable drawable, WheelView.ItemState state) {

		// Position 0 gives 255, 0.5 gives (1 - 0.177) * 255 = 209, and 1 or more gives 0 after
		// clamping.
		int alpha = (int) ((1 - Math.pow(Math.abs(state.getRelativePosition()), 2.5)) * 255);

		if (alpha > 255) {
			alpha = 255;
		} else if (alpha < 0) {
			alpha = 0;
		}

		drawable.setAlpha(alpha);
	}

}
