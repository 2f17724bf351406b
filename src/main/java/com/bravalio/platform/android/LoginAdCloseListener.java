/*
 * When the ad panel's close control is clicked, takes the panel off the window manager and saves
 * the close time, which keeps TimeRecordDBManager.shouldShowAd false for the rest of the day. It
 * then opens the login window with the listener and orientation the login began with.
 */
package com.bravalio.platform.android;

import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.db.TimeRecordDBManager;
import com.bravalio.platform.android.exception.XinydLoginException;

/**
 * Closes the ad panel, records the closing, and goes on to the login window.
 */
class LoginAdCloseListener implements View.OnClickListener {

	private final WindowManager wm;
	private final RelativeLayout layout;
	private final Xinyd.XydLoginListener xydLoginListener;
	private final boolean isLandscape;

	LoginAdCloseListener(LoginAdRunnable runnable, WindowManager wm, RelativeLayout layout, Xinyd.XydLoginListener xydLoginListener, boolean isLandscape) {
		this.wm = wm;
		this.layout = layout;
		this.xydLoginListener = xydLoginListener;
		this.isLandscape = isLandscape;
	}

	@Override
	public void onClick(View v) {
		wm.removeView(layout);
		// Recorded before the login window opens, so shouldShowAd answers false for the rest of
		// the calendar day.
		TimeRecordDBManager.recordAdClosed(Constant.activity);
		try {
			Xinyd.showLoginView(xydLoginListener, isLandscape);
		} catch (XinydLoginException e) {
			// A login exception here is only printed; the listener hears nothing of it.
			e.printStackTrace();
		}
	}
}
