package com.bravalio.platform.android.exception;

/**
 * Handed to XydLoginListener.onException when the login is used in a way the SDK can't serve.
 */
public class XinydLoginException extends Exception {

	/**
	 * Checked; LoginAdCloseListener only prints it instead of passing it on.
	 */
	public XinydLoginException(String msg) {
		super(msg);
	}
}
