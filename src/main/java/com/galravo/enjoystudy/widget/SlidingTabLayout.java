/*
 * Builds one TextView tab per pager page inside a strip that fills this scroll view, each tab
 * taking an equal share of the width. setViewPager installs its own page-change listener on the
 * pager. That listener marks the selected tab, then passes every callback on to the listener set
 * with setOnPageChangeListener. Because that delegate is read on each callback, it may be set
 * before or after setViewPager.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager sharing the width, each with the page title and, when the adapter is an
 * IconTabProvider, its icon above it. The current tab is selected (so icon selectors switch);
 * tapping a tab turns the pager to it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Adapters that give each page an icon for its tab. */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    /**
     * Receives each pager callback after this view has handled it.
     */
    private ViewPager.OnPageChangeListener delegate;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the strip to at least the view's width, so the weighted tabs
        // share that width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Rebuilding drops the old tabs, so calling setViewPager again after the adapter changes
        // gives fresh tabs.
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A null adapter gives no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title shows as empty text.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(11);
            if (adapter instanceof IconTabProvider) {
                // The icon goes in the top slot, above the text, and the tab's selected state
                // reaches its drawable.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconTabProvider) adapter).getPageIconResId(i), 0, 0);
            }
            // Copied to a final local so that each click listener keeps its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip equally among the tabs.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This replaces whatever page-change listener the pager had, so other callers should
        // register through setOnPageChangeListener here.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        // Marks the page that is already current, for which onPageSelected is not called.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Only the tab at position is selected; a position outside the range leaves none
            // selected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }
}
