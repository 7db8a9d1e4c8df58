/*
 * Resolves a device id in three stages and reports it through OnGetDeviceIdListener. It first asks
 * a content provider, then reads the newest row of the local table, and then collects hardware
 * identifiers through PhoneInfoUtil. If the local row had an id, changed identifiers are uploaded
 * and written back to that row. Otherwise the identifiers are posted to the server, and the
 * returned id is reported and inserted as a new row. The static context, cached row and local flag
 * are shared between getDeviceId and its callbacks.
 */
package com.telnovel.deviceidlib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.telnovel.deviceidlib.constant.BuildApkConfig;
import com.telnovel.deviceidlib.constant.Constant;
import com.telnovel.deviceidlib.data.DataHelper;
import com.telnovel.deviceidlib.data.bean.DeviceIdReponseInfo;
import com.telnovel.deviceidlib.data.bean.DeviceInfo;
import com.telnovel.deviceidlib.data.bean.DeviceSqInfo;
import com.telnovel.deviceidlib.utils.HttpClientUtil;
import com.telnovel.deviceidlib.utils.LogUtils;
import com.telnovel.deviceidlib.utils.PhoneInfoUtil;

import org.json.JSONObject;

public class DeviceIdSdk {
    private static final String TAG = "DeviceIdSdk";
    /**
     * Set on each getDeviceId call and null until the first one, so DataHelper and the provider
     * query fail if they run before it.
     */
    private static Context mContext;
    /**
     * Row read in the local stage. The change-upload callback mutates it and later writes it back,
     * so a second getDeviceId before that callback runs replaces the row it works on.
     */
    private static DeviceSqInfo mDeviceSqInfo;
    /**
     * True only when the local stage found a non-empty id. The PhoneInfoUtil callback reads it to
     * choose between uploading changes and requesting a new id.
     */
    private static boolean deviceIdFromLocal;

    // set debug model
    public static void setDebugModel(boolean debug) {
        BuildApkConfig.setDebugModel(debug);
    }

    public static void getDeviceId(Context context, final OnGetDeviceIdListener onGetDeviceIdListener) {
        // Stored first, because the provider query and every DataHelper read it through
        // getApplicationContext.
        mContext = context;

        //1.get deviceid from contentProvider
        String deviceid = "";
        // Any exception here is only logged and leaves the id empty, so the method moves on to the
        // local table.
        try {
            deviceid = getDeviceIdFromContentProvider();
        } catch (Exception e) {
            LogUtils.i(TAG, "------getDeviceIdFromContentProvider-------" + e.getMessage());
            e.printStackTrace();
        }

        // The early return needs both a non-empty id and a listener. With a null listener the
        // method carries on into the database and network stages.
        if (!TextUtils.isEmpty(deviceid) && onGetDeviceIdListener != null) {
            onGetDeviceIdListener.onSuccess(deviceid);
            return;
        }

        //2.get deviceInfo from local Database
        DataHelper dataHelper = new DataHelper();
        mDeviceSqInfo = dataHelper.getDeviceInfo();
        if(mDeviceSqInfo!=null){
            deviceid = mDeviceSqInfo.getDeviceid();
            // An id found here is reported at once. The later PhoneInfoUtil callback then only
            // syncs changed identifiers and does not call the listener again.
            if(!TextUtils.isEmpty(deviceid)){
                if (onGetDeviceIdListener != null) {
                    onGetDeviceIdListener.onSuccess(deviceid);
                }
                deviceIdFromLocal = true;
            }else{
                deviceIdFromLocal = false;
            }
        }else{
            deviceIdFromLocal = false;
        }
        if (dataHelper != null) {
            dataHelper.Close();
        }

        //3.get deviceInfo (imei sn mac android_id gaid)
        PhoneInfoUtil.getDeviceInfo(context, new PhoneInfoUtil.OnGetDeviceInfoListener() {

            @Override
            public void onSuccess(final DeviceInfo _deviceInfo) {

                // Only non-empty identifiers go into the request; for example, a device without an
                // IMEI sends just the other fields.
                JSONObject object = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(_deviceInfo.getImei())) {
                        object.put("imei", _deviceInfo.getImei());
                    }
                    if (!TextUtils.isEmpty(_deviceInfo.getSn())) {
                        object.put("sn", _deviceInfo.getSn());
                    }
                    if (!TextUtils.isEmpty(_deviceInfo.getMac())) {
                        object.put("mac", _deviceInfo.getMac());
                    }
                    if (!TextUtils.isEmpty(_deviceInfo.getAndroid_id())) {
                        object.put("android_id", _deviceInfo.getAndroid_id());
                    }
                    if (!TextUtils.isEmpty(_deviceInfo.getGaid())) {
                        object.put("gaid", _deviceInfo.getGaid());
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();

                }

                LogUtils.i(TAG, "----JSON=====" + object.toString());

                // get DeviceId from Local Database
                if (deviceIdFromLocal) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // For each field, a differing, non-empty fresh value goes into the upload
                        // and replaces the cached one. For stored mac "a" and fresh mac "b", the
                        // body becomes {"mac":"b","deviceid":...}. A stored field read back as
                        // null makes equals throw into the catch below, skipping the remaining
                        // fields and the upload.
                        if(!mDeviceSqInfo.getImei().equals(_deviceInfo.getImei())){
                            if (!TextUtils.isEmpty(_deviceInfo.getImei())) {
                                jsonObject.put("imei", _deviceInfo.getImei());
                                mDeviceSqInfo.setImei(_deviceInfo.getImei());
                            }
                        }
                        if(!mDeviceSqInfo.getSn().equals(_deviceInfo.getSn())){
                            if (!TextUtils.isEmpty(_deviceInfo.getSn())) {
                                jsonObject.put("sn", _deviceInfo.getSn());
                                mDeviceSqInfo.setSn(_deviceInfo.getSn());
                            }
                        }
                        if(!mDeviceSqInfo.getMac().equals(_deviceInfo.getMac())){
                            if (!TextUtils.isEmpty(_deviceInfo.getMac())) {
                                jsonObject.put("mac", _deviceInfo.getMac());
                                mDeviceSqInfo.setMac(_deviceInfo.getMac());
                            }
                        }
                        if(!mDeviceSqInfo.getAndroid_id().equals(_deviceInfo.getAndroid_id())){
                            if (!TextUtils.isEmpty(_deviceInfo.getAndroid_id())) {
                                jsonObject.put("android_id", _deviceInfo.getAndroid_id());
                                mDeviceSqInfo.setAndroid_id(_deviceInfo.getAndroid_id());
                            }
                        }
                        if(!mDeviceSqInfo.getGaid().equals(_deviceInfo.getGaid())){
                            if (!TextUtils.isEmpty(_deviceInfo.getGaid())) {
                                jsonObject.put("gaid", _deviceInfo.getGaid());
                                mDeviceSqInfo.setGaid(_deviceInfo.getGaid());
                            }
                        }

                        // Nothing is sent when no identifier changed. The deviceid key is added
                        // only after this check, so it alone never triggers an upload.
                        if (jsonObject.length() != 0) {
                            jsonObject.put("deviceid", mDeviceSqInfo.getDeviceid());
                            LogUtils.i(TAG, "----UPDATE_DEVICEINFO_URL--DATA====" + jsonObject.toString());


                            //update DeviceInfo to Service Provider
                            LogUtils.i("TEST", "------doPost-UPDATE_DEVICEINFO_URL-start-----");
                            HttpClientUtil.doPost(Constant.UPDATE_DEVICEINFO_URL, jsonObject.toString(), new HttpClientUtil.HttpCallback<String>() {

                                @Override
                                public void onSuccess(String response) {
                                    LogUtils.i(TAG, Constant.UPDATE_DEVICEINFO_URL + "===onSuccess==" + response);

                                    // The table is rewritten only after the server accepts the
                                    // change. On error, the cached object keeps the new values but
                                    // the table keeps the old ones.
                                    DataHelper dataHelper = new DataHelper();
                                    dataHelper.updateDeviceInfo(mDeviceSqInfo);
                                    dataHelper.Close();

                                }

                                @Override
                                public void onError(String error) {
                                    LogUtils.i(TAG, Constant.UPDATE_DEVICEINFO_URL + "===onError==" + error);

                                }
                            });
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "----Exception--------" + e.getMessage());
                        e.printStackTrace();
                    }

                } else {
                    // get DeviceId from Service Provider
                    HttpClientUtil.doPost(Constant.GETDEVICEID_URL, object.toString(), new HttpClientUtil.HttpCallback<String>() {

                        @Override
                        public void onSuccess(String response) {
                            DeviceIdReponseInfo deviceIdInfo = new DeviceIdReponseInfo();
                            try {
                                // A missing code or deviceid key makes getInt or getString throw,
                                // which reports onError and skips the insert.
                                JSONObject obj = new JSONObject(response);
                                deviceIdInfo.setCode(obj.getInt("code"));
                                deviceIdInfo.setDeviceid(obj.getString("deviceid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (onGetDeviceIdListener != null) {
                                    onGetDeviceIdListener.onError(e.toString());
                                }
                                return;
                            }
                            LogUtils.i(TAG, "--GETDEVICEID_URL==onSuccess==" + deviceIdInfo.getDeviceid());
                            if (onGetDeviceIdListener != null) {
                                onGetDeviceIdListener.onSuccess(deviceIdInfo.getDeviceid());
                            }

                            //insert DeviceInfo to local Database
                            DeviceSqInfo deviceInfo = new DeviceSqInfo(_deviceInfo);
                            deviceInfo.setDeviceid(deviceIdInfo.getDeviceid());

                            DataHelper dataHelper = new DataHelper();
                            dataHelper.setDeviceInfo(deviceInfo);
                            dataHelper.Close();
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.e(TAG, "--GETDEVICEID_URL--onError--------" + error.toString());
                            if (onGetDeviceIdListener != null) {
                                onGetDeviceIdListener.onError(error.toString());
                            }

                        }
                    });
                }

            }

        });

    }

    // get ApplicationContext
    public static Context getApplicationContext() {
        // Returns whatever context the last getDeviceId call passed in, or null before the first
        // call.
        return mContext;
    }

    // get deviceId from Content Provider
    private static String getDeviceIdFromContentProvider() {
        String deviceid = "";
        Uri uri = Uri.parse(Constant.DEVICEID_URI);
        ContentResolver resolver = getApplicationContext().getContentResolver();
        if (resolver != null) {
            // A null cursor, as when nothing answers the URI, leaves the id empty.
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // The result of moveToFirst is not checked. On an empty cursor, or with no
                    // deviceid column (index -1), getString throws; the finally still closes the
                    // cursor, and getDeviceId catches the exception.
                    cursor.moveToFirst();
                    deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
                } finally {
                    cursor.close();
                }
            }
        }
        return deviceid;
    }


}
