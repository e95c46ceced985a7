package unnamed;

import android.content.Context;
import android.view.Window;

/**
 * The delegate below Android 4.0: the window's own action modes are left to the framework.
 */
class HoneycombCompatDelegate extends BaseWindowDelegate {

	HoneycombCompatDelegate(Context context, Window window, ActionModeCallback callback) {
		super(context, window, callback);
	}

	@Override
	Window.Callback wrapWindowCallback(Window.Callback callback) {
		return callback;
	}
}
