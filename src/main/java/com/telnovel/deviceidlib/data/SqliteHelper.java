/*
 * Creates and versions the deviceinfo table in the database named by its caller; each row holds
 * five identifier columns and a device id.
 */
package com.telnovel.deviceidlib.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnovel.deviceidlib.utils.LogUtils;

public class SqliteHelper extends SQLiteOpenHelper {
    public static final String TB_NAME = "deviceinfo";
    private final String TAG = SqliteHelper.class.getSimpleName();
    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String tb_sql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .append(TB_NAME)
                .append("(_id integer primary key,")
                .append("imei varchar,")
                .append("sn varchar,")
                .append("mac varchar,")
                .append("android_id varchar,")
                .append("gaid varchar,")
                .append("deviceid varchar)")
                .toString();

        db.execSQL(tb_sql);
        LogUtils.e(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows and rebuilds it empty, so no data
        // survives an upgrade.
        db.execSQL("DROP TABLE IF EXISTS "+TB_NAME);
        onCreate(db);
        LogUtils.e(TAG, "onUpgrade");
    }

    /**
     * update Column
     */
    public void updateColumn(SQLiteDatabase db, String oldColumn, String newColumn, String typeColumn) {
        try {
            // Column names are spliced into the SQL as given, so they must be plain identifiers.
            // RENAME COLUMN needs SQLite 3.25 or later, and any failure is printed and swallowed.
            db.execSQL("ALTER TABLE " + TB_NAME + " RENAME COLUMN " + oldColumn + " TO " + newColumn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
