package unnamed;

import android.content.Context;

import java.util.List;

/**
 * The tags of one parent evaluation row, shown like the other comment labels.
 */
public class CommentTagAdapter extends LabelAdapter {

	public CommentTagAdapter(Context context, List<String> tags) {
		super(context, tags);
	}
}
