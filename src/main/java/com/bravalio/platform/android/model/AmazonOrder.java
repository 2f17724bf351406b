package com.bravalio.platform.android.model;

/**
 * An Amazon purchase: its receipt, the Amazon user and marketplace, the platform's order
 * number, and its status (2 recorded, 3 taken by the platform).
 */
public class AmazonOrder {

	/**
	 * receiptId is the key that AmazonOrderDBManager.updateOrder finds the row by.
	 */
	private final String receiptId;
	private final String userId;
	private final String marketplace;
	/**
	 * status is the only field that can change; updateOrder stores the change under the receipt
	 * id.
	 */
	private int status;
	private final String orderSn;

	public AmazonOrder(String receiptId, String userId, String marketplace, int status, String orderSn) {
		this.receiptId = receiptId;
		this.userId = userId;
		this.marketplace = marketplace;
		this.status = status;
		this.orderSn = orderSn;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getUserId() {
		return userId;
	}

	public String getMarketplace() {
		return marketplace;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderSn() {
		return orderSn;
	}
}
