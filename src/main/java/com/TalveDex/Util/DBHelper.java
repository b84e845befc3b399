/*
 * Defines the SQLite schema and keeps one helper per process. The records table holds an
 * auto-increment id, the record text, its type and an event name. The onceevents table holds one
 * text key per event already marked. DataBaseUtil opens its writable database from this helper, so
 * createDBHelper must run first.
 */
package com.TalveDex.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of records that wait to be sent, and of the once-per-install events already
 * recorded.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "TalveDex.db";
	/**
	 * Raising this number makes SQLite call onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	static final String TABLE_RECORDS = "records";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_RECORD = "record";
	static final String COLUMN_TYPE = "type";
	static final String COLUMN_EVENT_NAME = "eventname";
	static final String TABLE_ONCE_EVENTS = "onceevents";
	static final String COLUMN_KEY = "eventkey";

	private static DBHelper dbHelper;

	private DBHelper(Context context) {
		// The helper lives in a static field, so the application context keeps it from holding the
		// caller's short-lived context.
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized void createDBHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
	}

	/**
	 * This returns null until createDBHelper has run.
	 */
	public static synchronized DBHelper getDBHelper() {
		return dbHelper;
	}

	public static synchronized void removeDBHelper() {
		if (dbHelper != null) {
			// Closing here also closes the database that DataBaseUtil took from
			// getWritableDatabase.
			dbHelper.close();
			dbHelper = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_RECORDS + " (" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_RECORD + " TEXT, "
				+ COLUMN_TYPE + " TEXT, " + COLUMN_EVENT_NAME + " TEXT)");
		// The primary key makes a second insert of the same key a conflict. INSERT OR IGNORE in
		// markOnceEvent turns that conflict into -1, which is how it knows the key was seen
		// before.
		db.execSQL("CREATE TABLE " + TABLE_ONCE_EVENTS + " (" + COLUMN_KEY + " TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables. Unsent records are lost, and once-per-install events can
		// be recorded again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ONCE_EVENTS);
		onCreate(db);
	}
}
