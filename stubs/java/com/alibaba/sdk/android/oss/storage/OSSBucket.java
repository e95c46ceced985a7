// Stand-in for OSSBucket (the bucket handle) of the Aliyun OSS Android SDK 1.x behind LogUploader.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

	final String name;

	public OSSBucket(String name) {
		this.name = name;
	}

	public String getBucketName() {
		return name;
	}
}
