/*
 * Keeps the ad's last close time as one row of time_record keyed by name. shouldShowAd compares
 * that time's day with today, and recordAdClosed overwrites it. Each call opens and closes its own
 * database handle.
 */
package com.bravalio.platform.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The platform ad shows at most once a calendar day: not again once it was closed today.
 */
public class TimeRecordDBManager {

	private static final String AD_CLOSED = "ad_closed";

	public static boolean shouldShowAd(Context context) {
		SQLiteDatabase db = XinydDBHelper.open(context);
		Cursor cursor = db.rawQuery("SELECT time FROM time_record WHERE name = ?", new String[] { AD_CLOSED });
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// Shows the ad when no row exists yet, or when the stored time falls on another calendar
		// day in the device's time zone. Closed at 23:59 and asked at 00:01 the next day gives
		// true.
		boolean show = !cursor.moveToFirst() || !day.format(new Date(cursor.getLong(0))).equals(day.format(new Date()));
		cursor.close();
		db.close();
		return show;
	}

	public static void recordAdClosed(Context context) {
		ContentValues values = new ContentValues();
		values.put("name", AD_CLOSED);
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = XinydDBHelper.open(context);
		// replace on the name primary key overwrites the one row instead of adding another.
		db.replace("time_record", null, values);
		db.close();
	}
}
