// Stand-in for OSSServiceProvider of the Aliyun OSS Android SDK 1.x behind LogUploader: no cloud
// here; a bucket is the folder <stub.oss.dir>/<host>/<bucket>, stub.oss.dir defaulting to files/oss.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSServiceProvider {

	private static final OSSServiceProvider instance = new OSSServiceProvider();

	Context context;
	String host;
	AccessControlList acl = AccessControlList.PRIVATE;
	public AuthenticationType authType = AuthenticationType.ORIGIN_AKSK;
	/** Server time minus this machine's time, in seconds, for checking token expiry. */
	public long clockSkewSeconds;
	ClientConfiguration configuration = new ClientConfiguration();
	public StsTokenGetter tokenGetter;

	public static OSSServiceProvider getService() {
		return instance;
	}

	public void setApplicationContext(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setGlobalDefaultHostId(String globalHostId) {
		host = globalHostId;
	}

	/**
	 * The ACL is only kept here; uploaded files get no access setting, whereas the SDK applies
	 * this ACL to the objects it stores.
	 */
	public void setGlobalDefaultACL(AccessControlList acl) {
		this.acl = acl;
	}

	public void setAuthenticationType(AuthenticationType type) {
		authType = type;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public void setCustomStandardTimeWithEpochSec(long customStandardTimeWithEpochSec) {
		clockSkewSeconds = customStandardTimeWithEpochSec - System.currentTimeMillis() / 1000;
	}

	public void setClientConfiguration(ClientConfiguration clientConfiguration) {
		configuration = clientConfiguration;
	}

	public void setGlobalDefaultStsTokenGetter(StsTokenGetter federationTokenGetter) {
		tokenGetter = federationTokenGetter;
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(this, bucket, objectKey);
	}

	/**
	 * Needs setApplicationContext (unless stub.oss.dir is set) and setGlobalDefaultHostId first: a
	 * null host makes new File throw NullPointerException.
	 */
	public File bucketDir(OSSBucket bucket) {
		String root = System.getProperty("stub.oss.dir");
		File base = root != null ? new File(root) : new File(context.getFilesDir(), "oss");
		return new File(new File(base, host), bucket.getBucketName());
	}
}
