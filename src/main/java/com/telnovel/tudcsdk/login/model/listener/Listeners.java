package com.telnovel.tudcsdk.login.model.listener;

/**
 * Listeners of LoginModel.
 */
public interface Listeners {

    /**
     * A login: the account's st, nickname and avatar, or the SDK error code and its message.
     */
    interface LoginListener {
        void onSuccess(String st, String nickname, String avatar);
        void onError(int code, String msg);
    }
}
