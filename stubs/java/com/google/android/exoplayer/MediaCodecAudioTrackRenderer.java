// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;

/** Audio track. */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
	public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector selector, Object drmSessionManager,
			boolean playClearSamplesWithoutKeys, Handler eventHandler, Object eventListener,
			AudioCapabilities audioCapabilities, int streamType) {
		// Every argument but the source is ignored and no audio is decoded or played, unlike
		// ExoPlayer.
		super(source);
	}

	public MediaCodecAudioTrackRenderer(SampleSource[] sources, MediaCodecSelector selector, Object drmSessionManager,
			boolean playClearSamplesWithoutKeys, Handler eventHandler, Object eventListener,
			AudioCapabilities audioCapabilities, int streamType) {
		super(sources);
	}
}
