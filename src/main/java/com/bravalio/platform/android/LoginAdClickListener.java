package com.bravalio.platform.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the ad's link; the panel stays until it is closed.
 */
class LoginAdClickListener implements View.OnClickListener {

	/**
	 * The runnable is not kept; each click reads the link from Constant.
	 */
	LoginAdClickListener(LoginAdRunnable runnable) {
	}

	@Override
	public void onClick(View v) {
		Constant.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.platformGameAdLinkUrl)));
	}
}
