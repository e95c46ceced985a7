package unnamed;

import android.support.annotation.Nullable;

/**
 * Host-side hooks for ActionMode2: start and finish events, plus an optional mode to use instead.
 */
public interface ActionModeCallback {
	/**
	 * Called when a {@link ActionMode2} has started.
	 * @param actionMode2 The {@link ActionMode2} that was started.
	 */
	void onSupportActionModeStarted(ActionMode2 actionMode2);

	/**
	 * Called when a {@link ActionMode2} has finished.
	 * @param actionMode2 The {@link ActionMode2} that finished.
	 */
	void onSupportActionModeFinished(ActionMode2 actionMode2);

	/**
	 * Called to start a new {@link ActionMode2}.
	 */
	@Nullable
	ActionMode2 onWindowStartingSupportActionMode(ActionMode2.Callback callback);
}
