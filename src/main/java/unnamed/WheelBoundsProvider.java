/*
 * Strategy interface that writes a wheel item's bounds into a caller-supplied Rect.
 */
package unnamed;

import android.graphics.Rect;

import com.galravo.enjoystudy.widget.ArcWheelView.WheelView;

/**
 * 摇滚轮边界计算接口
 */
public interface WheelBoundsProvider {

	void computeBounds(final WheelView.ItemState itemState, Rect bounds);
}
