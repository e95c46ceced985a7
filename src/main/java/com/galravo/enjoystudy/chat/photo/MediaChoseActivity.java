/*
 * Builds its top bar and three-column grid in code and adds them to the layout's container.
 * PhotoChoseAdapter edits the selected map through getSelectedImages and calls
 * invalidateOptionsMenu after each change, which refreshes the done button's count. The adapter
 * can also open a preview fragment in the same container and ask for the camera. A camera shot is
 * added to the selection and returned at once.
 */
package com.galravo.enjoystudy.chat.photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.ImagePreviewFragment;
import unnamed.PhotoChoseAdapter;

/**
 * The chat's photo picker: a grid of the device's images (from MediaStore) with a camera tile.
 * Extras: chose_mode (1 several images, else one), max_chose_count. The chosen paths are
 * returned as the string list extra "data" with RESULT_OK.
 */
public class MediaChoseActivity extends FragmentActivity {

	/**
	 * Request code matched in onActivityResult to recognise the camera's answer.
	 */
	private static final int REQUEST_CAMERA = 0x3201;

	/**
	 * Keys are image paths and the values repeat them; insertion order makes the result list
	 * follow the order of picking, and a path put twice counts once.
	 */
	private final LinkedHashMap<String, String> selected = new LinkedHashMap<String, String>();
	private PhotoChoseAdapter adapter;
	private Button doneButton;
	private ImagePreviewFragment preview;
	private int maxCount;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_chose);
		// When the extras are absent the defaults are multiple choice (1) and at most 9 images.
		int choseMode = getIntent().getIntExtra("chose_mode", 1);
		maxCount = getIntent().getIntExtra("max_chose_count", 9);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setPadding(24, 24, 24, 24);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bar.addView(back);
		TextView title = new TextView(this);
		title.setText("图片");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		doneButton = new Button(this);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});
		bar.addView(doneButton);
		root.addView(bar);

		RecyclerView grid = new RecyclerView(this);
		grid.setLayoutManager(new GridLayoutManager(this, 3));
		// Position 0 is the camera tile, so the image list starts with a placeholder.
		List<String> images = new ArrayList<String>();
		images.add("");
		images.addAll(queryImages());
		adapter = new PhotoChoseAdapter(this, images, choseMode);
		adapter.setCurrentDir("");
		adapter.setMaxChoseCount(maxCount);
		adapter.setNeedCamera(true);
		grid.setAdapter(adapter);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		((ViewGroup) findViewById(R.id.container)).addView(root);
		// Must run after doneButton exists; with nothing chosen and the default maximum the button
		// reads 完成(0/9) and stays disabled.
		updateDoneButton();
	}

	private List<String> queryImages() {
		List<String> paths = new ArrayList<String>();
		// Asks for images on external storage, newest modified first; rows whose path is null or
		// whose file no longer exists are skipped.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).exists()) {
						paths.add(path);
					}
				}
			} finally {
				// Closed in finally so the cursor is released even if reading a row throws.
				cursor.close();
			}
		}
		return paths;
	}

	/** Chosen paths in the order picked; the adapter edits it. */
	public LinkedHashMap getSelectedImages() {
		return selected;
	}

	/** The adapter calls this after each selection change. */
	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();
		updateDoneButton();
	}

	private void updateDoneButton() {
		doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
		doneButton.setEnabled(!selected.isEmpty());
	}

	public void showPreview(LinkedHashMap map, String path) {
		ArrayList<String> paths = new ArrayList<String>();
		for (Object key : map.keySet()) {
			paths.add((String) key);
		}
		// An open preview is removed first, so at most one preview is attached at a time.
		closePreview();
		// indexOf gives -1 when the tapped path is not among the keys; Math.max turns that into 0,
		// so the preview opens at the first image.
		preview = ImagePreviewFragment.newInstance(paths, Math.max(0, paths.indexOf(path)));
		getSupportFragmentManager().beginTransaction().add(R.id.container, preview).commitAllowingStateLoss();
		updateDoneButton();
	}

	public void closePreview() {
		if (preview != null) {
			getSupportFragmentManager().beginTransaction().remove(preview).commitAllowingStateLoss();
			preview = null;
			// The grid is redrawn on close so its tiles match the selection as it now stands.
			adapter.notifyDataSetChanged();
			updateDoneButton();
		}
	}

	public void openCamera() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(getFilesDir(), "pictures");
		}
		dir.mkdirs();
		// A timestamped name gives each shot its own file; cameraFile is kept so onActivityResult
		// can find the picture.
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, or one that wrote no file, leaves the selection as it was.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
			String path = cameraFile.getAbsolutePath();
			selected.put(path, path);
			finishWithSelection();
		}
	}

	private void finishWithSelection() {
		// With nothing chosen the tap is ignored and no result is set.
		if (selected.isEmpty()) {
			return;
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("data", new ArrayList<String>(selected.keySet()));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open preview and leaves the screen only when none is showing.
		if (preview != null) {
			closePreview();
		} else {
			super.onBackPressed();
		}
	}
}
