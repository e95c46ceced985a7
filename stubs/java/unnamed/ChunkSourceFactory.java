// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

import android.content.Context;

/** Picks which kind of track (video, audio, text) a chunk source serves. */
public final class ChunkSourceFactory {
	private ChunkSourceFactory() {
	}

	public static ChunkSourceFactory video(Context context) {
		return new ChunkSourceFactory();
	}

	public static ChunkSourceFactory audio() {
		return new ChunkSourceFactory();
	}

	public static ChunkSourceFactory text() {
		return new ChunkSourceFactory();
	}
}
