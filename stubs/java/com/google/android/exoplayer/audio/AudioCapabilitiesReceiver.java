// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.audio;

import android.content.Context;

/** Would report audio output changes (e.g. HDMI); the stand-in has none to report. */
public final class AudioCapabilitiesReceiver {
	public interface Listener {
		void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
	}

	public AudioCapabilitiesReceiver(Context context, Listener listener) {
	}
}
