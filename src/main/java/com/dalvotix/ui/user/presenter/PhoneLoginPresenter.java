/*
 * Chooses which login screen to show for a phone number. loadCountry stores the selected
 * nationality in the inherited nationality field and shows it; sendCode then asks the app server
 * for the number's source. "mobile" and "tudc" pick a login screen directly, while any other or
 * empty source falls back to a TudcLoginManager account check. There a registered account gets the
 * Tudc login screen and a new one gets an SMS code. The server gets the nationality's country code
 * and the Tudc SDK its display code.
 */
package com.dalvotix.ui.user.presenter;

import android.content.Context;

import com.telnovel.tudcsdk.login.TudcLoginManager;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.MobileSource;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.NationalityManager;
import com.midenix.songengine.utils.ValidationUtils;

public class PhoneLoginPresenter extends SmsPresenter<PhoneLoginPresenter.PhoneLoginView> {

    public PhoneLoginPresenter(PhoneLoginView view) {
        super(view);
    }

    public void loadCountry() {
        // Overwrites the inherited nationality, which requestSource and loginWithTudc both read
        // later.
        nationality = NationalityManager.getInstance()
                .getSelected();
        if (nationality != null && view != null) {
            view.showCountry(nationality.getName(), nationality.getDisplayCode());
        }
    }

    public void sendCode(String phone) {
        // No code is sent here; whether one goes out depends on the source lookup and the account
        // check.
        requestSource(phone);
    }

    private void requestSource(final String phone) {
        String country = "";
        // Without a selected nationality the server gets an empty country string.
        if (nationality != null) {
            country = nationality.getCountryCode();
        }
        ServiceManager.INS.getMideNixService().getMobileSource(country, phone)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<MobileSource>() {
                    @Override
                    protected void onResponse(ServerResponse<MobileSource> response) throws
                            Exception {
                        if (response.getCode() == 0) {
                            String source = response.getData().getSource();
                            // An unknown or empty source is handled like an unregistered case and
                            // goes through the Tudc account check.
                            if(ValidationUtils.isNonEmptyString(source)){
                                switch (source){
                                    case "mobile":
                                        if (view != null) {
                                            view.showMobileLogin();
                                        }
                                        break;
                                    case "tudc":
                                        if (view != null) {
                                            view.showTudcLogin();
                                        }
                                        break;
                                    default:
                                        loginWithTudc(phone);
                                        break;
                                }
                            }else{
                                loginWithTudc(phone);
                            }
                        } else {
                            if (view != null) {
                                // A non-zero code passes the server message to the view; a
                                // transport error below passes null.
                                view.showError(response.getMessage());
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showError(null);
                        }
                    }
                });
    }

    private void loginWithTudc(final String phone) {
        String country = "";
        if (nationality != null) {
            // Unlike requestSource, the Tudc SDK is given the display code, not the country code.
            country = nationality.getDisplayCode();
        }
        TudcLoginManager.getInstance().checkAccountExists(phone, country, new LoginCallbacks.TudcLoginCallback() {
            @Override
            public void onSuccess(boolean isRegistered) {
                if (isRegistered) {
                    if (view != null) {
                        view.showTudcLogin();
                    }
                } else {
                    // New numbers that start with 0 get the string resource sp_delete_digit_0 as
                    // an error and no SMS code.
                    if (isLeadingZero(phone)) {
                        if (view != null) {
                            view.showError(view.getContext()
                                    .getResources()
                                    .getString(R.string.sp_delete_digit_0));
                        }
                    } else {
                        // sendSmsCode is inherited from SmsPresenter.
                        sendSmsCode(phone);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showError(errorMsg);
                }
            }
        });
    }

    private boolean isLeadingZero(String phone) {
        // Expects a non-empty phone, since charAt(0) throws StringIndexOutOfBoundsException on an
        // empty string.
        return phone.charAt(0) == '0';
    }

    public interface PhoneLoginView extends SmsView {
        void showCountry(String name, String displayCode);

        void showMobileLogin();

        void showTudcLogin();

        Context getContext();
    }
}
