/*
 * Relays DrawerLayout events. Slide offsets go to an OffsetListener, with the opened and closed
 * states pinned to 1 and 0. When announceOnToggle is set, the opened or closed description
 * resource is passed to a ContentDescSetter.
 */
package unnamed;

import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class DrawerStateAdapter implements DrawerLayout.DrawerListener {

    /**
     * 接收抽屉的滑动偏移量（0~1）
     */
    interface OffsetListener {
        void onOffset(float offset);
    }

    public interface ContentDescSetter {
        void setContentDescription(@StringRes int contentDescRes);
    }

    private OffsetListener offsetListener;
    private ContentDescSetter descSetter;
    private int closedDescRes;
    private int openedDescRes;
    private boolean announceOnToggle;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (offsetListener != null) {
            // Clamps into 0..1, e.g. 1.02 becomes 1 and -0.01 becomes 0.
            offsetListener.onOffset(Math.min(1.f, Math.max(0, slideOffset)));
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (offsetListener != null) {
            offsetListener.onOffset(1);
        }
        if (announceOnToggle) {
            announceDescription(openedDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (offsetListener != null) {
            offsetListener.onOffset(0);
        }
        if (announceOnToggle) {
            announceDescription(closedDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * descSetter is used without a null check, so it must be set whenever announceOnToggle is
     * true.
     */
    void announceDescription(int contentDescRes) {
        descSetter.setContentDescription(contentDescRes);
    }


}
