package unnamed;

import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;

/**
 * Host-side hooks for support action modes: start and finish events, plus an optional mode to use instead.
 */
public interface ActionModeCallback {
	/**
	 * Called when a {@link ActionMode} has started.
	 * @param actionMode The {@link ActionMode} that was started.
	 */
	void onSupportActionModeStarted(ActionMode actionMode);

	/**
	 * Called when a {@link ActionMode} has finished.
	 * @param actionMode The {@link ActionMode} that finished.
	 */
	void onSupportActionModeFinished(ActionMode actionMode);

	/**
	 * Called to start a new {@link ActionMode}.
	 */
	@Nullable
	ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback);
}
