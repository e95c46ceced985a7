// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.metadata;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Parser;

/** Timed metadata (ID3); the stand-in produces none. */
public class MetadataTrackRenderer<T> extends TrackRenderer {
	public MetadataTrackRenderer(SampleSource source, Id3Parser parser, Object output, Looper looper) {
		super(source);
	}
}
