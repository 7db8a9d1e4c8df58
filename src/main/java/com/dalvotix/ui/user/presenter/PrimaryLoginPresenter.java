/*
 * Login order that starts with loginWithMobile on a fresh LoginAttempt; retryMobileLogin passes
 * the same attempt on to the next inherited login method, and retryTudcLogin ends in
 * handleAttemptFlags.
 */
package com.dalvotix.ui.user.presenter;

public class PrimaryLoginPresenter extends LoginPresenter {

  public PrimaryLoginPresenter(LoginView view) {
        super(view);
    }

  @Override public void login(String account, String password) {
    loginWithMobile(account, password, new LoginAttempt());
    }

  @Override protected void retryTudcLogin(String account, String password,
      LoginAttempt attempt) {
        handleAttemptFlags(attempt);
      }

  @Override protected void retryMobileLogin(String account, String password,
      LoginAttempt attempt) {
        loginWithBoomplay(account, password, attempt);
    }
}
