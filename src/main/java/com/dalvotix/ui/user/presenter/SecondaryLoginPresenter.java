package com.dalvotix.ui.user.presenter;

/**
 * Reverse of PrimaryLoginPresenter: Boomplay first, then mobile, then handleAttemptFlags, all with
 * the same LoginAttempt.
 */
public class SecondaryLoginPresenter extends LoginPresenter {
    public SecondaryLoginPresenter(LoginView view) {
        super(view);
    }

    @Override public void showNationality(String country, String countryCode) {
        loginWithBoomplay(country, countryCode, new LoginAttempt());
    }

  @Override protected void retryTudcLogin(String country, String countryCode,
      LoginAttempt attempt) {
        loginWithMobile(country, countryCode, attempt);
    }

  @Override protected void retryMobileLogin(String country, String countryCode,
      LoginAttempt attempt) {
        handleAttemptFlags(attempt);
    }


}
