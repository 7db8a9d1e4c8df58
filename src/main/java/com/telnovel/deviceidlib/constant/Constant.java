/*
 * Builds both server endpoints on BuildApkConfig.RUNNING_URL and holds the content provider URI
 * queried for a device id, plus two query-string separator characters.
 */
package com.telnovel.deviceidlib.constant;

public class Constant {
    public static final String GETDEVICEID_URL = BuildApkConfig.RUNNING_URL +"/service/deviceid/generate";
    public static final String UPDATE_DEVICEINFO_URL = BuildApkConfig.RUNNING_URL +"/service/deviceid/info/upload";

    public final static String ANDSIGN = "&";
    public final static String EQUALSIGN = "=";

    public final static String DEVICEID_URI = "content://com.telnovel.device.contentprovider";

}
