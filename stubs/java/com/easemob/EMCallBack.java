// Stand-in for the EaseMob chat SDK 2.x callback com.easemob.EMCallBack (SDK not served; in-process replacement).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
