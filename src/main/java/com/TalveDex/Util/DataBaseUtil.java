package com.TalveDex.Util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores records that could not be sent, reads them back for resending and deletes them once
 * sent; keeps the once-per-install events. Values always go in as SQL parameters.
 */
public class DataBaseUtil {

	private static volatile SQLiteDatabase database;

	public static void createSQLitDatabase() {
		database = DBHelper.getDBHelper().getWritableDatabase();
	}

	public static void removeSQLitDatabase() {
		database = null;
	}

	public static void insertRecord(String record, String type, String eventName) {
		database.execSQL("INSERT INTO " + DBHelper.TABLE_RECORDS + " ("
				+ DBHelper.COLUMN_RECORD + ", " + DBHelper.COLUMN_TYPE + ", "
				+ DBHelper.COLUMN_EVENT_NAME + ") VALUES (?, ?, ?)",
				new Object[] { record, type, eventName });
	}

	/**
	 * Every stored row, oldest first, as { id, record, type, eventName }.
	 */
	public static List<String[]> getRecords() {
		List<String[]> records = new ArrayList<String[]>();
		Cursor cursor = database.rawQuery("SELECT " + DBHelper.COLUMN_ID + ", "
				+ DBHelper.COLUMN_RECORD + ", " + DBHelper.COLUMN_TYPE + ", "
				+ DBHelper.COLUMN_EVENT_NAME + " FROM " + DBHelper.TABLE_RECORDS
				+ " ORDER BY " + DBHelper.COLUMN_ID, null);
		try {
			while (cursor.moveToNext()) {
				records.add(new String[] { cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3) });
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	/**
	 * Marks key as recorded; true only for the first call with key in this install. One statement
	 * does both, so two threads cannot both get true.
	 */
	public static boolean markOnceEvent(String key) {
		SQLiteStatement statement = database.compileStatement("INSERT OR IGNORE INTO "
				+ DBHelper.TABLE_ONCE_EVENTS + " (" + DBHelper.COLUMN_KEY + ") VALUES (?)");
		try {
			statement.bindString(1, key);
			return statement.executeInsert() != -1;
		} finally {
			statement.close();
		}
	}

	public static void deleteRecord(String id) {
		database.execSQL("DELETE FROM " + DBHelper.TABLE_RECORDS + " WHERE "
				+ DBHelper.COLUMN_ID + " = ?", new Object[] { id });
	}
}
