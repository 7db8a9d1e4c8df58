/*
 * Registers a phone account through the Tudc SDK and then signs it in with the app server.
 * registerWithPhone records the country short name on success and hands the ticket, nickname and
 * avatar to showRegisterSuccess. The view then calls registerAccount with them, which sends the
 * ticket to the server, saves the returned open id and reports showLoginSuccess. The Tudc SDK is
 * given the nationality's display code; the server and the short-name lookup get its country code.
 */
package com.dalvotix.ui.user.presenter;

import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.login.TudcLoginManager;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.login.model.listener.Listeners;
import com.dalvotix.MyPreference;
import com.dalvotix.bean.LoginResponse;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.NationalityManager;

public class TudcLoginPresenter extends SmsPresenter<TudcLoginPresenter.TudcLoginView> {

    public TudcLoginPresenter(TudcLoginView view) {
        super(view);
        // The nationality is read once, when the presenter is built, and every later call uses
        // that value.
        this.nationality = NationalityManager.getInstance()
                .getSelected();
    }

    /**
     * The first attempt passes TudcSdk.getChannel(). On failure it falls back to loginWithPassword,
     * but only when hasValidTgt(false) returns true; otherwise the message is reported.
     */
    public void registerWithPhone(final String phone, final String password, String smsCode){
        String country = "";
        if (nationality != null) {
            // An empty country is passed when no nationality is selected.
            country = nationality.getDisplayCode();
        }
        TudcLoginManager.getInstance().registerWithPhone(phone, country, password, smsCode, TudcSdk.getChannel(), new LoginCallbacks.RegisterCallback() {
            @Override
            public void onSuccess(String tudcTicket, String nickname, String avatar) {
                String country = "";
                if (nationality != null) {
                    // The country code, not the display code, is what getShortCodeByCountryCode
                    // maps to a short name.
                    country = nationality.getCountryCode();
                }
                MideNixLocationManager.getInstance()
                        .setMobileCountryShortName(NationalityManager.getInstance()
                                .getShortCodeByCountryCode(country));
                if (view != null) {
                    // Passes the original phone and password along with what TUDC returned.
                    view.showRegisterSuccess(phone, password, tudcTicket, nickname, avatar);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (TudcLoginManager.getInstance()
                        .hasValidTgt(false)) {
                    // A password login that succeeds is also reported through showRegisterSuccess,
                    // so the view follows one path after either route.
                    loginWithTudc(phone, password);
                } else {
                    if (view != null) {
                        view.showError(message);
                    }
                }
            }
        });
    }

    private void loginWithTudc(final String phone, final String password){
        String country = "";
        if (nationality != null) {
            // Uses the same display code as registerWithPhone, so both SDK calls get the same
            // country.
            country = nationality.getDisplayCode();
        }
        TudcLoginManager.getInstance().loginWithPassword(phone, country, password, new Listeners.LoginListener() {
            @Override
            public void onSuccess(String tudcTicket, String nickname, String avatar) {
                String country = "";
                if (nationality != null) {
                    country = nationality.getCountryCode();
                }
                // Records the country short name just as a registration does, before the view is
                // told.
                MideNixLocationManager.getInstance()
                        .setMobileCountryShortName(NationalityManager.getInstance()
                                .getShortCodeByCountryCode(country));
                if (view != null) {
                    view.showRegisterSuccess(phone, password, tudcTicket, nickname, avatar);
                }
            }

            @Override
            public void onError(int code, String message) {
                // A password-login error ends the flow with the SDK's message and no further
                // retry.
                if (view != null) {
                    view.showError(message);
                }
            }
        });

    }

    /**
     * Sends the country code with the phone, password and TUDC ticket. Both failure paths hand
     * phone and password to showError(String, String).
     */
    public void registerAccount(final String phone, final String password, final String tudcTicket, final String nickname, final String avatar) {
        String country = "";
        if (nationality != null) {
            // The server gets the country code, unlike the Tudc SDK calls above.
            country = nationality.getCountryCode();
        }
        ServiceManager.INS.getMideNixService().loginTudc(country, phone, password, tudcTicket)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<LoginResponse.DataBean>() {
                    @Override
                    protected void onResponse(ServerResponse<LoginResponse.DataBean> response) throws Exception {
                        if (response.getCode() == 0) {
                            // Success reports the id from the server.
                            String userId = response.getData().getUserId();
                            // Saves the open id before notifying the view, so it is stored by the
                            // time showLoginSuccess runs.
                            MyPreference.INS.setTudcOpenId(response.getData().getTudcOpenid());
                            if (view != null) {
                                // The nickname and avatar come from the method arguments, not from
                                // the server response.
                                view.showLoginSuccess(userId, nickname, avatar);
                            }
                        } else {
                            if (view != null) {
                                // A rejected code and a transport error are both reported the same
                                // way, with the phone and password, so the view can offer a retry.
                                view.showError(phone, password);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showError(phone, password);
                        }
                    }
                });

    }


    public interface TudcLoginView extends SmsView{
        /**
         * This two-argument overload is separate from the showError(String) that SmsView's callers
         * use.
         */
        void showError(String phone, String password);
        void showLoginSuccess(String userId, String nickname, String avatar);
        void showRegisterSuccess(String phone, String password,String tudcTicket, String nickname, String avatar);
    }

}
