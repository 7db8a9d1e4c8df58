package com.telnovel.tudcsdk.login.model.callback;

/**
 * Callbacks of the login models. A failure carries the SDK error code and its message.
 */
public interface LoginCallbacks {

    /**
     * Whether an account exists; an unknown account is onSuccess(false).
     */
    interface TudcLoginCallback {
        void onSuccess(boolean exists);
        void onFailure(int code, String msg);
    }

    interface ExistCallback {
        void onSuccess(boolean exists);
        void onFailure(int code, String msg);
    }

    interface SendCodeCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    interface CheckCodeCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    interface VerifyCodeCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    /**
     * A registration: the new account's st, nickname and avatar.
     */
    interface RegisterCallback {
        void onSuccess(String st, String nickname, String avatar);
        void onFailure(int code, String msg);
    }

    /**
     * The st, nickname and avatar of the signed-in account.
     */
    interface UserStCallback {
        void onSuccess(String st, String nickname, String avatar);
        void onFailure(int code, String msg);
    }

    interface BindCallback {
        void onSuccess(boolean bound);
        void onFailure(int code, String msg);
    }

    /**
     * Whether the signed-in account has a phone, and which.
     */
    interface CheckBindCallback {
        void onSuccess(boolean bound, String phone, String cc);
        void onFailure(int code, String msg);
    }

    interface StCallback {
        void onSuccess(String st);
        void onFailure(int code, String msg);
    }
}
