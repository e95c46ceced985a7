// Stand-in for the iFlytek speech SDK's debug log: writes to the Android log.
package com.iflytek.msc.log;

import android.util.Log;

public class DebugLog {

	public static void log(String msg) {
		Log.d("MscDebug", msg);
	}
}
