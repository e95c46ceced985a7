/*
 * A ViewPager subclass whose two constructors each read the device's scaled touch slop into a
 * field; the protected mDragBoundsInPx starts at zero for subclasses to read or set.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

public class MyViewPager extends ViewPager {
	protected int mDragBoundsInPx = 0;
	/**
	 * Distance a touch can move before it counts as scrolling
	 */
	private int mTouchSlop;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
	}
	public MyViewPager(Context context) {
		super(context);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
	}
}
