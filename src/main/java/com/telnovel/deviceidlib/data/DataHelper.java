/*
 * Wraps the device.db database opened through SqliteHelper: it reads the newest device row,
 * inserts new rows and updates rows matched by device id. Each instance opens a writable
 * connection in its constructor from DeviceIdSdk's stored context, so getDeviceId must have run
 * first, and Close must follow the work.
 */
package com.telnovel.deviceidlib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnovel.deviceidlib.DeviceIdSdk;
import com.telnovel.deviceidlib.data.bean.DeviceSqInfo;

public class DataHelper {

    private static String DB_NAME = "device.db";
    /**
     * Raising this version makes SqliteHelper.onUpgrade drop and recreate the table, losing every
     * stored id.
     */
    private static int DB_VERSION = 1;
    private SqliteHelper dbHelper = null;
    private SQLiteDatabase mSQLiteDatabase = null;

    public DataHelper() {
        dbHelper = new SqliteHelper(DeviceIdSdk.getApplicationContext(), DB_NAME, null, DB_VERSION);
        mSQLiteDatabase = dbHelper.getWritableDatabase();
    }

    public void Close() {
        mSQLiteDatabase.close();
        dbHelper.close();

    }


    /**
     * Sorting by _id descending returns the row with the highest id, normally the last insert. An
     * empty table yields null.
     */
    public DeviceSqInfo getDeviceInfo() {
        Cursor cursor = mSQLiteDatabase.query(SqliteHelper.TB_NAME, null, null, null, null, null, "_id DESC");
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        DeviceSqInfo deviceInfo = new DeviceSqInfo();
        deviceInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
        deviceInfo.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        deviceInfo.setSn(cursor.getString(cursor.getColumnIndex("sn")));
        deviceInfo.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        deviceInfo.setAndroid_id(cursor.getString(cursor.getColumnIndex("android_id")));
        deviceInfo.setGaid(cursor.getString(cursor.getColumnIndex("gaid")));
        deviceInfo.setDeviceid(cursor.getString(cursor.getColumnIndex("deviceid")));
        cursor.close();
        return deviceInfo;
    }

    public long setDeviceInfo(DeviceSqInfo deviceInfo) {
        ContentValues cv = new ContentValues();
        cv.put("imei", deviceInfo.getImei());
        cv.put("sn", deviceInfo.getSn());
        cv.put("mac", deviceInfo.getMac());
        cv.put("android_id", deviceInfo.getAndroid_id());
        cv.put("gaid", deviceInfo.getGaid());
        cv.put("deviceid", deviceInfo.getDeviceid());
        // "_id" is the null-column hack for an empty value set. Insert returns the new row id, or
        // -1 on failure.
        return mSQLiteDatabase.insert(SqliteHelper.TB_NAME, "_id", cv);
    }

    public long updateDeviceInfo(DeviceSqInfo deviceInfo) {
        ContentValues cv = new ContentValues();
        cv.put("imei", deviceInfo.getImei());
        cv.put("sn", deviceInfo.getSn());
        cv.put("mac", deviceInfo.getMac());
        cv.put("android_id", deviceInfo.getAndroid_id());
        cv.put("gaid", deviceInfo.getGaid());
        cv.put("deviceid", deviceInfo.getDeviceid());
        // Rows are matched on their deviceid, so this can change the other columns but never a
        // row's id, and every row holding that id is rewritten. Returns the number of rows
        // changed.
        String[] whereArgs = {deviceInfo.getDeviceid()};
        return mSQLiteDatabase.update(SqliteHelper.TB_NAME, cv, "deviceid=?", whereArgs);
    }


}
