/*
 * Sends three kinds of request to the shared TUDCCenter: a phone-bind check, an account bind, and
 * an st-by-token request. It routes each asynchronous answer back to the caller that asked. Every
 * request gets a fresh random UUID, which is passed to the center and stored with its callback in
 * that operation's map. The center later calls onExtendedEvent on this object, and the handler
 * expects that key back as userData. The event's flag picks the map, the result code picks success
 * or failure, and the entry is removed once it is handled. A return of 0 from the center means the
 * request was not started, so the caller is told at once and nothing is stored.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BindModel implements AuthService, ExtendedEventCallback {
    private final String tag = BindModel.class.getSimpleName();
    private TUDCCenter center = MidCoreWrapper.getTudcCenter();
    /**
     * Pending phone-bind checks, keyed by request UUID. An entry is added only when the center
     * accepts the request, and leaves when a flag 16 event with that key arrives.
     */
    private HashMap<String, LoginCallbacks.CheckBindCallback> checkCallbacks = new HashMap<>();
    /**
     * Pending binds, answered by any of flags 17, 19, 20 or 21.
     */
    private HashMap<String, LoginCallbacks.BindCallback> bindCallbacks = new HashMap<>();
    private HashMap<String, Object> extras = new HashMap<>();
    /**
     * Pending st-by-token requests, answered by flag 14.
     */
    private HashMap<String, LoginCallbacks.StCallback> stCallbacks = new HashMap<>();

    /**
     * callbacks
     */
    LoginCallbacks.CheckBindCallback phoneCheckCallback;
    /**
     * These fields hold the callback from the latest call, or the one just looked up in
     * onExtendedEvent. The maps, not these fields, decide which caller gets answered.
     */
    LoginCallbacks.BindCallback bindCallback;
    LoginCallbacks.StCallback stCallback;


    /**
     * 检测绑定的手机
     */
    public void checkBindPhone(LoginCallbacks.CheckBindCallback callback) {
        String requestKey = UUID.randomUUID().toString();
        phoneCheckCallback = callback;
        // A return of 0 means the center did not start the request, and the caller gets 4100 with
        // an empty message. Any other value counts as started, and the callback is parked under
        // requestKey.
        int requestState = center.TUDCCheckIsBindPhone(requestKey, requestKey, this);
        if (requestState == 0) {
            if (callback != null) {
                callback.onFailure(4100, "");
            }
        } else {
            checkCallbacks.put(requestKey, phoneCheckCallback);
        }
    }

    /**
     * 绑定账号
     */
    public void bindAccount(TUDCLoginParam bindParam, Object extra, LoginCallbacks.BindCallback callback) {
        String requestKey = UUID.randomUUID().toString();
        bindCallback = callback;
        // This follows the same pattern as checkBindPhone; the answer arrives under one of flags
        // 17, 19, 20 or 21.
        int requestState = center.TUDCBind(bindParam, requestKey, requestKey, this);
        if (requestState == 0) {
            if (callback != null) {
                callback.onFailure(4100, "");
            }
        } else {
            bindCallbacks.put(requestKey, bindCallback);
        }
    }


    /**
     * 通过token获取ST
     */
    @Override
    public void requestLogin(String token,
                             Object extra,
                             LoginCallbacks.StCallback sTCallback) {
        String requestKey = UUID.randomUUID().toString();
        stCallback = sTCallback;
        // This is answered under flag 14, where the st is read from the result JSON.
        int tudcCode = center.TUDCGetStByToken("YOUR_APP_ID", token, requestKey, requestKey, this);
        if (tudcCode == 0) {
            if (sTCallback != null) {
                sTCallback.onFailure(4100, "");
            }
        } else {
            stCallbacks.put(requestKey, stCallback);
        }
    }

    @Override
    public void onExtendedEvent(int httpHandle, int flag, int code, String msg, int http_code, Object result,
                                Object userData) {
        LogUtils2.w(tag, "TUDCOnResult" + " httpHandle =" + httpHandle + " flag=" + flag
                + " code=" + code + " msg=" + msg + " result:" + result + " user_data:" + userData);

        String key = null;
        // A key is recognised only when userData is a String. Otherwise key stays null, and no
        // branch below answers anyone.
        if (userData != null && userData instanceof String) {
            key = (String) userData;
        }

        // Code 0 is success. Every other code takes the failure branch, which routes by the same
        // flags.
        if (code == 0) {
            switch (flag) {
                case 14://通过token获取st
                    if (!TextUtils.isEmpty(key)) {
                        stCallback = stCallbacks.get(key);

                        if (stCallback != null) {
                            String st = "";
                            try {
                                // If result is not valid JSON or has no st field, the exception is
                                // printed and onSuccess still fires with an empty st.
                                JSONObject resultObj = new JSONObject(result.toString());
                                st = resultObj.getString("st");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            stCallback.onSuccess(st);
                        }
                        // The entry is removed even when no callback was found, so each key is
                        // answered at most once.
                        stCallbacks.remove(key);
                    }
                    break;
                case 16://检测绑定的手机
                    if (!TextUtils.isEmpty(key)) {
                        phoneCheckCallback = checkCallbacks.get(key);
                        if (phoneCheckCallback != null) {
                            int isBindPhone = -1;
                            String phone = "";
                            String cc = "";
                            try {
                                JSONObject resultObj = new JSONObject(result.toString());
                                // Both flags arrive as strings and are parsed; isBindEmail is
                                // parsed but its value is dropped. A JSONException part way
                                // through keeps the fields already read: for example, a result
                                // with no cc gives onSuccess(isBindPhone == 1, phone, "").
                                isBindPhone = Integer.parseInt(resultObj.getString("isBindPhone"));
                                Integer.parseInt(resultObj.getString("isBindEmail"));
                                phone = resultObj.getString("phone");
                                cc = resultObj.getString("cc");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only a value of 1 counts as bound, so the -1 default left by a
                            // failed read gives false.
                            phoneCheckCallback.onSuccess(isBindPhone == 1 ? true : false, phone, cc);
                        }
                        checkCallbacks.remove(key);
                    }
                    break;
                case 17://绑定
                case 19:
                case 20:
                case 21:
                    if (!TextUtils.isEmpty(key)) {
                        bindCallback = bindCallbacks.get(key);
                        if (bindCallback != null) {
                            // A successful bind carries no result data; the caller always receives
                            // true.
                            bindCallback.onSuccess(true);
                        }
                        bindCallbacks.remove(key);
                    }
                    break;
            }
        } else {
            // For 4098, the center's message is replaced by the localized
            // signature_file_is_not_registered string when an app context exists. Otherwise msg is
            // passed on unchanged.
            if (4098 == code) {
                if (TudcSdk.getAppContext() != null) {
                    msg = TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                }
            }

            // This mirrors the success routing: the same flags select the map, and each entry is
            // removed after onFailure.
            switch (flag) {
                case 14:
                    if (!TextUtils.isEmpty(key)) {
                        stCallback = stCallbacks.get(key);
                        if (stCallback != null) {
                            stCallback.onFailure(code, msg);
                        }
                        stCallbacks.remove(key);
                    }
                    break;
                case 16:
                    if (!TextUtils.isEmpty(key)) {
                        phoneCheckCallback = checkCallbacks.get(key);
                        if (phoneCheckCallback != null) {
                            phoneCheckCallback.onFailure(code, msg);
                        }
                        checkCallbacks.remove(key);
                    }
                    break;
                case 17:
                case 19:
                case 20:
                case 21:
                    if (!TextUtils.isEmpty(key)) {
                        bindCallback = bindCallbacks.get(key);
                        if (bindCallback != null) {
                            bindCallback.onFailure(code, msg);
                        }
                        bindCallbacks.remove(key);
                    }
                    break;
            }
        }
    }
}
