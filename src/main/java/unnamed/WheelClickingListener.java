package unnamed;

import com.galravo.enjoystudy.widget.spinnerwheel.AbstractWheel;

/**
 * Told when an item of a wheel is tapped (the form TeacherListNewActivity registers).
 */
public interface WheelClickingListener {
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
