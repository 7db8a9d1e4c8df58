/*
 * Answers whether a user is logged in by reading stored account info afresh on every check. It
 * then tells a SessionListener either the stored token or that the user is logged out. checkLogin
 * stores the listener that onLoginResult later reuses, so onLoginResult reports nothing unless
 * checkLogin ran first. Both methods rely on isLoggedIn refreshing the cached accountInfo before
 * its token is read.
 */
package com.telnovel.tudcsdk.login.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.account.store.info.AccountInfo;
import com.account.store.info.AccountInfoReader;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.utils.LogUtils2;

public class LoginSessionChecker implements SessionContract
{
    public final int requestCode = 0x56;
    private final String tag = LoginSessionChecker.class.getSimpleName();

    private AccountInfo accountInfo;
    SessionListener listener;

    @Override
    public void checkLogin(Fragment fragment, SessionListener listener)
    {
        this.listener = listener;
        if (!isLoggedIn()) {
            if (this.listener != null) {
                this.listener.onLoggedOut();
            }
        } else {
            if (this.listener != null) {
                this.listener.onLoggedIn(accountInfo.getToken());
            }
            //用户已经登录
            LogUtils2.verbose(tag, "-isLogined-mAccountInfo---mUserID==" + accountInfo.getUserId() + "--mEmail==" + accountInfo.getEmail() + "--phone===" + accountInfo.getPhone() + "--activeStatus===" + accountInfo.getActiveStatus() + "--mUserType==" + accountInfo.getUserType() + "----mName===" + accountInfo.getName());
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        // Ignores its three arguments and repeats the same stored-account check as checkLogin.
        if (!isLoggedIn()) {
            if (listener != null) {
                listener.onLoggedOut();
            }
        } else {
            if (listener != null) {
                listener.onLoggedIn(accountInfo.getToken());
            }
        }
    }

    /**
     * Calls getAccountInfo with the SDK app context, which overwrites the cached accountInfo; a
     * null read means logged out.
     */
    public boolean isLoggedIn() {
        return getAccountInfo(TudcSdk.getAppContext()) == null ? false : true;
    }

    public AccountInfo getAccountInfo(Context context) {
        this.accountInfo = new AccountInfoReader(context).read();
        return this.accountInfo;
    }
}
