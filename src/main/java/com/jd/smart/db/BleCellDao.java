package com.jd.smart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.jd.smart.model.ble.BleCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE 2.0 readings waiting for upload, per feed (user key), kept until the backend took them.
 */
public class BleCellDao {
    static final String TABLE = "ble_cell";
    private static BleCellDao instance;
    private final Gson gson = new Gson();

    private BleCellDao() {
    }

    public static synchronized BleCellDao getInstance() {
        if (instance == null) {
            instance = new BleCellDao();
        }
        return instance;
    }

    public synchronized void saveCells(String userKey, List<BleCell> cells) {
        SQLiteDatabase db = DevFunctionDao.database();
        db.beginTransaction();
        try {
            for (BleCell cell : cells) {
                ContentValues values = new ContentValues();
                values.put("user_key", userKey);
                values.put("cell", gson.toJson(cell));
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The feed's cells in the order they were read. */
    public synchronized List<BleCell> getCells(String userKey) {
        List<BleCell> cells = new ArrayList<BleCell>();
        Cursor cursor = DevFunctionDao.database().query(TABLE, new String[]{"cell"}, "user_key = ?",
                new String[]{userKey}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                cells.add(gson.fromJson(cursor.getString(0), BleCell.class));
            }
        } finally {
            cursor.close();
        }
        return cells;
    }

    public synchronized void deleteCells(String userKey) {
        DevFunctionDao.database().delete(TABLE, "user_key = ?", new String[]{userKey});
    }
}
