/*
 * Requests an SMS code through the TUDC login SDK and passes either the phone number or the SDK's
 * error message to the view. nationality is protected and starts null; while it is null, an empty
 * country code is sent. detachView stops results from reaching the screen.
 */
package com.dalvotix.ui.user.presenter;

import com.telnovel.tudcsdk.login.TudcLoginManager;
import com.telnovel.tudcsdk.login.model.callback.Callbacks;
import com.dalvotix.bean.Nationalitie;

public abstract class SmsPresenter<RegisterView extends SmsPresenter.SmsView> {

    protected RegisterView view;
    protected Nationalitie nationality;

    public SmsPresenter(RegisterView view) {
        this.view = view;
    }


    public void sendSmsCode(String phone) {
        // The display code is used here, as in the TUDC password login, rather than the country
        // code.
        String countryCode = nationality != null ? nationality.getDisplayCode() : "";
        TudcLoginManager.getInstance().sendSmsCode(phone, countryCode, new Callbacks.SmsCodeCallback() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    // The number is passed back so the view can show where the code went.
                    view.onCodeSent(phone);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }


    public void detachView() {
        view = null;
    }


    public interface SmsView {
        void showError(String message);

        void onCodeSent(String phone);
    }

}
