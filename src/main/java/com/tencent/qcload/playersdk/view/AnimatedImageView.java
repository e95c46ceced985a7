/*
 * Starts an AnimationDrawable when it becomes the image or when the view is attached, and stops it
 * on detach. Both image setters and onAttachedToWindow funnel into updateAnimation, which starts
 * the drawable only when the image is an AnimationDrawable and the view is in a window, so a
 * drawable set before attachment waits for onAttachedToWindow.
 */
package com.tencent.qcload.playersdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that runs an AnimationDrawable it is given while it is attached to a window.
 */
public class AnimatedImageView extends ImageView {

	public AnimatedImageView(Context context) {
		super(context);
	}

	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateAnimation();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The stop pairs with the start in updateAnimation; a later attach starts the same
		// drawable again.
		if (getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) getDrawable()).stop();
		}
		super.onDetachedFromWindow();
	}

	private void updateAnimation() {
		// Without the attach check, a setter called before attachment would start the animation
		// early; onAttachedToWindow repeats this check and starts it then.
		if (getDrawable() instanceof AnimationDrawable && isAttachedToWindow()) {
			((AnimationDrawable) getDrawable()).start();
		}
	}
}
