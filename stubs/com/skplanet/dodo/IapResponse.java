package com.skplanet.dodo;

/**
 * Stand-in for ONE store's payment plug-in: an answer, whose content is JSON.
 */
public class IapResponse {

	private final String content;

	public IapResponse(String content) {
		this.content = content;
	}

	public String getContentToString() {
		return content;
	}
}
