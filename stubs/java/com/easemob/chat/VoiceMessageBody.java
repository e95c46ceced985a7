// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.VoiceMessageBody: a recorded voice file and its length in seconds.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File voiceFile, int lengthSeconds) {
		super(voiceFile);
		this.length = lengthSeconds;
	}

	public int getLength() {
		return length;
	}
}
