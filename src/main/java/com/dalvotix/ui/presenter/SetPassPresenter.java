/*
 * Sends password-reset captchas and submits the new password, choosing a backend by the system
 * code. 4097 goes to the app server through RxJava, with work on an io thread and results on the
 * main thread; any other code goes to TudcLoginManager. The static sendResetCaptcha is also called
 * by MobilePassPresenter, and requestCaptcha reuses it for a resend. Every instance result checks
 * the SetPassCallback for null, so responses arriving after the view has left are dropped.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;

import com.karaoke.boomsing.R;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.telnovel.tudcsdk.login.TudcLoginManager;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.ResetPasswordCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.SmsCodeCallback;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Resets a forgotten password with a captcha: through the app's server for system 4097, through
 * the TUDC SDK otherwise. The callback is dropped by detachView.
 */
public class SetPassPresenter {

    /**
     * onPasswordReset and onRequestFailed answer resetPassword; onCaptchaRefresh, always given 0,
     * and onVerifyError answer requestCaptcha.
     */
    public interface SetPassCallback {
        void onPasswordReset(int system);

        void onRequestFailed(int errorCode, String msg);

        void onCaptchaRefresh(int errorCode);

        void onVerifyError(int errorCode, String msg);
    }

    /**
     * Fixed at construction: the account system, country code and account used by every request
     * from this presenter.
     */
    private final int system;
    private final String countryCode;
    private final String account;
    /**
     * Not final so that detachView can clear it.
     */
    private SetPassCallback callback;

    public SetPassPresenter(int system, String countryCode, String account, SetPassCallback callback) {
        this.system = system;
        this.countryCode = countryCode;
        this.account = account;
        this.callback = callback;
    }

    /**
     * Sends the reset captcha: a server text for 4097; for TUDC an e-mail when the account is an
     * e-mail address, else a text.
     */
    static void sendResetCaptcha(final Context context, int system, String countryCode, String account,
                                 final SmsCodeCallback callback) {
        // Only the code 4097 takes the server path; every other value goes to the SDK below.
        if (system == 4097) {
            Map<String, String> params = new HashMap<>();
            params.put("countryCode", countryCode);
            params.put("mobile", account);
            // Code 0 is success; any other code is passed on with the server's message.
            ServiceManager.INS.getMideNixService().sendPasswordResetCaptcha(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<Object>() {
                        @Override
                        protected void onResponse(ServerResponse<Object> response) throws Exception {
                            if (response.getCode() == 0) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(response.getCode(), response.getMessage());
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable throwable) throws Exception {
                            // A thrown error carries no server code, so -1 and a generic message
                            // are reported.
                            callback.onFailure(-1, context.getString(R.string.sp_request_error));
                        }
                    });
        } else if (account != null && account.contains("@")) {
            TudcLoginManager.getInstance().sendEmailCode(account, countryCode, callback);
        } else {
            TudcLoginManager.getInstance().sendSmsCode(account, countryCode, callback);
        }
    }

    /**
     * Resends the captcha for this presenter's account.
     */
    public void requestCaptcha(Context context) {
        sendResetCaptcha(context, system, countryCode, account, new SmsCodeCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onCaptchaRefresh(0);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onVerifyError(code, msg);
                }
            }
        });
    }

    /**
     * The server path sends the country code, the account as mobile, the captcha and the new
     * password in one request; both paths pass the system on success so the view knows which
     * account system was reset.
     */
    public void resetPassword(final Context context, String captcha, String password) {
        if (system == 4097) {
            Map<String, String> params = new HashMap<>();
            params.put("countryCode", countryCode);
            params.put("mobile", account);
            params.put("code", captcha);
            params.put("password", password);
            ServiceManager.INS.getMideNixService().resetPassword(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<Object>() {
                        @Override
                        protected void onResponse(ServerResponse<Object> response) throws Exception {
                            // Checked first so a detached view gets neither success nor failure.
                            if (callback == null) {
                                return;
                            }
                            if (response.getCode() == 0) {
                                callback.onPasswordReset(system);
                            } else {
                                callback.onRequestFailed(response.getCode(), response.getMessage());
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable throwable) throws Exception {
                            if (callback != null) {
                                // Uses the same -1 code as the captcha request for errors without
                                // a server code.
                                callback.onRequestFailed(-1, context.getString(R.string.sp_request_error));
                            }
                        }
                    });
        } else {
            TudcLoginManager.getInstance().resetPassword(account, countryCode, captcha, password,
                    new ResetPasswordCallback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onPasswordReset(system);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.onRequestFailed(code, msg);
                            }
                        }
                    });
        }
    }

    /**
     * Requests already in flight still complete but report to no one.
     */
    public void detachView() {
        callback = null;
    }
}
