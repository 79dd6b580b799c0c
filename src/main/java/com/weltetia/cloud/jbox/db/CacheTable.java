/*
 * Caches file listings in the SQLite table cache_db, one row per JDFile, grouped by parent folder
 * id and tied to the signed-in user through the pin from UserUtils.getUserPin(), stored in
 * user_name. Reads and deletes open the shared database through JCloudDatabaseHelper.getDatabase()
 * and filter on that pin, so each user sees only their own rows. Every insert goes through
 * saveFile. On a schema upgrade, onUpgrade copies the current user's rows into the static
 * fileList, drops the table, and onCreate rebuilds it and writes those rows back; other users'
 * rows are not carried over.
 */
package com.weltetia.cloud.jbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheTable {
	private static final String TAG = "UploadTable";

	// 缓存表名称
	public static final String TB_NAME = "cache_db";
	// 缓存最大保存个数，等于10020个
	public static final int MAX_SAVE_COUNT = 10020;

	public static final String _ID = "_id";

	public static final String FILE_ID = "file_id"; // 文件Id

	public static final String FILE_PARENT_ID = "file_parent_id";// 文件父级Id

	public static final String FILE_LENGTH = "file_length";// 文件长度

	public static final String FILE_TYPE = "file_type";// 文件类型

	public static final String FILE_CREATE_TIME = "file_createTime";

	public static final String FILE_IS_HIGHT_LIGHT = "file_is_hight_light";

	public static final String DOWNLOADED_LENGTH = "downloaded_length"; // 已下载长度

	public static final String USER_NAME = "user_name"; // 用户名称

	public static final String FILE_URL = "url"; // 下载的Url地址

	public static final String FILE_NAME = "file_name"; // 文件名称

	public static final String FILE_LOCAL_PATH = "file_local_path"; // 本地文件路径

	public static final String FILE_SAVE_PATH = "file_save_path"; // 文件保存路径

	public static final String SAVED_TIME = "saved_time"; // 文件保存时间

	public static final String FINISHED_TIME = "finished_time"; // 完成时间

	public static final String IS_FINISHED = "is_finished"; // 是否完成

	public static final String TRANS_STATE = "trans_state"; // 是否暂停

	public static final String LOCAL_PARENT_PATH = "local_parent_path"; // 本地父目录路径

	public static final String OPERATE_TYPE = "operate_type"; // 操作类型，是上传还是下载

	/**
	 * Snapshot handed from onUpgrade to onCreate; it is null until the first upgrade in this
	 * process and still holds its rows after onCreate has written them back.
	 */
	private static List<JDFile> fileList;

	/**
	 * Takes the database as a parameter so onCreate can write to the one it was handed; the static
	 * lock serialises only calls to this method.
	 */
	private static synchronized void saveFile(final JDFile file,
			SQLiteDatabase sdb) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FILE_ID, file.getFileId());
		contentValues.put(FILE_PARENT_ID, file.getParentId());
		contentValues.put(FILE_LENGTH, file.getFileLength());
		contentValues.put(FILE_TYPE, file.getType());
		contentValues.put(FILE_IS_HIGHT_LIGHT, file.getIsHighLight());
		contentValues.put(FILE_CREATE_TIME, file.getCreateTime());
		contentValues.put(FILE_NAME, file.getFileName());
		contentValues.put(DOWNLOADED_LENGTH, file.getDownloadedLength());
		contentValues.put(FILE_URL, file.getUrl());
		// Only download rows get a save path; any other operate type leaves file_save_path null.
		if (file.getOperateType() == JDFile.TRANS_DOWNLOAD) {
			contentValues.put(FILE_SAVE_PATH, file.getSavePath());
		}
		// The owner is the pin of whoever is signed in when the row is written, not a value taken
		// from the file.
		contentValues.put(USER_NAME, UserUtils.getUserPin());
		contentValues.put(FINISHED_TIME, file.getFinishedTime());
		contentValues.put(SAVED_TIME, file.getSavedTime());
		contentValues.put(TRANS_STATE, file.getTransmissionState());
		contentValues.put(FILE_LOCAL_PATH, file.getUploadFilePath());
		contentValues.put(OPERATE_TYPE, file.getOperateType());
		contentValues.put(IS_FINISHED, file.getIsFinished());
		contentValues.put(LOCAL_PARENT_PATH, file.getLocalParentPath());
		try {
			// SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure such as
			// a duplicate file_id, and the catch absorbs other errors, so a failed insert is
			// silent and any existing row stays.
			sdb.insert(TB_NAME, null, contentValues);
		} catch (Exception e) {
			// 插入失败时忽略
		}
	}

	public static void deleteFile(Long parentId, JDFile file) {
		SQLiteDatabase sdb = JCloudDatabaseHelper.getDatabase();
		// Parent, file id and owner must all match: for parent 5 and file id 42 the arguments are
		// 5, 42 and the current pin. A null parentId becomes the text null and matches no row.
		sdb.delete(TB_NAME, FILE_PARENT_ID + " = ? and " + FILE_ID + " = ? and " + USER_NAME + " = ? ",
				new String[] { String.valueOf(parentId),
						file.getFileId() + "", UserUtils.getUserPin() });
	}

	/**
	 * 清空某个文件夹下的所有内容
	 * 
	 * @param parentId
	 */
	public static void deleteFileList(Long parentId) {
		SQLiteDatabase sdb = JCloudDatabaseHelper.getDatabase();
		sdb.delete(TB_NAME, FILE_PARENT_ID + " = ? and " + USER_NAME + " = ? ",
				new String[] { String.valueOf(parentId), UserUtils.getUserPin() });
	}

	public static void deleteFileList(Long parentId,
			ArrayList<JDFile> fileList2) {
		// Each file gets its own delete with no transaction around them; if one throws, the files
		// before it stay deleted.
		for (int i = 0; i < fileList2.size(); i++) {
			JDFile file = fileList2.get(i);
			deleteFile(parentId, file);
		}
	}

	public static void clearAllFiles() {
		SQLiteDatabase sdb = JCloudDatabaseHelper.getDatabase();
		sdb.delete(TB_NAME, USER_NAME + " = ? ",
				new String[] { UserUtils.getUserPin() });
	}

	public static ArrayList<JDFile> getFiles(Long parentId) {
		SQLiteDatabase sdb = JCloudDatabaseHelper.getDatabase();
		ArrayList<JDFile> list = new ArrayList<JDFile>();
		Cursor cursor = null;
		try {
			// A failure while querying or building JDFile objects is logged and the rows read so
			// far are returned, so the result is never null and an empty list means either no
			// cache or an error.
			cursor = sdb.query(TB_NAME, null, FILE_PARENT_ID + " = ? and " + USER_NAME + " = ?",
					new String[] { String.valueOf(parentId),
							UserUtils.getUserPin() }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					JDFile file = new JDFile(cursor);
					list.add(file);
				}
			}
		} catch (Exception e) {
			if (JLog.E)
				e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public static boolean isExist(Long parentId) {
		SQLiteDatabase sdb = JCloudDatabaseHelper.getDatabase();
		Cursor cursor = null;
		try {
			cursor = sdb.query(TB_NAME, null, FILE_PARENT_ID + " = ? and " + USER_NAME + " = ? ",
					new String[] { String.valueOf(parentId),
							UserUtils.getUserPin() }, null, null, null);
			if (cursor != null) {
				// One row is enough to answer true; a query error also gives false, the same as an
				// uncached folder.
				if (cursor.moveToNext()) {
					return true;
				}
			}
		} catch (Exception e) {
			if (JLog.E)
				e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}

	/**
	 * batchInsert
	 * 
	 * @param fileList
	 */
	public static void batchInsert(List<JDFile> fileList) {
		SQLiteDatabase sdb = JCloudDatabaseHelper.getDatabase();
		// A null or empty list does nothing. Null entries are skipped, and each file is a separate
		// insert, so a duplicate is dropped without stopping the rest.
		if (fileList == null || fileList.isEmpty()) {
			return;
		}

		for (int i = 0; i < fileList.size(); i++) {
			JDFile file = fileList.get(i);
			if (file != null) {
				saveFile(file, sdb);
			}
		}
	}

	public static void saveFiles(ArrayList<JDFile> list) {
		batchInsert(list);
	}

	public static void onCreate(SQLiteDatabase sdb) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("create table ");
		sBuilder.append(TB_NAME);
		sBuilder.append(" ( ");
		// Declared LONG INTEGER rather than exactly INTEGER, so SQLite treats this as an ordinary
		// unique key and not the rowid. The key is file_id alone, so a row whose id is already
		// present is refused whatever its user or parent.
		sBuilder.append(FILE_ID + " LONG INTEGER PRIMARY KEY, ");
		sBuilder.append(FILE_PARENT_ID + " LONG, ");
		sBuilder.append(FILE_LENGTH + " LONG, ");
		sBuilder.append(FILE_TYPE + " INTEGER, ");
		sBuilder.append(FILE_IS_HIGHT_LIGHT + " INTEGER, ");
		sBuilder.append(FILE_CREATE_TIME + " TEXT, ");
		sBuilder.append(DOWNLOADED_LENGTH + " LONG, ");
		sBuilder.append(FILE_NAME + " TEXT, ");
		sBuilder.append(FILE_URL + " TEXT, ");
		sBuilder.append(USER_NAME + " TEXT, ");
		sBuilder.append(FILE_LOCAL_PATH + " TEXT, ");
		sBuilder.append(FILE_SAVE_PATH + " TEXT,");
		sBuilder.append(LOCAL_PARENT_PATH + " TEXT,");
		sBuilder.append(SAVED_TIME + " LONG,");
		sBuilder.append(FINISHED_TIME + " TEXT, ");
		sBuilder.append(IS_FINISHED + " INTEGER,");
		sBuilder.append(OPERATE_TYPE + " INTEGER,");
		sBuilder.append(TRANS_STATE + " INTEGER)");

		sdb.execSQL(sBuilder.toString());
		// After an upgrade this writes back the current user's rows read from the old table.
		// Columns missing from the old rows come through as JDFile defaults.
		if (fileList != null && fileList.size() > 0) {
			for (JDFile file : fileList) {
				saveFile(file, sdb);
			}
		}
	}

	public static void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
		if (fileList != null) {
			fileList.clear();
		}

		// The snapshot has to be read before the drop below. It uses the current pin, so only that
		// user's rows survive. The version numbers are not consulted, and every upgrade rebuilds
		// the table this way.
		fileList = getAllFiles(sdb);

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("drop table if exists ");
		sBuilder.append(TB_NAME);
		sdb.execSQL(sBuilder.toString());

		onCreate(sdb);
	}

	/**
	 * Reads the current user's rows. A failure gives whatever rows were read before it, possibly none.
	 */
	private static List<JDFile> getAllFiles(SQLiteDatabase sdb) {
		Cursor c = null;
		ArrayList<JDFile> list = new ArrayList<JDFile>();
		try {
			c = sdb.query(TB_NAME, null, USER_NAME + " = ? ",
					new String[] { UserUtils.getUserPin() }, null, null, null);
			if (c == null) {
				return list;
			}

			while (c.moveToNext()) {
				JDFile file = new JDFile(c);
				list.add(file);
			}
		} catch (Exception e) {
			if (JLog.E)
				e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return list;
	}
}
