package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog BaseActivity shows while it waits; the message is set when it is shown.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
