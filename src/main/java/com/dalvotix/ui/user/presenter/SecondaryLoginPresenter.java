/*
 * Reverses the primary order: login starts with another inherited login method, retryTudcLogin
 * continues with loginWithMobile on the same attempt, and retryMobileLogin ends in
 * handleAttemptFlags.
 */
package com.dalvotix.ui.user.presenter;

public class SecondaryLoginPresenter extends LoginPresenter {
    public SecondaryLoginPresenter(LoginView view) {
        super(view);
    }

    @Override public void login(String account, String password) {
        loginWithBoomplay(account, password, new LoginAttempt());
    }

  @Override protected void retryTudcLogin(String account, String password,
      LoginAttempt attempt) {
        loginWithMobile(account, password, attempt);
    }

  @Override protected void retryMobileLogin(String account, String password,
      LoginAttempt attempt) {
        handleAttemptFlags(attempt);
    }


}
