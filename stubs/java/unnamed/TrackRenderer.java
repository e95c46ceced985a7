// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

import java.io.IOException;

/**
 * A renderer over one or more sample sources. The stand-in renders nothing: prepare() prepares
 * the sources and getDurationUs() reports the longest known duration.
 */
public abstract class TrackRenderer {
	protected final SampleSourceTrack[] sources;

	protected TrackRenderer(SampleSourceTrack... sources) {
		this.sources = sources;
	}

	public void prepare() throws IOException {
		for (SampleSourceTrack source : sources) {
			source.prepare();
		}
	}

	public long getDurationUs() {
		long duration = SampleSourceTrack.UNKNOWN_TIME_US;
		for (SampleSourceTrack source : sources) {
			duration = Math.max(duration, source.getDurationUs());
		}
		return duration;
	}
}
