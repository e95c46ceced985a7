/*
 * Shows a horizontal progress bar while the attached file is downloaded from chat storage to the
 * message's local path, then opens it with FileUtils and closes. A missing message body or a
 * failed download also closes the screen.
 */
package com.galravo.enjoystudy.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a received file (extra "msgbody", a NormalFileMessageBody) to its local path, showing
 * progress, then opens it.
 */
public class ShowNormalFileActivity extends Activity {
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		setContentView(progressBar);

		// Without the parcelable body there is nothing to fetch, so the activity finishes before
		// any download starts.
		NormalFileMessageBody body = getIntent().getParcelableExtra("msgbody");
		if (body == null) {
			finish();
			return;
		}
		final File file = new File(body.getLocalUrl());
		Map<String, String> headers = new HashMap<String, String>();
		// The share-secret header is sent only when the message carries a secret.
		if (body.getSecret() != null) {
			headers.put("share-secret", body.getSecret());
		}
		new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl()).downloadFile(body.getRemoteUrl(),
				file.getAbsolutePath(), EMChatConfig.getInstance().APPKEY, headers, new CloudOperationCallback() {
					@Override
					public void onSuccess(String result) {
						// Each callback goes through runOnUiThread before it touches views or
						// finishes the activity.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FileUtils.openFile(file, ShowNormalFileActivity.this);
								finish();
							}
						});
					}

					@Override
					public void onError(String msg) {
						// The partly written file is removed so a failed download does not leave a
						// truncated copy at the local path.
						file.delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ShowNormalFileActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}

					@Override
					public void onProgress(final int progress) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}
				});
	}
}
