/*
 * Draws hover-button mode's floating button as a window-manager panel over the activity. A worker
 * thread fetches the helper picture, which replaces the button's text. A click lists the names in
 * Constant.founctionMap, and the chosen entry opens its page in a WebView dialog with the user and
 * player ids appended to the address. The button field is the shared state: showButton creates it
 * once, clearWindow removes and forgets it, and the pause and resume hooks only toggle its
 * visibility.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

/**
 * The floating button of hover_button mode: a panel at the screen's edge that lists the
 * platform's functions and opens the chosen one's page.
 */
class HoverButton {

	private final Activity activity;
	/**
	 * Sent with every page opened; setCurrentPlayerID changes it for later pages only.
	 */
	private String playerID;
	/**
	 * Null until showButton first runs and again after clearWindow; every other method checks it
	 * before use.
	 */
	private Button button;

	HoverButton(Activity activity, String playerID) {
		this.activity = activity;
		this.playerID = playerID;
	}

	void showButton(boolean isLandscape) {
		// Creating the button only once keeps repeated calls from adding a second panel. Later
		// calls just make it visible again, so the orientation given then is ignored.
		if (button == null) {
			// A word stands on the button until the helper picture has arrived.
			button = new Button(activity);
			button.setText(XinydUtils.getWords("helper"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFunctions();
				}
			});
			// A 48 dp square, converted to pixels for the layout params.
			int size = XinydUtils.dip2px(activity, 48);
			// The panel is not focusable, so key input keeps going to the game window beneath it.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			// Pinned to the left edge: the top corner in landscape, the middle of the side in
			// portrait.
			params.gravity = Gravity.LEFT | (isLandscape ? Gravity.TOP : Gravity.CENTER_VERTICAL);
			activity.getWindowManager().addView(button, params);
			loadPicture();
		}
		button.setVisibility(View.VISIBLE);
	}

	private void loadPicture() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs on its own thread because opening the URL does network I/O; the decoded
					// bitmap is then handed to the UI thread.
					final Bitmap picture = BitmapFactory.decodeStream(new URL(Constant.helper_picture).openStream());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The button may have been cleared while the download ran; in that
							// case the picture is dropped.
							if (button != null) {
								button.setText("");
								button.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), picture));
							}
						}
					});
				} catch (IOException e) {
					// On failure the button keeps its text.
					XinydUtils.logE("helper picture failed:" + e);
				}
			}
		}.start();
	}

	private void showFunctions() {
		// Names come in insertion order, since founctionMap is a LinkedHashMap. The array is final
		// so the click handler can map the chosen index back to a name.
		final String[] names = Constant.founctionMap.keySet().toArray(new String[0]);
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openPage(Constant.founctionMap.get(names[which]));
			}
		}).show();
	}

	/**
	 * Shows the function's page, its address carrying the user, game and player ids.
	 */
	private void openPage(String url) {
		HashMap<String, String> ids = XinydUtils.userPayload();
		ids.put("player_id", playerID);
		WebView webView = new WebView(activity);
		// Appends with & when the address already has a query, otherwise starts one with ?.
		webView.loadUrl(url + (url.contains("?") ? "&" : "?") + XinydUtils.encode(ids));
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(webView);
		dialog.show();
	}

	void setCurrentPlayerID(String playerID) {
		this.playerID = playerID;
	}

	void clearWindow() {
		if (button != null) {
			activity.getWindowManager().removeView(button);
			button = null;
		}
	}

	void onActivityResume() {
		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hidden on pause but left attached to the window manager, so resume only has to show it
	 * again.
	 */
	void onActivityonPause() {
		if (button != null) {
			button.setVisibility(View.GONE);
		}
	}
}
