/*
 * ListView with a pull-down header for refreshing and a footer for loading more pages, both driven
 * from onTouchEvent and the internal scroll listener. Dragging at the top grows the header's
 * visible height. On release, a Scroller stepped in computeScroll animates the header either to
 * its content height, where onRefresh fires, or back to zero. The footer is attached only while
 * the list rests idle on its last row, and releasing there or tapping the footer calls onLoadMore.
 * Callers end each cycle with stopRefresh or stopLoadMore, which clear the busy flags that block
 * repeat requests.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.galravo.enjoystudy.R;

import unnamed.LogUtil2;
import unnamed.VerifiedFlagHelper;

public class ListViewExtra extends ListView {

    private Context mContext;

    /**
     * Height of the header content, read after its first layout and 0 until then; a pull must pass
     * it to trigger a refresh.
     */
    private int mHeaderViewHeight;

    private int mFooterViewHeight;

    public ListViewExtraHeader mHeaderView;

    private RelativeLayout mHeaderViewContent;

    public ListViewExtraFooter mFooterView;

    private RelativeLayout mFooterViewContent;

    private boolean mSupportAutoLoadPrev = false; // 是否支持快速上一页加载
    private boolean mSupportAutoLoadNext = false; // 是否支持快速下一页加载

    private boolean mEnablePullRefresh = true; // 是否允许下拉动作
    private boolean mEnablePullLoadMore = true; // 是否允许上翻动作
    /**
     * True from the release that triggers a refresh until stopRefresh, which keeps a second
     * refresh from starting.
     */
    private boolean mPullRefreshing = false; // 是否正在下拉刷新
    /**
     * True from startLoadMore until stopLoadMore or setPullLoading(false); while it is true,
     * startLoadMore does nothing and the footer is not re-attached.
     */
    private boolean mPullLoading = false; // 是否正在上翻刷新

    /**
     * Updated by onScroll and read when scrolling goes idle, to decide on automatic page loads.
     */
    private int mVisibleFirstIndex = -1;
    private int mTotalItemCount;
    private int mVisibleLastIndex = -1;
    /**
     * Target of the last header animation; computeScroll compares it with mHeaderViewHeight and
     * with 0 to tell what the finished animation meant.
     */
    private int finalHeaderHeight = -1;
    private int finalFooterHeight = -1;
    private Scroller mScroller;

    /**
     * Selects whether computeScroll feeds the Scroller's value to the header height or to the
     * footer bottom margin.
     */
    private int mScrollBack;
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;

    private static final int SCROLL_DURATION = 400;// scroll back duration
    private static final int SCROLL_DURATION_TO_UNVISIBLE = 600;

    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger travel is divided by this, so a 65 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.3f;

    /**
     * -1 means no touch is being tracked, and the next event's raw Y becomes the reference.
     */
    private float mLastY = -1; // save event y

    private PullListView.PullListViewListener mListViewListener;

    private PullListView.CustomScrollListener mOnScrollStateChangedListener;

    /**
     * Tracks whether mFooterView is currently added, so addFooter and removeFooter each act only
     * once per change.
     */
    private boolean isAddFooterViewFlag = false;
    public boolean isMoveToRefreshing = false;
    public boolean isMoveToLoadMore = false;

    public static final int LOAD_MORE_PREV_PAGE = 1;
    public static final int LOAD_MORE_NEXT_PAGE = 2;

    public ListViewExtra(Context context) {
        super(context);
        initWithContext(context);
    }

    public ListViewExtra(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mContext = context;
        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        // 添加header view
        mHeaderView = new ListViewExtraHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        addHeaderView(mHeaderView);
        // Records the header content height once layout has run, then unregisters so the value is
        // captured only once.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeaderViewHeight = mHeaderViewContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // 添加footer view
        mFooterView = new ListViewExtraFooter(context);
        mFooterViewContent = (RelativeLayout) mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFooterViewHeight = mFooterViewContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // limit vertical fade affect
        if (VerifiedFlagHelper.getSdkVersion() >= 9) {
            // setOverScrollMode exists from API level 9, hence the version check.
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        initView();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        try {
            // A saved state that does not fit the current list would throw here; the error is
            // logged instead of crashing.
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            LogUtil2.error("###", "ListViewEx-->error=" + e.fillInStackTrace().toString() + ",state=" + state);
        }
    }

    private void initView() {
        // set scroll listener
        setOnScrollListener(mOnScrollListener);
    }

    public void supportAutoLoadPrevPage(boolean autoLoad) {
        mSupportAutoLoadPrev = autoLoad;
    }

    public void supportAutoLoadNextPage(boolean autoLoad) {
        mSupportAutoLoadNext = autoLoad;
    }

    /**
     * 开启或关闭下拉刷新功能
     * 
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) { // disable, hide the content
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开启或关闭上翻加载功能
     * 
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoadMore = enable;
        if (!mEnablePullLoadMore) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears any pending load flag, so a footer tap can start a new load.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(ListViewExtraFooter.STATE_NORMAL);
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore(LOAD_MORE_NEXT_PAGE);
                }
            });
        }
    }

    public void setPullLoading(boolean isLoading) {
        mPullLoading = isLoading;
    }

    /**
     * 停止下拉刷新，支持快速上一页加载的listview不重置header的高度
     */
    public void stopRefresh() {
        // Does nothing unless a refresh is running. With previous-page auto-loading the header
        // stays open; otherwise it collapses.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            if (!mSupportAutoLoadPrev) {
                resetHeaderHeightToUnVsible();
            }
            mHeaderView.setState(ListViewExtraHeader.STATE_FINISHED);
        }
    }

    public void stopLoadMore() {
        // The footer is not re-added here; the scroll listener attaches it again when the list
        // next goes idle on its last row.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(ListViewExtraFooter.STATE_FINISHED);
        }
    }

    // call when finger moving down and crawing the page
    protected void updateHeaderHeight(float delta) {
        // delta is already scaled by OFFSET_RADIO, and a negative value, from dragging back up,
        // shrinks the header.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());

        if (mEnablePullRefresh && !mPullRefreshing) {
            finalHeaderHeight = mHeaderViewHeight;
            // not triggered refresh by auto scrolled
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                // Ready means releasing now refreshes: the header shows more than its content
                // height, for example 130 px of a 120 px header.
                mHeaderView.setState(ListViewExtraHeader.STATE_READY);
            } else {
                mHeaderView.setState(ListViewExtraHeader.STATE_NORMAL);
            }

        }
        setSelection(0);// scroll to top each time
    }

    protected void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0)
            return;

        // While refreshing, a header at or below its content height stays where it is.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        finalHeaderHeight = mHeaderViewHeight;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeaderHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;

        // Animates from the current height to the content height, for example from 180 to 120 as a
        // -60 px scroll over 400 ms; computeScroll applies each step.
        mScroller.startScroll(0, height, 0, finalHeaderHeight - height, SCROLL_DURATION);
        invalidate();
    }

    protected void resetHeaderHeightToUnVsible() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0)
            return;
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        // Collapses to 0, except during a refresh with the header pulled past its content height,
        // where it stops at that height instead.
        finalHeaderHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeaderHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;

        mScroller.startScroll(0, height, 0, finalHeaderHeight - height, SCROLL_DURATION_TO_UNVISIBLE);
        invalidate();
    }

    protected void updateFooterHeight(float delta) {
        mFooterView.setVisiableHeight((int) delta + mFooterView.getVisiableHeight());
        if (mEnablePullLoadMore && !mPullLoading) {
            finalFooterHeight = mFooterViewHeight;
            // Unlike the header, the footer is ready as soon as it reaches its content height, not
            // only once it passes it.
            if (mFooterView.getVisiableHeight() >= mFooterViewHeight) { // height
                                                                        // enough
                                                                        // to
                                                                        // invoke
                                                                        // load
                                                                        // more.
                mFooterView.setState(ListViewExtraFooter.STATE_READY);
            } else {
                mFooterView.setState(ListViewExtraFooter.STATE_NORMAL);
            }
        }
    }

    protected void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        // Only a positive bottom margin is animated back to 0.
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void addFooter() {
        if (mFooterView != null && !isAddFooterViewFlag) {
            LogUtil2.debug("###", "ListViewExtra-->addFooterView");
            isAddFooterViewFlag = true;
            super.addFooterView(mFooterView);
        }
    }

    private void removeFooter() {
        if (mFooterView != null && isAddFooterViewFlag) {
            LogUtil2.debug("###", "ListViewExtra-->removeFooterView");
            isAddFooterViewFlag = false;
            super.removeFooterView(mFooterView);
        }
    }

    public void startLoadMore(int type) {
        // Repeat calls are ignored until the busy flag is cleared, and the footer is detached
        // while the page loads.
        if (!mPullLoading) {
            mPullLoading = true;
            removeFooter();
            if (mListViewListener != null) {
                mListViewListener.onLoadMore(type);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean eat = false;
        // With pull refresh off and the top row visible, events go straight to the list with no
        // pull tracking.
        if (!mEnablePullRefresh && getFirstVisiblePosition() == 0) {
            eat = super.onTouchEvent(ev);
        } else if (mHeaderView.getState() == ListViewExtraHeader.STATE_REFRESHING || mEnablePullLoadMore && mFooterView.getState() == ListViewExtraFooter.STATE_LOADING) {
            // disable when refreshing
            eat = false;
            // While the header is refreshing or the footer loading, no pull is tracked. Exceptions from the list
            // are swallowed, and the event is then reported as not handled.
            try {
                eat = super.onTouchEvent(ev);
            } catch (Exception e) {
            }
        } else {
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }

            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The drag resizes the header only at the top row, and only when the header is
                // already open or the finger moves down.
                if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull down.
                    isMoveToRefreshing = true;
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1 && (mFooterView.getBottomMargin() > 0 || deltaY < 0) && mFooterView.getState() != ListViewExtraFooter.STATE_FOOT_HIT_REFERSH) {
                    // last item, already pulled up or want to pull up.
                }

                break;
            // Any other action, such as ACTION_UP or ACTION_CANCEL, ends the drag and resets
            // tracking.
            default:
                isMoveToRefreshing = false;
                isMoveToLoadMore = false;
                mLastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        if (mPullRefreshing) {
                            // already refreshing, do nothing
                            break;
                        }
                        // The flag is set before the settle animation, so that computeScroll fires
                        // onRefresh when the header lands at its content height.
                        mPullRefreshing = true;
                        resetHeaderHeight();
                    } else {
                        resetHeaderHeightToUnVsible();
                    }
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // invoke load more.
                    if (mEnablePullLoadMore) {
                        // A release on the last row loads the next page only while the footer is
                        // attached, that is, after the list went idle there.
                        if (isAddFooterViewFlag) {
                            startLoadMore(LOAD_MORE_NEXT_PAGE);
                        }
                    }
                    resetFooterHeight();
                }
                break;
            }

            try {
                // The list still processes the event for its own scrolling after the pull
                // bookkeeping above.
                eat = super.onTouchEvent(ev);
            } catch (Exception e) {
            }
        }
        return eat;
    }

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                // On idle, the footer is shown only when the last row is visible and no load is
                // running; otherwise it is taken down.
                if (!mPullLoading && getLastVisiblePosition() == mTotalItemCount - 1) {
                    addFooter();
                } else {
                    removeFooter();
                }
                if (mSupportAutoLoadPrev || mSupportAutoLoadNext) {
                    // With the first row after the headers at the top, the previous page is
                    // auto-loaded. With the last adapter row visible and no refresh running, the
                    // next page is auto-loaded instead.
                    if (mVisibleFirstIndex == getHeaderViewsCount() && getAdapter().getCount() > 0 && !mPullLoading) {
                        if (mSupportAutoLoadPrev) {
                            startLoadMore(LOAD_MORE_PREV_PAGE);
                        }
                    } else if (mVisibleLastIndex >= getHeaderViewsCount() && mVisibleLastIndex == getAdapter().getCount() - 1 && !mPullLoading && !mPullRefreshing) {
                        if (mSupportAutoLoadNext) {
                            startLoadMore(LOAD_MORE_NEXT_PAGE);
                        }
                    }
                }
            }
            if (mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mVisibleFirstIndex = firstVisibleItem;
            // For example, first 5 with 4 visible gives a last index of 8.
            mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            mTotalItemCount = totalItemCount;
            if (mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    @Override
    public void computeScroll() {
        // While the animation runs, each frame applies the current value and schedules another
        // frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        } else if (mScrollBack == SCROLLBACK_HEADER) {
            // When the header settles at its content height during a pull refresh, the footer is
            // detached and onRefresh fires. The STATE_REFRESHING check keeps it from firing twice.
            if (finalHeaderHeight == mHeaderViewHeight) {
                if (mScroller.getCurrY() == finalHeaderHeight) {
                    if (mListViewListener != null && mPullRefreshing && mHeaderView.getState() != ListViewExtraHeader.STATE_REFRESHING) {
                        removeFooter();
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                        mHeaderView.setState(ListViewExtraHeader.STATE_REFRESHING);
                    }
                }
            } else if (finalHeaderHeight == 0) {
                // A collapse that lands at 0 resets the header to STATE_NORMAL.
                if (mScroller.getCurrY() == finalHeaderHeight) {
                    mHeaderView.setState(ListViewExtraHeader.STATE_NORMAL);
                }
            }
        }

        super.computeScroll();
    }

    /**
     * Empty hook called on each header drag step and on each animation frame; subclasses can
     * override it to react to the movement.
     */
    protected void invokeOnScrolling() {
    }

    /**
     * The listener receives onRefresh, and onLoadMore with LOAD_MORE_PREV_PAGE or
     * LOAD_MORE_NEXT_PAGE.
     */
    public void setPullListViewListener(PullListView.PullListViewListener l) {
        mListViewListener = l;
    }

    /**
     * Receives each scroll callback after this list's own handling of it.
     */
    public void setOnCustomScrollListener(PullListView.CustomScrollListener l) {
        mOnScrollStateChangedListener = l;
    }

}
