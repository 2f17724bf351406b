package com.chartboost.sdk;

import android.app.Activity;

/**
 * Stand-in for the Chartboost ad service: the lifecycle calls Xinyd makes, which show no ads here.
 */
public class Chartboost {

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static boolean onBackPressed() {
		return false;
	}
}
