/*
 * Sends password reset and password change requests through the shared TUDCCenter and routes each
 * asynchronous result back to the caller's callback. Each request gets a random UUID that is
 * passed as user data and used as the key in pendingCallbacks. onExtendedEvent reads the id back,
 * picks the callback type by the event flag, reports success or failure and removes the entry.
 * requestStatus limits resetPassword to one call in flight and is cleared by any event, while
 * modifyPassword does not consult it.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.FacebookVerifyCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.FindPasswordCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.ModifyPasswordCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.ResetPasswordCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.SmsCodeCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.VerifyCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.VerifySmsCodeCallback;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.UUID;

public class PasswordModel implements PasswordContract, ExtendedEventCallback {
    private final String tag = PasswordModel.class.getSimpleName();
    private TUDCCenter center;
    /**
     * Zero means no reset is pending; otherwise it holds the nonzero value that TUDCPasswordReset
     * returned.
     */
    private int requestStatus = 0;
    /**
     * Maps request id to callback. Values are stored as Object and cast by flag in
     * onExtendedEvent, so the flag of an event must match the callback type stored under its id.
     */
    private HashMap<String, Object> pendingCallbacks;

    public PasswordModel() {
        this.center = MidCoreWrapper.getTudcCenter();
        this.pendingCallbacks = new HashMap<>();
    }

    // 忘记密码回调接口
    @Override
    public void onExtendedEvent(int httpHandle, int flag, int code, String msg, int httpCode, Object result, Object user_data) {
        // Cleared for every incoming event, including results of modifyPassword, so a
        // password-change result also reopens resetPassword.
        requestStatus = 0;
        LogUtils2.verbose(tag, "FindPwModel: TUDCOnResult httpHandle =" + httpHandle + " flag=" + flag + " code=" + code + " msg=" + msg +
                " result:" + result + " user_data:" + user_data);
        String requestId = null;
        // The id comes back in user_data. Anything that is not a String leaves requestId null, and
        // every branch below then skips its callback.
        if (user_data != null && user_data instanceof String) {
            requestId = (String) user_data;
        }
        // Each handled flag follows one pattern: code 0 calls onSuccess, any other code calls
        // onFailure with the message, and the entry is removed afterwards in both cases. Flags not
        // listed here are only logged.
        switch (flag) {
            case 24:
                if (code == 0) {
                    if (!TextUtils.isEmpty(requestId)) {
                        // The callback runs before the entry is removed, so the id is forgotten
                        // only after the callback returns.
                        FindPasswordCallback callback = (FindPasswordCallback) pendingCallbacks.get(requestId);
                        callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                } else if (!TextUtils.isEmpty(requestId)) {
                    // Code 4098 swaps the server message for the localized
                    // signature_file_is_not_registered string, but only when the SDK app context
                    // is set; otherwise the original message passes through.
                    if (4098 == code) {
                        if (TudcSdk.getAppContext() != null)
                            msg=TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                    }
                    FindPasswordCallback callback = (FindPasswordCallback) pendingCallbacks.get(requestId);
                    callback.onFailure(code, msg);
                    pendingCallbacks.remove(requestId);
                }
                break;
            // Results of modifyPassword arrive here and are looked up as ModifyPasswordCallback.
            case 25:  //修改密码
                if (code == 0) {
                    if (!TextUtils.isEmpty(requestId)) {
                        ModifyPasswordCallback callback = (ModifyPasswordCallback) pendingCallbacks.get(requestId);
                        if (callback != null)
                            callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                } else {
                    if (!TextUtils.isEmpty(requestId)) {
                        if (4098 == code) {
                            if (TudcSdk.getAppContext() != null)
                                msg=TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                        }
                        ModifyPasswordCallback callback = (ModifyPasswordCallback) pendingCallbacks.get(requestId);
                        if (callback != null)
                            callback.onFailure(code, msg);
                        pendingCallbacks.remove(requestId);
                    }
                }
                break;
            // Results of resetPassword arrive here as ResetPasswordCallback.
            case 26:  //重置密码
                if (code == 0) {
                    if (!TextUtils.isEmpty(requestId)) {
                        ResetPasswordCallback callback = (ResetPasswordCallback) pendingCallbacks.get(requestId);
                        if (callback != null)
                            callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                } else {
                    if (!TextUtils.isEmpty(requestId)) {
                        if (4098 == code) {
                            if (TudcSdk.getAppContext() != null)
                                msg=TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                        }
                        ResetPasswordCallback callback = (ResetPasswordCallback) pendingCallbacks.get(requestId);
                        if (callback != null)
                            callback.onFailure(code, msg);
                        pendingCallbacks.remove(requestId);
                    }
                }
                break;
            case 29://发送短信验证码
                if (code == 0) {
                    if (!TextUtils.isEmpty(requestId)) {
                        SmsCodeCallback callback = (SmsCodeCallback) pendingCallbacks.get(requestId);
                        callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                } else {
                    if (!TextUtils.isEmpty(requestId)) {
                        if (4098 == code) {
                            if (TudcSdk.getAppContext() != null)
                                msg=TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                        }
                        SmsCodeCallback callback = (SmsCodeCallback) pendingCallbacks.get(requestId);
                        callback.onFailure(code, msg);
                        pendingCallbacks.remove(requestId);
                    }
                }
                break;
            case 30:
                if (code == 0) {
                    if (!TextUtils.isEmpty(requestId)) {
                        VerifySmsCodeCallback callback = (VerifySmsCodeCallback) pendingCallbacks.get(requestId);
                        callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                } else {
                    if (!TextUtils.isEmpty(requestId)) {
                        if (4098 == code) {
                            if (TudcSdk.getAppContext() != null)
                                msg=TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                        }
                        VerifySmsCodeCallback callback = (VerifySmsCodeCallback) pendingCallbacks.get(requestId);
                        callback.onFailure(code, msg);
                        pendingCallbacks.remove(requestId);
                    }
                }
                break;
            case 31:
                if(code == 0){
                    if(!TextUtils.isEmpty(requestId)){
                        FacebookVerifyCallback callback = (FacebookVerifyCallback)pendingCallbacks.get(requestId);
                        callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                }else{
                    if (!TextUtils.isEmpty(requestId)) {
                        if (4098 == code) {
                            if (TudcSdk.getAppContext() != null)
                                msg=TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                        }
                        FacebookVerifyCallback callback = (FacebookVerifyCallback) pendingCallbacks.get(requestId);
                        callback.onFailure(code, msg);
                        pendingCallbacks.remove(requestId);
                    }
                }

                break;
            case 32:

                if (code == 0) {
                    if(!TextUtils.isEmpty(requestId)){
                        VerifyCallback callback = (VerifyCallback) pendingCallbacks.get(requestId);
                        callback.onSuccess();
                        pendingCallbacks.remove(requestId);
                    }
                } else {
                    if (!TextUtils.isEmpty(requestId)) {
                        if (4098 == code) {
                            if (TudcSdk.getAppContext() != null)
                                msg=TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                        }
                        VerifyCallback callback = (VerifyCallback) pendingCallbacks.get(requestId);
                        callback.onFailure(code, msg);
                        pendingCallbacks.remove(requestId);
                    }
                }
                break;
        }
    }


    /**
     * 发送重置密码请求
     *
     * @param account     账号
     * @param countryCode 国家码
     * @param extra       额外参数
     * @param user_data   用户数据
     * @param callback    回调接口，用于处理请求的反馈
     */
    @Override
    public void resetPassword(String account, String countryCode, String smsCode, String newPassword, int type, String extra, Object user_data, ResetPasswordCallback callback) {
        // A reset issued while another is pending is silently dropped: nothing is sent, no
        // callback runs and the callback is not stored.
        if (requestStatus == 0) {
            String requestId = UUID.randomUUID().toString();
            // The same UUID fills both id arguments of TUDCPasswordReset, and onExtendedEvent
            // expects it back as user_data to find the callback.
            requestStatus = center.TUDCPasswordReset(account, countryCode, smsCode, newPassword, type, requestId, requestId, this);
            // Worked case: a return of 0 means nothing was issued, so the caller gets
            // onFailure(4100, "") and requestStatus stays 0, allowing a retry. A return of, say, 5
            // stores the callback under the UUID and blocks further resets until an event clears
            // requestStatus.
            if (requestStatus == 0) {
                if (callback != null)
                    callback.onFailure(4100, "");
            } else {
                pendingCallbacks.put(requestId, callback);
            }
        }

    }

    @Override
    public void modifyPassword(String oldpwd, String newPwd, String extra, Object user_data, ModifyPasswordCallback callback) {
        // Unlike resetPassword, this neither checks nor sets requestStatus, so several changes may
        // be pending at once, each under its own UUID.
        String requestId = UUID.randomUUID().toString();
        int modifyRequestId = center.TUDCPasswordModify(oldpwd, newPwd, requestId, requestId, this);

        // A zero return means no request was issued; the caller gets code 4100 with an empty
        // message and nothing is stored.
        if (modifyRequestId == 0) {
            if (callback != null)
                callback.onFailure(4100, "");
        } else {
            // The callback is stored under the UUID only when the center returned nonzero; the
            // flag 25 branch of onExtendedEvent removes it.
            pendingCallbacks.put(requestId, callback);
        }
    }

}
