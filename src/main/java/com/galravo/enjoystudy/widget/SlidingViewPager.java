/*
 * A ViewPager that, on its last page, lets the user pull the whole pager left by up to a ninth of
 * its width and reports that pull to a SlidingListener. Move events add up the leftward distance
 * in dragDistanceCount and shift the view with offsetLeftAndRight. A release decides whether the
 * pull counts as completed and starts a Scroller, which computeScroll replays through setX to
 * bring the view back toward startX. The distance and the reference X are reset on every release,
 * so each gesture starts fresh.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

public class SlidingViewPager extends ViewPager {
    private float startX;
    private float dragOffset = 0;
    /**
     * Pixels short of dragOffset at which the pull already counts: with dragOffset 100 the
     * threshold is 80.
     */
    private float touchOffset = 20;
    private float rawX;
    private boolean isDrag = false;
    private boolean isInitLastX = false;
    /**
     * Leftward pull of the current gesture, in pixels: positive when the finger has moved left,
     * clamped to dragOffset, and reset to 0 on release.
     */
    private float dragDistanceCount;
    private SlidingListener slidingListener;
    Scroller mScroller;

    public SlidingViewPager(Context context) {
        super(context);
        init();
    }

    public SlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division of the width: a 900-pixel pager gives a 100-pixel pull limit.
        dragOffset = getMeasuredWidth() / 9;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // A net rightward movement leaves the count negative and clears isDrag, so
                // computeScroll leaves that gesture to ViewPager.
                if (dragDistanceCount < 0) {
                    isDrag = false;
                } else {
                    isDrag = true;
                }

                if (isDrag && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1) {
                    // Animates over 300 ms by startX - getX(), back to the X recorded at the last
                    // size change; computeScroll applies each step.
                    mScroller.startScroll((int) getX(), (int) getY(), (int) (startX - getX()), (int) getY(), 300);
                    invalidate();
                }
                // Checked before the count is reset below; onDragProgress(0) follows the
                // completion so listeners can clear their progress display.
                if (dragDistanceCount >= dragOffset - touchOffset && slidingListener != null && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1) {
                    slidingListener.onDragCompleted();
                    slidingListener.onDragProgress(0);
                }
                isInitLastX = false;
                dragDistanceCount = 0;
                break;
            case MotionEvent.ACTION_MOVE: {

                // The reference X is taken on the first move rather than on down, so the first
                // move of a gesture adds no distance.
                if (!isInitLastX) {
                    dragDistanceCount = 0;
                    rawX = ev.getRawX();
                    isInitLastX = true;
                    isDrag = false;
                }
                float difX = ev.getRawX() - rawX;
                // A finger moving left gives a negative difX, so the count grows: moving 30 pixels
                // left adds 30.
                dragDistanceCount += -difX;
                if (dragDistanceCount >= dragOffset) {
                    // At the limit the view stops shifting, because difX becomes 0 and later moves
                    // push no further.
                    dragDistanceCount = dragOffset;
                    difX = 0;
                }
                if (getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1) {
                    if (dragDistanceCount <= dragOffset && dragDistanceCount >= 0) {
                        offsetLeftAndRight((int) difX);
                        if (dragDistanceCount < dragOffset - touchOffset && slidingListener != null) {
                            // Progress is the pulled fraction: 50 pixels of a 100-pixel limit
                            // reports 0.5. From 80 upward the threshold callback is sent instead.
                            float offset = dragDistanceCount / dragOffset;
                            slidingListener.onDragProgress(offset > 1 ? 1 : offset);
                        } else if (slidingListener != null && dragDistanceCount >= dragOffset - touchOffset) {
                            slidingListener.onDragThresholdReached();
                        }
                    }
                }
                rawX = ev.getRawX();
                break;
            }

        }
        // The pager's own handling runs for every event, so paging still works alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // The Scroller drives X only while a return animation runs on the last page after a pull;
        // otherwise ViewPager's own scrolling continues.
        if (mScroller.computeScrollOffset() && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1 && isDrag) {
            setX(mScroller.getCurrX());
            invalidate();
        } else {
            super.computeScroll();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Records the resting X that the release animation returns to.
        startX = getX();
    }

    public void setOnSlidingListener(SlidingListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    public interface SlidingListener {
        void onDragThresholdReached();

        void onDragProgress(float num);

        void onDragCompleted();
    }

}
