/*
 * Collects a phone number and asks PhoneLoginPresenter to send a verification code for
 * registration. The presenter reports back through the PhoneLoginView callbacks implemented here:
 * showCountry fills the country row, showError shows a tip, showMobileLogin and showTudcLogin
 * offer a jump to LoginMobileActivity, and onCodeSent moves on to RegisterSetpassActivity. The
 * submit button is enabled only while the number field validates. It switches to a requesting
 * state while a request is in flight, and each of those four result callbacks restores it. The
 * presenter is created in onCreate, asked for the country on every resume and detached in
 * onDestroy.
 */
package com.dalvotix.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.common.BaseActivity;
import com.dalvotix.ui.user.presenter.PhoneLoginPresenter;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;

public class RegisterActivity extends BaseActivity implements PhoneLoginPresenter.PhoneLoginView {

    /**
     * The only input on this screen. Its getValue is what gets sent, logged and forwarded as
     * "phoneNumber", and its getValidate alone decides whether submit is enabled.
     */
    private EditTextWithDel mobileInput;
    private LinearLayout rootView;
    private CustomActionBar actionBar;
    private Button submitButton;
    private CustomTipBar tipBar;
    /**
     * countryCodeText holds the country name and codeText holds the "+code" label. Both are
     * written only by showCountry, and codeText also opens the country picker when clicked.
     */
    private TextView countryCodeText, codeText;
    private RelativeLayout countryCodeBox;
    private TextView goLoginText;

    private PhoneLoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        submitButton = (Button) findViewById(R.id.id_submit);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        mobileInput = (EditTextWithDel) findViewById(R.id.id_mobile);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        countryCodeText = (TextView) findViewById(R.id.id_countryCode);
        codeText = (TextView) findViewById(R.id.id_code);
        countryCodeBox = (RelativeLayout) findViewById(R.id.id_countryCodeBox);
        goLoginText = (TextView) findViewById(R.id.id_goLoginTv);

        // Each view gets its own handler instance, but all of them share one switch keyed on the
        // view id.
        rootView.setOnClickListener(new RegisterClickHandler());
        countryCodeBox.setOnClickListener(new RegisterClickHandler());
        codeText.setOnClickListener(new RegisterClickHandler());
        submitButton.setOnClickListener(new RegisterClickHandler());
        goLoginText.setOnClickListener(new RegisterClickHandler());

        // Built only after every view is bound, because its callbacks write to these fields.
        presenter = new PhoneLoginPresenter(this);
        setupActionBar();
        setupInputListener();
        // Sets the starting state: with an empty or invalid number the button begins disabled.
        updateSubmitEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from CountryCodeActivity, so a country picked
        // there reaches showCountry.
        presenter.loadCountry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the presenter built around this activity in onCreate.
        presenter.detachView();
    }

    @Override
    public void showCountry(String name, String displayCode) {
        countryCodeText.setText(name);
        // For example, displayCode "44" is shown as "+44".
        codeText.setText(String.format("+%s", displayCode));
    }

    @Override
    public Context getContext() {
        // The presenter receives the activity itself as its Context.
        return this;
    }

    @Override
    public void showError(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mobileInput.getValue());
        // The analytics event carries the number as typed at the time of failure, not the value
        // that was sent.
        AnalyticsTracker.logEvent("failed_send_verification", bundle);
        resetSubmitButton();
        // A null message falls back to the generic request-error string.
        showTip(msg == null? getResources().getString(R.string.sp_request_error):msg);
    }

    @Override
    public void showMobileLogin() {
        // Restored before the dialog opens, so dismissing with the null cancel callback leaves the
        // screen ready to submit again.
        resetSubmitButton();
        CommonDialog dialog = CommonDialog.create(getString(R.string.sp_mobile_login_tip_sp),
                getString(R.string.sp_delete_dialog_confirm), getString(R.string.sp_delete_dialog_cancel),
                new Callback<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Only the confirm button navigates, and it passes 4097 as the code.
                        navigateByCode(4097);
                    }
                }, null);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void showTudcLogin() {
        // Same flow as showMobileLogin, with a different prompt string and code 4112 on confirm.
        resetSubmitButton();
        CommonDialog dialog = CommonDialog.create(getString(R.string.sp_mobile_login_tip_tudc),
                getString(R.string.sp_delete_dialog_confirm), getString(R.string.sp_delete_dialog_cancel),
                new Callback<Object>() {
                    @Override
                    public void accept(Object o) {
                        navigateByCode(4112);
                    }
                }, null);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onCodeSent(String mobileUser) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mobileInput.getValue());
        // The current field value is forwarded, not mobileUser. The submit button is restored
        // before navigating.
        resetSubmitButton();
        // RegisterSetpassActivity reads this bundle's "phoneNumber" extra in its onCreate and uses
        // it for every later request.
        ActivityNavigator.startActivity(this, RegisterSetpassActivity.class, bundle);
        CommonUtils.trackOnce(this, "first_open_phone_number_fill_in");
    }

    @Override
    public int getLayoutId() {
        // This layout must contain every id looked up in onCreate. A missing id makes findViewById
        // return null, and the listener setup then throws.
        return R.layout.user_register;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    class RegisterClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The country box and the code label both open the same picker.
                case R.id.id_countryCodeBox:
                    ActivityNavigator.startActivity(RegisterActivity.this, CountryCodeActivity.class);
                    break;
                case R.id.id_code:
                    ActivityNavigator.startActivity(RegisterActivity.this, CountryCodeActivity.class);
                    break;
                case R.id.id_goLoginTv:
                    // Code 0 matches neither login code in navigateByCode, so it lands in the
                    // LoginChooseActivity branch.
                    navigateByCode(0);
                    break;
                case R.id.id_submit:
                    // The connectivity check runs before any UI change, so an offline tap leaves
                    // focus, keyboard and button untouched.
                    if (!NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                        NetworkDialogs.showNetworkToast(RegisterActivity.this);
                        return;
                    }
                    AnalyticsTracker.logEvent("phone_fill_next_touch");
                    clearMobileFocus();
                    hideKeyboard();
                    // Submit stays disabled until showError, showMobileLogin, showTudcLogin or
                    // onCodeSent calls resetSubmitButton.
                    setLoading();
                    // The raw field value is sent, and the selected country is not passed here.
                    presenter.sendCode(mobileInput.getValue());
                    break;
                case R.id.rootview:
                    // A tap on the background only dismisses the keyboard and focus; nothing is
                    // submitted.
                    hideKeyboard();
                    clearMobileFocus();
                    break;
            }
        }
    }

    // mobile input
    private void setupInputListener() {
        // EditTextWithDel reports each validity change with a fromUser flag. Both branches
        // recompute the button, and the invalid branch can also show a tip.
        mobileInput.setEditTextListener(new EditTextWithDel.EditTextListener() {

            @Override
            public void onValid(boolean fromUser) {
                updateSubmitEnabled();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                // The tip appears only when the field is invalidated by something other than the
                // user's typing, so tips do not pop up while typing.
                if (!fromUser) {
                    showTip(getResources().getString(R.string.sp_mobile_error_tip));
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

    /**
     * Codes 4097 and 4112 build the same bundle and differ only in the "sp_user_system" value.
     * Both call finishAllOfClass for LoginMobileActivity before starting it again with the current
     * number.
     */
    private void navigateByCode(int code) {
        if (code == 4097) {
            Bundle bundle = new Bundle();
            bundle.putInt("sp_user_system", code);
            bundle.putString("phoneNumber", mobileInput.getValue());
            ActivityNavigator.getInstance().finishAllOfClass(LoginMobileActivity.class);
            ActivityNavigator.startActivity(RegisterActivity.this, LoginMobileActivity.class, bundle);
        } else if (code == 4112) {
            // tudc
            Bundle bundle = new Bundle();
            bundle.putInt("sp_user_system", code);
            bundle.putString("phoneNumber", mobileInput.getValue());
            ActivityNavigator.getInstance().finishAllOfClass(LoginMobileActivity.class);
            ActivityNavigator.startActivity(RegisterActivity.this, LoginMobileActivity.class, bundle);
        } else {
            // Any other code, such as 0 from the go-login link, opens LoginChooseActivity with no
            // extras.
            ActivityNavigator.startActivity(RegisterActivity.this, LoginChooseActivity.class);
        }
    }

    /**
     * The label and enabled state changed here are undone only by resetSubmitButton.
     */
    private void setLoading() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
    }

    /**
     * Re-derives the enabled state from the field instead of forcing it on, so an invalid number
     * keeps submit disabled after a reset.
     */
    private void resetSubmitButton() {
        updateSubmitEnabled();
        submitButton.setText(getResources().getString(R.string.sp_next));
    }

    private void clearMobileFocus() {
        mobileInput.clearFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(rootView, this);
    }

    /**
     * Enabled exactly when mobileInput.getValidate() returns true.
     */
    private void updateSubmitEnabled() {
        if (mobileInput.getValidate()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void showTip(String message) {
        tipBar.show(message);
    }
}
