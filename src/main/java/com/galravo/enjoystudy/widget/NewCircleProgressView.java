/*
 * Custom view that draws a gauge: a 270-degree background track, a progress arc over it whose
 * length follows the current percent, and a short horizontal stroke below the center. setPercent
 * clamps the percent and redraws. playAnimation grows the arc from zero to the stored percent over
 * one second. setValid picks grey or the progress color for the arc.
 */
package com.galravo.enjoystudy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galravo.enjoystudy.R;

import unnamed.DensityUtil;

public class NewCircleProgressView extends View {
    private Paint paint;
    private RectF oval;
    private ValueAnimator animator;
    private int progressStrokeWidth = 4;
    private double mPercent = 0;
    private double mValidPercent = 0.8;

    private boolean isValid ;

    private  int pointColor  ;
    private  int circleBgColor  ;
    private  int processColor  ;

    public NewCircleProgressView(Context context) {
        super(context);

        init();
    }

    public NewCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        circleBgColor = getResources().getColor(R.color.color_40ebebeb);
        pointColor = getResources().getColor(R.color.white);
        processColor = getResources().getColor(R.color.white);
        oval = new RectF();
        paint = new Paint();
        progressStrokeWidth = DensityUtil.dip2px(getContext(), 5);
        animator = new ValueAnimator();
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
        int mWidth = getWidth();
        int mHeight = getHeight();
        int mContentWidth = mWidth;
        int mContentHeight = mHeight;
        // A non-square view draws in the top-left square of side min(width, height); for 200x300
        // the gauge uses 200x200 and is not centered.
        if (mWidth != mHeight) {
            mContentWidth = Math.min(mWidth, mHeight);
            mContentHeight = mContentWidth;
        }
        paint.setAntiAlias(true);
        paint.setColor(0xff999999);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(progressStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Insetting by half the stroke keeps the stroke inside the view; the halves use integer
        // division, so a 15px stroke insets 7px.
        oval.left = progressStrokeWidth / 2;
        oval.top = progressStrokeWidth / 2;
        oval.right = mContentWidth - progressStrokeWidth / 2;
        oval.bottom = mContentHeight - progressStrokeWidth / 2;

        paint.setColor(circleBgColor);
        // Canvas angles start at three o'clock and run clockwise, so starting at 135 and sweeping
        // 270 runs from lower left over the top to lower right, leaving a 90-degree gap at the
        // bottom.
        canvas.drawArc(oval, 135, 270, false, paint);

        paint.setColor(pointColor);
        if(!isValid) {
            paint.setColor(0xff999999);
        } else {
            paint.setColor(processColor);
        }
        // The sweep scales with mPercent, e.g. 0.5 gives 135 degrees.
        canvas.drawArc(oval, 135, (float) (270 * mPercent), false, paint);

        float height = mContentWidth / 2/5f;
        // For a 200px square the stroke runs from x 80 to 120 at y = 100 * 1.71 plus half the
        // stroke width, between the arc's two ends.
        float radius = (float) ((mContentWidth/2)*1.71)  + progressStrokeWidth / 2;
        paint.setStrokeWidth(progressStrokeWidth/2);
        canvas.drawLine(mContentWidth / 2 - height, radius, mContentWidth / 2 + height, radius, paint);

    }


    /**
     * Values at or below zero, and NaN, become 0 and values above 1 become 1, e.g. 1.3 gives 1 and
     * -0.2 gives 0; both arguments are clamped the same way.
     */
    public void setPercent(double percent, double validPercent) {
        if (percent > 0) {
            mPercent = Math.abs(percent) > 1 ? 1 : Math.abs(percent);
        } else {
            mPercent = 0;
        }
        if (validPercent > 0) {
            mValidPercent = Math.abs(validPercent) > 1 ? 1 : Math.abs(validPercent);
        } else {
            mValidPercent = 0;
        }
        invalidate();
    }

    /**
     * Does not invalidate, so the new color shows at the next redraw, such as after setPercent or
     * during an animation frame.
     */
    public void setValid(boolean valid) {
        isValid = valid;
    }

    public void playAnimation() {
        if (!isAnimationRunning()) {
            animator.setDuration(1000);
            animator.setFloatValues(0f, 1f);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // The target is captured once and each frame sets mPercent to target times the eased
            // fraction, so the arc ends at the stored percent; old listeners are removed so
            // repeated calls don't stack them.
            final double percent = mPercent;
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    mPercent = percent * value;
                    invalidate();
                }
            });
            animator.start();
        }
    }

    public boolean isAnimationRunning() {
        return animator == null ? false : animator.isRunning();
    }
}
