/*
 * Replaces the window's callback with a wrapper, so a framework request to start an action mode is
 * handed to the delegate's support action mode path. The support mode that path returns is wrapped
 * back into a framework ActionMode. The flag chooses between this path and the plain wrapped
 * callback.
 */
package unnamed;

import android.content.Context;
import android.view.ActionMode;
import android.view.Window;

class ActionModeWindowDelegate extends BaseWindowDelegate {

    /**
     * Starts true and is checked on every start request to choose whether the support path or the
     * wrapped callback handles it.
     */
    private boolean useSupportActionMode = true;

    ActionModeWindowDelegate(Context context, Window window,
            ActionModeCallback callback) {
        super(context, window, callback);
    }

    @Override
    Window.Callback wrapWindowCallback(Window.Callback callback) {
        return new ActionModeWindowCallback(callback);
    }

    class ActionModeWindowCallback extends AbstractWindowDelegate.WindowCallbackWrapper {
        ActionModeWindowCallback(Window.Callback callback) {
            super(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            if (useSupportActionMode) {
                return startSupportActionMode(callback);
            } else {
                return super.onWindowStartingActionMode(callback);
            }
        }

        final ActionMode startSupportActionMode(ActionMode.Callback callback) {
            final ActionModeWrapper.CallbackWrapper callbackWrapper = new ActionModeWrapper.CallbackWrapper(ActionModeWindowDelegate.this.context, callback);
            android.support.v7.view.ActionMode result = ActionModeWindowDelegate.this.startSupportActionMode(callbackWrapper);

            final ActionModeWrapper actionModeWrapper;
            // A null support mode gives a null result, and no wrapper is registered with the
            // callback wrapper.
            if (result != null) {
                actionModeWrapper = new ActionModeWrapper(ActionModeWindowDelegate.this.context, result);
                callbackWrapper.addActionModeWrapper(actionModeWrapper);
            } else {
                actionModeWrapper = null;
            }
            return actionModeWrapper;
        }
    }

}
