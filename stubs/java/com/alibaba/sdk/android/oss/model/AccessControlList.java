// Stand-in for the 1.x object-storage SDK's access-control setting (see OSSServiceProvider).
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	PRIVATE, PUBLIC_READ, PUBLIC_READ_WRITE
}
