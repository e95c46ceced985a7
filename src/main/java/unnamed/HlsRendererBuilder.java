/*
 * Plays HLS by first loading the playlist asynchronously, then building renderers once it arrives.
 * buildRenderers starts a one-shot fetch on the main handler's looper. The playlist reply then
 * comes to ManifestCallback, which either reports an error or builds the renderers and calls
 * prepare. cancel only marks the callback, so a reply that arrives later is dropped. A master
 * playlist with separate audio or subtitle renditions gets its own chunk sources for them.
 * Otherwise audio comes from the video stream and captions are read as EIA-608.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.List;

/**
 * A {@link PlayerHost.RendererBuilder} that fetches a manifest and builds the renderers from it.
 */
public class HlsRendererBuilder implements PlayerHost.RendererBuilder {

  private final Context context;
  private final String userAgent;
  private final String url;

  /**
   * Stays null until buildRenderers runs, and cancel sets it back to null.
   */
  private ManifestCallback callback;

  public HlsRendererBuilder(Context context, String userAgent, String url) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
  }

  @Override
  public void buildRenderers(PlayerHost player) {
    callback = new ManifestCallback(context, userAgent, url, player);
    callback.start();
  }

  @Override
  public void cancel() {
    // Calling cancel before buildRenderers, or calling it twice, does nothing.
    if (callback != null) {
      callback.cancel();
      callback = null;
    }
  }

  static final class ManifestCallback implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

    private final Context context;
    private final String userAgent;
    private final PlayerHost player;
    private final ManifestFetcher<HlsPlaylist> manifestFetcher;

    /**
     * Set by cancel and checked first in both fetch callbacks. The load itself keeps running, and
     * only its result is ignored.
     */
    private boolean canceled;

    public ManifestCallback(Context context, String userAgent, String url,
        PlayerHost player) {
      this.context = context;
      this.userAgent = userAgent;
      this.player = player;
      HlsPlaylistParser parser = new HlsPlaylistParser();
      // The data source for the playlist has no bandwidth meter, so downloading the playlist does
      // not count toward the bandwidth estimate.
      manifestFetcher = new ManifestFetcher<>(url, new DefaultUriDataSource(context, userAgent),
          parser);
    }

    public void start() {
      // Loading against the main looper makes the result callbacks run on the same thread as the
      // player's handler.
      manifestFetcher.singleLoad(player.getMainHandler().getLooper(), this);
    }

    public void cancel() {
      canceled = true;
    }

    @Override
    public void onSingleManifestError(IOException e) {
      if (canceled) {
        return;
      }

      // Hands the load failure to the player, and no renderers are built.
      player.reportError(e);
    }

    @Override
    public void onSingleManifest(HlsPlaylist manifest) {
      if (canceled) {
        return;
      }

      Handler mainHandler = player.getMainHandler();
      // One LoadControl is shared by every sample source built below, so they all draw on one
      // buffer budget of 64 KiB blocks.
      LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(65536));
      BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
      // One shared timestamp adjuster provider keeps the video, audio and subtitle chunk sources
      // on a common presentation timeline.
      PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

      // Only an HlsMasterPlaylist can enable separate audio or subtitle streams. Otherwise both come
      // from the video sample source.
      boolean useSubtitles = false;
      boolean useAudios = false;
      // A plain media playlist leaves both flags false.
      if (manifest instanceof HlsMasterPlaylist) {
        HlsMasterPlaylist masterPlaylist  = (HlsMasterPlaylist) manifest;
        useSubtitles = !masterPlaylist.subtitles.isEmpty();
        useAudios = !masterPlaylist.audios.isEmpty();
      }

      // Build the video renderer.
      DataSource videoDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

      // Only this chunk source is marked as the master source (true). The audio and text sources
      // pass false.
      HlsChunkSource videoChunkSource = new HlsChunkSource(true,
          videoDataSource, manifest, DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter,
          timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
      // The 16646144-byte buffer is 254 × 65536, a whole number of allocator blocks. Event source
      // id 0 tags video loading.
      HlsSampleSource videoSampleSource = new HlsSampleSource(videoChunkSource, loadControl,
          16646144, mainHandler, player,
          0);
      MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource,
          MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L,
          mainHandler, player, 50);

      // ID3 metadata is read from the video sample source.
      MetadataTrackRenderer<List<Id3Frame>> id3Renderer = new MetadataTrackRenderer<>(videoSampleSource,
              new Id3Parser(), player, mainHandler.getLooper());

      // Build the audio chunk sources.
      MediaCodecAudioTrackRenderer audioRenderer;
      if (useAudios) {
        DataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        HlsChunkSource audioChunkSource = new HlsChunkSource(false,
            audioDataSource, manifest, DefaultHlsTrackSelector.newAudioInstance(), bandwidthMeter,
            timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
        // The 3538944-byte buffer is 54 × 65536. Event source id 1 tags audio loading.
        HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource, loadControl,
            3538944, mainHandler, player,
            1);

        // The renderer gets both sources, so audio tracks carried in the video stream and those in
        // the separate renditions are both offered.
        audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[] {videoSampleSource, audioSampleSource},
        		MediaCodecSelector.DEFAULT, null, true, player.getMainHandler(), player,
            AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
      } else {
      	// Without separate renditions, audio is taken from the video stream.
      	audioRenderer = new MediaCodecAudioTrackRenderer(videoSampleSource,
            MediaCodecSelector.DEFAULT, null, true, player.getMainHandler(), player,
            AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
      }

      // Build the text chunk sources.
      TrackRenderer textRenderer;
      if (useSubtitles) {
	    DataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        HlsChunkSource textChunkSource = new HlsChunkSource(false,
            textDataSource, manifest, DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter,
            timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
        // The 131072-byte buffer is 2 × 65536. Event source id 2 tags subtitle loading.
        HlsSampleSource textSampleSource = new HlsSampleSource(textChunkSource, loadControl,
            131072, mainHandler, player,
            2);

        textRenderer = new TextTrackRenderer(textSampleSource, player, mainHandler.getLooper());
      } else {
    	// Without subtitle renditions, EIA-608 closed captions carried in the video stream are
    	// rendered instead.
    	textRenderer = new Eia608TrackRenderer(videoSampleSource, player, mainHandler.getLooper());
      }
      // Hand the renderers to the player.
      TrackRenderer[] renderers = new TrackRenderer[4];
      renderers[0] = videoRenderer;
      renderers[1] = audioRenderer;
      renderers[2] = textRenderer;
      renderers[3] = id3Renderer;
      // The order is fixed at video, audio, text and ID3 metadata.
      player.prepare(renderers, bandwidthMeter);
    }

  }

}
