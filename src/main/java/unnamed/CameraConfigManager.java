package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Picks the camera's preview size for the screen and sets the parameters the scanner needs.
 */
final class CameraConfigManager {

	private static final String TAG = CameraConfigManager.class.getSimpleName();

	// Smaller previews give too few pixels per code module.
	private static final int MIN_PREVIEW_PIXELS = 320 * 240;

	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;

	CameraConfigManager(Context context) {
		this.context = context;
	}

	// Reads the screen size and chooses the preview size, once per opened camera.
	void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		screenResolution = new Point();
		display.getSize(screenResolution);
		cameraResolution = findBestPreviewSize(parameters, screenResolution);
		Log.d(TAG, "screen " + screenResolution + ", preview " + cameraResolution);
	}

	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		// The sensor is landscape: turn the preview upright on a portrait screen.
		if (isPortrait()) {
			camera.setDisplayOrientation(90);
		}
	}

	Point getCameraResolution() {
		return cameraResolution;
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	boolean isPortrait() {
		return screenResolution != null && screenResolution.x < screenResolution.y;
	}

	// The supported size whose shape is nearest the screen's (both taken in landscape).
	private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
		float screenRatio = Math.max(screen.x, screen.y) / (float) Math.min(screen.x, screen.y);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				if (size.width * size.height < MIN_PREVIEW_PIXELS) {
					continue;
				}
				float ratio = Math.max(size.width, size.height) / (float) Math.min(size.width, size.height);
				float diff = Math.abs(ratio - screenRatio);
				if (best == null || diff < bestDiff
						|| (diff == bestDiff && size.width * size.height > best.width * best.height)) {
					best = size;
					bestDiff = diff;
				}
			}
		}
		if (best == null) {
			best = parameters.getPreviewSize();
		}
		return new Point(best.width, best.height);
	}
}
