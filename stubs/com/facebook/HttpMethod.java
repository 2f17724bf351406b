package com.facebook;

/**
 * Stand-in for Facebook's graph API: the methods of a request.
 */
public enum HttpMethod {
	/**
	 * Facebook's also has DELETE.
	 */
	GET, POST
}
