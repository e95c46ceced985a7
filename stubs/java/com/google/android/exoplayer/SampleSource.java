// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A media source. prepare() reads what the stand-in can know without decoding: the duration and
 * the video size (0 when unknown). Safe to call more than once.
 */
public interface SampleSource {
	void prepare() throws IOException;

	long getDurationUs();

	int getVideoWidth();

	int getVideoHeight();
}
