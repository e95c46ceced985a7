// Stand-in for the vendored MPAndroidChart 2.x (called by obfuscated names): a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.components;

/** A y axis; without a set minimum or maximum the range follows the data. */
public class YAxis extends AxisBase {
	public enum YAxisLabelPosition {
		OUTSIDE_CHART, INSIDE_CHART
	}

	public YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
	public Float axisMin;
	public Float axisMax;
	public boolean startAtZero = true;

	/** setPosition */
	public void a(YAxisLabelPosition position) {
		this.position = position;
	}

	/** setEnabled */
	public void b(boolean enabled) {
		this.enabled = enabled;
	}

	/** setAxisMinValue */
	public void d(float min) {
		axisMin = min;
	}

	/** setAxisMaxValue */
	public void e(float max) {
		axisMax = max;
	}

	/** setStartAtZero */
	public void d(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}
}
