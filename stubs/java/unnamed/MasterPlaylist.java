// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

import com.google.android.exoplayer.C;

import java.util.List;

/** An HLS master playlist: variant stream URIs and the alternative subtitle and audio renditions. */
public final class MasterPlaylist extends DashManifest {
	public final List<String> variants;
	public final List<String> subtitles;
	public final List<String> audios;

	public MasterPlaylist(String uri, List<String> variants, List<String> subtitles, List<String> audios) {
		super(uri, C.UNKNOWN_TIME_US);
		this.variants = variants;
		this.subtitles = subtitles;
		this.audios = audios;
	}
}
