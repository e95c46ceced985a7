// Stand-in for the EaseMob chat SDK 2.x com.easemob.util.VoiceRecorder: records speech through MediaRecorder
// to an AMR file, sends the loudness (0..13) to the caller's Handler while recording, and reports the length.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

public class VoiceRecorder {
	// Length reported when nothing was written: the recorder was refused the microphone.
	private static final int NO_PERMISSION = -1011;

	private final Handler handler;
	private MediaRecorder recorder;
	private boolean recording;
	private long startTime;
	private File file;
	private String fileName;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	public String startRecording(String appKey, String toChatUser, Context context) {
		if (recorder != null) {
			discardRecording();
		}
		File dir = new File(context.getFilesDir(), "voice");
		dir.mkdirs();
		fileName = getVoiceFileName(toChatUser);
		file = new File(dir, fileName);
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(8000);
			recorder.setAudioEncodingBitRate(64);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			throw new IllegalStateException("recording could not start", e);
		}
		recording = true;
		startTime = SystemClock.elapsedRealtime();
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (recording) {
					try {
						MediaRecorder r = recorder;
						if (r != null && handler != null) {
							int level = r.getMaxAmplitude() * 13 / 0x7FFF;
							handler.sendEmptyMessage(Math.max(0, Math.min(13, level)));
						}
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
			}
		}).start();
		return file.getAbsolutePath();
	}

	/** Stops and keeps the file; returns its length in seconds, or -1011 when no audio was written. */
	public int stopRecoding() {
		if (recorder == null) {
			return 0;
		}
		recording = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no audio data was received
		}
		recorder.release();
		recorder = null;
		if (file == null || !file.exists() || file.length() == 0) {
			return NO_PERMISSION;
		}
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	public void discardRecording() {
		if (recorder != null) {
			recording = false;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
			}
			recorder.release();
			recorder = null;
			if (file != null && file.exists()) {
				file.delete();
			}
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	public String getVoiceFileName(String toChatUser) {
		if (fileName != null && fileName.startsWith(toChatUser)) {
			return fileName;
		}
		return toChatUser + System.currentTimeMillis() + ".amr";
	}
}
