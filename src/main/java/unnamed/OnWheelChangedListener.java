package unnamed;

import com.galravo.enjoystudy.widget.spinnerwheel.AbstractWheel;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
