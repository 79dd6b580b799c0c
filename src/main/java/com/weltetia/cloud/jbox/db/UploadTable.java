/*
 * Stores upload and download transfer records in one SQLite table, upload_info, and scopes every
 * read, update and delete to the account name stored in the pref_user preference under key pin.
 * Writes go through insertOrUpdate, which looks up a row by local path plus parent id for uploads,
 * or by url otherwise, and then updates that row or inserts a new one. The query methods build
 * JDFile objects from cursor rows and filter them by finish flag, type, or sizes checked against
 * files on disk. onUpgrade copies all rows into the static fileList, drops and recreates the
 * table, and onCreate inserts that copy back.
 */
package com.weltetia.cloud.jbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.smart.JDApplication;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.taskmanager.TransTaskManager;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static members; the one piece of mutable state is fileList, which carries rows across
 * a table rebuild.
 */
public class UploadTable {
	//新传table名
	public static final String TB_NAME="upload_info";
	//_id
	public static final String _ID="_id";
	//云端文件ID
	public static final String FILE_ID="file_id";
	//云端文件父ID
	public static final String FILE_PARENT_ID="file_parent_id";
	//云端文件大小
	public static final String FILE_LENGTH="file_length";
	//云端文件类型：目录，文件
	public static final String FILE_TYPE="file_type";
	//云端文件属性
	public static final String FILE_IS_HIGHT_LIGHT="file_is_hight_light";
	//云端文件创建时间
	public static final String FILE_CREATE_TIME="file_createTime";
	//云端文件名
	public static final String FILE_NAME="file_name";
	//已下载的大小
	public static final String DOWNLOADED_LENGTH="downloaded_length";
	//url
	public static final String FILE_URL="url";
	//save path
	public static final String FILE_SAVE_PATH="file_save_path";
	//存储用户名
	public static final String USER_NAME="user_name";
	//云端文件上传，下载状态
	public final static String IS_FINISHED="is_finished";
	//本地已上传的文件路径
	public static final String FILE_LOCAL_PATH="file_local_path";
	//操作类型，上传，下载...
	public final static String OPERATE_TYPE="operate_type";
	//传输状态
	public final static String TRANS_STATE="trans_state";
	//保存时间
	public final static String SAVED_TIME="saved_time";
	/**
	 * finished_time is kept as TEXT, while saved_time is a LONG; the list queries sort on
	 * saved_time.
	 */
	public final static String FINISHED_TIME="finished_time";
	public final static String LOCAL_PARENT_PATH = "local_parent_path";
	
	
	public final static int MAX_SAVE_COUNT = 10020;
	//更新时的临时存储
	private static ArrayList<JDFile> fileList;
	private static final String TAG = "UploadTable";
	//数据库文件表 创建方法
	public static void onCreate(SQLiteDatabase sqliteDatabase) {
		if (JLog.D) {
			JLog.d("JCloudDatabaseHelper", " createJCloudTable->upload_info-->> ");
		}
		// Under SQLite's affinity rules, a declared type of LONG contains no "INT", so those
		// columns get NUMERIC affinity; whole numbers are still stored as integers. With
		// AUTOINCREMENT, rows put back after an upgrade get new _id values.
		String tableSQL = "create table " + TB_NAME + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ FILE_ID + " LONG, " + FILE_PARENT_ID + " LONG, " + FILE_LENGTH + " LONG, "+ FILE_TYPE
					+ " INTEGER, " + FILE_IS_HIGHT_LIGHT + " INTEGER, " + FILE_CREATE_TIME 
					+ " TEXT, " + DOWNLOADED_LENGTH + " LONG, "+ FILE_NAME + " TEXT, " + FILE_URL
					+ " TEXT, " + USER_NAME + " TEXT, " + FILE_LOCAL_PATH
					+ " TEXT, " + FILE_SAVE_PATH
					+ " TEXT,"+LOCAL_PARENT_PATH+" TEXT,"+SAVED_TIME+" LONG,"+FINISHED_TIME+" TEXT, "+IS_FINISHED+" INTEGER,"
					+OPERATE_TYPE+" INTEGER,"+TRANS_STATE+" INTEGER)";
		sqliteDatabase.execSQL(tableSQL);
		// fileList is filled only by onUpgrade, so this reinsertion happens only during a rebuild.
		if (fileList != null && fileList.size() > 0) {
			for (JDFile file : fileList) {
				saveFile(file, sqliteDatabase);
			}
		}
	}

	/**
	 * The rebuild ignores oldVersion and newVersion: every upgrade recreates the table with the
	 * current schema.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		JLog.d(TAG, "===onUpgrade===" +TB_NAME);
		// The earlier snapshot is cleared before a fresh read replaces it.
		if (fileList != null) {
			fileList.clear();
		}
		// The read must come before the drop. If the read throws partway through, getAllFiles
		// returns the rows gathered so far, and only those are reinserted.
		fileList = getAllFiles(database);
		database.execSQL("drop table if exists " + TB_NAME);
		onCreate(database);
	}
	
	/**
	 * Reads every row for all accounts, with no user_name filter, so the rebuild keeps every
	 * account's data.
	 */
	private static ArrayList<JDFile> getAllFiles(SQLiteDatabase sqliteDatabase) {
		Cursor cursor = null;
		ArrayList<JDFile> list = new ArrayList<JDFile>();
		try {
			cursor = sqliteDatabase.query(TB_NAME, null, null,
				null, null, null, null);
			if (cursor == null)
				return list;
			while (cursor.moveToNext()) {
				JDFile file = new JDFile(cursor);
				list.add(file);
			}
			return list;
		} catch (Exception e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Synchronized on the class, like saveFile and updateFile, so the lookup and the write below
	 * happen under one lock.
	 */
	public synchronized static void insertOrUpdate(JDFile file){
		JDFile jdFile = null;
		// 4: upload
		if(file.getOperateType()==JDFile.TRANS_UPLOAD){
			JLog.d(TAG, "getExsitFile upload method");
			// getExsitFile turns a null parent id into -1 before matching.
			jdFile = getExsitFile(file.getUploadFilePath(), file.getParentId());
		}else{
			jdFile = getExsitFile(file.getUrl());
			JLog.d(TAG, "down get file exsit url = "+file.getUrl());
		}
		// updateFile matches rows with the same key columns as the lookup, plus user_name.
		if(jdFile != null){
			updateFile(file);
			JLog.d(TAG, "file exsit and update it");
		}else{
			SQLiteDatabase sqLiteDatabase = JCloudDatabaseHelper.getDatabase();
			saveFile(file, sqLiteDatabase);
			JLog.d(TAG, "insert");
		}
	}
	/**
	 * 批量插入
	 * @param files list file
	 */
	public static void batchInsert(List<JDFile> files){
		// Inserts without a lookup, so a record that already has a row gets a second one; null
		// entries are skipped.
		SQLiteDatabase sqLiteDatabase = JCloudDatabaseHelper.getDatabase();
		if(files == null || files.isEmpty()){
			return;
		}
		for(int i=0; i<files.size(); i++){
			JDFile jdFile = files.get(i);
			if(jdFile == null) continue;
			saveFile(jdFile, sqLiteDatabase);
		}
	}
	
	/**
	 * 存储item 对应的file
	 * @param file       File is item mapping
	 * @param database   sqliteDatabase
	 */
	private static synchronized void saveFile(JDFile file,
			SQLiteDatabase database) {
		// _id is not set, so SQLite assigns it.
		ContentValues values = new ContentValues();
		values.put(FILE_ID, file.getFileId());
		values.put(FILE_PARENT_ID, file.getParentId());
		values.put(FILE_LENGTH, file.getFileLength());
		values.put(FILE_TYPE, file.getType());
		values.put(FILE_IS_HIGHT_LIGHT, file.getIsHighLight());
		values.put(FILE_CREATE_TIME, file.getCreateTime());
		values.put(FILE_NAME, file.getFileName());
		values.put(DOWNLOADED_LENGTH, file.getDownloadedLength());
		values.put(FILE_URL, file.getUrl());
		// 3: download
		if(file.getOperateType()==JDFile.TRANS_DOWNLOAD){
			values.put(FILE_SAVE_PATH, file.getSavePath());
		}
		
		// user_name comes from the current preference, not from the JDFile, so every row is tagged
		// with the account active at insert time.
		values.put(USER_NAME,
				PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", ""));
		values.put(FINISHED_TIME,file.getFinishedTime());
		values.put(SAVED_TIME, file.getSavedTime());
		values.put(TRANS_STATE, file.getTransmissionState());
		values.put(FILE_LOCAL_PATH, file.getUploadFilePath());
		values.put(OPERATE_TYPE, file.getOperateType());
		values.put(IS_FINISHED, file.getIsFinished());
		values.put(LOCAL_PARENT_PATH,file.getLocalParentPath());
		database.insert(TB_NAME, null, values);
	}
	
	/**
	 * Runs only after insertOrUpdate has found a matching row; an update that matches nothing
	 * changes no rows.
	 */
	private synchronized static void updateFile(JDFile file) {
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		ContentValues values = new ContentValues();
		values.put(FILE_LENGTH, file.getFileLength());
		// file_createTime is overwritten with the current time on every update.
		values.put(FILE_CREATE_TIME, DateUtils.format(new Date()));
		values.put(USER_NAME,
				PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", ""));
		values.put(FILE_LOCAL_PATH, file.getUploadFilePath());
		// For uploads, downloaded_length receives the uploaded length. In the download branch, a
		// second put for the same key replaces it with the downloaded length.
		values.put(DOWNLOADED_LENGTH, file.getUploadedLength());
		values.put(TRANS_STATE, file.getTransmissionState());
		values.put(IS_FINISHED, file.getIsFinished());
		values.put(FINISHED_TIME, file.getFinishedTime());
		values.put(OPERATE_TYPE, file.getOperateType());
		// 4: upload
		if(file.getOperateType()==JDFile.TRANS_UPLOAD){
			dataBase.update(TB_NAME, values, FILE_LOCAL_PATH
					+ " = ? and " + FILE_PARENT_ID + " = ?  and " + USER_NAME +" = ? ",
					new String[] { file.getUploadFilePath(), file.getParentId()+"" ,PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
		}else{
			// Only non-upload rows rewrite the id, name, type and save path; upload rows keep the
			// values set at insert.
			values.put(FILE_ID, file.getFileId());
			values.put(FILE_PARENT_ID, file.getParentId());
			values.put(FILE_TYPE, file.getType());
			values.put(FILE_IS_HIGHT_LIGHT, file.getIsHighLight());
			values.put(FILE_NAME, file.getFileName());
			values.put(DOWNLOADED_LENGTH, file.getDownloadedLength());
			values.put(FILE_SAVE_PATH, file.getSavePath());
			dataBase.update(TB_NAME, values, FILE_URL
					+ " = ? and " + USER_NAME +" = ? ",
					new String[] { file.getUrl(),PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
		}
		
	}
	
	/**
	 * Matches by url and user, not by local path, even though the value written is the uploaded
	 * length.
	 */
	public static void updateFileUploadedLength(JDFile file){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		ContentValues values = new ContentValues();
		values.put(DOWNLOADED_LENGTH, file.getUploadedLength());
		dataBase.update(TB_NAME, values, FILE_URL
				+ " = ? and " + USER_NAME +" = ? ",
				new String[] { file.getUrl(), PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
	}
	
	/**
	 * Returns the first row matching the url for the current user, or null if there is none or the
	 * query throws.
	 */
	public static JDFile getExsitFile(String uniqueKey){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(TB_NAME, null, FILE_URL+" = ? and "+USER_NAME+" = ?",new String[]{uniqueKey, PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")}, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				return new JDFile(cursor);
			}
		} catch (Exception e) {
			if(JLog.E){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	public static JDFile getExsitFile(String filePath,Long fileParentId){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		Cursor cursor = null;
		// -1 stands for a null parent id, so both the lookup and the insert path compare with the
		// same value.
		if(fileParentId==null){
			fileParentId=-1L;
		}
		try {
			// The two-argument JDFile constructor used below is the same one the upload queries
			// use.
			cursor = dataBase.query(TB_NAME, null, FILE_LOCAL_PATH+" = ? and "+FILE_PARENT_ID+" = ? and "+USER_NAME+" = ? ",new String[]{filePath, String.valueOf(fileParentId), PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")}, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				return new JDFile(cursor,true);
			}
		} catch (Exception e) {
			if(JLog.E){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Collects file_local_path from every row of the current user, including non-upload rows,
	 * whose path can be NULL.
	 */
	public static ArrayList<String> getAllUploadFiles(SQLiteDatabase dataBase){
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			cursor = dataBase.query(TB_NAME, null, USER_NAME+" = ? ",new String[]{PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")}, null, null, null);
			// This is the only list query that returns null instead of an empty list when the
			// cursor is null.
			if (cursor == null)
				return null;
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(FILE_LOCAL_PATH));
				list.add(path);
			}
			return list;
		} catch (Exception e) {
			if(JLog.E){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	public static ArrayList<JDFile> getAllUploadingFiles(){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		Cursor cursor = null;
		ArrayList<JDFile> list = new ArrayList<JDFile>();
		try {
			cursor = dataBase.query(TB_NAME, null, USER_NAME+" = ? ",
					new String[]{PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")}, null, null, null);
			if (cursor == null)
				return list;
			while (cursor.moveToNext()) {
				JDFile file = new JDFile(cursor,true);
				File localFile = file.getUploadFile();
				// A row is kept when upload progress is at least 0 but not yet equal to the size,
				// and the local file matches the stored size. Example: size 100, uploaded 40,
				// local file 100 is kept; uploaded 100 is dropped; a local file of 90 is dropped.
				if (file.getUploadedLength() >= 0 && (file.getUploadedLength() - file.getFileLength() != 0)
						&& localFile != null && localFile.length()-file.getFileLength() == 0) {
					list.add(file);
				}
			}
			// In every list query here, an exception ends the scan, and the rows collected before
			// it are still returned.
			return list;
		} catch (Exception e) {
			if(JLog.E){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * A null upload path or parent id is concatenated into the text "null", which matches no
	 * stored value.
	 */
	private static void deleteFile(SQLiteDatabase dataBase,JDFile file) {
		if (JDApplication.getInstance() != null) {
			dataBase.delete(TB_NAME, FILE_LOCAL_PATH
					+ " = ? and " + FILE_PARENT_ID + " = ? and " + USER_NAME+" = ? ",
					new String[] { file.getUploadFilePath()+"" ,file.getParentId()+"" ,PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
		}
	}
	
	/**
	 * Deletes every row with this local path for the current user, whatever its parent id.
	 */
	public static void deleteFile(SQLiteDatabase dataBase,String fullPath) {
		if (JDApplication.getInstance() != null) {
			dataBase.delete(TB_NAME, FILE_LOCAL_PATH
					+ " = ? and " + USER_NAME+" = ? ",
					new String[] { fullPath+"" ,PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
		}
	}
	
	/**
	 * Upload rows (type 4) are deleted by local path and parent id. Other rows are deleted by
	 * cloud file id, which can remove several rows that share that id.
	 */
	public static void deleteFile(JDFile file){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		// 4: upload
		if(file.getOperateType()==JDFile.TRANS_UPLOAD){
			deleteFile(dataBase, file);
		}else{
			if (JDApplication.getInstance() != null) {
				dataBase.delete(TB_NAME, FILE_ID
						+ " = ? and " + USER_NAME+" = ? ",
						new String[] { file.getFileId()+"" ,PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
			}
		}

	}

	/**
	 * Removes rows with is_finished 1, the same value getAllCompleteFiles selects.
	 */
	public static void deleteAllCompleteFile(){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		if (JDApplication.getInstance() != null) {
			dataBase.delete(TB_NAME, IS_FINISHED + " = ? and "
					+ USER_NAME+" = ? ",
					new String[] {"1" ,PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
		}

	}

	/**
	 * Removes rows whose file_type is 1 for the current user.
	 */
	public static void delAllFileFolders(){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		JDApplication.getInstance();
		if (JDApplication.getInstance() != null) {
			dataBase.delete(TB_NAME, FILE_TYPE + " = ? and "
					+ USER_NAME+" = ? ",
					new String[] {"1"  ,PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
		}
	}

	/**
	 * Removes rows with is_finished 2, the value getAllUnCompleteFiles selects. Unlike the methods
	 * around it, it does not first check JDApplication.getInstance().
	 */
	public static void deleteAllUntransFile(){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		dataBase.delete(TB_NAME, IS_FINISHED + " = ? and "
				+ USER_NAME+" = ? ",
				new String[] {"2" ,PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")});
	}

	/**
	 * Clears every row of the current account and leaves other accounts' rows in place.
	 */
	public static void deleteAllData(){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		JDApplication.getInstance();
		if (JDApplication.getInstance() != null) {
			dataBase.delete(TB_NAME, USER_NAME+" = ? ",
					new String[] { PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "") });

		}
	}

	/**
	 * Scans all of the user's rows, whatever their operate_type, and keeps those whose transferred
	 * file or folder can be confirmed.
	 */
	public static ArrayList<JDFile> getAllDownladedFiles(){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		ArrayList<JDFile> list = new ArrayList<JDFile>();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(TB_NAME, null, USER_NAME+" = ?",new String[]{PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")},  null, null, null);
			if (cursor == null)
				return list;
			while (cursor.moveToNext()) {
				JDFile file = new JDFile(cursor);
				if(file.getType()==JDFile.COMMON_FILE){
                    File localFile = file.getSaveFile();
				    // A common file counts as finished when the recorded length is positive and
				    // equals its size, or else when the saved file on disk has exactly that size.
				    // Example: size 500 with downloaded 500 passes; downloaded 0 with a 500-byte
				    // saved file also passes.
				    if(file.getDownloadedLength() >0 && file.getDownloadedLength()-file.getFileLength() == 0){
                        list.add(file);
                    }
                    else if(localFile != null && localFile.exists() && localFile.length()-file.getFileLength() == 0){
				        list.add(file);
                    }
				}else{
					// Other types count only if the save path exists as a directory. A null save
					// file throws here, which ends the scan.
					File localFile = file.getSaveFile();
					if (localFile.exists() && localFile.isDirectory()) {
						list.add(file);
					}
				}
			}
			return list;
		} catch (Exception e) {
			if(JLog.E){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * The pause-all flag is read once, before the query, and applied to every returned row.
	 */
	public static ArrayList<JDFile> getAllUnCompleteFiles(){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		boolean isPauseAll = TransTaskManager.getInstance().getPauseAllstate();
		ArrayList<JDFile> list = new ArrayList<JDFile>();
		Cursor cursor = null;
		try {
			// Returns is_finished 2 rows, oldest saved_time first, so tasks come back in the order
			// they were saved.
			cursor = dataBase.query(TB_NAME, null, USER_NAME+" = ? and " + IS_FINISHED + " = 2",new String[]{PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")},  null, null, SAVED_TIME+" asc");
			if (cursor == null){
				JLog.d(TAG, "getAllUnCompleteFiles coursor is null");
				return list;
			}
			JLog.d(TAG, "cursor get count = " +cursor.getCount());
			while (cursor.moveToNext()) {
				JDFile file = new JDFile(cursor);
				// 4: upload, its progress kept in the downloaded_length column
				if (file.getOperateType() == JDFile.TRANS_UPLOAD) {
					file.setUploadedLength(file.getDownloadedLength());
				}
				// Example: size 200 with progress 200 marks the file as uploaded; progress 0 or
				// 150 leaves it unmarked.
				if (file.getUploadedLength() > 0 && (file.getUploadedLength() - file.getFileLength() == 0)) {
					file.setUpload(true);
				}
				// when everything is paused, every task not in state 3 is set to state 1
				if (isPauseAll && file.getTransmissionState() != JDFile.ERROR_STATE) {
					file.setTransmissionState(JDFile.PAUSE_STATE);
				}
				list.add(file);
			}
			return list;
		} catch (Exception e) {
			if(JLog.E){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}


	/**
	 * Returns is_finished 1 rows, newest saved_time first.
	 */
	public static ArrayList<JDFile> getAllCompleteFiles(){
		ArrayList<JDFile> list = new ArrayList<JDFile>();
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(TB_NAME, null, USER_NAME+" = ? and " + IS_FINISHED + " = 1",new String[]{PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")},  null, null, SAVED_TIME+" desc");
			if (cursor == null)
				return list;
			while (cursor.moveToNext()) {
				JDFile file = new JDFile(cursor);
				if (file.getUploadedLength() > 0 && (file.getUploadedLength() - file.getFileLength() == 0)) {
					file.setUpload(true);
				}
				list.add(file);
			}
			return list;
		} catch (Exception e) {
			if(JLog.E){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

	
	/**
	 * Each record is removed through deleteFile(JDFile), so the operate type decides whether it is
	 * matched by local path or by file id.
	 */
	public static void removeAllDownloadedRecord() {
		ArrayList<JDFile> datas  =  getAllDownladedFiles();
		for(JDFile file : datas){
			deleteFile(file);
		}
	}

	/**
	 * Removes the rows listed by getAllCompleteFiles, one deleteFile call each.
	 */
	public static void removeAllUploadedRecord() {
		ArrayList<JDFile> datas  =  getAllCompleteFiles();
		for(JDFile file : datas){
			deleteFile(file);
		}
	}

	/**
	 * Only rows that pass getAllUploadingFiles' size checks are removed.
	 */
	public static void removeAllUploadingRecord() {
		ArrayList<JDFile> datas  =  getAllUploadingFiles();
		for(JDFile file : datas){
			deleteFile(file);
		}
		
	}
	
	/**
	 * Copies the stored progress from the first row matching the url and user into the file's
	 * uploaded length. If no row matches or the query fails, the file is left unchanged.
	 */
	public static void initUploadedLength(JDFile file){
		SQLiteDatabase dataBase = JCloudDatabaseHelper.getDatabase();
		Cursor cursor = null;
		try {
			cursor = dataBase.query(TB_NAME, new String[]{DOWNLOADED_LENGTH}, " " + FILE_URL+" = ? and "+USER_NAME+" = ?",new String[]{file.getUrl(), PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "")}, null, null, null);
			if (cursor == null)
				return;
			if (cursor.moveToNext()) {
				// Index 0 is downloaded_length, the only column requested.
				long uploadedLength = cursor.getLong(0);
				file.setUploadedLength(uploadedLength);
			}
		} catch (Exception e) {
			if(JLog.E){
				e.printStackTrace();
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
}
