/*
 * Builds one equal-width TextView tab per pager page and keeps selectedIndex in step with the
 * pager. setViewPager routes the pager's callbacks through setCurrentItem, which recolours and
 * selects the tabs and scrolls to centre the chosen one. It then invalidates, so onDraw draws a 2
 * dp bar under that tab. Tab clicks change the pager page, and a click on the page already current
 * is reported as a reselect.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager, one per page with the adapter's title, sharing the width. The selected
 * tab is highlighted and underlined; tapping a tab turns the pager to it, and tapping the
 * selected tab again is reported as a reselect.
 */
public class TabPageIndicator extends HorizontalScrollView {

    private final LinearLayout tabLayout;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private OnTabReselectedListener tabReselectedListener;
    /**
     * Index that onDraw underlines; only setCurrentItem sets it.
     */
    private int selectedIndex;
    private final Paint paint = new Paint();

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, so the underline gets drawn.
        setWillNotDraw(false);
        paint.setColor(0xFF3A7BD5);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.tabReselectedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager view) {
        pager = view;
        // The pager's listener is replaced by this one, which updates the tabs first and then
        // forwards each callback to the listener from setOnPageChangeListener.
        view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
                if (listener != null) listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
        tabLayout.removeAllViews();
        PagerAdapter adapter = view.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is read before the change, so a click on the page already shown
                    // counts as a reselect.
                    int old = pager.getCurrentItem();
                    pager.setCurrentItem(index);
                    // The reselect is reported after setCurrentItem, which leaves the page
                    // unchanged in that case.
                    if (old == index && tabReselectedListener != null) {
                        tabReselectedListener.onTabReselected(index);
                    }
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Selects the page that is already current when the pager is attached.
        setCurrentItem(view.getCurrentItem());
    }

    private void setCurrentItem(int item) {
        selectedIndex = item;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == item);
            tab.setTextColor(i == item ? 0xFF3A7BD5 : 0xFF666666);
        }
        View tab = tabLayout.getChildAt(item);
        // Scrolls so the tab's centre sits at the view's centre: tab left 300, tab width 100 and
        // view width 400 give 300 - 150 = 150.
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        // Redraws so the underline moves to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for an index out of range, as with no tabs, and then nothing is
        // drawn.
        View tab = tabLayout.getChildAt(selectedIndex);
        if (tab == null) return;
        float h = 2 * getResources().getDisplayMetrics().density;
        // The bar spans the tab from left to right along the bottom of the view and is 2 dp tall.
        canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), paint);
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }
}
