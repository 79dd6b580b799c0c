/*
 * Stores and reads chat messages in one SQLCipher table. Rows are keyed per local user by user_pin
 * and grouped into conversations by matching the other party against either from_pin or to_pin. A
 * lazily built singleton holds the database handle that DBHelper gives it at construction. Every
 * method checks that handle is open and returns a neutral value (null, -1, 0, "" or nothing)
 * instead of touching a closed database. Readers rebuild ChatMessage objects column by column from
 * cursors, and writers flatten them back into bound arguments. Database errors are caught and
 * logged, so callers see failure only through those neutral results.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every write method is synchronized on the instance except the list form of deleteChatMsg, so
 * those writes from different threads run one at a time. No read method is synchronized, so a read
 * can run while a write is in progress.
 */
public class ChatMessageDao {

	/**
	 * The fully qualified class name, used as the log tag for every Logger2 call in the class.
	 */
	private static final String TAG = ChatMessageDao.class.getName();

	private static final String TABLE_CHAT_MESSAGE = "_CHAT_MESSAGE_";

	/**
	 * The shared instance built by getInst. It is public and can be set to null through
	 * clearInstance, after which the next getInst call constructs a fresh DAO.
	 */
	public static ChatMessageDao inst;
	/**
	 * The handle is captured once in the constructor and never refreshed. If DBHelper later holds
	 * a different database, this instance keeps the old handle until clearInstance and getInst
	 * replace it. isDBOpen guards each use against a null or closed handle.
	 */
	private SQLiteDatabase db;

	/**
	 * Package-private, so outside code goes through getInst. If getDb() yields null at this
	 * moment, the instance keeps a null handle and every method returns its neutral value.
	 */
	ChatMessageDao() {
		db = DBHelper.getInst().getDb();
	}

	/**
	 * The method is already static synchronized on the class, so the inner block on the same class
	 * lock simply re-enters it. Both null checks therefore see the same state, and only the first
	 * call constructs the DAO.
	 */
	public static synchronized ChatMessageDao getInst() {
		if (inst == null) {
			synchronized (ChatMessageDao.class) {
				if (inst == null) {
					inst = new ChatMessageDao();
				}
			}
		}

		return inst;
	}

	/**
	 * Drops the shared instance without closing its handle, so the next getInst call builds a new
	 * DAO that asks DBHelper for its database again. Code still holding the old reference keeps
	 * using the old handle.
	 */
	public static void clearInstance( ){
		inst = null;
	}

	/**
	 * Static, so it can run on any handle passed in, before a DAO exists. IF NOT EXISTS makes
	 * repeat calls harmless, but it also leaves an existing table as it is, with no columns added
	 * to this statement afterwards. The insert and update SQL below rely on every column named
	 * here.
	 */
	public static void createChatMsgTable(SQLiteDatabase db){
		if (db != null && db.isOpen()) {
			// user_pin uses COLLATE NOCASE, so user_pin=? matches regardless of case: 'Ab' finds
			// rows stored as 'ab'. from_pin, to_pin, msg_id and mid compare exactly. mid is TEXT
			// although callers hold it as a long, which is why readers parse it back with
			// Long.parseLong. productName, productPrice and productImg have no declared type, so
			// SQLite stores whatever is bound without converting it.
			String sql = "CREATE table IF NOT EXISTS _CHAT_MESSAGE_" + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "user_pin TEXT COLLATE NOCASE, "
					+ "msg_id TEXT," + "aid TEXT," + "from_app TEXT,"
					+ "from_pin TEXT," + "from_client_type TEXT," + "to_app TEXT,"
					+ "to_pin TEXT," + "to_client_type TEXT," + "type TEXT,"
					+ "ver TEXT," + "len INTEGER," + "datetime TEXT,"
					+ "mid TEXT," + "gid TEXT," + "lang TEXT,"
					+ "msg_type TEXT," + "content TEXT," + "style TEXT,"
					+ "url TEXT," + "width TEXT," + "height TEXT,"
					+ "thumbnail TEXT," + "duration INTEGER,"
					+ "format TEXT," + "title TEXT," + "image TEXT,"
					+ "desc TEXT," + "name TEXT," + "size INTEGER,"
					+ "keyWordPrompt TEXT," + "urlPrompMap TEXT,"
					+ "groupId TEXT," + "venderId TEXT," + "pid TEXT,"
					+ "orderId TEXT," + "entry TEXT,"
					+ "msg_direction INTEGER," + "msg_status INTEGER,"
					+ "msg_send_status INTEGER," + "file_path TEXT,"
					+ "eva_result TEXT," + "eva_result_status TEXT,"
					+ "eva_pos INTEGER," + "productName,"
					+ "productPrice," + "productImg,"
					+ "RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT"
					+ ")";
			// Unlike the DAO methods below, errors from this statement are not caught and reach
			// the caller.
			db.execSQL(sql);
		}
	}

	/**
	 * This is the shared guard at the top of every query and update. It logs a warning each time
	 * it fails, so a closed database leaves one warning per call.
	 */
	private boolean isDBOpen() {
		boolean b = (db != null && db.isOpen());

		if (!b) {
			Logger2.warn(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
		}

		return b;
	}

	/**
	 * Looks for a stored row in the conversation between pin and opPin whose mid equals msgId.
	 * Duplicates are therefore detected by mid, not by the msg_id key that deletes and updates
	 * use. Returns false for an empty pin, a msgId of 0, a closed database or a query error, so
	 * every failure reads as "not a duplicate".
	 */
	public boolean IsRepeatedMsg(String pin, String opPin, long msgId) {
		boolean ret = false;

		// A msgId of 0 is treated as having no mid, so a message whose mid is 0 is never reported
		// as repeated.
		if (TextUtils.isEmpty(pin) || msgId == 0) {
			Logger2.warn(TAG, "pin is null! and msgId is null");
			return ret;
		}

		if (!isDBOpen()) {
			return ret;
		}

		Cursor cursor = null;

		try {
			// mid is stored as text, and String.valueOf turns 12345 into '12345'. That form
			// matches rows written by saveChatMsg, updateChatMsgMid and updateChatMsgSendState.
			cursor = db
					.rawQuery(
							"SELECT * FROM _CHAT_MESSAGE_ WHERE user_pin=? and (from_pin=? or to_pin=?)  and mid=? ",
							new String[] { pin, opPin, opPin,
									String.valueOf(msgId) });

			// Any count above zero means a match. Several matching rows still give just true.
			if (cursor != null && cursor.getCount() > 0) {

				ret = true;
			}
		} catch (Exception e) {
			Logger2.error(TAG, "getChatDownMsgId出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * Removes every row whose msg_id equals the argument, for all users, since user_pin is not
	 * part of the filter. Returns the number of rows deleted: 0 when none match, and -1 when the
	 * database is closed or the delete throws.
	 */
	public synchronized int deleteChatMsg(String msgId) {
		Logger2.debug(TAG, "DBHelper.deleteChatMsg() ---->");
		if (!isDBOpen()) {
			return -1;
		}

		int result = -1;
		try {
			result = db.delete("_CHAT_MESSAGE_", "msg_id =?", new String[] { msgId });
		} catch (Exception e) {
			Logger2.warn(TAG, "deleteChatMsg(), 异常: " + e.toString());
		}
		return result;
	}

	/**
	 * Deletes each id inside one transaction, so the batch commits together or not at all. This
	 * overload is not synchronized, unlike the single-id version. A null list throws inside the
	 * try, is logged and gives -1.
	 */
	public int deleteChatMsg(ArrayList<String> arrMsgId) {
		Logger2.debug(TAG, "DBHelper.deleteChatMsg() ---->");
		if (!isDBOpen()) {
			return -1;
		}

		int result = -1;
		try {
			db.beginTransaction();
			// result is overwritten on each pass, so the return value is the count from the last
			// id only. For ids [a, b], where a removes 2 rows and b removes none, the method
			// returns 0 although 2 rows were deleted. An empty list skips the loop, commits an
			// empty transaction and returns -1.
			for (String msgId : arrMsgId) {
				result = db.delete("_CHAT_MESSAGE_", "msg_id =?", new String[]{msgId});
			}
			// Marks the transaction for commit. If any delete threw, this line is skipped,
			// endTransaction rolls back the whole batch, and the catch sets the result to -1.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = -1;
			Logger2.warn(TAG, "deleteChatMsg(), 异常: " + e.toString());
		} finally {
			try {
				// endTransaction runs only while a transaction is open. Its own failure is logged
				// rather than thrown, so the method returns result in every case.
				if (db != null && db.isOpen() && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				Logger2.debug(TAG, "deleteChatMsg()>>><<< 关闭事务失败");
			}

		}
		return result;
	}

	/**
	 * Deletes every row of one msg_type for all users and all conversations. execSQL gives no row
	 * count, so callers cannot tell how many rows were removed or whether the delete failed, which
	 * is only logged.
	 */
	public synchronized void deleteChatMsgByKind(String msgType) {
		Logger2.debug(TAG, "------ deleteChatMsgAboutJimi(). msg_type: " + msgType + " ------>");
		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL("DELETE FROM _CHAT_MESSAGE_ WHERE msg_type=?", new Object[] { msgType });
		} catch (Exception e) {
			Logger2.warn(TAG, "deleteChatMsgByKind(), 异常: " + e.toString());
		}
		Logger2.debug(TAG, "<------ deleteChatMsgAboutJimi() ------");
	}

	/**
	 * Clears every stored message of one local user. Because user_pin is NOCASE, 'Ab' and 'ab'
	 * count as the same user here. Returns the deleted row count, or -1 for an empty pin, a closed
	 * database or an error.
	 */
	public synchronized int deleteChatMsgCurrentUser(String pin) {
		Logger2.debug(TAG, "DBHelper.deleteChatMsgCurrentUser() ---->,pin:" + pin);
		int result = -1;
		if (TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "pin is null!");
			return result;
		}

		if (!isDBOpen()) {
			return result;
		}

		try {
			result = db.delete("_CHAT_MESSAGE_", "user_pin =?", new String[] { pin });
		} catch (Exception e) {
			Logger2.warn(TAG, "deleteChatMsgCurrentUser(), 异常: " + e.toString());
		}
		return result;
	}

	/**
	 * Removes the whole conversation by matching opPin as either sender or receiver. This covers
	 * both directions, since saveChatMsg puts the other party's id in from_pin for one direction
	 * and in to_pin for the other.
	 */
	public synchronized int deleteChatMsgOfAConversation(String pin, String opPin) {
		Logger2.debug(TAG, "DBHelper.deleteChatMsgOfAConversation() ---->,pin:" + pin);
		int result = -1;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return result;
		}

		if (!isDBOpen()) {
			return result;
		}

		try {
			result = db.delete("_CHAT_MESSAGE_",
					"user_pin =? and (from_pin=? or to_pin=?)",
					new String[]{pin, opPin, opPin});
		} catch (Exception e) {
			Logger2.warn(TAG, "deleteChatMsgOfAConversation(), 异常: " + e.toString());
		}
		return result;
	}

	/**
	 * Uses the same conversation filter as deleteChatMsgOfAConversation, narrowed to rows whose
	 * msg_send_status equals sendStatus. The status is bound as text, such as '2' for 2, and
	 * SQLite converts it to a number before comparing it with the INTEGER column.
	 */
	public synchronized int deleteDraftChatMsg(String pin, String opPin,int sendStatus) {
		Logger2.debug(TAG, "DBHelper.deleteDraftChatMsg() ---->,pin:" + pin);
		int result = -1;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return result;
		}

		if (!isDBOpen()) {
			return result;
		}

		try {
			result = db.delete("_CHAT_MESSAGE_",
					"user_pin =? and (from_pin=? or to_pin=?) and msg_send_status=?",
					new String[]{pin, opPin, opPin,String.valueOf(sendStatus)});
		} catch (Exception e) {
			Logger2.warn(TAG, "deleteChatMsgOfAConversation(), 异常: " + e.toString());
		}
		return result;
	}

	/**
	 * Returns one page of a conversation, ordered by the autoincrement _id, which follows
	 * insertion order; isdesc true gives newest first. LIMIT offset,top skips offset rows and
	 * takes up to top, so offset 20 with top 10 yields the 21st to 30th rows in that order. The
	 * list is null for empty pins, a closed database, or a query that fails before the cursor
	 * exists.
	 */
	public ArrayList<Object> getChatMsgLimit(String userPin, String opPin,
			int offset, int top, boolean isdesc) {

		ArrayList<Object> md = null;
		Logger2.debug(TAG, "DBHelper.getChatMsgLimit() ---->, pin:" + userPin + ", top:" + top);

		if (TextUtils.isEmpty(userPin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return md;
		}

		if (!isDBOpen()) {
			return md;
		}

		// Only one of these two fixed words is joined into the SQL text. Every caller-supplied
		// value goes in as a bound argument.
		String pdt = isdesc ? "DESC" : "ASC";

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?)");
		// Rows whose msg_send_status is 3 are left out of every page. getChatMsgNumber does not
		// apply this filter, so its count can be larger than what paging reaches.
		sb.append(" AND msg_send_status<>3");
		sb.append(" ORDER BY _id ");
		sb.append(pdt);
		sb.append(" LIMIT ?,?");

		Cursor cursor = null;
		try
		{
			// The bound values follow the placeholders in order: user_pin, from_pin, to_pin, then
			// offset and top for LIMIT.
			cursor = db.rawQuery(sb.toString(), new String[]{userPin, opPin, opPin,  String.valueOf(offset), String.valueOf(top) });

			if (cursor != null) {
				Logger2.debug(TAG, "DBHelper.getChatMsgLimit() ----, cursor.getCount():" + cursor.getCount());
				// The list exists as soon as the cursor does, so an exception partway through the
				// loop still returns the rows read before it. A conversation with no rows gives an
				// empty list, not null.
				md = new ArrayList<Object>();

				ChatMessage message = null;
				while (cursor.moveToNext()) {
					message = new ChatMessage();
					// msg_id is the string key that deletes, updates and the eva methods match on.
					// mid, read below, is the separate numeric id.
					message.id = cursor.getString(cursor.getColumnIndex("msg_id"));
					message.aid = cursor.getString(cursor.getColumnIndex("aid"));
					message.from = new BaseMessage.From();
					message.from.app = cursor.getString(cursor
							.getColumnIndex("from_app"));
					message.from.pin = cursor.getString(cursor
							.getColumnIndex("from_pin"));
					message.from.clientType = cursor.getString(cursor
							.getColumnIndex("from_client_type"));
					message.to = new BaseMessage.To();
					message.to.app = cursor.getString(cursor
							.getColumnIndex("to_app"));
					message.to.pin = cursor.getString(cursor
							.getColumnIndex("to_pin"));
					message.to.clientType = cursor.getString(cursor
							.getColumnIndex("to_client_type"));

					message.ver = cursor.getString(cursor.getColumnIndex("ver"));
					message.len = cursor.getInt(cursor.getColumnIndex("len"));
					message.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					// A NULL or non-numeric mid makes parseLong throw NumberFormatException. The
					// catch then ends the loop, and the list keeps only the rows before that one.
					message.mid = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("mid")));
					message.gid = cursor.getString(cursor.getColumnIndex("gid"));
					message.lang = cursor.getString(cursor
							.getColumnIndex("lang"));

					// New body and chatinfo objects are built for every row, so messages in the
					// list share no nested state.
					message.body = new TcpChatMessageBody();
					message.body.type = cursor.getString(cursor
							.getColumnIndex("msg_type"));
					message.body.content = cursor.getString(cursor
							.getColumnIndex("content"));
					message.body.style = cursor.getString(cursor
							.getColumnIndex("style"));
					message.body.url = cursor.getString(cursor
							.getColumnIndex("url"));
					message.body.width = cursor.getString(cursor
							.getColumnIndex("width"));
					message.body.height = cursor.getString(cursor
							.getColumnIndex("height"));
					message.body.thumbnail = cursor.getString(cursor
							.getColumnIndex("thumbnail"));
					message.body.duration = cursor.getInt(cursor
							.getColumnIndex("duration"));
					message.body.format = cursor.getString(cursor
							.getColumnIndex("format"));
					message.body.title = cursor.getString(cursor
							.getColumnIndex("title"));
					message.body.image = cursor.getString(cursor
							.getColumnIndex("image"));
					message.body.desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					message.body.name = cursor.getString(cursor
							.getColumnIndex("name"));
					message.body.size = cursor.getLong(cursor.getColumnIndex("size"));
					message.body.keyWordPrompt = cursor.getString(cursor.getColumnIndex("keyWordPrompt"));
					message.body.urlPrompMap = cursor.getString(cursor.getColumnIndex("urlPrompMap"));

					message.body.chatinfo = new TcpChatMessageBody.ChatInfo();
					message.body.chatinfo.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
					message.body.chatinfo.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
					message.body.chatinfo.pid = cursor.getString(cursor.getColumnIndex("pid"));
					message.body.chatinfo.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
					message.body.chatinfo.entry = cursor.getString(cursor.getColumnIndex("entry"));


					// 咨询的商品信息
					message.mgProductBody = new IepGetProduct.Body();
					// These three untyped columns are read with getString. A row saved without
					// product data holds '' here, as saveChatMsg writes for a null mgProductBody.
					message.mgProductBody.name = cursor.getString(cursor.getColumnIndex("productName"));
					message.mgProductBody.price2 = cursor.getString(cursor.getColumnIndex("productPrice"));
					message.mgProductBody.imgurl = cursor.getString(cursor.getColumnIndex("productImg"));

					// The three integer status columns go back through each enum's valueOf(int).
					// saveChatMsg and updateChatMsg store them with value().
					message.msg_direction = EnumMessageDirection
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_direction")));
					message.messageReadStatus = EnumMessageReadStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_status")));
					message.messageSendStatus = EnumMessageSendStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_send_status")));
					// When saveChatMsg or updateChatMsg found file_path empty, they stored
					// thumbnailPath in this column, so the path read back may be the thumbnail's.
					message.file_path = cursor.getString(cursor
							.getColumnIndex("file_path"));
					// saveChatMsg never writes the eva columns, so they read back as null, and
					// eva_pos as 0, until updateEvaRes, updateEvaResult or updateEvaPos set them.
					message.eva_result = cursor.getString(cursor
							.getColumnIndex("eva_result"));
					message.eva_result_status = cursor.getString(cursor
							.getColumnIndex("eva_result_status"));
					message.eva_pos = cursor.getInt(cursor
							.getColumnIndex("eva_pos"));

					md.add(message);
				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "getChatMsgLimit出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return md;
	}


	/**
	 *  修改聊天记录中读取的消息查询,排除指定类型的消息
	 */
	public ArrayList<Object> getChatMsgLimitEdit(String userPin, String opPin,
											 int offset, int top, boolean isdesc, String type) {

		// Uses the same paging and result rules as getChatMsgLimit, with one more filter on
		// msg_type. Only the excluded type is bound as an extra argument. The sort word is still
		// one of the two fixed strings.
		ArrayList<Object> md = null;
		Logger2.debug(TAG, "DBHelper.getChatMsgLimit() ---->, pin:" + userPin + ", top:" + top);

		if (TextUtils.isEmpty(userPin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return md;
		}

		if (!isDBOpen()) {
			return md;
		}

		String pdt = isdesc ? "DESC" : "ASC";

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?)");
		sb.append(" AND msg_send_status<>3");
		// msg_type<>? is not true when msg_type is NULL, so NULL-typed rows are dropped along with
		// the excluded type. For example, with type 'x' and rows typed 'x', 'y' and NULL, only the
		// 'y' row comes back.
		sb.append(" AND msg_type<>?");
		sb.append(" ORDER BY _id ");
		sb.append(pdt);
		sb.append(" LIMIT ?,?");

		Cursor cursor = null;
		try
		{
			// The excluded type sits between the pins and the two LIMIT values, matching the
			// placeholder order in the SQL.
			cursor = db.rawQuery(sb.toString(), new String[]{userPin, opPin, opPin, type, String.valueOf(offset), String.valueOf(top) });

			if (cursor != null) {
				Logger2.debug(TAG, "DBHelper.getChatMsgLimit() ----, cursor.getCount():" + cursor.getCount());
				// As in getChatMsgLimit, the list is created before the loop, so a failing row
				// leaves the earlier rows in the result.
				md = new ArrayList<Object>();

				ChatMessage message = null;
				while (cursor.moveToNext()) {
					message = new ChatMessage();
					message.id = cursor.getString(cursor.getColumnIndex("msg_id"));
					message.aid = cursor.getString(cursor.getColumnIndex("aid"));
					message.from = new BaseMessage.From();
					message.from.app = cursor.getString(cursor
							.getColumnIndex("from_app"));
					message.from.pin = cursor.getString(cursor
							.getColumnIndex("from_pin"));
					message.from.clientType = cursor.getString(cursor
							.getColumnIndex("from_client_type"));
					message.to = new BaseMessage.To();
					message.to.app = cursor.getString(cursor
							.getColumnIndex("to_app"));
					message.to.pin = cursor.getString(cursor
							.getColumnIndex("to_pin"));
					message.to.clientType = cursor.getString(cursor
							.getColumnIndex("to_client_type"));

					message.ver = cursor.getString(cursor.getColumnIndex("ver"));
					message.len = cursor.getInt(cursor.getColumnIndex("len"));
					message.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					// This parse throws on a NULL mid in the same way as the paging reader, so
					// reading stops at that row.
					message.mid = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("mid")));
					message.gid = cursor.getString(cursor.getColumnIndex("gid"));
					message.lang = cursor.getString(cursor
							.getColumnIndex("lang"));

					message.body = new TcpChatMessageBody();
					message.body.type = cursor.getString(cursor
							.getColumnIndex("msg_type"));
					message.body.content = cursor.getString(cursor
							.getColumnIndex("content"));
					message.body.style = cursor.getString(cursor
							.getColumnIndex("style"));
					message.body.url = cursor.getString(cursor
							.getColumnIndex("url"));
					message.body.width = cursor.getString(cursor
							.getColumnIndex("width"));
					message.body.height = cursor.getString(cursor
							.getColumnIndex("height"));
					message.body.thumbnail = cursor.getString(cursor
							.getColumnIndex("thumbnail"));
					message.body.duration = cursor.getInt(cursor
							.getColumnIndex("duration"));
					message.body.format = cursor.getString(cursor
							.getColumnIndex("format"));
					message.body.title = cursor.getString(cursor
							.getColumnIndex("title"));
					message.body.image = cursor.getString(cursor
							.getColumnIndex("image"));
					message.body.desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					message.body.name = cursor.getString(cursor
							.getColumnIndex("name"));
					message.body.size = cursor.getLong(cursor.getColumnIndex("size"));
					message.body.keyWordPrompt = cursor.getString(cursor.getColumnIndex("keyWordPrompt"));
					message.body.urlPrompMap = cursor.getString(cursor.getColumnIndex("urlPrompMap"));

					message.body.chatinfo = new TcpChatMessageBody.ChatInfo();
					message.body.chatinfo.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
					message.body.chatinfo.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
					message.body.chatinfo.pid = cursor.getString(cursor.getColumnIndex("pid"));
					message.body.chatinfo.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
					message.body.chatinfo.entry = cursor.getString(cursor.getColumnIndex("entry"));


					// 咨询的商品信息
					message.mgProductBody = new IepGetProduct.Body();
					message.mgProductBody.name = cursor.getString(cursor.getColumnIndex("productName"));
					message.mgProductBody.price2 = cursor.getString(cursor.getColumnIndex("productPrice"));
					message.mgProductBody.imgurl = cursor.getString(cursor.getColumnIndex("productImg"));

					// Direction, read status and send status return through valueOf(int), paired
					// with the value() calls the writers use.
					message.msg_direction = EnumMessageDirection
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_direction")));
					message.messageReadStatus = EnumMessageReadStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_status")));
					message.messageSendStatus = EnumMessageSendStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_send_status")));
					message.file_path = cursor.getString(cursor
							.getColumnIndex("file_path"));
					message.eva_result = cursor.getString(cursor
							.getColumnIndex("eva_result"));
					message.eva_result_status = cursor.getString(cursor
							.getColumnIndex("eva_result_status"));
					message.eva_pos = cursor.getInt(cursor
							.getColumnIndex("eva_pos"));

					md.add(message);
				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "getChatMsgLimit出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return md;
	}

	/**
	 * Counts every row of the conversation, including those with msg_send_status 3 that the paging
	 * readers hide. COUNT(msg_id) skips rows whose msg_id is NULL. Returns 0 for empty pins, a
	 * closed database or an error, so 0 does not prove the conversation is empty.
	 */
	public int getChatMsgNumber(String pin,String opPin) {
		Logger2.debug(TAG, "DBHelper.getUnreadChatMsgNumber() ---->,pin" + pin);
		int count = 0;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return count;
		}

		if (!isDBOpen()) {
			return count;
		}

		Cursor cursor = null;

		try {
			cursor = db
					.rawQuery(
							"SELECT COUNT(msg_id) FROM _CHAT_MESSAGE_ WHERE user_pin=? and (from_pin=? or to_pin=?)",
							new String[] { pin ,opPin,opPin});

			// COUNT returns exactly one row, so this loop runs once. If the cursor yields nothing,
			// count stays 0.
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger2.error(TAG, "DBHelper.getUnreadChatMsgNumber()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 查询与某人的未读的接收消息
	 */
	public ArrayList<Object> getChatMsgUnRead(String userPin, String opPin) {

		// Returns every row of the conversation whose msg_direction is 1 and whose msg_status
		// equals UNREAD's stored value, with no paging and no ORDER BY. The result is null for
		// empty pins, a closed database, or a query that fails before the cursor exists; otherwise
		// it is a list that may be empty.
		ArrayList<Object> md = null;
		Logger2.debug(TAG, "DBHelper.getChatMsgUnRead() ---->, pin:" + userPin + ", opPin:" + opPin);

		if (TextUtils.isEmpty(userPin) || TextUtils.isEmpty(opPin)) {
			return md;
		}

		if (!isDBOpen()) {
			return md;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?)");
		sb.append(" AND  msg_status=? AND msg_direction=1 ");

		Cursor cursor = null;
		try
		{
			// UNREAD's value is bound as text, and SQLite converts it before comparing it with the
			// INTEGER msg_status column.
			cursor = db.rawQuery(sb.toString(), new String[] { userPin,opPin,opPin,String.valueOf(EnumMessageReadStatus.UNREAD.value()) });

			if (cursor != null) {
				Logger2.debug(TAG, "DBHelper.getChatMsgUnRead() ----, cursor.getCount():" + cursor.getCount());
				// The list is created before the rows are read, so a row that fails to parse still
				// leaves the earlier unread rows in the result.
				md = new ArrayList<Object>();

				ChatMessage message = null;
				while (cursor.moveToNext()) {
					message = new ChatMessage();
					message.id = cursor.getString(cursor.getColumnIndex("msg_id"));
					message.aid = cursor.getString(cursor.getColumnIndex("aid"));
					message.from = new BaseMessage.From();
					message.from.app = cursor.getString(cursor
							.getColumnIndex("from_app"));
					message.from.pin = cursor.getString(cursor
							.getColumnIndex("from_pin"));
					message.from.clientType = cursor.getString(cursor
							.getColumnIndex("from_client_type"));
					message.to = new BaseMessage.To();
					message.to.app = cursor.getString(cursor
							.getColumnIndex("to_app"));
					message.to.pin = cursor.getString(cursor
							.getColumnIndex("to_pin"));
					message.to.clientType = cursor.getString(cursor
							.getColumnIndex("to_client_type"));

					message.ver = cursor.getString(cursor
							.getColumnIndex("ver"));
					message.len = cursor.getInt(cursor.getColumnIndex("len"));
					message.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					// A NULL mid stops reading here in the same way as the paging readers.
					message.mid = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("mid")));
					message.gid = cursor.getString(cursor.getColumnIndex("gid"));
					message.lang = cursor.getString(cursor
							.getColumnIndex("lang"));

					message.body = new TcpChatMessageBody();
					message.body.type = cursor.getString(cursor
							.getColumnIndex("msg_type"));
					message.body.content = cursor.getString(cursor
							.getColumnIndex("content"));
					message.body.style = cursor.getString(cursor
							.getColumnIndex("style"));
					message.body.url = cursor.getString(cursor
							.getColumnIndex("url"));
					message.body.width = cursor.getString(cursor
							.getColumnIndex("width"));
					message.body.height = cursor.getString(cursor
							.getColumnIndex("height"));
					message.body.thumbnail = cursor.getString(cursor
							.getColumnIndex("thumbnail"));
					message.body.duration = cursor.getInt(cursor
							.getColumnIndex("duration"));
					message.body.format = cursor.getString(cursor
							.getColumnIndex("format"));
					message.body.title = cursor.getString(cursor
							.getColumnIndex("title"));
					message.body.image = cursor.getString(cursor
							.getColumnIndex("image"));
					message.body.desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					message.body.name = cursor.getString(cursor
							.getColumnIndex("name"));
					message.body.size = cursor.getLong(cursor.getColumnIndex("size"));
					message.body.keyWordPrompt = cursor.getString(cursor.getColumnIndex("keyWordPrompt"));
					message.body.urlPrompMap = cursor.getString(cursor.getColumnIndex("urlPrompMap"));

					message.body.chatinfo = new TcpChatMessageBody.ChatInfo();
					message.body.chatinfo.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
					message.body.chatinfo.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
					message.body.chatinfo.pid = cursor.getString(cursor.getColumnIndex("pid"));
					message.body.chatinfo.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
					message.body.chatinfo.entry = cursor.getString(cursor.getColumnIndex("entry"));

					// 咨询的商品信息
					message.mgProductBody = new IepGetProduct.Body();
					message.mgProductBody.name = cursor.getString(cursor.getColumnIndex("productName"));
					message.mgProductBody.price2 = cursor.getString(cursor.getColumnIndex("productPrice"));
					message.mgProductBody.imgurl = cursor.getString(cursor.getColumnIndex("productImg"));

					message.msg_direction = EnumMessageDirection
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_direction")));
					message.messageReadStatus = EnumMessageReadStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_status")));
					message.messageSendStatus = EnumMessageSendStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_send_status")));
					message.file_path = cursor.getString(cursor
							.getColumnIndex("file_path"));
					message.eva_result = cursor.getString(cursor
							.getColumnIndex("eva_result"));
					message.eva_result_status = cursor.getString(cursor
							.getColumnIndex("eva_result_status"));
					message.eva_pos = cursor.getInt(cursor
							.getColumnIndex("eva_pos"));

					md.add(message);
				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "getChatMsgUnRead ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return md;
	}

	/**
	 * Its one argument is matched against user_pin, not against from_pin or to_pin. The query
	 * therefore searches all of that user's conversations for rows with msg_direction 1 and
	 * msg_status 0. An empty argument, a closed database or no matching row gives null.
	 */
	public Object getLastChatDownMsg(String opPin) {
		ChatMessage message = null;

		if (TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return message;
		}

		if (!isDBOpen()) {
			return message;
		}

		Cursor cursor = null;
		try {
			// The query has no ORDER BY, so the row taken by moveToLast below is whichever
			// matching row SQLite yields last. Every other matching row is read into the cursor
			// and dropped.
			cursor = db
					.rawQuery(
							"SELECT * "
									+ " FROM _CHAT_MESSAGE_ WHERE user_pin=? AND msg_direction=1 and msg_status=0",
							new String[] { opPin });

			if (cursor != null) {
				Logger2.debug(TAG, "DBHelper.getLastChatDownMsg() ----, cursor.getCount():"
								+ cursor.getCount());

				if (cursor.moveToLast()) { // 只包取最新的一行记录
					// message is assigned before its fields are filled. An exception while filling
					// it, such as from a NULL mid, therefore returns a partly filled message
					// rather than null.
					message = new ChatMessage();

					message.id = cursor.getString(cursor.getColumnIndex("msg_id"));
					message.aid = cursor.getString(cursor.getColumnIndex("aid"));
					message.from = new BaseMessage.From();
					message.from.app = cursor.getString(cursor
							.getColumnIndex("from_app"));
					message.from.pin = cursor.getString(cursor
							.getColumnIndex("from_pin"));
					message.from.clientType = cursor.getString(cursor
							.getColumnIndex("from_client_type"));
					message.to = new BaseMessage.To();
					message.to.app = cursor.getString(cursor
							.getColumnIndex("to_app"));
					message.to.pin = cursor.getString(cursor
							.getColumnIndex("to_pin"));
					message.to.clientType = cursor.getString(cursor
							.getColumnIndex("to_client_type"));

					message.ver = cursor.getString(cursor.getColumnIndex("ver"));
					message.len = cursor.getInt(cursor.getColumnIndex("len"));
					message.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					// mid goes through the same text-to-long parse as in the list readers.
					message.mid = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("mid")));
					message.gid = cursor.getString(cursor.getColumnIndex("gid"));
					message.lang = cursor.getString(cursor
							.getColumnIndex("lang"));

					message.body = new TcpChatMessageBody();
					message.body.type = cursor.getString(cursor
							.getColumnIndex("msg_type"));
					message.body.content = cursor.getString(cursor
							.getColumnIndex("content"));
					message.body.style = cursor.getString(cursor
							.getColumnIndex("style"));
					message.body.url = cursor.getString(cursor
							.getColumnIndex("url"));
					message.body.width = cursor.getString(cursor
							.getColumnIndex("width"));
					message.body.height = cursor.getString(cursor
							.getColumnIndex("height"));
					message.body.thumbnail = cursor.getString(cursor
							.getColumnIndex("thumbnail"));
					message.body.duration = cursor.getInt(cursor
							.getColumnIndex("duration"));
					message.body.format = cursor.getString(cursor
							.getColumnIndex("format"));
					message.body.title = cursor.getString(cursor
							.getColumnIndex("title"));
					message.body.image = cursor.getString(cursor
							.getColumnIndex("image"));
					message.body.desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					message.body.name = cursor.getString(cursor
							.getColumnIndex("name"));
					message.body.size = cursor.getLong(cursor.getColumnIndex("size"));
					message.body.keyWordPrompt = cursor.getString(cursor.getColumnIndex("keyWordPrompt"));
					message.body.urlPrompMap = cursor.getString(cursor.getColumnIndex("urlPrompMap"));

					message.body.chatinfo = new TcpChatMessageBody.ChatInfo();
					message.body.chatinfo.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
					message.body.chatinfo.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
					message.body.chatinfo.pid = cursor.getString(cursor.getColumnIndex("pid"));
					message.body.chatinfo.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
					message.body.chatinfo.entry = cursor.getString(cursor.getColumnIndex("entry"));

					// 咨询的商品信息
					message.mgProductBody = new IepGetProduct.Body();
					message.mgProductBody.name = cursor.getString(cursor.getColumnIndex("productName"));
					message.mgProductBody.price2 = cursor.getString(cursor.getColumnIndex("productPrice"));
					message.mgProductBody.imgurl = cursor.getString(cursor.getColumnIndex("productImg"));

					message.msg_direction = EnumMessageDirection
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_direction")));
					message.messageReadStatus = EnumMessageReadStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_status")));
					message.messageSendStatus = EnumMessageSendStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_send_status")));
					message.file_path = cursor.getString(cursor
							.getColumnIndex("file_path"));
					message.eva_result = cursor.getString(cursor
							.getColumnIndex("eva_result"));
					message.eva_result_status = cursor.getString(cursor
							.getColumnIndex("eva_result_status"));
					message.eva_pos = cursor.getInt(cursor
							.getColumnIndex("eva_pos"));


					// The message is logged through its toString only when a row was found.
					Logger2.debug(TAG,
							"getLastChatDownMsg(),取出的数据 TcpDownAnswer:  " + message.toString());
				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "getLastChatDownMsg出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return message;
	}

	/**
	 * 返回最后一条跟这个人的聊天记录。
	 */
	public Object getRecentChatMsg(String pin,String otherPin) {
		// Runs the whole conversation query and keeps only the row moveToLast lands on. The result
		// is null for empty pins, a closed database, an empty conversation, or a query that throws
		// before a row is reached.
		ChatMessage message = null;

		if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(otherPin)) {
			Logger2.warn(TAG, "pin is null!");
			return message;
		}

		if (!isDBOpen()) {
			return message;
		}

		Cursor cursor = null;
		try {
			// There is no ORDER BY here either, so the row taken is the last one SQLite returns
			// for the conversation filter.
			cursor = db
					.rawQuery(
							"SELECT * "
									+ " FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?)",
							new String[] { pin,otherPin ,otherPin });

			if (cursor != null) {
				Logger2.debug(TAG, "DBHelper.getChatMsgLimit() ----, cursor.getCount():" + cursor.getCount());

				if (cursor.moveToLast()) { // 只包取最新的一行记录
					// As in getLastChatDownMsg, the object exists before its fields are set, so a
					// failure while filling it returns it partly filled.
					message = new ChatMessage();
					message.id = cursor.getString(cursor.getColumnIndex("msg_id"));
					message.aid = cursor.getString(cursor.getColumnIndex("aid"));
					message.from = new BaseMessage.From();
					message.from.app = cursor.getString(cursor
							.getColumnIndex("from_app"));
					message.from.pin = cursor.getString(cursor
							.getColumnIndex("from_pin"));
					message.from.clientType = cursor.getString(cursor
							.getColumnIndex("from_client_type"));
					message.to = new BaseMessage.To();
					message.to.app = cursor.getString(cursor
							.getColumnIndex("to_app"));
					message.to.pin = cursor.getString(cursor
							.getColumnIndex("to_pin"));
					message.to.clientType = cursor.getString(cursor
							.getColumnIndex("to_client_type"));

					message.ver = cursor.getString(cursor.getColumnIndex("ver"));
					message.len = cursor.getInt(cursor.getColumnIndex("len"));
					message.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					// A NULL mid in the chosen row throws here, leaving the fields from this point
					// on unset.
					message.mid = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("mid")));
					message.gid = cursor.getString(cursor.getColumnIndex("gid"));
					message.lang = cursor.getString(cursor
							.getColumnIndex("lang"));

					message.body = new TcpChatMessageBody();
					message.body.type = cursor.getString(cursor
							.getColumnIndex("msg_type"));
					message.body.content = cursor.getString(cursor
							.getColumnIndex("content"));
					message.body.style = cursor.getString(cursor
							.getColumnIndex("style"));
					message.body.url = cursor.getString(cursor
							.getColumnIndex("url"));
					message.body.width = cursor.getString(cursor
							.getColumnIndex("width"));
					message.body.height = cursor.getString(cursor
							.getColumnIndex("height"));
					message.body.thumbnail = cursor.getString(cursor
							.getColumnIndex("thumbnail"));
					message.body.duration = cursor.getInt(cursor
							.getColumnIndex("duration"));
					message.body.format = cursor.getString(cursor
							.getColumnIndex("format"));
					message.body.title = cursor.getString(cursor
							.getColumnIndex("title"));
					message.body.image = cursor.getString(cursor
							.getColumnIndex("image"));
					message.body.desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					message.body.name = cursor.getString(cursor
							.getColumnIndex("name"));
					message.body.size = cursor.getLong(cursor.getColumnIndex("size"));
					message.body.keyWordPrompt = cursor.getString(cursor.getColumnIndex("keyWordPrompt"));
					message.body.urlPrompMap = cursor.getString(cursor.getColumnIndex("urlPrompMap"));

					message.body.chatinfo = new TcpChatMessageBody.ChatInfo();
					message.body.chatinfo.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
					message.body.chatinfo.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
					message.body.chatinfo.pid = cursor.getString(cursor.getColumnIndex("pid"));
					message.body.chatinfo.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
					message.body.chatinfo.entry = cursor.getString(cursor.getColumnIndex("entry"));


					// 咨询的商品信息
					message.mgProductBody = new IepGetProduct.Body();
					message.mgProductBody.name = cursor.getString(cursor.getColumnIndex("productName"));
					message.mgProductBody.price2 = cursor.getString(cursor.getColumnIndex("productPrice"));
					message.mgProductBody.imgurl = cursor.getString(cursor.getColumnIndex("productImg"));

					message.msg_direction = EnumMessageDirection
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_direction")));
					message.messageReadStatus = EnumMessageReadStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_status")));
					message.messageSendStatus = EnumMessageSendStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_send_status")));
					message.file_path = cursor.getString(cursor
							.getColumnIndex("file_path"));
					message.eva_result = cursor.getString(cursor
							.getColumnIndex("eva_result"));
					message.eva_result_status = cursor.getString(cursor
							.getColumnIndex("eva_result_status"));
					message.eva_pos = cursor.getInt(cursor
							.getColumnIndex("eva_pos"));

				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "getChatMsgLimit出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return message;
	}

	/**
	 * 获取用户与某人的最后一条草稿记录
	 */
	public String getRecentChatMsgDraft(String pin,String otherPin,int sendStatus) {
		// Returns the content of the row moveToLast reaches among the conversation's rows with the
		// given msg_send_status. The empty results differ: empty pins give "", while a closed
		// database, no matching row, a NULL content or an error give null.
		String msgContent = null;

		if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(otherPin)) {
			Logger2.warn(TAG, "pin is null!");
			msgContent = "";
			return msgContent;
		}

		if (!isDBOpen()) {
			return msgContent;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT *"
									+ " FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?) AND msg_send_status=?",
							new String[] { pin,otherPin ,otherPin,String.valueOf(sendStatus) });

			// Only the content column is read. The other columns of the matching rows are fetched
			// by SELECT * but not used.
			if (cursor != null) {
				Logger2.debug(TAG, "DBHelper.getRecentChatMsgDraft() ----, cursor.getCount():" + cursor.getCount());

				if (cursor.moveToLast()) { // 只包取最新的一行记录
					msgContent = cursor.getString(cursor.getColumnIndex("content"));
				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "getRecentChatMsgDraft出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return msgContent;
	}

	/**
	 * 返回最后一条跟这个人的发送的聊天记录。
	 */
	public Object getRecentSendChatMsg(String pin,String otherPin) {
		// Works like getRecentChatMsg but is limited to rows whose msg_direction is 0, so it takes
		// the last such row of the conversation. It is null under the same conditions.
		ChatMessage message = null;

		if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(otherPin)) {
			Logger2.warn(TAG, "pin is null!");
			return message;
		}

		if (!isDBOpen()) {
			return message;
		}

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT * "
									+ " FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?) and msg_direction = 0",
							new String[] { pin,otherPin ,otherPin });

			if (cursor != null) {
				Logger2.debug(TAG, "DBHelper.getChatMsgLimit() ----, cursor.getCount():" + cursor.getCount());

				if (cursor.moveToLast()) { // 只包取最新的一行记录
					// The object exists before its fields are read, so a parse failure further
					// down returns it partly filled.
					message = new ChatMessage();

					message.id = cursor.getString(cursor
							.getColumnIndex("msg_id"));
					message.aid = cursor.getString(cursor
							.getColumnIndex("aid"));
					message.from = new BaseMessage.From();
					message.from.app = cursor.getString(cursor
							.getColumnIndex("from_app"));
					message.from.pin = cursor.getString(cursor
							.getColumnIndex("from_pin"));
					message.from.clientType = cursor.getString(cursor
							.getColumnIndex("from_client_type"));
					message.to = new BaseMessage.To();
					message.to.app = cursor.getString(cursor
							.getColumnIndex("to_app"));
					message.to.pin = cursor.getString(cursor
							.getColumnIndex("to_pin"));
					message.to.clientType = cursor.getString(cursor
							.getColumnIndex("to_client_type"));

					message.ver = cursor.getString(cursor
							.getColumnIndex("ver"));
					message.len = cursor.getInt(cursor
							.getColumnIndex("len"));
					message.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					// The mid text is parsed back into a long, as in every reader here.
					message.mid = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("mid")));
					message.gid = cursor.getString(cursor
							.getColumnIndex("gid"));
					message.lang = cursor.getString(cursor
							.getColumnIndex("lang"));


					message.body = new TcpChatMessageBody();
					message.body.type = cursor.getString(cursor
							.getColumnIndex("msg_type"));
					message.body.content = cursor.getString(cursor
							.getColumnIndex("content"));
					message.body.style = cursor.getString(cursor
							.getColumnIndex("style"));
					message.body.url = cursor.getString(cursor
							.getColumnIndex("url"));
					message.body.width = cursor.getString(cursor
							.getColumnIndex("width"));
					message.body.height = cursor.getString(cursor
							.getColumnIndex("height"));
					message.body.thumbnail = cursor.getString(cursor
							.getColumnIndex("thumbnail"));
					message.body.duration = cursor.getInt(cursor
							.getColumnIndex("duration"));
					message.body.format = cursor.getString(cursor
							.getColumnIndex("format"));
					message.body.title = cursor.getString(cursor
							.getColumnIndex("title"));
					message.body.image = cursor.getString(cursor
							.getColumnIndex("image"));
					message.body.desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					message.body.name = cursor.getString(cursor
							.getColumnIndex("name"));
					message.body.size = cursor.getLong(cursor
							.getColumnIndex("size"));
					message.body.keyWordPrompt = cursor.getString(cursor.getColumnIndex("keyWordPrompt"));
					message.body.urlPrompMap = cursor.getString(cursor.getColumnIndex("urlPrompMap"));


					message.body.chatinfo = new TcpChatMessageBody.ChatInfo();
					message.body.chatinfo.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
					message.body.chatinfo.venderId = cursor.getString(cursor.getColumnIndex("venderId"));
					message.body.chatinfo.pid = cursor.getString(cursor.getColumnIndex("pid"));
					message.body.chatinfo.orderId = cursor.getString(cursor.getColumnIndex("orderId"));
					message.body.chatinfo.entry = cursor.getString(cursor.getColumnIndex("entry"));


					// 咨询的商品信息
					message.mgProductBody = new IepGetProduct.Body();
					message.mgProductBody.name = cursor.getString(cursor.getColumnIndex("productName"));
					message.mgProductBody.price2 = cursor.getString(cursor.getColumnIndex("productPrice"));
					message.mgProductBody.imgurl = cursor.getString(cursor.getColumnIndex("productImg"));

					message.msg_direction = EnumMessageDirection.valueOf(cursor
							.getInt(cursor.getColumnIndex("msg_direction")));
					message.messageReadStatus = EnumMessageReadStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_status")));
					message.messageSendStatus = EnumMessageSendStatus
							.valueOf(cursor.getInt(cursor
									.getColumnIndex("msg_send_status")));
					message.file_path = cursor.getString(cursor
							.getColumnIndex("file_path"));
					message.eva_result = cursor.getString(cursor
							.getColumnIndex("eva_result"));
					message.eva_result_status = cursor.getString(cursor
							.getColumnIndex("eva_result_status"));
					message.eva_pos = cursor.getInt(cursor
							.getColumnIndex("eva_pos"));
				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "getChatMsgLimit出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return message;
	}


	/**
	 * Gives the total unread count across every conversation of one user: rows with msg_direction
	 * 1 whose msg_status equals UNREAD's value. Unlike getUnreadChatMsgNumber_chatList, it ignores
	 * the other party. Returns 0 for an empty pin, a closed database or an error.
	 */
	public int getUnreadChatMsgNumber(String pin) {
		Logger2.debug(TAG, "DBHelper.getUnreadChatMsgNumber() ---->,pin" + pin);
		int count = 0;
		if (TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "pin is null!");
			return count;
		}

		if (!isDBOpen()) {
			return count;
		}

		Cursor cursor = null;

		try {
			cursor = db
					.rawQuery(
							"SELECT COUNT(msg_id) FROM _CHAT_MESSAGE_ WHERE user_pin=?  AND msg_status=?  AND msg_direction=1",
							new String[] { pin ,String.valueOf(EnumMessageReadStatus.UNREAD.value())});

			// The COUNT query yields a single row, so count is set once.
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger2.error(TAG, "DBHelper.getUnreadChatMsgNumber()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Counts the same rows that getChatMsgUnRead returns for this pair, except rows with a NULL
	 * msg_id, which COUNT(msg_id) skips. After updateChatMsgUnreadStatetoReadState runs for the
	 * same pair, this returns 0 unless new unread rows arrive.
	 */
	public int getUnreadChatMsgNumber_chatList(String pin,String otherPin) {
		Logger2.debug(TAG, "DBHelper.getUnreadChatMsgNumber() ---->,pin" + pin);
		int count = 0;
		if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(otherPin)) {
			Logger2.warn(TAG, "pin is null!");
			return count;
		}

		if (!isDBOpen()) {
			return count;
		}

		Cursor cursor = null;

		try {
			cursor = db
					.rawQuery(
							"SELECT COUNT(msg_id) FROM _CHAT_MESSAGE_ WHERE user_pin=?  AND (from_pin=? or to_pin=?) AND msg_status=? AND msg_direction=1",
							new String[] { pin ,otherPin,otherPin,String.valueOf(EnumMessageReadStatus.UNREAD.value())});

			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger2.error(TAG, "DBHelper.getUnreadChatMsgNumber()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// count is logged on every path that reaches the query, including when an error left it at
		// 0.
		Logger2.debug(TAG, "DBHelper.getUnreadChatMsgNumber() <----,count:" + count);
		return count;
	}

	/**
	 * Inserts one ChatMessage for local user pin and returns its id. Returns null when pin is
	 * empty, the database is closed, or obj is null or not a ChatMessage. The id is returned even
	 * if the insert then fails, because that failure is only logged, so the result cannot tell a
	 * stored row from a lost one.
	 */
	public synchronized String saveChatMsg(String pin, Object obj) {
		Logger2.debug(TAG, "DBHelper.saveChatMsg() ---->, pin:" + pin + ", msg: " + obj);

		String msgId = null;
		if (TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "pin is null!");
			return msgId;
		}

		// A null obj stops here, before any cast or field access.
		if (!isDBOpen() || null == pin || null == obj) {
			return msgId;
		}

		Object[] args = null;
		String sql = null;

		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(new Date());

		// The direction decides which ids go into the pin columns. A SEND message stores from.pin
		// as from_pin and chatinfo.venderId as to_pin; any other direction stores venderId as
		// from_pin and to.pin as to_pin. A sent message from 'u1' with venderId 'v9' is saved as
		// u1 to v9, and a received one with to.pin 'u1' as v9 to u1. The conversation queries with
		// opPin 'v9' then match both.
		if (obj instanceof ChatMessage) {
			ChatMessage message = (ChatMessage) obj;
			// The message's own id becomes msg_id, the key later used by deleteChatMsg,
			// updateChatMsg, updateVoiceUrl and the eva methods.
			msgId = message.id;

			// from, to, body, body.chatinfo and the three status enums are dereferenced while this
			// array is built, outside the try below. A null in any of them throws
			// NullPointerException to the caller instead of being logged. mgProductBody alone may
			// be null; its three columns then get ''.
			args = new Object[]{
				pin,
				message.id, //消息的id 列表通过这个来区分不同的消息
				message.aid,
				message.from.app,
				EnumMessageDirection.SEND == message.msg_direction ? message.from.pin :
						message.body.chatinfo.venderId,
				message.from.clientType,
				message.to.app,
				EnumMessageDirection.SEND == message.msg_direction ? message.body.chatinfo.venderId :
						message.to.pin,
				message.to.clientType,
				message.ver,
				message.len,
				message.datetime,
				message.mid,
				message.gid,
				message.lang,
				message.body.type,
				message.body.content,
				message.body.style,
				message.body.url,
				message.body.width,
				message.body.height,
				message.body.thumbnail,
				message.body.duration,
				message.body.format,
				message.body.title,
				message.body.image,
				message.body.desc,
				message.body.name,
				message.body.size,
				message.body.keyWordPrompt,
				message.body.urlPrompMap,
				message.body.chatinfo.groupId,
				message.body.chatinfo.venderId,
				message.body.chatinfo.pid,
				message.body.chatinfo.orderId,
				message.body.chatinfo.entry,
				message.mgProductBody != null ? message.mgProductBody.name : "",
				message.mgProductBody != null ? message.mgProductBody.price2 : "",
				message.mgProductBody != null ? message.mgProductBody.imgurl : "",
				message.msg_direction.value(),
				message.messageReadStatus.value(),
				message.messageSendStatus.value(),
				TextUtils.isEmpty(message.file_path) ? message.thumbnailPath
						: message.file_path, };

			// The 43 columns are listed in the same order as the 43 arguments above, paired by
			// position. eva_result, eva_result_status and eva_pos stay NULL in new rows. A new
			// column has to be added here, in the argument array, and as one more placeholder.
			sql = "INSERT INTO _CHAT_MESSAGE_"
					+ "(user_pin,msg_id,aid,from_app,from_pin,from_client_type,to_app, "
					+ "to_pin,to_client_type,ver,len,datetime,mid,gid,lang,msg_type,content,"
					+ "style,url,width,height,thumbnail,duration,format,title,image,desc,name,size,"
					+ "keyWordPrompt,urlPrompMap,groupId,venderId,pid,orderId,entry,productName,"
					+ "productPrice,productImg,"
					+ "msg_direction,msg_status,msg_send_status,file_path)"
					+ " VALUES "
					+ "(?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}

		try {
			// sql is only set for a ChatMessage. Any other object writes nothing, and msgId stays
			// null.
			if (sql != null) {
				db.execSQL(sql, args);
			}
		} catch (Exception e) {
			Logger2.error(TAG, "saveChatMsg出错 ", e);
		}

		return msgId;
	}


	/**
	 * Reads eva_result for one msg_id in the conversation; updateEvaRes writes it. Returns "" for
	 * empty pins, a closed database, no matching row or an error. Returns null when the row exists
	 * but eva_result was never written, since saveChatMsg leaves it NULL.
	 */
	public String selectEvaRes(String pin, String opPin, String msgId) {
		Logger2.debug(TAG, "DBHelper.selectEvaRes() ---->,pin" + pin);
		String evaResult = "";
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return evaResult;
		}

		if (!isDBOpen()) {
			return evaResult;
		}

		Cursor cursor = null;

		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?) AND msg_id=?",
							new String[] { pin, opPin, opPin, msgId });

			// With several matching rows, the last one read sets the result.
			while (cursor.moveToNext()) {
				evaResult = cursor.getString(cursor
						.getColumnIndex("eva_result"));
			}
		} catch (Exception e) {
			Logger2.error(TAG, "DBHelper.selectEvaRes()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return evaResult;
	}

	/**
	 * 5 is the default position. It is returned for empty pins, a closed database, no matching row
	 * or an error, and it also replaces a stored 0. A NULL eva_pos reads as 0, so a row that
	 * updateEvaPos never touched also gives 5, while a stored 3 gives 3.
	 */
	public int selectEvaResPos(String pin, String opPin, String msgId) {
		Logger2.debug(TAG, "DBHelper.selectEvaResPos() ---->,pin" + pin);
		int pos = 5;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return pos;
		}

		if (!isDBOpen()) {
			return pos;
		}

		Cursor cursor = null;

		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?) AND msg_id=?",
							new String[] { pin, opPin, opPin, msgId });

			while (cursor.moveToNext()) {
				pos = cursor.getInt(cursor
						.getColumnIndex("eva_pos"));
				// A stored 0 and a stored 5 both come back as 5, so callers cannot tell them
				// apart.
				if(pos == 0){
					pos = 5;
				}
			}
		} catch (Exception e) {
			Logger2.error(TAG, "DBHelper.selectEvaResPos()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return pos;
	}

	/**
	 * Mirrors selectEvaRes but reads eva_result_status, the column updateEvaResult writes. The
	 * same split between "" and null applies to missing rows and unwritten values.
	 */
	public String selectEvaResult(String pin, String opPin, String msgId) {
		Logger2.debug(TAG, "DBHelper.selectEvaRes() ---->,pin" + pin);
		String evaResult = "";
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return evaResult;
		}

		if (!isDBOpen()) {
			return evaResult;
		}

		Cursor cursor = null;

		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM _CHAT_MESSAGE_ WHERE user_pin=? AND (from_pin=? OR to_pin=?) AND msg_id=?",
							new String[] { pin, opPin, opPin, msgId });

			// As in selectEvaRes, the last matching row decides the result.
			while (cursor.moveToNext()) {
				evaResult = cursor.getString(cursor
						.getColumnIndex("eva_result_status"));
			}
		} catch (Exception e) {
			Logger2.error(TAG, "DBHelper.selectEvaRes()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return evaResult;
	}

	/**
	 * Rewrites every column except user_pin, msg_id, the product columns and the eva columns. It
	 * changes all rows whose msg_id equals the msgId argument, for every user, and message.id is
	 * not used. A non-ChatMessage obj does nothing. Pins follow the same direction rule as
	 * saveChatMsg.
	 */
	public synchronized void updateChatMsg(String msgId, Object obj) {

		if (obj instanceof ChatMessage) {
			ChatMessage message = (ChatMessage) obj;

			if (!isDBOpen()) {
				return;
			}

			try {
				// Placeholders and arguments pair by position, and the final argument, msgId,
				// fills the WHERE clause. The array is built inside the try, so a null nested
				// field is caught and logged here, unlike in saveChatMsg.
				db.execSQL("UPDATE _CHAT_MESSAGE_ SET aid=?,from_app=?,from_pin=?,from_client_type=?,"
										+ "to_app=?,to_pin=?,to_client_type=?,ver=?,len=?,datetime=?,mid=?,"
										+ "gid=?,lang=?,msg_type=?,content=?,style=?,url=?,width=?,"
										+ "height=?,thumbnail=?,duration=?,format=?,title=?,image=?,"
										+ "desc=?,name=?,size=?,keyWordPrompt=?,urlPrompMap=?,groupId=?,"
										+ "venderId=?,pid=?,orderId=?,entry=?,msg_direction=?,"
										+ "msg_status=?,msg_send_status=?,file_path=?"
										+ " WHERE msg_id = ?", new Object[] {
										message.aid,
										message.from.app,
										EnumMessageDirection.SEND == message.msg_direction ? message.from.pin :
												message.body.chatinfo.venderId,
										message.from.clientType,
										message.to.app,
										EnumMessageDirection.SEND == message.msg_direction ? message.body.chatinfo.venderId :
												message.to.pin,
										message.to.clientType,
										message.ver,
										message.len,
										message.datetime,
										message.mid,
										message.gid,
										message.lang,
										message.body.type,
										message.body.content,
										message.body.style,
										message.body.url,
										message.body.width,
										message.body.height,
										message.body.thumbnail,
										message.body.duration,
										message.body.format,
										message.body.title,
										message.body.image,
										message.body.desc,
										message.body.name,
										message.body.size,
										message.body.keyWordPrompt,
										message.body.urlPrompMap,
										message.body.chatinfo.groupId,
										message.body.chatinfo.venderId,
										message.body.chatinfo.pid,
										message.body.chatinfo.orderId,
										message.body.chatinfo.entry,
										message.msg_direction.value(),
										message.messageReadStatus.value(),
										message.messageSendStatus.value(),
										TextUtils.isEmpty(message.file_path) ? message.thumbnailPath
												: message.file_path,
										msgId});
			} catch (Exception e) {
				Logger2.warn(TAG, "updateChatMsg,操作数据库出错: " + e.toString());
				Logger2.warn(TAG, db.toString() + "  " + message.toString());
			}
		}
	}

	/**
	 * Changes msg_type from msg_type to newMsg_type for rows of the conversation whose eva_result
	 * differs from the given one. NULL <> x is not true in SQL, so rows with a NULL eva_result
	 * stay unchanged. With eva_result 'a', a row holding 'b' changes, while rows holding 'a' or
	 * NULL do not.
	 */
	public synchronized void updateChatMsgEva(String pin,String otherPin,String newMsg_type,String msg_type,String eva_result) {
		Logger2.debug(TAG, "DBHelper.updateChatMsgSendState() ---->");
		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL(
					"UPDATE _CHAT_MESSAGE_ SET msg_type=? WHERE msg_type =? AND eva_result <>? AND user_pin=? AND (from_pin=? or to_pin=?)",
					new Object[] { newMsg_type, msg_type, eva_result,pin,otherPin,otherPin});
		} catch (Exception e) {
			Logger2.warn(TAG, "updateChatMsgEva,操作数据库出错: " + e.toString());
		}
	}

	/**
	 * Sets mid on every row with this msg_id. The long is stored in the TEXT column as decimal
	 * text, the form that IsRepeatedMsg compares against and that the readers parse.
	 */
	public synchronized void updateChatMsgMid(long mid,String msgId) {
		Logger2.debug(TAG, "DBHelper.updateChatMsgSendState() ---->");
		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL(
					"UPDATE _CHAT_MESSAGE_ SET mid=? where msg_id =?",
					new Object[] { mid,msgId });
		} catch (Exception e) {
			Logger2.warn(TAG, "updateChatMsgEva,操作数据库出错: " + e.toString());
		}
	}

	/**
	 * Touches only the three product columns of rows with this msg_id. mgProductBody is read
	 * inside the try, so a null one is logged rather than thrown, and a non-ChatMessage obj does
	 * nothing.
	 */
	public synchronized void updateChatMsgProduct(String msgId, Object obj) {

		if (obj instanceof ChatMessage) {
			ChatMessage message = (ChatMessage) obj;

			if (!isDBOpen()) {
				return;
			}

			try {
				db.execSQL("UPDATE _CHAT_MESSAGE_ SET productName=?,productPrice=?,productImg=?"
										+ " WHERE msg_id = ?", new Object[] {
										message.mgProductBody.name,
										message.mgProductBody.price2,
										message.mgProductBody.imgurl,
										msgId});
			} catch (Exception e) {
				Logger2.warn(TAG, "updateChatMsgProduct,操作数据库出错: " + e.toString());
				Logger2.warn(TAG, db.toString() + "  " + message.toString());
			}
		}
	}

	/**
	 * One UPDATE sets mid and msg_send_status together, so both change or neither does. It matches
	 * msg_id across all users, and sendState is stored as given, without checking it against
	 * EnumMessageSendStatus.
	 */
	public synchronized void updateChatMsgSendState(String msgId,
                                                    long mid, int sendState) {
		Logger2.info(TAG, "updateChatMsgState --->, msd_id:" + msgId
				+ ", sendState:" + sendState);

		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL(
					"UPDATE _CHAT_MESSAGE_ SET mid=? , msg_send_status= ?  WHERE msg_id = ? ",
					new Object[] { mid, sendState, msgId });
		} catch (Exception e) {
			Logger2.warn(TAG, "updateChatMsgState,操作数据库出错: " + e.toString());
		}
	}

	/**
	 * Sets msg_status to READ on exactly the rows that getChatMsgUnRead's filter selects for this
	 * pair: msg_direction 1 with UNREAD status. Rows of other conversations keep their status, so
	 * getUnreadChatMsgNumber can stay above 0 afterwards.
	 */
	public synchronized void updateChatMsgUnreadStatetoReadState(String pin,String opPin) {
		Logger2.debug(TAG, "DBHelper.updateChatMsgUnreadStatetoReadState() ---->,pin:" + pin+",opPin"+opPin);
		if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return;
		}

		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL(
					"UPDATE _CHAT_MESSAGE_ SET msg_status=? WHERE msg_status=? AND msg_direction=1 AND user_pin=? and (from_pin=? OR to_pin=?)",
					new String[] { String.valueOf(EnumMessageReadStatus.READ.value()) ,String.valueOf(EnumMessageReadStatus.UNREAD.value()),pin,opPin,opPin});
		} catch (Exception e) {
			Logger2.warn(TAG, "updateChatMsgUnreadStatetoReadState,操作数据库异常: "
					+ e.toString());
		}
	}

	/**
	 * Writes eva_pos for one msg_id in the conversation. A pos of 0 reads back as 5 through
	 * selectEvaResPos.
	 */
	public synchronized void updateEvaPos(String pin, String opPin,String msgId,int pos) {
		Logger2.debug(TAG, "DBHelper.updateEvaPos() ---->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return;
		}

		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL(
					"UPDATE _CHAT_MESSAGE_ SET eva_pos=? WHERE  user_pin=? and (from_pin=? or to_pin=?) and msg_id=? ",
					new Object[] { pos,pin,opPin,opPin, msgId });
		} catch (Exception e) {
			Logger2.error(TAG, "updateEvaPos()异常:", e);
		}
	}

	/**
	 * Writes eva_result, which selectEvaRes reads and updateChatMsgEva compares against when it
	 * changes msg_type.
	 */
	public synchronized void updateEvaRes(String pin, String opPin,String msgId,String evaRes) {
		Logger2.debug(TAG, "DBHelper.updateEvaRes() ---->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return;
		}

		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL(
					"UPDATE _CHAT_MESSAGE_ SET eva_result=? WHERE  user_pin=? and (from_pin=? or to_pin=?) and msg_id=? ",
					new String[] { evaRes,pin,opPin,opPin, msgId });
		} catch (Exception e) {
			Logger2.error(TAG, "updateEvaRes()异常:", e);
		}
	}

	/**
	 * Writes eva_result_status, which selectEvaResult reads and the row readers copy into
	 * ChatMessage.eva_result_status.
	 */
	public synchronized void updateEvaResult(String pin, String opPin,String msgId,String evaRes) {
		Logger2.debug(TAG, "DBHelper.updateEvaRes() ---->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return;
		}

		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL(
					"UPDATE _CHAT_MESSAGE_ SET eva_result_status=? WHERE  user_pin=? and (from_pin=? or to_pin=?) and msg_id=? ",
					new String[] { evaRes,pin,opPin,opPin, msgId });
		} catch (Exception e) {
			Logger2.error(TAG, "updateEvaRes()异常:", e);
		}
	}

	/**
	 *  将发送中的消息置为发送失败,排除指定类型的消息
	 */
	public synchronized void updateProgressToSendFailChatMsg(String pin,String opPin,String type) {
		// Applies only to rows with msg_direction 0 in this conversation. msg_type<>? is not true
		// for a NULL msg_type, so NULL-typed rows keep their send status as well.
		Logger2.debug(TAG, "DBHelper.updateProgressToSendFailChatMsg() ---->");
		if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(opPin)) {
			Logger2.warn(TAG, "pin is null!");
			return;
		}

		if (!isDBOpen()) {
			return;
		}

		try {
			// Both enum values are bound as text and converted by SQLite for the INTEGER
			// msg_send_status column.
			db.execSQL(
					"UPDATE _CHAT_MESSAGE_ SET msg_send_status=? WHERE msg_send_status=? AND msg_direction=0 AND user_pin=? and (from_pin=? or to_pin=?) and msg_type<>? ",
					new String[] { String.valueOf(EnumMessageSendStatus.MSG_FAILED.value()) ,String.valueOf(EnumMessageSendStatus.MSG_SENDING.value()) ,pin,opPin,opPin,type});
		} catch (Exception e) {
			Logger2.error(TAG, "updateProgressToSendFailChatMsg()异常:", e);
		}
	}

	/**
	 * Replaces the url column on every row with this msg_id, for all users. The readers return
	 * this value as body.url.
	 */
	public synchronized void updateVoiceUrl(String msgId, String url) {
		Logger2.info(TAG, "updateVoiceUrl --->, msd_id:" + msgId+ ", url:" + url);

		if (!isDBOpen()) {
			return;
		}

		try {
			db.execSQL("UPDATE _CHAT_MESSAGE_ SET url=?  WHERE msg_id = ?",
					new Object[] { url, msgId });
		} catch (Exception e) {
			Logger2.warn(TAG, "updateVoiceUrl,操作数据库出错: " + e.toString());
		}
	}

}
