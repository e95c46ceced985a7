package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The course comment tags on the teacher detail pages, shown like the other comment labels.
 */
public class TagGridAdapter extends LabelAdapter {

	public TagGridAdapter(Context context, ArrayList<String> tags) {
		super(context, tags);
	}
}
