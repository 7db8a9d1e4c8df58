package com.dalvotix.ui.user.presenter;

/**
 * Tries mobile login first and then Boomplay, carrying the same LoginAttempt through both. A retry
 * after Boomplay ends in handleAttemptFlags.
 */
public class PrimaryLoginPresenter extends LoginPresenter {

  public PrimaryLoginPresenter(LoginView view) {
        super(view);
    }

  @Override public void showNationality(String country, String countryCode) {
    loginWithMobile(country, countryCode, new LoginAttempt());
    }

  @Override protected void retryTudcLogin(String country, String countryCode,
      LoginAttempt attempt) {
        handleAttemptFlags(attempt);
      }

  @Override protected void retryMobileLogin(String country, String countryCode,
      LoginAttempt attempt) {
        loginWithBoomplay(country, countryCode, attempt);
    }
}
