// Stand-in for the iFlytek speech SDK's configuration constants.
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE {
		rate16k
	}
}
