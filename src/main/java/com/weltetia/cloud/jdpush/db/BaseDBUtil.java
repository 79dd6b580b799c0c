/*
 * Base for database helpers that builds the open helper and leaves subclasses to assign database.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库工具基类
 *
 */
public class BaseDBUtil {

	public JDPushDBHelper dbHelper;
	public SQLiteDatabase database;

	public BaseDBUtil(Context context) {
		this.dbHelper = new JDPushDBHelper(context);
	}

	/**
	 * 关闭数据库的方法
	 */
	public final void close() {
		// Exceptions, including a null database, are swallowed here.
		try {
			database.close();
		} catch (Exception e) {

		}
	}

}
