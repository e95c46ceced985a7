// Stand-in for the iFlytek speech SDK's voice-input dialog: there is no recognition engine or service
// here, so a shown dialog ends at once with an error and no results.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

public class RecognizerDialog extends Dialog {

	/** The SDK's error code for "no network": the engine's service cannot be reached. */
	private static final int ERROR_NO_ENGINE = 20001;

	private RecognizerDialogListener listener;
	private String engine;
	private SpeechConfig.RATE sampleRate;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		sampleRate = rate;
	}

	@Override
	public void show() {
		super.show();
		if (listener != null) {
			listener.onEnd(new SpeechError(1, ERROR_NO_ENGINE));
		}
		dismiss();
	}
}
