package com.bravalio.platform.android.wx;

import android.content.Intent;

/**
 * Weibo login. Nothing in this SDK starts one, so there is never an instance to hand results to.
 */
public class WBLogin {

	/**
	 * Always returns null, so a caller must check it before forwarding an activity result.
	 */
	public static WBLogin getInstance() {
		return null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
