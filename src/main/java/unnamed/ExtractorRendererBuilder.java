/*
 * Builds the renderers for a stream read from one URI, all in one synchronous call. A data source
 * metered by a bandwidth meter feeds one ExtractorSampleSource. The video, audio and text
 * renderers all read from that shared source, and the renderers go to the player through prepare.
 * cancel has nothing to stop, because the build is finished by the time buildRenderers returns.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * A {@link PlayerHost.RendererBuilder} for streams read through an {@link ExtractorSampleSource}.
 */
public class ExtractorRendererBuilder implements PlayerHost.RendererBuilder {

  private final Context context;
  private final String userAgent;
  private final Uri uri;

  public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
    this.context = context;
    this.userAgent = userAgent;
    this.uri = uri;
  }

  @Override
  public void buildRenderers(PlayerHost player) {
    // The allocator hands out 64 KiB (65536-byte) blocks, which the sample source fills with
    // buffered media.
    Allocator allocator = new DefaultAllocator(65536);

    // Build the video, audio and text renderers.
    Handler mainHandler = player.getMainHandler();
    // The bandwidth meter posts its events on the player's main handler. The same meter is later
    // handed to prepare with the renderers.
    BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
    DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
    // 16777216 bytes (16 × 1024 × 1024, 16 MiB) is the requested buffer size. The player receives
    // loading events, tagged with event source id 0.
    ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
        16777216, mainHandler, player, 0);
    // 5000 ms is the allowed joining time. Dropped-frame counts are reported to the player after
    // 50 frames.
    MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
    		MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L,
        mainHandler, player, 50);
    // No DRM session manager is given, and the true flag lets clear samples play without keys.
    // Output goes to the music audio stream.
    MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT,
        null, true, mainHandler, player,
        AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
    TrackRenderer textRenderer = new TextTrackRenderer(sampleSource, player,
            mainHandler.getLooper());

    // Hand the renderers to the player.
    TrackRenderer[] renderers = new TrackRenderer[4];
    renderers[0] = videoRenderer;
    renderers[1] = audioRenderer;
    renderers[2] = textRenderer;

    player.prepare(renderers, bandwidthMeter);
  }

  /**
   * The build is already done, so there is no pending work to cancel.
   */
  @Override
  public void cancel() {
    // Do nothing.
  }

}
