/*
 * Stores the signed-in account's pin, aid, host and port in an encrypted SQLCipher table. It does
 * this through a lazily created singleton that takes its database handle from DBHelper when it is
 * first built. createUserTable must run on a database before the instance methods find a table to
 * use. saveUser clears the table before inserting, so rows written through it leave at most one
 * record, which findUser reads back as a User or as null. The update methods change rows only
 * after hasUser reports data, and every operation logs and swallows SQL exceptions instead of
 * throwing.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.bean.User;
import com.jd.mobiledd.sdk.utils.Logger2;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库User表相关操作
  */
public class UserDao {
    private static final String	TAG	= UserDao.class.getName();
    
    private static final String	TABLE_USER = "_USER_";
    
    /**
     * Holds the shared instance; clearInstance resets it, so the next getInst builds a new one and
     * fetches the database handle again.
     */
    public static UserDao inst;

    /**
     * Taken once in the constructor; if DBHelper later hands out a different database, this
     * instance keeps the old handle until clearInstance and getInst rebuild it.
     */
    private SQLiteDatabase db;

    UserDao() {
    	db = DBHelper.getInst().getDb();
    }

    public static void clearInstance() {
    	inst = null;
    }

    /**
     * 创建用户信息表
     */
    public static void createUserTable(SQLiteDatabase db) {
        // A closed or missing database is skipped silently, so callers get no signal that the
        // table was not created.
        if (db == null || !db.isOpen()) {
            return;
        }
        // Columns other than pin, aid, host and port are declared here but are not read or written
        // by this class.
        String	sql	= "CREATE table IF NOT EXISTS "	 + TABLE_USER
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_pin TEXT, "
				+ "user_pwd TEXT, "
				+ "user_status TEXT, "
				+ "user_aid TEXT, "
				+ "host TEXT, "
				+ "port INTEGER, "
				+ "domain INTEGER, "
				+ "RESERVED_WORD1 TEXT, "
				+ "RESERVED_WORD2 TEXT, "
				+ "RESERVED_WORD3 TEXT)";
        db.execSQL(sql);
    }

    /**
     * 获取实例对象
     * 并初始化参数
     */
    public static synchronized UserDao getInst() {
        if (inst == null) {
            synchronized (UserDao.class) {
                if (inst == null) {
                    inst = new UserDao();
                }
            }
        }
        return inst;
    }

    /**
     * 判断db是否可用
     */
    private boolean isDBOpen() {
        if (db == null || !db.isOpen()) {
            Logger2.w(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取用户的信息
     */
    public synchronized User findUser() {
        Logger2.d(TAG, "findUser() >>>");
        User	user	= null;
        // There is no WHERE or ORDER BY, so with several rows the first one the cursor returns
        // wins; that is the only row when saveUser wrote it.
        String sql = "SELECT user_pin,user_aid,host,port FROM " + TABLE_USER;

        if (isDBOpen()) {
            Cursor	cursor	= null;
            try {
                cursor = db.rawQuery(sql, null);
                // An empty table or a null cursor leaves user null, which is also the result when
                // the database is closed or the query fails.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    user = new User();
                    user.userPin = cursor.getString(0);
                    user.aid = cursor.getString(1);
                    user.host = cursor.getString(2);
                    // A NULL port column reads back as 0 through getInt.
                    user.port = cursor.getInt(3);
                }
            } catch (Exception ex) {
                Logger2.e(TAG, "findUser() >>><<< 获取自动重连信息失败", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Logger2.d(TAG, "findUser() <<<");
        return user;
    }

    /**
     * 从db中删除用户信息
     */
    public synchronized void deleteUser() {
        Logger2.d(TAG, "deleteUser() >>>");

        if (isDBOpen()) {
            try {
                 Logger2.d(TAG, "deleteUser() >>><<< 清空User信息");
                String	sql	= "DELETE FROM "	 + TABLE_USER;
                db.execSQL(sql);
            } catch (Exception ex) {
                Logger2.e(TAG, "deleteUser() >>><<< Exception:", ex);
            }
        }
        Logger2.d(TAG, "deleteUser() <<<");
    }

    /**
     * 判断表_USER_中是否有数据
     * @return
     *         true：表中有数据
     *         false：表中无数据
     */
    public boolean hasUser() {
        Logger2.d(TAG, "hasUser() >>>");
        boolean	result	= false;
        if (isDBOpen()) {
            Cursor	cursor	= null;
            try {
                String	sql	= "SELECT _id FROM "	 + TABLE_USER;
                cursor = db.rawQuery(sql, null);
                // Only the row count matters: one saved record gives getCount 1 and true, and an
                // empty table gives false.
                result = (cursor != null && cursor.getCount() > 0);
            } catch (Exception ex) {
                Logger2.e(TAG, "hasUser() >>><<<, Exception:", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Logger2.d(TAG, "hasUser() <<<");
        return result;
    }

    /**
     * 在db中保存用户信息
     */
    public synchronized void saveUser(User userInfo) {
        Logger2.d(TAG, "saveUser() >>>");
        if (userInfo == null) {
            Logger2.w(TAG, "saveUser() <<< userInfo is null !");
            return;
        }

        if (isDBOpen()) {
            try {
                // Clearing first keeps the table at one record. deleteUser catches its own
                // exceptions, so a failed delete still lets the insert run. Both methods are
                // synchronized on this instance, so the nested call reenters the lock already
                // held.
                deleteUser();
                String	sql	= "INSERT INTO " + TABLE_USER + "(user_pin,user_aid,host,port) VALUES (?,?,?,?)";
                db.execSQL(sql, new Object[]{userInfo.userPin, userInfo.aid, userInfo.host, userInfo.port});
            } catch (Exception ex) {
                Logger2.e(TAG, "saveUser() , >>><<< UserInfo=" + userInfo, ex);
            }
        }
        Logger2.d(TAG, "saveUser() <<<");
    }

    /**
     * 根据pin更新aid
     */
    public synchronized void updateUserAid(String pin, String aid) {
        Logger2.d(TAG, "updateUserAid() >>>");
        if(TextUtils.isEmpty(pin)){
			Logger2.d(TAG, "updateUserAid() <<< pin is null");
			return;
		}

        // hasUser runs its own query first, so an empty table means nothing is updated; a pin with
        // no matching row also changes nothing.
        if (hasUser() && isDBOpen()) {
            try {
                // aid is bound as given, without the emptiness check applied to pin.
                String	sql	= "UPDATE " + TABLE_USER + " SET user_aid=? WHERE user_pin=?";
                db.execSQL(sql, new Object[]{aid, pin});
            } catch (Exception ex) {
                Logger2.e(TAG, "updateUserAid() >>><<< , Exception:", ex);
            }
        }
        Logger2.d(TAG, "updateUserAid() <<< ");
    }
    
    /**
     * 更新所有用户记录的pin
     */
    public synchronized void updateUserPin(String pin) {
        Logger2.d(TAG, "updateUser() >>>");
        if (TextUtils.isEmpty(pin)) {
            Logger2.w(TAG, "updateUser() <<< pin or aid is null!");
            return;
        }

        if (hasUser() && isDBOpen()) {
            try {
                // There is no WHERE clause, so every row gets the new pin; with one saved record,
                // that row is the current account.
                String	sql	= "UPDATE " + TABLE_USER +
                        " SET user_pin=?";
                db.execSQL(sql, new Object[]{pin});
            } catch (Exception ex) {
                Logger2.e(TAG, "updateUser() >>><<< ,Exception:", ex);
            }
        }
        Logger2.d(TAG, "updateUser() <<<");
    }
}
