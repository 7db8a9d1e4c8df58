/*
 * Fetches the user's st, nickname and avatar from the center and hands them to a UserStCallback.
 * Each call stores its callback under a random UUID, which the center returns as userData. On flag
 * 13, onExtendedEvent either parses the JSON result (code 0) or passes the error code and message
 * on, then removes the entry. RegisterModel uses requestToken to finish a registration.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStModel implements TokenService, ExtendedEventCallback {
    /**
     * Pending callbacks keyed by request UUID, each cast to UserStCallback when its flag 13 event
     * arrives.
     */
    private HashMap<String, Object> callbacks = new HashMap<>();
    /**
     * This holds the callback from the latest call only; the map decides who gets answered.
     */
    LoginCallbacks.UserStCallback userStCallback;

    /**
     * 刷新st（获取用户信息）
     */
    @Override
    public void requestToken(Object extra, LoginCallbacks.UserStCallback callback) {
        String requestKey = UUID.randomUUID().toString();
        userStCallback = callback;
        callbacks.put(requestKey, userStCallback);
        int code = MidCoreWrapper.getTudcCenter().TUDCGetUserSt(TudcSdk.getAppId(), requestKey, requestKey, this);

        // A return of -2 or 0 means no request is pending. The entry is removed and the caller
        // hears -2 or 4100 respectively, while any other value leaves the request waiting for flag
        // 13.
        if (code == -2) {
            callbacks.remove(requestKey);
            if (callback != null) {
                callback.onFailure(-2, "");
            }
        }

        if (code == 0) {
            callbacks.remove(requestKey);
            if (callback != null) {
                callback.onFailure(4100, "");
            }
        }
    }

    /**
     * 通过应用id请求用户数据
     *
     * @param appId 应用id
     */
    public void getUserStForApp(String appId, Object extra, LoginCallbacks.UserStCallback callback) {
        String requestKey = UUID.randomUUID().toString();
        userStCallback = callback;
        callbacks.put(requestKey, userStCallback);
        // Same request as requestToken, but the given app id takes TudcSdk.getAppId()'s place. Only
        // a return of -2 is reported here.
        int code = MidCoreWrapper.getTudcCenter().TUDCGetUserSt(appId, requestKey, requestKey, this);

        if (code == -2) {
            callbacks.remove(requestKey);
            if (callback != null) {
                callback.onFailure(-2, "");
            }
        }
    }

    @Override
    public void onExtendedEvent(int httpHandle, int flag, int code, String msg, int http_code, Object result, Object userData) {
        LogUtils2.w("UserSt", " TUDCOnResult" + " httpHandle =" + httpHandle + " flag=" + flag
                + " code=" + code + " msg=" + msg + " result:" + result + " user_data:" + userData);
        String key = null;
        if (userData != null && userData instanceof String) {
            key = (String) userData;
        }
        if (code == 0) {
            if (flag == 13) {//获取用户st
                if (!TextUtils.isEmpty(key)) {
                    String st = "";
                    String nickname = "";
                    String avatar_url = "";
                    try {
                        // A JSONException part way through keeps the fields already read: for
                        // example, a result without avatar still reports st and nickname with an
                        // empty avatar_url.
                        JSONObject resultObj = new JSONObject(result.toString());
                        st = resultObj.getString("st");
                        nickname = resultObj.getString("nickname");
                        avatar_url = resultObj.getString("avatar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((LoginCallbacks.UserStCallback) callbacks.get(key)).onSuccess(st, nickname, avatar_url);
                    callbacks.remove(key);
                }
            }
        } else {
            // For 4098, the message becomes the localized signature_file_is_not_registered string
            // when an app context exists.
            if (4098 == code) {
                if (TudcSdk.getAppContext() != null) {
                    msg = TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                }
            }
            // Only flag 13 events are handled; failures on other flags are logged and dropped.
            if (flag == 13) {
                if (!TextUtils.isEmpty(key)) {
                    ((LoginCallbacks.UserStCallback) callbacks.get(key)).onFailure(code, msg);
                    callbacks.remove(key);
                }
            }
        }
    }
}
