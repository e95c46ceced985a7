/*
 * Slides a horizontal row of adapter item views with translationX so the current item sits in the
 * middle, each item a fifth of the content width. A drag shifts the row through dragOffset,
 * clamped at the ends. On release, and on setCurrentItem(index, true), dragOffset is animated to
 * the nearest or requested item, and only then does currentItem change and change listeners hear
 * of it. updatePosition turns currentItem and dragOffset into the row's translation and the items'
 * fading after each change. Adapter data changes and width changes rebuild the whole row.
 */
package com.galravo.enjoystudy.widget.spinnerwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnWheelChangedListener;
import unnamed.OnWheelClickListener;
import unnamed.WheelClickingListener;
import unnamed.WheelScrollingListener;
import unnamed.WheelTextAdapter;

/**
 * Horizontal picker wheel: the adapter's items sit in a row (mItemsLayout), five in view, with the
 * current item in the middle. Dragging moves the row and on release it settles on the nearest
 * item; a tap reports the tapped item. Touch events may also be handed in from outside through
 * onTouchEvent.
 */
public class AbstractWheel extends FrameLayout {

    private static final int VISIBLE_ITEMS = 5;

    /**
     * The row is sized to its content and is moved only through translationX.
     */
    public LinearLayout mItemsLayout;
    private WheelTextAdapter viewAdapter;
    private int currentItem;
    /**
     * Pixels the row is shifted from the rest position of currentItem; a positive value moves it
     * right, toward earlier items.
     */
    private float dragOffset;
    /**
     * downX is used for the touch-slop test, and lastX for the drag delta between events.
     */
    private float downX, lastX;
    private boolean scrolling;
    /**
     * Non-null only while a settle animation is running.
     */
    private ValueAnimator settleAnimator;
    private final int touchSlop;

    /**
     * Each list is copied before its listeners are called, so a listener may register another one
     * during the callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickListener> clickListeners = new ArrayList<OnWheelClickListener>();
    private final List<WheelClickingListener> clickingListeners = new ArrayList<WheelClickingListener>();
    private final List<WheelScrollingListener> scrollingListeners = new ArrayList<WheelScrollingListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        // Detaching from the old adapter stops its data changes from rebuilding this wheel.
        if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(dataObserver);
        viewAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(dataObserver);
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        // The call is ignored when there are no items; otherwise the index is clamped, so 12 with
        // 10 items becomes 9.
        if (count == 0) return;
        final int target = Math.max(0, Math.min(count - 1, index));
        if (!animated) {
            // Drops any running slide without committing its target, then jumps straight to the
            // index.
            cancelSettle();
            dragOffset = 0;
            changeCurrent(target);
            return;
        }
        // The row slides from where it is to the target; the current item changes at the end.
        settleTo(target, false);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickListener listener) {
        clickListeners.add(listener);
    }

    public void addClickingListener(WheelClickingListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollingListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int itemWidth() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so 48 dp is used instead; 1000 px of content gives 200 px
        // items.
        return w > 0 ? w / VISIBLE_ITEMS : (int) (48 * getResources().getDisplayMetrics().density);
    }

    private void rebuildItems() {
        mItemsLayout.removeAllViews();
        int count = itemsCount();
        // Keeps currentItem inside a list that has shrunk; with no items it becomes 0.
        if (currentItem >= count) currentItem = Math.max(0, count - 1);
        for (int i = 0; i < count; i++) {
            View item = viewAdapter.getItemView(i, null, mItemsLayout);
            mItemsLayout.addView(item, new LinearLayout.LayoutParams(itemWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updatePosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // The items were sized with the old width; posting the rebuild runs it after the
            // current layout pass rather than during it.
            post(new Runnable() {
                @Override
                public void run() {
                    rebuildItems();
                }
            });
        }
    }

    private void updatePosition() {
        int iw = itemWidth();
        float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Centres currentItem. With 1000 px of content, 200 px items and currentItem 3, that
        // item's centre at 700 moves to 500, a translation of -200; a dragOffset of 100 makes it
        // -100.
        mItemsLayout.setTranslationX(centre - (currentItem * iw + iw / 2f) + dragOffset);
        // This is the fractional item under the centre, 2.5 in that example. Alpha falls by 0.3
        // per item of distance and stays at 0.4 from two items away.
        float pos = currentItem - dragOffset / iw;
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            View item = mItemsLayout.getChildAt(i);
            float dist = Math.min(2, Math.abs(i - pos));
            item.setAlpha(1f - dist * 0.3f);
            // Selection follows currentItem, which a drag leaves unchanged until its settle ends.
            item.setSelected(i == currentItem);
        }
    }

    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        updatePosition();
        if (old != index) {
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, index);
            }
        }
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            // The listeners are removed first because cancel() also ends the animation, and the
            // end listener would otherwise commit its target.
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    /** Slides to target, then makes it current and, after a drag, reports the end of scrolling. */
    private void settleTo(final int target, final boolean afterDrag) {
        cancelSettle();
        final float from = dragOffset;
        // This is the offset at which target is centred: currentItem 3, target 5 and 200 px items
        // give -400. At the end, currentItem 5 with dragOffset 0 yields the same translation, so
        // the row doesn't jump.
        final float to = (currentItem - target) * (float) itemWidth();
        settleAnimator = ValueAnimator.ofFloat(from, to);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dragOffset = (Float) animation.getAnimatedValue();
                updatePosition();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                dragOffset = 0;
                changeCurrent(target);
                if (afterDrag) {
                    for (WheelScrollingListener l : new ArrayList<WheelScrollingListener>(scrollingListeners)) {
                        l.onScrollingFinished(AbstractWheel.this);
                    }
                }
            }
        });
        settleAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // end() jumps to the final value and runs the end listener, so a new touch starts
                // from a committed item.
                if (settleAnimator != null) settleAnimator.end();
                downX = lastX = x;
                scrolling = false;
                // Keeps the parent from taking the horizontal drag until the finger lifts.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop still counts as a tap.
                if (!scrolling && Math.abs(x - downX) > touchSlop) {
                    scrolling = true;
                    for (WheelScrollingListener l : new ArrayList<WheelScrollingListener>(scrollingListeners)) {
                        l.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    int iw = itemWidth();
                    // These bounds stop the row at the first and last item: 10 items, currentItem
                    // 3 and 200 px items allow offsets from -1200 to 600.
                    float min = -(itemsCount() - 1 - currentItem) * (float) iw, max = currentItem * (float) iw;
                    dragOffset = Math.max(min, Math.min(max, dragOffset + x - lastX));
                    updatePosition();
                    for (WheelScrollingListener l : new ArrayList<WheelScrollingListener>(scrollingListeners)) {
                        // Reports the item held before the drag, not the one now under the centre.
                        l.onScrolling(this, currentItem);
                    }
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (scrolling) {
                    scrolling = false;
                    // Picks the item nearest the centre: an offset of -290 with 200 px items gives
                    // round(3 + 1.45) = 4.
                    int target = Math.round(currentItem - dragOffset / itemWidth());
                    settleTo(Math.max(0, Math.min(itemsCount() - 1, target)), true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    int index = itemAt(x);
                    if (index >= 0) {
                        for (OnWheelClickListener l : new ArrayList<OnWheelClickListener>(clickListeners)) {
                            l.onItemClick(this, index);
                        }
                        for (WheelClickingListener l : new ArrayList<WheelClickingListener>(clickingListeners)) {
                            l.onItemClicked(this, index);
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int itemAt(float x) {
        // Maps the touch into row coordinates: a translation of -200 and x 510 give 710, so item
        // 3. floor makes a point left of the row negative, which returns -1.
        int index = (int) Math.floor((x - mItemsLayout.getTranslationX() - mItemsLayout.getLeft()) / itemWidth());
        return index >= 0 && index < itemsCount() ? index : -1;
    }
}
