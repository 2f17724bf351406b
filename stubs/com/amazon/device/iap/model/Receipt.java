package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Amazon's in-app billing: the receipt of a paid purchase.
 */
public class Receipt {

	private final String receiptId;
	private final String sku;

	public Receipt(String receiptId, String sku) {
		this.receiptId = receiptId;
		this.sku = sku;
	}

	public String getReceiptId() {
		return receiptId;
	}

	/**
	 * JSON of only receiptId and sku; Amazon's receipt carries more fields.
	 */
	public JSONObject toJSON() {
		try {
			return new JSONObject().put("receiptId", receiptId).put("sku", sku);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}
}
