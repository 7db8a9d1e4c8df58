package com.telnovel.deviceidlib.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdClientUtil {

    /**
     * The Google advertising id of this device, from Google Play services. It blocks, so
     * PhoneInfoUtil calls it on a worker thread.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context);
    }
}
