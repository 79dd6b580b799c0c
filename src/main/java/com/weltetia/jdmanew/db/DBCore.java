/*
 * Stores JSON records in two SQLite tables of the same shape, "exception" and "statistic", each
 * row holding an auto-assigned id, the insert time in milliseconds and the data text. The record
 * overloads add rows only while a table holds fewer than 10000 rows. queryLimit returns the oldest
 * rows with their ids, and the delete overloads remove rows by a single id or an id range. A
 * single shared instance comes from getInstance, and every method that touches the database is
 * synchronized on it, so these reads and writes do not interleave.
 */
package com.weltetia.jdmanew.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetia.jdmanew.model.RecordModel;

import java.util.ArrayList;

public class DBCore extends SQLiteOpenHelper {
    private static final int TRY_UNLOCK_PER_COUNT = 80;
    /**
     * Row caps used by checkMaxCountLimit; a table at or above its cap takes no new rows.
     */
    private static final int EXCEPTION_TABLE_MAX_COUNT = 10000;
    private static final int STATISTIC_TABLE_MAX_COUNT = 10000;

    /**
     * Shared helper built by getInstance, holding the Context it was first given.
     */
    private static DBCore mInstance = null;

    public static final String EXCEPTION_TABLE_NAME = "exception";
    public static final String STATISTIC_TABLE_NAME = "statistic";

    private static final String DB_NAME = "jdma_reportStatExp.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DB_VERSION = 2;

    // columns shared by the exception and statistic tables
    private static final String TB_COLUMN_ID = "id";
    private static final String TB_COLUMN_TIME = "time";
    private static final String TB_COLUMN_DATA = "data";
    private static final String TB_COLUMN_RESERVE = "reserve";

    private static final String LOG_TAG = "DBCore";

    private int maxCountTmp = 0;

    /**
     * Per-table flags that getMaxCountLocked and setMaxCountLocked read and write by table name.
     */
    private boolean exceptionTableLocked = false;
    private boolean statisticTableLocked = false;

    protected DBCore(Context _context) {
        super(_context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Closes the helper but leaves mInstance set, so getInstance keeps returning this object and
     * SQLiteOpenHelper reopens the database on the next get*Database call.
     */
    public static synchronized void destoryInstance() {
        if (mInstance != null) {
            mInstance.close();
        }
    }

    public static synchronized DBCore getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBCore(context);
        }

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it on insert when the row gives none.
        db.execSQL("CREATE TABLE " + EXCEPTION_TABLE_NAME + " (" + TB_COLUMN_ID + " INTEGER PRIMARY KEY"
                + ", " + TB_COLUMN_TIME + " TEXT" + ", " + TB_COLUMN_DATA + " TEXT" + ", " + TB_COLUMN_RESERVE
                + " TEXT" + ");");
        // Index names share one namespace per database, so each table's time index has its own
        // name.
        db.execSQL("create index if not exists timeindex on " + EXCEPTION_TABLE_NAME + "(" + TB_COLUMN_TIME + ")");

        db.execSQL("CREATE TABLE " + STATISTIC_TABLE_NAME + " (" + TB_COLUMN_ID + " INTEGER PRIMARY KEY" + ", "
                + TB_COLUMN_TIME + " TEXT" + ", " + TB_COLUMN_DATA + " TEXT" + ", " + TB_COLUMN_RESERVE + " TEXT" + ");");
        db.execSQL("create index if not exists stattimeindex on " + STATISTIC_TABLE_NAME + "(" + TB_COLUMN_TIME + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + EXCEPTION_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + STATISTIC_TABLE_NAME);
        // Upgrading drops both tables, discarding every stored row, then recreates them empty.
        onCreate(db);
    }

    public synchronized long queryCount(String tableName) {
        long count = 0;
        SQLiteDatabase db = getReadableDatabase();

        String[] columns = {"count(*)"};
        Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
        // A count(*) query always yields exactly one row, so reading column 0 of the first row is
        // enough.
        cursor.moveToFirst();
        count = cursor.getInt(0);

        cursor.close();
        cursor = null;

        return count;
    }

    public synchronized ArrayList<RecordModel> queryLimit(String tableName, Long limit) {
        ArrayList<RecordModel> modelList = new ArrayList<RecordModel>();
        // A limit of 0 returns an empty list without a query, a positive limit caps the rows
        // returned, and a negative limit returns all rows.
        if (limit != 0) {
            Cursor cursor = null;
            try {
                String[] columns = {TB_COLUMN_ID, TB_COLUMN_TIME, TB_COLUMN_DATA, TB_COLUMN_RESERVE};
                // Rows come oldest first by time; the long millis are stored as text, and for
                // values with the same digit count text order matches numeric order.
                if (limit > 0) {
                    cursor = getReadableDatabase().query(tableName, columns, null, null, null, null,
                            TB_COLUMN_TIME + " asc", String.valueOf(limit));
                } else {
                    cursor = getReadableDatabase().query(tableName, columns, null, null, null, null,
                            TB_COLUMN_TIME + " asc");
                }

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    RecordModel model = new RecordModel();
                    model.setId(cursor.getString(0));
                    // Only the id (column 0) and the data (column 2) are copied into the model;
                    // time and reserve are read but ignored.
                    model.setRecordJsonData(cursor.getString(2));
                    modelList.add(model);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return modelList;
    }

    /**
     * Removes the one row whose id equals model.getId(); errors are printed and swallowed.
     */
    public synchronized void delete(String tableName, RecordModel model) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(tableName, TB_COLUMN_ID + "=?", new String[]{model.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes ids from beginID to endID inclusive; the models list is only checked for being
     * non-empty, and an empty list deletes nothing.
     */
    public synchronized void delete(String tableName, ArrayList<RecordModel> models,
                                    long beginID, long endID) {
        if (models.size() != 0) {
            try {
                // With beginID 9998 and endID 3, the else branch runs, and if the largest id is
                // 10001 it deletes 9998 through 10001 and then 0 through 3.
                if (beginID <= endID) {
                    getWritableDatabase().delete(tableName, TB_COLUMN_ID + ">=? and " + TB_COLUMN_ID + "<=?",
                            new String[]{String.valueOf(beginID), String.valueOf(endID)});
                } else {
                    // the id range wraps around: delete from beginID up to the max id, then from 0 up to endID
                    String maxId = null;
                    // The largest id currently in the table bounds the first of the two deletes.
                    String[] columns = new String[]{"max(" + TB_COLUMN_ID + ")"};
                    Cursor cursor = getReadableDatabase().query(tableName, columns, null, null, null, null, null);
                    cursor.moveToFirst();
                    maxId = cursor.getString(0);
                    cursor.close();
                    cursor = null;

                    getWritableDatabase().delete(tableName, TB_COLUMN_ID + ">=? and " + TB_COLUMN_ID + "<=?",
                            new String[]{String.valueOf(beginID), maxId});

                    getWritableDatabase().delete(tableName, TB_COLUMN_ID + ">=? and " + TB_COLUMN_ID + "<=?",
                            new String[]{"0", String.valueOf(endID)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the table first and then inserts; the row is silently skipped when checkMaxCountLimit
     * returns true.
     */
    public synchronized void record(String tableName, RecordModel model) {
        try {
            // With 10000 rows in the exception table, 10000 > 10000 is false, so the check returns
            // true and nothing is inserted; with 9999 rows the row is added.
            if (checkMaxCountLimit(tableName, mInstance.queryCount(tableName))) {
            } else {
                ContentValues cv = new ContentValues();
                long time = System.currentTimeMillis();
                // The insert time in milliseconds is what queryLimit orders by.
                cv.put(TB_COLUMN_TIME, time);
                cv.put(TB_COLUMN_DATA, model.getRecordJsonData());
                cv.put(TB_COLUMN_RESERVE, "");
                getWritableDatabase().insert(tableName, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other overload, but the caller supplies the row count, which saves a count query
     * per insert.
     */
    public synchronized void record(String tableName, RecordModel model, long count) {
        try {
            if (checkMaxCountLimit(tableName, count)) {
            } else {
                ContentValues cv = new ContentValues();
                long time = System.currentTimeMillis();
                cv.put(TB_COLUMN_TIME, time);
                cv.put(TB_COLUMN_DATA, model.getRecordJsonData());
                cv.put(TB_COLUMN_RESERVE, "");
                getWritableDatabase().insert(tableName, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a row must not be added: the table is at or above its cap.
     */
    private boolean checkMaxCountLimit(String tableName, long count) {
        if (tableName.equals(DBCore.EXCEPTION_TABLE_NAME)) {
            if (EXCEPTION_TABLE_MAX_COUNT > count) {
                return false;
            } else {
                return true;
            }
        } else if (tableName.equals(DBCore.STATISTIC_TABLE_NAME)) {
            if (STATISTIC_TABLE_MAX_COUNT > count) {
                return false;
            } else {
                return true;
            }
        }
        // Any other table name counts as full, so record never inserts into an unknown table.
        return true;
    }

    /**
     * Unknown table names read as locked.
     */
    private boolean getMaxCountLocked(String tableName) {
        if (tableName.equals(DBCore.EXCEPTION_TABLE_NAME)) {
            return mInstance.isExceptionTableLocked();
        } else if (tableName.equals(DBCore.STATISTIC_TABLE_NAME)) {
            return mInstance.isStatisticTableLocked();
        }
        return true;
    }

    /**
     * Unknown table names are ignored and no flag changes.
     */
    private void setMaxCountLocked(String tableName, boolean needLock) {
        if (tableName.equals(DBCore.EXCEPTION_TABLE_NAME)) {
            setExceptionTableLocked(needLock);
        } else if (tableName.equals(DBCore.STATISTIC_TABLE_NAME)) {
            setStatisticTableLocked(needLock);
        }
    }

    public boolean isExceptionTableLocked() {
        return exceptionTableLocked;
    }

    public void setExceptionTableLocked(boolean exceptionTableLocked) {
        this.exceptionTableLocked = exceptionTableLocked;
    }

    public boolean isStatisticTableLocked() {
        return statisticTableLocked;
    }

    public void setStatisticTableLocked(boolean statisticTableLocked) {
        this.statisticTableLocked = statisticTableLocked;
    }
}
