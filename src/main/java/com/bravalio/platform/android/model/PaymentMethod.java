/*
 * Parses one payment method from the payment list's JSON, building a Goods for each entry of its
 * goods array in array order. The getters hand back the parsed values, and the goods getter
 * returns the same list object on every call.
 */
package com.bravalio.platform.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A payment method of the payment list, with its goods. Its type picks the purchase fragment.
 */
public class PaymentMethod {

	/**
	 * These are the known type values; the constructor stores whatever type the JSON holds without
	 * checking it against them.
	 */
	public static final String TYPE_CARD = "card";
	public static final String TYPE_ONESTORE = "onestore";
	public static final String TYPE_AMAZON = "amazon";

	private final int payment_id;
	private final String method_name;
	private final String currency_name;
	private final String type;
	private final String tips;
	private final ArrayList<Goods> goods = new ArrayList<Goods>();

	public PaymentMethod(JSONObject method) throws JSONException {
		payment_id = method.getInt("payment_id");
		method_name = method.getString("method_name");
		currency_name = method.getString("currency_name");
		type = method.getString("type");
		// Only tips is optional, and a missing key gives an empty string; every other field throws
		// JSONException when absent.
		tips = method.optString("tips");
		JSONArray list = method.getJSONArray("goods");
		for (int i = 0; i < list.length(); i++) {
			goods.add(new Goods(list.getJSONObject(i)));
		}
	}

	public int getPayment_id() {
		return payment_id;
	}

	public String getMethod_name() {
		return method_name;
	}

	public String getCurrency_name() {
		return currency_name;
	}

	public String getType() {
		return type;
	}

	public String getTips() {
		return tips;
	}

	public ArrayList<Goods> getGoods() {
		return goods;
	}
}
