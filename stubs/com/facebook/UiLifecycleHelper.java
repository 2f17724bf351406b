package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Facebook's sign-in service: the lifecycle helper Xinyd creates. Sessions get
 * their activity results from the SDK's FacebookFunction, so this one keeps nothing.
 */
public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	/**
	 * Empty; Facebook's forwards it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
