package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Two-screen slide cover of the teacher detail page. Its single child is laid out twice this
 * view's height: the header (the child's first view) on the first screen, and below it the tab
 * bar and tab content on the second. Dragging up at the end of the header slides to the second
 * screen; dragging down there, while the listener allows it, slides back.
 */
public class TeacherDetailLayout extends FrameLayout {

	public static final int SCREEN_HEADER = 11;

	public static final int SCREEN_CONTENT = 12;

	public interface OnPullListener {
		/** Whether the header has been scrolled to its end, so a drag up may leave it. */
		boolean isScrolledToBottom(MotionEvent ev);

		/** Whether the tab content is at its top, so a drag down may go back to the header. */
		boolean canPullPastTab(MotionEvent ev);
	}

	public interface OnContentChangeListener {
		void onScreenChanged(int targetScreen);
	}

	private static final int SLIDE_DURATION = 400;

	private OnPullListener pullListener;

	private OnContentChangeListener contentChangeListener;

	private Scroller scroller;

	private int touchSlop;

	private int currentScreen = SCREEN_HEADER;

	private boolean dragging;

	private float downY;

	private float lastY;

	public TeacherDetailLayout(Context context) {
		this(context, null);
	}

	public TeacherDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPullListener(OnPullListener listener) {
		pullListener = listener;
	}

	public void setOnContentChangeListener(OnContentChangeListener listener) {
		contentChangeListener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void scrollToHeader() {
		slideTo(SCREEN_HEADER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 0) {
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() * 2, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Scroll offset of the second screen: the end of the header, but never past the child's end.
	 */
	private int getContentTop() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		int top = getHeight();
		if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
			top = ((ViewGroup) child).getChildAt(0).getBottom();
		}
		return Math.max(0, Math.min(top, child.getHeight() - getHeight()));
	}

	private boolean shouldStartDrag(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (pullListener == null || Math.abs(dy) <= touchSlop) {
			return false;
		}
		if (currentScreen == SCREEN_HEADER) {
			return dy < 0 && pullListener.isScrolledToBottom(ev);
		}
		return dy > 0 && pullListener.canPullPastTab(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && shouldStartDrag(ev)) {
				dragging = true;
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && shouldStartDrag(ev)) {
				dragging = true;
				lastY = ev.getY();
			}
			if (dragging) {
				int y = getScrollY() + (int) (lastY - ev.getY());
				scrollTo(0, Math.max(0, Math.min(y, getContentTop())));
				lastY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// A drag of a sixth of the height is enough to change screens; less springs back.
				int threshold = getHeight() / 6;
				if (currentScreen == SCREEN_HEADER) {
					slideTo(getScrollY() > threshold ? SCREEN_CONTENT : SCREEN_HEADER);
				} else {
					slideTo(getContentTop() - getScrollY() > threshold ? SCREEN_HEADER : SCREEN_CONTENT);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Slides to targetScreen and tells the content listener when the screen changes.
	 */
	private void slideTo(int targetScreen) {
		int targetY = targetScreen == SCREEN_CONTENT ? getContentTop() : 0;
		scroller.abortAnimation();
		scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY(), SLIDE_DURATION);
		invalidate();
		if (targetScreen != currentScreen) {
			currentScreen = targetScreen;
			if (contentChangeListener != null) {
				contentChangeListener.onScreenChanged(targetScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
