/*
 * Reads the user id, name and token from a login answer. Each key is required, so a missing one
 * makes the constructor throw JSONException.
 */
package com.bravalio.platform.android.model;

import com.bravalio.platform.android.utility.XinydDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform user, as a login answer names it.
 */
public class XinydUser {

	private final String userId;
	private final String userName;
	private final String token;

	public XinydUser(JSONObject answer) throws JSONException {
		userId = answer.getString("user_id");
		userName = answer.getString("user_name");
		token = answer.getString("token");
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Logs at level 1, which XinydDebug prints only in debug mode.
	 */
	public void show() {
		XinydDebug.log("XinydUser", "user_id:" + userId + ",user_name:" + userName + ",token:" + token, 1);
	}
}
