// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

/** Codec choice; the stand-in decodes nothing, so there is only the default. */
public final class MediaCodecSelector {
	public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

	private MediaCodecSelector() {
	}
}
