/*
 * Tracks the lifecycle of a speech session. The status can only move toward exiting and then
 * exited. A copy of the parameters is kept and read by loadConfig, and startSession launches a
 * runner either on a new thread or inline. requestExit may be called from another thread: it sets
 * the volatile flag and moves the status to exiting, after which only markExited can change it.
 */
package com.iflytek.msc.session;

import android.content.Context;
import android.os.SystemClock;

import com.iflytek.msc.log.DebugLog;
import com.iflytek.param.ParamFlags;
import com.iflytek.param.ParamMap;
import com.iflytek.speech.SpeechError;

public class SpeechSession {
	
	public enum SessionStatus {
		idle, init, start, recording, stoprecord, waitresult, exiting, exited
	}
	
	/**
	 * Compares against the monotonic elapsedRealtime clock, so begin must come from that same
	 * clock; exactly timeout ms elapsed still passes.
	 */
	public static void checkTimeout(long begin, int timeout) throws SpeechError {
		long now = SystemClock.elapsedRealtime();
		if (now - begin > timeout)
			throw new SpeechError(2, 30000);
	}

	protected int defaultTimeout = 30000;
	protected boolean playRecord = true;
	protected Context context = null;
	private ParamMap config = new ParamMap();
	protected volatile boolean exitRequested = false;
	protected volatile SessionStatus status = SessionStatus.idle;
	protected long statusTime = 0;
	protected int timeout = 20000; // 20 s
	protected SpeechError lastError = null;
	
	public SpeechSession(Context context) {
		this.context = context;
		this.exitRequested = false;
	}
	
	public void prepare() throws Exception {
		
	}
	
	protected void setConfig(ParamMap config) {
		this.config = config.copy();
	}
	
	/**
	 * Once exited, every change is dropped, and while exiting only exited is accepted, so a late
	 * call from the worker cannot revive a session that is stopping. statusTime records when the
	 * last accepted change happened.
	 */
	protected synchronized void setStatus(SessionStatus aStatus)
	{
		DebugLog.log("curStatus=" + this.status + ",setStatus=" + aStatus);
		if (this.status == SessionStatus.exited
				|| (this.status == SessionStatus.exiting && aStatus != SessionStatus.exited)) {
			return;
		}
			
		DebugLog.log("setStatus success=" + aStatus);
		this.status = aStatus;
		statusTime = SystemClock.elapsedRealtime();
	}
	
	protected void setParam(String aParam)
	{
		config.putParams(aParam, ParamFlags.DEFAULT);
	}
	
	public void markExited() {
		this.setStatus(SessionStatus.exited);
	}
	
	// Is thread safe
	public void requestExit() {
		exitRequested = true;
		beginExit();
	}
	
    protected synchronized void beginExit() {
        DebugLog.log("" + getSessionName() + " exit called");
        setStatus(SessionStatus.exiting);
    }
    
    /**
     * if status changes after this called, the return value of this function may have changed too. 
     */
    protected synchronized SessionStatus getStatus() {
    	DebugLog.log("getStatus =" + status);
        return status;
    }
    
    public ParamMap getConfig()
    {
    	return config;
    }
    
    protected void startSession() {
    	setStatus(SessionStatus.init);
    	// crt defaults to true, so runner gets its own thread unless the config sets crt false, in
    	// which case startSession blocks until runner returns.
    	if (config.getBoolean("crt", true)) {
    		Thread thread = new Thread(runner);
    		thread.start();
    	} else
    		runner.run();
    }
    
    public void loadConfig()
    {
    	timeout = config.getInt("timeout", timeout);
    	// Defaults to false here, so playRecord's initial true is replaced whenever loadConfig
    	// runs without plr set.
    	playRecord = config.getBoolean("plr", false);
    }

    private Runnable runner = new SessionRunner(this);
    
    protected String getSessionName() {
    	return getClass().toString();
    }
}
