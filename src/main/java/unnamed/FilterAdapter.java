package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The option names of the teacher filter popup, one per row like the search keywords. The list
 * is kept, not copied: the caller refills it and calls notifyDataSetChanged.
 */
public class FilterAdapter extends SearchKeywordAdapter {

	public FilterAdapter(ArrayList<String> items, Activity activity) {
		super(activity);
		setKeywords(items);
	}
}
