// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.galravo.enjoystudy.widget.MPChart.lib.components.Legend;
import com.galravo.enjoystudy.widget.MPChart.lib.components.MarkerView;
import com.galravo.enjoystudy.widget.MPChart.lib.components.XAxis;
import com.galravo.enjoystudy.widget.MPChart.lib.components.YAxis;
import com.galravo.enjoystudy.widget.MPChart.lib.data.Entry;
import com.galravo.enjoystudy.widget.MPChart.lib.data.LineData;
import com.galravo.enjoystudy.widget.MPChart.lib.data.LineDataSet;
import com.galravo.enjoystudy.widget.MPChart.lib.highlight.Highlight;
import com.galravo.enjoystudy.widget.MPChart.lib.listener.OnChartGestureListener;
import com.galravo.enjoystudy.widget.MPChart.lib.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Keeps the data it is given and draws each data set as a line over the full x range, with the
 * left axis' range and grid, and the marker view over the highlighted value. Touch gestures are
 * not handled.
 */
public class LineChart extends ViewGroup {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stored only: nothing here calls it, whereas MPAndroidChart reports drags, taps and zooms to
	 * it.
	 */
	private OnChartGestureListener gestureListener;
	private OnChartValueSelectedListener selectionListener;
	private MarkerView markerView;
	private LineData data;
	private Highlight highlight;
	/**
	 * The description and both no-data texts are kept but never drawn; MPAndroidChart draws them,
	 * the no-data text when there is no data.
	 */
	private String description = "";
	private String noDataText = "";
	private String noDataTextDescription = "";
	/**
	 * Kept but unused: no grid background is filled, unlike MPAndroidChart.
	 */
	private boolean drawGridBackground = true;
	private boolean dragDecelerationEnabled = true;
	private boolean touchEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleXEnabled = true;
	private boolean scaleYEnabled = true;
	private boolean pinchZoom;

	public LineChart(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setOnChartGestureListener(OnChartGestureListener l) {
		gestureListener = l;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		selectionListener = l;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDragDecelerationEnabled(boolean enabled) {
		dragDecelerationEnabled = enabled;
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleXEnabled = enabled;
		scaleYEnabled = enabled;
	}

	public void setScaleXEnabled(boolean enabled) {
		scaleXEnabled = enabled;
	}

	public void setScaleYEnabled(boolean enabled) {
		scaleYEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setMarkerView(MarkerView v) {
		markerView = v;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public LineData getData() {
		return data;
	}

	public void setData(LineData data) {
		this.data = data;
		highlight = null;
		invalidate();
	}

	/** Highlights the entry at xIndex of the given data set and reports it; an unknown index clears it. */
	public void highlightValue(int xIndex, int dataSetIndex) {
		Entry entry = findEntry(xIndex, dataSetIndex);
		highlight = entry == null ? null : new Highlight(xIndex, dataSetIndex);
		if (selectionListener != null) {
			if (entry == null) {
				selectionListener.onNothingSelected();
			} else {
				selectionListener.onValueSelected(entry, dataSetIndex, highlight);
			}
		}
		invalidate();
	}

	/** The whole x range is always visible. */
	public int getLowestVisibleXIndex() {
		return 0;
	}

	public int getHighestVisibleXIndex() {
		return data == null || data.xVals.isEmpty() ? 0 : data.xVals.size() - 1;
	}

	private Entry findEntry(int xIndex, int dataSetIndex) {
		if (data == null || dataSetIndex < 0 || dataSetIndex >= data.dataSets.size()) {
			return null;
		}
		for (Entry e : data.dataSets.get(dataSetIndex).yVals) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float left = getPaddingLeft() + 8 * density;
		float right = getWidth() - getPaddingRight() - 8 * density;
		float top = getPaddingTop() + 8 * density;
		float bottom = getHeight() - getPaddingBottom() - 8 * density;
		if (data == null || right <= left || bottom <= top) {
			return;
		}
		float[] range = yRange();
		int xCount = Math.max(2, data.xVals.size());
		paint.setStyle(Paint.Style.STROKE);
		if (axisLeft.enabled && axisLeft.drawGridLines) {
			paint.setColor(axisLeft.gridColor);
			paint.setStrokeWidth(axisLeft.gridLineWidth * density);
			// Always five lines at quarter steps of the height, not at the rounded label values
			// MPAndroidChart uses.
			for (int i = 0; i <= 4; i++) {
				float y = top + (bottom - top) * i / 4;
				canvas.drawLine(left, y, right, y, paint);
			}
		}
		if (xAxis.enabled) {
			paint.setColor(xAxis.axisLineColor);
			paint.setStrokeWidth(xAxis.axisLineWidth * density);
			// Any position but BOTTOM, BOTH_SIDED included, draws one line at the top;
			// MPAndroidChart draws both sides for BOTH_SIDED.
			float y = xAxis.position == XAxis.XAxisPosition.BOTTOM ? bottom : top;
			canvas.drawLine(left, y, right, y, paint);
		}
		for (int s = 0; s < data.dataSets.size(); s++) {
			LineDataSet set = data.dataSets.get(s);
			Path path = new Path();
			List<Entry> entries = set.yVals;
			for (int i = 0; i < entries.size(); i++) {
				float x = xPos(entries.get(i), xCount, left, right);
				float y = yPos(entries.get(i), range, top, bottom);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.color);
			paint.setStrokeWidth(set.lineWidth * density);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.circleColor);
			for (Entry e : entries) {
				canvas.drawCircle(xPos(e, xCount, left, right), yPos(e, range, top, bottom), set.circleSize * density, paint);
			}
			if (highlight != null && highlight.getDataSetIndex() == s && set.highlightEnabled) {
				Entry e = findEntry(highlight.getXIndex(), s);
				float x = xPos(e, xCount, left, right);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(set.highLightColor);
				// Only the vertical highlight line is drawn; drawHorizontalHighlightIndicator is
				// ignored, unlike MPAndroidChart.
				canvas.drawLine(x, top, x, bottom, paint);
				drawMarker(canvas, e, x, yPos(e, range, top, bottom));
			}
		}
	}

	private void drawMarker(Canvas canvas, Entry e, float x, float y) {
		if (markerView == null) {
			return;
		}
		markerView.refreshContent(e, highlight);
		markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
		canvas.save();
		canvas.translate(x - markerView.getMeasuredWidth() / 2f, y - markerView.getMeasuredHeight());
		markerView.draw(canvas);
		canvas.restore();
	}

	// The left axis' set minimum and maximum, else the data's range (from 0 when startAtZero).
	private float[] yRange() {
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : data.dataSets) {
			for (Entry e : set.yVals) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		if (axisLeft.startAtZero) {
			min = Math.min(0, min);
		}
		if (axisLeft.axisMin != null) {
			min = axisLeft.axisMin;
		}
		if (axisLeft.axisMax != null) {
			max = axisLeft.axisMax;
		}
		if (max <= min) {
			max = min + 1;
		}
		return new float[] {min, max};
	}

	private static float xPos(Entry e, int xCount, float left, float right) {
		return left + (right - left) * e.getXIndex() / (xCount - 1);
	}

	private static float yPos(Entry e, float[] range, float top, float bottom) {
		return bottom - (bottom - top) * (e.getVal() - range[0]) / (range[1] - range[0]);
	}
}
