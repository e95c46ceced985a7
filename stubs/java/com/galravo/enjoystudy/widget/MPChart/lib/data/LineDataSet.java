// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.data;

import android.graphics.Color;

import java.util.List;

/** The entries of one line and how it is drawn. */
public class LineDataSet {
	/**
	 * Only yVals, color, lineWidth, circleColor, circleSize, highlightEnabled and highLightColor
	 * reach this stub's LineChart; cubic lines, fills, value labels and circle holes are never
	 * drawn, unlike MPAndroidChart.
	 */
	public final List<Entry> yVals;
	public final String label;
	public boolean drawCubic;
	public boolean drawFilled;
	public int color = Color.rgb(140, 234, 255);
	public float lineWidth = 1f;
	public int circleColor = Color.rgb(140, 234, 255);
	public float circleSize = 4f;
	public boolean drawValues = true;
	public float valueTextSize = 9f;
	public boolean highlightEnabled = true;
	public int fillAlpha = 85;
	public int highLightColor = Color.rgb(255, 187, 115);
	public boolean drawCircleHole = true;
	public boolean drawHorizontalHighlightIndicator = true;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public void setDrawCubic(boolean enabled) {
		drawCubic = enabled;
	}

	public void setDrawFilled(boolean enabled) {
		drawFilled = enabled;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setCircleSize(float radius) {
		circleSize = radius;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		drawHorizontalHighlightIndicator = enabled;
	}
}
