// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.highlight;

/** Which value is highlighted: x index and data set index. */
public class Highlight {
	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}
}
