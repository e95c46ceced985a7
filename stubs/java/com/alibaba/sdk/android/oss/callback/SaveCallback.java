// Stand-in for SaveCallback (the upload callback) of the Aliyun OSS Android SDK 1.x behind LogUploader.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

	/** Uploaded. */
	void onSuccess(String objectKey);

	void onProgress(String objectKey, int byteCount, int totalSize);

	/** Failed. */
	void onFailure(String objectKey, OSSException e);
}
