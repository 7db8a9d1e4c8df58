/*
 * Answers verify-code results from the center: the VerifyCodeCallback stored under the userData
 * key gets onSuccess on code 0 and onFailure with the code and message otherwise. The flag is
 * never checked, so every event delivered to this object is treated as a verify-code result, and
 * its entry is removed after it is handled.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.utils.LogUtils2;

import java.util.HashMap;

public class CheckVerifyCodeModel implements LoginObserver, ExtendedEventCallback {
    private final String tag = "CheckVerifyCodeModel";
    private TUDCCenter center = MidCoreWrapper.getTudcCenter();
    /**
     * Values are cast to VerifyCodeCallback when read, so any other type stored here would fail
     * with a ClassCastException.
     */
    private HashMap<String, Object> callbacks = new HashMap<>();

    @Override
    public void onExtendedEvent(int httpHandle, int flag, int code, String msg, int http_code, Object result, Object user_data) {
        LogUtils2.d(tag, "TUDCOnResult---httpHandle:" + httpHandle +"---flag:" + flag + "-----code:" + code
                + "-------msg:" + msg + "------http_code------result:" + result + "-------user_data:" + user_data);
        String key = null;
        if (user_data != null && user_data instanceof String) {
            key = (String) user_data;
        }
        // Without a flag check, the only routing is by key; an event whose userData is not a
        // non-empty String is dropped.
        if (code == 0) {
            if (!TextUtils.isEmpty(key)) {
                LoginCallbacks.VerifyCodeCallback callback = (LoginCallbacks.VerifyCodeCallback) callbacks.get(key);
                if (callback != null) {
                    callback.onSuccess();
                }
                callbacks.remove(key);
            }
        } else {
            if (!TextUtils.isEmpty(key)) {
                // The 4098 message swap to the localized string happens only when a key is present
                // and an app context exists.
                if (4098 == code) {
                    if (TudcSdk.getAppContext() != null) {
                        msg = TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                    }
                }
                LoginCallbacks.VerifyCodeCallback callback = (LoginCallbacks.VerifyCodeCallback) callbacks.get(key);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
                callbacks.remove(key);
            }
        }
    }
}
