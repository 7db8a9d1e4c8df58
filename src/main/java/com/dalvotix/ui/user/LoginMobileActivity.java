/*
 * Runs the mobile-number login screen, where the user enters a phone number and password and a
 * login presenter does the network work. In onCreate, the "sp_user_system" intent value picks
 * either PrimaryLoginPresenter or SecondaryLoginPresenter. Any other value closes the screen
 * before any view is bound. The activity acts as the presenter's LoginView: submit() passes the
 * inputs to presenter.login, and the presenter answers through the callbacks below, each of which
 * restores the submit button. On success, the user's country, new-user flag and current user are
 * recorded. The app then continues to profile completion for new users or to the main screen for
 * others. Leaving the screen goes through the overridden finish(), which may restart MainActivity
 * instead.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.session.Callback;
import com.dalvotix.session.NationalityManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.common.BaseActivity;
import com.dalvotix.ui.user.presenter.LoginPresenter;
import com.dalvotix.ui.user.presenter.PrimaryLoginPresenter;
import com.dalvotix.ui.user.presenter.SecondaryLoginPresenter;
import com.dalvotix.utils.InputValidator;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;
import com.midenix.songengine.utils.ValidationUtils;

public class LoginMobileActivity extends BaseActivity implements LoginPresenter.LoginView {
    private LinearLayout rootView;
    private CustomActionBar actionBar;
    private EditTextWithDel mobileInput;
    private EditTextWithDel passwordInput;
    private Button submitButton;
    private TextView signUpText;
    private TextView forgetPassText;

    private TextView countryCodeText;
    private TextView codeText;
    private RelativeLayout countryCodeBox;

    private CustomTipBar tipBar;

    /**
     * Set once in onCreate from userSystem, and null if onCreate finished early. Every login and
     * nationality request goes through it.
     */
    private LoginPresenter presenter;

    // selects the login presenter; any other value closes the screen
    private int userSystem;

    @Override
    protected int getLayoutId() {
        return R.layout.user_login_mobile;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0, which matches neither branch, so a screen launched without
        // "sp_user_system" finishes at once and returns before any view lookup.
        userSystem = getIntent().getIntExtra("sp_user_system", 0);
        if (userSystem == 4097) {
            presenter = new PrimaryLoginPresenter(this);
        } else if (userSystem == 4112){
            presenter = new SecondaryLoginPresenter(this);
        } else {
            finish();
            return;
        }
        // Both extras are optional and are copied into the fields below only when non-empty.
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        String password = getIntent().getStringExtra("password");

        signUpText = (TextView) findViewById(R.id.id_signUp);
        forgetPassText = (TextView) findViewById(R.id.id_forgetPass);
        submitButton = (Button) findViewById(R.id.id_submit);
        mobileInput = (EditTextWithDel) findViewById(R.id.id_mobile);
        passwordInput = (EditTextWithDel) findViewById(R.id.id_pass);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        rootView = (LinearLayout) findViewById(R.id.rootview);

        countryCodeText = (TextView) findViewById(R.id.id_countryCode);
        codeText = (TextView) findViewById(R.id.id_code);
        countryCodeBox = (RelativeLayout) findViewById(R.id.id_countryCodeBox);

        // Every clickable view gets its own ClickHandler. The handlers hold no state and dispatch
        // on the clicked view's id.
        rootView.setOnClickListener(new ClickHandler());
        countryCodeBox.setOnClickListener(new ClickHandler());
        codeText.setOnClickListener(new ClickHandler());
        submitButton.setOnClickListener(new ClickHandler());
        signUpText.setOnClickListener(new ClickHandler());
        forgetPassText.setOnClickListener(new ClickHandler());

        if (ValidationUtils.isNonEmptyString(phoneNumber)) {
            mobileInput.setValue(phoneNumber);
        }
        if (ValidationUtils.isNonEmptyString(password)) {
            passwordInput.setValue(password);
        }

        // updateSubmitState runs after the fields are prefilled and the listeners installed, so
        // the button starts enabled only if both fields already validate.
        setupActionBar();
        setInputListeners();
        updateSubmitState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a country picked in CountryCodeActivity is shown when the user
        // comes back, through the presenter calling showNationalityName.
        presenter.initNationality();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null when onCreate returned early for an unknown user system, so
        // detaching must be guarded.
        if (presenter !=null){
            presenter.detachView();
        }
    }

    private void setInputListeners() {
        // Both fields re-evaluate the submit button on every validity change. The fromUser flag is
        // ignored here, so no tip is shown while the user types.
        mobileInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitState();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                updateSubmitState();
            }
        });

        passwordInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitState();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                updateSubmitState();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // LoginPassModifyActivity.navigateToLogin sets "is_restart" to true. In that case, leaving
        // this screen restarts MainActivity instead of returning to the previous activity.
        if (getIntent().getBooleanExtra("is_restart", false)) {
            ActivityNavigator.restartActivity(this, MainActivity.class);
        } else {
            super.finish();
        }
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
    public void showNationalityName(String name, String displayCode) {
        countryCodeText.setText(name);
        // The display code gets a "+" prefix, e.g. "44" is shown as "+44".
        codeText.setText("+"+displayCode);
    }

    @Override
    public void showError(String msg) {
        // The button is restored before the tip is shown, so the user can retry at once.
        resetSubmitButton();
        String errMsg = msg;
        // A null message from the presenter falls back to the generic request-error string.
        if (errMsg == null) {
            errMsg = getResources().getString(R.string.sp_request_error);
        }

        showTip(errMsg);
    }

    @Override
    public void onLoginSuccess(String userId, boolean isNewUser, String countryCode, String nickname, String avatar) {
        resetSubmitButton();
        // The server returns a country code, which is converted to a short code through
        // NationalityManager before it is stored as the mobile country.
        MideNixLocationManager.getInstance().setMobileCountryShortName(NationalityManager.getInstance().getShortCodeByCountryCode(countryCode));
        MyPreference.INS.setNewUserFlag(userId, isNewUser);
        UserSession.getInstance().setCurrentUser(userId);

        // New users continue to InfoRefineActivity with the nickname and avatar from the login
        // response. Returning users leave straight to the main screen.
        if (isNewUser) {
            Bundle args = new Bundle();
            args.putString("nickname", nickname);
            args.putString("avatar", avatar);

            ActivityNavigator.startActivity(LoginMobileActivity.this, InfoRefineActivity.class, args);
        } else {
            leaveToMain(LoginMobileActivity.this);
        }
    }

    @Override
    public void onRegistrationRequired() {
        resetSubmitButton();

        // The confirm callback closes any RegisterActivity already open and then starts a new one.
        // The cancel callback is null, so cancelling only dismisses the dialog.
        CommonDialog dialog = CommonDialog.create(getString(R.string.sp_create_account_tip),
                getString(R.string.sp_delete_dialog_confirm), getString(R.string.sp_delete_dialog_cancel),
                new Callback<Object>() {
                    @Override
                    public void accept(Object obj) {
                        ActivityNavigator.getInstance().finishAllOfClass(RegisterActivity.class);
                        ActivityNavigator.startActivity(LoginMobileActivity.this, RegisterActivity.class);
                    }
                }, null);
        // The response can arrive after the screen has started finishing, and in that case the
        // dialog is not shown.
        if (!isFinishing()) {
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onPasswordRequired() {
        resetSubmitButton();
        showTip(getString(R.string.sp_mobile_login_failed));
    }

    private void submit() {
        // Both checks show the same tip, so the message does not say which field failed. This runs
        // after the click handler has already switched the button to its submitting state.
        if (!InputValidator.isValidId(mobileInput.getValue())) {
            showTip(getString(R.string.sp_mobile_login_failed));
            return;
        } else if (!InputValidator.isValidPassword(passwordInput.getValue())) {
            showTip(getString(R.string.sp_mobile_login_failed));
            return;
        }

        // The outcome arrives later through the LoginView callbacks above.
        presenter.login(mobileInput.getValue(), passwordInput.getValue());
    }

    /**
     * The button stays disabled with the in-progress label until resetSubmitButton runs.
     */
    private void setSubmitting() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_logining));
    }

    /**
     * The enabled state is recomputed from field validity, not forced on. A field that turned
     * invalid during the request therefore keeps the button disabled.
     */
    private void resetSubmitButton() {
        updateSubmitState();
        submitButton.setText(getResources().getString(R.string.sp_login));
    }

    private void clearFocus() {
        mobileInput.clearFocus();
        passwordInput.clearFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(rootView, this);
    }

    private void updateSubmitState() {
        // For example, a valid mobile number with an empty password gives false, which disables
        // the button.
        boolean enabled = mobileInput.getValidate() && passwordInput.getValidate();
        if (enabled) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_forgetPass:
                    // The same "sp_user_system" value this screen was launched with is forwarded
                    // to FindPassActivity.
                    Bundle bundle = new Bundle();
                    bundle.putInt("sp_user_system", userSystem);
                    ActivityNavigator.startActivity(LoginMobileActivity.this, FindPassActivity.class, bundle);
                    break;
                case R.id.id_submit:
                    // The connectivity check comes first, so when offline the button and focus are
                    // left unchanged and only a toast appears.
                    if (!NetworkUtils.isNetworkConnected(LoginMobileActivity.this)) {
                        NetworkDialogs.showNetworkToast(LoginMobileActivity.this);
                        return;
                    }

                    // Focus is cleared and the keyboard hidden before the button switches to its
                    // submitting state and the request starts.
                    clearFocus();
                    hideKeyboard();
                    setSubmitting();

                    submit();
                    break;
                case R.id.rootview:
                    hideKeyboard();
                    clearFocus();
                    break;
                case R.id.id_signUp:
                    // Any RegisterActivity already open is closed before a new one is started, the
                    // same as the confirm path of the registration dialog.
                    ActivityNavigator.getInstance().finishAllOfClass(RegisterActivity.class);
                    ActivityNavigator.startActivity(LoginMobileActivity.this, RegisterActivity.class);
                    break;
                // The code label and the box around the country name open the same country picker.
                case R.id.id_code:
                    ActivityNavigator.startActivity(LoginMobileActivity.this, CountryCodeActivity.class);
                    break;
                case R.id.id_countryCodeBox:
                    ActivityNavigator.startActivity(LoginMobileActivity.this, CountryCodeActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    private void showTip(String errorMsg) {
        tipBar.show(errorMsg);
    }
}
