package com.bravalio.platform.android.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

/**
 * Launches a Google Play purchase and reads its result.
 */
public class IabHelper {

	public interface OnIabPurchaseFinishedListener {
		/**
		 * @param paid whether the purchase was paid; only then are its data and signature given
		 */
		void onIabPurchaseFinished(boolean paid, String purchaseData, String signature);
	}

	private final Context context;
	/**
	 * Until a purchase is launched the listener is null, so every result is declined.
	 */
	private int requestCode = -1;
	private OnIabPurchaseFinishedListener listener;

	public IabHelper(Context context) {
		this.context = context;
	}

	/**
	 * Only the latest launch is remembered: a second launch before the first result replaces the
	 * request code and the listener.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		this.requestCode = requestCode;
		this.listener = listener;
		activity.startActivityForResult(InAppBillingService.getBuyIntent(context.getPackageName(), sku, payload), requestCode);
	}

	/**
	 * Takes the result of the purchase this helper launched; returns false for any other.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || listener == null) {
			return false;
		}
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		// The listener is cleared before it is called. A second result with the same code is then
		// declined, so the listener hears at most once.
		OnIabPurchaseFinishedListener finished = listener;
		listener = null;
		// A cancelled purchase, or one without purchase data, is reported as unpaid, with no data.
		if (resultCode == Activity.RESULT_OK && purchaseData != null) {
			finished.onIabPurchaseFinished(true, purchaseData, signature);
		} else {
			finished.onIabPurchaseFinished(false, null, null);
		}
		return true;
	}
}
