/*
 * ListView that fans one internal scroll listener out to any number of listeners added with
 * addOnScrollListener, and estimates its vertical scroll offset in pixels. Every constructor
 * installs the dispatcher; the two-argument one also turns over-scroll off when the SDK version
 * helper reports 9 or higher.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.VerifiedFlagHelper;

public class CustomListView extends ListView {
    private List<OnScrollListener> scrollListeners;

    public CustomListView(Context context) {
        super(context, null);
        setListener();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int verion=VerifiedFlagHelper.getSdkVersion();
		if(verion>=9){
			// 2 is View.OVER_SCROLL_NEVER, which disables the edge effect.
			setOverScrollMode(2);
		}
        setListener();

    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setListener();
    }

    /**
     * The dispatcher forwards each event in insertion order; the list is created lazily, hence the
     * null checks.
     */
    private void setListener() {
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListeners != null) {
                    for (int x = 0; x < scrollListeners.size(); x++) {
                        scrollListeners.get(x).onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListeners != null) {
                    for (int x = 0; x < scrollListeners.size(); x++) {
                        scrollListeners.get(x).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }

            }
        });
    }

    /**
     * Calling this from outside replaces the dispatcher, after which listeners added via
     * addOnScrollListener stop receiving events.
     */
    @Deprecated
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    /**
     * Duplicates are not filtered, so a listener added twice gets each event twice.
     */
    public void addOnScrollListener(OnScrollListener l) {
        if (scrollListeners == null) {
            scrollListeners = new ArrayList<OnScrollListener>();
        }
        scrollListeners.add(l);
    }

    /**
     * Assumes every row has the first visible child's height: position 3, row height 100 and top
     * -40 give 40 + 300 = 340; with no children it returns 0.
     */
    public int getListViewScrollY() {
        View c = getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }
}
