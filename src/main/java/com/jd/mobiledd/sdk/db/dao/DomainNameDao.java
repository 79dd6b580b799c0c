/*
 * Stores, per user pin, which domains have been recorded and whether each uses HTTPS, in an
 * SQLCipher table reached through one shared DAO instance. getInst builds that instance from
 * DBHelper's database, and clearInstance drops it so the next getInst reads the database again.
 * updateDomainNames is the write path: inside one transaction it looks up each Web by pin, HTTPS
 * flag and domain and sends it to an insert or an update. The findDomainNameAll overloads and
 * isHasDomainName read rows back. Every method checks isDBOpen first, logs and swallows SQL
 * exceptions, and returns a default value instead of throwing.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.http.protocol.Web;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 保存DomainName
 */
public class DomainNameDao {
	private static final String TAG = DomainNameDao.class.getName();
	private static final String TABLE_DOMAIN_NAME = "_DOMAIN_NAME_";

	public static DomainNameDao inst;
	/**
	 * Set only in the constructor, so a database opened or replaced later in DBHelper is seen only
	 * after clearInstance and a fresh getInst.
	 */
	private SQLiteDatabase db;

	DomainNameDao() {
		db = DBHelper.getInst().getDb();
	}

	/** create table */
	public static void createDomainNameTable(SQLiteDatabase db) {
		// Does nothing when db is null or closed; IF NOT EXISTS lets this run on every open
		// without failing on an existing table.
		if (null != db && db.isOpen()) {
			String sql = "CREATE table IF NOT EXISTS " + TABLE_DOMAIN_NAME + " (_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"

					+ "user_pin TEXT, "

					+ "domain TEXT, isHttps INTEGER DEFAULT 0, aid TEXT, "
					+ "date TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2"
					+ " TEXT, RESERVED_WORD3 TEXT" + ")";

			db.execSQL(sql);
		}
	}

	public static void clearInstance() {
		if (null != inst) {
			inst = null;
		}
	}

	/**
	 * The method is already synchronized on the class, so the inner check and lock repeat that
	 * guard; the first call creates the DAO and later calls return the same one until
	 * clearInstance.
	 */
	public static synchronized DomainNameDao getInst() {
		if (null == inst) {
			synchronized (DomainNameDao.class) {
				if (null == inst) {
					inst = new DomainNameDao();
				}
			}
		}

		return inst;
	}

	private boolean isDBOpen() {
		boolean isOpen;

		if (null != db && db.isOpen()) {
			isOpen = true;
		} else {
			isOpen = false;
			Logger2.warn(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
		}

		return isOpen;
	}

	/**
	 * 查询某用户是否已保存该域名
	 * 
	 * @param pin
	 *            登录用户ID
	 * @param w
	 *            根据用户ID和是否https判断
	 * @return boolean
	 */
	private boolean isHasDomainName(String pin, Web w) {
		// A row matches only on all three of pin, HTTPS flag and domain, so the same domain stored
		// once with HTTPS and once without is two separate rows.
		Logger2.debug(TAG, "isHasDomainName() >>>");

		boolean flag = false;
		Cursor cursor = null;

		if (!TextUtils.isEmpty(pin) && null != w) {
			if (isDBOpen()) {
				try {
					String sql = "SELECT * FROM " + TABLE_DOMAIN_NAME + " WHERE user_pin=? AND "
							+ "isHttps=? AND domain=?";

					// The flag is bound as the text 1 or 0 to compare with the INTEGER isHttps
					// column; an empty pin, a null Web, a closed database or a query error all
					// leave the result false.
					cursor = db.rawQuery(sql, new String[] { pin, w.mIsHttps ? "1" : "0", w.mDomain });

					if (null != cursor && cursor.getCount() > 0) {
						flag = true;
					}
				} catch (Exception e) {
					Logger2.error(TAG, "isHasDomainName(String pin, Web entity), Exception:", e);
				} finally {
					if (null != cursor && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}

			Logger2.debug(TAG, "isHasDomainName() <<<");
		} else {
			Logger2.warn(TAG, "isHasDomainName() >>><<< pin or entity is null !");
		}

		return flag;
	}

	private void saveDomainName(String pin, Web w) {
		Logger2.debug(TAG, "saveDomainName(" + pin + ", " + w + ") >>>");

		if (!TextUtils.isEmpty(pin) && null != w) {
			if (isDBOpen()) {
				try {
					String sql = "INSERT INTO " + TABLE_DOMAIN_NAME + "(user_pin,isHttps"
							+ ",domain) VALUES (?,?,?)";

					// Only user_pin, isHttps and domain are filled; aid, date and the reserved
					// columns stay NULL for rows made here.
					db.execSQL(sql, new Object[] { pin, w.mIsHttps, w.mDomain });
				} catch (Exception e) {
					Logger2.error(TAG, "saveDomainName() >>><<<, DomainName =" + w, e);
				}
			}

			Logger2.debug(TAG, "saveDomainName() <<<");
		} else {
			Logger2.warn(TAG, "saveDomainName() >>><<< pin or entity is null !");
		}
	}

	private void updateDomainName(String pin, Web w) {
		Logger2.debug(TAG, "updateDomainName(" + pin + ", " + w + ") >>>");

		if (!TextUtils.isEmpty(pin) && null != w) {
			if (isDBOpen()) {
				try {
					String sql = String.format("UPDATE " + TABLE_DOMAIN_NAME + " SET %s, "
							+ "WHERE user_pin=? AND isHttps=? AND domain=?");

					db.execSQL(sql, new Object[] { pin, w.mIsHttps, w.mDomain });
				} catch (Exception e) {
					Logger2.error(TAG, "updateDomainName() >>><<<, Web =" + w, e);
				}
			}

			Logger2.debug(TAG, "updateDomainName() <<<");
		} else {
			Logger2.warn(TAG, "updateDomainName() >>><<< pin or entity is null !");
		}
	}

	/**
	 * Removes every domain row of this user in one statement; an empty pin returns before the
	 * database is touched.
	 */
	public synchronized void deleteDomainName(String pin) {
		Logger2.debug(TAG, "deleteDomainName() >>>");

		if (TextUtils.isEmpty(pin)) {
			Logger2.debug(TAG, "deleteDomainName() <<< pin is null");
			return;
		}

		if (isDBOpen()) {
			try {
				String sql = "DELETE FROM " + TABLE_DOMAIN_NAME + " WHERE user_pin=?";
				db.execSQL(sql, new Object[] { pin });
			} catch (Exception e) {
				Logger2.error(TAG, "deleteDomainName() >>><<< pin=" + pin, e);
			}
		}

		Logger2.debug(TAG, "deleteDomainName() <<<");

	}

	/**
	 * 查询所有的DomainName
	 *
	 * @return 如果有results,有Web的list;如果无records或错误,null
	 */
	public ArrayList<Web> findDomainNameAll() {
		Logger2.debug(TAG, "findDomainNameAll() >>>");

		// Stays null when the database is closed or the query throws before the list is made; a
		// query with no rows gives an empty list, and an error while iterating returns the rows
		// read so far.
		ArrayList<Web> list = null;
		Cursor cursor = null;

		if (isDBOpen()) {
			try {
				String sql = "SELECT isHttps,domain FROM " + TABLE_DOMAIN_NAME + " ORDER BY "
						+ "_id";

				cursor = db.rawQuery(sql, null);
				// 如果有results
				if (cursor != null) {
					list = new ArrayList<Web>();

					// 每个record(行)
					while (cursor.moveToNext()) {
						Web entity = new Web();
						// Columns are read by position, 0 for isHttps and 1 for domain, matching
						// the SELECT order; any nonzero value reads as HTTPS.
						entity.mIsHttps = cursor.getInt(0) != 0;
						entity.mDomain = cursor.getString(1);
						list.add(entity);
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, "findDomainNameAll() >>><<< Exception: ", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		Logger2.debug(TAG, "findDomainNameAll() <<<");

		return list;
	}

	/**
	 * 查询某用户所有的domainname
	 * 
	 * @param pin 用户ID
	 *
	 * @return 如果有results,有DomainName的list;如果无records或错误,null
	 */
	public ArrayList<Web> findDomainNameAll(String pin) {
		Logger2.debug(TAG, "findDomainNameAll() >>>");

		// An empty pin is only logged, and the query still runs with it bound as user_pin.
		if (TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "pin is null !");
		}

		ArrayList<Web> list = null;
		Cursor cursor = null;

		if (isDBOpen()) {
			try {
				String sql = "SELECT isHttps,domain FROM " + TABLE_DOMAIN_NAME + " WHERE "
						+ "user_pin=?" + " ORDER BY _id";

				cursor = db.rawQuery(sql, new String[] { pin });
				// 如果有results
				if (cursor != null) {
					list = new ArrayList<Web>();

					// 每个record(行)
					while (cursor.moveToNext()) {
						Web entity = new Web();
						entity.mIsHttps = cursor.getInt(0) != 0;
						entity.mDomain = cursor.getString(1);
						list.add(entity);
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, "findDomainNameAll() >>><<<< pin=" + pin, e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		Logger2.debug(TAG, "findDomainNameAll() <<<");

		return list;
	}

	/**
	 * 查询某用户是否已保存域名
	 * 
	 * @param pin
	 * @return boolean
	 */
	public boolean isHasDomainName(String pin) {
		Logger2.debug(TAG, "isHasDomainName(), pin: >>>" + pin);

		boolean flag = false;

		if (TextUtils.isEmpty(pin)) {
			Logger2.warn(TAG, "pin is null !");
		} else {
			Cursor cursor = null;

			if (isDBOpen()) {
				try {
					// Any row for the pin counts, whatever its domain or HTTPS flag, so this is
					// true after one saved domain and false again after deleteDomainName(pin).
					String sql = "SELECT * FROM " + TABLE_DOMAIN_NAME + " WHERE user_pin=? ";

					cursor = db.rawQuery(sql, new String[] { pin });

					if (null != cursor && cursor.getCount() > 0) {
						flag = true;
					}
				} catch (Exception e) {
					Logger2.error(TAG, "isHasDomainName(String pin)", e);
				} finally {
					if (null != cursor && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}

			Logger2.debug(TAG, "isHasDomainName() <<<");
		}

		return flag;
	}

	/**
	 * 保存或更新list<Web>
	 *
	 * @param entities
	 *            Web的list
	 */
	public void updateDomainNames(String pin, CopyOnWriteArrayList<Web> entities) {
		Logger2.debug(TAG, "updateDomainNames() >>>");

		if (!TextUtils.isEmpty(pin) && null != entities) {
			// 只有开始了事务才结束事务
			boolean transactionStarted = false;
			try {
				if (!entities.isEmpty()) {
					if (isDBOpen()) {
						// Every existence check and write in the loop runs inside this one
						// transaction. For example, with entities [a.com over HTTPS, b.com] and
						// only a.com over HTTPS already stored for the pin, a.com goes to
						// updateDomainName and b.com goes to saveDomainName.
						db.beginTransaction();
						transactionStarted = true;

						for (Web entity : entities) {
							boolean isExist = isHasDomainName(pin, entity);

							if (!isExist) {
								saveDomainName(pin, entity);
							} else {
								updateDomainName(pin, entity);
							}
						}

						// Reached only when no exception escapes the loop; the helpers catch their
						// own SQL errors, so one failed write does not stop the commit.
						db.setTransactionSuccessful();
					}
				}
			} catch (Exception e) {
				Logger2.error(TAG, "updateDomainNames() >>><<< Exception:", e);
			} finally {
				if (null != db && transactionStarted) {
					db.endTransaction();
				}
			}

			Logger2.debug(TAG, "updateDomainNames() <<<");
		} else {
			Logger2.debug(TAG, "updateDomainNames() <<< pin or entity is null!");
		}
	}
}
