// Stand-in for the vendored MPAndroidChart 2.x: a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.galravo.enjoystudy.widget.MPChart.lib.data.Entry;
import com.galravo.enjoystudy.widget.MPChart.lib.highlight.Highlight;

/** A view drawn over the highlighted value; refreshContent fills it for that value. */
public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	public abstract void refreshContent(Entry e, Highlight highlight);
}
