package unnamed;

import com.galravo.enjoystudy.widget.spinnerwheel.AbstractWheel;

/**
 * Told when an item of a wheel is tapped.
 */
public interface OnWheelClickListener {
	void onItemClick(AbstractWheel wheel, int itemIndex);
}
