/*
 * A ScrollView that never intercepts touches aimed at its children, so a gesture that starts
 * inside a child stays with that child; it still scrolls from events that no child consumes.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend2 extends ScrollView {

	public ScrollViewExtend2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewExtend2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend2(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

}
