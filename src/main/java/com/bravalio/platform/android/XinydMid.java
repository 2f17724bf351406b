package com.bravalio.platform.android;

/**
 * The identifiers of the platform's actions, sent as "action" with each request.
 */
public final class XinydMid {

	/**
	 * The platform names its actions as the SDK does, so the identifier is the name itself.
	 */
	public static String mid(String name) {
		// An unknown name also passes through unchanged.
		return name;
	}
}
