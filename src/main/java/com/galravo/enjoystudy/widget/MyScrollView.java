package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports when its content leaves the top and when it is back at the top, so a
 * surrounding pull-to-refresh can be allowed only while nothing is scrolled away.
 */
public class MyScrollView extends ScrollView {

    private OnBorderListener onBorderListener;
    private boolean atTop = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBorderListener(OnBorderListener listener) {
        this.onBorderListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean top = t <= 0;
        if (top == atTop) return;
        atTop = top;
        if (onBorderListener == null) return;
        if (top) {
            onBorderListener.onReachTop();
        } else {
            onBorderListener.onLeaveTop();
        }
    }

    public interface OnBorderListener {
        /** The content has scrolled away from the top. */
        void onLeaveTop();

        /** The content is scrolled back to the top. */
        void onReachTop();
    }
}
