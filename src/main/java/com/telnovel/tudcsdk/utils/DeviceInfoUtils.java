package com.telnovel.tudcsdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telnovel.tudcsdk.internal.bean.UserLoginInfo;

public class DeviceInfoUtils {

    /**
     * Device values for the core's config, in the UserLoginInfo fields that MidCoreWrapper reads
     * them from: the mobile country code as mcc ("unKnow" without a network operator), the OS
     * version as osVersion and the model as model, in the forms MidCoreWrapper uses
     * without the phone permission.
     */
    public static UserLoginInfo getDeviceInfo(Context context) {
        UserLoginInfo info = new UserLoginInfo();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        info.setMcc(operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "unKnow");
        info.setOsVersion("Android;" + Build.VERSION.RELEASE);
        info.setModel(Build.MODEL);
        return info;
    }
}
