// Stand-in for the vendored MPAndroidChart 2.x (called by obfuscated names): a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.components;

import android.graphics.Color;

/** Settings shared by both axes; names as the app calls them, meaning in the comments. */
public abstract class AxisBase {
	public int gridColor = Color.GRAY;
	public float gridLineWidth = 1f;
	public boolean drawGridLines = true;
	public int axisLineColor = Color.GRAY;
	public float axisLineWidth = 1f;
	public float textSizeDp = 10f;
	public int textColor = Color.BLACK;
	public boolean drawLabels = true;
	public boolean enabled = true;

	/** setGridColor */
	public void b(int color) {
		gridColor = color;
	}

	/** setGridLineWidth */
	public void a(float width) {
		gridLineWidth = width;
	}

	/** setDrawGridLines */
	public void a(boolean enabled) {
		drawGridLines = enabled;
	}

	/** setAxisLineColor */
	public void a(int color) {
		axisLineColor = color;
	}

	/** setAxisLineWidth */
	public void b(float width) {
		axisLineWidth = width;
	}

	/** setTextSize, in dp */
	public void c(float sizeDp) {
		textSizeDp = sizeDp;
	}

	/** setTextColor */
	public void c(int color) {
		textColor = color;
	}

	/** setDrawLabels */
	public void c(boolean enabled) {
		drawLabels = enabled;
	}
}
