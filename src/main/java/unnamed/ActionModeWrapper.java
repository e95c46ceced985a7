/*
 * Adapts support action modes to framework ones in both directions. ActionModeWrapper passes each
 * framework ActionMode call to a support mode, turning resource ids into strings through its
 * context. CallbackWrapper lets a framework ActionMode.Callback receive support-mode events,
 * keeping one ActionModeWrapper per support mode in a list. This lets every callback for a mode
 * see the same wrapper object. An entry is made on first use or replaced through
 * addActionModeWrapper, and it is dropped after onDestroyActionMode.
 */
package unnamed;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a support ActionMode to the framework as an android.view.ActionMode; every call goes to the wrapped mode.
 */
public class ActionModeWrapper extends ActionMode {

	final Context context;
	final android.support.v7.view.ActionMode wrapped;

	public ActionModeWrapper(Context context, android.support.v7.view.ActionMode wrapped) {
		this.context = context;
		this.wrapped = wrapped;
	}

	@Override
	public void setTitle(CharSequence title) {
		wrapped.setTitle(title);
	}

	@Override
	public void setTitle(int resId) {
		// The id is resolved here with the stored context, and only the resulting text reaches the
		// wrapped mode.
		wrapped.setTitle(context.getString(resId));
	}

	@Override
	public void setSubtitle(CharSequence subtitle) {
		wrapped.setSubtitle(subtitle);
	}

	@Override
	public void setSubtitle(int resId) {
		wrapped.setSubtitle(context.getString(resId));
	}

	@Override
	public void setCustomView(View view) {
		wrapped.setCustomView(view);
	}

	@Override
	public void invalidate() {
		wrapped.invalidate();
	}

	@Override
	public void finish() {
		wrapped.finish();
	}

	@Override
	public Menu getMenu() {
		return wrapped.getMenu();
	}

	@Override
	public CharSequence getTitle() {
		return wrapped.getTitle();
	}

	@Override
	public CharSequence getSubtitle() {
		return wrapped.getSubtitle();
	}

	@Override
	public View getCustomView() {
		return wrapped.getCustomView();
	}

	@Override
	public MenuInflater getMenuInflater() {
		return wrapped.getMenuInflater();
	}

	/**
	 * Drives a framework ActionMode.Callback from a support ActionMode: each mode is handed to the callback as
	 * its ActionModeWrapper.
	 */
	public static class CallbackWrapper implements android.support.v7.view.ActionMode.Callback {

		final Context context;
		final ActionMode.Callback wrapped;
		/**
		 * Matched by identity of the wrapped support mode and searched linearly; it holds one
		 * entry per live mode.
		 */
		final ArrayList<ActionModeWrapper> actionModes = new ArrayList<ActionModeWrapper>();

		public CallbackWrapper(Context context, ActionMode.Callback wrapped) {
			this.context = context;
			this.wrapped = wrapped;
		}

		@Override
		public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
			// For a new mode, this call is usually where its wrapper is first made and listed.
			return wrapped.onCreateActionMode(getActionModeWrapper(mode), menu);
		}

		@Override
		public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
			return wrapped.onPrepareActionMode(getActionModeWrapper(mode), menu);
		}

		@Override
		public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
			return wrapped.onActionItemClicked(getActionModeWrapper(mode), item);
		}

		@Override
		public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
			ActionModeWrapper wrapper = getActionModeWrapper(mode);
			wrapped.onDestroyActionMode(wrapper);
			// Removal comes after the callback so the callback still receives the same wrapper it
			// saw earlier; afterwards the finished mode is no longer held.
			actionModes.remove(wrapper);
		}

		/** The wrapper the starter returns takes the place of one made earlier for the same mode. */
		public void addActionModeWrapper(ActionModeWrapper wrapper) {
			// Walking backwards lets entries be removed without skipping the one after each
			// removal; matching is by identity, so each mode keeps at most one wrapper.
			for (int i = actionModes.size() - 1; i >= 0; i--) {
				if (actionModes.get(i).wrapped == wrapper.wrapped) {
					actionModes.remove(i);
				}
			}
			actionModes.add(wrapper);
		}

		// onCreateActionMode runs before the starter has its wrapper, so one is made here then.
		private ActionModeWrapper getActionModeWrapper(android.support.v7.view.ActionMode mode) {
			// Compared with ==, so two distinct mode objects never share a wrapper.
			for (ActionModeWrapper wrapper : actionModes) {
				if (wrapper.wrapped == mode) {
					return wrapper;
				}
			}
			ActionModeWrapper wrapper = new ActionModeWrapper(context, mode);
			actionModes.add(wrapper);
			return wrapper;
		}
	}
}
