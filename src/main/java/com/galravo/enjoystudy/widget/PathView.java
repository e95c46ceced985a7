/*
 * Builds a three-point tick path whenever the size changes, and on each draw cuts from it the
 * leading share given by percentage and strokes that. setPercentage clamps and redraws. The
 * builder from getPathAnimator drives it from 0 to 1 over time.
 */
package com.galravo.enjoystudy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Draws a tick (the loading layout's success mark) as a stroke, only the first percentage of its
 * length; getPathAnimator draws it out from nothing to whole.
 */
public class PathView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path partial = new Path();
    private final PathMeasure measure = new PathMeasure();
    /**
     * Starts at 1, so the tick shows whole until animated or set.
     */
    private float percentage = 1f;

    public PathView(Context context) {
        this(context, null);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * d);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xFFFFFFFF);
    }

    public void setPathColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Share of the path drawn, 0 to 1. */
    public void setPercentage(float percentage) {
        this.percentage = Math.max(0, Math.min(1, percentage));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to a 40 dp square; resolveSize yields to exact or smaller limits from the
        // parent.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits the tick in a centred square on the smaller side: w 120 and h 80 give s 80, left 20
        // and top 0, so the first point is (36, 41.6).
        float s = Math.min(w, h), left = (w - s) / 2, top = (h - s) / 2;
        path.reset();
        path.moveTo(left + s * 0.2f, top + s * 0.52f);
        path.lineTo(left + s * 0.42f, top + s * 0.72f);
        path.lineTo(left + s * 0.8f, top + s * 0.3f);
        measure.setPath(path, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        partial.reset();
        // Re-set each draw so the measure matches the current tick; getLength covers both strokes.
        measure.setPath(path, false);
        // true starts the segment with a moveTo; at percentage 0 the segment is empty and nothing
        // shows.
        measure.getSegment(0, measure.getLength() * percentage, partial, true);
        canvas.drawPath(partial, paint);
    }

    public AnimatorBuilder getPathAnimator() {
        return new AnimatorBuilder(this);
    }

    /** Animates the percentage from 0 to 1. */
    public static class AnimatorBuilder {
        /**
         * Each builder owns a new animator, so every getPathAnimator call gives an independent
         * run, 350 ms unless duration changes it.
         */
        private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        AnimatorBuilder(final PathView view) {
            animator.setDuration(350);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame passes the fraction to setPercentage, which clamps and redraws.
                    view.setPercentage((Float) animation.getAnimatedValue());
                }
            });
        }

        public AnimatorBuilder delay(int delay) {
            animator.setStartDelay(delay);
            return this;
        }

        public AnimatorBuilder duration(int duration) {
            animator.setDuration(duration);
            return this;
        }

        public AnimatorBuilder interpolator(Interpolator interpolator) {
            animator.setInterpolator(interpolator);
            return this;
        }

        public void start() {
            animator.start();
        }
    }
}
