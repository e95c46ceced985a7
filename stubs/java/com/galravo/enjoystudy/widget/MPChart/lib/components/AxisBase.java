// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.components;

import android.graphics.Color;

/** Settings shared by both axes. */
public abstract class AxisBase {
	/**
	 * This stub's LineChart draws no axis labels and no x-axis grid, so those settings do nothing,
	 * unlike MPAndroidChart.
	 */
	public int gridColor = Color.GRAY;
	public float gridLineWidth = 1f;
	public boolean drawGridLines = true;
	public int axisLineColor = Color.GRAY;
	public float axisLineWidth = 1f;
	public float textSizeDp = 10f;
	public int textColor = Color.BLACK;
	public boolean drawLabels = true;
	public boolean enabled = true;

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setGridLineWidth(float width) {
		gridLineWidth = width;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public void setAxisLineWidth(float width) {
		axisLineWidth = width;
	}

	/** In dp. */
	public void setTextSize(float sizeDp) {
		textSizeDp = sizeDp;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}
}
