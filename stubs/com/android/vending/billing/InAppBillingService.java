package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service. It gives the intent that starts a purchase;
 * answering that intent is the host's part (under Robolectric the test answers it with
 * resultCode() and answer()). It answers unpaid (RESULT_CANCELED) unless a test's own call to
 * setPaying has made it pay. Either way the answer's INAPP_PURCHASE_DATA names the order it was
 * launched for (its payload) and the product; paid, it also carries a purchase token, and the
 * answer a signature.
 */
public class InAppBillingService {

	private static boolean paying = false;
	private static int purchases = 0;

	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public static Intent getBuyIntent(String packageName, String sku, String developerPayload) {
		return new Intent("com.android.vending.billing.PURCHASE").setPackage(packageName)
				.putExtra("sku", sku).putExtra("payload", developerPayload);
	}

	public static int resultCode() {
		return paying ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	public static Intent answer(Intent buyIntent) throws JSONException {
		// Google puts its own orderId here; the payload goes in developerPayload.
		JSONObject data = new JSONObject().put("orderId", buyIntent.getStringExtra("payload"))
				.put("productId", buyIntent.getStringExtra("sku"));
		Intent answer = new Intent();
		if (paying) {
			purchases++;
			data.put("purchaseToken", "token_" + purchases);
			answer.putExtra("INAPP_DATA_SIGNATURE", "signature_" + purchases);
		}
		return answer.putExtra("INAPP_PURCHASE_DATA", data.toString());
	}
}
