/*
 * Plays a chat video in a VideoView with media controls. A copy already at the local path plays at
 * once; otherwise the remote file is downloaded there first and played on success. A missing path
 * or a failed download shows a toast and closes the screen.
 */
package com.galravo.enjoystudy.chat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a chat video: extras "localpath", "remotepath", "secret". A video not yet on this device
 * is downloaded to localpath first.
 */
public class ShowVideoActivity extends Activity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		setContentView(videoView);

		final String localPath = getIntent().getStringExtra("localpath");
		String remotePath = getIntent().getStringExtra("remotepath");
		// A local file that exists wins, even when a remote path is also given.
		if (localPath != null && new File(localPath).exists()) {
			play(localPath);
			return;
		}
		// A download needs both paths, since the remote one is the source and the local one the
		// target.
		if (remotePath == null || localPath == null) {
			Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		String secret = getIntent().getStringExtra("secret");
		if (secret != null) {
			headers.put("share-secret", secret);
		}
		new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl()).downloadFile(remotePath, localPath,
				EMChatConfig.getInstance().APPKEY, headers, new CloudOperationCallback() {
					@Override
					public void onSuccess(String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// play touches the VideoView, so it runs through runOnUiThread.
								play(localPath);
							}
						});
					}

					@Override
					public void onError(String msg) {
						// Deleting the partial file keeps the existence check above from later
						// finding it and trying to play a truncated video.
						new File(localPath).delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ShowVideoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}

					@Override
					public void onProgress(int progress) {
					}
				});
	}

	private void play(String path) {
		videoView.setVideoURI(Uri.fromFile(new File(path)));
		videoView.start();
	}
}
