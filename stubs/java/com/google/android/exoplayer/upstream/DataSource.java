// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

/** Opens a stream on a URI. */
public interface DataSource {
	InputStream open(String uri) throws IOException;
}
