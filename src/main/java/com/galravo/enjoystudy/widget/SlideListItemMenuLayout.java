/*
 * Lays the row's content out at the view's full width and places the menu just past the right
 * edge, so the menu shows only when the layout itself is scrolled right. onSlideTouchEvent turns a
 * mostly horizontal drag into scrollTo between 0 and the menu width. On release, smoothTo hands
 * the remaining motion to a Scroller, which computeScroll steps through on each frame. report
 * walks up the parents to the first OnSlideListener.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * List item whose first child fills the row and whose second child, a menu, waits off the right
 * edge. Dragging left (touches are handed in by the list through onSlideTouchEvent) slides the
 * menu into view; on release it snaps open or shut. Each change is reported to the nearest
 * parent that is an OnSlideListener, with one of the SLIDE_STATUS_ values.
 */
public class SlideListItemMenuLayout extends ViewGroup {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_SCROLLING = 2;
    public static final int SLIDE_STATUS_ON = 3;

    /**
     * Drives the snap animation; computeScroll reads it on each frame until it finishes.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean sliding;

    public SlideListItemMenuLayout(Context context) {
        this(context, null);
    }

    public SlideListItemMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int menuWidth() {
        // Menu width as measured; 0 when there is no menu, which pins the scroll at 0.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            height = content.getMeasuredHeight();
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int lw = menu.getLayoutParams().width;
            // A fixed width in the menu's params is used as given; otherwise the menu measures to
            // the width it wants. Its height is forced to the content's height.
            menu.measure(lw >= 0 ? MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (getChildCount() > 0) getChildAt(0).layout(0, 0, width, b - t);
        // The menu starts at x = width, out of sight until the layout is scrolled.
        if (getChildCount() > 1) getChildAt(1).layout(width, 0, width + menuWidth(), b - t);
    }

    /** Takes the list's touch events for this row; true while a horizontal slide is under way. */
    public boolean onSlideTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any snap in progress, so the finger takes over from the
                // current position.
                if (!scroller.isFinished()) scroller.abortAnimation();
                downX = lastX = x;
                downY = y;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A slide starts only once the finger has moved horizontally by more than the
                // touch slop and by more than it moved vertically, which leaves vertical drags to
                // the list.
                if (!sliding && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    sliding = true;
                    report(SLIDE_STATUS_START_SCROLL);
                }
                if (sliding) {
                    // Moving the finger left raises scrollX by the distance moved since the last
                    // event, clamped to 0..menuWidth: with a 200 px menu, scrollX 150 and an 80 px
                    // move left give 200.
                    int target = (int) Math.max(0, Math.min(menuWidth(), getScrollX() + lastX - x));
                    scrollTo(target, 0);
                    report(SLIDE_STATUS_SCROLLING);
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = sliding;
                sliding = false;
                if (was) {
                    // The menu snaps open only past half its width: with a 200 px menu, releasing
                    // at 101 opens it and releasing at 100 closes it.
                    boolean open = getScrollX() > menuWidth() / 2;
                    smoothTo(open ? menuWidth() : 0);
                    report(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                    // Returning true tells the list that the slide consumed this release.
                    return true;
                }
                break;
        }
        return sliding;
    }

    /** Slides the menu back out of view. */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothTo(0);
            report(SLIDE_STATUS_OFF);
        }
    }

    private void smoothTo(int x) {
        // The Scroller animates from the current scrollX by the difference to x over 250 ms.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for another frame so computeScroll runs again until the scroller finishes.
            postInvalidate();
        }
    }

    private void report(int status) {
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof OnSlideListener) {
                ((OnSlideListener) p).onSlide(this, status);
                // Only the nearest listener hears the status.
                return;
            }
        }
    }

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }
}
