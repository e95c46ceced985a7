/*
 * Turns WebView scroll position changes into deltas for a single optional listener. On each scroll
 * change the old position is subtracted from the new one and passed to the listener, and both
 * values are also logged.
 */
package com.galravo.enjoystudy.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class ScrollObservableWebView extends WebView {


    private ScrollListener mOnScrollChangedCallback;

    public ScrollObservableWebView(Context context) {
        super(context);
    }

    public ScrollObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Logs the raw positions, then the computed deltas.
        Log.d("xyz", "xyz  :" + l + ":" + oldl + ":" + t + ":" + oldt);
        Log.d("xyz", "xyz dx :" + (l - oldl) + " dy :" + (t-oldt));

        // With no callback set, scrolling is only logged. Example: a top going from 100 to 140
        // gives dy 40, and scrolling back up gives a negative dy.
        if (mOnScrollChangedCallback != null)
            mOnScrollChangedCallback.onScroll(l - oldl, t-oldt);
    }

    public ScrollListener getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final ScrollListener onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }


    /**
     * dx and dy are new minus old position in pixels, so positive dy means the content scrolled
     * down.
     */
    public interface ScrollListener {
        void onScroll(int dx, int dy);
    }
}
