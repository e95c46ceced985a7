package unnamed;

import android.view.ActionMode;
import android.view.Window;

/**
 * Holds the window-callback wrapper the compat delegates build on.
 */
final class AbstractWindowDelegate {

	private AbstractWindowDelegate() {
	}

	/** Passes every window callback on to the wrapped one; subclasses take over single calls. */
	static class WindowCallbackWrapper extends android.support.v7.view.WindowCallbackWrapper {

		WindowCallbackWrapper(Window.Callback callback) {
			super(callback);
		}

		// Since Android 6.0 the window asks with a type; a primary mode goes to the one-argument form
		// that the delegates override.
		@Override
		public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
			if (type == ActionMode.TYPE_PRIMARY) {
				return onWindowStartingActionMode(callback);
			}
			return super.onWindowStartingActionMode(callback, type);
		}
	}
}
