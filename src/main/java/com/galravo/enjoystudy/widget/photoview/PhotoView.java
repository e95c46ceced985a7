/*
 * Shows a picture through two matrices. baseMatrix fits the drawable into the view whenever the
 * picture, the view size or the fit mode changes, and suppMatrix holds the user's zoom and pan on
 * top of it. Pinches and double taps go through zoomBy, and drags translate suppMatrix directly.
 * Every change ends in apply, which pulls the picture back against the view's edges and sets the
 * combined matrix on the ImageView. Rebuilding the base matrix also clears suppMatrix, so a new
 * picture or a resize starts unzoomed.
 */
package com.galravo.enjoystudy.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import unnamed.ViewTapHelper;

/**
 * Zoomable ImageView: pinch or double-tap to zoom (1x to 3x), drag to pan while zoomed. The
 * picture is fitted centred, or across the width from the top for a long picture (see
 * setPhotoViewScaleType). A single tap goes to the tap listener.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix; it only ever receives uniform scales and
     * translations, so its X scale is the current zoom.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private boolean fitWidthTop;
    private ViewTapHelper.TapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
        // The MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix
        // rather than fitting the picture itself.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) tapListener.onTap(PhotoView.this, e.getX(), e.getY());
                else performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = currentScale();
                // When zoomed past 1.01 the factor is 1/scale, so a scale of 2.4 goes back to 1x;
                // otherwise the picture doubles around the tapped point.
                zoomBy(scale > 1.01f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags are ignored while a pinch is running, so the two gestures don't both move
                // the picture.
                if (scaleDetector.isInProgress()) return false;
                // dx and dy are the old position minus the new one, so negating them makes the
                // picture follow the finger.
                suppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /** Fits a picture more than twice as tall as wide across the width from its top; others centred. */
    public static void setPhotoViewScaleType(PhotoView view, Bitmap bitmap) {
        view.fitWidthTop = bitmap != null && bitmap.getHeight() > bitmap.getWidth() * 2;
        view.updateBaseMatrix();
    }

    public void setOnViewTapListener(ViewTapHelper.TapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // baseMatrix is still null if the superclass constructor calls this before this class's
        // field initializers have run.
        if (baseMatrix != null) updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) updateBaseMatrix();
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        // While zoomed, the parent is kept from intercepting the drag so it pans the picture; at
        // 1x the parent may take it.
        getParent().requestDisallowInterceptTouchEvent(currentScale() > 1.01f);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float currentScale() {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float fx, float fy) {
        float scale = currentScale();
        // Clamps the factor so the resulting scale stays between 1 and MAX_SCALE: at scale 2.5 a
        // pinch factor of 1.5 becomes 1.2, ending at 3.
        factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
        suppMatrix.postScale(factor, factor, fx, fy);
        apply();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no picture or no size yet, the picture is drawn with the identity matrix until a
        // later call can fit it.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setImageMatrix(baseMatrix);
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        if (fitWidthTop) {
            // Only the width is fitted, so a tall picture overflows downward and apply pins its
            // top: 500 x 2000 in a 1080-wide view scales by 2.16 to 1080 x 4320.
            float s = vw / dw;
            baseMatrix.setScale(s, s);
        } else {
            // The whole picture is fitted and centred: 1000 x 500 in 1080 x 1920 scales by 1.08 to
            // 1080 x 540 and moves down (1920 - 540) / 2 = 690.
            float s = Math.min(vw / dw, vh / dh);
            baseMatrix.setScale(s, s);
            baseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
        }
        apply();
    }

    /** Keeps the picture covering the view where it can, then draws it with the combined matrix. */
    private void apply() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
            // A picture narrower than the view is centred; a wider one moves only when an edge
            // would leave a gap, so a left edge at 40 shifts it by -40.
            float dx = rect.width() <= vw ? (vw - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < vw ? vw - rect.right : 0;
            // The same rule applies vertically, except that a short picture in fit-width mode
            // sticks to the top instead of being centred.
            float dy = rect.height() <= vh ? (fitWidthTop ? -rect.top : (vh - rect.height()) / 2 - rect.top)
                    : rect.top > 0 ? -rect.top : rect.bottom < vh ? vh - rect.bottom : 0;
            // The correction goes into suppMatrix so later gestures start from the corrected
            // position, and the draw matrix is then rebuilt with it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(drawMatrix);
    }
}
