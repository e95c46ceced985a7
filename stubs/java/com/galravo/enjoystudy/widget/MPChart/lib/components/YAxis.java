// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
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

	public void setPosition(YAxisLabelPosition position) {
		this.position = position;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAxisMinValue(float min) {
		axisMin = min;
	}

	public void setAxisMaxValue(float max) {
		axisMax = max;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}
}
