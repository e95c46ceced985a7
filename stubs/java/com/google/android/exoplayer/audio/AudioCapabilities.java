// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.audio;

import android.content.Context;
import android.media.AudioFormat;

import java.util.Arrays;

/** The audio encodings the output supports; the stand-in reports 16-bit PCM in stereo. */
public final class AudioCapabilities {
	private final int[] supportedEncodings;
	private final int maxChannelCount;

	private AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
		this.supportedEncodings = supportedEncodings;
		this.maxChannelCount = maxChannelCount;
	}

	public static AudioCapabilities getCapabilities(Context context) {
		return new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AudioCapabilities)) {
			return false;
		}
		AudioCapabilities that = (AudioCapabilities) other;
		return maxChannelCount == that.maxChannelCount && Arrays.equals(supportedEncodings, that.supportedEncodings);
	}

	@Override
	public int hashCode() {
		return maxChannelCount + 31 * Arrays.hashCode(supportedEncodings);
	}
}
