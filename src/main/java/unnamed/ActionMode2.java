package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * An action mode started through CompatDelegate.startSupportActionMode (the support-library ActionMode
 * role). ActionModeWrapper shows one to the framework as an android.view.ActionMode.
 */
public abstract class ActionMode2 {

	public abstract void setTitle(CharSequence title);

	public abstract void setSubtitle(CharSequence subtitle);

	public abstract CharSequence getTitle();

	public abstract CharSequence getSubtitle();

	public abstract void setCustomView(View view);

	public abstract View getCustomView();

	public abstract Menu getMenu();

	public abstract MenuInflater getMenuInflater();

	/** Asks the callback to prepare the menu again. */
	public abstract void invalidate();

	/** Ends the mode; the callback's onDestroyActionMode follows. */
	public abstract void finish();

	public interface Callback {
		boolean onCreateActionMode(ActionMode2 mode, Menu menu);

		boolean onPrepareActionMode(ActionMode2 mode, Menu menu);

		boolean onActionItemClicked(ActionMode2 mode, MenuItem item);

		void onDestroyActionMode(ActionMode2 mode);
	}
}
