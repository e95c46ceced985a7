// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

/** Sample source over a chunk source; prepare() loads the duration once. */
public final class HlsSampleSource implements SampleSource {
	private final HlsChunkSource chunkSource;
	private boolean prepared;
	private long durationUs = C.UNKNOWN_TIME_US;

	public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
			Handler eventHandler, Object eventListener, int eventSourceId) {
		this.chunkSource = chunkSource;
	}

	@Override
	public synchronized void prepare() throws IOException {
		if (!prepared) {
			durationUs = chunkSource.loadDurationUs();
			prepared = true;
		}
	}

	@Override
	public synchronized long getDurationUs() {
		return durationUs;
	}

	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}
}
