/*
 * Clear-button EditText: the constructor reserves room at the right by widening the right padding.
 * onDraw paints the icon into that room while the field has focus and text, and onTouchEvent
 * empties the field when a finger lifts over the icon's column. Both use iconCenterX, so the drawn
 * icon and its hit area stay in the same place.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a small round clear icon at its right end while it holds text and has focus;
 * tapping the icon empties the field.
 */
public class ClickToClearEditText extends EditText {

    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int iconSize;
    private final int basePaddingRight;

    public ClickToClearEditText(Context context) {
        this(context, null);
    }

    public ClickToClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        iconSize = (int) (16 * d);
        iconPaint.setColor(0xFFC7C7CC);
        crossPaint.setColor(0xFFFFFFFF);
        crossPaint.setStrokeWidth(1.5f * d);
        // The padding from before the icon space is kept so the icon can be placed against it.
        basePaddingRight = getPaddingRight();
        // The extra right padding is iconSize plus 8 dp, which leaves 4 dp between the end of the
        // text and the icon.
        setPadding(getPaddingLeft(), getPaddingTop(), basePaddingRight + iconSize + (int) (8 * d), getPaddingBottom());
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Redraws after every edit, so the icon appears once text is typed and disappears
                // when the field is emptied.
                invalidate();
            }
        });
    }

    private boolean iconShown() {
        return isFocused() && length() > 0;
    }

    private float iconCenterX() {
        // getScrollX is added because onDraw's canvas scrolls with the text. Example at density 2
        // (iconSize 32), width 400 and base padding 10: centre 400 - 10 - 16 - 8 = 366, so the
        // icon spans 350 to 382.
        return getWidth() + getScrollX() - basePaddingRight - iconSize / 2f - 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!iconShown()) return;
        float cx = iconCenterX(), cy = getHeight() / 2f + getScrollY(), r = iconSize / 2f, c = r * 0.4f;
        canvas.drawCircle(cx, cy, r, iconPaint);
        canvas.drawLine(cx - c, cy - c, cx + c, cy + c, crossPaint);
        canvas.drawLine(cx - c, cy + c, cx + c, cy - c, crossPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is caught, and only the horizontal distance is checked: a tap counts
        // within iconSize of the centre on either side, at any height.
        if (iconShown() && event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() + getScrollX() - iconCenterX()) <= iconSize) {
            // Clearing fires the TextWatcher, whose invalidate hides the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
