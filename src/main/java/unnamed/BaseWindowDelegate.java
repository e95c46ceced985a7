package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A CompatDelegate working straight on the window: content and features go to the window, the title to
 * the toolbar when one is set. It draws no action bar of its own, so getSupportActionBar() gives null, and a
 * support action mode it starts itself holds its menu and texts without a bar to show them.
 */
abstract class BaseWindowDelegate extends CompatDelegate {

	final Context context;
	final Window window;
	final Window.Callback originalWindowCallback;
	final ActionModeCallback appCallback;

	private MenuInflater menuInflater;
	private Toolbar toolbar;
	private CharSequence title;
	private ActionMode actionMode;

	BaseWindowDelegate(Context context, Window window, ActionModeCallback callback) {
		this.context = context;
		this.window = window;
		this.appCallback = callback;
		originalWindowCallback = window.getCallback();
		// The window's requests now pass through this delegate's wrapper.
		window.setCallback(wrapWindowCallback(originalWindowCallback));
	}

	abstract Window.Callback wrapWindowCallback(Window.Callback callback);

	@Override
	public ActionMode startSupportActionMode(ActionMode.Callback callback) {
		if (actionMode != null) {
			actionMode.finish();
		}
		ActionMode.Callback modeCallback = new FinishNotifyingCallback(callback);
		// The host may supply its own mode; otherwise this delegate runs one.
		ActionMode mode = appCallback != null ? appCallback.onWindowStartingSupportActionMode(modeCallback) : null;
		if (mode == null) {
			WindowActionMode own = new WindowActionMode(modeCallback);
			if (own.start()) {
				mode = own;
			}
		}
		actionMode = mode;
		if (mode != null && appCallback != null) {
			appCallback.onSupportActionModeStarted(mode);
		}
		return mode;
	}

	@Override
	public MenuInflater getMenuInflater() {
		if (menuInflater == null) {
			menuInflater = new MenuInflater(context);
		}
		return menuInflater;
	}

	@Override
	public void setContentView(int resId) {
		window.setContentView(resId);
	}

	@Override
	public void setContentViewFromView(View view) {
		window.setContentView(view);
	}

	@Override
	public void setContentViewWithParams(View view, ViewGroup.LayoutParams params) {
		window.setContentView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		window.addContentView(view, params);
	}

	// The window callback is wrapped in the constructor; with no action bar of its own there is nothing
	// more to set up or to pass on in the lifecycle calls below.
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public ActionBar getSupportActionBar() {
		return null;
	}

	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		this.toolbar = toolbar;
		if (toolbar != null && title != null) {
			toolbar.setTitle(title);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		if (toolbar != null) {
			toolbar.setTitle(title);
		} else {
			window.setTitle(title);
		}
	}

	@Override
	public boolean requestWindowFeature(int featureId) {
		// The support feature ids are not window features; they map to the framework's own.
		if (featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR) {
			featureId = Window.FEATURE_ACTION_BAR;
		} else if (featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY) {
			featureId = Window.FEATURE_ACTION_BAR_OVERLAY;
		}
		return window.requestFeature(featureId);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPostResume() {
	}

	@Override
	public void invalidateOptionsMenu() {
		if (context instanceof Activity) {
			((Activity) context).invalidateOptionsMenu();
		}
	}

	@Override
	public DrawerStateAdapter.ContentDescSetter getDrawerToggleDelegate() {
		return new DrawerStateAdapter.ContentDescSetter() {
			@Override
			public void setContentDescription(int contentDescRes) {
				if (toolbar != null) {
					toolbar.setNavigationContentDescription(contentDescRes);
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/** Tells the host when a mode ends and forgets it. */
	private class FinishNotifyingCallback implements ActionMode.Callback {
		private final ActionMode.Callback wrapped;

		FinishNotifyingCallback(ActionMode.Callback wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return wrapped.onCreateActionMode(mode, menu);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return wrapped.onPrepareActionMode(mode, menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return wrapped.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			wrapped.onDestroyActionMode(mode);
			if (appCallback != null) {
				appCallback.onSupportActionModeFinished(mode);
			}
			if (actionMode == mode) {
				actionMode = null;
			}
		}
	}

	/** The mode this delegate runs when the host supplies none: a menu, texts and the callback's life cycle. */
	private class WindowActionMode extends ActionMode {
		private final ActionMode.Callback callback;
		private final MenuBuilder menu;
		private CharSequence modeTitle;
		private CharSequence subtitle;
		private View customView;
		private boolean finished;

		WindowActionMode(ActionMode.Callback callback) {
			this.callback = callback;
			menu = new MenuBuilder(context);
			menu.setCallback(new MenuBuilder.Callback() {
				@Override
				public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
					return WindowActionMode.this.callback.onActionItemClicked(WindowActionMode.this, item);
				}

				@Override
				public void onMenuModeChange(MenuBuilder menuBuilder) {
				}
			});
		}

		boolean start() {
			menu.stopDispatchingItemsChanged();
			try {
				return callback.onCreateActionMode(this, menu);
			} finally {
				menu.startDispatchingItemsChanged();
			}
		}

		@Override
		public void setTitle(CharSequence title) {
			modeTitle = title;
		}

		@Override
		public void setTitle(int resId) {
			setTitle(context.getString(resId));
		}

		@Override
		public void setSubtitle(CharSequence subtitle) {
			this.subtitle = subtitle;
		}

		@Override
		public void setSubtitle(int resId) {
			setSubtitle(context.getString(resId));
		}

		@Override
		public CharSequence getTitle() {
			return modeTitle;
		}

		@Override
		public CharSequence getSubtitle() {
			return subtitle;
		}

		@Override
		public void setCustomView(View view) {
			customView = view;
		}

		@Override
		public View getCustomView() {
			return customView;
		}

		@Override
		public Menu getMenu() {
			return menu;
		}

		@Override
		public MenuInflater getMenuInflater() {
			return new MenuInflater(context);
		}

		@Override
		public void invalidate() {
			menu.stopDispatchingItemsChanged();
			try {
				callback.onPrepareActionMode(this, menu);
			} finally {
				menu.startDispatchingItemsChanged();
			}
		}

		@Override
		public void finish() {
			if (finished) {
				return;
			}
			finished = true;
			callback.onDestroyActionMode(this);
		}
	}
}
