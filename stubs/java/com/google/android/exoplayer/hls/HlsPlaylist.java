// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.hls;

/** A parsed HLS playlist: its URI and, for a complete media playlist, the summed duration. */
public class HlsPlaylist {
	public final String baseUri;
	public final long durationUs;

	public HlsPlaylist(String baseUri, long durationUs) {
		this.baseUri = baseUri;
		this.durationUs = durationUs;
	}
}
