// Stand-in for UltimateRecyclerView in the modified build the app was written against (served builds
// lack setOnCcmScrollListener and its listener type): a RecyclerView inside a SwipeRefreshLayout
// that reports pull-to-refresh, scroll states and reaching the end of the list.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class UltimateRecyclerView extends FrameLayout {

	private final SwipeRefreshLayout swipeRefreshLayout;
	private final RecyclerView recyclerView;
	private OnLoadMoreListener onLoadMoreListener;
	private OnCcmScrollListener scrollStateListener;
	private boolean loadMoreEnabled;
	/** Item count at the last load-more call, so one end of list asks for one more page only. */
	private int lastLoadMoreCount = -1;

	public UltimateRecyclerView(Context context) {
		this(context, null);
	}

	public UltimateRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipeRefreshLayout = new SwipeRefreshLayout(context);
		// Pull-to-refresh is off until a refresh listener is set.
		swipeRefreshLayout.setEnabled(false);
		recyclerView = new RecyclerView(context);
		swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				if (scrollStateListener != null) {
					scrollStateListener.onScrollStateChanged(view, newState);
				}
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				checkLoadMore();
			}
		});
	}

	private void checkLoadMore() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (!loadMoreEnabled || adapter == null || !(layoutManager instanceof LinearLayoutManager)) {
			return;
		}
		int itemCount = adapter.getItemCount();
		int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		if (itemCount == 0 || lastVisible < itemCount - 1 || itemCount == lastLoadMoreCount) {
			return;
		}
		lastLoadMoreCount = itemCount;
		if (onLoadMoreListener != null) {
			onLoadMoreListener.loadMore(itemCount, lastVisible);
		}
	}

	public void setHasFixedSize(boolean hasFixedSize) {
		recyclerView.setHasFixedSize(hasFixedSize);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		recyclerView.setLayoutManager(layoutManager);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
		lastLoadMoreCount = -1;
		if (adapter instanceof UltimateUnHeaderViewAdapter) {
			((UltimateUnHeaderViewAdapter) adapter).loadMoreEnabled = loadMoreEnabled;
		}
	}

	public void enableLoadmore() {
		loadMoreEnabled = true;
		if (recyclerView.getAdapter() instanceof UltimateUnHeaderViewAdapter) {
			((UltimateUnHeaderViewAdapter) recyclerView.getAdapter()).loadMoreEnabled = true;
		}
	}

	public void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
		if (!refreshing) {
			// A refreshed list may end at the same count as before and still have more pages.
			lastLoadMoreCount = -1;
		}
	}

	public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setOnRefreshListener(listener);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void setOnCcmScrollListener(OnCcmScrollListener listener) {
		scrollStateListener = listener;
	}

	public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
		recyclerView.addOnScrollListener(listener);
	}

	public interface OnLoadMoreListener {
		void loadMore(int itemsCount, int maxLastVisiblePosition);
	}

	/** Scroll-state listener. */
	public interface OnCcmScrollListener {
		void onScrollStateChanged(RecyclerView recyclerView, int newState);
	}

	/** Holds a header view inside the list. */
	public static class CustomRelativeWrapper extends RelativeLayout {

		public CustomRelativeWrapper(Context context) {
			super(context);
		}
	}
}
