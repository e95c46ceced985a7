// Stand-in for the 1.x object-storage SDK's upload failure (see OSSServiceProvider).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
