package com.weltetia.cloud.jbox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jd.smart.JDApplication;
import com.weltetia.cloud.jbox.log.JLog;

/** Jbox数据库 * */
public class JCloudDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "JCloudDatabaseHelper";
	/**
	 * Raising this runs each table's onUpgrade on the next open.
	 */
	public static final int DB_VERSION_CODE = 6; // 版本号
	public static final String DB_NAME = "jbox.db";// 数据库

	private static JCloudDatabaseHelper helper;

	private static SQLiteDatabase database = null;

	private JCloudDatabaseHelper(Context context, int dBVersionCode) {
		super(context, DB_NAME, null, dBVersionCode);
	}

	/**
	 * The reference is kept after closing. getDatabase reopens because isOpen() is then false.
	 */
	public static void closeDB() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Hands out one shared connection and reopens it after a close. Synchronized so that only one
	 * helper and one connection are ever made.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}

		if (helper == null) {
			helper = new JCloudDatabaseHelper(JDApplication.getInstance(),
					DB_VERSION_CODE);
		}

		try {
			database = helper.getWritableDatabase();

			if (JLog.D) {
				JLog.d(TAG, "writableDatabase 1 -->> " + database);
			}

			return database;
		} catch (Exception e) {
			if (JLog.E) {
				e.printStackTrace();
			}

			// If opening for write fails, the whole database file is deleted and opened again.
			// Uploads, album sync state and cache are all lost.
			JDApplication.getInstance().deleteDatabase(DB_NAME);

			database = helper.getReadableDatabase();

			if (JLog.D) {
				JLog.d(TAG, "getReadableDatabase 2 -->> " + database);
			}

			return database;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (JLog.D) {
			JLog.d(TAG, " createJCloudTable-->> ");
		}

		// Each table builds its own schema. A table added here also needs its step in onUpgrade.
		UploadTable.onCreate(db);
		SyncCloudAlbumTable.onCreate(db);
		CacheTable.onCreate(db);
	}

	/**
	 * Called when the database needs to be upgraded. The implementation should
	 * use this method to drop tables, add tables, or do anything else it needs
	 * to upgrade to the new schema version.
	 * 
	 * @param db
	 *            The database.
	 * @param oldVersion
	 *            The old database version.
	 * @param newVersion
	 *            The new database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		JLog.d(TAG, " onUpgrade-->> ");

		// Every table handles its own upgrade. CacheTable keeps its rows by copying them through
		// memory.
		UploadTable.onUpgrade(db, oldVersion, newVersion);
		SyncCloudAlbumTable.onUpgrade(db, oldVersion, newVersion);
		CacheTable.onUpgrade(db, oldVersion, newVersion);
	}

}
