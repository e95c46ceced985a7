// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.VideoMessageBody: video file, thumbnail path, length and size.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	private final String localThumb;
	private final int length;
	private final long fileLength;

	public VideoMessageBody(File videoFile, String thumbPath, int lengthSeconds, long fileLength) {
		super(videoFile);
		this.localThumb = thumbPath;
		this.length = lengthSeconds;
		this.fileLength = fileLength;
	}

	public int getLength() {
		return length;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	/** Once sent, the thumbnail is reachable under its own path, like the video (see FileMessageBody). */
	public String getThumbnailUrl() {
		return remoteUrl == null ? null : localThumb;
	}

	public long getVideoFileLength() {
		return fileLength;
	}
}
