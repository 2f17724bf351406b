package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Amazon's in-app billing. A purchase is answered on the main thread: FAILED,
 * unless a test's own call to setPaying has made it pay; paid, SUCCESSFUL with a user and a
 * receipt of its own. Fulfilled receipts are recorded.
 */
public class PurchasingService {

	public static final List<String> fulfilledReceipts = new ArrayList<String>();

	private static PurchasingListener listener;
	private static boolean paying = false;
	private static int receipts = 0;

	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	/**
	 * Returns nothing; Amazon's returns the RequestId its answer carries.
	 */
	public static void purchase(final String sku) {
		final PurchaseResponse response = paying
				? new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, new UserData("amzn_player", "US"), new Receipt("receipt_" + ++receipts, sku))
				: new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResponse(response);
			}
		});
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		if (result == FulfillmentResult.FULFILLED) {
			fulfilledReceipts.add(receiptId);
		}
	}
}
