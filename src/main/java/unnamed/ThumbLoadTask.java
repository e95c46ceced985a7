package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Loads a video message's thumbnail into BitmapCache, fetching the remote one to the local path when
 * that file is missing, and rebinds the list, whose next bind shows it with its click handler.
 * Params: local thumbnail, remote thumbnail, ImageView, activity, message, adapter.
 */
public class ThumbLoadTask extends AsyncTask<Object, Void, Bitmap> {
	private static final int THUMB_SIZE = 240;

	private String localThumb;
	private ImageView imageView;
	private Activity activity;
	private BaseAdapter adapter;

	@Override
	protected Bitmap doInBackground(Object... params) {
		localThumb = (String) params[0];
		String remoteThumb = (String) params[1];
		imageView = (ImageView) params[2];
		activity = (Activity) params[3];
		adapter = (BaseAdapter) params[5];
		String source = localThumb;
		if (source != null && !new File(source).exists() && remoteThumb != null) {
			// the remote thumbnail is fetched to the local path
			new HttpFileManager(activity, EMChatConfig.getInstance().getStorageUrl()).downloadFile(remoteThumb, source,
					EMChatConfig.getInstance().APPKEY, new HashMap<String, String>(), new CloudOperationCallback() {
						@Override
						public void onSuccess(String result) {
						}

						@Override
						public void onError(String msg) {
							new File(localThumb).delete();
						}

						@Override
						public void onProgress(int progress) {
						}
					});
		}
		if (source == null || !new File(source).exists()) {
			return null;
		}
		return ImageUtils.decodeScaleImage(source, THUMB_SIZE, THUMB_SIZE);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null || activity.isFinishing()) {
			return;
		}
		BitmapCache.getInstance().putBitmap(localThumb, bitmap);
		ChatUtils.fitImageToView(imageView, bitmap);
		adapter.notifyDataSetChanged();
	}
}
