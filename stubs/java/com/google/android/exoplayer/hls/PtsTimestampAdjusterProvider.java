// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.hls;

/** Shared by the chunk sources of one stream; holds nothing in the stand-in. */
public final class PtsTimestampAdjusterProvider {
	public PtsTimestampAdjusterProvider() {
	}
}
