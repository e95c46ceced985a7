/*
 * Plays the exit animation for a finished transition. It reuses the MoveData measured on entry so
 * the view shrinks back onto its original thumbnail, with a decelerate interpolator when none is
 * set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.animation.DecelerateInterpolator;

public class TransitionMover {


    private final MoveData moveData;
    private TimeInterpolator interpolator;

    public TransitionMover( MoveData moveData ) {
        this.moveData = moveData;
    }




    public void start(Activity activity, Animator.AnimatorListener listener) {
        if(interpolator == null ){
            interpolator = new DecelerateInterpolator();
        }
        TransitionHelper.playExitAnimation(moveData ,  interpolator , null, listener);
    }

}
