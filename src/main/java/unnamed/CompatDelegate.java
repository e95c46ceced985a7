/*
 * Defines a delegate that supplies support action bar, action mode, menu inflation and
 * content-view handling for an activity or dialog window, and picks its implementation. Both
 * public factories pass the host's context and window to createDelegate, which chooses a subclass
 * from the running API level. The abstract methods take the host's lifecycle events (create,
 * post-create, start, stop, post-resume, destroy, configuration change) alongside the content and
 * action-bar calls, so the delegate can react to those events only when the host forwards each of
 * them.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class CompatDelegate {

	public static CompatDelegate createForActivity(Activity activity, ActionModeCallback callback) {
		// The activity serves as its own context.
		return createDelegate(activity, activity.getWindow(), callback);
	}

	public static CompatDelegate createForDialog(Dialog dialog, ActionModeCallback callback) {
		// A dialog supplies the context it was built with.
		return createDelegate(dialog.getContext(), dialog.getWindow(), callback);
	}

	private static CompatDelegate createDelegate(Context context, Window window,
			ActionModeCallback callback) {
		final int version = Build.VERSION.SDK_INT;
		// API 14 and above get ActionModeWindowDelegate; every lower level gets
		// HoneycombCompatDelegate, because both remaining returns build the same type.
		if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new ActionModeWindowDelegate(context, window, callback);
		}
		if (version >= Build.VERSION_CODES.HONEYCOMB) {
			return new HoneycombCompatDelegate(context, window, callback);
		}
		return new HoneycombCompatDelegate(context, window, callback);
	}

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	CompatDelegate() {
	}

	public abstract ActionMode startSupportActionMode(ActionMode.Callback callback);

	public abstract MenuInflater getMenuInflater();

	public abstract void setContentView(int resId);

	public abstract void setContentViewFromView(View view);

	public abstract void setContentViewWithParams(View view, ViewGroup.LayoutParams params);

	public abstract void addContentView(View view, ViewGroup.LayoutParams params);

	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void onPostCreate(Bundle savedInstanceState);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract ActionBar getSupportActionBar();

	public abstract void setSupportActionBar(Toolbar toolbar);

	public abstract void setTitle(CharSequence title);

	public abstract boolean requestWindowFeature(int requestFeatureSupportActionBar);

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onPostResume();

	public abstract void invalidateOptionsMenu();

	public abstract DrawerStateAdapter.ContentDescSetter getDrawerToggleDelegate();

	public abstract void onDestroy();
}
