package com.bravalio.platform.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as one payment method sells it. extra is the store's product id; totalPay is what
 * serial cards have paid toward it so far, -1 when nothing is paid.
 */
public class Goods {

	private final int product_id;
	private final int payment_id;
	private final String name;
	private final double pay_amount;
	private final String extra;
	/**
	 * -1 until setTotalPay is called. The JSON never sets it.
	 */
	private double totalPay = -1;

	public Goods(JSONObject goods) throws JSONException {
		// product_id, payment_id, name and pay_amount are required, and a missing one throws
		// JSONException. extra is optional.
		product_id = goods.getInt("product_id");
		payment_id = goods.getInt("payment_id");
		name = goods.getString("name");
		pay_amount = goods.getDouble("pay_amount");
		extra = goods.optString("extra");
	}

	public int getProduct_id() {
		return product_id;
	}

	public int getPayment_id() {
		return payment_id;
	}

	public String getName() {
		return name;
	}

	public double getPay_amount() {
		return pay_amount;
	}

	public String getExtra() {
		return extra;
	}

	public double getTotalPay() {
		return totalPay;
	}

	public void setTotalPay(double totalPay) {
		this.totalPay = totalPay;
	}
}
