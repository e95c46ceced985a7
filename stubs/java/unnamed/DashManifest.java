// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

/** A parsed HLS playlist: its URI and, for a complete media playlist, the summed duration. */
public class DashManifest {
	public final String uri;
	public final long durationUs;

	public DashManifest(String uri, long durationUs) {
		this.uri = uri;
		this.durationUs = durationUs;
	}
}
