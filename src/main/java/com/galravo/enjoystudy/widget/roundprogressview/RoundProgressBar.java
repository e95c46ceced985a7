/*
 * Draws a background ring and over it an arc whose sweep is progress / max of 360 degrees, clamped
 * to a full circle. Both paints share one stroke width, and each setter redraws the view.
 */
package com.galravo.enjoystudy.widget.roundprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top in proportion to progress / max. The default max of 5
 * fits a score ring; percentage rings call setMax(100).
 */
public class RoundProgressBar extends View {

    private float max = 5;
    private float progress;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp converted to pixels.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(0xFFE6E6E6);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF3A7BD5);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = backPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // The ring uses the largest centred square, inset by half the stroke so the stroke's outer
        // edge stays inside the view.
        oval.set(half + (getWidth() - size) / 2, half + (getHeight() - size) / 2,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // Progress 3 with max 5 gives 216 degrees. Progress above max fills the ring, and a max of
        // 0 or below draws no arc.
        float sweep = max <= 0 ? 0 : 360 * Math.max(0, Math.min(1, progress / max));
        // A start angle of -90 is the top, since canvas angle 0 points right.
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
    }
}
