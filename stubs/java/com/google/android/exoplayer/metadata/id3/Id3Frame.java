// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.metadata.id3;

/** An ID3 frame; the stand-in reads none. */
public abstract class Id3Frame {
}
