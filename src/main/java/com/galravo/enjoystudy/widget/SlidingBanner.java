/*
 * Holds a LinearLayout row of item views inside a horizontal scroll view, with a fixed-width label
 * view always added last. setAdapter rebuilds the row. onScrollChanged flips triggered when the
 * scroll reaches the end of the row and tells the listener. Releasing a touch calls settle, which
 * reports the end if triggered and snaps to a multiple of item width plus gap. fling is emptied,
 * so only settle moves the row after a release.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Horizontal row of item views (made by OnRefreshItemUIListener from the items) followed by an
 * over view, a "左滑查看全部" label. It settles on the nearest item when released. Sliding far
 * enough to show the whole over view triggers it; letting go then reports onLastItemReached.
 * While the row is dragged sideways the intercept view group (the enclosing list) keeps out.
 */
public class SlidingBanner extends HorizontalScrollView {

    private final LinearLayout row;
    private final TextView overView;
    /**
     * itemWidth and itemHeight come from setItemSize and must be set before setAdapter to apply; a
     * value of 0 falls back to wrap or match. gap is 8 dp and serves both as the row's left
     * padding and as the margin after each item.
     */
    private int itemWidth, itemHeight, gap;
    private ViewGroup interceptViewGroup;
    private OnRefreshItemUIListener onRefreshItemUIListener;
    private OnSlidingChangedListener onSlidingChangedListener;
    /**
     * True while the scroll is at, or within 2 px of, its end, so the over view is fully in sight.
     */
    private boolean triggered;
    private float downX, downY;

    public SlidingBanner(Context context) {
        this(context, null);
    }

    public SlidingBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        float d = context.getResources().getDisplayMetrics().density;
        gap = (int) (8 * d);
        row = new LinearLayout(context);
        row.setPadding(gap, 0, 0, 0);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        overView = new TextView(context);
        overView.setText("左滑查看全部");
        overView.setTextSize(12);
        overView.setTextColor(0xFF999999);
        overView.setGravity(Gravity.CENTER);
        overView.setBackgroundColor(Color.TRANSPARENT);
        overView.setEms(1);
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setInterceptViewGroup(ViewGroup viewGroup) {
        interceptViewGroup = viewGroup;
    }

    public void setOnRefreshItemUIListener(OnRefreshItemUIListener listener) {
        onRefreshItemUIListener = listener;
    }

    public void setOnSlidingChangedListener(OnSlidingChangedListener listener) {
        onSlidingChangedListener = listener;
    }

    /** Rebuilds the row from items, one view per item from the OnRefreshItemUIListener. */
    public void setAdapter(List<?> items) {
        row.removeAllViews();
        // Without items, or without an item factory, the row holds only the over view.
        if (items != null && onRefreshItemUIListener != null) {
            for (Object item : items) {
                View v = onRefreshItemUIListener.createItemView(item);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        itemWidth > 0 ? itemWidth : LayoutParams.WRAP_CONTENT, itemHeight > 0 ? itemHeight : LayoutParams.MATCH_PARENT);
                lp.rightMargin = gap;
                row.addView(v, lp);
            }
        }
        // The over view is appended after the items, 48 dp wide, on every rebuild.
        row.addView(overView, new LinearLayout.LayoutParams(
                (int) (48 * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT));
        // A rebuild goes back to the start and clears triggered, so the next time the end is
        // reached it is reported again.
        triggered = false;
        scrollTo(0, 0);
    }

    private int maxScroll() {
        // Farthest scrollX: the row width minus the visible width, or 0 when the row fits.
        return Math.max(0, row.getWidth() - getWidth());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At least one item besides the over view is needed; the 2 px slack lets a scroll that
        // stops just short of the end count as reaching it.
        boolean shown = row.getChildCount() > 1 && l >= maxScroll() - 2;
        // The listener is told only on a change: once on reaching the end and once on leaving it.
        if (shown != triggered) {
            triggered = shown;
            if (onSlidingChangedListener != null) {
                if (shown) onSlidingChangedListener.onOverViewTriggered(overView);
                else onSlidingChangedListener.onOverViewRestored(overView);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // On a mostly horizontal drag, the enclosing group is told not to intercept, so it
                // keeps passing this gesture down.
                if (interceptViewGroup != null && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    interceptViewGroup.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger lets the enclosing group intercept again.
                if (interceptViewGroup != null) interceptViewGroup.requestDisallowInterceptTouchEvent(false);
                // super handles the release first; its fling lands in the overridden fling, which
                // does nothing, and settle then picks the target.
                super.onTouchEvent(ev);
                settle();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Goes to the nearest item; a triggered over view reports the end and slides back out. */
    private void settle() {
        int step = itemWidth + gap;
        // Largest scroll that still keeps the over view out of sight, which is where the last item
        // settles.
        int lastItemX = Math.max(0, maxScroll() - overView.getWidth());
        if (triggered && onSlidingChangedListener != null) {
            onSlidingChangedListener.onLastItemReached();
        }
        // Rounds to the nearest item step: with 100 px items and an 8 px gap, scrollX 170 gives
        // 170/108, about 1.57, which rounds to 2, so x = 216.
        int x = step > 0 ? Math.round(getScrollX() / (float) step) * step : getScrollX();
        // Capping at lastItemX slides an over view that was reached back out of sight.
        smoothScrollTo(Math.min(x, lastItemX), 0);
    }

    @Override
    public void fling(int velocityX) {
        // No free fling: the row always settles on an item.
    }

    public interface OnRefreshItemUIListener {
        View createItemView(Object vo);
    }

    public interface OnSlidingChangedListener {
        void onOverViewRestored(TextView tv);

        void onOverViewTriggered(TextView tv);

        void onLastItemReached();
    }
}
