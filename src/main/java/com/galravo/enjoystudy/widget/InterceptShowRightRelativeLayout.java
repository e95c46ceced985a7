/*
 * RelativeLayout that takes touch gestures away from its children whenever the listener set by
 * setTouchEvent answers true; without a listener it never intercepts.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptShowRightRelativeLayout extends RelativeLayout {

    InterceptListener mEvent;

    public InterceptShowRightRelativeLayout(Context context) {
        super(context);
    }

    public InterceptShowRightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener is consulted on events routed through this layout, so it can start taking
        // over a gesture midway.
        return (mEvent != null ? mEvent.intercept() : false);

    }

    public void setTouchEvent(InterceptListener event) {
        mEvent = event;
    }

    public interface InterceptListener {
        /**
         * 是否截取事件
         */
        boolean intercept();
    }
}
