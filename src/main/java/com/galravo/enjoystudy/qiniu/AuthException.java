package com.galravo.enjoystudy.qiniu;

/**
 * Thrown when an upload token cannot be signed (missing or unusable keys).
 */
public class AuthException extends Exception {

	public AuthException(String message) {
		super(message);
	}

	public AuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
