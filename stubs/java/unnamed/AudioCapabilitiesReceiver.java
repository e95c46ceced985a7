// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

import android.content.Context;

/** Would report audio output changes (e.g. HDMI); the stand-in has none to report. */
public final class AudioCapabilitiesReceiver {
	public interface AudioCapabilitiesListener {
		void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
	}

	public AudioCapabilitiesReceiver(Context context, AudioCapabilitiesListener listener) {
	}
}
