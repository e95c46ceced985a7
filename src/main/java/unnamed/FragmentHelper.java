/*
 * Shows or hides a fragment's options menu items through setMenuVisibility.
 */
package unnamed;

import android.app.Fragment;

class FragmentHelper {

    public static void setFragmentMenuVisible(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
    }
}
