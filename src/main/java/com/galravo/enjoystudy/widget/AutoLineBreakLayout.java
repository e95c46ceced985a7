/*
 * Flow layout: onMeasure and onLayout walk the visible children in the same order with the same
 * wrap rule. Each child goes at the current x, and a new row starts when the child would pass the
 * right edge, unless it is the first in its row. A row's height is its tallest child plus that
 * child's vSpacing. onMeasure wraps against the width the measure spec allows, and onLayout
 * against the width it is actually given, so the rows match only when those two widths match.
 * dispatchDraw can then draw cell borders over the laid-out children.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Each child's LayoutParams carries the gap to its right (hSpacing) and below it (vSpacing).
 */
public class AutoLineBreakLayout extends ViewGroup {

    private boolean enableBorderLine;
    private final Paint borderPaint = new Paint();

    public AutoLineBreakLayout(Context context) {
        this(context, null);
    }

    public AutoLineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(0xFFE5E5E5);
        borderPaint.setStrokeWidth(1);
    }

    /** Draws a thin line along the right and bottom edge of every child, as grid cell borders. */
    public void setEnableBorderLine(boolean enable) {
        enableBorderLine = enable;
        // ViewGroups are normally flagged as not drawing themselves; the flag is cleared only
        // while borders are on.
        setWillNotDraw(!enable);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width no row ever wraps; otherwise rows wrap at the spec width minus
        // horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight() + lp.vSpacing;
            // The x > 0 check keeps an overlong child alone on its own row instead of wrapping
            // before it. Example: maxWidth 300 and three children 100 wide with hSpacing 20 give x
            // = 0, 120, 240; the third needs 340 > 300, so it starts row two.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            // widest counts the child's width but not its trailing hSpacing, so the last gap in a
            // row adds no width.
            widest = Math.max(widest, x + w);
            x += w + lp.hSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row is never closed inside the loop, so its height is added here.
        height += rowHeight;
        // An EXACTLY spec takes the spec size as is; otherwise the widest row plus padding is
        // fitted to the spec by resolveSize.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Uses the same wrap rule as onMeasure, shifted by the left padding, with maxRight
            // taken from the bounds passed to onLayout.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Children keep their measured size; vSpacing is not part of the child's box but is
            // added to the row height below it.
            child.layout(x, y, x + w, y + h);
            x += w + lp.hSpacing;
            rowHeight = Math.max(rowHeight, h + lp.vSpacing);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the border lines lie on top of them.
        super.dispatchDraw(canvas);
        if (!enableBorderLine) return;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            // Each line is offset by one pixel so the 1 px line falls just inside the child's own
            // right and bottom edge.
            canvas.drawLine(c.getRight() - 1, c.getTop(), c.getRight() - 1, c.getBottom(), borderPaint);
            canvas.drawLine(c.getLeft(), c.getBottom() - 1, c.getRight(), c.getBottom() - 1, borderPaint);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass, because measure and layout cast to it; any other
        // params go through generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps width and height from the given params but sets both spacings to 0.
        return new LayoutParams(p.width, p.height, 0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int hSpacing;
        public int vSpacing;

        public LayoutParams(int width, int height, int hSpacing, int vSpacing) {
            super(width, height);
            this.hSpacing = hSpacing;
            this.vSpacing = vSpacing;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            // Inflated params read only width and height from XML; hSpacing and vSpacing stay 0
            // until set in code.
            super(c, attrs);
        }
    }
}
