// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.C;

import java.util.List;

/** An HLS master playlist: variant stream URIs and the alternative subtitle and audio renditions. */
public final class HlsMasterPlaylist extends HlsPlaylist {
	public final List<String> variants;
	public final List<String> subtitles;
	public final List<String> audios;

	public HlsMasterPlaylist(String baseUri, List<String> variants, List<String> subtitles, List<String> audios) {
		super(baseUri, C.UNKNOWN_TIME_US);
		this.variants = variants;
		this.subtitles = subtitles;
		this.audios = audios;
	}
}
