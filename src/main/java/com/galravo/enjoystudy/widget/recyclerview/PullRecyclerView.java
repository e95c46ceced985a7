/*
 * Wraps one RecyclerView inside a SwipeRefreshLayout so a single view gives both pull-to-refresh
 * and a list. Each constructor first creates and adds the inner RecyclerView, then sets the
 * spinner colours. The list setters only forward to that inner view. A pull gesture reaches the
 * registered PullRefreshListener through the layout's own refresh callback.
 */
package com.galravo.enjoystudy.widget.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 自己封装的下拉刷新recyclerview
 */
public class PullRecyclerView extends SwipeRefreshLayout {

    /**
     * The only child view, created once in addRecyclerView.
     */
    private RecyclerView mRecyclerView;//封装recyclerView
    private PullRefreshListener pullRecyclerViewListener;

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * The listener is read from the field each time a refresh fires, so calling this again with a
     * new listener or null changes later refreshes.
     */
    public void setPullRecyclerViewListener(PullRefreshListener pullRecyclerViewListener) {
        this.pullRecyclerViewListener = pullRecyclerViewListener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (PullRecyclerView.this.pullRecyclerViewListener != null) {
                    PullRecyclerView.this.pullRecyclerViewListener.onRefresh();
                }
            }
        });
    }


    /**
     * The null checks only matter if a constructor has not yet run addRecyclerView; after
     * construction the inner view is always set.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(layout);
        }
    }

    public void setAdapter(RecyclerView.Adapter apdater) {
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(apdater);
        }
    }

    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(itemAnimator);
        }
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(listener);
        }
    }


    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same attrs go to the RecyclerView, so XML attributes apply to both the refresh
        // layout and the list.
        addRecyclerView(context, attrs);
        init();
    }


    public PullRecyclerView(Context context) {
        super(context);
        addRecyclerView(context, null);
        init();
    }

    public void addRecyclerView(Context context, AttributeSet attrs) {
        // The guard stops a second call from adding a second RecyclerView child.
        if (mRecyclerView == null) {
            if (attrs == null) {
                mRecyclerView = new RecyclerView(context);
            } else {
                mRecyclerView = new RecyclerView(context, attrs);
            }
            addView(mRecyclerView);
        }
    }


    public void init() {
        // Passing the same colour four times gives a one-colour spinner.
        setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_dark, android.R.color.holo_blue_dark, android.R.color.holo_blue_dark);
    }


    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface PullRefreshListener {
        void onRefresh();
    }

}
