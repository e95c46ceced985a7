package unnamed;

import android.content.Context;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue, each shown with format
 * (e.g. "%02d"), or plainly when format is null.
 */
public class NumberWheelAdapter extends WheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumberWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, 0, 0);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) return null;
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
