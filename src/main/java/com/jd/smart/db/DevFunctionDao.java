package com.jd.smart.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jd.smart.JDApplication;
import com.jd.smart.model.dev.DevFunction;

/**
 * The stored settings of each sport band's functions (alarms, sitting reminder, call and SMS
 * alerts), one row per band key (StringUtils2.toKey of its address).
 */
public class DevFunctionDao {
    static final String TABLE = "dev_function";
    private static final String[] COLUMNS = {"alarm1_alart", "alarm1_h", "alarm1_m", "alarm1_period",
            "alarm2_alart", "alarm2_h", "alarm2_m", "alarm2_period",
            "alarm3_alart", "alarm3_h", "alarm3_m", "alarm3_period",
            "site_alart", "site_startH", "site_startM", "site_endH", "site_endM", "site_time",
            "phone_alart", "sms_alart"};

    private static Helper helper;

    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "health_ble.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (mac TEXT PRIMARY KEY");
            for (String c : COLUMNS) {
                sql.append(", ").append(c).append(c.endsWith("_alart") ? " INTEGER" : " TEXT");
            }
            sql.append(")");
            db.execSQL(sql.toString());
            db.execSQL("CREATE TABLE " + BleCellDao.TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_key TEXT, cell TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static synchronized SQLiteDatabase database() {
        if (helper == null) {
            helper = new Helper(JDApplication.getInstance());
        }
        return helper.getWritableDatabase();
    }

    /** The settings stored for the band, or null. */
    public DevFunction getDevFunction(String key) {
        Cursor cursor = database().query(TABLE, null, "mac = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DevFunction f = new DevFunction();
            f.macAddress = key;
            f.alarm1_alart = flag(cursor, "alarm1_alart");
            f.alarm1_h = text(cursor, "alarm1_h");
            f.alarm1_m = text(cursor, "alarm1_m");
            f.alarm1_period = text(cursor, "alarm1_period");
            f.alarm2_alart = flag(cursor, "alarm2_alart");
            f.alarm2_h = text(cursor, "alarm2_h");
            f.alarm2_m = text(cursor, "alarm2_m");
            f.alarm2_period = text(cursor, "alarm2_period");
            f.alarm3_alart = flag(cursor, "alarm3_alart");
            f.alarm3_h = text(cursor, "alarm3_h");
            f.alarm3_m = text(cursor, "alarm3_m");
            f.alarm3_period = text(cursor, "alarm3_period");
            f.site_alart = flag(cursor, "site_alart");
            f.site_startH = text(cursor, "site_startH");
            f.site_startM = text(cursor, "site_startM");
            f.site_endH = text(cursor, "site_endH");
            f.site_endM = text(cursor, "site_endM");
            f.site_time = text(cursor, "site_time");
            f.phone_alart = flag(cursor, "phone_alart");
            f.sms_alart = flag(cursor, "sms_alart");
            return f;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the groups the update carries: an alarm when its hour is set or it is on, the sitting
     * reminder when its times are set or it is on, and the call/SMS flags when the update carries
     * no alarm or reminder.
     */
    public boolean updateDevFunction(String key, DevFunction update) {
        ContentValues values = new ContentValues();
        boolean group = false;
        if (update.alarm1_h != null || update.alarm1_alart) {
            putAlarm(values, 1, update.alarm1_alart, update.alarm1_h, update.alarm1_m, update.alarm1_period);
            group = true;
        }
        if (update.alarm2_h != null || update.alarm2_alart) {
            putAlarm(values, 2, update.alarm2_alart, update.alarm2_h, update.alarm2_m, update.alarm2_period);
            group = true;
        }
        if (update.alarm3_h != null || update.alarm3_alart) {
            putAlarm(values, 3, update.alarm3_alart, update.alarm3_h, update.alarm3_m, update.alarm3_period);
            group = true;
        }
        if (update.site_startH != null || update.site_time != null || update.site_alart) {
            values.put("site_alart", update.site_alart ? 1 : 0);
            values.put("site_startH", update.site_startH);
            values.put("site_startM", update.site_startM);
            values.put("site_endH", update.site_endH);
            values.put("site_endM", update.site_endM);
            values.put("site_time", update.site_time);
            group = true;
        }
        if (!group) {
            values.put("phone_alart", update.phone_alart ? 1 : 0);
            values.put("sms_alart", update.sms_alart ? 1 : 0);
        }
        SQLiteDatabase db = database();
        if (db.update(TABLE, values, "mac = ?", new String[]{key}) > 0) {
            return true;
        }
        values.put("mac", key);
        return db.insert(TABLE, null, values) != -1;
    }

    private static void putAlarm(ContentValues values, int n, boolean on, String h, String m, String period) {
        values.put("alarm" + n + "_alart", on ? 1 : 0);
        values.put("alarm" + n + "_h", h);
        values.put("alarm" + n + "_m", m);
        values.put("alarm" + n + "_period", period);
    }

    private static boolean flag(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column)) == 1;
    }

    /** "" for a time not set, so that an update copied from a read one carries its group. */
    private static String text(Cursor c, String column) {
        String s = c.getString(c.getColumnIndexOrThrow(column));
        return s == null ? "" : s;
    }
}
