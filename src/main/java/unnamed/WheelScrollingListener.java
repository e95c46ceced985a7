package unnamed;

import com.galravo.enjoystudy.widget.spinnerwheel.AbstractWheel;

/**
 * Told when a drag of a wheel starts, moves and ends (after it has settled on an item).
 */
public interface WheelScrollingListener {
	void onScrollingStarted(AbstractWheel wheel);

	/** oldValue is the current item when the move happened. */
	void onScrolling(AbstractWheel wheel, int oldValue);

	void onScrollingFinished(AbstractWheel wheel);
}
