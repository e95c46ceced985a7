// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.listener;

/** Touch handling of a chart; only its gesture kinds are used. */
public abstract class ChartTouchListener {
	public enum ChartGesture {
		NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
	}
}
