/*
 * Adds one row holding the order number to the extra_order table. It opens the database with
 * Constant.activity, so that field must already be set, as XinydUtils.init does.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.db.XinydDBHelper;

/**
 * The order numbers of the purchases the platform has taken.
 */
public class ExtraOrderDBManager {

	public static void insertExtraOrder(String orderSn) {
		ContentValues values = new ContentValues();
		values.put("order_sn", orderSn);
		SQLiteDatabase db = XinydDBHelper.open(Constant.activity);
		db.insert("extra_order", null, values);
		db.close();
	}
}
