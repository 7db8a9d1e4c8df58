/*
 * A spinner-only fragment that starts one login flow, chosen by state, each time its view is
 * created, then turns the outcome into a result on the hosting TudcSdkActivity. The login and
 * token states hand work to FragmentLoginPresenter. The authorize and share-ticket states launch a
 * PLATFORM_ACTION activity and wait in onActivityResult. Presenter callbacks either finish the
 * activity, show AuthorizeLoginFragment for confirmation, or, for a few login error codes, launch
 * LOGIN_ACTION in the app's own package and retry loginWithToken when it returns OK. state and
 * thirdAppId come from the arguments written by newInstance.
 */
package com.telnovel.tudcsdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.CallbackManagerImpl;
import com.telnovel.tudcsdk.login.presenter.BasePresenter;
import com.telnovel.tudcsdk.login.presenter.FragmentLoginPresenter;
import com.telnovel.tudcsdk.login.view.LoginView;
import com.telnovel.tudcsdk.login.widget.AfCircularProgressView;
import com.telnovel.tudcsdk.utils.LogUtils2;
import com.telnovel.tudcsdk.utils.ToastUtils;

public class PlatformLoginFragment extends BaseLoginFragment implements LoginView {

    /**
     * These codes are stored in the "state" argument and compared only for equality in
     * onCreateView, onSuccess and onLoginError.
     */
    public static int STATE_LOGIN = 1001;
    public static int STATE_AUTHORIZE = 1002;
    public static int STATE_TUDC_LOGIN = 1003;
    public static int STATE_CONFIRM = 1004;
    public static int STATE_SHARE_TGT = 1005;

    private final String TAG = PlatformLoginFragment.class.getSimpleName();

    private int state = STATE_LOGIN;
    AfCircularProgressView progressView;
    private String targetPackage = "";
    private String thirdAppId = "";

    @Override
    protected BasePresenter createPresenter() {
        return createPlatformPresenter();
    }

    public PlatformLoginFragment() {
    }

    /**
     * Values set here are overwritten in onCreate from the arguments that newInstance also writes,
     * so the arguments are what count.
     */
    public PlatformLoginFragment(String third_appId, int state) {
        this.state = state;
        this.thirdAppId = third_appId;
    }

    public static PlatformLoginFragment newInstance(String third_appId, int state) {
        PlatformLoginFragment fragment = new PlatformLoginFragment(third_appId, state);
        // Also kept as arguments, which a fragment the system recreates gets back.
        Bundle args = new Bundle();
        args.putString("third_appid", third_appId);
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // state falls back to its current value when the key is missing. thirdAppId has no
            // default and becomes null if "third_appid" is absent.
            state = getArguments().getInt("state", state);
            thirdAppId = getArguments().getString("third_appid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null root inflates the layout without a parent, so the root's layout
        // parameters are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_tudc_platform_login, null);
        progressView = (AfCircularProgressView) view.findViewById(R.id.waiting);
        // This dispatch runs on every onCreateView, so a view that is created again starts its
        // flow again.
        if (STATE_LOGIN == state) {
            ((FragmentLoginPresenter) presenter).loginWithFragment(PlatformLoginFragment.this);
        } else if (STATE_AUTHORIZE == state) {
            // The authorize request goes to one fixed platform package and carries
            // TudcSdk.getAppId(), not thirdAppId. Its reply is handled in the Authorize branch of
            // onActivityResult.
            Intent intent = new Intent("com.tudc.platform.PLATFORM_ACTION");
            intent.setPackage("com.transsion.tudc");
            intent.putExtra("third_appid", TudcSdk.getAppId());
            startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Authorize.getRequestCode());
        } else if (STATE_TUDC_LOGIN == state) {
            ((FragmentLoginPresenter) presenter).loginWithToken();
        } else if (STATE_CONFIRM == state) {
            ((FragmentLoginPresenter) presenter).loginWithToken();
        } else if (STATE_SHARE_TGT == state) {
            // The share-ticket request is sent explicitly to targetPackage. Its reply is handled
            // in the ShareTgtAuthorize branch, which also passes the same package to cloneTgt.
            Intent intent = new Intent("com.tudc.platform.PLATFORM_ACTION");
            intent.setPackage(targetPackage);
            startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.ShareTgtAuthorize.getRequestCode());
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown only while the fragment is resumed and is hidden again in onPause.
        if (progressView != null && progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result first, before the request-code branches below run.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils2.log(TAG, "");
        ((FragmentLoginPresenter) presenter).onActivityResult(requestCode, resultCode, data);
        // For Authorize, a cancel forwards cancel_code, which is 0 without data. An OK result with
        // data finishes through finishWithError whether or not st is set, so the caller gets both
        // extras. If both are empty, errMsg becomes "st===null". An OK result with null data
        // matches neither branch and leaves the activity open.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Authorize.getRequestCode()) {
            if (Activity.RESULT_CANCELED == resultCode) {
                int cancelCode = 0;
                if (data != null) {
                    cancelCode = data.getIntExtra("cancel_code", 0);
                }
                if (getActivity() != null) {
                    ((TudcSdkActivity) getActivity()).finishWithCancel(Activity.RESULT_CANCELED, cancelCode);
                }
            } else if (Activity.RESULT_OK == resultCode && data != null) {
                String st = "";
                if (data != null) {
                    st = data.getStringExtra("loginresult");
                }
                String errMsg = data.getStringExtra("login_errmsg");
                if (TextUtils.isEmpty(st) && TextUtils.isEmpty(errMsg)) {
                    LogUtils2.log(TAG, "------st--NULL---ERRMSG--MSG----");
                    errMsg = "st===null";
                }
                if (getActivity() != null) {
                    ((TudcSdkActivity) getActivity()).finishWithError(Activity.RESULT_OK, st, errMsg);
                }
            }
        } else if ( CallbackManagerImpl.RequestCodeOffset.ShareTgtAuthorize.getRequestCode() == requestCode) {
            // This follows the Authorize branch, except that cloneTgt(targetPackage) runs whenever
            // st or errMsg is non-empty. For example, st "" with errMsg "x" still clones, while
            // two empty values yield "st===null" and no clone.
            if (Activity.RESULT_CANCELED == resultCode) {
                int cancelCode = 0;
                if (data != null) {
                    cancelCode = data.getIntExtra("cancel_code", 0);
                }
                if (getActivity() != null) {
                    ((TudcSdkActivity) getActivity()).finishWithCancel(Activity.RESULT_CANCELED, cancelCode);
                }
            } else if (Activity.RESULT_OK == resultCode  && data != null) {
                String st = "";
                if (data != null) {
                    st = data.getStringExtra("loginresult");
                }
                String errMsg = data.getStringExtra("login_errmsg");
                if (TextUtils.isEmpty(st) && TextUtils.isEmpty(errMsg)) {
                    errMsg = "st===null";
                } else {
                    ((FragmentLoginPresenter) presenter).cloneTgt(targetPackage);
                }
                if (getActivity() != null) {
                    ((TudcSdkActivity) getActivity()).finishWithError(Activity.RESULT_OK, st, errMsg);
                }
            }
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.AuthorizeNotLoginToLogin.getRequestCode()) {
            // This is the reply from the LOGIN_ACTION launched in onLoginError. On OK with data,
            // thirdAppId is replaced from the reply and loginWithToken is retried. On OK without
            // data, nothing happens. On cancel, the activity finishes with RESULT_CANCELED and a
            // null st.
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    thirdAppId = data.getStringExtra("third_appid");
                    ((FragmentLoginPresenter) presenter).loginWithToken();
                }
            } else if (Activity.RESULT_CANCELED == resultCode) {
                ((TudcSdkActivity) getActivity()).finishWithError(Activity.RESULT_CANCELED, null, "");
            }
        }
    }

    protected FragmentLoginPresenter createPlatformPresenter() {
        return new FragmentLoginPresenter();
    }

    @Override
    public boolean checkReady() {

        // A back press here finishes with RESULT_CANCELED and empty extras. Returning false lets
        // TudcSdkActivity.onBackPressed also run its default handling when its back stack is
        // empty.
        if (getActivity() != null) {
            ((TudcSdkActivity) getActivity()).finishWithResult(Activity.RESULT_CANCELED, null, "", "", "");
        }
        return false;
    }

    @Override
    public void onStReceived(String st) {
        // A ticket from the presenter finishes at once with RESULT_OK and empty name, avatar and
        // message.
        if (getActivity() != null) {
            ((TudcSdkActivity) getActivity()).finishWithResult(Activity.RESULT_OK, st, "", "", "");
        } else {
            LogUtils2.log(TAG, "--------getActivity===NULL--------------");
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {

        if (getActivity() != null) {
            // Error 4096 with an empty message gets the network-unavailable text. Unlike
            // onLoginError, no toast is shown, and the result is RESULT_OK with a null st.
            if (errCode == 4096 && TextUtils.isEmpty(errMsg)) {
                errMsg = TudcSdk.getAppContext().getResources().getString(R.string.network_unavailable);
            }
            ((TudcSdkActivity) getActivity()).finishWithResult(Activity.RESULT_OK, null, "", "", errMsg);
        } else {
            LogUtils2.log(TAG, "--------getActivity===NULL--------------");
        }
    }


    @Override
    public void onSuccess(String st, String username, String avatarUrl) {
        // In STATE_TUDC_LOGIN, success opens AuthorizeLoginFragment so the user confirms before
        // anything is returned. In STATE_CONFIRM, the activity finishes directly. Other states
        // ignore the callback.
        if (getActivity() != null && STATE_TUDC_LOGIN == state) {
            ((TudcSdkActivity) getActivity()).showFragment(AuthorizeLoginFragment.newInstance(st, username, avatarUrl, thirdAppId));
        } else if (getActivity() != null && STATE_CONFIRM == state) {
            ((TudcSdkActivity) getActivity()).finishWithResult(Activity.RESULT_OK, st, username, avatarUrl, "");
        }
    }

    @Override
    public void onLoginError(int errCode, String errMsg) {

        // Codes -2, 110005 and 199003 are not reported as failures. In the two token states they
        // launch LOGIN_ACTION, and in other states nothing is done. For example, 110005 in
        // STATE_CONFIRM launches login, while the same code in STATE_LOGIN leaves the spinner
        // showing. Every other code shows a toast and finishes with the error.
        if (-2 != errCode && 110005 != errCode && 199003 != errCode) {
            ToastUtils.showToast(TudcSdk.getAppContext(), errMsg);
            if (getActivity() != null) {
                if (errCode == 4096 && TextUtils.isEmpty(errMsg)) {
                    errMsg = TudcSdk.getAppContext().getResources().getString(R.string.network_unavailable);
                }
                ((TudcSdkActivity) getActivity()).finishWithError(Activity.RESULT_OK, null, errMsg);
            }
        } else {
            if (STATE_TUDC_LOGIN == state || STATE_CONFIRM == state) {
                Intent intent = new Intent("com.tudc.platform.LOGIN_ACTION");
                // Restricting the intent to the app's own package means only an activity in this
                // app can answer. The reply arrives with the AuthorizeNotLoginToLogin request
                // code.
                intent.setPackage(TudcSdk.getAppContext().getPackageName());
                intent.putExtra("third_appid", thirdAppId);
                startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.AuthorizeNotLoginToLogin.getRequestCode());
            }
        }
    }
}
