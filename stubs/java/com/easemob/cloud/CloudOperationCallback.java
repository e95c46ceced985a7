// Stand-in for the EaseMob chat SDK 2.x com.easemob.cloud.CloudOperationCallback (file transfer callback).
package com.easemob.cloud;

public interface CloudOperationCallback {
	void onSuccess(String result);

	void onError(String msg);

	void onProgress(int progress);
}
