/*
 * RelativeLayout that accepts a touch only when the optional TouchChecker approves the point where
 * the finger went down, given the layout's width and height; taps outside the accepted area go
 * unhandled.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 绑定事件控制
 */
public class IrregularReleativeLayout extends RelativeLayout {

    public IrregularReleativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IrregularReleativeLayout(Context context) {
		super(context);
	}

	private TouchChecker touchChecker;
	
	public void setTouchChecker(TouchChecker touchChecker) {
		this.touchChecker = touchChecker;
	}
	
	public interface TouchChecker {
		public boolean checkTouch(int x, int y, int w, int h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Only ACTION_DOWN is checked; returning false for it means this layout does not receive
	    // the rest of that gesture.
	    return touchChecker == null || event.getAction() != MotionEvent.ACTION_DOWN
				|| touchChecker.checkTouch((int) event.getX(), (int) event.getY(), getWidth(), getHeight()) ? super.onTouchEvent(event)
				: false;
	}

}
