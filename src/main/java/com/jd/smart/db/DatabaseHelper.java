package com.jd.smart.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jd.smart.JDApplication;

/**
 * 局域网设备数据库（表landevice：_id、data、date）。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String NAME = "landevice.db";
    static final int VERSION = 1;

    public DatabaseHelper() {
        super(JDApplication.getInstance(), NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE landevice (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS landevice");
        onCreate(db);
    }
}
