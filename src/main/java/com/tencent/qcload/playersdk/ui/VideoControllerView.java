/*
 * Builds a bottom bar with a play/pause button, current time, seek bar, total time and a
 * stream-switch button, and drives it from a MediaPlayerControl. show adds this view to the
 * anchor, starts a main-thread tick that refreshes the bar and calls onTimeUpdate every second,
 * and can schedule hide. hide removes both scheduled tasks and the view. While the user drags the
 * seek bar, the tick leaves the bar alone and the hide timer waits until the drag ends. Without an
 * anchor, show adds nothing.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Playback controls shown over the video: play/pause, position bar, times and the stream switch
 * button. show(timeout) adds the controls to the anchor view and hides them after timeout ms
 * (0 keeps them); while shown, the times refresh every second.
 */
public class VideoControllerView extends FrameLayout {

	/**
	 * onShow and onHide fire only when the view is actually added or removed, and onTimeUpdate
	 * fires on each one-second tick.
	 */
	public interface MediaPlayerControlCallback {
		void onShow();

		void onHide();

		void onSelectStreamClick();

		void onTimeUpdate();
	}

	/** Milliseconds moved by goforword and gobackword. */
	private static final int SEEK_STEP_MS = 5000;
	/**
	 * Seek-bar progress counts thousandths of the duration.
	 */
	private static final int SEEK_BAR_MAX = 1000;

	/**
	 * A main-looper handler, so the hide and refresh tasks touch the views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaController.MediaPlayerControl player;
	private MediaPlayerControlCallback callback;
	private ViewGroup anchor;
	private boolean showing;
	private boolean dragging;
	/**
	 * The last timeout given to show, reused to restart the hide timer after a seek-bar drag.
	 */
	private int hideTimeout;

	private final ImageButton pauseButton;
	private final SeekBar progressBar;
	private final TextView currentTimeView;
	private final TextView endTimeView;
	private final Button changeSrcButton;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (callback != null) {
				callback.onTimeUpdate();
			}
			if (showing) {
				// The tick reschedules itself only while shown; hide also removes any pending
				// tick.
				handler.postDelayed(this, 1000);
			}
		}
	};

	public VideoControllerView(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);

		pauseButton = new ImageButton(context);
		pauseButton.setBackgroundColor(Color.TRANSPARENT);
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				updatePausePlay();
			}
		});
		bar.addView(pauseButton);

		currentTimeView = newTimeView(context);
		bar.addView(currentTimeView);

		progressBar = new SeekBar(context);
		progressBar.setMax(SEEK_BAR_MAX);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user moves seek; the tick's own setProgress calls arrive with fromUser
				// false.
				if (fromUser && player != null) {
					// The arithmetic is long because 3 hours is 10,800,000 ms, and times 1000 that
					// overflows an int. At 200,000 ms, progress 250 seeks to 50,000 ms.
					long position = (long) player.getDuration() * progress / SEEK_BAR_MAX;
					player.seekTo((int) position);
					currentTimeView.setText(formatTime((int) position));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the tick from overwriting the thumb, and keeps the bar visible during the
				// drag.
				dragging = true;
				handler.removeCallbacks(hideRunnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				dragging = false;
				updateProgress();
				handler.removeCallbacks(hideRunnable);
				if (showing && hideTimeout > 0) {
					handler.postDelayed(hideRunnable, hideTimeout);
				}
			}
		});
		// Zero width with weight 1 gives the seek bar all the space the other children leave.
		bar.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		endTimeView = newTimeView(context);
		bar.addView(endTimeView);

		changeSrcButton = new Button(context);
		changeSrcButton.setBackgroundColor(Color.TRANSPARENT);
		changeSrcButton.setTextColor(Color.WHITE);
		changeSrcButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSelectStreamClick();
				}
			}
		});
		bar.addView(changeSrcButton);

		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// Shows the play icon until a playing player is set.
		updatePausePlay();
	}

	private static TextView newTimeView(Context context) {
		TextView view = new TextView(context);
		view.setTextColor(Color.WHITE);
		view.setPadding(8, 0, 8, 0);
		return view;
	}

	public void setAnchorView(ViewGroup view) {
		anchor = view;
	}

	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		this.player = player;
		updatePausePlay();
		updateProgress();
	}

	public void setMediaPlayerControlCallback(MediaPlayerControlCallback callback) {
		this.callback = callback;
	}

	public void setChangeSrcBtnText(String text) {
		changeSrcButton.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		pauseButton.setEnabled(enabled);
		progressBar.setEnabled(enabled);
		changeSrcButton.setEnabled(enabled);
	}

	public void show(int timeout) {
		// Adding only when hidden means repeated show calls just restart the timers.
		if (!showing && anchor != null) {
			anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			showing = true;
			if (callback != null) {
				callback.onShow();
			}
		}
		updatePausePlay();
		// Removing first keeps a single tick chain, and the post runs it at once.
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
		handler.removeCallbacks(hideRunnable);
		hideTimeout = timeout;
		// A timeout of 0 or less leaves the controls up until hide is called.
		if (timeout > 0) {
			handler.postDelayed(hideRunnable, timeout);
		}
	}

	public void hide() {
		// Pending tasks are cleared even if the view was never added.
		handler.removeCallbacks(hideRunnable);
		handler.removeCallbacks(progressRunnable);
		if (showing && anchor != null) {
			anchor.removeView(this);
			showing = false;
			if (callback != null) {
				callback.onHide();
			}
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/** Position in milliseconds. */
	public void seekTo(int position) {
		if (player != null) {
			player.seekTo(position);
			updateProgress();
		}
	}

	public void goforword() {
		if (player != null) {
			int duration = player.getDuration();
			int target = player.getCurrentPosition() + SEEK_STEP_MS;
			// Clamped to the duration when it is known, so position 58,000 of 60,000 goes to
			// 60,000.
			seekTo(duration > 0 ? Math.min(target, duration) : target);
		}
	}

	public void gobackword() {
		if (player != null) {
			seekTo(Math.max(0, player.getCurrentPosition() - SEEK_STEP_MS));
		}
	}

	public CharSequence getEndTime() {
		return formatTime(player == null ? 0 : player.getDuration());
	}

	public CharSequence getMCurrentTime() {
		return formatTime(player == null ? 0 : player.getCurrentPosition());
	}

	private void updateProgress() {
		// While dragging, the thumb follows the finger and is not refreshed.
		if (player == null || dragging) {
			return;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		// 30,000 of 120,000 ms gives 250, and an unknown duration of 0 shows 0.
		progressBar.setProgress(duration > 0 ? (int) ((long) SEEK_BAR_MAX * position / duration) : 0);
		// The buffer percentage is scaled to the bar, so 40 becomes 400.
		progressBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_BAR_MAX / 100);
		currentTimeView.setText(formatTime(position));
		endTimeView.setText(formatTime(duration));
		updatePausePlay();
	}

	private void updatePausePlay() {
		boolean playing = player != null && player.isPlaying();
		pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	// 65000 ms gives "01:05"; an hour or more gives "1:01:05".
	private static String formatTime(int timeMs) {
		// Negative input shows as zero, and milliseconds are dropped, so 59,999 gives "00:59";
		// Locale.US keeps the digits ASCII.
		int totalSeconds = Math.max(0, timeMs) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
