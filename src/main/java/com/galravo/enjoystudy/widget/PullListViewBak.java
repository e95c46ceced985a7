/*
 * A ListView with a pull-down refresh header and a load-more footer, both animated by one
 * Scroller, which also relays its own scroll events to several listeners. During a drag,
 * onTouchEvent resizes the header through updateHeaderHeight. On release, resetHeaderHeight or
 * resetHeaderHeightToUnVsible starts the Scroller, and computeScroll steps it frame by frame,
 * calling onRefresh once the header settles at its content height. onScroll records the visible
 * range, and onScrollStateChanged uses it to start page loads when scrolling stops.
 * mPullRefreshing and mPullLoading block new refreshes and loads until stopRefresh or stopLoadMore
 * clears them.
 */
package com.galravo.enjoystudy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import unnamed.DensityUtil;
import unnamed.LogUtil2;
import unnamed.VerifiedFlagHelper;

/**
 * Registers itself as its own OnScrollListener in initWithContext, and receives slide item status
 * changes through onSlide.
 */
public class PullListViewBak extends ListView implements AbsListView.OnScrollListener, SlideListItemMenuLayout.OnSlideListener {
    /**
     * Footer bottom margin, in pixels, that must be exceeded on release to start loading the next
     * page; a margin of 60 starts a load, 40 does not.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * The finger's movement is divided by this before it changes the header height, so a 130 px
     * drag adds 100 px of header.
     */
    private static final float OFFSET_RADIO = 1.3F;

    /**
     * Raw Y of the previous touch event. -1 means no gesture is being tracked; onTouchEvent sets
     * it back to -1 when a gesture ends.
     */
    private float mLastY = -1;
    /**
     * Shared by the header and footer animations; mScrollBack tells computeScroll which of the two
     * gets the current value.
     */
    private Scroller mScroller;
    protected OnScrollListener mScrollListener;
    public PullListView.CustomScrollListener mOnScrollStateChangedListener;
    protected PullListView.PullListViewScrollingListener mScrollingListener;

    public ListViewExtraHeader mHeaderView;
    private RelativeLayout mHeaderViewContent;
    public ListViewExtraFooter mFooterView;
    /**
     * Measured height of the header content, captured after the first layout and 0 before then.
     * Every pull threshold and refresh target compares against it.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * Set when a refresh is triggered and cleared by stopRefresh. While it is set, a release
     * cannot start a second refresh and updateHeaderHeight leaves the header state alone.
     */
    public boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    /**
     * Guards startLoadMore, so onLoadMore fires once until stopLoadMore or setPullLoadEnable(true)
     * clears it.
     */
    public boolean mPullLoading;
    /**
     * Records whether mFooterView is currently attached, so notifyLoadMore never adds or removes
     * it twice.
     */
    private boolean mIsFooterReady = false;
    private boolean supportAutoLoad = false;
    private boolean supportAutoLoadPre = false;
    private boolean showHeadRefersh = false;
    private boolean supportFootHitRefersh = false;
    private boolean enableInterceptTouch = false;
    public static final int count_per_page = 10;
    /**
     * Total row count from the last onScroll, with header and footer rows counted; onTouchEvent
     * compares the last visible position against it.
     */
    private int mTotalItemCount;
    public static final int MORE_NEXT_PAGE = 0;
    public static final int MORE_PREVIOUS_PAGE = 1;
    /**
     * Last visible row from onScroll; first row 5 with 8 rows visible gives 12.
     */
    private int visibleLastIndex;
    private int visibleFirstIndex;
    /**
     * Target header height of the running scroll-back: mHeaderViewHeight to start a refresh, 0 to
     * collapse. initLoading sets -1, which matches neither case in computeScroll.
     */
    private int finalHeight = -1;

    /**
     * True while an ACTION_MOVE is resizing the header; any action other than down or move clears
     * it.
     */
    public boolean isMoveToRefreshing = false;

    protected PullListView.PullListViewListener mListViewListener;
    private Context mContext;
    private GestureDetector mGestureDetector;
    /**
     * Second scroll listener, called after mScrollListener for both scroll callbacks.
     */
    protected OnScrollListener mInterceptorScrollListener;
    private TextView xlistview_header_hint_textview;


    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;

    private static final int SCROLL_DURATION = 400; // scroll back duration

    private static final int SCROLL_DURATION_TO_UNVISIBLE = 600; // scroll back duration

    /**
     * Holds SCROLLBACK_HEADER or SCROLLBACK_FOOTER and selects what computeScroll animates.
     */
    private int mScrollBack;
    private View vSearchDivide;

    public PullListViewBak(Context context) {
        super(context);
        initWithContext(context);
    }

    public PullListViewBak(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public PullListViewBak(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initWithContext(context);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Exceptions from restoring the superclass state are logged and dropped, so the list keeps
        // its current state instead of failing.
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            LogUtil2.debug("###", "PullListViewBak Error=" + e.fillInStackTrace().toString() + ",state=" + state);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("NewApi")
    void initWithContext(Context context) {
        mContext = context;
        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        // The list needs the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init header view
        mHeaderView = new ListViewExtraHeader(context);
        // Only this content part is measured for mHeaderViewHeight and hidden by
        // setPullRefreshEnable.
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);


        // The header becomes row 0, which the getFirstVisiblePosition() == 0 checks and the
        // setSelection(0) in updateHeaderHeight rely on. The footer is only created here and is
        // attached later by notifyLoadMore.
        addHeaderView(mHeaderView);

        // init footer view
        mFooterView = new ListViewExtraFooter(context);

        // init header height
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Reads the content height once layout has run, then removes the listener so later
                // layouts do not overwrite it.
                mHeaderViewHeight = mHeaderViewContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // The detector reports fling direction to mScrollingListener and tells
        // onInterceptTouchEvent whether a drag is vertical.
        GestureScrollListener gestureListener = new GestureScrollListener();
        mGestureDetector = new GestureDetector(context, gestureListener);

        this.isInEditMode();

        this.setHeaderDividersEnabled(false);

        // Turns off the platform over-scroll effect on API level 9 and later, where
        // setOverScrollMode exists.
        if (VerifiedFlagHelper.getSdkVersion() >= 9) {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }


    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void supportAutoLoad(boolean autoLoad) {
        supportAutoLoad = autoLoad;
    }

    /**
     * When true, coming to rest at the top requests MORE_PREVIOUS_PAGE from onScrollStateChanged.
     */
    public void supportAutoLoadPrePage(boolean autoLoad) {
        supportAutoLoadPre = autoLoad;
    }

    /**
     * When true, notifyLoadMore keeps the footer in STATE_FINISHED instead of removing it once
     * there is nothing more to load.
     */
    public void supportFootHitRefersh(boolean autoLoad) {
        supportFootHitRefersh = autoLoad;
    }

    public void showHeadRefersh() {
        // While showHeadRefersh is set, stopRefresh ends the refresh but leaves the header height
        // as it is.
        showHeadRefersh = true;
        mPullRefreshing = true;
        LogUtil2.debug("", "showHeadRefersh showHeadRefersh=" + showHeadRefersh);
    }

    public void hideHeadRefersh() {
        showHeadRefersh = false;
        LogUtil2.debug("", "hideHeadRefersh showHeadRefersh=" + showHeadRefersh);
    }

    /**
     * enable or disable pull down refresh feature.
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
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears mPullLoading, so a load can start even if the previous one was never
            // stopped.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(ListViewExtraFooter.STATE_NORMAL);
            mFooterView.setEnabled(true);
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 is MORE_NEXT_PAGE, so a tap on the footer behaves like pulling up.
                    startLoadMore(0);
                }
            });
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // mPullRefreshing is cleared before the collapse. Otherwise resetHeaderHeightToUnVsible
        // would return early or hold the header at content height, because it treats a running
        // refresh as a reason to keep it open.
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            if (!showHeadRefersh) {
                resetHeaderHeightToUnVsible();
            }
            // computeScroll switches the header to STATE_NORMAL once the collapse reaches 0.
            mHeaderView.setState(ListViewExtraHeader.STATE_FINISHED);
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (mPullLoading == true) {
            mPullLoading = false;
            mFooterView.setState(ListViewExtraFooter.STATE_NORMAL);
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore(int state) {
        if (mPullLoading == true) {
            mPullLoading = false;
            // STATE_FOOT_HIT_REFERSH also removes the click listener and disables the footer, so a tap cannot
            // start a load. setPullLoadEnable(true) sets the listener again.
            if (state == ListViewExtraFooter.STATE_FOOT_HIT_REFERSH) {
                mFooterView.setOnClickListener(null);
                mFooterView.setEnabled(false);
            }
            mFooterView.setState(state);
        }
    }


    public void setRefreshTime(String time) {

    }

    /**
     * Gives mScrollListener the header callback when it also implements ScrollHeaderListener. Runs
     * on every drag step and every animation frame.
     */
    protected void invokeOnScrolling() {
        if (this.mScrollListener instanceof PullListView.ScrollHeaderListener) {
            PullListView.ScrollHeaderListener lsn = (PullListView.ScrollHeaderListener) this.mScrollListener;
            lsn.onHeaderViewChanged(this);
        }
    }

    public void enableInterceptTouch(boolean intercept) {
        enableInterceptTouch = intercept;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Opens the header at 60 dp in STATE_REFRESHING with no animation. finalHeight -1 keeps
     * computeScroll from firing onRefresh again, and the caller ends this with stopRefresh.
     */
    public void initLoading() {
        finalHeight = -1;
        mHeaderView.setVisiableHeight(DensityUtil.dip2px(mContext, 60));
        mPullRefreshing = true;
        mHeaderView.setState(ListViewExtraHeader.STATE_REFRESHING);
    }

    /**
     * Call after a page arrives. With an adapter set, it attaches the footer when more data exists
     * and otherwise removes it or pins it as finished. It does nothing while getAdapter() is null.
     */
    public void notifyLoadMore(boolean bHasMore) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (mEnablePullLoad && bHasMore) {
                if (!mIsFooterReady) {
                    mIsFooterReady = true;
                    addFooterView(mFooterView);
                }
            } else {
                if (!supportFootHitRefersh) {
                    if (mIsFooterReady) {
                        mIsFooterReady = false;
                        removeFooterView(mFooterView);
                    }
                } else {
                    // With supportFootHitRefersh the footer stays in the list in STATE_FINISHED even when
                    // there is nothing more to load.
                    if (!mIsFooterReady) {
                        mIsFooterReady = true;
                        addFooterView(mFooterView);
                    }
                    mFooterView.setState(ListViewExtraFooter.STATE_FINISHED);
                }
            }
        }

    }

    /**
     * Adds delta to the visible height; 30 added to 100 gives 130. When not refreshing, the header
     * shows STATE_READY once it is taller than mHeaderViewHeight and STATE_NORMAL otherwise.
     */
    protected void updateHeaderHeight(float delta) {
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (mScrollListener != null && mScrollListener instanceof PullListView.ScrollHeaderListener) {
            PullListView.ScrollHeaderListener lsn = (PullListView.ScrollHeaderListener) this.mScrollListener;
            lsn.onHeaderHeightChanged(mHeaderView.getVisiableHeight());
        }
        if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
            finalHeight = mHeaderViewHeight;
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(ListViewExtraHeader.STATE_READY);
            } else {
                mHeaderView.setState(ListViewExtraHeader.STATE_NORMAL);
            }
        }
        // Keeps the list at row 0 so the growing header stays in view.
        setSelection(0); // scroll to top
    }

    /**
     * Returns early at height 0, or when a refresh is running and the header is already no taller
     * than its content.
     */
    protected void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();

        if (height == 0) {
            return;
        }

        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }

        finalHeight = mHeaderViewHeight;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // This animates from the current height to full header height. For example, 180 px with a
        // 120 px header gives dy = -60 over 400 ms. computeScroll fires onRefresh when the
        // animation ends at finalHeight.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    /**
     * Collapses to 0 over 600 ms. If a refresh is running and the header is taller than its
     * content, it settles at content height instead; a height of 80 while idle gives dy = -80.
     */
    protected void resetHeaderHeightToUnVsible() {
        int height = mHeaderView.getVisiableHeight();

        if (height == 0) {
            return;
        }

        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }

        finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION_TO_UNVISIBLE);
        // trigger computeScroll
        invalidate();
    }

    /**
     * Animates a positive footer bottom margin back to 0; a margin of 0 or less starts no
     * animation.
     */
    protected void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }

    }

    /**
     * MORE_NEXT_PAGE also shows the loading footer. MORE_PREVIOUS_PAGE only sets the flag and
     * notifies the listener.
     */
    public void startLoadMore(int type) {
        if (mPullLoading == false) {
            mPullLoading = true;
            if (type == MORE_NEXT_PAGE) mFooterView.setState(ListViewExtraFooter.STATE_LOADING);
            if (mListViewListener != null) {
                mListViewListener.onLoadMore(type);
            }
        }
    }

    /**
     * Item last reported open through onSlide; it is shrunk when a different item slides.
     */
    private SlideListItemMenuLayout mLastSlideItemView;
    /**
     * Slide item hit by an ACTION_DOWN. It stays set across gestures and receives every later
     * event while slide menus are enabled.
     */
    private SlideListItemMenuLayout mCurrentSlideItemView;
    private boolean mIsSlideMenuEnable = false;

    public void setSlideMenuEnable() {
        mIsSlideMenuEnable = true;
    }

    /**
     * A true result means the slide item consumed the event, and onTouchEvent then returns before
     * any pull handling.
     */
    protected boolean onListItemSlideTouchEvent(MotionEvent event) {
        boolean response = false;
        if (mIsSlideMenuEnable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // INVALID_POSITION means the touch is outside every row, so no item is picked.
                    int position = pointToPosition(x, y);
                    if (position != INVALID_POSITION) {
                        View view = null;
                        Rect bounds = new Rect();
                        int childCount = this.getChildCount();

                        // Scans the visible children for a slide item whose hit rectangle contains
                        // the touch point.
                        for (int i = 0; i < childCount; i++) {
                            view = this.getChildAt(i);
                            if (view instanceof SlideListItemMenuLayout) {
                                view.getHitRect(bounds);
                                if (bounds.contains(x, y)) {
                                    break;
                                }
                            }
                        }

                        // the loop may end on a child that is not a slide item
                        if (view instanceof SlideListItemMenuLayout && bounds.contains(x, y)) {
                            mCurrentSlideItemView = (SlideListItemMenuLayout) view;
                        }
                    }
                }
                break;
            }

            // When this down hits no slide item, the item picked by an earlier down still gets the
            // event.
            if (mCurrentSlideItemView != null) {
                response = mCurrentSlideItemView.onSlideTouchEvent(event);
            }
        }
        return response;
    }

    @Override
    public void onSlide(View view, int status) {
        if (mIsSlideMenuEnable) {
            // Only one item stays open, because a different item sliding shrinks the previous one.
            // Only SLIDE_STATUS_ON records the view as the last one.
            if (mLastSlideItemView != null && mLastSlideItemView != view) {
                mLastSlideItemView.shrink();
            }

            if (status == SlideListItemMenuLayout.SLIDE_STATUS_ON) {
                mLastSlideItemView = (SlideListItemMenuLayout) view;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With pull refresh off, the list behaves as a plain ListView, skipping slide menus and
        // the gesture detector as well.
        if (!mEnablePullRefresh)
            return super.onTouchEvent(ev);

        if (onListItemSlideTouchEvent(ev)) {
            return true;
        }

        mGestureDetector.onTouchEvent(ev);

        // Seeds the last position when no earlier event of this gesture set it, so the first delta
        // is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        // header or footer is loading: no pull handling
        if (mHeaderView.getState() == ListViewExtraHeader.STATE_REFRESHING || (mEnablePullLoad && mFooterView.getState() == ListViewExtraFooter.STATE_LOADING)) {
            // Exceptions from the superclass touch handling are swallowed and reported as an
            // unhandled event.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves down the screen.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger while row 0 is visible and either the header is
                // already open or the finger moves down; moving up then shrinks an open header.
                if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    isMoveToRefreshing = true;
                    // the first item is showing, header has shown or pull down.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1 && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    if (mFooterView.getState() != ListViewExtraFooter.STATE_FINISHED) {
                    }
                }
                break;
            // Up, cancel and any other action end the gesture and decide between refresh, collapse
            // and load.
            default:
                isMoveToRefreshing = false;
                mLastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // Releasing with the header taller than its content starts a refresh; any
                    // smaller pull collapses it.
                    if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        // invoke refresh
                        if (mPullRefreshing == true) {
                            // A release during a running refresh leaves the header and its state
                            // unchanged.
                            break;
                        }
                        mPullRefreshing = true;

                        resetHeaderHeight();
                    } else {
                        resetHeaderHeightToUnVsible();
                    }
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // invoke load more.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore(MORE_NEXT_PAGE);
                    }
                    // The footer margin animates back whether or not a load started.
                    resetFooterHeight();
                }
                break;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interception enabled, the list intercepts only when the superclass would and the
        // detector reports a vertical scroll from GestureScrollListener.onScroll.
        if (!this.enableInterceptTouch) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its current Y to the header height or the
        // footer margin.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
                if (mScrollListener != null && mScrollListener instanceof PullListView.ScrollHeaderListener) {
                    PullListView.ScrollHeaderListener lsn = (PullListView.ScrollHeaderListener) this.mScrollListener;
                    lsn.onHeaderHeightChanged(mScroller.getCurrY());
                }
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            // Schedules the next frame, which calls computeScroll again until the animation
            // finishes.
            postInvalidate();
            invokeOnScrolling();
        } else {
            // header scroll finished: start refreshing or reset the header state
            if (mScrollBack == SCROLLBACK_HEADER) {
                // The finished branch runs on every later computeScroll call, so the STATE_REFRESHING check
                // keeps onRefresh to one call per scroll-back. Reaching mHeaderViewHeight starts
                // the refresh; reaching 0 resets the header to STATE_NORMAL.
                if (finalHeight == mHeaderViewHeight) {
                    if (mScroller.getCurrY() == finalHeight) {
                        if (mListViewListener != null && mHeaderView.getState() != ListViewExtraHeader.STATE_REFRESHING) {
                            mListViewListener.onRefresh();
                            mHeaderView.setState(ListViewExtraHeader.STATE_REFRESHING);
                        }
                    }
                } else if (finalHeight == 0) {
                    if (mScroller.getCurrY() == finalHeight) {
                        mHeaderView.setState(ListViewExtraHeader.STATE_NORMAL);
                    }
                }
            }
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of replacing the list's own, which keeps onScroll
        // and onScrollStateChanged running for this class.
        mScrollListener = l;
    }

    public void setOnInterceptorScrollListener(OnScrollListener l) {
        mInterceptorScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (mInterceptorScrollListener != null) {
            mInterceptorScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (mOnScrollStateChangedListener != null) {
            mOnScrollStateChangedListener.onScrollStateChanged(view, scrollState);
        }
        // The previous-page branch tests visibleFirstIndex == 0, which is the header row. When
        // that condition holds at rest, the next-page branch is not checked even with
        // supportAutoLoadPre off. The next-page branch fires when the last visible row is the
        // adapter's last row, which getAdapter() counts including header and footer.
        if (visibleFirstIndex == 0 && getAdapter() != null && getAdapter().getCount() > 0 && !mPullLoading && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (supportAutoLoadPre) {
                startLoadMore(MORE_PREVIOUS_PAGE);
            }
        } else if (visibleLastIndex != 0 && getAdapter() != null && visibleLastIndex == getAdapter().getCount() - 1 && !mPullRefreshing && !mPullLoading
                && (scrollState == OnScrollListener.SCROLL_STATE_IDLE) && supportAutoLoad) {
            startLoadMore(MORE_NEXT_PAGE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // send to user's listener
        visibleFirstIndex = firstVisibleItem;
        // Example: first row 3 with 10 rows visible gives a last visible index of 12.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        mTotalItemCount = totalItemCount;
        if (mOnScrollStateChangedListener != null) {
            mOnScrollStateChangedListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mInterceptorScrollListener != null) {
            mInterceptorScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


    public void setPullListViewListener(PullListView.PullListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    public void setHeadViewTextColor(int color) {
        // Looks up the hint view on first use and caches it.
        if (null == xlistview_header_hint_textview) {
            xlistview_header_hint_textview = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        }
        xlistview_header_hint_textview.setTextColor(color);
    }

    public void setOnCustomScrollListener(PullListView.CustomScrollListener l) {
        mOnScrollStateChangedListener = l;
    }

    public void setPullListViewScrollingListener(PullListView.PullListViewScrollingListener l) {
        mScrollingListener = l;
    }

    public int getVisibleLastIndex() {
        return visibleLastIndex;
    }

    public void setFooterViewBackgroundColor(int color) {
        mFooterView.setBackgroundColor(color);
    }

    // 实现滑动手势的接口
    public class GestureScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // GestureDetector can pass a null first event; with no start point, no direction is
            // reported.
            if (e1 == null || e2 == null) return false;
            // Vertical travel over 10 px picks the direction: a downward fling calls
            // onScrollingEnd, an upward one calls onScrolling.
            if (e2.getY() - e1.getY() > 10) {
                if (mScrollingListener != null) mScrollingListener.onScrollingEnd();
            } else if (e1.getY() - e2.getY() > 10) {
                if (mScrollingListener != null) mScrollingListener.onScrolling();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A move counts as vertical when |distanceY| >= |distanceX|; this result decides
            // interception in onInterceptTouchEvent.
            boolean isVerticle = Math.abs(distanceY) >= Math.abs(distanceX);
            return isVerticle;
        }
    }


}
