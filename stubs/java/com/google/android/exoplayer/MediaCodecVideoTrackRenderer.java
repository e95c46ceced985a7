// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

/** Video track; reports the source's video size. */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {
	public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector selector,
			int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, Object eventListener,
			int maxDroppedFrameCountToNotify) {
		super(source);
	}

	public int getVideoWidth() {
		return sources[0].getVideoWidth();
	}

	public int getVideoHeight() {
		return sources[0].getVideoHeight();
	}
}
