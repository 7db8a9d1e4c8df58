package com.dalvotix.ui.presenter;

import android.content.Context;

import com.telnovel.tudcsdk.login.model.callback.Callbacks.SmsCodeCallback;

/**
 * First step of a forgotten password: login() finds which system knows the account, and
 * sendResetCaptcha sends the reset captcha there. An account neither system knows has nothing to
 * reset, so the view is told to cancel.
 */
public class MobilePassPresenter extends LoginPresenter {

    public MobilePassPresenter(int mode, LoginView listener) {
        super(mode, listener);
    }

    @Override
    public void performRegister(Context context, String countryCode, String account) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void performLogin(Context context, String countryCode, String account) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void sendResetCaptcha(Context context, String countryCode, String account, final int system) {
        SetPassPresenter.sendResetCaptcha(context, system, countryCode, account, new SmsCodeCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onCaptchaSent(system);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }
}
