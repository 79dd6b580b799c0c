/*
 * Stores device data strings in the landevice SQLite table, each row stamped with its insert time,
 * and reads back the newest rows. Every method opens the database from the shared helper, runs one
 * statement and closes it again. The methods are synchronized, so calls on one instance never
 * overlap that open and close.
 */
package com.jd.smart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.jd.smart.log.JdLog;

import java.util.ArrayList;

public class LanDeviceStore implements DeviceDao {

    private SQLiteOpenHelper helper;

    public LanDeviceStore() {
        helper = new DatabaseHelper();
    }

    @Override
    public synchronized ArrayList<Pair<Integer, String>> getRecentEntries() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Orders newest first by the stored millisecond date and caps the result at five rows;
        // with no rows the list is empty.
        String sql = "SELECT _id,data FROM landevice ORDER BY date DESC LIMIT 5";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            JdLog.logDebug("sql", sql);
            ArrayList<Pair<Integer, String>> devices = new ArrayList<Pair<Integer, String>>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                devices.add(new Pair<Integer, String>(id, data));
            }
            return devices;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    @Override
    public synchronized boolean deleteEntry(int entryId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The id is bound as a string argument; the result is true only if at least one row
        // matched.
        int affected = db.delete("landevice", "_id=?", new String[]{entryId + ""});
        db.close();
        return affected > 0;
    }

    @Override
    public synchronized boolean saveEntry(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        // Wall-clock millis make later saves sort first in getRecentEntries.
        values.put("date", System.currentTimeMillis());
        SQLiteDatabase db = helper.getWritableDatabase();
        // insert returns -1 on failure, otherwise the new row id.
        long affected = db.insert("landevice", "_id", values);
        db.close();
        return affected != -1;
    }
}
