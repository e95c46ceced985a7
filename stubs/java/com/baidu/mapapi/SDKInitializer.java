// Stand-in for the Baidu map SDK's initializer: there is no map engine to load, so it only records the call.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	static boolean initialized;

	public static void initialize(Context applicationContext) {
		initialized = true;
	}
}
