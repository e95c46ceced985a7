/*
 * Strategy interface that adjusts an item's drawable from its wheel state.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.galravo.enjoystudy.widget.ArcWheelView.WheelView;

/**
 * 摇滚轮效果施加接口
 */
public interface WheelItemEffect {
	
	public void apply(Drawable drawable, WheelView.ItemState state);

}
