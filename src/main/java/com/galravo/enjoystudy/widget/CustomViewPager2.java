/*
 * ViewPager that, once a drag turns more horizontal than vertical, reports every further touch
 * event of the gesture as handled while still letting the pager scroll.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * 类的介绍：横向滑动时由ViewPager处理事件，让ViewPager中的ListView上下左右都能滑动
 * 
 */
public class CustomViewPager2 extends ViewPager {
	private boolean mIsNeedToBlockEvent = false;
	private int mInitialMotionX = 0;
	private int mInitialMotionY = 0;


	public CustomViewPager2(Context context) {
		super(context);
	}

	public CustomViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ACTION_DOWN stores the start point and clears the flag; a MOVE whose x distance from that
	 * point exceeds its y distance sets the flag, which then stays set; any other action clears
	 * it. For example, down at (100,100) then a move to (130,110) gives 30 > 10, so the pager
	 * claims the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mIsNeedToBlockEvent = false;
			mInitialMotionX = (int) ev.getX();
			mInitialMotionY = (int) ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
            final float eventX = ev.getX();
            float xDiff = eventX - mInitialMotionX;
            final float eventY = ev.getY();
            float yDiff = eventY - mInitialMotionY;
            if (Math.abs(xDiff) > Math.abs(yDiff)) {
            	mIsNeedToBlockEvent = true;
            }
            break;

		default:
			mIsNeedToBlockEvent = false;
			break;

		}

		// When flagged, the pager still processes the event, but its return value is replaced with
		// true.
		if (mIsNeedToBlockEvent) {
			super.onTouchEvent(ev);
			result = mIsNeedToBlockEvent;
		} else {
			result = super.onTouchEvent(ev);
		}
		return result;
	}
}
