// Stand-in for the vendored MPAndroidChart 2.x (called by obfuscated names): a plain line chart view.
package com.galravo.enjoystudy.widget.MPChart.lib.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {
	/** onChartGestureStart */
	void a(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

	/** onChartGestureEnd */
	void b(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

	/** onChartLongPressed */
	void a(MotionEvent me);

	/** onChartDoubleTapped */
	void b(MotionEvent me);

	/** onChartSingleTapped */
	void c(MotionEvent me);

	/** onChartFling */
	void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

	/** onChartScale */
	void a(MotionEvent me, float scaleX, float scaleY);

	/** onChartTranslate */
	void b(MotionEvent me, float dX, float dY);
}
