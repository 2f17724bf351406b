package com.bravalio.platform.android.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that can be requested from any thread.
 */
public class XinydToastUtil {

	/**
	 * Shows the text as a toast. A call from a worker thread is posted to the main thread, where
	 * a toast must be made.
	 */
	public static void showMessage(final Context context, final String text) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast shows at once. Otherwise it is posted and shows later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
