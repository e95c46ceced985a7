/*
 * Makes a view in the opened activity appear to grow out of a thumbnail recorded by the launching
 * screen, and can shrink it back. prepareMove reads the thumbnail's bounds and optional image file
 * through TransitionData and applies the image. On the first pre-draw pass it computes offsets and
 * scales into a MoveData. playEnterAnimation animates from those values to the view's own layout,
 * and playExitAnimation animates back to them.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 过度动画专用类
 */
public class TransitionHelper {

    /**
     * Bitmap shared with the loading side. It is held weakly, so it can be collected, and
     * applyImageFromFile then falls back to decoding the file.
     */
    public static WeakReference<Bitmap> cachedBitmap;
    public static final Object lock = new Object();
    public static boolean bitmapReady = false;


    public static MoveData prepareMove(Context context, final View toView, Bundle bundle, Bundle savedInstanceState, final int duration, final TimeInterpolator interpolator, final Animator.AnimatorListener listener) {

        final TransitionData transitionData = new TransitionData(context, bundle);


        if (transitionData.imageFilePath != null) {
            applyImageFromFile(toView, transitionData.imageFilePath);
        }
        final MoveData moveData = new MoveData();
        moveData.view = toView;
        moveData.duration = duration;
        // Only a fresh start schedules the enter animation; when the activity is recreated from
        // saved state, the offsets and scales keep their defaults.
        if (savedInstanceState == null) {
            ViewTreeObserver observer = toView.getViewTreeObserver();
            observer.addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener(){
                @Override
                public boolean onPreDraw() {
                    // The listener is removed at once so measurement and animation run on the
                    // first pre-draw only, when the view already has its laid-out position and
                    // size.
                    toView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] screenLocation = new int[2];
                    toView.getLocationOnScreen(screenLocation);
                    // Example: a thumbnail at (100, 200) sized 150x100 and a view on screen at (0,
                    // 300) sized 600x400 give leftDelta 100, topDelta -100 and both scales 0.25.
                    moveData.leftDelta = transitionData.left - screenLocation[0];
                    moveData.topDelta = transitionData.top - screenLocation[1];

                    // Scale factors to make the large version the same size as the thumbnail
                    moveData.widthScale = (float) transitionData.width / toView.getWidth();
                    moveData.heightScale = (float) transitionData.height / toView.getHeight();
                    playEnterAnimation(moveData, interpolator, listener);
                    return true;
                }
            });
        }
        return moveData;

    }


    /** 从此View移动到。移动到后变大。执行动画。 */
    private static void playEnterAnimation(MoveData moveData, final TimeInterpolator interpolator, final Animator.AnimatorListener listener) {
        View toView = moveData.view;
        // The pivot sits at the top-left corner, so scaling keeps that corner fixed and the
        // translation alone places it over the thumbnail.
        toView.setPivotX(0);
        toView.setPivotY(0);
        toView.setScaleX(moveData.widthScale);
        toView.setScaleY(moveData.heightScale);
        toView.setTranslationX(moveData.leftDelta);
        toView.setTranslationY(moveData.topDelta);
        toView.animate().setDuration(moveData.duration).scaleX(1).scaleY(1)
                .translationX(0).translationY(0).setInterpolator(interpolator)
                .setListener(listener);
    }


    private static void applyImageFromFile(View toView, final String filename) {
        Bitmap bitmap;
        // Use the cached bitmap if it is still available
        Bitmap cachedBitmap = TransitionHelper.cachedBitmap != null ? TransitionHelper.cachedBitmap.get() : null;
        if (cachedBitmap != null) {
            // Cached bitmap is available, use it
            bitmap = cachedBitmap;
            // Clearing the reference means a later call does not reuse this bitmap and reads the
            // file instead.
            TransitionHelper.cachedBitmap .clear();
        } else {
            // The bitmap hasn't finished loading, we'll need to wait
            synchronized (lock) {
                // Waits under lock in slices of up to 3 seconds, rechecking bitmapReady each time
                // and ignoring interrupts, so it returns only once the flag is true.
                while (!bitmapReady) {
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            bitmap = BitmapFactory.decodeFile(filename);
        }
        applyImage(toView, bitmap);
    }

    private static void applyImage(View toView, Bitmap bitmap) {
        if (toView instanceof ImageView) {
            ImageView toImageView = (ImageView) toView;
            toImageView.setImageBitmap(bitmap);
        } else {
            // A non-ImageView target gets the bitmap as its background, set through the API that
            // matches the SDK level.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                toView.setBackground(new BitmapDrawable(toView.getResources(), bitmap));
            } else {
                toView.setBackgroundDrawable(new BitmapDrawable(toView.getResources(), bitmap));
            }
        }
    }


    /**
     * Animates from the view's current state back to the stored scales and offsets, which are the
     * start state of the enter animation.
     */
    public static void playExitAnimation(MoveData moveData, TimeInterpolator interpolator, final Runnable endAction, Animator.AnimatorListener listener) {
        View view = moveData.view;
        int duration = moveData.duration;
        int leftDelta = moveData.leftDelta;
        int topDelta = moveData.topDelta;
        float widthScale = moveData.widthScale;
        float heightScale = moveData.heightScale;

        view.animate().setDuration(duration).scaleX(widthScale).scaleY
                (heightScale).setInterpolator(interpolator).translationX(leftDelta).
                translationY(topDelta).setListener(listener);
    }


}
