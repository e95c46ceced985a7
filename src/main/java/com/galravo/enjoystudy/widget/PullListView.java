/*
 * A pull-to-refresh list: a SwipeRefreshLayout that holds an inner PullListViewBak and forwards
 * nearly every list call to it. Each constructor builds the inner list from the same attributes,
 * adds it as a child, sets the spinner colour, then lets the inner list initialise itself. A
 * swipe-down refresh is handled by the outer layout, and setPullListViewListener routes it to the
 * listener stored on the inner list. Listener setters write directly into fields of the inner
 * list. When the host Context is a BaseActivity, the loading helpers show or hide its progress
 * indicators.
 */
package com.galravo.enjoystudy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.LogUtil2;

public class PullListView extends SwipeRefreshLayout implements AbsListView.OnScrollListener,
		SlideListItemMenuLayout.OnSlideListener {

	/**
	 * The inner list that does the real work. It is created in every constructor, so it is
	 * non-null once construction ends. Most forwarding methods use it without a null check.
	 */
	public PullListViewBak mPullListView;

	public ListView lv;

	protected AbsListView.OnScrollListener mScrollListener;

	/**
	 * Remembers the view most recently passed to addHeaderView.
	 */
	public View mHeaderView;

	public PullListView(Context context) {
		super(context);
		addListView(context, null);
		initWithContext(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addListView(context, attrs);
		initWithContext(context);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Restoring saved state may throw here. The exception is logged and swallowed, so the view
		// keeps its default state instead of crashing.
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
			LogUtil2.debug("###", "PullListView Error=" + e.fillInStackTrace().toString() + ",state=" + state);
		}
	}

	public void addListView(Context context, AttributeSet attrs) {
		// The null check means a second call adds nothing. With null attrs the one-argument
		// constructor is used, which matches the one-argument outer constructor.
		if (mPullListView == null) {
			if (attrs == null) {
				mPullListView = new PullListViewBak(context);
			} else {
				mPullListView = new PullListViewBak(context,attrs);
			}
			addView(mPullListView);
		}
	}

	public void setSelector(int resID) {
		if (mPullListView != null) {
			mPullListView.setSelector(resID);
		}
	}

	public void setSelector(Drawable drawable) {
		if (mPullListView != null) {
			mPullListView.setSelector(drawable);
		}
	}

	public void init() {
		// All four colours are the same, so the refresh spinner shows a single colour.
		setColorSchemeResources(R.color.font_blue, R.color.font_blue, R.color.font_blue, R.color.font_blue);
		// 设置下拉刷新时菊花的颜色
	}

	public void setProgressViewMarginTop(int dpTop) {
		// Converts 64 dp to pixels. At density 2.0 this gives 128, so the spinner moves from dpTop
		// to dpTop + 128. dpTop is passed unchanged as the start offset, and setProgressViewOffset
		// reads it as pixels.
		int density = (int) (64.0F * getResources().getDisplayMetrics().density);
		setProgressViewOffset(false, dpTop, density + dpTop);
	}

	public ListAdapter getAdapter() {
		return mPullListView.getAdapter();
	}

	public int getHeaderViewsCount() {
		return mPullListView.getHeaderViewsCount();
	}

	public int getFooterViewCount() {
		return mPullListView.getFooterViewsCount();
	}

	public int height = 0;

	public int width = 0;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The inner list is measured with the same specs the layout received.
		mPullListView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("NewApi")
	private void initWithContext(Context context) {
		// The spinner colours are set before the inner list initialises itself.
		init();
		mPullListView.initWithContext(context);
	}

	public void addFooterView(View v) {
		mPullListView.addFooterView(v);
	}

	public void setAdapter(ListAdapter adapter) {
		mPullListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mPullListView.setOnItemClickListener(onItemClickListener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemClickListener) {
		mPullListView.setOnItemLongClickListener(onItemClickListener);
	}

	public void removeHeaderView(View v) {
		mPullListView.removeHeaderView(v);
	}

	public void removeFooterView(View v) {
		if (v != null) {
			mPullListView.removeFooterView(v);
		}
	}

	/**
	 * Does the same as removeFooterView.
	 */
	public void removeFootView(View v) {
		if (v != null) {
			mPullListView.removeFooterView(v);
		}
	}

	public void setDivider(Drawable divider) {
		mPullListView.setDivider(divider);
	}

	public void setDividerHeight(int dividerHeight) {
		mPullListView.setDividerHeight(dividerHeight);
	}

	public void supportAutoLoad(boolean b) {
		mPullListView.supportAutoLoad(b);
	}

	public void supportAutoLoadPrePage(boolean b) {
		mPullListView.supportAutoLoadPrePage(b);
	}

	public void supportFootHitRefersh(boolean b) {
		mPullListView.supportFootHitRefersh(b);
	}

	/**
	 * 显示顶部下拉刷新图标
	 */
	public void showHeadRefersh() {
		mPullListView.showHeadRefersh();
	}

	public void hideHeadRefersh() {
		mPullListView.hideHeadRefersh();
	}

	public void setPullRefreshEnable(boolean enabled) {
		// The inner list's own pull-refresh is always switched off. The enabled flag only turns
		// the outer layout's swipe gesture on or off.
		mPullListView.setPullRefreshEnable(false);
		setEnabled(enabled);
	}

	public void setPullLoadEnable(boolean enabled) {
		mPullListView.setPullLoadEnable(enabled);
	}

	public void stopRefresh() {
		// Both refresh indicators are cleared: the inner list's state and the outer spinner. The
		// host activity's loading bar is hidden as well.
		mPullListView.stopRefresh();
		setRefreshing(false);
		if (getContext() instanceof  BaseActivity) {
			((BaseActivity) getContext()).hideLoadingBar();
		}
	}

	public void stopLoadMore() {
		mPullListView.stopLoadMore();
	}

	public void stopLoadMore(int state) {
		mPullListView.stopLoadMore(state);
	}

	/**
	 * Intentionally does nothing; the time string is ignored.
	 */
	public void setRefreshTime(String time) {
	}

	private void invokeOnScrolling() {
		mPullListView.invokeOnScrolling();
	}

	/**
	 * 拦截listview的touch事件
	 */
	public void enableInterceptTouch(boolean enable) {
		mPullListView.enableInterceptTouch(enable);

	}

	@Override
	protected void onFinishInflate() {
		mPullListView.onFinishInflate();
	}

	public void initLoading() {
		if (getContext() instanceof BaseActivity) {
			((BaseActivity) getContext()).showProgressBar();
		}
	}

	/**
	 * Passing false does nothing. It does not hide a progress bar that is already shown.
	 */
	public void initLoading(boolean visibaly) {
		if (visibaly) {
			if (getContext() instanceof BaseActivity) {
				((BaseActivity) getContext()).showProgressBar();
			}
		}

	}

	public void notifyLoadMore(boolean show) {
		mPullListView.notifyLoadMore(show);
	}

	private void updateHeaderHeight(float delta) {
		mPullListView.updateHeaderHeight(delta);
	}

	private void resetHeaderHeight() {
		mPullListView.resetHeaderHeight();
	}

	private void resetHeaderHeightToUnVsible() {
		mPullListView.resetHeaderHeightToUnVsible();
	}

	private void resetFooterHeight() {
		mPullListView.resetFooterHeight();
	}

	public void startLoadMore(int count) {
		mPullListView.startLoadMore(count);
	}

	public void setSlideMenuEnable() {
		mPullListView.setSlideMenuEnable();
	}

	private boolean onListItemSlideTouchEvent(MotionEvent ev) {
		return mPullListView.onListItemSlideTouchEvent(ev);
	}

	@Override
	public void onSlide(View view, int status) {
		mPullListView.onSlide(view, status);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean rtn = super.onTouchEvent(ev);
		return rtn;
	}

	public int getListViewScrollY() {
		// Estimates the scroll distance by assuming every row is as tall as the first visible
		// child. For example, row height 100, first visible position 3 and top -40 give 300 + 40 =
		// 340. With no children the result is 0.
		View rowView = mPullListView.getChildAt(0);
		return rowView == null ? 0 : rowView.getHeight() * mPullListView.getFirstVisiblePosition()
				- rowView.getTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean rtn = super.onInterceptTouchEvent(ev);
		return rtn;
	}

	@Override
	public void computeScroll() {
		// Scroll animation is handled only by the inner list.
		mPullListView.computeScroll();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The listener is stored on the inner list, which is where scroll events arrive.
		mPullListView.mScrollListener = l;
	}

	public void setOnInterceptorScrollListener(AbsListView.OnScrollListener l) {
		mPullListView.mInterceptorScrollListener = l;
	}

	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll-state callbacks received here are handed to the inner list's own handling.
		mPullListView.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mPullListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	public void setPullListViewListener(PullListViewListener listener) {
		// The listener must not be null. A swipe refresh calls its onRefresh with no check.
		mPullListView.mListViewListener = listener;
		// 添加顶部刷新和竟然联动的代码
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The listener field is read when the refresh happens, not captured up front.
				// Replacing mListViewListener on the inner list later therefore changes which
				// listener runs.
				mPullListView.mListViewListener.onRefresh();
			}
		});
	}

	public void addHeaderView(View v) {
		mHeaderView = v;
		mPullListView.addHeaderView(v);
	}

	public void setHeadViewTextColor(int color) {
		mPullListView.setHeadViewTextColor(color);
	}

	public void setOnCustomScrollListener(CustomScrollListener l) {
		mPullListView.mOnScrollStateChangedListener = l;
	}

	public void setPullListViewScrollingListener(PullListViewScrollingListener l) {
		mPullListView.mScrollingListener = l;
	}

	/**
	 * 计算份额listview位置的偏移量
	 */
	public int getListViewPositionOffset() {
		LogUtil2.debug("mPullListView.getHeaderViewsCount()=", "" + mPullListView.getHeaderViewsCount());
		// The offset equals the header count. With 2 headers, adapter item 0 sits at list position
		// 2.
		return mPullListView.getHeaderViewsCount();
	}

	public void setSelectionFromTop(int position, int y) {
		mPullListView.setSelectionFromTop(position, y);
	}

	public View getListViewChildAt(int index) {
		return mPullListView.getChildAt(index);
	}

	/**
	 * A swipe refresh reaches onRefresh through setPullListViewListener. onLoadMore receives a
	 * page size.
	 */
	public interface PullListViewListener {
		public void onRefresh();

		public void onLoadMore(int pagesize);

	}

	public void setSelection(int position) {
		mPullListView.setSelection(position);
	}

	public int getFirstVisiblePosition() {
		return mPullListView.getFirstVisiblePosition();
	}

	public int getVisibleLastIndex() {
		return mPullListView.getVisibleLastIndex();
	}

	public int getLastVisiblePosition() {
		return mPullListView.getLastVisiblePosition();
	}

	/**
	 * Set through setOnCustomScrollListener; it mirrors the two OnScrollListener callbacks and is
	 * stored on the inner list.
	 */
	public static interface CustomScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState);

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * Set through setPullListViewScrollingListener and stored on the inner list. It signals when
	 * scrolling is happening and when it has ended.
	 */
	public static interface PullListViewScrollingListener {
		public void onScrolling();

		public void onScrollingEnd();
	}

	/**
	 * A scroll listener with two extra callbacks: one for when the header view changes and one for
	 * when the header height changes.
	 */
	public static interface ScrollHeaderListener extends android.widget.AbsListView.OnScrollListener {
		void onHeaderViewChanged(View v);

		void onHeaderHeightChanged(float headerHeight);
	}

	/**
	 * The footer colour is set on the inner list's footer.
	 */
	public void setFooterViewBackgroundColor(int backgroundColor) {
		mPullListView.setFooterViewBackgroundColor(backgroundColor);
	}

}
