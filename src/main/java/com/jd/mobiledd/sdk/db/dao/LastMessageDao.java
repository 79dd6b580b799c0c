/*
 * Stores one conversation row per user pin and vendor in the SQLCipher table _CHAT_LIST_ and reads
 * these rows back as LastMessage objects for the recent-contacts list. A single shared instance
 * from getInst holds the database handle it took from DBHelper when it was built. The replace
 * methods first look up a row by user_pin and venderId through isHasChatListItem, then insert a
 * new row or update the existing one; the variants differ in which columns they write. Rows are
 * never removed: hiding sets isShow to 0, and the list and single-item reads return only rows with
 * isShow 1. Most methods check their arguments and that the handle is open, and they log SQL
 * errors instead of throwing them.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 最近联系列表Dao类
 */
public class LastMessageDao {
	private static final String TAG = LastMessageDao.class.getName();

	/**
	 * The handle is fetched once in the constructor and never refreshed, so a reopened database is
	 * only picked up after clearInstance and a new getInst call.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Shared instance, created lazily by getInst and reset by clearInstance; it is public, so
	 * other code can read or overwrite it directly.
	 */
	public static LastMessageDao inst = null;

	/**
	 * The only table this class reads and writes; createChatListTable also uses this name.
	 */
	private static final String TABLE_CHAT_LIST = "_CHAT_LIST_";

	/**
	 * Package-private, so outside code goes through getInst; if DBHelper hands back a null handle,
	 * every data method finds the database closed and does nothing.
	 */
	LastMessageDao() {
		this.db = DBHelper.getInst().getDb();
	}

	/**
	 * Drops the shared instance without touching the database; the next getInst builds a new one
	 * that reads DBHelper's handle again.
	 */
	public static void clearInstance() {
		inst = null;
	}

	/**
	 * Static, so it can run with a handle passed in before any instance exists; it does nothing
	 * when that handle is null or closed. No constraint ties user_pin to venderId; the replace
	 * methods keep one row per pair by checking before they insert.
	 */
	public static void createChatListTable(SQLiteDatabase db) {
		if (db == null || !db.isOpen())
			return;
		// isShow defaults to 1 (visible), msgStatus to 1 and unReadMsgCount to 0; no method here
		// writes msgContent, msgStatus, unReadMsgCount, msgType or the RESERVED_WORD columns.
		db.execSQL("CREATE table IF NOT EXISTS "
				+ TABLE_CHAT_LIST
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_pin TEXT, appId TEXT, time INTEGER, venderId TEXT, venderName TEXT, sid TEXT, type INTEGER, avatar TEXT, isShow INTEGER DEFAULT 1, msgContent TEXT, msgStatus INTEGER DEFAULT 1, unReadMsgCount INTEGER DEFAULT 0, msgType TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
	}

	/**
	 * Builds the instance on the first call; later calls return that same object until
	 * clearInstance resets it.
	 */
	public static synchronized LastMessageDao getInst() {
		if(null == inst) {
			synchronized (LastMessageDao.class) {
				if(null == inst) {
					inst = new LastMessageDao();
				}
			}
		}
		return inst;
	}

	/**
	 * Common guard for the data methods: false when the handle is null or closed, which turns a
	 * write into a no-op and a read into its empty result (false, null, -1 or an empty list).
	 */
	private boolean isDBOpen() {
		if (null == this.db || !this.db.isOpen()) {
			Logger2.warn(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
			return false;
		}
		return true;
	}

	/**
	 * @Title replaceChatItemWithOutTime
	 * @Description 判断是否有聊天列表的该商家会话信息，若没有则插入，若有则更新
	 * @param pin
	 * @param body
	 */
	public void replaceChatItemWithOutTime(String pin, Object body) {
		Logger2.debug(TAG, "replaceChatItemWithOutTime() >>>");
		// Returns before any transaction is opened, so nothing is written for a null body or an
		// empty pin.
		if(null == body || TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "replaceChatItemWithOutTime() <<< pin is null!");
			return;
		}
		try {
			if (isDBOpen()) {
				// The existence check and the write share one transaction, so the lookup and the
				// insert-or-update act as a unit.
				db.beginTransaction();
				// body must be a LastMessage; with an empty venderId the check returns false and
				// the save then returns without inserting, so such a body is skipped.
				if (!isHasChatListItem(pin, body)) {
					// The insert writes appId, venderId, venderName, sid and type with isShow 1,
					// leaving time and avatar NULL.
					saveChatListItemWithOutTime(pin, body);
				} else {
					// The update rewrites appId, venderName, sid and type only; time, avatar and
					// isShow keep their stored values, so a row hidden with isShow 0 stays hidden.
					updateChatListItemWithOutTime(pin, body);
				}
				// Reached only when no exception escaped; otherwise endTransaction in finally runs
				// without this mark and the writes roll back. The save and update helpers catch
				// their own SQL errors, so a failed write inside them still lets this line run.
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// the transaction is ended in finally
		} finally {
			try {
				// inTransaction is false when isDBOpen failed and no transaction began, so
				// endTransaction is called only while a transaction is active.
				if (db != null && db.isOpen() && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				Logger2.debug(TAG, "replaceChatItemWithOutTime>>><<< 关闭事务失败");
			}
		}
		Logger2.debug(TAG, "replaceChatItem() <<<");
	}

	/**
	 * Applies the full insert-or-update to each element in one transaction, so a batch commits
	 * together or, if an exception escapes the loop, rolls back together. New rows take time and
	 * avatar from the body; existing rows have appId, time, venderName, sid, type and avatar
	 * overwritten. Example: three bodies where only the second vendor already has a row give two
	 * inserts and one update.
	 */
	public void replaceChatListAll(String pin, ArrayList<Object> arrBody) {
		Logger2.debug(TAG, "replaceChatListAll() >>>");
		// An empty list returns early, so no empty transaction is opened.
		if (null == arrBody || TextUtils.isEmpty(pin) || arrBody.size() == 0) {
			Logger2.warn(TAG, "replaceChatListAll() <<< pin is null!");
			return;
		}
		try {
			if (isDBOpen()) {
				db.beginTransaction();
				// Each element is cast to LastMessage in isHasChatListItem; any other type throws
				// ClassCastException, which the catch below absorbs, and the whole batch rolls
				// back.
				for (Object body : arrBody) {
					if (!isHasChatListItem(pin, body)) {
						saveChatListItemAllWords(pin, body);
					} else {
						updateChatListItemAllWords(pin, body);
					}
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// the transaction is ended in finally
		} finally {
			try {
				if (db != null && db.isOpen() && db.inTransaction()) {
					db.endTransaction();
				}
			} catch (Exception e) {
				Logger2.debug(TAG, "replaceChatListAll>>><<< 关闭事务失败");
			}
		}
		Logger2.debug(TAG, "replaceChatListAll() <<<");
	}

	/**
	 * @Title replaceChatListItemWithoutAvatar
	 * @Description 判断是否有聊天列表的该商家会话信息，若没有则插入，若有则更新
	 * @param pin
	 * @param body
	 */
	public synchronized void replaceChatListItemWithoutAvatar(String pin, Object body) {
		Logger2.debug(TAG, " replaceChatListItemWithoutAvatar() >>>");
		if(null == body || TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "replaceChatListItemWithoutAvatar() <<< pin is null!");
			return;
		}
		// Unlike the other replace methods, this check and the following write run without a
		// transaction; the method is synchronized so two callers cannot both see no row and insert.
		if (!isHasChatListItem(pin, body)) {
			// Inserts time and avatar from the body, the same columns as saveChatListItemAllWords.
			saveChatListItemWithoutAvatar(pin, body);
		} else {
			// For an existing row only time changes; avatar and every other column are left as
			// stored.
			updateChatListItemWithoutAvatar(pin, body);
		}
		Logger2.debug(TAG, "replaceChatListItemWithoutAvatar() <<<");
	}

	/**
	 * Overload used by the replace methods: it takes the vendor id from the body and matches rows
	 * whatever their isShow, so a hidden row still counts as present. A closed database or a query
	 * error yields false, which sends the caller down the insert path.
	 */
	private boolean isHasChatListItem(String pin, Object body) {
		boolean hasItem = false;
		Logger2.debug(TAG, " isHasChatListItem() >>>");
		if (TextUtils.isEmpty(pin) || null == body) {
			Logger2.warn(TAG, "isHasChatListItem() <<< pin or entity is null !");
			return hasItem;
		}
		LastMessage chatListItem = (LastMessage) body;
		if(null == chatListItem || TextUtils.isEmpty(chatListItem.venderId)){
			Logger2.warn(TAG, "isHasChatListItem() <<< body is null!");
			return hasItem;
		}
		Cursor cursor = null;
		if (isDBOpen()) {
			try {
				String sql = "SELECT * FROM " + TABLE_CHAT_LIST
						+ " WHERE user_pin=? AND venderId=?";
				cursor = db.rawQuery(sql, new String[] { pin,
						chatListItem.venderId });
				// Any count above zero, duplicates included, means the pair exists.
				if (null != cursor && cursor.getCount() > 0) {
					hasItem = true;
				}
			} catch (Exception e) {
				Logger2.error(TAG, " isHasChatListItem(), Exception:", e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		Logger2.debug(TAG, " isHasChatListItem() <<<");
		return hasItem;
	}

	/**
	 * Inserts the body's appId, time, venderName, sid, type and avatar with isShow set to 1; an
	 * empty venderId skips the insert, since rows are looked up by that id.
	 */
	private void saveChatListItemAllWords(String pin, Object body) {
		Logger2.debug(TAG, " saveChatListItemAllWords() >>>");
		if (null == body || TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "saveChatListItemAllWords() <<< pin is null!");
			return;
		}
		LastMessage chatListItem = (LastMessage) body;
		if(null == chatListItem || TextUtils.isEmpty(chatListItem.venderId)){
			Logger2.warn(TAG, "saveChatListItemAllWords() <<< body is null!");
			return;
		}
		if (isDBOpen()) {
			try {
				String sql = "INSERT INTO " + TABLE_CHAT_LIST
						+ "(user_pin, appId, time, venderId, venderName, sid, type, avatar, isShow) VALUES (?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql,
						new Object[] { pin,
									chatListItem.appId, chatListItem.time, chatListItem.venderId, chatListItem.venderName,
									chatListItem.sid, chatListItem.type, chatListItem.avatar, 1
						});
			} catch (Exception e) {
				Logger2.error(TAG, " saveChatListItemAllWords(), >>><<< Exception:," + chatListItem, e);
			}
		}
		Logger2.debug(TAG, " saveChatListItemAllWords() <<<");
	}

	/**
	 * Rows inserted here have a NULL time, so findChatListAll sorts them after every row that has
	 * a time until an update sets one.
	 */
	private void saveChatListItemWithOutTime(String pin, Object body) {
		Logger2.debug(TAG, " saveChatListItemWithOutTime() >>>");
		if (null == body || TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "saveChatListItemWithOutTime() <<< pin is null!");
			return;
		}
		LastMessage chatListItem = (LastMessage) body;
		if(null == chatListItem || TextUtils.isEmpty(chatListItem.venderId)){
			Logger2.warn(TAG, "saveChatListItemWithOutTime() <<< body is null!");
			return;
		}
		if (isDBOpen()) {
			try {
				String sql = "INSERT INTO " + TABLE_CHAT_LIST
						+ "(user_pin, appId, venderId, venderName, sid, type, isShow) VALUES (?,?,?,?,?,?,?)";
				db.execSQL(sql, new Object[] { pin, chatListItem.appId,
						chatListItem.venderId, chatListItem.venderName,
						chatListItem.sid, chatListItem.type, 1
						});
			} catch (Exception e) {
				Logger2.error(TAG, " saveChatListItemWithOutTime(), >>><<< Exception:," + chatListItem, e);
			}
		}
		Logger2.debug(TAG, " saveChatListItemWithOutTime() <<<");
	}

	/**
	 * Writes the same columns as saveChatListItemAllWords, avatar included; its only caller is
	 * replaceChatListItemWithoutAvatar.
	 */
	private synchronized void saveChatListItemWithoutAvatar(String pin, Object body) {
		Logger2.debug(TAG, " saveChatListItemWithoutAvatar() >>>");
		if (null == body || TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "saveChatListItemWithoutAvatar() <<< pin is null!");
			return;
		}
		LastMessage chatListItem = (LastMessage) body;
		if(null == chatListItem || TextUtils.isEmpty(chatListItem.venderId)){
			Logger2.warn(TAG, "saveChatListItemWithoutAvatar() <<< body is null!");
			return;
		}
		if (isDBOpen()) {
			try {
				String sql = "INSERT INTO " + TABLE_CHAT_LIST
						+ "(user_pin, appId, time, venderId, venderName, sid, type, avatar, isShow) VALUES (?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql,
						new Object[] { pin,
									chatListItem.appId, chatListItem.time, chatListItem.venderId, chatListItem.venderName,
									chatListItem.sid, chatListItem.type, chatListItem.avatar, 1
						});
			} catch (Exception e) {
				Logger2.error(TAG, " saveChatListItemWithoutAvatar(), Exception:," + chatListItem, e);
			}
		}
		Logger2.debug(TAG, " saveChatListItemWithoutAvatar() <<<");
	}

	/**
	 * @Title updateChatListItemAvatar
	 * @Description 更新聊天列表中该商家会话的头像
	 * @param pin
	 * @param venderId
	 * @param avatar
	 */
	public synchronized void updateChatListItemAvatar(String pin, String venderId,
											   String avatar) {
		Logger2.debug(TAG, "updateChatListItemAvatar() >>>");
		// All three arguments must be non-empty, so this method cannot set an avatar to an empty
		// value.
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId) || TextUtils.isEmpty(avatar)) {
			Logger2.warn(TAG, "updateChatListItemAvatar() <<< pin or entity is null !");
			return;
		}
		if (isDBOpen()) {
			try {
				// Matches rows for the pair whether hidden or not; when no row exists nothing
				// changes and no row is created.
				String sql = "UPDATE " + TABLE_CHAT_LIST	+ " SET avatar=? where user_pin=? and venderId=? ";
				db.execSQL(sql, new Object[] { avatar, pin, venderId });
			} catch (Exception e) {
				Logger2.warn(TAG, "updateChatListItemAvatar(), Exception:," + e);
			}
		}
		Logger2.debug(TAG, " updateChatListItemAvatar() <<<");
	}

	/**
	 * Refreshes descriptive fields without touching time or avatar, so the row keeps its place in
	 * the time-ordered list.
	 */
	private void updateChatListItemWithOutTime(String pin, Object body) {
		Logger2.debug(TAG, " updateChatListItemWithOutTime() >>>");
		if (TextUtils.isEmpty(pin) || null == body) {
			Logger2.warn(TAG, "updateChatListItemWithOutTime() <<< pin or entity is null !");
			return;
		}
		LastMessage chatListItem = (LastMessage) body;
		if(null == chatListItem || TextUtils.isEmpty(chatListItem.venderId)){
			Logger2.warn(TAG, "updateChatListItemWithOutTime() <<< body is null!");
			return;
		}

		if (isDBOpen()) {
			try {
				String sql = "UPDATE "
						+ TABLE_CHAT_LIST
						+ " SET appId=?,  venderName=?, sid=?, type=? WHERE user_pin=? AND venderId=? ";
				db.execSQL(sql, new Object[] { chatListItem.appId, chatListItem.venderName, chatListItem.sid, chatListItem.type,	pin, chatListItem.venderId });
			} catch (Exception e) {
				Logger2.error(TAG, "updateChatListItemWithOutTime(), >>><<< Exception:," + chatListItem, e);
			}
		}
		Logger2.debug(TAG, " updateChatListItemWithOutTime() <<<");
	}

	/**
	 * Overwrites appId, time, venderName, sid, type and avatar from the body, so a null field in
	 * the body writes NULL over the stored value.
	 */
	private void updateChatListItemAllWords(String pin, Object body) {
		Logger2.debug(TAG, " updateChatListItemAllWords() >>>");
		if (TextUtils.isEmpty(pin) || null == body) {
			Logger2.warn(TAG, "updateChatListItemAllWords() <<< pin or entity is null !");
			return;
		}
		LastMessage chatListItem = (LastMessage) body;
		if(null == chatListItem || TextUtils.isEmpty(chatListItem.venderId)){
			Logger2.warn(TAG, "updateChatListItemAllWords() <<< body is null!");
			return;
		}

		if (isDBOpen()) {
			try {
				String sql = "UPDATE "
						+ TABLE_CHAT_LIST
						+ " SET appId=?, time=?, venderName=?, sid=?, type=?, avatar=? WHERE user_pin=? AND venderId=? ";
				db.execSQL(sql, new Object[] { chatListItem.appId, chatListItem.time, chatListItem.venderName, chatListItem.sid, chatListItem.type, chatListItem.avatar,
						pin, chatListItem.venderId });
			} catch (Exception e) {
				Logger2.error(TAG, "updateChatListItemAllWords(), >>><<< Exception:," + chatListItem, e);
			}
		}
		Logger2.debug(TAG, " updateChatListItemAllWords() <<<");
	}

	/**
	 * @Title updateChatListItemWithoutAvatar
	 * @Description 更新聊天列表中该商家会话的时间
	 * @param pin
	 * @param body
	 */
	private synchronized void updateChatListItemWithoutAvatar(String pin, Object body) {
		Logger2.debug(TAG, "----- updateChatListItemWithoutAvatar() >>>");
		if (TextUtils.isEmpty(pin) || null == body) {
			Logger2.warn(TAG, "updateChatListItemWithoutAvatar() <<< pin or entity is null !");
			return;
		}
		LastMessage chatListItem = (LastMessage) body;
		if(null == chatListItem || TextUtils.isEmpty(chatListItem.venderId)){
			Logger2.warn(TAG, "updateChatListItemWithoutAvatar() <<< body is null!");
			return;
		}
		if (isDBOpen()) {
			try {
				// Only time changes, which moves the row within findChatListAll's ordering; isShow
				// is not reset, so a hidden row stays hidden.
				String sql = "UPDATE " + TABLE_CHAT_LIST + " SET time=? where user_pin=? and venderId=? ";
				db.execSQL(sql, new Object[] { chatListItem.time, pin, chatListItem.venderId });
			} catch (Exception e) {
				Logger2.error(TAG, " updateChatListItemWithoutAvatar(), Exception:," + chatListItem, e);
			}
		}
		Logger2.debug(TAG, " updateChatListItemWithoutAvatar() <<<");
	}

	/**
	 * @Title updateChatListItemIsShow
	 * @Description 更新聊天列表中该商家会话的isShow状态
	 * @param pin
	 * @param venderId
	 * @param isShow
	 */
	public synchronized void updateChatListItemIsShow(String pin,
			String venderId, int isShow) {
		Logger2.debug(TAG, " updateChatListItemIsShow() >>>");
		Logger2.debug(TAG, " updateChatListItemIsShow(), pin: " + pin
				+ ", venderId:" + venderId + ", isShow:" + isShow + " ");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) {
			Logger2.warn(TAG, "updateChatListItemIsShow() <<< pin is null!");
			return;
		}

		if (isDBOpen()) {
			try {
				// isShow is concatenated as an int, so any value is accepted; only 1 makes the row
				// visible to findChatListItem and findChatListAll, so 2 hides it just as 0 does.
				String sql = "UPDATE " + TABLE_CHAT_LIST + " SET isShow = "
						+ isShow + " WHERE user_pin=? and venderId=? ";
				db.execSQL(sql, new String[] { pin, venderId });
			} catch (Exception e) {
				Logger2.error(TAG, " updateChatListItemIsShow() >>><<<, Exception:", e);
			}
		}
		Logger2.debug(TAG, " updateChatListItemIsShow() <<<");
	}

	/**
	 * Hides rather than deletes: every row of the pin gets isShow 0 and stays in the table, so
	 * isHasChatListItem still finds it and a later replace updates it without showing it again.
	 * Returns the number of rows changed, 0 when the pin has none, and -1 for an empty pin, a
	 * closed database or an error.
	 */
	public int deleteChatList(String pin) {
		int index = -1;
		Logger2.debug(TAG, " deleteChatList() >>>");
		if (TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "deleteChatList() <<< pin is null!");
			return index;
		}
		if (isDBOpen()) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("isShow", 0);
				index = db.update(TABLE_CHAT_LIST, cv, "user_pin=?",
						new String[] { pin });
			} catch (Exception e) {
				Logger2.error(TAG, " deleteChatList(), >>><<< Exception:,", e);
				return index;
			}
		}
		Logger2.debug(TAG, " deleteChatList() <<<");
		return index;
	}

	/**
	 * @Title isHasChatListItem
	 * @Description 判断是否有聊天列表的该商家会话信息
	 * @param pin
	 *            当前用户
	 * @param venderId
	 */
	public boolean isHasChatListItem(String pin, String venderId) {
		boolean isHasChatListItem = false;
		Logger2.debug(TAG, " isHasChatListItem() >>>");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) {
			Logger2.warn(TAG, "isHasChatListItem() <<< pin or entity is null !");
			return false;
		}
		Cursor cursor = null;
		if (isDBOpen()) {
			try {
				String sql = "SELECT * FROM " + TABLE_CHAT_LIST
						+ " WHERE user_pin=? AND venderId=?";
				cursor = db.rawQuery(sql, new String[] { pin, venderId });
				if (null != cursor && cursor.getCount() > 0) {
					isHasChatListItem = true;
				}
			} catch (Exception e) {
				Logger2.error(TAG, " isHasChatListItem(), >>><<< Exception: ", e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		Logger2.debug(TAG, " isHasChatListItem() <<<");
		return isHasChatListItem;
	}

	/**
	 * @Title findChatListItem
	 * @Description 根据用户pin和商家ID查询显示中的聊天列表会话信息
	 * @param pin
	 * @param venderId
	 * @return LastMessage，未找到时为null
	 */
	public Object findChatListItem(String pin, String venderId) {
		LastMessage chatListItem = null;
		Logger2.debug(TAG, " findChatListItem() >>>, pin:" + pin);
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) {
			Logger2.warn(TAG, "findChatListItem() <<< pin is null!");
			return chatListItem;
		}
		if (isDBOpen()) {
			Cursor cursor = null;
			try {
				// Only visible rows are read, so isShow on the result is always true; with no
				// match the method returns null.
				String sql = "SELECT * FROM " + TABLE_CHAT_LIST + " WHERE user_pin=? and venderId=? and isShow=1 ";
				cursor = db.rawQuery(sql, new String[] { pin, venderId });
				if (null != cursor) {
					Logger2.debug(TAG, " findChatListItem(), >>><<< cursor.getCount():"
										+ cursor.getCount() + " ");
					// moveToLast picks the final row the cursor returns when several rows share
					// the pair.
					if (cursor.moveToLast()) {
						chatListItem = new LastMessage();
						chatListItem.appId = cursor.getString(cursor
								.getColumnIndex("appId"));
						chatListItem.time = cursor.getLong(cursor
								.getColumnIndex("time"));
						chatListItem.venderId = cursor.getString(cursor
								.getColumnIndex("venderId"));
						chatListItem.venderName = cursor.getString(cursor
								.getColumnIndex("venderName"));
						chatListItem.sid = cursor.getString(cursor
								.getColumnIndex("sid"));
						chatListItem.type = cursor.getInt(cursor.getColumnIndex("type"));

						chatListItem.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
						if (1 == cursor.getInt(cursor.getColumnIndex("isShow"))) {
							chatListItem.isShow = true;
						} else {
							chatListItem.isShow = false;
						}
						Logger2.debug( TAG, " findChatListItem(), >>><<< findItem:  "
								+ chatListItem.toString() + " ");
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG," findChatListItem(), >>><<< Exception:: ", e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		Logger2.debug(TAG, " findChatListItem() <<<");
		return chatListItem;
	}

	/**
	 * Unlike findChatListItem, this ignores isShow, so the name is still found after
	 * deleteChatList; it returns null when no row matches or the stored name is NULL.
	 */
	public String findChatListItemWaiterVendorName(String pin, String venderId) {
		String vendorName = null;
		Logger2.debug(TAG, " findChatListItemWaiterVendorName() >>>, pin:" + pin);
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) {
			Logger2.warn(TAG, "findChatListItemWaiterVendorName() <<< pin is null!");
			return vendorName;
		}
		if (isDBOpen()) {
			Cursor cursor = null;
			try {
				String sql = "SELECT venderName FROM " + TABLE_CHAT_LIST + " WHERE user_pin=? AND venderId=? ";
				cursor = db.rawQuery(sql, new String[]{pin, venderId});
				if (null != cursor) {
					if (cursor.moveToLast()) {
						vendorName = cursor.getString(cursor.getColumnIndex("venderName"));
						Logger2.debug(TAG, " findChatListItemWaiterVendorName(), >>><<< " + vendorName + " ");
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, " findChatListItemWaiterVendorName(), >>><<< exception: ", e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		Logger2.debug(TAG, " findChatListItemWaiterVendorName() <<<");
		return vendorName;
	}

	/**
	 * Returns a new list, never null: the pin's visible rows, newest time first. On a query error
	 * the rows read before it are kept and returned.
	 */
	public ArrayList<Object> findChatListAll(String pin) {
		Logger2.debug(TAG, " findChatListAll() >>>, pin:" + pin);
		ArrayList<Object> chatList = new ArrayList<Object>();
		if (TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "findChatListAll() <<<  pin is null! ");
			return chatList;
		}
		if (isDBOpen()) {
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM " + TABLE_CHAT_LIST
						+ " WHERE user_pin=? AND isShow=1 ORDER BY time DESC";
				cursor = db.rawQuery(sql, new String[] { pin });
				if (null != cursor && cursor.getCount() > 0) {
					Logger2.debug(TAG, " findChatListAll(), >>><<< cursor.getCount():"
										+ cursor.getCount() + " ");
					while (cursor.moveToNext()) {
						LastMessage chatListItem = new LastMessage();
						chatListItem.appId = cursor.getString(cursor
								.getColumnIndex("appId"));
						chatListItem.time = cursor.getLong(cursor
								.getColumnIndex("time"));
						chatListItem.venderId = cursor.getString(cursor
								.getColumnIndex("venderId"));
						chatListItem.venderName = cursor.getString(cursor
								.getColumnIndex("venderName"));

						chatListItem.sid = cursor.getString(cursor
								.getColumnIndex("sid"));
						chatListItem.type = cursor.getInt(cursor.getColumnIndex("type"));
						chatListItem.avatar = cursor.getString(cursor.getColumnIndex("avatar"));

						if (1 == cursor.getInt(cursor.getColumnIndex("isShow"))) {
							chatListItem.isShow = true;
						} else {
							chatListItem.isShow = false;
						}
						Logger2.debug(TAG, " findChatListAll(), >>><<< body: "
								+ chatListItem.toString() + " ");
						// Rows with an empty venderId are left out but still logged above, so the
						// logged cursor count can exceed the list size.
						if(!TextUtils.isEmpty(chatListItem.venderId)) {
							chatList.add(chatListItem);
						}
					}
				}
			} catch (Exception e) {
				Logger2.error( TAG, " findChatListAll(), >>><<< Exception:  ", e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		Logger2.debug(TAG, " findChatListAll() <<<");
		return chatList;
	}

}
