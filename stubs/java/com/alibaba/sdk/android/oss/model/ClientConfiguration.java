// Stand-in for ClientConfiguration of the Aliyun OSS Android SDK 1.x behind LogUploader.
package com.alibaba.sdk.android.oss.model;

/**
 * These values are only stored; the stub's upload never applies them, unlike the SDK, which uses
 * them for its network requests.
 */
public class ClientConfiguration {

	int connectTimeoutMs;
	int socketTimeoutMs;
	int maxConcurrentTaskNum;
	boolean securityTunnelRequired;

	public ClientConfiguration() {
	}

	public void setConnectTimeout(int connectTimeoutMs) {
		this.connectTimeoutMs = connectTimeoutMs;
	}

	public void setSocketTimeout(int socketTimeoutMs) {
		this.socketTimeoutMs = socketTimeoutMs;
	}

	public void setMaxConcurrentTaskNum(int maxConcurrentTaskNum) {
		this.maxConcurrentTaskNum = maxConcurrentTaskNum;
	}

	public void setIsSecurityTunnelRequired(boolean securityTunnelRequired) {
		this.securityTunnelRequired = securityTunnelRequired;
	}
}
