/*
 * Enableable holder exposing a view and its enabled flag, both read-only here.
 */
package unnamed;

import android.view.View;

public class ViewOption implements Enableable {

	private boolean enabled;
	private View view;

	public View getView() {
		return view;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

}
