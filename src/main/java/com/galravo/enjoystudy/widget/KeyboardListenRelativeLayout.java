package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells when the soft keyboard shows or hides, judged from its own height
 * shrinking or growing (the window must resize for the keyboard).
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private OnKeyboardStateChangedListener listener;
    private int maxHeight;
    private boolean keyboardShown;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxHeight = Math.max(maxHeight, h);
        // A drop of more than a quarter of the screen height is taken as the keyboard.
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        boolean shown = maxHeight - h > threshold;
        if (listener == null) return;
        if (oldh == 0) {
            listener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
        } else if (shown != keyboardShown) {
            listener.onKeyboardStateChanged(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
        keyboardShown = shown;
    }

    public interface OnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}
