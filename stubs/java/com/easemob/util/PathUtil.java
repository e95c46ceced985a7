// Stand-in for the EaseMob chat SDK 2.x com.easemob.util.PathUtil: the folder where chat images are kept.
// The SDK set it up from a Context at start; the app never passes one, so the stand-in uses java.io.tmpdir.
package com.easemob.util;

import java.io.File;

public class PathUtil {
	private static PathUtil instance;
	private final File imagePath;

	private PathUtil() {
		imagePath = new File(System.getProperty("java.io.tmpdir"), "easemob/image");
	}

	public static synchronized PathUtil getInstance() {
		if (instance == null) {
			instance = new PathUtil();
		}
		return instance;
	}

	public File getImagePath() {
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}
}
