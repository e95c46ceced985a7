// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

/** Closed captions carried in the video stream; the stand-in produces no cues. */
public class CaptionRenderer extends TrackRenderer {
	public CaptionRenderer(SampleSource source, Object textOutput, Looper textRendererLooper) {
		super(source);
	}
}
