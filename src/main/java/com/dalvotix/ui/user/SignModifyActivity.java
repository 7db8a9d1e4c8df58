/*
 * Editor for the user's signature. init reads the current sign from UserSession, fills the field,
 * sets the remaining-character counter, caps input at maxLength and wires the listeners. Every
 * edit and focus change calls updateSubmitState, so the submit button is enabled only while
 * InputValidator accepts the text. Submitting sends the trimmed text through updateUserInfo on an
 * io thread and handles the reply on the main thread. The input stays locked until a reply or
 * error arrives, and UserSession is updated only on code 0.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.InputValidator;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Modify personal signature, and the maximum length is 140 characters.
 */
public class SignModifyActivity extends BaseActivity {
    private EditText signEdit;
    private TextView surplusNumText;
    private Button submitButton;
    private CustomActionBar actionBar;
    private CustomTipBar tipBar;
    private LinearLayout rootView;
    /**
     * This limit drives the input filter, the initial counter and the remaining-count text.
     */
    final int maxLength = 140;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Initialize the layout settings
     */
    private void init() {
        signEdit = (EditText) findViewById(R.id.id_signEdit);
        surplusNumText = (TextView) findViewById(R.id.id_surpluNum);
        submitButton = (Button) findViewById(R.id.id_submit);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        // Each listener gets its own stateless ClickHandler, and it switches on the view id.
        rootView.setOnClickListener(new ClickHandler());
        submitButton.setOnClickListener(new ClickHandler());

        User user = UserSession.getInstance().getUser();
        // With no session user the field stays empty and the counter keeps the layout's text until
        // the first edit.
        if (user != null) {
            signEdit.setText(user.getSign());
            String num = "";
            if (ValidationUtils.isNonEmptyString(user.getSign())) {
                // For example, a 20-character sign gives "120". An empty or null sign leaves num
                // empty, so the line below shows 140.
                num = "" + (maxLength - user.getSign().length());
            }
            surplusNumText.setText(TextUtils.isEmpty(num) ? String.valueOf(maxLength) : num);
        }
        // The cap counts raw characters, spaces included, while the counter below counts trimmed
        // length.
        signEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)}); //limit the number of characters in the edittext via inputfilter
        bindInputListeners();
        setActionBarListener();
        // Called last so the button state matches the text loaded above before the user types
        // anything.
        updateSubmitState();
    }

    /**
     * Text change listening
     */
    private void bindInputListeners() {
        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is re-validated on every change, so it follows the text without
                // waiting for focus loss.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed length means edge spaces don't use up the counter: "  hi  " counts 2 and
                // shows 138. The guard keeps the shown number from going negative.
                int signTextTrimmedLen = s.toString().trim().length();
                if (maxLength >= signTextTrimmedLen) {
                    surplusNumText.setText("" + (maxLength - signTextTrimmedLen));
                }
            }
        });

        signEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs on the trimmed text only when the field loses focus, so the
                // error tip doesn't appear mid-typing.
                if (!hasFocus) {
                    String sign = signEdit.getText().toString().trim();
                    if (!InputValidator.isValidComment(sign)) {
                        showTip(getResources().getString(R.string.sp_sign_error_tip));
                    }
                }
                updateSubmitState();
            }
        });
    }

    /** Action bar button click listening */
    private void setActionBarListener() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    /** Save and modify the personalized signature */
    private void submitSign() {
        // clearFocus fires the focus listener, which may show the error tip and re-enable the
        // button. disableSubmitting runs after it, so the button still ends up disabled.
        clearEditFocus();
        hideKeyboard();
        disableSubmitting();
        Map<String, String> params = new HashMap<>();
        // The trimmed value is final so the response callback stores the exact text that was sent.
        final String sign = signEdit.getText().toString().trim();
        params.put("sign", sign);
        ServiceManager.INS.getMideNixService().updateUserInfo(params).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<Object>() {
            @Override
            public void onResponse(ServerResponse<Object> response) throws Exception {
                // The form is restored before the code is checked, so both success and failure
                // unlock the input.
                restoreSubmitState();
                if (response.getCode() == 0) {
                    // Store the new signature and return to the upper level
                    UserSession.getInstance().setSign(sign);
                    finish();
                } else {
                    showTip(getString(R.string.sp_request_error));
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable throwable) throws Exception {
                // Network and parsing errors unlock the input the same way a non-zero code does.
                restoreSubmitState();
                showTip(getResources().getString(R.string.sp_request_error));
            }
        });
    }

    /** Disable the input while the request is running */
    private void disableSubmitting() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
        // The field is locked as well, so the text cannot change while a request carrying it is
        // still running.
        signEdit.setEnabled(false);
    }

    /** Restore the input after the request */
    private void restoreSubmitState() {
        // The button is re-enabled only if the current text still validates, not unconditionally.
        updateSubmitState();
        submitButton.setText(getResources().getString(R.string.sp_preservation));
        signEdit.setEnabled(true);
    }

    /** Clear focus */
    private void clearEditFocus() {
        signEdit.clearFocus();
    }

    /** hide keyboard */
    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(rootView, this);
    }

    /** Enable the submit button only for a valid sign */
    private void updateSubmitState() {
        String sign = signEdit.getText().toString();
        // This check uses the untrimmed text, while the focus check and the submitted value use
        // trimmed text.
        if (InputValidator.isValidComment(sign)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void showTip(String tip) {
        tipBar.show(tip);
    }

    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.id_submit:
                    // Without a network the submit stops at a toast, and the input stays unlocked.
                    if (!NetworkUtils.isNetworkAvailable(SignModifyActivity.this)) {
                        NetworkDialogs.showNetworkToast(SignModifyActivity.this);
                        return;
                    }
                    submitSign();
                    break;
                case R.id.rootview:
                    // Tapping the background closes the keyboard, and clearing focus then runs the
                    // focus-loss validation.
                    hideKeyboard();
                    clearEditFocus();
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_sign_modify;
    }
}
