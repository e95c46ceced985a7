/*
 * Puts one padded TextView, white on orange at 10 sp, inside a chart MarkerView and rewrites its
 * text for each highlighted entry.
 */
package com.galravo.enjoystudy.widget.MPChart;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.galravo.enjoystudy.widget.MPChart.lib.charts.LineChart;
import com.galravo.enjoystudy.widget.MPChart.lib.components.MarkerView;
import com.galravo.enjoystudy.widget.MPChart.lib.data.Entry;
import com.galravo.enjoystudy.widget.MPChart.lib.highlight.Highlight;

/**
 * Marker over the highlighted point of the teacher's class-hour chart: shows the entry's attached
 * text (the hours), or its value when it has none.
 */
public class MyMarkerView extends MarkerView {
	private final LineChart chart;
	private final TextView contentView;

	public MyMarkerView(Context context, int layoutResource, LineChart chart) {
		super(context, layoutResource);
		this.chart = chart;
		contentView = new TextView(context);
		contentView.setTextColor(Color.WHITE);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		contentView.setGravity(Gravity.CENTER);
		contentView.setBackgroundColor(0xffff5d0c);
		// 4 dp at the sides and half that above and below, e.g. 8 px and 4 px at density 2.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		contentView.setPadding(pad, pad / 2, pad, pad / 2);
		addView(contentView);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		Object data = e.getData();
		// Attached data of any type wins and is shown through toString; only entries without data
		// show their value.
		contentView.setText(data != null ? data.toString() : String.valueOf(e.getVal()));
	}
}
