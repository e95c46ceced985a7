/*
 * A screen creates one helper, calls show and forwards its onActivityResult; the dialog choice
 * goes through onOption to takePhoto or openAlbum. A photo returns through onActivityResult, an
 * album choice through a broadcast receiver. Both reach chosenOne or onAlbumChosen, which crop a
 * single image when enabled or shrink images with compress before calling the callback.
 * cameraFile, cropFile and albumReceiver hold the flow in progress, and a new flow overwrites
 * them. release must be called when the screen goes away to drop the receiver and the dialog.
 */
package com.galravo.enjoystudy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.galravo.enjoystudy.activity.AlbumGridActivity;
import com.galravo.enjoystudy.base.AlbumBroadcastReceiver;
import com.galravo.enjoystudy.vo.AlbumVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the photo flow for a screen: an options dialog (take photo / album / cancel), the camera,
 * the album grid (AlbumGridActivity over the device's images from MediaStore), optional cropping
 * and compression. Results reach the callback as file paths: one path for a photo, a crop or a
 * single choice, the whole list for a multiple choice. Files this helper writes (photos, crops,
 * compressed copies) are listed in pickedPaths so the screen can delete them later.
 */
public class ImageChooserHelper {

	public enum FromPager {
		FROM_DYNAMIC, FROM_USER_INFO
	}

	/**
	 * Screens implement one pair of these names; each default passes the call on to the next name,
	 * so whichever pair a screen implements receives the result.
	 */
	public interface ImageChooserCallback {
		/**
		 * The chain ends at onImageSelected and onImagesSelected, which do nothing, so a screen
		 * that implements none of the pairs drops the result.
		 */
		default void onImageChosen(String path) {
			onPathSelected(path);
		}

		default void onImagesChosen(ArrayList<String> paths) {
			onPathsSelected(paths);
		}

		default void onPathSelected(String path) {
			onImageSelected(path);
		}

		default void onPathsSelected(ArrayList<String> paths) {
			onImagesSelected(paths);
		}

		default void onImageSelected(String path) {
		}

		default void onImagesSelected(ArrayList<String> paths) {
		}
	}

	public interface ActionCallback {
		void onCancel();

		void onTakePhoto();

		void onAlbum();
	}

	/** index: 0 take photo, 1 album, 2 cancel. */
	public interface OnChooseOptionListener {
		void onOptionClick(int index);
	}

	/** position: 0 take photo, 1 album, 2 cancel. */
	public interface OptionSelectedListener {
		void onOptionSelected(int position);
	}

	/**
	 * These are option codes passed to the listeners, not dialog positions, since the dialog omits
	 * the camera row when showCamera is off.
	 */
	public static final int OPTION_CAMERA = 0;
	public static final int OPTION_ALBUM = 1;
	public static final int OPTION_CANCEL = 2;

	/**
	 * Request codes matched in onActivityResult; a screen that forwards its own results here must
	 * not use the same values.
	 */
	private static final int REQUEST_CAMERA = 0x3101;
	private static final int REQUEST_ALBUM = 0x3102;
	private static final int REQUEST_CROP = 0x3103;
	/** Longest side of a compressed copy. */
	private static final int COMPRESS_MAX_SIDE = 1280;

	protected Activity activity;
	private final ImageChooserCallback callback;
	private boolean cropEnabled;
	private boolean compressEnabled = true;
	private boolean showCamera = true;
	/**
	 * Boxed so that null can mean not set; see isMultiple.
	 */
	private Boolean multiSelect;
	private int maxCount = 9;
	private float cropWidth;
	private float cropHeight;
	private List<String> selectedPaths;
	private ActionCallback actionCallback;
	private OnChooseOptionListener onChooseOptionListener;
	private OptionSelectedListener optionSelectedListener;
	private AlertDialog dialog;
	private AlbumBroadcastReceiver albumReceiver;
	private File cameraFile;
	private File cropFile;

	/** Files written by this helper. */
	public List<String> pickedPaths = new ArrayList<String>();

	public ImageChooserHelper(Activity activity, boolean cropEnabled, ImageChooserCallback callback) {
		this.activity = activity;
		this.cropEnabled = cropEnabled;
		this.callback = callback;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setShowCamera(boolean showCamera) {
		this.showCamera = showCamera;
	}

	public void setCropEnabled(boolean cropEnabled) {
		this.cropEnabled = cropEnabled;
	}

	/** Aspect (and output size in pixels) of the crop. */
	public void setCropSize(float width, float height) {
		cropWidth = width;
		cropHeight = height;
	}

	public void setCompressEnabled(boolean compressEnabled) {
		this.compressEnabled = compressEnabled;
	}

	/** Unset, the choice is multiple unless cropping is on. */
	public void setMultiSelect(Boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/** Paths shown as already chosen when the album opens. */
	public void setSelectedPaths(List<String> paths) {
		selectedPaths = paths;
	}

	public void setActionCallback(ActionCallback actionCallback) {
		this.actionCallback = actionCallback;
	}

	public void setOnChooseOptionListener(OnChooseOptionListener listener) {
		onChooseOptionListener = listener;
	}

	public void setOnOptionSelectedListener(OptionSelectedListener listener) {
		optionSelectedListener = listener;
	}

	private boolean isMultiple() {
		// An explicit setting wins; otherwise cropping implies a single image, so crop on with
		// nothing set gives false.
		return multiSelect != null ? multiSelect.booleanValue() : !cropEnabled;
	}

	public void show() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// options maps dialog rows to option codes; without the camera row, row 0 is the album.
		final int[] options = showCamera ? new int[] {OPTION_CAMERA, OPTION_ALBUM, OPTION_CANCEL}
				: new int[] {OPTION_ALBUM, OPTION_CANCEL};
		String[] labels = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			labels[i] = options[i] == OPTION_CAMERA ? "拍照" : options[i] == OPTION_ALBUM ? "从相册选择" : "取消";
		}
		dialog = new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				onOption(options[which]);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// Closing the dialog with back or an outside touch counts as a cancel.
				onOption(OPTION_CANCEL);
			}
		}).create();
		dialog.show();
	}

	/** The screen asking is only named; the flow is the same. */
	public void show(FromPager from) {
		show();
	}

	public void showChooser() {
		show();
	}

	public void showChooser(FromPager from) {
		show();
	}

	public void openChooser() {
		show();
	}

	public void chooseImages(ArrayList<String> selected) {
		setSelectedPaths(selected);
		show();
	}

	private void onOption(int option) {
		// Both option listeners hear every choice, cancel included, before the action callback and
		// the action itself.
		if (onChooseOptionListener != null) {
			onChooseOptionListener.onOptionClick(option);
		}
		if (optionSelectedListener != null) {
			optionSelectedListener.onOptionSelected(option);
		}
		if (option == OPTION_CAMERA) {
			if (actionCallback != null) {
				actionCallback.onTakePhoto();
			}
			takePhoto();
		} else if (option == OPTION_ALBUM) {
			if (actionCallback != null) {
				actionCallback.onAlbum();
			}
			openAlbum();
		} else if (actionCallback != null) {
			actionCallback.onCancel();
		}
	}

	private File newOutputFile(String prefix) {
		// Prefers the app's external pictures folder and falls back to an internal pictures folder
		// when that returns null.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(activity.getFilesDir(), "pictures");
		}
		dir.mkdirs();
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	private void takePhoto() {
		cameraFile = newOutputFile("IMG_");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void openAlbum() {
		// All device images, newest modified first, become one album; missing files are skipped.
		AlbumVO album = new AlbumVO("所有图片");
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).exists()) {
						album.albumIamges.add(path);
					}
				}
			} finally {
				cursor.close();
			}
		}
		boolean multiple = isMultiple();
		ArrayList<String> preselected = new ArrayList<String>();
		// Earlier choices carry over only in multiple mode; a single choice starts empty and is
		// capped at 1.
		if (multiple && selectedPaths != null) {
			preselected.addAll(selectedPaths);
		}
		// AlbumGridActivity hands the choice back by broadcast.
		unregisterAlbumReceiver();
		// The earlier receiver was just dropped, so only one is registered per album visit.
		albumReceiver = new AlbumBroadcastReceiver(activity, new AlbumBroadcastReceiver.AlbumSelectedListener() {
			@Override
			public void onAlbumSelected(ArrayList<String> paths) {
				// The receiver removes itself on delivery, so one album visit yields one result.
				unregisterAlbumReceiver();
				onAlbumChosen(paths);
			}
		});
		albumReceiver.register();
		Intent intent = new Intent(activity, AlbumGridActivity.class);
		intent.putExtra("select_album", album);
		intent.putExtra("select_paths", preselected);
		intent.putExtra("select_max_count", multiple ? maxCount : 1);
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	private void onAlbumChosen(ArrayList<String> paths) {
		// With nothing chosen, or no callback, the flow ends silently.
		if (paths == null || paths.isEmpty() || callback == null) {
			return;
		}
		if (!isMultiple()) {
			// In single mode only the first path is used, and it may go on to cropping.
			chosenOne(paths.get(0));
			return;
		}
		ArrayList<String> result = new ArrayList<String>();
		for (String path : paths) {
			// Remote paths (already uploaded) pass through.
			result.add(path.startsWith("http") ? path : compress(path));
		}
		callback.onImagesChosen(result);
	}

	private void chosenOne(String path) {
		// Cropping continues in onActivityResult; when no crop app exists the image is compressed
		// and delivered as picked.
		if (cropEnabled && startCrop(path)) {
			return;
		}
		if (callback != null) {
			callback.onImageChosen(compress(path));
		}
	}

	/** False when no app on the device can crop. */
	private boolean startCrop(String path) {
		cropFile = newOutputFile("CROP_");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		// setCropSize values serve as both aspect and output size: 640 x 480 asks for a 640:480
		// crop of 640 x 480 pixels, and unset values give 1:1 at 480 x 480.
		int aspectX = cropWidth > 0 && cropHeight > 0 ? Math.round(cropWidth) : 1;
		int aspectY = cropWidth > 0 && cropHeight > 0 ? Math.round(cropHeight) : 1;
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", cropWidth > 0 ? aspectX : 480);
		intent.putExtra("outputY", cropHeight > 0 ? aspectY : 480);
		intent.putExtra("scale", true);
		// The crop is written to cropFile rather than returned inside the intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Checked before starting, so a device without a crop handler falls back instead of
		// throwing ActivityNotFoundException.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			return false;
		}
		activity.startActivityForResult(intent, REQUEST_CROP);
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.exists()) {
				// The photo is recorded as a file this helper wrote before it is cropped or
				// compressed.
				pickedPaths.add(cameraFile.getAbsolutePath());
				chosenOne(cameraFile.getAbsolutePath());
			}
		} else if (requestCode == REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK && cropFile != null && cropFile.exists() && callback != null) {
				pickedPaths.add(cropFile.getAbsolutePath());
				// The cropped file is delivered as written, without compress.
				callback.onImageChosen(cropFile.getAbsolutePath());
			}
		} else if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_CANCELED) {
			// Back from the album delivers no choice; the broadcast comes only from its finish button.
			unregisterAlbumReceiver();
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	// A JPEG copy whose longer side is at most COMPRESS_MAX_SIDE; the original when it is already
	// small, compression is off, or it cannot be decoded.
	private String compress(String path) {
		if (!compressEnabled) {
			return path;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		// A size of zero means the file could not be read; such files and pictures already within
		// 1280 are returned as they are.
		if (longer <= 0 || longer <= COMPRESS_MAX_SIDE) {
			return path;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The sample size doubles until the longer side divided by it, rounded up, fits: 4000 goes
		// 1, 2, 4, since 2000 is still over 1280 and 1000 is not.
		while ((longer + options.inSampleSize - 1) / options.inSampleSize > COMPRESS_MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		// pickedPaths.size() in the name grows with each written copy, so copies made in the same
		// millisecond during a multiple choice get different names.
		File out = newOutputFile("CMP_" + pickedPaths.size() + "_");
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(out);
			// JPEG at quality 80; the copy is listed in pickedPaths only once compress has
			// returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			pickedPaths.add(out.getAbsolutePath());
			return out.getAbsolutePath();
		} catch (IOException e) {
			// A write failure falls back to the original path.
			return path;
		} finally {
			// The decoded bitmap is recycled whether or not writing succeeded.
			bitmap.recycle();
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void unregisterAlbumReceiver() {
		if (albumReceiver != null) {
			try {
				albumReceiver.unregister();
			} catch (IllegalArgumentException e) {
				// already unregistered
			}
			// Cleared either way, so later calls do nothing.
			albumReceiver = null;
		}
	}

	/** Call from the screen's onDestroy. */
	public void release() {
		unregisterAlbumReceiver();
		// Dismissing an open dialog keeps its window from outliving the destroyed activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
