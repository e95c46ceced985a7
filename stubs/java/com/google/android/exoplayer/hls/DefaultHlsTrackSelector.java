// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.hls;

import android.content.Context;

/** Picks which kind of track (video, audio, text) a chunk source serves. */
public final class DefaultHlsTrackSelector {
	private DefaultHlsTrackSelector() {
	}

	public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
		return new DefaultHlsTrackSelector();
	}

	public static DefaultHlsTrackSelector newAudioInstance() {
		return new DefaultHlsTrackSelector();
	}

	public static DefaultHlsTrackSelector newSubtitleInstance() {
		return new DefaultHlsTrackSelector();
	}
}
