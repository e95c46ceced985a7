// Stand-in for the iFlytek speech SDK's session worker: there is no recognition engine here, so a
// session ends as soon as it runs.
package com.iflytek.msc.session;

public class SessionRunner implements Runnable {

	private final SpeechSession session;

	public SessionRunner(SpeechSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		session.markExited();
	}
}
