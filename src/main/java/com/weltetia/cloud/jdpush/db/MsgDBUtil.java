/*
 * Stores push messages in msg_list_tab through the PushDbManager singleton, keeping the table near
 * 40 rows and skipping any mid already stored. saveMsg is the only public entry: it counts rows,
 * prunes the oldest one at 40 or more, checks for a duplicate, then inserts. Every method is
 * synchronized on the instance, while db is static and reassigned by each constructor. A
 * DBException is printed and otherwise ignored.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import org.json.JSONException;

import com.weltetia.cloud.jdpush.entity.PushMessage2;
import com.weltetia.cloud.jdpush.log.PushLog;

/**
 * 保存消息用的数据库工具类
 *
 */
public class MsgDBUtil {

	private static PushDbManager db = null;

	public MsgDBUtil(Context context) {
		db = PushDbManager.getInstance(context);
	}

	/**
	 * 获取消息的个数
	 * 
	 * @return 返回消息的个数
	 */
	private synchronized int getMsgCount() {
		// Returns 0 when the query fails or gives no cursor, which skips pruning in saveMsg.
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.query("msg_list_tab", null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (DBException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 保存消息
	 * 
	 * @param values
	 *            PushMessage的字段
	 */
	private synchronized void insertMsg(ContentValues values) {
		try {
			db.insert("msg_list_tab", values);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断消息是否存在
	 * 
	 * @return 返回true 消息已存在 返回false 消息不存在
	 */
	private synchronized boolean isMsgExist(String value) {
		// sqlEscapeString quotes the mid, so abc becomes 'abc', and a null mid becomes the text
		// null.
		String whereClause = "mid=" + DatabaseUtils.sqlEscapeString(String.valueOf(value));
		boolean isExsit = false;
		Cursor cursor = null;
		try {
			cursor = db.query("msg_list_tab", whereClause);
			if (cursor != null && cursor.getCount() > 0) {
				isExsit = true;
				PushLog.i("MsgDBUtil", "isExsit = true");
			}
		} catch (DBException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExsit;
	}

	/**
	 * PushMessage转换成ContentValues
	 */
	private synchronized ContentValues toContentValues(PushMessage2 message) throws JSONException {
		ContentValues values = new ContentValues();
		values.put("title", message.getTitle());
		values.put("content", message.getContent());
		values.put("mid", message.getMid());
		values.put("state", message.isState() ? 1 : 0);
		values.put("appid", message.getAppId());
		return values;
	}

	/**
	 * 删除数据库中最老的消息
	 */
	private synchronized void deleteOldestMsg() {
		try {
			// Removes the one row with the smallest _id.
			String sql = "delete from msg_list_tab where _id=(select min(_id) from msg_list_tab)";
			sql += ";";
			PushLog.i("MsgDBUtil", "sql = " + sql);
			try {
				db.getDatabase().execSQL(sql);
			} catch (SQLException e) {
				throw new DBException(e);
			}
		} catch (DBException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存消息
	 * 
	 * @param message
	 *            保存的消息
	 * @return 消息是否已存在的标记 true 消息已存在 false 消息不存在
	 */
	public final synchronized boolean saveMsg(PushMessage2 message) {
		boolean isExist = false;
		int msgCount = getMsgCount();
		// 消息个数超过40条，删除最老的消息
		if (msgCount >= 40) {
			deleteOldestMsg();
		}
		if (isMsgExist(message.getMid())) {
			isExist = true;
		} else {
			try {
				insertMsg(toContentValues(message));
                // This runs after every new-message insert attempt, because insertMsg swallows its
                // own failures. The duplicate path does not close db.
                db.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return isExist;
	}

}
