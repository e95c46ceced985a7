// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

/** Shared by the chunk sources of one stream; holds nothing in the stand-in. */
public final class TimestampAdjusterProvider {
	public TimestampAdjusterProvider() {
	}
}
