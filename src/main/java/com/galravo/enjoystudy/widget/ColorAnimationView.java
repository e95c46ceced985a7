/*
 * Fades its background between adjacent entries of a color list. updateColor takes position as the
 * index of the start color and positionOffset as the 0–1 fraction toward the next entry;
 * setmViewPager swaps in a new list.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * ColorAnimationView
 */
public class ColorAnimationView extends View {
	private static final int WHITE = 0xFFFFFFFF;
	private static final int RED = 0xFFFF8080;
	private static final int GREEN = 0xFF80FF80;
	private static final int BLUE = 0xFF8080FF;
	/**
	 * Five entries give four transitions, ending back on white.
	 */
	private int[] mDefaultColors = new int[] { WHITE, RED, GREEN, BLUE, WHITE };

	public ColorAnimationView(Context context) {
		this(context, null);
	}

	public ColorAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmViewPager(int[] colors) {
		mDefaultColors = colors;
	}

	public void updateColor(int position, float positionOffset,
	                        int positionOffsetPixels) {
		// The last index has no successor, so positions at or past it leave the background
		// unchanged.
		if (position < mDefaultColors.length - 1) {
			int startInt = mDefaultColors[position];
			int startA = (startInt >> 24) & 0xFF;
			int startR = (startInt >> 16) & 0xFF;
			int startG = (startInt >> 8) & 0xFF;
			int startB = startInt & 0xFF;
			int endInt = mDefaultColors[position + 1];
			int endA = (endInt >> 24) & 0xFF;
			int endR = (endInt >> 16) & 0xFF;
			int endG = (endInt >> 8) & 0xFF;
			int endB = endInt & 0xFF; // Mask out anything not blue.
			// Each ARGB channel is interpolated linearly and truncated; e.g. position 0, offset
			// 0.5 from WHITE to RED gives green (128-255)*0.5 = -63.5, truncated to -63, plus 255
			// = 192, so the result is 0xFFFFC0C0.
			int currentA = (int) ((endA - startA) * positionOffset) + startA;
			int currentR = (int) ((endR - startR) * positionOffset) + startR;
			int currentG = (int) ((endG - startG) * positionOffset) + startG;
			int currentB = (int) ((endB - startB) * positionOffset) + startB;
			this.setBackgroundColor(currentA << 24 | currentR << 16 | currentG
					<< 8 | currentB);

		}
	}
}
