/*
 * Runs the screen for changing the login password from an old one to a new one, with the work
 * delegated to AccountPresenter. The activity is the presenter's AccountView. A submit sends both
 * passwords through changePassword, and the "forget password" link asks the presenter to log the
 * user out. A successful change shows a toast and then, after a delay, ends the session. Both the
 * change and the logout end in navigateToLogin, which restarts the login screen with the flag that
 * makes it restart MainActivity when it is left.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.presenter.AccountPresenter;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;
import com.dalvotix.view.ToastUtil;

public class LoginPassModifyActivity extends BaseActivity implements View.OnClickListener, AccountPresenter.AccountView {
    private EditTextWithDel oldPassInput;
    private EditTextWithDel newPassInput;
    private Button submitButton;
    private CustomTipBar tipBar;

    private CustomActionBar actionBar;

    private LinearLayout rootView;
    private TextView forgetPassText;
    private AccountPresenter presenter;

    /**
     * Set by requestReset and cleared only in onLoggedOut and showMessage. It keeps a second
     * logout request from starting while one is pending.
     */
    private boolean requesting = false;

    @Override
    protected int getLayoutId() {
        return R.layout.user_loginpass_modify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new AccountPresenter(this);

        submitButton = (Button) findViewById(R.id.id_submit);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        oldPassInput = (EditTextWithDel) findViewById(R.id.id_oldpass);
        newPassInput = (EditTextWithDel) findViewById(R.id.id_newpass);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        forgetPassText = (TextView) findViewById(R.id.id_forgetPass);

        rootView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        forgetPassText.setOnClickListener(this);

        setupActionBar();
        setupInputListeners();
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The forgotten-password link logs the user out through the presenter, and onLoggedOut
            // then sends the user to the login screen.
            case R.id.id_forgetPass:
                requestReset();
                break;
            case R.id.id_submit:
                // When offline, only a toast is shown and the button state is left as it is.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    NetworkDialogs.showNetworkToast(this);
                    return;
                }

                submitPasswordChange();
                break;
            case R.id.rootview:
                hideKeyboard();
                clearFocus();
            default:
                break;
        }


    }

    private void requestReset() {
        // A tap while a logout request is pending is ignored.
        if (requesting)
            return;

        requesting = true;
        presenter.logout(this);
    }

    private void setupInputListeners() {
        oldPassInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitState();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                // A tip appears only when the listener passes fromUser as false (focus lost). The
                // button state is updated either way.
                if (!fromUser) {

                    showTip(getResources().getString(R.string.sp_pass_error_tip));
                }

                updateSubmitState();
            }
        });

        newPassInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitState();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                // The new-password field follows the same rule as the old one: a tip appears only
                // when fromUser is false.
                if (!fromUser) {
                    showTip(getResources().getString(R.string.sp_pass_error_tip));
                }

                updateSubmitState();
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

    private void submitPasswordChange() {
        String oldPass = oldPassInput.getValue();
        String newPass = newPassInput.getValue();

        clearFocus();
        hideKeyboard();

        setSubmitting();

        // The presenter reports back through onPasswordChanged or showError, both of which restore
        // the button through setDone.
        presenter.changePassword(this, oldPass, newPass);
    }

    private void navigateToLogin() {
        // The login flow type is set to entry before the login screen is restarted.
        LoginProcedure.INS.setType(LoginProcedure.Type.entry);
        Bundle args = new Bundle();
        // The user system stored in preferences is passed on, because LoginMobileActivity closes
        // itself when this value is missing or unknown.
        args.putInt("sp_user_system", MyPreference.INS.getSpUserSystem());
        // With "is_restart" true, leaving the login screen restarts MainActivity instead of
        // returning here.
        args.putBoolean("is_restart", true);
        ActivityNavigator.restartActivity(this, LoginMobileActivity.class, args);
    }

    private void setSubmitting() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
    }

    private void setDone() {
        // The enabled state is recomputed before the label is reset to the "next" text.
        updateSubmitState();
        submitButton.setText(getResources().getString(R.string.sp_next));
    }

    private void clearFocus() {
        oldPassInput.clearFocus();
        newPassInput.clearFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(rootView, this);
    }

    private void updateSubmitState() {
        // Both fields must validate and must differ. For example, an old and a new value of
        // "abc123" disable the button even when both are valid.
        boolean enabled = oldPassInput.getValidate()
                && newPassInput.getValidate()
                && !oldPassInput.getValue().equals(newPassInput.getValue());
        if (enabled) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void showTip(String errorMsg) {
        tipBar.show(errorMsg);
    }

    @Override
    public void onPasswordChanged() {
        this.setDone();
        ToastUtil.showCenteredToast(this, getString(R.string.sp_password_reset_success_tip));
        // The logout and restart wait 2000 ms after the success toast. Until then the button stays
        // in its done state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The session is logged out before navigating, so the restarted login screen
                // starts without a current user.
                UserSession.getInstance().logout();
                navigateToLogin();
            }
        }, 2000);
    }

    @Override
    public void showError(String message) {
        this.setDone();
        String errMsg = message;
        if (errMsg == null) {
            errMsg = getString(R.string.sp_request_error);
        }

        showTip(errMsg);
    }

    @Override
    public void onLoggedOut() {
        // The flag is cleared first, so the link works again if this screen is shown later.
        requesting = false;
        this.setDone();
        navigateToLogin();
    }

    @Override
    public void showMessage(String message) {
        // A message from the presenter also ends a pending logout request, clearing the flag and
        // restoring the button.
        requesting = false;
        setDone();
        showTip(message);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the base class tears down the activity.
        presenter.detach();
        super.onDestroy();
    }
}
