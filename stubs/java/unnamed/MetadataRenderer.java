// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

/** Timed metadata (ID3); the stand-in produces none. */
public class MetadataRenderer<T> extends TrackRenderer {
	public MetadataRenderer(SampleSource source, Id3Parser parser, Object output, Looper looper) {
		super(source);
	}
}
