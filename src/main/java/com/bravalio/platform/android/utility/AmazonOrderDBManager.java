/*
 * Writes Amazon orders to the amazon_order table, opening and closing the database around each
 * call. insert adds a row, and update rewrites every column of the rows whose receipt_id matches
 * the order's.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.platform.android.db.XinydDBHelper;
import com.bravalio.platform.android.model.AmazonOrder;

/**
 * Amazon receipts kept until the platform has taken them (status 2, then 3).
 */
public class AmazonOrderDBManager {

	public static void insertOrder(Context context, AmazonOrder order) {
		SQLiteDatabase db = XinydDBHelper.open(context);
		db.insert("amazon_order", null, values(order));
		db.close();
	}

	public static void updateOrder(Context context, AmazonOrder order) {
		SQLiteDatabase db = XinydDBHelper.open(context);
		// Matching is by receipt id alone, so after setStatus this call moves the stored row to
		// the new status; with no matching row nothing changes.
		db.update("amazon_order", values(order), "receipt_id = ?", new String[] { order.getReceiptId() });
		db.close();
	}

	private static ContentValues values(AmazonOrder order) {
		ContentValues values = new ContentValues();
		values.put("receipt_id", order.getReceiptId());
		values.put("user_id", order.getUserId());
		values.put("marketplace", order.getMarketplace());
		values.put("status", order.getStatus());
		values.put("order_sn", order.getOrderSn());
		return values;
	}
}
