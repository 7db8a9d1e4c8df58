/*
 * Declares a third-party login that takes a type, credentials, ids, key and secret, a
 * ThirdPartParam and an extra, and reports through a RegisterCallback.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;

public interface ThirdPartLoginService {

    void login(int loginType, String username, String password, String nickname, String token, String openid, String key, String secrete, ThirdPartParam thirdPartParam, Object extra, LoginCallbacks.RegisterCallback thirdLoginListener);
}
