/*
 * Opens xinyd.db at schema version 1, creating its three tables the first time: time_record for
 * named times, extra_order for order numbers, and amazon_order for receipt details. Each open
 * builds a new helper and returns a writable handle that the caller closes.
 */
package com.bravalio.platform.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one database, with all its tables.
 */
public class XinydDBHelper extends SQLiteOpenHelper {

	private XinydDBHelper(Context context) {
		super(context, "xinyd.db", null, 1);
	}

	public static SQLiteDatabase open(Context context) {
		return new XinydDBHelper(context).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, which lets recordAdClosed's replace keep one row per name.
		db.execSQL("CREATE TABLE time_record (name TEXT PRIMARY KEY, time INTEGER)");
		db.execSQL("CREATE TABLE extra_order (order_sn TEXT)");
		db.execSQL("CREATE TABLE amazon_order (receipt_id TEXT PRIMARY KEY, user_id TEXT, marketplace TEXT, status INTEGER, order_sn TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
