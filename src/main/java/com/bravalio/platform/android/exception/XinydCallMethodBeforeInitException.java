package com.bravalio.platform.android.exception;

/**
 * Thrown by a call that needs Xinyd.init to have run first.
 */
public class XinydCallMethodBeforeInitException extends Exception {

	/**
	 * Checked, so each caller catches or declares it, as GameActivity does.
	 */
	public XinydCallMethodBeforeInitException(String msg) {
		super(msg);
	}
}
