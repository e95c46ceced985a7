// Stand-in for the obfuscated credential provider interface of the object-storage SDK behind LogUploader.
package unnamed;

import com.alibaba.sdk.android.oss.model.OSSFederationToken;

public interface cz {

	OSSFederationToken a();
}
