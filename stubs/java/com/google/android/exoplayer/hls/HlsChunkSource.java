// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

/**
 * Serves one track of an HLS stream. The stand-in only finds the duration: from the media
 * playlist, or for a master playlist from its first variant's playlist.
 */
public class HlsChunkSource {
	/** Adaptive switches splice overlapping segments of the old and new variants. */
	public static final int ADAPTIVE_MODE_SPLICE = 1;

	private final DataSource dataSource;
	private final HlsPlaylist manifest;

	public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist manifest,
			DefaultHlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
			PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
		this.dataSource = dataSource;
		this.manifest = manifest;
	}

	public long loadDurationUs() throws IOException {
		if (manifest instanceof HlsMasterPlaylist) {
			HlsMasterPlaylist master = (HlsMasterPlaylist) manifest;
			if (master.variants.isEmpty()) {
				return C.UNKNOWN_TIME_US;
			}
			String variant = master.variants.get(0);
			return new HlsPlaylistParser().parse(variant, dataSource.open(variant)).durationUs;
		}
		return manifest.durationUs;
	}
}
