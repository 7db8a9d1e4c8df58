/*
 * Presents region data and app-st login to a RegionView. The RegionLoader built in the constructor
 * reports the loaded country map through a callback that forwards it to the view. login gets the
 * st, nickname and avatar from a fresh UserStModel. The other models are created along with the
 * presenter. A view must be set with setView before any result can reach it.
 */
package com.telnovel.tudcsdk.login.presenter;

import android.content.Context;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.model.AuthRequest;
import com.telnovel.tudcsdk.login.model.CheckExistModel;
import com.telnovel.tudcsdk.login.model.CheckVerifyCodeModel;
import com.telnovel.tudcsdk.login.model.LoginModel;
import com.telnovel.tudcsdk.login.model.LoginObserver;
import com.telnovel.tudcsdk.login.model.LoginService;
import com.telnovel.tudcsdk.login.model.RegionListener;
import com.telnovel.tudcsdk.login.model.RegionLoader;
import com.telnovel.tudcsdk.login.model.SmsCodeModel;
import com.telnovel.tudcsdk.login.model.SmsContract;
import com.telnovel.tudcsdk.login.model.UserStModel;
import com.telnovel.tudcsdk.login.model.callback.Callbacks;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.login.region.model.Country;
import com.telnovel.tudcsdk.login.view.RegionView;

import java.util.HashMap;

public class LoginPresenter extends BasePresenter<RegionView> {

    private LoginService loginService = new LoginModel();
    private LoginObserver verifyCodeModel = new CheckVerifyCodeModel();
    private SmsContract smsCodeModel = new SmsCodeModel();
    private RegionListener regionService;
    private AuthRequest existChecker;

    private ThirdPartParam thirdPartParam;

    public LoginPresenter(Context context){
        // The region callback runs later, so it checks getView each time. A map that arrives while
        // no view is attached is dropped, not queued.
        regionService = new RegionLoader(context, new Callbacks.RegionCallback() {
            @Override
            public void onRegionLoaded(HashMap<String, Country> regionMap) {
                if(getView() != null) {
                    getView().onRegionsLoaded(regionMap);
                }
            }
        });

        existChecker = new CheckExistModel();
        thirdPartParam = new ThirdPartParam();
    }

    /**
     * Uses a fresh UserStModel per call to exchange thirdAppId, with extra, for st, nickname and
     * avatar. Success or error is relayed to the view, if attached.
     */
    public void login(String thirdAppId, Object extra){
        new UserStModel().getUserStForApp(thirdAppId, extra, new LoginCallbacks.UserStCallback() {
            @Override
            public void onSuccess(String st, String nickname, String avatar) {
                if(getView() != null){
                    getView().onSuccess(st, nickname, avatar);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(getView() != null){
                    getView().onError(errorCode, msg);
                }
            }
        });
    }
}
