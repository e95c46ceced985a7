package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two screens stacked on top of each other, each the height of this layout: the first child is
 * the header screen, the last child the bottom screen, and any children between them (a hint)
 * sit in the gap. Pulling up past the end of the header (OnPullListener.isScrolledToBottom) or
 * down at the top of the bottom screen (canPullPastTab) drags the screens; on release they snap
 * to the nearer one and OnContentChangeListener hears of a screen change.
 */
public class TeacherDetailLayout extends ViewGroup {

    public static final int SCREEN_HEADER = 11;
    public static final int SCREEN_FOOTER = 12;

    private final Scroller scroller;
    private final int touchSlop;
    private int currentScreen = SCREEN_HEADER;
    private float downY, lastY;
    private boolean dragging;
    private OnPullListener onPullListener;
    private OnContentChangeListener onContentChangeListener;

    public TeacherDetailLayout(Context context) {
        this(context, null);
    }

    public TeacherDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullListener(OnPullListener listener) {
        this.onPullListener = listener;
    }

    public void setOnContentChangeListener(OnContentChangeListener listener) {
        this.onContentChangeListener = listener;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /** Goes back to the header screen. */
    public void scrollToHeader() {
        snapTo(SCREEN_HEADER);
    }

    private int footerScrollY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(getChildCount() - 1).getBottom() - getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        int exactW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean screen = i == 0 || i == getChildCount() - 1;
            child.measure(exactW, screen ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(0, y, r - l, y + child.getMeasuredHeight());
            y += child.getMeasuredHeight();
        }
        if (scroller.isFinished()) scrollTo(0, currentScreen == SCREEN_FOOTER ? footerScrollY() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) < touchSlop || onPullListener == null) break;
                if (currentScreen == SCREEN_HEADER && dy < 0 && onPullListener.isScrolledToBottom(ev)
                        || currentScreen == SCREEN_FOOTER && dy > 0 && onPullListener.canPullPastTab(ev)) {
                    dragging = true;
                    lastY = ev.getY();
                    if (!scroller.isFinished()) scroller.abortAnimation();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int target = (int) Math.max(0, Math.min(footerScrollY(), getScrollY() + lastY - ev.getY()));
                    scrollTo(0, target);
                    lastY = ev.getY();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A quarter of the height is enough to change screens.
                    int moved = Math.abs(getScrollY() - (currentScreen == SCREEN_FOOTER ? footerScrollY() : 0));
                    boolean change = moved > getHeight() / 4;
                    snapTo(change ? (currentScreen == SCREEN_HEADER ? SCREEN_FOOTER : SCREEN_HEADER) : currentScreen);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void snapTo(int screen) {
        int targetY = screen == SCREEN_FOOTER ? footerScrollY() : 0;
        scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY(), 300);
        invalidate();
        if (screen != currentScreen) {
            currentScreen = screen;
            if (onContentChangeListener != null) onContentChangeListener.onScreenChanged(screen);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnPullListener {
        /** True when the header screen shows the end of its content, so pulling up may start. */
        boolean isScrolledToBottom(MotionEvent ev);

        /** True when the bottom screen is at its top, so pulling down may go back. */
        boolean canPullPastTab(MotionEvent ev);
    }

    public interface OnContentChangeListener {
        void onScreenChanged(int targetScreen);
    }
}
