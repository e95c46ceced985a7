// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.components;

/** The x axis. */
public class XAxis extends AxisBase {
	public enum XAxisPosition {
		TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
	}

	public XAxisPosition position = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}
}
