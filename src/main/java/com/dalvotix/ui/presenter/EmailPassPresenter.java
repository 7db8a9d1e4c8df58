package com.dalvotix.ui.presenter;

/**
 * The forgotten-password step for a TUDC account, picked when the flow starts in that system.
 * The steps are the same as for the app's own accounts; the captcha goes to an e-mail address
 * when the account is one.
 */
public class EmailPassPresenter extends MobilePassPresenter {

    public EmailPassPresenter(int mode, LoginView listener) {
        super(mode, listener);
    }
}
