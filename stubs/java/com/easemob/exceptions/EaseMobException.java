// Stand-in for the EaseMob chat SDK 2.x com.easemob.exceptions.EaseMobException (thrown by the stand-in on wrong input).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException() {
		super();
	}

	public EaseMobException(String message) {
		super(message);
	}
}
