// Stand-in for the obfuscated service object of the 1.x object-storage SDK behind LogUploader: no cloud
// here; a bucket is the folder <stub.oss.dir>/<host>/<bucket>, stub.oss.dir defaulting to files/oss.
package unnamed;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class cm {

	private static final cm instance = new cm();

	Context context;
	String host;
	AccessControlList acl = AccessControlList.PRIVATE;
	public AuthenticationType authType = AuthenticationType.ORIGIN_AKSK;
	/** Server time minus this machine's time, in seconds, for checking token expiry. */
	public long clockSkewSeconds;
	ClientConfiguration configuration = new ClientConfiguration();
	public StsTokenGetter tokenGetter;

	public static cm a() {
		return instance;
	}

	public void a(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void b(String globalHostId) {
		host = globalHostId;
	}

	public void a(AccessControlList acl) {
		this.acl = acl;
	}

	public void a(AuthenticationType type) {
		authType = type;
	}

	public OSSBucket a(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public void a(long customStandardTimeWithEpochSec) {
		clockSkewSeconds = customStandardTimeWithEpochSec - System.currentTimeMillis() / 1000;
	}

	public void a(ClientConfiguration clientConfiguration) {
		configuration = clientConfiguration;
	}

	public void a(StsTokenGetter federationTokenGetter) {
		tokenGetter = federationTokenGetter;
	}

	public OSSFile a(OSSBucket bucket, String objectKey) {
		return new OSSFile(this, bucket, objectKey);
	}

	public File bucketDir(OSSBucket bucket) {
		String root = System.getProperty("stub.oss.dir");
		File base = root != null ? new File(root) : new File(context.getFilesDir(), "oss");
		return new File(new File(base, host), bucket.getBucketName());
	}
}
