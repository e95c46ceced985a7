// Stand-in for the EaseMob chat SDK 2.x com.easemob.chat.ImageMessageBody: an image file; its thumbnail is the image itself.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	private boolean sendOriginalImage;

	public ImageMessageBody(File imageFile) {
		super(imageFile);
	}

	public String getThumbnailUrl() {
		return remoteUrl;
	}

	public void setSendOriginalImage(boolean original) {
		sendOriginalImage = original;
	}
}
