/*
 * Reads and writes push app records in jd_push_app. getApp and updateApp open a database into the
 * inherited database field, run the private helpers, then close it; the private helpers assume
 * that field is already open. updateApp deletes any row with the same appid before inserting, so
 * each appid keeps one row. Most failures are swallowed, leaving a null result or an unchanged
 * table.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.log.PushLog;

public class PushAppDbUtil extends BaseDBUtil {

    private static final String TAG = PushAppDbUtil.class.getSimpleName();
    
    public PushAppDbUtil(Context context) {
        super(context);
    }

    /**
     * Maps only the first row, and registed and del read as true when the stored integer is
     * nonzero. A null or empty cursor, or any column error, gives null.
     */
    private synchronized PushApp cursorToApp(Cursor cursor) {
        PushApp app = null;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    app = new PushApp();
                    app.setAppId(cursor.getString(cursor.getColumnIndex("appid")));
                    app.setRegisted(cursor.getInt(cursor
                            .getColumnIndex("registed")) != 0);
                    app.setPackeage(cursor.getString(cursor.getColumnIndex("packeage")));
                    app.setDel(cursor.getInt(cursor
                            .getColumnIndex("del")) != 0);
                    app.setSceretKey(cursor.getString(cursor
                            .getColumnIndex("sceretkey")));
                    app.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                }
            }
        } catch (Exception e) {
            
        }
        
        return app;
    }
    
    private synchronized ContentValues appToContentValues(PushApp app){
        ContentValues cv = new ContentValues();
        cv.put("appid", app.getAppId());
        cv.put("packeage", app.getPackeage());
        // Booleans are stored by SQLite as 1 or 0, matching the nonzero check in cursorToApp.
        cv.put("registed", app.isRegisted());
        
        cv.put("createTime", app.getCreateTime());
        cv.put("del", app.isDel());
        cv.put("rid", app.getRid());
        cv.put("sceretkey", app.getSceretkey());
        cv.put("updateTime", app.getUpdateTime());
        cv.put("name", app.getName());
        return cv;
    }

    private synchronized void deleteByAppId(String appId) {
        String whereClause = "appid=?";
        String[] whereArgs = { appId };
        database.delete("jd_push_app", whereClause, whereArgs);
    }

    private synchronized PushApp queryByAppId(String appId) {
        Cursor cursor = null;
        PushApp app = null;
        String whereClause = "appid=?";
        String[] whereArgs = { appId };
        cursor = database.query("jd_push_app", null,
                whereClause, whereArgs, null, null, null);
        app = cursorToApp(cursor);
        try {
            cursor.close();
        } catch (Exception e) {
        }
        return app;
    }
    
    private synchronized void insertApp(PushApp app) {
        try {
            if (app != null) {
                // Delete-then-insert acts as an upsert on appid, since the primary key is the
                // autoincrement id.
                if (existsApp(app.getAppId())) {
                    deleteByAppId(app.getAppId());
                }

                ContentValues values = appToContentValues(app);
                database.insert("jd_push_app", null, values);
            }
        } catch (Exception e) {
            PushLog.e(TAG, e.getMessage());
        }
    }
    
    private synchronized boolean existsApp(String appId) {
        boolean exists = false;
        try {
            PushApp app = queryByAppId(appId);
            if (app != null) {
                exists = true;
            }
        } catch (Exception e) {
        }

        return exists;
    }
    /**
     * The field must be opened here because queryByAppId reads it directly.
     */
    public final synchronized PushApp getApp(String appId) {
        database = dbHelper.getReadableDatabase();
        PushApp app = queryByAppId(appId);
        close();
        return app;
    }
    
    public final synchronized void updateApp(PushApp app) {
        if (app != null) {
            try {
                // Exceptions are discarded, and close in finally releases the database either way.
                database = dbHelper.getWritableDatabase();
                insertApp(app);
                PushLog.i(TAG, "updateItem() successful");
            } catch (Exception e) {
            } finally {
                close();
            }
        }
    }

}
