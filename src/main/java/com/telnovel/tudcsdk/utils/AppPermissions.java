/*
 * Shares three Android permissions as one public array constant: phone state, internet access and
 * external-storage writes.
 */
package com.telnovel.tudcsdk.utils;

import android.Manifest;

public class AppPermissions {
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

}
