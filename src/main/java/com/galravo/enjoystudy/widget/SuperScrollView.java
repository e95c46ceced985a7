/*
 * A ScrollView that forwards touches to an optional GestureDetector and calls a listener once the
 * content is scrolled to its bottom. The touch and scroll paths share mHasObserver. Reaching the
 * bottom sets it, so the listener fires once; each touch down or move clears it, so a later
 * arrival can fire again.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import unnamed.LogUtil2;

public class SuperScrollView extends ScrollView{
	
	protected GestureDetector gestureDetector;
	protected Context mContext;
	protected boolean mHasObserver;
	private int index = 0;
	
	public SuperScrollView(Context context) {
		super(context);
		mContext = context;
	}
	
	public SuperScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public SuperScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scrolling runs first. Returning false afterwards does not stop later events, because
		// dispatchTouchEvent reports every event as handled.
		super.onTouchEvent(event);
		if(gestureDetector != null){
			gestureDetector.onTouchEvent(event);
		}
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mHasObserver = false;
				break;
			case MotionEvent.ACTION_MOVE:
				index ++;
				mHasObserver = false;
			break;
		}
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(index > 0){
				index = 0;
			}
		}

		return false;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View view = getChildAt(0);
		// The bottom is reached when the child's measured height fits within scrollY plus the view
		// height: a 2000-pixel child in an 800-pixel view reaches it at scrollY 1200.
		if (view.getMeasuredHeight() <= getScrollY() + getHeight()) {
		    if(!mHasObserver){
		    	if (mListener != null) {
		    		mHasObserver = true;
		    		LogUtil2.debug("onScrollChanged", "onScrollToBottom");
		    		mListener.onScrollToBottom();
		    	}
		    }
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Always true, so the parent keeps delivering the rest of every gesture to this view.
		return true;
	}

	private ScrollToBottomListener mListener;
	public interface ScrollToBottomListener {
		public void onScrollToBottom();
	}
	
	public void setScrollToBottomListener(
			ScrollToBottomListener scrollToBottomListener) {
		this.mListener = scrollToBottomListener;
	}
}
