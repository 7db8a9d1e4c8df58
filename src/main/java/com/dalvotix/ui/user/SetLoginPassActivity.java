/*
 * Lets the signed-in user set a login password in one field and submit it directly through the
 * service's initPassword call, with no presenter. The request runs on the io scheduler and its
 * result comes back on the main thread. A response code of 0 marks the session as having a
 * password and closes the screen. Any other code, or an error, shows the generic request-error
 * tip. The submit button is disabled and relabelled while the request runs, and it is restored in
 * every outcome.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.session.UserSession;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is its own click listener, handling the submit button and the root view.
 */
public class SetLoginPassActivity extends BaseActivity implements View.OnClickListener {

    private EditTextWithDel passInput;
    private LinearLayout rootView;
    private CustomActionBar actionBar;
    private Button submitButton;

    private CustomTipBar tipBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        submitButton = (Button) findViewById(R.id.id_submit);
        passInput = (EditTextWithDel) findViewById(R.id.id_pass);
        // This layout uses the ids customTipBar and actionBar, without the id_ prefix the
        // registration layouts use.
        tipBar = (CustomTipBar) findViewById(R.id.customTipBar);
        actionBar = (CustomActionBar) findViewById(R.id.actionBar);
        rootView = (LinearLayout) findViewById(R.id.rootview);

        submitButton.setOnClickListener(this);
        rootView.setOnClickListener(this);

        setupActionBar();
        setupPassInput();
        // Starts disabled until the password field validates.
        updateSubmitEnabled();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_set_pass;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_submit:
                // No connectivity check is made before submitting on this screen.
                submitPassword();
                break;
            case R.id.rootview:
                hideKeyboard();
                clearFocus();
                break;
        }
    }

    // password
    private void setupPassInput() {
        passInput.setEditTextListener(new EditTextWithDel.EditTextListener() {

            @Override
            public void onValid(boolean fromUser) {
                updateSubmitEnabled();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                // A tip is shown only when the field is invalidated without user input.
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

    private void submitPassword() {
        // Focus and keyboard are cleared before the button is locked, so the field cannot be
        // edited while the request runs.
        clearFocus();
        hideKeyboard();
        setLoading();
        ServiceManager.INS.getMideNixService().initPassword(passInput.getValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> response) throws Exception {
                        // Reset first, so the button is restored in both branches, including just
                        // before finish.
                        resetSubmitButton();
                        if (response.getCode() == 0) {
                            // Only code 0 counts as success and records the password as set on
                            // UserSession.
                            UserSession.getInstance().setPwdSet(true);
                            // The screen closes without setting a result.
                            finish();
                        } else {
                            showTip(getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // Transport errors and server-side failures show the same request-error
                        // tip.
                        resetSubmitButton();
                        showTip(getResources().getString(R.string.sp_request_error));
                    }
                });
    }

    private void setLoading() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
    }

    private void resetSubmitButton() {
        updateSubmitEnabled();
        submitButton.setText(getResources().getString(R.string.sp_next));
    }

    private void clearFocus() {
        passInput.clearFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(rootView, this);
    }

    private void updateSubmitEnabled() {
        // Enabled exactly when passInput.getValidate() returns true.
        if (passInput.getValidate()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void showTip(String message) {
        tipBar.show(message);
    }
}
