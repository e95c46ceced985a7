package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the system bars of an activity by laying a view of each bar's height over the top
 * (status bar) and bottom (navigation bar) of its decor view. The colour shows where the window
 * lets the bars be see-through (translucent status).
 */
public class SystemBarTintManager {

	private final SystemBarConfig config;
	private final View statusBarTintView;
	private final View navBarTintView;

	public SystemBarTintManager(Activity activity) {
		config = new SystemBarConfig(activity.getResources());
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new TintView(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		FrameLayout.LayoutParams top = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight(), Gravity.TOP);
		statusBarTintView.setVisibility(View.GONE);
		statusBarTintView.setBackgroundColor(0x99000000);
		decor.addView(statusBarTintView, top);
		navBarTintView = new TintView(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		FrameLayout.LayoutParams bottom = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, config.getNavigationBarHeight(), Gravity.BOTTOM);
		navBarTintView.setVisibility(View.GONE);
		navBarTintView.setBackgroundColor(0x99000000);
		decor.addView(navBarTintView, bottom);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navBarTintView.setVisibility(enabled && config.getNavigationBarHeight() > 0 ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}

	public void setStatusBarTintDrawable(Drawable drawable) {
		statusBarTintView.setBackground(drawable);
	}

	public SystemBarConfig getConfig() {
		return config;
	}

	/**
	 * A bar's tint, drawn only while the window lets that bar be see-through (its translucent flag, set
	 * by the theme or the screen, also after the tint is made). Otherwise the window's content starts
	 * clear of the bar, and a tint over it would hide the top (or bottom) of the screen.
	 */
	private static class TintView extends View {
		private final Window window;
		private final int translucentFlag;

		TintView(Activity activity, int translucentFlag) {
			super(activity);
			this.window = activity.getWindow();
			this.translucentFlag = translucentFlag;
		}

		@Override
		public void draw(Canvas canvas) {
			if ((window.getAttributes().flags & translucentFlag) != 0) {
				super.draw(canvas);
			}
		}
	}

	/** Sizes of the system bars, read from the platform's dimensions. */
	public static class SystemBarConfig {
		private final int statusBarHeight;
		private final int navigationBarHeight;

		SystemBarConfig(Resources res) {
			statusBarHeight = dimen(res, "status_bar_height");
			navigationBarHeight = dimen(res, "navigation_bar_height");
		}

		private static int dimen(Resources res, String name) {
			int id = res.getIdentifier(name, "dimen", "android");
			return id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		public int getStatusBarHeight() {
			return statusBarHeight;
		}

		public int getNavigationBarHeight() {
			return navigationBarHeight;
		}
	}
}
