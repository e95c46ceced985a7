/*
 * Animates a TextView's text from 0 up to a stored target number. withNumber, setDuration and
 * setFloatFormat only store values, and start builds a fresh ValueAnimator from them, so they must
 * be set before start to take effect. Each animation frame passes its value through show, which
 * formats it.
 */
package com.galravo.enjoystudy.widget.RiseNumberTextView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * TextView that counts up from 0 to the number given to withNumber when start() is called.
 * Whole numbers are shown as integers unless a float format is set.
 */
public class RiseNumberTextView extends TextView {

    private float number;
    /**
     * Milliseconds, read by the next start call.
     */
    private long duration = 1000;
    private DecimalFormat floatFormat;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void withNumber(float number) {
        this.number = number;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFloatFormat(DecimalFormat format) {
        this.floatFormat = format;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public void start() {
        // A second start while one is running is ignored, so the current count is not restarted.
        if (isRunning()) return;
        animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((Float) animation.getAnimatedValue());
            }
        });
        // Shows 0 at once, before the first animation frame arrives.
        show(0);
        animator.start();
    }

    private void show(float value) {
        // Without a format the value is cast to int, which truncates: 2.9 is shown as 2.
        setText(floatFormat != null ? floatFormat.format(value) : String.valueOf((int) value));
    }
}
