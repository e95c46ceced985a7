// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer;

/** Constants of the library that the stand-in uses. */
public final class C {
	/** An unknown time or duration. */
	public static final long UNKNOWN_TIME_US = -1L;

	private C() {
	}
}
