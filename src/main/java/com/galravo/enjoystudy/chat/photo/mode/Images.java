package com.galravo.enjoystudy.chat.photo.mode;

/**
 * One local image of the picker, by file path.
 */
public class Images {
	public final String path;

	public Images(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
