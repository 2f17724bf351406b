/*
 * Opens a dialog with a text line above a WebView that loads the page URL. It then asks
 * FacebookFunction for the page's like count and writes that count into the line when the answer
 * comes. A failure is only logged, and the line stays empty.
 */
package com.bravalio.platform.android.fb;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.bravalio.platform.android.utility.XinydUtils;

/**
 * A window on the game's Facebook page, with the page's like count above it.
 */
public class FacebookWindow {

	public FacebookWindow(Activity activity, String pageUrl, String pageId) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView likes = new TextView(activity);
		layout.addView(likes);
		WebView webView = new WebView(activity);
		webView.loadUrl(pageUrl);
		layout.addView(webView);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(layout);
		dialog.show();
		// The dialog is already showing at this point, so the page appears before the count
		// arrives.
		FacebookFunction.getInstance(activity).getFacebookLikedAmount(pageId, new FacebookInterface.OnPublicCompleteListener() {
			@Override
			public void onComplete(int likeAmount) {
				likes.setText(XinydUtils.getWords("likes") + likeAmount);
			}

			@Override
			public void onFailed(String msg) {
				XinydUtils.logE("like count failed:" + msg);
			}
		});
	}
}
