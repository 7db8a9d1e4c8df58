/*
 * Asks the center whether a phone number with its country code already has an account, allowing
 * only one check at a time. checkExists stores the callback under a random UUID and sends a
 * phone-type TUDCLoginParam. The answer arrives in onExtendedEvent with that UUID as userData. For
 * flag 11, code 0 means the account exists, code 110002 means it does not, and any other code is a
 * failure. The stored callback may be an ExistCallback or a TudcLoginCallback, and it is answered
 * as whichever it is.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.UUID;

public class CheckExistModel implements AuthRequest, ExtendedEventCallback {
    private final String tag = CheckExistModel.class.getSimpleName();
    private TUDCCenter center = MidCoreWrapper.getTudcCenter();
    /**
     * This is non-zero while a check is pending. It holds the center's return value and goes back
     * to 0 as soon as any result event arrives.
     */
    private int requestState = 0;
    /**
     * Values are typed Object because both ExistCallback and TudcLoginCallback instances are
     * stored here.
     */
    private HashMap<String, Object> callbacks = new HashMap<>();

    /**
     * 账号存在检测
     */
    @Override
    public void checkExists(String phone, String countryCode, Object extra, LoginCallbacks.TudcLoginCallback callback) {
        // A call made while a check is pending is ignored, and its callback is never invoked.
        if (requestState == 0) {
            String requestKey = UUID.randomUUID().toString();
            callbacks.put(requestKey, callback);
            TUDCLoginParam loginParam = new TUDCLoginParam();
            loginParam.cc = countryCode;
            loginParam.phone = phone;
            loginParam.type = 2;//手机
            // A 0 return leaves requestState at 0, so the next call can try again at once.
            requestState = center.TUDCCheckExist(loginParam, requestKey, requestKey, this);
            if (requestState == 0) {
                if (callback != null) {
                    callback.onFailure(4100, "");
                }
            }
        }
    }

    @Override
    public void onExtendedEvent(int httpHandle, int flag, int code, String msg, int http_code, Object result, Object userData) {
        LogUtils2.w(tag, "--httpHandle--" + httpHandle + "--flag--" + flag + "--code--" + code
                + "--http_code--" + http_code + "--result--" + (result == null ? " " : result.toString())
                + "--user_data--" + (userData == null ? " " : userData.toString()));
        // This is cleared on every event, whatever its flag or code, which lets the next
        // checkExists through.
        requestState = 0;
        String key = null;
        if (userData != null && userData instanceof String) {
            key = (String) userData;
        }
        if (code == 0) {
            if (11 == flag) {//账号存在检测
                if (!TextUtils.isEmpty(key)) {
                    Object callback = callbacks.get(key);

                    if (callback != null) {
                        // The two instanceof checks are independent, so an object implementing
                        // both interfaces receives both calls.
                        if (callback instanceof LoginCallbacks.ExistCallback) {
                            ((LoginCallbacks.ExistCallback) callback).onSuccess(true);
                        }
                        if (callback instanceof LoginCallbacks.TudcLoginCallback) {
                            ((LoginCallbacks.TudcLoginCallback) callback).onSuccess(true);
                        }
                        callbacks.remove(key);
                    }
                }
            }
        } else {
            if (11 == flag) {
                if (!TextUtils.isEmpty(key)) {
                    Object callback = callbacks.get(key);
                    if (callback != null) {
                        // 110002 is treated as an answer, not an error: the caller gets
                        // onSuccess(false) rather than onFailure.
                        if (110002 == code) {//账号不存在
                            if (callback instanceof LoginCallbacks.ExistCallback) {
                                ((LoginCallbacks.ExistCallback) callback).onSuccess(false);
                            }
                            if (callback instanceof LoginCallbacks.TudcLoginCallback) {
                                ((LoginCallbacks.TudcLoginCallback) callback).onSuccess(false);
                            }
                        } else {
                            if (callback instanceof LoginCallbacks.ExistCallback) {
                                ((LoginCallbacks.ExistCallback) callback).onFailure(code, msg);
                            }
                            if (callback instanceof LoginCallbacks.TudcLoginCallback) {
                                ((LoginCallbacks.TudcLoginCallback) callback).onFailure(code, msg);
                            }
                        }
                    }
                    // On failure the key is removed even when the lookup found nothing, whereas
                    // the success branch removes only a callback it found.
                    callbacks.remove(key);
                }
            }
        }
    }
}
