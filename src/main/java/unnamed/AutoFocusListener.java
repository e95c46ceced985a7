/*
 * Forwards the camera's auto-focus result to a Handler that a caller registers with
 * setAutoFocusHandler. Each registration serves one callback only, so the handler must be set
 * again before each focus request.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusListener implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusListener.class.getSimpleName();

    private Handler autoFocusHandler;
    private int autoFocusMessage;

    void setAutoFocusHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (autoFocusHandler != null) {
            final Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
            // Deliver the focus result after 1500 ms.
            autoFocusHandler.sendMessageDelayed(message, 1500L);
            // Clearing the handler makes this one-shot: a later callback without a new
            // setAutoFocusHandler call is only logged.
            autoFocusHandler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
