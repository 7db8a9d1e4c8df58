/*
 * Shows the name of an account that is already signed in and lets the user confirm login for a
 * third-party app id or switch accounts. newInstance packs the values into arguments, and onCreate
 * reads them back after BaseLoginFragment.onCreate has created the LoginPresenter. The login
 * button first checks for a valid ticket and then asks the presenter to log in. The outcome
 * arrives through onSuccess or onError, and each finishes the hosting TudcSdkActivity with result
 * extras. Switching account ends the activity as canceled with cancel_code 1001.
 */
package com.telnovel.tudcsdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.login.presenter.BasePresenter;
import com.telnovel.tudcsdk.login.presenter.LoginPresenter;
import com.telnovel.tudcsdk.login.region.model.Country;
import com.telnovel.tudcsdk.login.view.RegionView;
import com.telnovel.tudcsdk.utils.LogUtils2;
import com.telnovel.tudcsdk.utils.SdkUtils;
import com.telnovel.tudcsdk.utils.ToastUtils;

import java.util.HashMap;

public class AuthorizeLoginFragment extends BaseLoginFragment implements View.OnClickListener, RegionView {
    private final String TAG = AuthorizeLoginFragment.class.getSimpleName();

    /**
     * These keys are shared by newInstance and onCreate, so the exact strings, including
     * "avaterurl", must stay identical in both places.
     */
    private static String KEY_ST = "st";
    private static String KEY_USERNAME = "username";
    private static String KEY_AVATAR_URL = "avaterurl";
    private static String KEY_THIRD_APP_ID = "thirdAppId";

    ImageView avatarView;
    TextView nameView;
    Button loginButton;
    TextView changeAccountView;

    String st;
    String userName;
    String avatarUrl;
    private String thirdAppId = "";

    @Override
    protected BasePresenter createPresenter() {
        return createAuthorizePresenter();
    }

    /**
     * The values go into the argument Bundle rather than only into fields, so a fragment that the
     * system recreates still has them in onCreate.
     */
    public static AuthorizeLoginFragment newInstance(String st, String username, String avatarUrl, String thirdAppId) {
        AuthorizeLoginFragment fragment = new AuthorizeLoginFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ST, st);
        args.putString(KEY_USERNAME, username);
        args.putString(KEY_AVATAR_URL, avatarUrl);
        args.putString(KEY_THIRD_APP_ID, thirdAppId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, st, userName and avatarUrl stay null and thirdAppId keeps its ""
        // default.
        if (getArguments() != null) {
            st = getArguments().getString(KEY_ST);
            userName = getArguments().getString(KEY_USERNAME);
            avatarUrl = getArguments().getString(KEY_AVATAR_URL);
            thirdAppId = getArguments().getString(KEY_THIRD_APP_ID);
            LogUtils2.log(TAG, "--------THIRDAPPID=====" + thirdAppId);
        }
    }

    /**
     * This is called from BaseLoginFragment.onCreate before the arguments are parsed. That order
     * works because the presenter reads thirdAppId only when login is clicked.
     */
    protected LoginPresenter createAuthorizePresenter() {
        return new LoginPresenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tudc_activity_authorize_login, container, false);
        bindViews(view);
        showUserName();
        return view;
    }

    private void bindViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.img_head);
        nameView = (TextView) view.findViewById(R.id.txt_name);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        changeAccountView = (TextView) view.findViewById(R.id.txt_change_login);
        changeAccountView.setOnClickListener(this);
    }


    private void showUserName() {
        nameView.setText(userName);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.btn_login) {
            // The false argument is the notify flag of hasValidTgt. Without a valid ticket, a
            // toast is shown and the activity finishes with no result set here, so the presenter's
            // login is never reached.
            if (!SdkUtils.hasValidTgt(false)) {
                ToastUtils.showToast(getActivity(), getString(R.string.tgt_is_invalid));
                getActivity().finish();
                return; 
            }
            ((LoginPresenter) presenter).login(thirdAppId, null);
        } else if (resId == R.id.txt_change_login) {
            // A canceled result carrying cancel_code 1001 reaches whoever started the activity.
            // The canceled branches in PlatformLoginFragment and TudcLoginManager read this extra,
            // defaulting to 0 when it is absent.
            Intent intent = new Intent();
            intent.putExtra("cancel_code", 1001);
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSuccess(String st, String userName, String avatarUrl) {
        // The fields are updated before finishing. The success toast text travels in the errMsg
        // slot, so the caller receives it as login_errmsg alongside loginresult.
        this.st = st;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        ((TudcSdkActivity)getActivity()).finishWithResult(Activity.RESULT_OK, this.st, this.userName, this.avatarUrl, getString(R.string.toast_login_success));
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // The toast uses the raw message. Only the result gets the network-unavailable fallback,
        // when errCode is 4096 and the message is empty. The result is RESULT_OK with an empty st.
        ToastUtils.showToast(getActivity(), errMsg);
        if (errCode == 4096 && TextUtils.isEmpty(errMsg)) {
            errMsg = TudcSdk.getAppContext().getResources().getString(R.string.network_unavailable);
        }
        ((TudcSdkActivity)getActivity()).finishWithError(Activity.RESULT_OK, "", errMsg);
    }

    @Override
    public void onRegionsLoaded(HashMap<String, Country> regions) {

    }


    /**
     * Returning false means TudcSdkActivity.onBackPressed never treats this fragment as blocking
     * the back press.
     */
    @Override
    public boolean checkReady() {
        return false;
    }
}
