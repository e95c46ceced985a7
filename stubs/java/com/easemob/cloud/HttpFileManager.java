// Stand-in for the EaseMob chat SDK 2.x com.easemob.cloud.HttpFileManager. With no file server, a remote URL is
// the path the stand-in "uploaded" a file under (see FileMessageBody); downloading copies it to the local path.
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class HttpFileManager {
	private final String serverUrl;

	public HttpFileManager(Context context, String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * appKey and headers are ignored, and a relative path is read under serverUrl as a local
	 * folder, where the SDK fetches files over HTTP.
	 */
	public void downloadFile(String remoteUrl, String localFilePath, String appKey, Map<String, String> headers,
			CloudOperationCallback callback) {
		String path = remoteUrl == null ? null : remoteUrl.startsWith("file://") ? remoteUrl.substring(7) : remoteUrl;
		File source = path == null ? null : new File(path);
		if (source != null && !source.isAbsolute() && serverUrl != null) {
			source = new File(serverUrl, path);
		}
		if (source == null || !source.isFile()) {
			callback.onError("file not found: " + remoteUrl);
			return;
		}
		File target = new File(localFilePath);
		if (target.getAbsoluteFile().equals(source.getAbsoluteFile())) {
			callback.onSuccess(localFilePath);
			return;
		}
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			long total = source.length();
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				callback.onProgress(total > 0 ? (int) (done * 100 / total) : 100);
			}
		} catch (IOException e) {
			callback.onError(e.getMessage());
			return;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
		callback.onSuccess(localFilePath);
	}
}
