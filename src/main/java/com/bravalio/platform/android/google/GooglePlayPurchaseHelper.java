package com.bravalio.platform.android.google;

/**
 * A Google Play purchase on its way: the platform's order number and the IabHelper that launched
 * it, which Xinyd.xinydOnActivityResult hands the purchase's result to.
 */
public class GooglePlayPurchaseHelper {

	/**
	 * The order number stays tied to its helper so that the returned result can be matched to the
	 * order.
	 */
	private final String orderId;
	private final IabHelper mHelper;

	public GooglePlayPurchaseHelper(String orderId, IabHelper mHelper) {
		this.orderId = orderId;
		this.mHelper = mHelper;
	}

	public String getOrderId() {
		return orderId;
	}

	public IabHelper getmHelper() {
		return mHelper;
	}
}
