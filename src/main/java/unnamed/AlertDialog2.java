/*
 * Builds and shows an AppCompat alert dialog whose title, icon, list adapter and listeners are
 * held by an AlertController. The nested Builder gathers settings in AlertController.AlertParams
 * under a theme-wrapped context. Its create() method builds the dialog and copies those settings
 * into the dialog's controller. Key presses reach the controller first and fall back to the normal
 * dialog handling.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.appcompat.R;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

public class AlertDialog2 extends AppCompatDialog implements DialogInterface {
	private AlertController alertController;

	/**
	 * Returns resid unchanged when it is at or above the threshold. Otherwise, for example for 0,
	 * it reads the alertDialogTheme attribute from the context's theme, following references, and
	 * returns that resource id.
	 */
	static int resolveDialogTheme(Context context, int resid) {
		if (resid >= 0x01000000) { // start of real resource IDs.
			return resid;
		} else {
			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
			return outValue.resourceId;
		}
	}

	AlertDialog2(Context context, int theme, boolean createThemeContextWrapper) {
		super(context, resolveDialogTheme(context, theme));
		// Built from getContext(), which is the context themed by the superclass constructor, and
		// from this dialog's window, so the controller inflates views with the resolved dialog
		// theme.
		alertController = new AlertController(getContext(), this, getWindow());
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Updates both the window title kept by the superclass and the title the controller draws.
		alertController.setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate so the controller puts its content into a dialog that has
		// already been set up.
		alertController.installContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller gets each key event first; only events it does not consume go to the
		// default dialog handling.
		if (alertController.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (alertController.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	public static class Builder {
		private final AlertController.AlertParams P;
		private int mThemeResId;

		public Builder(Context context) {
			// The id resolved here passes through resolveDialogTheme again in the other
			// constructor, which returns any id at or above the threshold unchanged.
			this(context, resolveDialogTheme(context, 0));
		}

		public Builder(Context context, int themeResId) {
			P = new AlertController.AlertParams(new ContextThemeWrapper(context, resolveDialogTheme(context, themeResId)));
			mThemeResId = themeResId;
		}

		public Context getContext() {
			return P.context;
		}

		public Builder setTitle(CharSequence title) {
			P.title = title;
			return this;
		}

		public Builder setCustomTitle(View customTitleView) {
			P.customTitleView = customTitleView;
			return this;
		}

		public Builder setIcon(Drawable icon) {
			P.icon = icon;
			return this;
		}

		public Builder setOnKeyListener(OnKeyListener onKeyListener) {
			P.onKeyListener = onKeyListener;
			return this;
		}

		public Builder setAdapter(ListAdapter adapter, final OnClickListener listener) {
			P.adapter = adapter;
			P.listener = listener;
			return this;
		}

		public AlertDialog2 create() {
		    AlertDialog2 dialog = new AlertDialog2(P.context, mThemeResId,false);

		    // Copies every collected parameter into the new dialog's controller before the
		    // window-level flags below are set.
		    P.apply(dialog.alertController);
		    dialog.setCancelable(P.cancelable);
		    // A cancelable dialog is also made to cancel on a touch outside it.
		    if (P.cancelable) {
		        dialog.setCanceledOnTouchOutside(true);
		    }
		    dialog.setOnCancelListener(P.onCancelListener);
		    dialog.setOnDismissListener(P.onDismissListener);
		    if (P.onKeyListener != null) {
		        dialog.setOnKeyListener(P.onKeyListener);
		    }
		    return dialog;
		}

	}
}
