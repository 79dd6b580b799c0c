/*
 * Opens the jd_push.db SQLite file at schema version 1 and creates the jd_push_app table on first
 * creation.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JDPushDBHelper extends SQLiteOpenHelper {

    public static final int VERSION = 1;
    
    public JDPushDBHelper(Context context) {
        this(context, "jd_push.db");
    }

    private JDPushDBHelper(Context ctx, String name) {
        super(ctx, name, null, VERSION);
    }

    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column spellings such as packeage and sceretkey must match those used in PushAppDbUtil.
        db.execSQL("CREATE TABLE IF NOT EXISTS jd_push_app(id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,packeage VARCHAR,appid VARCHAR,registed VARCHAR,rid VARCHAR,sceretkey VARCHAR,del BOOLEAN,createTime VARCHAR,updateTime VARCHAR)");
    }

    /**
     * Upgrades do nothing, so raising VERSION alone changes no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
