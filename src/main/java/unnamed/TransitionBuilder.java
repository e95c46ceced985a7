/*
 * Sets up the entering half of a view transition in the opened activity. from wraps the launching
 * intent, setToView picks the view to animate, and start passes the intent extras to
 * TransitionHelper.prepareMove. start returns a TransitionMover that can later play the reverse
 * animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class TransitionBuilder {

    private int duration = 300;
    private View toView;
    private TimeInterpolator interpolator;
    private Intent intent;

    private TransitionBuilder(Intent intent) {
        this.intent = intent;
    }

    public static TransitionBuilder from(Intent intent){
        return new TransitionBuilder(intent);
    }

    public TransitionBuilder setToView(View toView){
        this.toView = toView;
        return this;
    }

    public TransitionMover start(Bundle savedInstanceState, Animator.AnimatorListener listener){
        if(interpolator == null ){
            interpolator = new DecelerateInterpolator();
        }

        // setToView must have been called first, because the view's context and the intent extras
        // both feed prepareMove.
        Context context = toView.getContext();
        Bundle bundle = intent.getExtras();
        //再完成下面步骤 准备要移动的view
        MoveData moveData = TransitionHelper.prepareMove(context, toView, bundle, savedInstanceState, duration, interpolator, listener);

        return new TransitionMover(moveData );
    }
}
