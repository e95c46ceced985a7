/*
 * Draws five stars side by side in one custom view. onMeasure asks for five 14 dp stars with 3 dp
 * gaps, while onDraw sizes each star from the actual height and spreads any spare width into the
 * gaps. For each star, buildStar refills the shared star path at that position. The path is
 * painted grey, then painted again in colour under a clip as wide as the part of rate that falls
 * on that star.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a rating as five stars: full stars up to the rate, a partly filled star for the
 * fraction, grey stars after it. setRate takes 0 to 5.
 */
public class RatingView extends View {

    private static final int STARS = 5;
    private float rate;
    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPaint.setColor(0xFFFFB400);
        offPaint.setColor(0xFFDDDDDD);
    }

    public void setRate(float rate) {
        // Clamping keeps onDraw from ever being asked for more than five full stars; invalidate
        // then redraws with the new fill.
        this.rate = Math.max(0, Math.min(STARS, rate));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // At density 2, size is 28 px and gap is 6 px, giving a content width of 5*28 + 4*6 = 164
        // px plus padding.
        int size = (int) (14 * d), gap = (int) (3 * d);
        int w = getPaddingLeft() + getPaddingRight() + STARS * size + (STARS - 1) * gap;
        int h = getPaddingTop() + getPaddingBottom() + size;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight() - getPaddingTop() - getPaddingBottom();
        // The spare width is divided among the four gaps, and the gap is held at 0 rather than
        // going negative when the view is narrower than five stars.
        float gap = STARS > 1 ? Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - STARS * size) / (STARS - 1)) : 0;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left, getPaddingTop(), size);
            canvas.drawPath(star, offPaint);
            // This is the fraction of star i to colour: with rate 3.4, stars 0 to 2 get 1, star 3
            // gets 0.4 and star 4 gets 0.
            float fill = Math.max(0, Math.min(1, rate - i));
            if (fill > 0) {
                int save = canvas.save();
                // The clip covers only the left fill part of the star's square, so the coloured
                // copy shows as a partial fill over the grey one; restoreToCount drops the clip
                // before the next star.
                canvas.clipRect(left, getPaddingTop(), left + size * fill, getPaddingTop() + size);
                canvas.drawPath(star, onPaint);
                canvas.restoreToCount(save);
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        // The inner radius is 40% of the outer radius, which sets how deep the notches between
        // points go.
        float cx = left + size / 2, cy = top + size / 2, outer = size / 2, inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // The ten vertices are 36 degrees apart, starting at -90 degrees so the first, outer
            // point is straight up; even k uses the outer radius and odd k the inner.
            double a = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(a)), y = cy + (float) (r * Math.sin(a));
            if (k == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }
}
