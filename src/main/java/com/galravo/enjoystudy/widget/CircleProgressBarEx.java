/*
 * Progress ring: setPercent clamps the value and draws it at once. playAnimation runs a one-second
 * ValueAnimator from 0 up to the stored percent and writes each frame into drawnPercent. onDraw
 * reads only drawnPercent, so the ring shows whichever of the two wrote it last.
 */
package com.galravo.enjoystudy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring filled to a percent (0 to 1) with a text in its middle; playAnimation fills the ring from
 * empty to the percent.
 */
public class CircleProgressBarEx extends View {

    private float percent;
    /**
     * The fill actually drawn; it differs from percent only while an animation runs.
     */
    private float drawnPercent;
    private String text = "";
    private ValueAnimator animator;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBarEx(Context context) {
        this(context, null);
    }

    public CircleProgressBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(5 * d);
        backPaint.setColor(0xFFE6E6E6);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(5 * d);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(0xFFFFA200);
        textPaint.setColor(0xFFFFA200);
        textPaint.setTextSize(22 * d);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setPercent(float percent) {
        // Clamped to 0..1, so 1.5 draws a full ring and -0.2 an empty one.
        this.percent = Math.max(0, Math.min(1, percent));
        // The animation is cancelled first so no later frame overwrites the value set below.
        if (isAnimationRunning()) animator.cancel();
        drawnPercent = this.percent;
        invalidate();
    }

    public boolean isAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    public void playAnimation() {
        // A call while an animation runs is ignored; it does not restart with a new percent.
        if (isAnimationRunning()) return;
        // Always starts from 0, so the ring empties and refills even when percent is already
        // drawn.
        animator = ValueAnimator.ofFloat(0, percent);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawnPercent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke stays inside the view; both paints
        // share the 5 dp width.
        float half = backPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // A square of side min(width, height) is centred in the view, so a wide view draws a
        // circle as tall as the view.
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // -90 degrees is 12 o'clock and the sweep runs clockwise; a drawnPercent of 0.25 sweeps 90
        // degrees, to 3 o'clock.
        canvas.drawArc(oval, -90, 360 * drawnPercent, false, ringPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline is moved down by half of ascent plus descent to centre the glyphs
        // vertically: ascent -20 and descent 5 put the baseline 7.5 px below the centre.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
