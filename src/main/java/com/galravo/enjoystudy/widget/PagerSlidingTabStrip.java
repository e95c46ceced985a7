/*
 * Builds one TextView tab per page in a LinearLayout inside the scroll view and gives each a
 * showCount share of the width while measuring. The pager's callbacks drive the strip. Scroll
 * events store the current position and offset, which scrollToTab uses to keep the moving tab
 * centred and onDraw uses to slide the indicator between neighbouring tabs. Page selection
 * recolours the tab texts. The caller's own page listener is held as a delegate and gets each
 * callback after the strip has handled it.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, showCount of them across the width. The current tab's text takes
 * the checked colour and an indicator follows the pager as it scrolls: an underline, or with
 * isShowRecIndicator a highlight box behind the tab. Tapping a tab turns the pager to it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Draw the indicator as a box behind the tab (highlight colour) instead of an underline. */
    public boolean isShowRecIndicator = true;

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Needed because setViewPager takes the pager's single listener slot.
     */
    private ViewPager.OnPageChangeListener delegate;
    private String[] titles;
    private int showCount = 4;
    private int currentPosition;
    /**
     * Together with currentPosition, drives the indicator: position 1 with offset 0.25 puts it a
     * quarter of the way from tab 1 to tab 2.
     */
    private float positionOffset;
    /**
     * Changes only on page selection or in setViewPager.
     */
    private int selected;
    private int textColor = 0xFF666666;
    private int checkTextColor = 0xFF3A7BD5;
    private float textSizePx;
    private int indicatorHeight;
    private int indicatorOffset;
    private int indicatorColor = 0xFF3A7BD5;
    private int highlightColor = 0x1A3A7BD5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        float d = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * d);
        // 14 sp in pixels, matching the PX unit used in updateTabStyles.
        textSizePx = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Replaces any listener already on the pager, so other listeners must go through
        // setOnPageChangeListener.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                positionOffset = offset;
                scrollToTab(position, offset);
                invalidate();
                if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selected = position;
                updateTabStyles();
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        selected = currentPosition = pager.getCurrentItem();
        // Reads the pager's adapter, so the adapter must be set first for tabs to appear.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    /** Number of tabs that share the strip's width. */
    public void setShowCount(int count) {
        // At least 1, because onMeasure divides the width by it.
        showCount = Math.max(1, count);
        requestLayout();
    }

    /** Replaces the tab titles given by the pager adapter. */
    public void updateTagText(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setCheckTextColor(int color) {
        checkTextColor = color;
        updateTabStyles();
    }

    public void setTextSize(float px) {
        textSizePx = px;
        updateTabStyles();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    /** Inset of the underline from each side of its tab. */
    public void setIndicatorOffset(int px) {
        indicatorOffset = px;
        invalidate();
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    /** Colour of the underline, as a colour resource. */
    public void setUnderLineColorUp(int colorRes) {
        indicatorColor = getResources().getColor(colorRes);
        invalidate();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        // The count comes from the adapter when there is one, else from titles; a title in titles
        // wins over the adapter's title at the same index.
        int count = adapter != null ? adapter.getCount() : titles != null ? titles.length : 0;
        for (int i = 0; i < count; i++) {
            CharSequence title = titles != null && i < titles.length ? titles[i]
                    : adapter != null ? adapter.getPageTitle(i) : null;
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) pager.setCurrentItem(position);
                }
            });
            // Width 0 is replaced in onMeasure.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
        requestLayout();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            tab.setTextColor(i == selected ? checkTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets tab widths before the normal pass: 1080 px with showCount 4 gives 270 px tabs, so 6
        // tabs make a 1620 px row that scrolls.
        int tabWidth = MeasureSpec.getSize(widthMeasureSpec) / showCount;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).getLayoutParams().width = tabWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void scrollToTab(int position, float offset) {
        if (tabsContainer.getChildCount() == 0) return;
        View tab = tabsContainer.getChildAt(position);
        // Centres the point offset of the way across the tab: left 540, width 270, offset 0.5 and
        // strip width 1080 give 540 + 135 - 405 = 270.
        int x = (int) (tab.getLeft() + offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // Clamped at 0 for the first tabs; HorizontalScrollView clamps the far end itself.
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing when there are no tabs or the position lies beyond them, e.g. after a
        // rebuild with fewer pages.
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) return;
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft(), right = tab.getRight();
        // The last tab has no neighbour, so the indicator stays on it.
        if (positionOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += positionOffset * (next.getLeft() - left);
            right += positionOffset * (next.getRight() - right);
        }
        int h = getHeight();
        // onDraw runs before the children draw, so the box sits behind the text; the underline
        // fills the bottom indicatorHeight pixels, inset by indicatorOffset on each side.
        if (isShowRecIndicator) {
            paint.setColor(highlightColor);
            canvas.drawRect(left, 0, right, h, paint);
        } else {
            paint.setColor(indicatorColor);
            canvas.drawRect(left + indicatorOffset, h - indicatorHeight, right - indicatorOffset, h, paint);
        }
    }
}
