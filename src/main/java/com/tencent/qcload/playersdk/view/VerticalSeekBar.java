/*
 * Stands a SeekBar upright by swapping width and height in measuring and sizing, then rotating the
 * canvas before the stock drawing runs. Touches are handled here rather than by SeekBar: each
 * touch position becomes a progress value through setProgress, and the framework listener set in
 * init passes every change on to the OnSeekListener. The dragging flag, set between ACTION_DOWN
 * and ACTION_UP or ACTION_CANCEL, marks those changes as coming from the user.
 */
package com.tencent.qcload.playersdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom-to-top: the top end is the maximum. Drags are reported to an
 * OnSeekListener; setProgress in code reports onProgressChanged with fromUser false.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekListener {
		void onStartDrag(VerticalSeekBar seekBar);

		void onStopDrag(VerticalSeekBar seekBar);

		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
	}

	/**
	 * Null until setOnSeekBarChangeListener is called; every call to it checks for null first.
	 */
	private OnSeekListener listener;
	private boolean dragging;

	public VerticalSeekBar(Context context) {
		super(context);
		init();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// super reaches the framework setter, since this class only overloads the name; a caller
		// who sets another framework listener replaces this forwarder and cuts the OnSeekListener
		// off.
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null) {
					// setProgress reports fromUser false, so dragging is what marks a touch-driven
					// change as coming from the user.
					listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || dragging);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setOnSeekBarChangeListener(OnSeekListener listener) {
		this.listener = listener;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is measured as the width so that the stock bar sizes its track along the
		// long side, then the result is swapped back so the view ends up tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing swapped sizes keeps the superclass laying out its horizontal track against the
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 and shifting by -height maps the drawing's x = 0 to the bottom edge and
		// x = height to the top, so the minimum is drawn at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returning false leaves the touch to the parent while disabled.
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				setPressed(true);
				if (listener != null) {
					listener.onStartDrag(this);
				}
				// Tracking on down as well makes a tap jump the thumb to the touched point.
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The last position is applied before dragging is cleared, so it is still reported
				// as a user change.
				trackTouch(event);
				dragging = false;
				setPressed(false);
				if (listener != null) {
					listener.onStopDrag(this);
				}
				break;
		}
		// Every action is consumed, including unlisted ones, so the rest of the gesture keeps
		// coming here.
		return true;
	}

	// The bottom edge is 0 and the top edge the maximum.
	private void trackTouch(MotionEvent event) {
		int height = getHeight();
		// Before layout the height is 0 and the division below would give no usable position.
		if (height <= 0) {
			return;
		}
		float y = Math.max(0, Math.min(height, event.getY()));
		// y is clamped to 0..height, so progress stays within 0..max; with max 100 and height 200,
		// y = 50 gives 100 - 25 = 75.
		setProgress(getMax() - (int) (getMax() * y / height));
	}

}
