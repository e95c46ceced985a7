/*
 * Draws a vertical progress column: a grey rounded background, filled from the bottom in
 * proportion to currentCount over maxCount. Callers set the maximum first, then the current value,
 * which clamps to the maximum and triggers a redraw. onDraw picks a shallow curved cap for small
 * fills and a rounded rectangle otherwise, and colors the fill solid or with a two- or three-color
 * orange gradient depending on which third of the range it reaches.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galravo.enjoystudy.R;

import unnamed.DensityUtil;

public class CustomColhView extends View {

    private String scoreText;
    private float maxCount;
    private float currentCount;

    private Paint mPaint;

    private Rect mBound;

    // 圆角矩形的半径
    private int mRadius = 0;

    private static final int[] SECTION_COLORS = {
            Color.parseColor("#fe8e56"), Color.parseColor("#ff5d0c"),
            Color.parseColor("#ff5d0c")
    };

    private static final int[] SECTION_COLORS_BG = {
            Color.parseColor("#eeeeee"), Color.parseColor("#f8f8f8"),
            Color.parseColor("#f8f8f8")
    };

    public CustomColhView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the attribute at styleable index 0 is read, as a dimension in pixels.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomColhView, defStyle, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    mRadius = (int) typedArray.getDimension(attr, 0);
                    break;
                default:
                    break;

            }

        }
        // recycle hands the TypedArray back to the framework; it must not be read afterwards.
        typedArray.recycle();

        initView(context);
    }

    public CustomColhView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomColhView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {


    }

    /**
     * Width and height are each the exact spec size plus padding, padding alone for AT_MOST, and 0
     * for UNSPECIFIED; e.g. an exact width of 40 with 5px padding on each side measures 50.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 0;
        int height = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                width = getPaddingLeft() + getPaddingRight() + specSize;
                break;
            case MeasureSpec.AT_MOST:
                width = getPaddingLeft() + getPaddingRight();
                break;
        }

        specMode = MeasureSpec.getMode(heightMeasureSpec);
        specSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                height = getPaddingTop() + getPaddingBottom() + specSize;
                break;
            case MeasureSpec.AT_MOST:
                height = getPaddingTop() + getPaddingBottom();
                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#eeeeee"));
        mPaint.setAntiAlias(true);

        // Half the width as corner radius makes the column's ends semicircular.
        mRadius = getMeasuredWidth() / 2;
        RectF rectBG = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(rectBG, mRadius, mRadius, mPaint);

        final int mWidth = getMeasuredWidth();
        final int mHeight = getMeasuredHeight();

        float section = 0;

        // A maximum of zero or below leaves section at 0, so only the background is drawn.
        if (maxCount > 0) {

            section = currentCount / maxCount;

        }
        RectF rectProgressBg = null;

        // A fill lower than the radius lies inside the bottom semicircle, so a curve is drawn
        // instead of a rectangle.
        int round = mRadius;

        // 进度低于圆角半径时，画一段弧形
        if ((getMeasuredHeight()) * section < round) {

            // w is the half-width of the circle's chord at the fill line: radius 20, height 200
            // and section 0.05 give fill 10 and w = sqrt(400 - 100) ≈ 17.3, so the curve spans x
            // 2.7 to 37.3 at y 190 and bows to 2dp below the bottom.
            float w = (float) Math.sqrt(round * round - ((round) - (getMeasuredHeight()) * section)
                    * ((round) - (getMeasuredHeight()) * section));

            mPaint.setColor(SECTION_COLORS[0]);

            Path mPath = new Path();

            mPath.moveTo(round - w,
                    (getMeasuredHeight()) - (getMeasuredHeight()) * section);
            mPath.quadTo(round,
                    (getMeasuredHeight()) + DensityUtil.dip2px(getContext(), 2),
                    round + w,
                    (getMeasuredHeight()) - (getMeasuredHeight()) * section);
            // The curve is drawn here with the first section color; the color or shader chosen
            // below only affects the rectangle.
            canvas.drawPath(mPath, mPaint);
        } else {
            rectProgressBg = new RectF(0, (getMeasuredHeight())
                    - (getMeasuredHeight()) * section, getMeasuredWidth(),
                    (getMeasuredHeight()));
        }

        // Up to one third the fill is solid; an empty fill uses color 0, which is fully
        // transparent.
        if (section <= 1 / 3f) {
            if (section != 0)
                mPaint.setColor(SECTION_COLORS[0]);
            else
                mPaint.setColor(0);

        } else {
            // Above one third the gradient uses the first two colors, above two thirds all three,
            // spread evenly along a line from (3,3) to ((width-3)*section, height-3) and mirrored
            // beyond it.
            int count;
            if (section <= 2 / 3f) {
                count = 2;
            } else {
                count = 3;
            }
            int[] colors = new int[count];
            System.arraycopy(SECTION_COLORS, 0, colors, 0, count);
            float[] positions = new float[count];
            if (count == 2) {
                positions[0] = 0;
                positions[1] = 1 - positions[0];
            } else {
                positions[0] = 0;
                positions[1] = (maxCount / 3f) / currentCount;
                positions[2] = 1 - positions[0] * 2;
            }
            positions[positions.length - 1] = 1;
            Shader shader = new LinearGradient(3, 3,// 横向、纵向渐变
                    ((mWidth) - 3) * section, (mHeight) - 3, colors, null,
                    Shader.TileMode.MIRROR);// 设置着色器
            mPaint.setShader(shader);// 把着色器应用到画笔
        }

        // rectProgressBg exists only in the tall-fill branch, so the curve case draws no
        // rectangle.
        if (rectProgressBg != null)
            canvas.drawRoundRect(rectProgressBg, mRadius, mRadius, mPaint);

    }


    /**
     * Zero becomes 1 so later ratios never divide by zero; negative values are kept.
     */
    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        if (this.maxCount == 0) {
            this.maxCount = 1;
        }
    }

    /**
     * Clamps against the current maxCount, which starts at 0, so calling this before setMaxCount
     * turns any positive value into 0.
     */
    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount > maxCount ? maxCount : currentCount;
        this.scoreText = currentCount + "";
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }
}
