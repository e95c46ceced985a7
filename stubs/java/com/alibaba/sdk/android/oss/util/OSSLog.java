// Stand-in for OSSLog of the Aliyun OSS Android SDK 1.x behind LogUploader: only notes that logging is on.
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

	static boolean initialized;

	public static void enableLog() {
		initialized = true;
	}
}
