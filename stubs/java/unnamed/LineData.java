// Stand-in for the vendored MPAndroidChart 2.x (called by obfuscated names): a plain line chart view.
package unnamed;

import java.util.List;

/** x labels and the data sets of a line chart. */
public class LineData {
	public final List<String> xVals;
	public final List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}
}
