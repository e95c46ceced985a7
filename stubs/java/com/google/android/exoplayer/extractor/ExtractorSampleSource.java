// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.extractor;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.C;
import com.google.android.exoplayer.SampleSource;

/**
 * A single file or URL (e.g. MP4). prepare() reads its duration and video size with
 * MediaMetadataRetriever; an unreadable source fails with IOException.
 */
public final class ExtractorSampleSource implements SampleSource {
	private final Uri uri;
	private boolean prepared;
	private long durationUs = C.UNKNOWN_TIME_US;
	private int width;
	private int height;

	public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
			Handler eventHandler, Object eventListener, int eventSourceId) {
		// Only the URI is kept; the data source, allocator and event handler are ignored, whereas
		// ExoPlayer reads the media through the given DataSource.
		this.uri = uri;
	}

	@Override
	public synchronized void prepare() throws IOException {
		if (prepared) {
			return;
		}
		// Duration and video size come from the platform's metadata retriever, not ExoPlayer's
		// extractors, and no samples are ever read.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			String scheme = uri.getScheme();
			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				retriever.setDataSource(uri.toString(), new HashMap<String, String>());
			} else {
				retriever.setDataSource("file".equalsIgnoreCase(scheme) ? uri.getPath() : uri.toString());
			}
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null) {
				durationUs = Long.parseLong(duration) * 1000;
			}
			width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			prepared = true;
		} catch (RuntimeException e) {
			throw new IOException("cannot read " + uri, e);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	private static int parseInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public synchronized long getDurationUs() {
		return durationUs;
	}

	@Override
	public synchronized int getVideoWidth() {
		return width;
	}

	@Override
	public synchronized int getVideoHeight() {
		return height;
	}
}
