// Stand-in for StsTokenGetter (the credential provider) of the Aliyun OSS Android SDK 1.x behind LogUploader.
package com.alibaba.sdk.android.oss.model;

public interface StsTokenGetter {

	OSSFederationToken getFederationToken();
}
