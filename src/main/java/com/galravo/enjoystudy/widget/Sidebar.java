/*
 * Draws a column of 28 index labels in equal-height cells and turns touches into the label under
 * the finger. onTouchEvent maps the touch Y to a cell, and onDraw colours that cell's label
 * differently while touched holds its index.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Vertical letter index ("↑", A to Z, "#"). Touching or sliding over it reports the letter under
 * the finger to the OnScrollListener, which moves the list.
 */
public class Sidebar extends View {

    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScrollListener onScrollListener;
    private ListView listView;
    /**
     * Index of the cell under the finger, or -1 when nothing is touched.
     */
    private int touched = -1;

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** The list this index moves; its scrolling is stopped when a letter is touched. */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setonScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell height is the view height divided evenly among the labels.
        float cell = getHeight() / (float) LETTERS.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? 0xFF3A7BD5 : 0xFF666666);
            // drawText takes a baseline, so subtracting half of ascent plus descent centres the
            // glyphs vertically in the cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scales Y to a cell: on a 560 px tall view each of the 28 cells is 20 px, so Y 45
                // gives 45/560*28 = 2.25, which is index 2, "B".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // Clamps touches dragged above or below the view to the first or last label.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Because the listener is called only on a change, it hears each letter once per
                // pass, not on every move event.
                if (index != touched) {
                    touched = index;
                    setBackgroundColor(0x22000000);
                    if (listView != null) listView.smoothScrollBy(0, 0);
                    if (onScrollListener != null) onScrollListener.onScrollToLetter(LETTERS[index]);
                    invalidate();
                }
                // Returning true on ACTION_DOWN keeps the later move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                setBackgroundColor(0);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnScrollListener {
        void onScrollToLetter(String letter);
    }
}
