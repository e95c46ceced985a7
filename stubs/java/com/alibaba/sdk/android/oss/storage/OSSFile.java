// Stand-in for OSSFile (an object handle) of the Aliyun OSS Android SDK 1.x behind LogUploader: an upload
// copies the file into the bucket folder (see OSSServiceProvider) on a worker thread and reports to the callback.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {

	private final OSSServiceProvider service;
	private final OSSBucket bucket;
	private final String objectKey;
	private File source;
	/**
	 * contentType is stored but never used by the stub's copy, whereas the SDK sends it with the
	 * uploaded object.
	 */
	private String contentType;

	public OSSFile(OSSServiceProvider service, OSSBucket bucket, String objectKey) {
		this.service = service;
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String uploadFilePath, String contentType) throws FileNotFoundException {
		File file = new File(uploadFilePath);
		if (!file.isFile()) {
			throw new FileNotFoundException(uploadFilePath);
		}
		source = file;
		this.contentType = contentType;
	}

	public void uploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					checkCredentials();
					upload(callback);
				} catch (Exception e) {
					callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed: " + e.getMessage(), e));
					return;
				}
				callback.onSuccess(objectKey);
			}
		}, "oss-upload").start();
	}

	/** A token upload needs credentials that have not run out, as the service would refuse it. */
	private void checkCredentials() throws IOException {
		if (service.authType != AuthenticationType.FEDERATION_TOKEN) {
			return;
		}
		OSSFederationToken token = service.tokenGetter != null ? service.tokenGetter.getFederationToken() : null;
		if (token == null || token.getTempAK() == null || token.getTempAK().length() == 0) {
			throw new IOException("no credentials");
		}
		long now = System.currentTimeMillis() / 1000 + service.clockSkewSeconds;
		if (token.getExpiration() > 0 && token.getExpiration() < now) {
			throw new IOException("credentials expired");
		}
	}

	private void upload(SaveCallback callback) throws IOException {
		if (source == null) {
			throw new IOException("no file to upload");
		}
		File dest = new File(service.bucketDir(bucket), objectKey);
		File dir = dest.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		int total = (int) source.length();
		int done = 0;
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					callback.onProgress(objectKey, done, total);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
