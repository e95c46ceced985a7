/*
 * Hands one camera preview frame at a time to a registered Handler. setPreviewHandler must be
 * called before each frame that should be delivered, because the handler is cleared once a frame
 * is sent. The frame is sent together with the resolution taken from the CameraConfigManager.
 */
package unnamed;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CameraPreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = CameraPreviewCallback.class.getSimpleName();

    private final CameraConfigManager configManager;
    private final boolean useOneShotPreviewCallback;
    private Handler previewHandler;
    private int previewMessage;

    CameraPreviewCallback(CameraConfigManager configManager,
                                 boolean useOneShotPreviewCallback) {
        this.configManager = configManager;
        this.useOneShotPreviewCallback = useOneShotPreviewCallback;
    }

    void setPreviewHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // When the flag is false, the camera's preview callback is removed, so later frames stop
        // arriving until a callback is registered again.
        if (!useOneShotPreviewCallback) {
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            // The message's arg1 and arg2 are the resolution's x and y, and obj is the raw frame
            // byte array.
            Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            // Dropping the handler means later frames are logged and discarded until
            // setPreviewHandler is called again.
            previewHandler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }

}
