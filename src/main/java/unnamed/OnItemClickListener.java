package unnamed;

import android.view.View;

/**
 * Click on a row of a list, with the row's position.
 */
public interface OnItemClickListener {
	void onClick(View view, int position);
}
