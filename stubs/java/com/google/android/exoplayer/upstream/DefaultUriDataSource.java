// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads http(s) URLs with the given User-Agent, content:// URIs and local files. */
public final class DefaultUriDataSource implements DataSource {
	private final Context context;
	private final String userAgent;

	public DefaultUriDataSource(Context context, String userAgent) {
		this(context, null, userAgent);
	}

	public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
		// The bandwidth meter is ignored, whereas ExoPlayer reports transfers to it.
		this.context = context;
		this.userAgent = userAgent;
	}

	@Override
	public InputStream open(String uri) throws IOException {
		Uri parsed = Uri.parse(uri);
		String scheme = parsed.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				conn.disconnect();
				throw new IOException("HTTP " + code + " for " + uri);
			}
			return conn.getInputStream();
		}
		if ("content".equalsIgnoreCase(scheme)) {
			InputStream in = context.getContentResolver().openInputStream(parsed);
			if (in == null) {
				throw new IOException("cannot open " + uri);
			}
			return in;
		}
		// Any other scheme, asset URIs included, is opened as a file path, unlike ExoPlayer, which
		// reads assets.
		return new FileInputStream("file".equalsIgnoreCase(scheme) ? parsed.getPath() : uri);
	}
}
