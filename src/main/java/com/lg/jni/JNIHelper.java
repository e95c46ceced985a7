/*
 * Binds native methods to library lg, which is loaded at class init only when the SDK version is
 * above 7; otherwise calls to these methods throw UnsatisfiedLinkError.
 */
package com.lg.jni;

import android.graphics.Bitmap;

import unnamed.AppUtils;

public class JNIHelper {
	static {
		if (AppUtils.getSdkVersion() > 7) {
			System.loadLibrary("lg");
		}
	}
	
	public static native Bitmap rotateBitmapCcw90(Bitmap bitmap);
	
    public static native String k(String str);
    public static native String s(String str);
    public static native String kd(String str);
}
