// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A FrameLayout that shrinks one side of its measured size to keep the given width/height ratio. */
public class AspectRatioFrameLayout extends FrameLayout {
	private float videoAspectRatio;

	public AspectRatioFrameLayout(Context context) {
		super(context);
	}

	public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(float widthHeightRatio) {
		if (videoAspectRatio != widthHeightRatio) {
			videoAspectRatio = widthHeightRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (videoAspectRatio <= 0 || width == 0 || height == 0) {
			return;
		}
		float viewRatio = (float) width / height;
		if (Math.abs(videoAspectRatio / viewRatio - 1) < 0.01f) {
			return;
		}
		if (videoAspectRatio > viewRatio) {
			height = (int) (width / videoAspectRatio);
		} else {
			width = (int) (height * videoAspectRatio);
		}
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}
}
