package com.bravalio.platform.android;

import org.json.JSONObject;

/**
 * The error code and message of a platform answer; error code 0 is success.
 */
public class XinydResponse {

	private final int errorCode;
	private final String msg;

	public XinydResponse(JSONObject answer) {
		// A missing error_code reads as -1, so it never counts as success. A missing msg reads as
		// empty.
		errorCode = answer.optInt("error_code", -1);
		msg = answer.optString("msg");
	}

	public int getShortErrorCode() {
		return errorCode;
	}

	public String getMsg() {
		return msg;
	}
}
