// Stand-in for the iFlytek speech SDK's error.
package com.iflytek.speech;

public class SpeechError extends Exception {

	private final int errorType;
	private final int errorCode;

	public SpeechError(int errorType, int errorCode) {
		super("speech error " + errorType + "/" + errorCode);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}
}
