// Stand-in for the obfuscated temporary credentials (federation token) of the object-storage SDK
// behind LogUploader. expiration is in seconds since the epoch; 0 never expires.
package unnamed;

public class cs {

	final String accessKeyId;
	final String accessKeySecret;
	final String securityToken;
	final long expiration;

	public cs(String accessKeyId, String accessKeySecret, String securityToken, long expiration) {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.securityToken = securityToken;
		this.expiration = expiration;
	}
}
