/*
 * Records, per siteId, which group ids have been seen and when each was last touched, in an
 * encrypted SQLCipher table. The siteId argument is stored in the user_pin column.
 * updateSkillGroupById is the upsert: it checks hasSkillGroup and either inserts through
 * saveSkillGroup or refreshes update_time. As in the other DAO here, the singleton caches
 * DBHelper's handle at construction and clearInstance forces a rebuild. Timestamps are "yyyy-MM-dd
 * HH:mm:ss" in the default locale and time zone.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * @ClassName: SkillGroupDao
 */
public class SkillGroupDao {

    /**
     * Holds the shared instance; null until getInst and after clearInstance.
     */
    public static SkillGroupDao inst;

    private static final String TAG = DomainNameDao.class.getName();

    private static final String TABLE_SKILL_GROUP = "_SKILL_GROUP_";

    /**
     * Taken from DBHelper once, in the constructor.
     */
    private SQLiteDatabase db;

    /**
     * There is no unique constraint on user_pin and group_id, so one row per pair holds only while
     * inserts go through updateSkillGroupById.
     */
    public static void createSkillGroupTable(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE table IF NOT EXISTS ").append(TABLE_SKILL_GROUP);
            sb.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append("user_pin TEXT, group_id TEXT, update_time TEXT, RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT)");
            db.execSQL(sb.toString());
        }
    }

    public static synchronized SkillGroupDao getInst() {
        if (inst == null) {
            synchronized (SkillGroupDao.class) {
                if (inst == null) {
                    inst = new SkillGroupDao();
                }
            }
        }
        return inst;
    }

    /**
     * Package-private, so outside code goes through getInst.
     */
    SkillGroupDao() {
        this.db = DBHelper.getInst().getDb();
    }

    public static void clearInstance() {
        inst = null;
    }

    private boolean isDBOpen() {
        boolean isOpen = true;
        if (db == null || !db.isOpen()) {
            isOpen = false;
            Logger2.info(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
        }
        return isOpen;
    }

    /**
     * Removes only the rows where user_pin equals siteId and group_id matches; empty arguments or
     * a closed database make it a no-op.
     */
    public synchronized void deleteSkillGroupById(String siteId, String groupId) {
        Logger2.debug(TAG, "deleteSkillGroupById() >>>");
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(groupId)) {
            Logger2.info(TAG, "deleteSkillGroupById() <<< pin or groupId = null");
            return;
        }
        try {
            if (isDBOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("DELETE");
                sb.append(" FROM ").append(TABLE_SKILL_GROUP);
                sb.append(" WHERE user_pin=? and group_id=?");
                Object[] args = new Object[]{siteId, groupId};
                db.execSQL(sb.toString(), args);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "deleteSkillGroupById() >>><<< pin=" + siteId, e);
        } finally {
            Logger2.debug(TAG, "deleteSkillGroupById() <<<");
        }
    }

    /**
     * 是否之前有过此groupId.
     */
    public boolean hasSkillGroup(String siteId, String groupId) {
        Logger2.debug(TAG, "hasSkillGroup() >>>");
        boolean isHas = false;
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(groupId)) {
            Logger2.info(TAG, "hasSkillGroup() <<< pin or groupId = null");
            return isHas;
        }
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                StringBuilder sb = new StringBuilder();
                // Only _id is selected because the row count is all that is used.
                sb.append("SELECT _id");
                sb.append(" FROM ").append(TABLE_SKILL_GROUP);
                sb.append(" WHERE user_pin=? AND group_id=? ");
                String[] args = new String[]{siteId, groupId};
                cursor = db.rawQuery(sb.toString(), args);
                if (cursor != null && cursor.getCount() > 0)
                    isHas = true;
            } catch (Exception e) {
                Logger2.error(TAG, "hasGroupId执行出错", e);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        Logger2.debug(TAG, "hasSkillGroup() <<<");
        return isHas;
    }

    /**
     * Inserts without checking, so a direct second call for the same pair adds a duplicate row.
     */
    public synchronized void saveSkillGroup(String siteId, String groupId) {
        Logger2.debug(TAG, "saveSkillGroup() >>>");
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(groupId)) {
            Logger2.info(TAG, "saveSkillGroup() <<< pin or groupId = null");
            return;
        }
        try {
            if (isDBOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ").append(TABLE_SKILL_GROUP).append("(user_pin,group_id,update_time)");
                sb.append(" VALUES (?,?,?)");
                // A fresh formatter is made per call, so no SimpleDateFormat, a non-thread-safe
                // class, is shared between threads.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                Object[] args = new Object[]{siteId, groupId, time};
                db.execSQL(sb.toString(), args);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "saveSkillGroup() >>><<< ,pin=" + siteId, e);
        } finally {
            Logger2.debug(TAG, "saveSkillGroup() <<<");
        }
    }

    /**
     * Holds the instance lock across the check and the write, and saveSkillGroup re-enters that
     * same lock. So two concurrent calls on one instance cannot both insert the same pair.
     * Example: the first call for (s, g) inserts a row; later calls only move its update_time
     * forward.
     */
    public synchronized void updateSkillGroupById(String siteId, String groupId) {
        Logger2.debug(TAG, "updateSkillGroupById() >>>");
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(groupId)) {
            Logger2.info(TAG, "updateSkillGroupById() <<< pin or groupId = null");
            return;
        }
        // A missing pair is inserted with the current time and the method returns, skipping the
        // UPDATE.
        if (!hasSkillGroup(siteId, groupId)) {
            this.saveSkillGroup(siteId, groupId);
            Logger2.debug(TAG, "updateSkillGroupById() <<<");
            return;
        }
        try {
            if (isDBOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("UPDATE ").append(TABLE_SKILL_GROUP);
                sb.append(" SET ");
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                sb.append("update_time=?");
                sb.append(" WHERE user_pin=?");
                sb.append(" AND group_id=?");
                Object[] args = new Object[]{time, siteId, groupId};
                db.execSQL(sb.toString(), args);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "updateSkillGroupById() >>><<< ", e);
        } finally {
            Logger2.debug(TAG, "updateSkillGroupById() <<<");
        }
    }

}
