// Stand-in for the 1.x object-storage SDK's authentication modes (see OSSServiceProvider).
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	ORIGIN_AKSK, FEDERATION_TOKEN
}
