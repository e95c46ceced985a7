/*
 * Draws a stroked rectangle over CameraManager's framing rectangle, plus up to the 20 latest
 * possible result points that the decode thread hands in. The points are mapped from preview-frame
 * coordinates onto that rectangle. Points arrive on another thread, so the list is guarded by its
 * own lock and each arrival requests a redraw.
 */
package com.galravo.enjoystudy.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraManager;

/**
 * Drawn over the camera preview: the scan box's frame and the points the decoder found in it.
 */
public final class ViewfinderView extends ImageView {

	private static final int MAX_RESULT_POINTS = 20;
	private static final int FRAME_COLOR = 0xff7cdc42;
	private static final int POINT_COLOR = 0xc0ffbd21;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CameraManager cameraManager = CameraManager.getInstance();
		// Without a camera manager or its rectangles, only the image content is drawn.
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		Rect previewFrame = cameraManager.getFramingRectInPreview();
		if (frame == null || previewFrame == null) {
			return;
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);

		// The points are in the box's part of the preview frame: scale (and turn) them onto the screen.
		List<ResultPoint> points;
		synchronized (possibleResultPoints) {
			// The list is copied under the lock so drawing doesn't hold the lock while the decode
			// thread adds points.
			points = new ArrayList<ResultPoint>(possibleResultPoints);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(POINT_COLOR);
		boolean portrait = cameraManager.isPortrait();
		for (ResultPoint point : points) {
			float x;
			float y;
			if (portrait) {
				// In portrait the preview frame lies turned, so a point's y runs right to left
				// across the box and its x runs down it.
				x = frame.right - point.getY() * frame.width() / previewFrame.height();
				y = frame.top + point.getX() * frame.height() / previewFrame.width();
			} else {
				// For example, a box 600 wide over a preview part 300 wide maps point x 150 to
				// frame.left + 300.
				x = frame.left + point.getX() * frame.width() / previewFrame.width();
				y = frame.top + point.getY() * frame.height() / previewFrame.height();
			}
			canvas.drawCircle(x, y, 3 * density, paint);
		}
	}

	// Called on the decode thread.
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
			if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
				// Drops the oldest point, keeping the newest 20.
				possibleResultPoints.remove(0);
			}
		}
		// postInvalidate, unlike invalidate, may be called off the UI thread.
		postInvalidate();
	}
}
