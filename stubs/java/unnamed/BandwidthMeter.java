// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

import android.os.Handler;

/** Takes no measurements in the stand-in. */
public class BandwidthMeter {
	public BandwidthMeter() {
	}

	public BandwidthMeter(Handler eventHandler, Object eventListener) {
	}
}
