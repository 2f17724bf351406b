package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Stand-in for Amazon's in-app billing: the listener of its answers.
 */
public interface PurchasingListener {
	void onProductDataResponse(ProductDataResponse productDataResponse);
	void onPurchaseResponse(PurchaseResponse purchaseResponse);
	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
	void onUserDataResponse(UserDataResponse userDataResponse);
}
