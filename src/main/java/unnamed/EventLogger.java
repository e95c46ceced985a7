/*
 * Logs a player session to logcat, stamping each event with the seconds since startSession. The
 * listener callbacks only log, and the player's state is not kept. startSession should come first;
 * until then sessionStartTimeMs is 0, so times count from the elapsedRealtime origin.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

/**
 * Logs a player session: state changes, errors, preparation and cues, each with the time since
 * startSession.
 */
public class EventLogger implements PlayerHost.PlaybackStateListener, PlayerHost.CaptionListener,
		PlayerHost.InfoListener {

	private static final String TAG = "EventLogger";
	private static final String[] STATE_NAMES = {"?", "I", "P", "B", "R", "E"};

	private long sessionStartTimeMs;

	public void startSession() {
		sessionStartTimeMs = SystemClock.elapsedRealtime();
		Log.d(TAG, "start [0]");
	}

	public void endSession() {
		Log.d(TAG, "end [" + getSessionTime() + "]");
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int state) {
		// State 0, and any state outside the array, is logged as "?".
		String name = state >= 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : "?";
		Log.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + name + "]");
	}

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "playerFailed [" + getSessionTime() + "]", e);
	}

	@Override
	public void onPrepared(long durationMs) {
		Log.d(TAG, "prepared [" + getSessionTime() + ", duration " + durationMs + "]");
	}

	@Override
	public void onCues(List<Cue> cues) {
		Log.d(TAG, "cues [" + getSessionTime() + ", " + cues.size() + "]");
	}

	private String getSessionTime() {
		// A fixed US locale keeps the decimal point a dot, and two decimals are kept: 1234 ms
		// gives "1.23".
		return String.format(java.util.Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
	}
}
