// Stand-in for the obfuscated upload callback of the object-storage SDK behind LogUploader.
package unnamed;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface cp {

	/** Uploaded. */
	void a(String objectKey);

	void a(String objectKey, int byteCount, int totalSize);

	/** Failed. */
	void a(String objectKey, OSSException e);
}
