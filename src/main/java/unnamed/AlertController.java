/*
 * Turns a dialog's title, icon, custom title and list adapter into a view tree. AlertParams
 * collects the builder's values and apply copies them in, with a custom title taking the place of
 * title and icon. installContent then asks for a title-less window, builds a vertical LinearLayout
 * with an optional title row and an optional ListView, and sets it as the window's content.
 * Because requestFeature only works before the window has content, installContent has to run
 * before anything else sets it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builds and runs AlertDialog2's content: a title row (or a custom title view) above a list of the
 * adapter's items. A tapped item goes to the click listener and closes the dialog.
 */
class AlertController {

	private final Context context;
	private final DialogInterface dialog;
	private final Window window;

	private CharSequence title;
	private View customTitleView;
	private Drawable icon;
	private ListAdapter adapter;
	private DialogInterface.OnClickListener listener;

	/**
	 * Created only when installContent builds a title row; until then setTitle only stores the
	 * text.
	 */
	private TextView titleView;
	private ListView listView;

	AlertController(Context context, DialogInterface dialog, Window window) {
		this.context = context;
		this.dialog = dialog;
		this.window = window;
	}

	void setTitle(CharSequence title) {
		this.title = title;
		// If installContent built no title row, because the title was empty and there was no icon,
		// a later title is stored but never shown.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	void setCustomTitle(View customTitleView) {
		this.customTitleView = customTitleView;
	}

	void setIcon(Drawable icon) {
		this.icon = icon;
	}

	void setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
		this.adapter = adapter;
		this.listener = listener;
	}

	void installContent() {
		// The title is drawn here, so the window's own title is dropped.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int padding = dp(16);

		// A custom title replaces the built title row entirely, so the title and icon are not
		// drawn.
		if (customTitleView != null) {
			root.addView(customTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (title != null && title.length() > 0 || icon != null) {
			LinearLayout titleRow = new LinearLayout(context);
			titleRow.setOrientation(LinearLayout.HORIZONTAL);
			titleRow.setGravity(Gravity.CENTER_VERTICAL);
			// The 16dp padding is halved at the bottom, so the title row sits 8dp above the list.
			titleRow.setPadding(padding, padding, padding, padding / 2);
			if (icon != null) {
				ImageView iconView = new ImageView(context);
				iconView.setImageDrawable(icon);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(32), dp(32));
				lp.rightMargin = padding / 2;
				titleRow.addView(iconView, lp);
			}
			titleView = new TextView(context);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setText(title);
			// Zero width with weight 1 makes the text take whatever the icon leaves in the row.
			titleRow.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			root.addView(titleRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (adapter != null) {
			listView = new ListView(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener is optional, but the dismiss below runs either way, so every
					// tap closes the dialog.
					if (listener != null) {
						listener.onClick(dialog, position);
					}
					dialog.dismiss();
				}
			});
			root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		window.setContentView(root);
	}

	// The list takes keys itself through focus, so the dialog's own handling stays in force.
	boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both key hooks return false, so no key is consumed here.
		return false;
	}

	boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	private int dp(int value) {
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.33, dp(32) is
		// 42.56 + 0.5 = 43.06, giving 43.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** What AlertDialog2.Builder collects; apply hands it to the controller. */
	static class AlertParams {
		final Context context;
		CharSequence title;
		View customTitleView;
		Drawable icon;
		DialogInterface.OnKeyListener onKeyListener;
		ListAdapter adapter;
		DialogInterface.OnClickListener listener;
		boolean cancelable = true;
		DialogInterface.OnCancelListener onCancelListener;
		DialogInterface.OnDismissListener onDismissListener;

		AlertParams(Context context) {
			this.context = context;
		}

		void apply(AlertController controller) {
			// When a custom title is present, the stored title and icon never reach the
			// controller.
			if (customTitleView != null) {
				controller.setCustomTitle(customTitleView);
			} else {
				if (title != null) {
					controller.setTitle(title);
				}
				if (icon != null) {
					controller.setIcon(icon);
				}
			}
			// The click listener is only handed over together with an adapter; without one it is
			// dropped.
			if (adapter != null) {
				controller.setAdapter(adapter, listener);
			}
		}
	}
}
