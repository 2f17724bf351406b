/*
 * Polls Constant.isStartUpFinished every 100 ms off the main thread. It then dismisses the waiting
 * dialog on the UI thread and calls Xinyd.showADView with the listener and orientation it was
 * given.
 */
package com.bravalio.platform.android;

import android.app.Dialog;

/**
 * Waits until startup has finished, then closes the loading dialog and goes on to the ad.
 */
class LoginWaitThread extends Thread {

	private final Dialog waitingDialog;
	private final Xinyd.XydLoginListener xydLoginListener;
	private final boolean isLandscape;

	LoginWaitThread(Dialog waitingDialog, Xinyd.XydLoginListener xydLoginListener, boolean isLandscape) {
		this.waitingDialog = waitingDialog;
		this.xydLoginListener = xydLoginListener;
		this.isLandscape = isLandscape;
	}

	@Override
	public void run() {
		// The flag is volatile in Constant, so this loop sees startup's write from another thread.
		while (!Constant.isStartUpFinished) {
			try {
				sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the thread without dismissing the dialog or going on to the
				// ad.
				return;
			}
		}
		// Dialogs are touched on the UI thread, hence the post.
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
			}
		});
		Xinyd.showADView(xydLoginListener, isLandscape);
	}
}
