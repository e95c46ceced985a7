/*
 * Runs a timed playback: prepare() bumps a generation counter and asks the RendererBuilder for
 * renderers, and prepare(renderers, meter) prepares them on a worker thread and posts duration and
 * video size to the main handler, where only the latest generation is accepted. Position is a
 * stored offset plus elapsed realtime while the clock runs, and the clock runs only while ready
 * with playWhenReady set; a delayed end runnable moves to ended once the duration is reached.
 * State changes, errors, duration and size go to listener lists, and PlayerControl exposes the
 * player to a MediaController.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's player: a RendererBuilder supplies the renderers, and this class runs the playback
 * state (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended) and the position clock, and reports
 * them to its listeners on the main thread. The renderers render no picture or sound; they only
 * tell the duration and video size.
 */
public class PlayerHost {

	public static final int STATE_IDLE = 1;
	public static final int STATE_PREPARING = 2;
	public static final int STATE_BUFFERING = 3;
	public static final int STATE_READY = 4;
	public static final int STATE_ENDED = 5;

	/** Builds the renderers for a source and hands them to prepare(TrackRenderer[], BandwidthMeter). */
	public interface RendererBuilder {
		void buildRenderers(PlayerHost player);

		void cancel();
	}

	public interface PlaybackStateListener {
		void onStateChanged(boolean playWhenReady, int playbackState);

		void onError(Exception e);
	}

	public interface VideoSizeListener {
		void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
	}

	public interface CaptionListener {
		void onCues(List<Cue> cues);
	}

	/** Timed metadata: ID3 frames, and the captions that arrive the same way. */
	public interface Id3MetadataListener extends CaptionListener {
		void onId3Metadata(List<Id3Frame> id3Frames);
	}

	public interface InfoListener {
		/** The renderers are prepared; durationMs is -1 when the source does not tell it. */
		void onPrepared(long durationMs);
	}

	private final RendererBuilder rendererBuilder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write lists let a listener add listeners while being notified without breaking the
	 * loop.
	 */
	private final CopyOnWriteArrayList<PlaybackStateListener> playbackListeners = new CopyOnWriteArrayList<PlaybackStateListener>();
	private final CopyOnWriteArrayList<VideoSizeListener> videoSizeListeners = new CopyOnWriteArrayList<VideoSizeListener>();
	private final CopyOnWriteArrayList<Id3MetadataListener> id3Listeners = new CopyOnWriteArrayList<Id3MetadataListener>();
	private final CopyOnWriteArrayList<CaptionListener> captionListeners = new CopyOnWriteArrayList<CaptionListener>();
	private final CopyOnWriteArrayList<InfoListener> infoListeners = new CopyOnWriteArrayList<InfoListener>();
	private final PlayerControl playerControl = new PlayerControl();

	private int state = STATE_IDLE;
	private boolean playWhenReady;
	private long durationMs = -1;
	private long positionMs;
	/** elapsedRealtime when the clock last started, or -1 while it stands. */
	private long clockStartedAt = -1;
	/** Bumped by prepare and release, so results of an older preparation are dropped. */
	private int generation;
	private Surface surface;
	private boolean backgrounded;

	/**
	 * Fires when the clock reaches the duration; setting positionMs to durationMs after stopClock
	 * pins the final position exactly, whatever the handler's timing.
	 */
	private final Runnable endRunnable = new Runnable() {
		@Override
		public void run() {
			stopClock();
			positionMs = durationMs;
			setState(STATE_ENDED);
		}
	};

	public PlayerHost(RendererBuilder rendererBuilder) {
		this.rendererBuilder = rendererBuilder;
	}

	public MediaController.MediaPlayerControl getPlayer() {
		return playerControl;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public void addPlaybackListener(PlaybackStateListener listener) {
		playbackListeners.add(listener);
	}

	public void addVideoSizeListener(VideoSizeListener listener) {
		videoSizeListeners.add(listener);
	}

	public void addId3Listener(Id3MetadataListener listener) {
		id3Listeners.add(listener);
	}

	public void addCaptionListener(CaptionListener listener) {
		captionListeners.add(listener);
	}

	public void addInfoListener(InfoListener listener) {
		infoListeners.add(listener);
	}

	/** Starts building the renderers; a second call rebuilds them. */
	public void prepare() {
		// Rebuilding cancels the running build and freezes the clock, so the old end runnable
		// cannot fire.
		if (state != STATE_IDLE) {
			rendererBuilder.cancel();
			stopClock();
		}
		// Results posted for the previous generation are now dropped in the posted runnables.
		generation++;
		durationMs = -1;
		setState(STATE_PREPARING);
		rendererBuilder.buildRenderers(this);
	}

	/** Called by the builder: prepares the renderers off the main thread, then becomes ready. */
	public void prepare(final TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
		// Captured before the thread starts and compared on the main thread with generation, to
		// reject results from a build that was since restarted or released.
		final int preparing = generation;
		setState(STATE_BUFFERING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread touches only locals; shared fields are written later in the
				// runnables posted to mainHandler.
				long duration = -1;
				int width = 0;
				int height = 0;
				try {
					for (TrackRenderer renderer : renderers) {
						if (renderer == null) {
							continue;
						}
						renderer.prepare();
						// Duration is the longest known one across renderers, in ms: 5,000,000 us
						// and 3,000,000 us give 5000; a renderer with negative duration is
						// skipped, and -1 stays if none knows.
						if (renderer.getDurationUs() >= 0) {
							duration = Math.max(duration, renderer.getDurationUs() / 1000);
						}
						if (renderer instanceof MediaCodecVideoTrackRenderer) {
							width = ((MediaCodecVideoTrackRenderer) renderer).getVideoWidth();
							height = ((MediaCodecVideoTrackRenderer) renderer).getVideoHeight();
						}
					}
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (preparing == generation) {
								reportError(e);
							}
						}
					});
					// An IOException stops the loop, so later renderers are not prepared and no
					// ready state follows.
					return;
				}
				final long preparedDuration = duration;
				final int videoWidth = width;
				final int videoHeight = height;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (preparing == generation) {
							onRenderersPrepared(preparedDuration, videoWidth, videoHeight);
						}
					}
				});
			}
		}, "PlayerHost.prepare").start();
	}

	private void onRenderersPrepared(long duration, int width, int height) {
		durationMs = duration;
		// A seek made before the duration was known may lie past it; clamp, e.g. position 12000
		// with duration 10000 becomes 10000.
		if (durationMs >= 0 && positionMs > durationMs) {
			positionMs = durationMs;
		}
		for (InfoListener listener : infoListeners) {
			listener.onPrepared(durationMs);
		}
		// Size is reported only when both sides are positive, with rotation 0 and a pixel ratio of
		// 1.
		if (width > 0 && height > 0) {
			for (VideoSizeListener listener : videoSizeListeners) {
				listener.onVideoSizeChanged(width, height, 0, 1f);
			}
		}
		setState(STATE_READY);
		// After READY, starts the clock at once if playWhenReady was already set.
		updateClock();
	}

	/** A failed preparation: the player goes back to idle. */
	public void reportError(Exception e) {
		// Freezes the position first, so the idle player keeps where it stood.
		stopClock();
		for (PlaybackStateListener listener : playbackListeners) {
			listener.onError(e);
		}
		setState(STATE_IDLE);
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		// The same value returns without notifying, so listeners see one callback per real change.
		if (this.playWhenReady == playWhenReady) {
			return;
		}
		this.playWhenReady = playWhenReady;
		updateClock();
		notifyState();
	}

	public void seekTo(long positionMs) {
		stopClock();
		// Clamped to 0..duration when the duration is known, else only to 0: seek 12000 with
		// duration 10000 gives 10000, seek -5 gives 0.
		this.positionMs = Math.max(0, durationMs >= 0 ? Math.min(positionMs, durationMs) : positionMs);
		// Seeking back from the end reopens playback; seeking to the duration itself stays ended.
		if (state == STATE_ENDED && (durationMs < 0 || this.positionMs < durationMs)) {
			setState(STATE_READY);
		}
		updateClock();
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	public void blockingClearSurface() {
		surface = null;
	}

	public void setBackgrounded(boolean backgrounded) {
		this.backgrounded = backgrounded;
	}

	public long getCurrentPosition() {
		long position = positionMs;
		if (clockStartedAt >= 0) {
			// While running, adds realtime since the clock started: stored 2000 and 1500 ms
			// elapsed give 3500, capped at the duration when known.
			position += SystemClock.elapsedRealtime() - clockStartedAt;
		}
		return durationMs >= 0 ? Math.min(position, durationMs) : position;
	}

	/** -1 while unknown. */
	public long getDuration() {
		return durationMs;
	}

	public int getPlaybackState() {
		return state;
	}

	public void release() {
		rendererBuilder.cancel();
		stopClock();
		generation++;
		surface = null;
		// Set directly rather than through setState, so listeners get no callback for this change.
		state = STATE_IDLE;
	}

	// The clock runs while ready and asked to play; reaching the duration ends playback.
	private void updateClock() {
		boolean shouldRun = playWhenReady && state == STATE_READY;
		// Starts only from a standing clock, so a second call does not post a second end runnable;
		// the end is due after duration minus position, e.g. 10000 - 2000 = 8000 ms, and is not
		// scheduled while the duration is unknown.
		if (shouldRun && clockStartedAt < 0) {
			clockStartedAt = SystemClock.elapsedRealtime();
			if (durationMs >= 0) {
				mainHandler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
			}
		} else if (!shouldRun) {
			stopClock();
		}
	}

	private void stopClock() {
		mainHandler.removeCallbacks(endRunnable);
		if (clockStartedAt >= 0) {
			// Must read the position before clearing clockStartedAt, since getCurrentPosition adds
			// elapsed time only while it is set.
			positionMs = getCurrentPosition();
			clockStartedAt = -1;
		}
	}

	private void setState(int newState) {
		state = newState;
		notifyState();
	}

	private void notifyState() {
		for (PlaybackStateListener listener : playbackListeners) {
			listener.onStateChanged(playWhenReady, state);
		}
	}

	/** The controls a media controller drives. */
	private class PlayerControl implements MediaController.MediaPlayerControl {
		@Override
		public void start() {
			setPlayWhenReady(true);
		}

		@Override
		public void pause() {
			setPlayWhenReady(false);
		}

		@Override
		public int getDuration() {
			// A MediaController gets 0 instead of -1 while the duration is unknown.
			return durationMs < 0 ? 0 : (int) durationMs;
		}

		@Override
		public int getCurrentPosition() {
			return (int) PlayerHost.this.getCurrentPosition();
		}

		@Override
		public void seekTo(int pos) {
			PlayerHost.this.seekTo(pos);
		}

		@Override
		public boolean isPlaying() {
			// Reports the request to play, so it is true while buffering too.
			return playWhenReady;
		}

		@Override
		public int getBufferPercentage() {
			return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public int getAudioSessionId() {
			return 0;
		}
	}
}
