// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.FileMessageBody: a body that carries a file.
// The stand-in has no file server: sending "uploads" by making the local file's path the remote URL
// (see EMChatManager.sendMessage), and HttpFileManager "downloads" by copying from that path.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.util.UUID;

public abstract class FileMessageBody extends MessageBody {
	String fileName;
	String localUrl;
	String remoteUrl;
	String secret;
	EMCallBack downloadCallback;

	FileMessageBody(File file) {
		if (file != null) {
			fileName = file.getName();
			localUrl = file.getAbsolutePath();
		}
	}

	/** Called by EMChatManager when the message is sent: the file is now reachable under its remote URL. */
	void markUploaded() {
		remoteUrl = localUrl;
		if (secret == null) {
			secret = UUID.randomUUID().toString().substring(0, 8);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	/** The callback is told when the body's file has been fetched (EMChatManager.receiveMessage). */
	public void setDownloadCallback(EMCallBack callback) {
		downloadCallback = callback;
	}
}
