// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

/** Subtitle track; the stand-in produces no cues. */
public class TextTrackRenderer extends TrackRenderer {
	public TextTrackRenderer(SampleSource source, Object textOutput, Looper textRendererLooper) {
		super(source);
	}
}
