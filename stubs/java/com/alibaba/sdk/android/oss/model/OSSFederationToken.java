// Stand-in for OSSFederationToken (temporary credentials) of the Aliyun OSS Android SDK 1.x behind
// LogUploader. expiration is in seconds since the epoch; 0 never expires.
package com.alibaba.sdk.android.oss.model;

public class OSSFederationToken {

	final String accessKeyId;
	final String accessKeySecret;
	final String securityToken;
	final long expiration;

	public OSSFederationToken(String accessKeyId, String accessKeySecret, String securityToken, long expiration) {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.securityToken = securityToken;
		this.expiration = expiration;
	}

	public String getTempAK() {
		return accessKeyId;
	}

	public long getExpiration() {
		return expiration;
	}
}
