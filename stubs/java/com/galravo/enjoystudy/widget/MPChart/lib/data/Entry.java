// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.data;

/** One value at an x index, with an optional attached object. */
public class Entry {
	private final float val;
	private final Object data;
	private final int xIndex;

	public Entry(float val, Object data, int xIndex) {
		this.val = val;
		this.data = data;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public Object getData() {
		return data;
	}

	public int getXIndex() {
		return xIndex;
	}

	@Override
	public String toString() {
		return "Entry, xIndex: " + xIndex + " val: " + val;
	}
}
