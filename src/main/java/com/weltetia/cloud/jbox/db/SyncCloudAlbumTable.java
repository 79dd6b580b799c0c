/*
 * Keeps a SQLite table of files already synced, one row per file, scoped to the signed-in user
 * through UserUtils.getUserPin(). onUpgrade reads every row into the static fileList, drops the
 * table and calls onCreate. onCreate rebuilds the schema and reinserts those rows through
 * saveFile, so the two must run in that order on the same database. The public save, delete and
 * lookup methods work on the shared database from JCloudDatabaseHelper, and each filters or tags
 * rows by the current user's pin, so one user's rows do not match another user's queries.
 */
package com.weltetia.cloud.jbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.UserUtils;

import java.util.ArrayList;

public class SyncCloudAlbumTable {
	
	private static final String TAG = "SyncCloudAlbumTable";
	
	public static final String TB_NAME="sync_info";
	public static final String _ID = "_id";
	public static final String FILE_PARENT_ID = "file_parent_id";
	public static final String FILE_LENGTH = "file_length";
	public static final String FILE_NAME = "file_name";
	public static final String USER_NAME = "user_name";
	public static final String FILE_JMD = "file_jmd";
	public static final String FILE_LOCAL_PATH = "file_local_path";
	
	/**
	 * Carries rows from onUpgrade into the following onCreate; it is not emptied after onCreate
	 * reinserts them.
	 */
	private static ArrayList<JDFile> fileList;

	/**
	 * _id is AUTOINCREMENT and saveFile never sets it, so restored rows get new ids rather than
	 * their old ones.
	 */
	public static void onCreate(SQLiteDatabase db) {
		if (JLog.D) {
			JLog.d(TAG, " createJCloudTable->" + TB_NAME + "-->> ");
		}

		StringBuilder sb = new StringBuilder();
		sb.append("create table ");
		sb.append(TB_NAME);
		sb.append(" ( ");
		sb.append(_ID);
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(FILE_PARENT_ID);
		sb.append(" LONG, ");
		sb.append(FILE_LENGTH);
		sb.append(" LONG, ");
		sb.append(FILE_NAME);
		sb.append(" TEXT, ");
		sb.append(USER_NAME);
		sb.append(" TEXT, ");
		sb.append(FILE_JMD);
		sb.append(" TEXT, ");
		sb.append(FILE_LOCAL_PATH);
		sb.append(" TEXT)");
		db.execSQL(sb.toString());
		
		// restore the rows kept by onUpgrade
		if (fileList != null && fileList.size() > 0) {
			for (JDFile file : fileList) {
				// Inserts into the db passed in, and writes the current user's pin rather than the
				// stored one.
				saveFile(db, file);
			}
		}
	}

	/**
	 * oldVersion and newVersion are not read: any upgrade copies all rows of every user, then
	 * recreates the table.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (fileList != null) {
			fileList.clear();
		}
		// Must happen before the drop, since the rows cannot be read once the table is gone.
		fileList = getAllFiles(db);
		String sql = "drop table if exists " + TB_NAME;
		db.execSQL(sql);

		onCreate(db);
	}
	
	/**
	 * A plain insert with no check for an existing row, so saving the same file twice leaves two
	 * rows.
	 */
	public static void saveFile (JDFile file) {
		saveFile(JCloudDatabaseHelper.getDatabase(), file);
	}

	private static void saveFile (SQLiteDatabase db, JDFile file) {
		ContentValues cv = new ContentValues();
		cv.put(FILE_PARENT_ID, file.getParentId());
		cv.put(FILE_LENGTH, file.getFileLength());
		cv.put(FILE_NAME, file.getFileName());
		cv.put(FILE_LOCAL_PATH, file.getUploadFilePath());
		cv.put(USER_NAME, UserUtils.getUserPin());
		cv.put(FILE_JMD, file.getUploadFileJmd());
		db.insert(TB_NAME, null, cv);
	}
	
	/**
	 * Leaves the database it was given open, since that connection is shared.
	 */
	private static void deleteFile (SQLiteDatabase db, JDFile file) {
		// Matches on local path and user only, so every row of this user with that path is
		// removed, whatever its jmd or parent id.
		String where = FILE_LOCAL_PATH + " = ? and " + USER_NAME + " = ? ";
		db.delete(TB_NAME, where, new String[] {file.getUploadFilePath() + "", UserUtils.getUserPin()});
	}
	
	public static void deleteFile (JDFile file) {
		deleteFile(JCloudDatabaseHelper.getDatabase(), file);
	}
	
	/**
	 * Removes only the current user's rows; rows written under other pins stay.
	 */
	public static void deleteAllData() {
		SQLiteDatabase db = JCloudDatabaseHelper.getDatabase();
		db.delete(TB_NAME, USER_NAME + " = ? ", new String[] {UserUtils.getUserPin()});
	}
	
	/**
	 * Rewrites length, user and path of the rows that match path, parent id and user; the parent
	 * id is bound as its decimal string.
	 */
	private static void updateFile (JDFile file) {
		SQLiteDatabase db = JCloudDatabaseHelper.getDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FILE_LENGTH, file.getFileLength());
		cv.put(USER_NAME, UserUtils.getUserPin());
		cv.put(FILE_LOCAL_PATH, file.getUploadFilePath());
		
		String where = FILE_LOCAL_PATH + " = ? and " + FILE_PARENT_ID + " = ? " + " and " + USER_NAME + " = ? ";
		db.update(TB_NAME, cv, where, new String[] { file.getUploadFilePath(), file.getParentId() +"", UserUtils.getUserPin()});

		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * Reads rows of every user, building each JDFile from the cursor's current row; on an
	 * exception it returns whatever was read so far, so the result may be empty but is never null.
	 */
	private static ArrayList<JDFile> getAllFiles(SQLiteDatabase db) {
		ArrayList<JDFile> list = new ArrayList<JDFile>();
		Cursor cursor = null;
		try {
			cursor = db.query(TB_NAME, null, null, null, null, null, null);
			if (cursor == null) {
				return list;
			}
			while (cursor.moveToNext()) {
				JDFile file = new JDFile(cursor);
				list.add(file);
			}
		} catch (Exception e) {
			if (JLog.E) {
				e.printStackTrace();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * True when a row of the current user has both this jmd value and this path. The shared
	 * database is left open.
	 */
	public static boolean isSyncedFile (String jdf, String path) {
		Cursor c = null;
		SQLiteDatabase db = JCloudDatabaseHelper.getDatabase();
		try {
			String where = FILE_JMD + "=? and " + FILE_LOCAL_PATH + "=? and " + USER_NAME + "=?";
			// Only file_name is fetched, since only the row count decides the answer.
			c = db.query(TB_NAME, new String[]{FILE_NAME}, where, new String[]{jdf, path, UserUtils.getUserPin()}, null, null, null);
			if (c == null) {
				return false;
			}
			if (c.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			// a failed lookup counts as not synced
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
			
		}
		return false;
	}

}
