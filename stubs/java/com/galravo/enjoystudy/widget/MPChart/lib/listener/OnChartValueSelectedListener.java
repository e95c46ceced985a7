// Stand-in for the vendored MPAndroidChart 2.x (called by obfuscated names): a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.listener;

import com.galravo.enjoystudy.widget.MPChart.lib.data.Entry;
import com.galravo.enjoystudy.widget.MPChart.lib.highlight.Highlight;

public interface OnChartValueSelectedListener {
	/** onValueSelected */
	void a(Entry e, int dataSetIndex, Highlight h);

	/** onNothingSelected */
	void a();
}
