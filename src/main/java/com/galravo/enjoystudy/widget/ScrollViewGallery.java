/*
 * A Gallery that moves one item per fling, reports the selected position while the user drags, and
 * raises start- or end-reached callbacks at the first or last item, at most once per three
 * seconds. onScroll and onFling both go through checkImageNum, which keeps mKeyTag and mLastTime
 * across calls. onInterceptTouchEvent takes horizontal drags from children and passes down, up and
 * cancel events to the gallery's own touch handling, so its gesture tracking stays complete.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

import unnamed.LogUtil2;

/**
 * 提供ScrollListener接口监听滚动事件及到达首尾的提示
 */
public class ScrollViewGallery extends Gallery {
	private static final int INTERVAL_TIME = 3000;
	int deltaX;
	private int mKeyTag = -1;
	private long mLastTime;
	private ScrollListener listenerScroll;

	public interface ScrollListener {
		void onStartReached();

		void onItemSelected(int selectId);

		void onEndReached();
	}

	public ScrollViewGallery(Context context) {
		super(context);
		init(context);
	}

	public ScrollViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollViewGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		initCustomGallery(context);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (Math.abs(velocityX) > 2500) {
			// Fast flings get a shorter animation: (int)(1/1900f*500000) gives 263 ms, and the
			// floor leaves it unchanged; this duration lasts until onScroll sets 600 again.
			int duration = (int) (1 / (2500f - 600f) * 500000);
			duration = (int) Math.floor(duration);
			setAnimationDuration(duration);
		}
		int kEvent;
		if (isScrollingLeft(e1, e2)) {// Check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {// Otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// Sending a D-pad key instead of calling super.onFling moves exactly one item, however
		// fast the fling.
		onKeyDown(kEvent, null);
		checkImageNum(e1, e2);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		setAnimationDuration(600);
		checkImageNum(e1, e2);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public void setScrollListen(ScrollListener l) {
		listenerScroll = l;
	}

	private final static int NOTICE_DISTANCE = 30;

	// 在onScroll和onFling中调用，当处在首尾时，提示到达首尾
	private void checkImageNum(MotionEvent e1, MotionEvent e2) {
		// Drags of 30 px or less are ignored, so small jitters neither report a selection nor
		// count toward the edge check.
		if (Math.abs(e2.getX() - e1.getX()) <= NOTICE_DISTANCE) {
			return;
		}
		int selectId = getSelectedItemPosition();
		if (listenerScroll != null) {
			listenerScroll.onItemSelected(selectId);
		}
		if (selectId != 0 && selectId != getCount() - 1) {
			return;
		}
		// From here on only the first or last item remains, and at most one edge callback fires
		// per three seconds.
		if (System.currentTimeMillis() - mLastTime < INTERVAL_TIME) {
			return;
		}
		if (getSelectedView() == null) {
			return;
		}
		int viewLeft = getSelectedView().getLeft();
		LogUtil2.debug("checkImageNum", "viewLeft=" + viewLeft);
		// An edge callback needs two qualifying calls in a row: the first stores the selected
		// view's left (say 0) and returns; the next sees mKeyTag 0 with left still 0, resets
		// mKeyTag to -1 and goes on. A non-zero left only overwrites mKeyTag.
		if (mKeyTag == 0) {
			if (viewLeft != 0) {
				mKeyTag = viewLeft;
				return;
			} else {
				mKeyTag = -1;
			}
		} else {
			mKeyTag = viewLeft;
			return;
		}
		mLastTime = System.currentTimeMillis();
		if (isScrollingLeft(e1, e2)) {// Check if scrolling left
			if (selectId == 0 && listenerScroll != null) {
				listenerScroll.onStartReached();
			}
		} else {// Otherwise scrolling right
			if (selectId == getCount() - 1 && listenerScroll != null) {
				listenerScroll.onEndReached();
			}
		}
	}

	private static final int DRAG_BOUNDS_IN_DP = 20;

	private void initCustomGallery(Context context) {
		final float dpi = context.getResources().getDisplayMetrics().density;
		mDragBoundsInPx = (int) (dpi * DRAG_BOUNDS_IN_DP + 0.5f);
	}

	private static final int SCROLL_LOCK_NONE = 0x00;
	private static final int SCROLL_LOCK_VERTICAL = 0x01;
	private static final int SCROLL_LOCK_HORIZONTAL = 0x02;

	protected float mLastMotionX;
	protected float mLastMotionY;
	protected int mDragBoundsInPx = 0;
	private int mTouchSlop;

	private float mTouchStartX;
	private float mTouchStartY;

	private int mScrollLock = SCROLL_LOCK_NONE;

	// 横向滑动距离超过阈值且大于纵向距离时拦截事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogUtil2.debug("onInterceptTouchEvent", "ACTION_DOWN");
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
			mScrollLock = SCROLL_LOCK_NONE;
			// Passing the down event to the gallery itself keeps its gesture detector aware of the
			// gesture even if a child receives it.
			super.onTouchEvent(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			LogUtil2.debug("onInterceptTouchEvent", "ACTION_MOVE");
			if (mScrollLock == SCROLL_LOCK_VERTICAL) {
				break;
			}
			float touchDistanceX = ev.getX() - mTouchStartX;
			float touchDistanceY = ev.getY() - mTouchStartY;
			LogUtil2.debug("onInterceptTouchEvent", "ACTION_MOVE：" + "touchDistanceX=" + touchDistanceX
					+ "," + "touchDistanceY=" + touchDistanceY);
			// Both truncated distances must be non-zero, so a move with dx 25 and dy 0.4 is not
			// taken in that event. A claim needs dx past the touch slop and larger than dy;
			// children then get a cancel and later events go to onTouchEvent.
			if (((int) touchDistanceX != 0) && ((int) touchDistanceY != 0)) {
				if (Math.abs(touchDistanceX) > mTouchSlop
						&& Math.abs(touchDistanceX) > Math.abs(touchDistanceY)) {
					mScrollLock = SCROLL_LOCK_HORIZONTAL;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LogUtil2.debug("onInterceptTouchEvent", "ACTION_UP");
			super.onTouchEvent(ev);
			break;
		}
		return false;
	}
}
