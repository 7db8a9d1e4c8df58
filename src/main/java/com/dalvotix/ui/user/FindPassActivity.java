/*
 * Collects a phone number or email plus the selected country code, asks a LoginPresenter to start
 * a password reset, and opens FindPassSetPassActivity once a reset captcha has been sent. onCreate
 * picks the presenter from the system type, which comes from the launching intent or the saved
 * state and is written back in onSaveInstanceState. onResume reloads the selected nationality from
 * NationalityManager, and submitRequest and the callbacks read that field for the country code.
 * Submitting puts the button into a requesting state. onCaptchaSent, onError, onCancel and
 * showMessage restore it, while onTudcSuccess and onMobileSuccess chain into sendResetCaptcha and
 * leave it waiting.
 */
package com.dalvotix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.session.NationalityManager;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.common.BaseActivity;
import com.dalvotix.ui.presenter.EmailPassPresenter;
import com.dalvotix.ui.presenter.LoginPresenter;
import com.dalvotix.ui.presenter.MobilePassPresenter;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;
import com.midenix.songengine.utils.ValidationUtils;

public class FindPassActivity extends BaseActivity implements View.OnClickListener,LoginPresenter.LoginView{
    private LoginPresenter presenter;
    private int systemType;
    private LinearLayout rootView;
    private Button submitButton;
    private EditTextWithDel mobileInput;
    private CustomTipBar tipBar;
    private CustomActionBar actionBar;

    private TextView countryCodeText;
    private TextView codeText;
    private RelativeLayout countryCodeBox;

    private Nationalitie nationality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent initIntent = getIntent();
        // Falls back to 4097 when the extra is absent. Saved state then overrides it, so after
        // recreation the activity keeps the value that onCaptchaSent may have stored.
        systemType = initIntent.getIntExtra("sp_user_system",4097);
        if(savedInstanceState!=null) {
            systemType = savedInstanceState.getInt("sp_user_system", 4097);
        }

        // A system type of exactly 4097 selects MobilePassPresenter and any other value selects
        // EmailPassPresenter. The presenter is fixed for the activity's lifetime, so a later
        // change to systemType does not swap it.
        if(systemType==4097){
            presenter = new MobilePassPresenter(systemType, this);
        }else{
            presenter = new EmailPassPresenter(systemType, this);
        }

        submitButton = (Button) findViewById(R.id.id_submit);
        mobileInput = (EditTextWithDel) findViewById(R.id.id_mobile);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        countryCodeText = (TextView) findViewById(R.id.id_countryCode);
        codeText = (TextView) findViewById(R.id.id_code);
        countryCodeBox = (RelativeLayout) findViewById(R.id.id_countryCodeBox);

        // Tapping the background dismisses the keyboard. Tapping the country row or the code label
        // opens CountryCodeActivity.
        rootView.setOnClickListener(this);
        countryCodeBox.setOnClickListener(this);
        codeText.setOnClickListener(this);
        codeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                FindPassActivity.this.finish();
            }
        });

        // Both callbacks recompute the button. Only onInvalid with fromUser false (focus lost) also
        // shows the error tip.
        mobileInput.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                updateSubmitEnabled();
            }
            @Override
            public void onInvalid(boolean fromUser) {
                if(!fromUser){
                    showTip(getResources().getString(R.string.sp_mobile_error_tip));
                }
                updateSubmitEnabled();
            }
        });
        // Sets the button state for whatever the input holds before the user types, since the
        // listener only fires on later changes.
        updateSubmitEnabled();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists systemType, including any value set by onCaptchaSent, so onCreate can restore
        // it over the intent extra.
        outState.putInt("sp_user_system",systemType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_find_pass;
    }

    @Override
    protected void onResume() {
        // Read here rather than in onCreate so a country picked in CountryCodeActivity shows on
        // return. The same field also supplies the country code for later requests.
        nationality = NationalityManager.getInstance().getSelected();
        showCountryCode(nationality);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.id_countryCodeBox:
            case R.id.id_code:
                ActivityNavigator.startActivity(this,CountryCodeActivity.class);
                break;
            case R.id.rootview:
                hideKeyboard();
                clearMobileFocus();
                break;
            case R.id.id_submit:
                // The check comes before submitRequest, so when offline the button never enters
                // the requesting state and needs no reset.
                if(!NetworkUtils.isNetworkAvailable(this)){
                    NetworkDialogs.showNetworkToast(this);
                    return;
                }
                submitRequest();
                break;
        }
    }

    /**
     * A null nationality leaves both labels unchanged. Otherwise the code gets a plus prefix, so a
     * display code of 44 shows as "+44".
     */
    private void showCountryCode(Nationalitie usedNationality){
        if(usedNationality == null){
            return ;
        }
        String country = usedNationality.getName();
        String code = usedNationality.getDisplayCode();
        countryCodeText.setText(country);
        codeText.setText("+"+code);
    }

    /**
     * Either button dismisses the dialog. Only the positive button also opens RegisterActivity.
     */
    private void showUnregisterDialog(final int newSystem){
        final CommonDialog dialog = new CommonDialog();
        Bundle arg = new Bundle();
        arg.putString("song_dialog_content",getString(R.string.sp_mobile_unregister_tip));
        arg.putString("song_dialog_positce_btn",getString(R.string.sp_delete_dialog_confirm));
        arg.putString("song_dialog_negotive_btn",getString(R.string.sp_delete_dialog_cancel));
        dialog.setArguments(arg);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                ActivityNavigator.startActivity(FindPassActivity.this,RegisterActivity.class);
            }
            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(),null);
    }

    /**
     * The keys mobile, countryCode and sp_user_system must match what FindPassSetPassActivity
     * reads in onCreate. With no nationality selected, the country code is an empty string.
     */
    private void openSetPassPage(int system){
        Bundle bundle = new Bundle();
        bundle.putString("mobile",mobileInput.getValue());
        bundle.putString("countryCode", this.nationality!=null?this.nationality.getCountryCode():"");
        bundle.putInt("sp_user_system",system);
        ActivityNavigator.startActivity(this,FindPassSetPassActivity.class,bundle);
    }

    /**
     * Focus and keyboard are cleared first and the button is disabled before the call. The outcome
     * arrives later through one of the LoginView callbacks below.
     */
    private void submitRequest() {
        String countryCode = this.nationality !=null?this.nationality.getCountryCode():"";
        String mobileOrEmail = mobileInput.getValue();
        clearMobileFocus();
        hideKeyboard();
        showRequesting();
        presenter .login(this,countryCode,mobileOrEmail);
    }

    private void showRequesting(){
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
    }

    /**
     * Recomputes the enabled state from the current input instead of always enabling it, so an
     * input that is now invalid keeps the button disabled.
     */
    private void resetSubmitButton(){
        updateSubmitEnabled();
        submitButton.setText(getResources().getString(R.string.sp_next));
    }

    private void clearMobileFocus(){
        mobileInput.clearFocus();
    }
    private void hideKeyboard(){
        KeyboardUtils.hideSoftKeyboard(rootView,this);
    }

    /**
     * The button is enabled exactly when the input reports itself valid.
     */
    private void updateSubmitEnabled(){
        if(mobileInput.getValidate()){
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }
    private void showTip(String tip){
        tipBar.show(tip);
    }


    /**
     * Stores the system returned by the presenter so the next screen and any saved state use it
     * rather than the original extra.
     */
    @Override
    public void onCaptchaSent(int system) {
        resetSubmitButton();
        this.systemType = system;
        openSetPassPage(systemType);
    }
    @Override
    public void onError(int errorCode, String msg) {
        resetSubmitButton();
        showTip(ValidationUtils.isNonEmptyString(msg)?msg:getString(R.string.sp_request_error));
    }
    @Override
    public void onTudcSuccess() {
        // Chains a second request with type 4112. The button stays in its requesting state until
        // onCaptchaSent or an error callback resets it.
        String countryCode = nationality!=null?nationality.getCountryCode():"";
        String mobile = mobileInput.getValue();
        presenter.sendResetCaptcha(this,countryCode,mobile,4112);
    }

    @Override
    public void onMobileSuccess() {
        // Same chain as onTudcSuccess, but requests the reset captcha with type 4097.
        String countryCode = nationality!=null?nationality.getCountryCode():"";
        String mobile = mobileInput.getValue();
        presenter.sendResetCaptcha(this,countryCode,mobile,4097);
    }

    @Override
    public void onCancel() {
        // Restores the button, then offers the unregistered-account dialog that can lead to
        // RegisterActivity.
        resetSubmitButton();
        showUnregisterDialog(4096);
    }
    @Override
    public void showMessage(String msg) {
        resetSubmitButton();
        // Shows msg when it is non-empty and otherwise falls back to the generic request-error
        // text.
        showTip(ValidationUtils.isNonEmptyString(msg)?msg:getString(R.string.sp_request_error));
    }

    @Override
    protected void onDestroy() {
        // Detaches the view from the presenter created in onCreate before the activity is torn
        // down.
        presenter.detachView();
        super.onDestroy();
    }
}
