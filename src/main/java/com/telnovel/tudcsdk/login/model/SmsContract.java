/*
 * Requests an SMS code for an account and country code, reporting through SmsCodeCallback.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.callback.Callbacks.SmsCodeCallback;

public interface SmsContract {
    void requestSmsCode(String account, String countryCode, int type, Object userData, SmsCodeCallback callback);
}
