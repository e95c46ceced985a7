package unnamed;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewUtils {
    public static void postRunnable(
            View view,
            Runnable runnable
    ) {

        // On Android 4.1 or greater delegate to ViewCompat, otherwise
        // post the Runnable with a delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewCompat.postOnAnimation(view, runnable);
        } else {
            view.postDelayed(runnable, 16);//默认一帧刷新时长
        }
    }
}
