// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.hls;

import android.net.Uri;

import com.google.android.exoplayer.C;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an HLS playlist (m3u8). A master playlist gives its variants and renditions; a media
 * playlist gives the sum of its #EXTINF durations when it ends with #EXT-X-ENDLIST (else live:
 * duration unknown).
 */
public final class HlsPlaylistParser {
	public HlsPlaylistParser() {
	}

	public HlsPlaylist parse(String uri, InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		List<String> variants = new ArrayList<String>();
		List<String> subtitles = new ArrayList<String>();
		List<String> audios = new ArrayList<String>();
		boolean master = false;
		boolean nextIsVariant = false;
		boolean ended = false;
		double seconds = 0;
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				if (line.startsWith("#EXT-X-STREAM-INF")) {
					master = true;
					nextIsVariant = true;
				} else if (line.startsWith("#EXT-X-MEDIA")) {
					if (line.contains("TYPE=SUBTITLES")) {
						// Renditions are kept as the raw tag line, not parsed into attributes as
						// in ExoPlayer's parser.
						subtitles.add(line);
					} else if (line.contains("TYPE=AUDIO") && line.contains("URI=")) {
						audios.add(line);
					}
				} else if (line.startsWith("#EXTINF:")) {
					String value = line.substring(8);
					int comma = value.indexOf(',');
					try {
						seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
					} catch (NumberFormatException e) {
						throw new IOException("bad #EXTINF: " + line);
					}
				} else if (line.startsWith("#EXT-X-ENDLIST")) {
					ended = true;
				} else if (!line.startsWith("#") && nextIsVariant) {
					variants.add(resolve(uri, line));
					nextIsVariant = false;
				}
			}
		} finally {
			reader.close();
		}
		if (master) {
			return new HlsMasterPlaylist(uri, variants, subtitles, audios);
		}
		// A media playlist gives only its summed duration, with no segment list as ExoPlayer's
		// parser builds.
		return new HlsPlaylist(uri, ended ? (long) (seconds * 1000000) : C.UNKNOWN_TIME_US);
	}

	private static String resolve(String base, String ref) {
		if (Uri.parse(ref).getScheme() != null) {
			return ref;
		}
		if (ref.startsWith("/")) {
			Uri b = Uri.parse(base);
			return b.getScheme() + "://" + b.getEncodedAuthority() + ref;
		}
		int slash = base.lastIndexOf('/');
		return (slash >= 0 ? base.substring(0, slash + 1) : "") + ref;
	}
}
