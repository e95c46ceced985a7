// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.upstream.DataSource;

/** Loads and parses a playlist on a background thread and reports to the given looper. */
public class ManifestFetcher<T> {

	/** Result of a single load: onSingleManifest on success, onSingleManifestError on failure. */
	public interface ManifestCallback<T> {
		void onSingleManifest(T manifest);

		void onSingleManifestError(IOException e);
	}

	private final String manifestUri;
	private final DataSource dataSource;
	private final HlsPlaylistParser parser;

	public ManifestFetcher(String manifestUri, DataSource dataSource, HlsPlaylistParser parser) {
		this.manifestUri = manifestUri;
		this.dataSource = dataSource;
		this.parser = parser;
	}

	public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
		final Handler handler = new Handler(callbackLooper);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					final T manifest = (T) parser.parse(manifestUri, dataSource.open(manifestUri));
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSingleManifest(manifest);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSingleManifestError(e);
						}
					});
				}
			}
		}, "ManifestFetcher").start();
	}
}
