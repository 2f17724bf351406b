package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Facebook's sign-in service: a session opens once the host answers the login
 * activity it starts (under Robolectric the test answers it) with RESULT_OK.
 */
public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;

	private final StatusCallback callback;
	private SessionState state = SessionState.OPENING;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	/**
	 * allowLoginUI is ignored and the login activity is always started, whereas Facebook skips the
	 * login UI when it is false.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		active = new Session(callback);
		activity.startActivityForResult(new Intent("com.facebook.LOGIN"), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		return active;
	}

	public static Session getActiveSession() {
		return active;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) {
			return false;
		}
		state = resultCode == Activity.RESULT_OK ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
		callback.call(this, state, isOpened() ? null : new Exception("login canceled"));
		return true;
	}
}
