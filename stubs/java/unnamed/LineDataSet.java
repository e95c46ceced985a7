// Stand-in for the vendored MPAndroidChart 2.x (called by obfuscated names): a plain line chart view.
package unnamed;

import android.graphics.Color;

import com.galravo.enjoystudy.widget.MPChart.lib.data.Entry;

import java.util.List;

/** The entries of one line and how it is drawn; names as the app calls them, meaning in the comments. */
public class LineDataSet {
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

	/** setDrawCubic */
	public void b(boolean enabled) {
		drawCubic = enabled;
	}

	/** setDrawFilled */
	public void c(boolean enabled) {
		drawFilled = enabled;
	}

	/** setColor */
	public void g(int color) {
		this.color = color;
	}

	/** setLineWidth */
	public void b(float width) {
		lineWidth = width;
	}

	/** setCircleColor */
	public void d(int color) {
		circleColor = color;
	}

	/** setCircleSize */
	public void c(float radius) {
		circleSize = radius;
	}

	/** setDrawValues */
	public void a(boolean enabled) {
		drawValues = enabled;
	}

	/** setValueTextSize */
	public void a(float size) {
		valueTextSize = size;
	}

	/** setHighlightEnabled */
	public void d(boolean enabled) {
		highlightEnabled = enabled;
	}

	/** setFillAlpha */
	public void i(int alpha) {
		fillAlpha = alpha;
	}

	/** setHighLightColor */
	public void h(int color) {
		highLightColor = color;
	}

	/** setDrawCircleHole */
	public void e(boolean enabled) {
		drawCircleHole = enabled;
	}

	/** setDrawHorizontalHighlightIndicator */
	public void f(boolean enabled) {
		drawHorizontalHighlightIndicator = enabled;
	}
}
