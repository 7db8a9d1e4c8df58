/*
 * Runs the screen that binds a mobile number to the current account through a captcha sent by SMS,
 * calling the network service directly instead of through a presenter. The country chosen in
 * NationalityManager is read on each resume and sent as "countryCode" with both requests. The
 * captcha button asks the server to send a code for a valid number and starts its countdown only
 * when the response code is 0. Submit sends the number, country code and captcha to bindMobile. On
 * a response code of 0 the number is stored in UserSession and the activity finishes with
 * RESULT_OK. Other response codes map to specific tips, and network failures show the generic
 * request error.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.NationalityManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomCaptcha;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;
import com.dalvotix.view.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class MobileBindActivity extends BaseActivity {
    private LinearLayout rootView;
    private CustomActionBar actionBar;
    private EditTextWithDel mobileInput;
    private EditTextWithDel captchaInput;
    private CustomCaptcha captchaButton;
    private Button submitButton;
    private CustomTipBar tipBar;
    private TextView countryCodeText;
    private TextView codeText;
    private RelativeLayout countryCodeBox;
    /**
     * Refreshed from NationalityManager on every resume. It may be null, in which case an empty
     * country code is sent.
     */
    private Nationalitie nationality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitButton = (Button) findViewById(R.id.id_submit);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        mobileInput = (EditTextWithDel) findViewById(R.id.id_mobile);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        captchaInput = (EditTextWithDel) findViewById(R.id.id_captcha);
        captchaButton = (CustomCaptcha) findViewById(R.id.id_captcha_btn);
        countryCodeText = (TextView) findViewById(R.id.id_countryCode);
        codeText = (TextView) findViewById(R.id.id_code);
        countryCodeBox = (RelativeLayout)findViewById(R.id.id_countryCodeBox);

        // Every clickable view gets its own stateless ClickHandler, which dispatches on the view
        // id.
        rootView.setOnClickListener(new ClickHandler());
        countryCodeBox.setOnClickListener(new ClickHandler());
        codeText.setOnClickListener(new ClickHandler());
        submitButton.setOnClickListener(new ClickHandler());

        setupInputListeners();
        setupActionBar();

        setupCaptcha();

        // Runs last so the button starts disabled unless both fields already validate.
        updateSubmitState();
    }

    @Override
    protected void onResume() {
        // Read on every resume, so a country picked in CountryCodeActivity is shown and used when
        // the user returns.
        nationality = NationalityManager.getInstance().getSelected();
        showNationality(nationality);
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_mobile_bind;
    }

    private void setupInputListeners() {
        mobileInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitState();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                // A tip appears only when the listener passes fromUser as false. The button state
                // is updated either way.
                if (!fromUser) {
                    showTip(getResources().getString(R.string.sp_mobile_error_tip));
                }
                updateSubmitState();
            }
        });

        captchaInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitState();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                if (!fromUser) {
                    showTip(getResources().getString(R.string.sp_captcha_error_tip));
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

    private void setupCaptcha() {
        captchaButton.setCustomCaptchaListener(new CustomCaptcha.CaptchaListener() {
            @Override
            public void onCaptchaClick() {
                // A code is requested only for a number that passes the field's own validation;
                // otherwise only the tip is shown.
                if (!mobileInput.getValidate()) {
                    showTip(getResources().getString(R.string.sp_mobile_error_tip));
                    return;
                } else {
                    Map<String, String> para = new HashMap<String, String>();
                    para.put("mobile", mobileInput.getValue());
                    // When no country is selected, an empty string is sent in place of the country
                    // code.
                    para.put("countryCode", nationality != null ? nationality.getCountryCode() : "");
                    // The request runs on the io scheduler and its results are delivered on the
                    // main thread, where the tip bar and button can be updated.
                    ServiceManager.INS.getMideNixService()
                            .sendMobileBindCaptcha(para)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ServerResponseConsumer<Object>() {
                                @Override
                                public void onResponse(ServerResponse<Object> response) throws Exception {
                                    // Only code 0 starts the countdown. Code 10105 shows the
                                    // already-bound tip, code 10003 shows the too-frequent tip,
                                    // and any other code shows the generic error.
                                    if (response.getCode() == 0) {
                                        captchaButton.startCountdown();
                                    } else if (response.getCode() == 10105) {
                                        showTip(getResources().getString(R.string.sp_mobile_have_bind_tip));
                                    } else if (response.getCode() == 10003) {
                                        showTip(getString(R.string.sp_captcha_frequency_fast));
                                    } else {
                                        showTip(getString(R.string.sp_request_error));
                                    }
                                }
                            }, new ErrorConsumer() {
                                @Override
                                public void handleError(Throwable throwable) throws Exception {
                                    // A transport or parsing failure shows the generic
                                    // request-error tip, and the countdown does not start.
                                    showTip(getResources().getString(R.string.sp_request_error));
                                }
                            });
                }

            }

            @Override
            public void onCountdownFinished() {
            }
        });
    }

    private void showNationality(Nationalitie nationality){
        // With no selected country, the labels keep their layout text.
        if (nationality == null){
            return;
        }
        String countryName = nationality.getName();
        String displayCode = nationality.getDisplayCode();
        countryCodeText.setText(countryName);
        // The display code gets a "+" prefix, for example "44" is shown as "+44".
        codeText.setText("+" + displayCode);
    }

    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_submit:
                    // When offline, only a toast is shown, before any focus, keyboard or button
                    // change.
                    if (!NetworkUtils.isNetworkConnected(MobileBindActivity.this)) {
                        NetworkDialogs.showNetworkToast(MobileBindActivity.this);
                        return;
                    }

                    // Submit is reachable only while updateSubmitState has the button enabled,
                    // that is, while both fields validate.
                    bindMobile();
                    break;
                case R.id.rootview:
                    hideKeyboard();
                    clearFocus();
                    break;
                case R.id.id_code:
                    ActivityNavigator.startActivity(MobileBindActivity.this, CountryCodeActivity.class);
                    break;
                case R.id.id_countryCodeBox:
                    ActivityNavigator.startActivity(MobileBindActivity.this, CountryCodeActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindMobile() {
        Map<String, String> para = new HashMap<String, String>();
        // Declared final because the response callback below stores this exact value in the
        // session.
        final String phoneNumber = mobileInput.getValue();
        String captcha = captchaInput.getValue();
        // The country code falls back to an empty string when no country is selected, as in the
        // captcha request.
        para.put("countryCode", nationality != null ? nationality.getCountryCode() : "");
        para.put("mobile", phoneNumber);
        para.put("code", captcha);

        clearFocus();
        hideKeyboard();
        // The button is disabled with the requesting label until setDone runs in one of the two
        // callbacks.
        setSubmitting();

        ServiceManager.INS.getMideNixService()
                .bindMobile(para)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> response) throws Exception {
                        // The button is restored before the result is examined, so it comes back
                        // on every server response, successful or not.
                        setDone();
                        if (response.getCode() == 0) {
                            // On success the bound number is stored in the session, a toast
                            // confirms it, and RESULT_OK is returned to the caller before the
                            // screen closes.
                            UserSession.getInstance().setMobile(phoneNumber);
                            ToastUtil.showCenteredToast(MobileBindActivity.this, getString(R.string.sp_connect_successs));
                            setResult(RESULT_OK);
                            finish();
                        } else if (response.getCode() == 10105) {
                            showTip(getString(R.string.sp_mobile_have_bind_tip));
                        } else if (response.getCode() == 10002) {
                            showTip(getString(R.string.sp_captcha_error));
                        } else {
                            showTip(getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // A failed request also restores the button, so the user can try again.
                        setDone();
                        showTip(getResources().getString(R.string.sp_request_error));
                    }
                });
    }

    private void setSubmitting() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
    }

    private void setDone() {
        // The enabled state is recomputed from the fields before the label changes to the
        // completion text.
        updateSubmitState();
        submitButton.setText(getResources().getString(R.string.sp_complete));
    }

    private void clearFocus() {
        captchaInput.clearFocus();
        mobileInput.clearFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(rootView, this);
    }

    private void updateSubmitState() {
        // For example, a valid mobile number with an empty captcha field keeps the button
        // disabled.
        if (mobileInput.getValidate() && captchaInput.getValidate()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void showTip(String errorMsg) {
        tipBar.show(errorMsg);
    }
}
