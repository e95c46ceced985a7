// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

import android.os.Handler;

/** Audio track. */
public class AudioRenderer extends TrackRenderer {
	public AudioRenderer(SampleSourceTrack source, MediaCodecSelector selector, Object drmSessionManager,
			boolean playClearSamplesWithoutKeys, Handler eventHandler, Object eventListener,
			AudioCapabilities audioCapabilities, int streamType) {
		super(source);
	}

	public AudioRenderer(SampleSourceTrack[] sources, MediaCodecSelector selector, Object drmSessionManager,
			boolean playClearSamplesWithoutKeys, Handler eventHandler, Object eventListener,
			AudioCapabilities audioCapabilities, int streamType) {
		super(sources);
	}
}
