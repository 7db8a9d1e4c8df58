/*
 * Second step of phone registration: it takes the number passed in the "phoneNumber" extra and
 * collects an SMS captcha and a password. Submit calls TudcLoginPresenter.registerWithPhone, and
 * the presenter answers through the TudcLoginView callbacks here. showError shows a tip, the
 * two-string showError reroutes to LoginMobileActivity, showRegisterSuccess confirms before
 * calling registerAccount, and showLoginSuccess stores the new user and opens InfoRefineActivity.
 * The captcha countdown starts when the screen opens. A resend goes through sendSmsCode, and the
 * countdown restarts when onCodeSent arrives.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.session.Callback;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.common.BaseActivity;
import com.dalvotix.ui.user.presenter.TudcLoginPresenter;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomCaptcha;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;

public class RegisterSetpassActivity extends BaseActivity implements TudcLoginPresenter.TudcLoginView {

    /**
     * One switch serves the submit button and the root view, dispatched by view id.
     */
    public class SetpassClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_submit:
                    // An offline tap shows a toast and returns before focus, keyboard or button
                    // state change.
                    if (!NetworkUtils.isNetworkAvailable(RegisterSetpassActivity.this)) {
                        NetworkDialogs.showNetworkToast(RegisterSetpassActivity.this);
                        return;
                    }
                    AnalyticsTracker.logEvent("phone_set_next_touch");
                    clearFocusAll();
                    hideKeyboard();
                    // Submit stays in its requesting state until showError calls
                    // resetSubmitButton.
                    setLoading();
                    // The phone number comes from the launching intent, not from a field on this
                    // screen; only the captcha and password are read from input.
                    presenter.registerWithPhone(phoneNumber, passInput.getValue(), captchaInput.getValue());
                    break;
                case R.id.rootview:
                    hideKeyboard();
                    clearFocusAll();
                    break;
            }
        }
    }

    /**
     * Both fields must validate before submit is enabled.
     */
    private EditTextWithDel captchaInput, passInput;
    /**
     * Counts down on its own. Clicks are reported through the listener set in
     * setupCaptchaListener.
     */
    private CustomCaptcha captchaButton;
    private LinearLayout rootView;
    private CustomActionBar actionBar;
    private Button submitButton;

    private TudcLoginPresenter presenter;

    private CustomTipBar tipBar;

    /**
     * Set once in onCreate from the intent and reused for registration and for every resend.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null when the intent has no "phoneNumber" extra.
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        captchaInput = (EditTextWithDel) findViewById(R.id.id_captcha);
        captchaButton = (CustomCaptcha) findViewById(R.id.id_captcha_btn);
        submitButton = (Button) findViewById(R.id.id_submit);
        passInput = (EditTextWithDel) findViewById(R.id.id_pass);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        rootView = (LinearLayout) findViewById(R.id.rootview);

        rootView.setOnClickListener(new SetpassClickHandler());
        submitButton.setOnClickListener(new SetpassClickHandler());

        // Built after the views are bound, because its callbacks update them; detached again in
        // onDestroy.
        presenter = new TudcLoginPresenter(this);
        setupActionBar();
        setupInputListeners();
        setupCaptchaListener();
        updateSubmitEnabled();
        // The countdown starts right away because RegisterActivity opens this screen only after
        // its presenter reports the code as sent.
        captchaButton.startCountdown();
        // This dialog is shown each time onCreate runs, including when the activity is recreated.
        CommonDialog.showOkDialog(getSupportFragmentManager(), getString(R.string.send_by_telnovel));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_register_setpass;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    // captcha & password
    private void setupInputListeners() {
        captchaInput.setEditTextListener(new EditTextWithDel.EditTextListener() {

            @Override
            public void onValid(boolean fromUser) {
                updateSubmitEnabled();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                // Tips appear only for invalidation that the user did not trigger, as on the phone
                // screen.
                if (!fromUser) {
                    showTip(getResources().getString(R.string.sp_captcha_error_tip));
                }
                updateSubmitEnabled();
            }
        });
        passInput.setEditTextListener(new EditTextWithDel.EditTextListener() {

            @Override
            public void onValid(boolean fromUser) {
                updateSubmitEnabled();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                // Uses the same rule as the captcha field, with the password error text.
                if (!fromUser) {
                    showTip(getResources().getString(R.string.sp_pass_error_tip));
                }
                updateSubmitEnabled();
            }
        });
    }

    private void setupActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    @Override
    public void showError(String msg) {
        resetSubmitButton();
        // A null message falls back to the generic request-error string.
        showTip(msg == null? getResources().getString(R.string.sp_request_error):msg);
    }

    @Override
    public void showRegisterSuccess(final String phone, final String password, final String tudcTicket, final String nickname, final String avatar) {
        // The dialog has only an OK button, because the cancel label is null. The five values are
        // captured as finals so the confirm callback can hand them to registerAccount.
        CommonDialog dialog = CommonDialog.create(getString(R.string.sp_tudc_registered),
                getString(R.string.sp_ok), null, new Callback<Object>() {
                    @Override
                    public void accept(Object o) {
                        presenter.registerAccount(phone, password, tudcTicket, nickname, avatar);
                    }
                }, null);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * This two-string overload redirects instead of showing a tip. It passes 4112, phone as
     * "phoneNumber" and password as "password" to a fresh LoginMobileActivity.
     */
    @Override
    public void showError(String phone, String password) {
        Bundle bundle = new Bundle();
        bundle.putInt("sp_user_system", 4112);
        bundle.putString("phoneNumber", phone);
        bundle.putString("password", password);
        ActivityNavigator.getInstance().finishAllOfClass(LoginMobileActivity.class);
        ActivityNavigator.startActivity(RegisterSetpassActivity.this, LoginMobileActivity.class, bundle);
    }

    @Override
    public void onCodeSent(String mobileUser) {
        // Restarts the countdown after a successful resend from onCaptchaClick.
        captchaButton.startCountdown();
    }

    @Override
    public void showLoginSuccess(String userId, String nickName, String avatar) {
        // The user system 4112 and the new-user flag keyed by userId are stored before the
        // session's current user is set, and both happen before navigation.
        MyPreference.INS.setSpUserSystem(4112);
        MyPreference.INS.setNewUserFlag(userId, true);
        UserSession.getInstance().setCurrentUser(userId);

        Bundle bundle = new Bundle();
        bundle.putString("nickname", nickName);
        bundle.putString("avatar", avatar);
        // InfoRefineActivity receives the nickname and avatar under the "nickname" and "avatar"
        // keys.
        ActivityNavigator.startActivity(this, InfoRefineActivity.class, bundle);
        CommonUtils.trackOnce(this, "first_open_phone_password_set");
    }

    private void setupCaptchaListener() {
        // A resend click is ignored when offline. Otherwise it logs an event and asks the
        // presenter for a new code for the same phoneNumber.
        captchaButton.setCustomCaptchaListener(new CustomCaptcha.CaptchaListener() {
            @Override
            public void onCaptchaClick() {
                if (!NetworkUtils.isNetworkAvailable(RegisterSetpassActivity.this)) {
                    NetworkDialogs.showNetworkToast(RegisterSetpassActivity.this);
                    return;
                }
                AnalyticsTracker.logEvent("phone_set_regain_touch");
                presenter.sendSmsCode(phoneNumber);
            }

            @Override
            public void onCountdownFinished() {
            }
        });
    }

    private void setLoading() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
    }

    private void resetSubmitButton() {
        // Recomputes the enabled state from both fields instead of forcing it on, then restores
        // the normal label.
        updateSubmitEnabled();
        submitButton.setText(getResources().getString(R.string.sp_next));
    }

    private void clearFocusAll() {
        // Both inputs are cleared, because either could hold focus when submit or the background
        // is tapped.
        captchaInput.clearFocus();
        passInput.clearFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(rootView, this);
    }

    private void updateSubmitEnabled() {
        // Example: a valid captcha with an invalid password leaves the button disabled.
        if (captchaInput.getValidate() && passInput.getValidate()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void showTip(String message) {
        tipBar.show(message);
    }

}
