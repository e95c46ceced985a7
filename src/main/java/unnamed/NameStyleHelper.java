package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts a flag image (e.g. the privilege flag) after a name.
 */
public class NameStyleHelper {

	public static void setFlagImage(TextView textView, int drawableId) {
		Drawable flag = textView.getResources().getDrawable(drawableId);
		flag.setBounds(0, 0, flag.getIntrinsicWidth(), flag.getIntrinsicHeight());
		textView.setCompoundDrawablePadding(Math.round(4 * textView.getResources().getDisplayMetrics().density));
		textView.setCompoundDrawables(null, null, flag, null);
	}
}
