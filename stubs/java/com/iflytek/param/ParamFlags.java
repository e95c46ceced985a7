// Stand-in for the iFlytek speech SDK's parameter flags.
package com.iflytek.param;

public enum ParamFlags {
	DEFAULT
}
