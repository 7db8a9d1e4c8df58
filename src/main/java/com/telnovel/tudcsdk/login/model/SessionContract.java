package com.telnovel.tudcsdk.login.model;

import android.content.Intent;
import android.support.v4.app.Fragment;

public interface SessionContract {
    /**
     * 检查用户是否登录
     * @param listener result callback
     */
    void checkLogin(Fragment fragment, SessionListener listener);

    /**
     * Receives the stored token when account info exists, otherwise a logged-out signal.
     */
    interface SessionListener
    {
        void onLoggedIn(String token);
        void onLoggedOut();
    }

    /**
     * handle an activity result
     * @param data output of <code>Activity.onActivityResult()</code>
     */
    void onLoginResult(int requestCode, int resultCode, Intent data);
}
