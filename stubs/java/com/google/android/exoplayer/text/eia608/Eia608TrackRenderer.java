// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.text.eia608;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

/** Closed captions carried in the video stream; the stand-in produces no cues. */
public class Eia608TrackRenderer extends TrackRenderer {
	public Eia608TrackRenderer(SampleSource source, Object textOutput, Looper textRendererLooper) {
		super(source);
	}
}
