/*
 * A TextView that measures normally and then reports a square whose side is the larger of its
 * measured width and height.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 类描述：测量高和宽，并去最大值作为界面宽高相等的View <br>
 */

public class TextViewScaleSize extends TextView {

    int max;

    public TextViewScaleSize(Context context) {
        super(context);
    }

    public TextViewScaleSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wid = getMeasuredWidth();
        int hei = getMeasuredHeight();

        // A dimension is accepted only from 1 to 9999 pixels: 120 by 40 gives 120 by 120. If the
        // larger one is out of range, the other is used only when no earlier pass stored a size,
        // so max carries over between passes.
        if (wid < hei) {
            if (hei < 10000 && hei > 0) {
                max = hei;
            } else {
                if (max == 0) {
                    max = wid;
                }
            }
        } else {
            if (wid < 10000 && wid > 0) {
                max = wid;
            } else {
                if (max == 0) {
                    max = hei;
                }
            }
        }

        setMeasuredDimension(max, max);
    }
}
