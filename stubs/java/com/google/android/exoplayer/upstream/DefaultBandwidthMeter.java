// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** Takes no measurements in the stand-in. */
public class DefaultBandwidthMeter implements BandwidthMeter {
	public DefaultBandwidthMeter() {
	}

	public DefaultBandwidthMeter(Handler eventHandler, Object eventListener) {
	}
}
