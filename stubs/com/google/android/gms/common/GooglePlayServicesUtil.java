package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services: they are available here.
 */
public class GooglePlayServicesUtil {

	/**
	 * Google's checks the device.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
