/*
 * Scroll view that passes its new vertical offset to one optional listener after each scroll
 * change; the horizontal offset and the old values are not passed on.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position on every scroll change.
 */
public class CustomScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Called after super, so the listener sees the scroll already applied; the int offset
            // reaches it as a float.
            onScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(float scrollY);
    }
}
