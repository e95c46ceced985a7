package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with a horizontal line drawn across its vertical middle over the children, used
 * to strike through an original price. setLineColor takes a colour resource.
 */
public class LinerCenterLine extends LinearLayout {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinerCenterLine(Context context) {
        this(context, null);
    }

    public LinerCenterLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFF999999);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setLineColor(int colorRes) {
        linePaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }
}
