package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of AlertDialog2: a platform dialog built with the theme that AlertDialog2 has resolved.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
