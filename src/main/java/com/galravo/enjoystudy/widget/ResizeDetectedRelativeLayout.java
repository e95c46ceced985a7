package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that passes every size change on, so screens can tell the keyboard showing
 * (height shrinks) from it hiding (height grows back).
 */
public class ResizeDetectedRelativeLayout extends RelativeLayout {

    private OnResizeListener onResizeListener;

    public ResizeDetectedRelativeLayout(Context context) {
        super(context);
    }

    public ResizeDetectedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            onResizeListener.onResize(w, h, oldw, oldh);
        }
    }

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }
}
