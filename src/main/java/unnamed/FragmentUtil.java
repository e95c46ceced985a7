/*
 * Sets a fragment's user-visible hint to the given flag.
 */
package unnamed;

import android.app.Fragment;

class FragmentUtil {
	public static void setFragmentVisible(Fragment fragment, boolean isVisible) {
		fragment.setUserVisibleHint(isVisible);
	}
}
