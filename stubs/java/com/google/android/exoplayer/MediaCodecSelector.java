// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer;

/** Codec choice; the stand-in decodes nothing, so there is only the default. */
public interface MediaCodecSelector {
	MediaCodecSelector DEFAULT = new MediaCodecSelector() {
	};
}
