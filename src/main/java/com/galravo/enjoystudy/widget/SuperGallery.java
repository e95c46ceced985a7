/*
 * A Gallery that moves one item per fling, reports single taps, can advance itself on a timer and
 * notices when the user keeps dragging past the first or last item. Flings become DPAD key
 * presses, so Gallery steps exactly one position. Both flings and scrolls pass through
 * checkImageNum, which uses mKeyTag and mLastTime to decide when an edge callback is due. Autoplay
 * is a Runnable reposted on the handler; startAutoPlay, stopAutoPlay and the window attach and
 * detach hooks add and remove its pending posts.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SuperGallery extends Gallery {
	/**
	 * Selected view's left edge from the previous edge check, or -1 when no edge is pending; 0
	 * means the last check saw the item aligned at the left.
	 */
	private int mKeyTag = -1;
	private long mLastTime;
	private static final int NOTICE_DISTANCE = 30; // 在这个范围内的左右滑动不做判断
	private final static int INTERVAL_TIME = 3000;
	private SingleTapListener listener;
	private ScrollEdgeListener listenerScroll;
    private boolean canAutoPlay = true;
    private long lastStamp;
    protected boolean bAutoPlay = false;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (canAutoPlay) {
                // Posts run every 5000 ms, but an advance happens only when at least 4500 ms have
                // passed since the last one.
                if (System.currentTimeMillis() - lastStamp >= 4500) {
                    int nextPos = thisView.getSelectedItemPosition() + 1;
                    // Past the last position the selection wraps to 0.
                    if (nextPos >= thisView.getAdapter().getCount()) {
                        nextPos = 0;
                    }else {
                        nextPos = thisView.getSelectedItemPosition() + 1;
                    }
                    thisView.setSelection(nextPos);
                    lastStamp = System.currentTimeMillis();
                }
            }
            handler.postDelayed(this, 5000);
        }
    };
    private SuperGallery thisView = this;

	public SuperGallery(Context context) {
		super(context);
	}

	public SuperGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger moved rightward, which brings the previous item into view.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (Math.abs(velocityX) > 2500) {
			float g = 1.0f / (2500.0f - 600.0f);
			// Evaluates to floor(500000 / 1900) = 263 ms for any fast fling, shorter than the 600
			// ms that onScroll sets.
			int j = (int) Math.floor(g * 500000.0f);
			setAnimationDuration(j);
		}

		int kEvent;
		if (isScrollingLeft(e1, e2)) { // Check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else { // Otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// A null event is passed; the key code alone decides the direction.
		onKeyDown(kEvent, null);
		checkImageNum(e1, e2);
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		setAnimationDuration(600);
		checkImageNum(e1, e2);// 检测是否需要自动加载/上一页
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (listener != null) {
			listener.onSingleTap();
		}
		return super.onSingleTapUp(e);
	}

	private void checkImageNum(MotionEvent e1, MotionEvent e2) {
		// Horizontal moves of 30 pixels or less never count toward an edge.
		if (Math.abs(e2.getX() - e1.getX()) <= NOTICE_DISTANCE) {
			return;
		}
		int selectId = getSelectedItemPosition();
		// 如果是第一张或者是最后一张图片，停留3s者再自动加载/上一页
		if (selectId == 0 || selectId == (getCount() - 1)) {
			// After an edge callback, further ones are held off for 3000 ms; mLastTime starts at
			// 0, so the first check passes.
			if ((System.currentTimeMillis() - mLastTime) < INTERVAL_TIME) {
				return;
			} else {
				if (getSelectedView() != null) {
					int viewLeft = getSelectedView().getLeft();
					// An edge fires only when two checks in a row find the selected view's left at
					// 0: the first records 0, the second fires and resets to -1. Any other left
					// value is just recorded.
					if (mKeyTag == 0) {
						if (viewLeft != 0) {
							mKeyTag = viewLeft;
						} else {
							mKeyTag = -1;
							mLastTime = System.currentTimeMillis();
							// A rightward drag on the first item reports onReachFirst; a leftward
							// drag on the last item reports onReachLast.
							if (isScrollingLeft(e1, e2)) {
								if (selectId == 0) {
									if (listenerScroll!=null) {
										listenerScroll.onReachFirst();
									}
								}
							} else {
								if (selectId == getCount() - 1) {
									if (listenerScroll!=null) {
										listenerScroll.onReachLast();
									}
								}
							}
						}
					} else {
						mKeyTag = viewLeft;
					}
				}
			}
		}
	}

	public void setSingleTapUpListener(SingleTapListener listener) {
		this.listener = listener;
	}

	public interface SingleTapListener {
		void onSingleTap();
	}
	public void setScrollListener(ScrollEdgeListener listener){
		this.listenerScroll=listener;
	}
	public interface ScrollEdgeListener {
		 void onReachFirst();
		 void onReachLast();
	}
	
    public void startAutoPlay() {
        bAutoPlay = true;
        handler.postDelayed(runnable, 5000);
    }

    public void stopAutoPlay(){
        bAutoPlay = false;
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bAutoPlay) {
            // Removing first keeps a reattach from adding a second pending post.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer posts while off-screen; onAttachedToWindow restarts them if autoplay is
        // on.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

}
