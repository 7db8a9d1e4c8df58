package com.dalvotix.ui.presenter;

import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the app's server to text a password-reset captcha to a phone number. A server refusal
 * comes back as error 4097 (the app's own account system) with the server code beside it.
 */
public class SmsSender {

    /** Seconds before another captcha may be asked for, the captcha button's countdown. */
    public static final int WAIT_SECONDS = 60;

    public interface SmsCallback {
        void onSent(int wait);

        void onError(int errNo, int subErrNo, String errMsg);

        void onError(int errCode, Throwable t);
    }

    public static void sendSms(String phone, String countryCode, int language, final SmsCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("countryCode", countryCode);
        params.put("mobile", phone);
        params.put("language", String.valueOf(language));
        ServiceManager.INS.getMideNixService().sendPasswordResetCaptcha(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    protected void onResponse(ServerResponse<Object> response) throws Exception {
                        if (response.getCode() == 0) {
                            callback.onSent(WAIT_SECONDS);
                        } else {
                            callback.onError(4097, response.getCode(), response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        callback.onError(4097, throwable);
                    }
                });
    }
}
