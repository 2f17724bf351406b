package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's in-app billing: how a receipt was fulfilled.
 */
public enum FulfillmentResult {
	FULFILLED, UNAVAILABLE
}
