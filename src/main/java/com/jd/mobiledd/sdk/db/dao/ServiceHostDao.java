/*
 * Stores, per user pin, the server host/port pairs the client has tried, with success and failure
 * counters and a last-touched date, in an encrypted SQLCipher table. The table is made by the
 * static createServiceHostTable; the singleton caches the database handle from DBHelper when it is
 * built, so clearInstance is needed before a later getInst picks up a new handle.
 * updateServiceHosts is the write path: in one transaction it checks each server by pin, host and
 * port, then either inserts a row with counters 1/0 or 0/1 or bumps one counter on the existing
 * row. The finders return rows in random order, for all pins or for one. The instance methods
 * check that the database is open and catch and log exceptions, so failures surface as null or
 * false results.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * @ClassName: ServiceHostDao
 * Server host data access object
 */
public class ServiceHostDao {

    /**
     * Holds the shared instance; null until the first getInst and again after clearInstance.
     */
    public static ServiceHostDao inst;

    private static final String TAG = ServiceHostDao.class.getName();

    /**
     * RESERVED_WORD1 to RESERVED_WORD3 are created in this table, but no method here reads or
     * writes them.
     */
    private static final String TABLE_SERVICE_HOST = "_SERVICE_HOST_";

    /**
     * Taken from DBHelper once, in the constructor; it keeps pointing at that handle for the life
     * of this instance.
     */
    private SQLiteDatabase db;

    /**
     * Does nothing when the handle is null or closed. The success and failure columns default to
     * 0, and the date column is TEXT filled with DateUtils2.getCurrentTime by the writers below.
     */
    public static void createServiceHostTable(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE table IF NOT EXISTS ").append(TABLE_SERVICE_HOST);
            sb.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append("user_pin TEXT, host TEXT, port INTEGER, success INTEGER DEFAULT 0, failure INTEGER DEFAULT 0, date TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
            db.execSQL(sb.toString());
        }
    }

    /**
     * The method is already synchronized on the class, so the inner synchronized block re-enters
     * the same lock and creation happens at most once per cleared instance.
     */
    public static synchronized ServiceHostDao getInst() {
        if (inst == null) {
            synchronized (ServiceHostDao.class) {
                if (inst == null) {
                    inst = new ServiceHostDao();
                }
            }
        }
        return inst;
    }

    /**
     * After this, the next getInst builds a new instance that reads the handle from DBHelper
     * again; callers still holding the old instance keep the old handle.
     */
    public static void clearInstance() {
        inst = null;
    }

    /**
     * Package-private, so code outside this package reaches the DAO through getInst.
     */
    ServiceHostDao() {
        this.db = DBHelper.getInst().getDb();
    }

    /**
     * Every query and write here goes through this check; a null or closed handle gives false plus
     * a log line.
     */
    private boolean isDBOpen() {
        boolean isOpen = true;
        if (db == null || !db.isOpen()) {
            Logger2.info(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
            isOpen = false;
        }
        return isOpen;
    }

    /**
     * 判断是否有host.
     *
     * @param pin
     * @param entity
     * @return
     */
    private boolean isHasServiceHost(String pin, EntityServerInfo entity) {
        Logger2.debug(TAG, "isHasServiceHost() >>>");
        boolean isHas = false;
        if (TextUtils.isEmpty(pin) || entity == null) {
            Logger2.info(TAG, "isHasServiceHost() <<< pin or entity is null !");
            return isHas;
        }
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT * ");
                sb.append(" FROM ").append(TABLE_SERVICE_HOST);
                sb.append(" WHERE user_pin=? AND host=? AND port=?");
                // The port is bound as text; because the port column has INTEGER affinity, SQLite
                // converts the text to a number before comparing, so "443" matches a stored 443.
                String[] args = new String[]{pin, entity.host, String.valueOf(entity.port)};
                cursor = db.rawQuery(sb.toString(), args);
                // Any count above zero counts as present, so two duplicate rows for the same
                // triple still give true.
                if (cursor != null && cursor.getCount() > 0)
                    isHas = true;
            } catch (Exception e) {
                Logger2.error(TAG, "isHasServiceHost() >>><<< Exception:", e);
            } finally {
                // Closing in finally releases the cursor on every path, including after rawQuery
                // throws.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        Logger2.info(TAG, "isHasServiceHost() <<< pin or entity is null !");
        return isHas;
    }

    /**
     * 保存一个EntityServerInfo.
     *
     * @param pin
     * @param entity
     */
    private void saveServiceHost(String pin, EntityServerInfo entity) {
        Logger2.debug(TAG, "saveServiceHost() >>>");
        if (TextUtils.isEmpty(pin) || entity == null) {
            Logger2.info(TAG, "saveServiceHost() <<< pin or entity is null !");
            return;
        }
        try {
            if (isDBOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append(TABLE_SERVICE_HOST).append("(user_pin,host,port,success,failure,date)");
                sb.append(" VALUES (?,?,?,?,?,?)");
                String date = DateUtils2.getCurrentTime();
                Object args[] = new Object[]{pin, entity.host, entity.port, entity.success, entity.failure, date};
                db.execSQL(sb.toString(), args);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "saveServiceHost() >>><<< ServerEntity=" + entity, e);
        } finally {
            Logger2.info(TAG, "saveServiceHost() <<<");
        }
    }

    /**
     * @param pin
     * @param entity
     * @param succ
     */
    private void updateServiceHost(String pin, EntityServerInfo entity, boolean succ) {
        Logger2.debug(TAG, "updateServiceHost() >>>");
        if (TextUtils.isEmpty(pin) || entity == null) {
            Logger2.info(TAG, "updateServiceHost() >>><<< pin or entity is null !");
            return;
        }
        try {
            if (isDBOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("UPDATE ").append(TABLE_SERVICE_HOST).append(" SET");
                // Only the column name changes in the SQL text; the date and key values are still
                // bound as parameters.
                if (succ) {
                    sb.append(" success=success+1");
                } else {
                    sb.append(" failure=failure+1");
                }
                sb.append(",date=?");
                sb.append(" WHERE user_pin=? AND host=? AND port=?");
                String date = DateUtils2.getCurrentTime();
                Object[] args = new Object[]{date, pin, entity.host, entity.port};
                db.execSQL(sb.toString(), args);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "updateServiceHost() >>><<< ,ServerEntity=" + entity, e);
        } finally {
            Logger2.info(TAG, "updateServiceHost() <<< ");
        }
    }

    /**
     * 清空pin.host所有记录.
     *
     * @param pin
     */
    public synchronized void deleteServiceHostAll(String pin) {
        Logger2.debug(TAG, "deleteServiceHostAll() >>>");
        if (TextUtils.isEmpty(pin)) {
            Logger2.debug(TAG, "deleteServiceHostAll() >>><<< pin is null !");
            return;
        }
        try {
            if (isDBOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE");
                sb.append(" FROM ").append(TABLE_SERVICE_HOST);
                sb.append(" WHERE user_pin=?");
                Object[] args = new Object[]{pin};
                db.execSQL(sb.toString(), args);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "deleteServiceHostAll() >>><<< pin=" + pin, e);
        } finally {
            Logger2.debug(TAG, "deleteServiceHostAll() <<<");
        }
    }

    /**
     * Reads every row for every pin. An empty table gives an empty list; a closed database, or a
     * rawQuery that throws, gives null.
     */
    public ArrayList<EntityServerInfo> findServiceHostAll() {
        Logger2.debug(TAG, "findServiceHostAll() >>>");
        ArrayList<EntityServerInfo> list = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT");
                sb.append(" host,port,success,failure,date");
                sb.append(" FROM ").append(TABLE_SERVICE_HOST);
                // RANDOM() reshuffles on each call, so the same rows can come back in a different
                // order each time.
                sb.append(" ORDER BY RANDOM()");
                cursor = db.rawQuery(sb.toString(), null);
                if (cursor != null) {
                    list = new ArrayList<EntityServerInfo>();
                    while (cursor.moveToNext()) {
                        EntityServerInfo entity = new EntityServerInfo();
                        // The indexes follow the SELECT list host, port, success, failure, date;
                        // the stored date ends up in entity.time.
                        entity.host = cursor.getString(0);
                        entity.port = cursor.getInt(1);
                        entity.success = cursor.getInt(2);
                        entity.failure = cursor.getInt(3);
                        entity.time = cursor.getString(4);
                        list.add(entity);
                    }
                }
            } catch (Exception e) {
                Logger2.error(TAG, "findServiceHostAll() >>><<< Exception: ", e);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        Logger2.debug(TAG, "findServiceHostAll() <<<");
        return list;
    }

    /**
     * 查询所有可用的host.
     *
     * @param pin
     */
    public ArrayList<EntityServerInfo> findServiceHosts(String pin) {
        Logger2.debug(TAG, "findServiceHosts() >>>");
        if (TextUtils.isEmpty(pin)) {
            Logger2.info(TAG, "findServiceHosts() <<< pin is null !");
        }
        ArrayList<EntityServerInfo> list = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT");
                sb.append(" host,port,success,failure,date");
                sb.append(" FROM ").append(TABLE_SERVICE_HOST);
                sb.append(" WHERE user_pin=?");
                sb.append(" ORDER BY RANDOM()");
                String[] args = new String[]{pin};
                cursor = db.rawQuery(sb.toString(), args);
                if (cursor != null) {
                    list = new ArrayList<EntityServerInfo>();
                    while (cursor.moveToNext()) {
                        EntityServerInfo entity = new EntityServerInfo();
                        entity.host = cursor.getString(0);
                        entity.port = cursor.getInt(1);
                        entity.success = cursor.getInt(2);
                        entity.failure = cursor.getInt(3);
                        entity.time = cursor.getString(4);
                        list.add(entity);
                    }
                }
            } catch (Exception e) {
                Logger2.error(TAG, "findServiceHosts() >>><<< pin=" + pin, e);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        Logger2.info(TAG, "findServiceHosts() <<< ");
        return list;
    }

    /**
     * @param pin
     */
    public boolean isHasServiceHost(String pin) {
        Logger2.debug(TAG, "isHasServiceHost() >>>");
        boolean isHas = false;
        if (TextUtils.isEmpty(pin)) {
            Logger2.info(TAG, "isHasServiceHost() <<< pin is null !");
            return isHas;
        }
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT * ");
                sb.append(" FROM ").append(TABLE_SERVICE_HOST);
                sb.append(" WHERE user_pin=? ");
                String[] args = new String[]{pin};
                cursor = db.rawQuery(sb.toString(), args);
                if (cursor != null && cursor.getCount() > 0)
                    isHas = true;
            } catch (Exception e) {
                Logger2.error(TAG, "isHasServiceHost(String pin) >>><<< Exception:", e);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        Logger2.info(TAG, "isHasServiceHost() <<< ");
        return isHas;
    }

    /**
     * 批量更新host.
     **/
    public void updateServiceHosts(final String pin, final CopyOnWriteArrayList<EntityServerInfo> servers, boolean succ) {
        Logger2.debug(TAG, "updateServiceHosts(" + pin + ", " + succ + ") >>>");
        if (TextUtils.isEmpty(pin) || servers == null) {
            Logger2.debug(TAG, "updateServiceHosts() <<< pin or entity is null!");
            return;
        }
        try {
            // An empty list opens no transaction, so endTransaction below is skipped.
            if (!servers.isEmpty() && isDBOpen()) {
                db.beginTransaction();
                for (EntityServerInfo eServer : servers) {
                    if (!isHasServiceHost(pin, eServer)) {
                        if (succ) {
                            // Only new servers have their counters overwritten, and on the
                            // caller's own objects, so the caller sees these values in its list
                            // afterwards; existing servers are left untouched in memory.
                            eServer.success = 1;
                            eServer.failure = 0;
                        } else {
                            eServer.success = 0;
                            eServer.failure = 1;
                        }
                        saveServiceHost(pin, eServer);
                    } else {
                        updateServiceHost(pin, eServer, succ);
                    }
                }
                // Reached only if nothing escaped the loop; otherwise the finally block ends the
                // transaction without this mark and SQLite rolls it back.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger2.error(TAG, "updateServiceHosts() >>><<< Exception:", e);
        } finally {
            try {
                // The inTransaction check skips endTransaction when no transaction was begun; a
                // failure while ending is logged, not thrown.
                if (db != null && db.isOpen() && db.inTransaction())
                    db.endTransaction();

            } catch (Exception e) {
                Logger2.debug(TAG, "updateServiceHosts()>>><<< 关闭事务失败");
            }
        }
        Logger2.debug(TAG, "updateServiceHosts() <<<");
    }

}
