package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for Facebook's graph API: a request's answer, an object or an error.
 */
public class Response {

	private final JSONObject graphObject;
	private final String error;

	Response(JSONObject graphObject, String error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/**
	 * Facebook's returns a GraphObject.
	 */
	public JSONObject getGraphObject() {
		return graphObject;
	}

	public String getError() {
		return error;
	}
}
