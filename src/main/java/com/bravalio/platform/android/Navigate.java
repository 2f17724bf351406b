/*
 * Builds the SDK's login dialog in code: two text fields plus login, register and facebook buttons
 * labelled from the word table. Login and register post the fields to the platform under that
 * action and close the dialog once the answer logs a user in. Facebook hides the dialog and hands
 * over to FacebookFunction; onActivityResult then shows it again on cancel or dismisses it
 * otherwise. The activity's stop and start hooks hide and reshow the dialog, but only while no
 * Facebook login is pending and the current user is still the one seen at opening.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The login and registration window: account and password, and Login, Register and Facebook.
 */
class Navigate {

	private final Activity activity;
	private Dialog dialog;
	private EditText account;
	private EditText password;
	/** The current user when the window opened; another one means somebody has logged in since. */
	private XinydUser userAtOpen;
	/** A Facebook login started from this window is waiting for its result. */
	private boolean facebookWaiting = false;

	Navigate(Activity activity) {
		this.activity = activity;
	}

	void showWindow(boolean isLandscape) {
		// Captured each time the window opens. onActivitystart compares by reference, so any new
		// user object, even for the same account, counts as a login since.
		userAtOpen = Constant.CURRENT_USER;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		account = new EditText(activity);
		account.setSingleLine();
		account.setHint(XinydUtils.getWords("account"));
		password = new EditText(activity);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setHint(XinydUtils.getWords("password"));
		layout.addView(account);
		layout.addView(password);
		// Child order matters to callers that find views by position: account, password, then
		// login, register and facebook.
		layout.addView(button("login"));
		layout.addView(button("register"));
		layout.addView(button("facebook"));
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// Not cancelable, so back doesn't close the window; it closes only through a login or
		// Facebook.
		dialog.setCancelable(false);
		dialog.show();
		// Half the screen's width in landscape, nine tenths in portrait.
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The width is computed in integers, multiplying before dividing. At 1080 pixels wide,
		// landscape gives 540 and portrait 972.
		dialog.getWindow().setLayout(metrics.widthPixels * (isLandscape ? 5 : 9) / 10, LayoutParams.WRAP_CONTENT);
	}

	private Button button(final String action) {
		Button button = new Button(activity);
		button.setText(XinydUtils.getWords(action));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("facebook".equals(action)) {
					// The window steps aside while Facebook signs the player in.
					facebookWaiting = true;
					dialog.hide();
					// Type 0 logs the Facebook user in, and its result goes to the global login
					// listener. This window learns only whether the Facebook activity was
					// cancelled, through onActivityResult.
					FacebookFunction.getInstance(activity).login(Constant.mXydLoginListener, 0);
				} else {
					// The button's word key doubles as the platform action, so "login" and
					// "register" are the request names.
					send(action);
				}
			}
		});
		return button;
	}

	/**
	 * Sends login or register; the window closes once a user has logged in.
	 */
	private void send(String action) {
		String name = account.getText().toString();
		String pass = password.getText().toString();
		// If either field is empty, a message is shown and nothing is sent.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
			XinydToastUtil.showMessage(activity, XinydUtils.getWords("empty_account"));
			return;
		}
		HashMap<String, String> payload = XinydUtils.userPayload();
		payload.put("username", name);
		payload.put("password", pass);
		XinydUtils.requestAsync(action, payload, new XinydUtils.AnswerListener() {
			@Override
			public void onAnswer(JSONObject answer) {
				// The dialog closes only when loginAnswer returns true; otherwise it stays open
				// with the fields for another try.
				if (XinydUtils.loginAnswer(Constant.mXydLoginListener, answer)) {
					dialog.dismiss();
				}
			}
		});
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result of Facebook's authorize activity is handled, and only while this window
		// waits for it; other results pass by.
		if (facebookWaiting && requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			facebookWaiting = false;
			// A cancelled Facebook login brings the window back; any other result closes it.
			if (resultCode == Activity.RESULT_CANCELED) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}

	void onActivityStop() {
		if (dialog != null) {
			dialog.hide();
		}
	}

	void onActivitystart() {
		// Not reshown while Facebook is in front, nor once another user has logged in since the
		// window opened.
		if (dialog != null && !facebookWaiting && Constant.CURRENT_USER == userAtOpen) {
			dialog.show();
		}
	}
}
