/*
 * Sets a wheel item's bounds to its circle, scaled down as its angle from the selection grows.
 */
package unnamed;

import android.graphics.Rect;

import com.galravo.enjoystudy.widget.ArcWheelView.WheelView;

public class ScaledBoundsCalculator implements WheelBoundsProvider {
	
	@Override
	public void computeBounds(final WheelView.ItemState itemState, Rect bounds) {
		
		// Angle 0 gives 1.12, angle 10 gives 1.15 - 0.14 = 1.01, and from about 18 on the 0.25 cap
		// holds the scale at 0.90.
		final float scale = Math.min(1.12f, 1.15f - Math.min(0.25f, Math.abs(itemState.getAngleFromSelection()) * 0.014f));
		
		final Circle c = itemState.getBounds();
		final float radius = c.getRadius() * scale;
		final float centerX = c.getCenterX();
		final float centerY = c.getCenterY();
		
		bounds.set(
				Math.round(centerX - radius), 
				Math.round(centerY - radius), 
				Math.round(centerX + radius), 
				Math.round(centerY + radius));
	}
}
