package unnamed;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows an ActionMode2 to the framework as an android.view.ActionMode; every call goes to the wrapped mode.
 */
public class ActionModeWrapper extends ActionMode {

	final Context context;
	final ActionMode2 wrapped;

	public ActionModeWrapper(Context context, ActionMode2 wrapped) {
		this.context = context;
		this.wrapped = wrapped;
	}

	@Override
	public void setTitle(CharSequence title) {
		wrapped.setTitle(title);
	}

	@Override
	public void setTitle(int resId) {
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
	 * Drives a framework ActionMode.Callback from an ActionMode2: each mode is handed to the callback as
	 * its ActionModeWrapper.
	 */
	public static class CallbackWrapper implements ActionMode2.Callback {

		final Context context;
		final ActionMode.Callback wrapped;
		final ArrayList<ActionModeWrapper> actionModes = new ArrayList<ActionModeWrapper>();

		public CallbackWrapper(Context context, ActionMode.Callback wrapped) {
			this.context = context;
			this.wrapped = wrapped;
		}

		@Override
		public boolean onCreateActionMode(ActionMode2 mode, Menu menu) {
			return wrapped.onCreateActionMode(getActionModeWrapper(mode), menu);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode2 mode, Menu menu) {
			return wrapped.onPrepareActionMode(getActionModeWrapper(mode), menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode2 mode, MenuItem item) {
			return wrapped.onActionItemClicked(getActionModeWrapper(mode), item);
		}

		@Override
		public void onDestroyActionMode(ActionMode2 mode) {
			ActionModeWrapper wrapper = getActionModeWrapper(mode);
			wrapped.onDestroyActionMode(wrapper);
			actionModes.remove(wrapper);
		}

		/** The wrapper the starter returns takes the place of one made earlier for the same mode. */
		public void addActionModeWrapper(ActionModeWrapper wrapper) {
			for (int i = actionModes.size() - 1; i >= 0; i--) {
				if (actionModes.get(i).wrapped == wrapper.wrapped) {
					actionModes.remove(i);
				}
			}
			actionModes.add(wrapper);
		}

		// onCreateActionMode runs before the starter has its wrapper, so one is made here then.
		private ActionModeWrapper getActionModeWrapper(ActionMode2 mode) {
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
