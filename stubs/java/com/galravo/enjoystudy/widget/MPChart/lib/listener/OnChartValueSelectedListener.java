// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.listener;

import com.galravo.enjoystudy.widget.MPChart.lib.data.Entry;
import com.galravo.enjoystudy.widget.MPChart.lib.highlight.Highlight;

public interface OnChartValueSelectedListener {
	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
