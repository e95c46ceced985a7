/*
 * Starts another activity with extras describing a source view, so the opened screen can animate
 * from it. create wraps the calling activity, setFromView records the view, and start merges the
 * bundle from toBundle into the intent, launches it, then replaces the default window animation
 * with the alpha resources.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;

public class ActivityTransitionBuilder {


    private final Activity activity;

    private View fromView;
    private Bitmap bitmap;

    private ActivityTransitionBuilder(Activity activity) {
        this.activity = activity;
    }


    public static ActivityTransitionBuilder create(Activity activity){
        return new ActivityTransitionBuilder(activity) ;
    }


    public ActivityTransitionBuilder setFromView(View fromView) {
        this.fromView = fromView;
        return this;
    }


    public Bundle toBundle() {
        return TransitionBundleHelper.createBundle(activity, fromView , bitmap);
    }

    public void start(Intent intent) {
        intent.putExtras(toBundle());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.alpha_enter_small , R.anim.alpha_exit_small);
    }



}
