/*
 * Second step of the password reset. It takes a captcha and a new password for the mobile number,
 * country code and system type passed by FindPassActivity, and submits them through
 * SetPassPresenter. Intent extras are read first and saved state overrides them, so all three
 * survive recreation. The captcha countdown starts at once. Pressing the captcha button asks the
 * presenter for a new code, and onCaptchaRefresh restarts the countdown. After a successful reset
 * it shows a toast, waits 2000 ms, sets LoginProcedure to entry and restarts LoginMobileActivity
 * with the system type and an is_restart flag.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.ui.common.BaseActivity;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.presenter.SetPassPresenter;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomCaptcha;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;
import com.dalvotix.view.ToastUtil;

public class FindPassSetPassActivity extends BaseActivity implements SetPassPresenter.SetPassCallback {
    private LinearLayout rootView;
    private CustomActionBar actionBar;

    private EditTextWithDel captchaInput;
    private EditTextWithDel passwordInput;
    private Button submitButton;
    private CustomCaptcha captchaButton;
    private CustomTipBar tipBar;

    private SetPassPresenter presenter;
    private int systemType;
    String mobile;
    String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        this.mobile = bundle.getString("mobile");
        this.countryCode = bundle.getString("countryCode");
        this.systemType = bundle.getInt("sp_user_system");
        if(savedInstanceState!=null){
            // The saved values replace the extras read above. They are the same values that
            // onSaveInstanceState wrote.
            this.systemType = savedInstanceState.getInt("sp_user_system");
            this.mobile = savedInstanceState.getString("mobile");
            this.countryCode = savedInstanceState.getString("countryCode");
        }

        captchaInput = (EditTextWithDel) findViewById(R.id.id_captcha);
        captchaButton = (CustomCaptcha) findViewById(R.id.id_captcha_btn);
        submitButton = (Button) findViewById(R.id.id_submit);
        passwordInput = (EditTextWithDel) findViewById(R.id.id_pass);
        tipBar = (CustomTipBar) findViewById(R.id.customTipBar);
        actionBar = (CustomActionBar) findViewById(R.id.actionBar);
        rootView = (LinearLayout) findViewById(R.id.rootview);

        rootView.setOnClickListener(new ClickListener());
        submitButton.setOnClickListener(new ClickListener());

        bindActionBar();
        bindInputListeners();
        bindCaptcha();
        // Sets the initial button state. Both inputs must validate before submit is enabled.
        updateSubmitEnabled();

        // The countdown starts without a new request, because reaching this screen means
        // FindPassActivity's flow has just sent a code.
        captchaButton.startCountdown();
        // The presenter is created last. The captcha and click listeners bound above only reach it
        // on user interaction, which happens after onCreate returns.
        presenter = new SetPassPresenter(this.systemType,this.countryCode,this.mobile,this);
    }

    @Override
    public void onPasswordReset(final int system) {
        // The button is restored before the delayed restart, so it is usable during the 2000 ms
        // wait.
        resetSubmitButton();
        ToastUtil.showCenteredToast(this, getString(R.string.sp_password_reset_success_tip));
        new Handler().postDelayed(new Runnable() { // post a runnable with 2 secods to back to loginMobile
            @Override
            public void run() {
                // The login flow type is set to entry before restarting LoginMobileActivity. The
                // system type passed in is forwarded under sp_user_system.
                LoginProcedure.INS.setType(LoginProcedure.Type.entry);
                Bundle args = new Bundle();
                args.putInt("sp_user_system", system);
                args.putBoolean("is_restart", true);
                ActivityNavigator.restartActivity(FindPassSetPassActivity.this,LoginMobileActivity.class,args);
            }
        }, 2000);
    }

    @Override
    public void onRequestFailed(int errorCode, String msg) {
        resetSubmitButton();
        showTip(msg);
    }
    @Override
    public void onCaptchaRefresh(int errorCode) {
        // Restarts the countdown each time the presenter reports a refreshed captcha, whatever the
        // error code.
        captchaButton.startCountdown();
    }
    @Override
    public void onVerifyError(int errorCode, String msg) {
        // Only shows the message and leaves the submit button in whatever state it is in.
        showTip(msg);
    }

    private void bindInputListeners(){
        captchaInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitEnabled();
            }
            @Override
            public void onInvalid(boolean fromUser) {
                // A tip appears only when fromUser is false. Every change recomputes the button
                // either way.
                if(!fromUser){
                    showTip(getResources().getString(R.string.sp_captcha_error_tip));
                }
                updateSubmitEnabled();
            }
        });

        passwordInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitEnabled();
            }
            @Override
            public void onInvalid(boolean fromUser) {
                if(!fromUser){
                    showTip(getResources().getString(R.string.sp_pass_error_tip));
                }
                updateSubmitEnabled();
            }
        });
    }

    private void bindActionBar(){
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                FindPassSetPassActivity.this.finish();
            }
        });
    }

    private void bindCaptcha(){
        captchaButton.setCustomCaptchaListener(new CustomCaptcha.CaptchaListener() {
            @Override
            public void onCaptchaClick() {
                // Runs on a user tap, which happens after onCreate has assigned the presenter.
                presenter.requestCaptcha(FindPassSetPassActivity.this);
            }
            @Override
            public void onCountdownFinished() {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves all three values that onCreate would otherwise read from the intent.
        outState.putInt("sp_user_system",this.systemType);
        outState.putString("mobile",this.mobile);
        outState.putString("countryCode",this.countryCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Focus is cleared and the keyboard hidden before the button enters the requesting state. The
     * result comes back through the SetPassCallback methods.
     */
    private void submitReset(){
        clearFocus();
        hideKeyboard();
        showRequesting();
        String captcha = captchaInput.getValue();
        String password = passwordInput.getValue();
        presenter.resetPassword(this,captcha,password);
    }

    private void showRequesting(){
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
    }

    /**
     * Recomputes the enabled state from both inputs rather than always enabling the button.
     */
    private void resetSubmitButton(){
        updateSubmitEnabled();
        submitButton.setText(getResources().getString(R.string.sp_next));
    }

    private void clearFocus(){
        captchaInput.clearFocus();
        passwordInput.clearFocus();
    }
    private void hideKeyboard(){
        KeyboardUtils.hideSoftKeyboard(rootView,this);
    }

    private void updateSubmitEnabled(){
        if(captchaInput.getValidate() && passwordInput.getValidate()){
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    private void showTip(String tip){
        tipBar.show(tip);
    }

    /**
     * Handles both the submit button and the background. Each view gets its own instance, and
     * onClick dispatches on the view id.
     */
    public class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.id_submit:
                    // The network check comes before submitReset, so offline taps never disable
                    // the button.
                    if(!NetworkUtils.isNetworkAvailable(FindPassSetPassActivity.this)){
                        NetworkDialogs.showNetworkToast(FindPassSetPassActivity.this);
                        return;
                    }
                    submitReset();
                    break;
                case R.id.rootview:
                    hideKeyboard();
                    clearFocus();
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Detaches the view from the presenter created at the end of onCreate.
        this.presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_find_pass_setpass;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
