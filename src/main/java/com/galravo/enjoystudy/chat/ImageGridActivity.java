/*
 * Queries the device's external video store and keeps each row whose file still exists, showing
 * the file names in a three-column grid. Tapping a name returns that video's path and duration as
 * the activity result and closes the screen.
 */
package com.galravo.enjoystudy.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a video of the device for the chat: returns "path" and "dur" (its duration in ms).
 */
public class ImageGridActivity extends Activity {
	/**
	 * paths, durations and the grid's names are filled together in the same order, so one grid
	 * position indexes all three.
	 */
	private final List<String> paths = new ArrayList<String>();
	private final List<Integer> durations = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }, null, null,
				MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		// When the query gives null, the grid is simply empty.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).exists()) {
						paths.add(path);
						// Column 1 is the DURATION of the projection above.
						durations.add(cursor.getInt(1));
						names.add(new File(path).getName());
					}
				}
			} finally {
				cursor.close();
			}
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// durations.get gives an Integer, which is unboxed and stored as an int extra.
				setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)).putExtra("dur", durations.get(position)));
				finish();
			}
		});
		setContentView(grid);
	}
}
