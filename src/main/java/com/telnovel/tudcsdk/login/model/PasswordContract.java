/*
 * Resets a password with an SMS code and a new password, or changes it from an old one to a new
 * one; each call reports its outcome through its own callback type.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.callback.Callbacks.ModifyPasswordCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.ResetPasswordCallback;

public interface PasswordContract {
    void resetPassword(String account, String countryCode, String smsCode, String newPassword, int type, String extra, Object user_data, ResetPasswordCallback callback);
    void modifyPassword(String oldpwd, String newPwd, String extra, Object user_data, ModifyPasswordCallback callback);
}
