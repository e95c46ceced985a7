// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.metadata.id3;

/** ID3 metadata parser; the stand-in reads no metadata. */
public final class Id3Parser {
	public Id3Parser() {
	}
}
