package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Drives the camera for the scanner: opens it on the preview surface, and hands single preview
 * frames and auto-focus results to the handlers that ask for them.
 */
public final class CameraManager {

	// Where CaptureActivity runs its scan line: a 200dp box, centred, 180dp from the top.
	private static final int FRAME_SIZE_DP = 200;
	private static final int FRAME_TOP_DP = 180;

	private static CameraManager cameraManager;

	private final Context context;
	private final CameraConfigManager configManager;
	// A one-shot callback gives one frame per request, so the decoder is never flooded.
	private final boolean useOneShotPreviewCallback = true;
	private final CameraPreviewCallback previewCallback;
	private final AutoFocusListener autoFocusCallback;
	private Camera camera;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean initialized;
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null || cameraManager.context != context) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager getInstance() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
		configManager = new CameraConfigManager(context);
		previewCallback = new CameraPreviewCallback(configManager, useOneShotPreviewCallback);
		autoFocusCallback = new AutoFocusListener();
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera to open");
			}
			camera.setPreviewDisplay(holder);
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(camera);
			}
			configManager.setDesiredCameraParameters(camera);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			if (!useOneShotPreviewCallback) {
				camera.setPreviewCallback(null);
			}
			camera.stopPreview();
			previewCallback.setPreviewHandler(null, 0);
			autoFocusCallback.setAutoFocusHandler(null, 0);
			previewing = false;
		}
	}

	// The next preview frame goes to handler as message (arg1, arg2 = width, height; obj = data).
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setPreviewHandler(handler, message);
			if (useOneShotPreviewCallback) {
				camera.setOneShotPreviewCallback(previewCallback);
			} else {
				camera.setPreviewCallback(previewCallback);
			}
		}
	}

	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setAutoFocusHandler(handler, message);
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// a fixed-focus camera refuses: scan without focusing
				autoFocusCallback.setAutoFocusHandler(null, 0);
			}
		}
	}

	public boolean isPortrait() {
		return configManager.isPortrait();
	}

	// The scan box in screen coordinates.
	public Rect getFramingRect() {
		Point screen = configManager.getScreenResolution();
		if (screen == null) {
			return null;
		}
		if (framingRect == null) {
			float density = context.getResources().getDisplayMetrics().density;
			int size = Math.min((int) (FRAME_SIZE_DP * density + 0.5f), Math.min(screen.x, screen.y));
			int left = (screen.x - size) / 2;
			int top = Math.max(0, Math.min((int) (FRAME_TOP_DP * density + 0.5f), screen.y - size));
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	// The scan box in preview frame coordinates; on a portrait screen the frame is turned by 90 degrees.
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			Point camera = configManager.getCameraResolution();
			Point screen = configManager.getScreenResolution();
			if (isPortrait()) {
				framingRectInPreview = new Rect(frame.top * camera.x / screen.y,
						(screen.x - frame.right) * camera.y / screen.x,
						frame.bottom * camera.x / screen.y,
						(screen.x - frame.left) * camera.y / screen.x);
			} else {
				framingRectInPreview = new Rect(frame.left * camera.x / screen.x,
						frame.top * camera.y / screen.y,
						frame.right * camera.x / screen.x,
						frame.bottom * camera.y / screen.y);
			}
		}
		return framingRectInPreview;
	}

	// The scan box's part of a preview frame (its Y plane), for the decoder.
	public PlanarYuvLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		return new PlanarYuvLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height());
	}
}
