// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A renderer over one or more sample sources. The stand-in renders nothing: prepare() prepares
 * the sources and getDurationUs() reports the longest known duration.
 */
public abstract class TrackRenderer {
	protected final SampleSource[] sources;

	protected TrackRenderer(SampleSource... sources) {
		this.sources = sources;
	}

	public void prepare() throws IOException {
		for (SampleSource source : sources) {
			source.prepare();
		}
	}

	public long getDurationUs() {
		long duration = C.UNKNOWN_TIME_US;
		for (SampleSource source : sources) {
			duration = Math.max(duration, source.getDurationUs());
		}
		return duration;
	}
}
