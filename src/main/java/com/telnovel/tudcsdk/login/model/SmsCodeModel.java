/*
 * Requests SMS codes through the shared TUDCCenter and routes each asynchronous result back to the
 * callback stored under a random request id. requestSmsCode passes that id as user data, and
 * onExtendedEvent reads it back to find and remove the pending callback. requestStatus allows one
 * request at a time: it holds the center's nonzero return value while a request is in flight and
 * is cleared by any incoming event.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.SmsCodeCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.VerifySmsCodeCallback;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.UUID;

public class SmsCodeModel implements SmsContract,ExtendedEventCallback {
    private final String tag = SmsCodeModel.class.getSimpleName();
    private TUDCCenter center;
    private int requestStatus = 0;
    private HashMap<String, Object> pendingCallbacks;
    SmsCodeCallback smsCallback;

    /**
     * 构造函数
     */
    public SmsCodeModel() {
        this.center = MidCoreWrapper.getTudcCenter();
        this.pendingCallbacks = new HashMap<>();
    }
    /**
     * 请求短信验证码
     * @param user_data   用户数据
     * @param callback    回调接口，用于处理请求的反馈
     */
    @Override
    public void requestSmsCode( String phone,String countryCode, int type, Object user_data, SmsCodeCallback callback) {
        // A fresh UUID per call keys the callback in pendingCallbacks and is expected back as
        // user_data.
        String requestId = UUID.randomUUID().toString();
        // smsCallback is overwritten on every call, even on one that is dropped below.
        smsCallback = callback;
        // While a request is pending, a new call is dropped: no request is sent and its callback
        // is not stored. Otherwise the callback is stored before the request is issued.
        if (requestStatus == 0) {
            pendingCallbacks.put(requestId, smsCallback);
            requestStatus = center.TUDCGetSMSCode(phone,countryCode, type, requestId, requestId, this);
            // A zero return means the center issued nothing. The stored entry is dropped and the
            // caller gets code 4100 with an empty message, while requestStatus staying 0 lets the
            // next call try again.
            if (requestStatus == 0) {
                pendingCallbacks.remove(requestId);
                if (callback != null)
                    callback.onFailure(4100, "");
            }

        }

    }

    @Override
    public void onExtendedEvent(int httpHandle, int flag, int code, String msg, int httpCode, Object result, Object user_data) {
        // Cleared for every event, whatever its flag or code, which reopens requestSmsCode.
        requestStatus = 0;
        LogUtils2.debug(tag, "TUDCOnResult---httpHandle:" + httpHandle + "---flag:" + flag + "-----code:" + code + "-------msg:" + msg + "------http_code------result:" + result + "-------user_data:" + user_data);
        String requestId = null;
        // A missing or non-String user_data leaves requestId null, so no callback runs, though
        // requestStatus is still cleared.
        if (user_data != null && user_data instanceof String) {
            requestId = (String) user_data;
        }
        if(code == 0){
            switch (flag) {
                case 29://发送短信验证码
                    if (!TextUtils.isEmpty(requestId)) {
                        SmsCodeCallback callback = (SmsCodeCallback) pendingCallbacks.get(requestId);
                        if (callback != null)
                            callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                    break;
                case 30:
                    if (!TextUtils.isEmpty(requestId)) {
                        VerifySmsCodeCallback callback = (VerifySmsCodeCallback) pendingCallbacks.get(requestId);
                        callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                    break;
            }
        }else {
            // For code 4098 the message is replaced with the localized string resource before
            // either flag is handled, but only when the app context is available.
            if(4098 == code){
                if(TudcSdk.getAppContext() !=null)
                    msg = TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
            }
            // Only flags 29 and 30 are handled; any other flag is logged and otherwise ignored.
            switch (flag) {
                case 29://发送短信验证码
                    if (!TextUtils.isEmpty(requestId)) {
                        SmsCodeCallback callback = (SmsCodeCallback) pendingCallbacks.get(requestId);
                        if (callback != null)
                            callback.onFailure(code, msg);
                        pendingCallbacks.remove(requestId);
                    }
                    break;
                case 30:
                    if (!TextUtils.isEmpty(requestId)) {
                        VerifySmsCodeCallback callback = (VerifySmsCodeCallback) pendingCallbacks.get(requestId);
                        callback.onFailure(code, msg);
                        pendingCallbacks.remove(requestId);
                    }
                    break;
            }
        }
    }
}
