/*
 * A ViewPager that, whenever its own intercept logic claims a gesture, tells the attached
 * SwipeRefreshLayout and its own ancestors to stop intercepting, so horizontal paging is not cut
 * off by pull-to-refresh; until setSwipeRefreshLayout is called it acts as a plain ViewPager.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 
 *ViewPager拦截触摸事件时，通过SwipeRefreshLayout.requestDisallowInterceptTouchEvent(true)
 *屏蔽下拉刷新对左右滑动的拦截
 */
public class RefreshDisableScrollViewPager extends ViewPager {

	private boolean isCanScroll = false;
    public RefreshDisableScrollViewPager(Context context) {
        super(context);
    }

    public RefreshDisableScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setScanScroll(boolean isCanScroll){
        this.isCanScroll=isCanScroll;
    }
    

	private SwipeRefreshLayout mSrl;

	public void setSwipeRefreshLayout(SwipeRefreshLayout srl) {
		mSrl = srl;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean in = super.onInterceptTouchEvent(ev);

		// Only a claimed gesture triggers this, and the disallow flags hold until the next
		// ACTION_DOWN resets them.
		if (in && mSrl != null) {
			mSrl.requestDisallowInterceptTouchEvent(true);
			this.requestDisallowInterceptTouchEvent(true);
		}

		return in;
	}
}
