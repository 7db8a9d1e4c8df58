/*
 * Lets the signed-in user change their nickname on the server. The field is filled from
 * UserSession, and the edit field's validity callbacks feed updateSubmitState, which enables
 * submit only for valid text whose trimmed form differs from the stored nickname. Submitting
 * checks the network, locks the form, sends the trimmed name through updateUserInfo on an IO
 * thread and handles the reply on the main thread. Code 0 stores the name in the session and
 * closes the screen; anything else unlocks the form and shows a tip.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.EditTextWithDel;

import java.util.HashMap;
import java.util.Map;

public class NicknameModifyActivity extends BaseActivity{

    private CustomActionBar actionBar;
    private EditTextWithDel nicknameEdit;
    private Button submitButton;
    private CustomTipBar tipBar;
    private LinearLayout rootView;
    /**
     * Nickname as loaded from the session; updateSubmitState compares the trimmed field text
     * against it to tell whether anything changed.
     */
    private String originalNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitButton = (Button) findViewById(R.id.id_submit);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        tipBar = ((CustomTipBar) findViewById(R.id.id_customTipBar));
        nicknameEdit = ((EditTextWithDel) findViewById(R.id.id_nickname));
        rootView = ((LinearLayout) findViewById(R.id.rootview));
        // One listener class serves both the background and the submit button, and picks its
        // action by view id.
        rootView.setOnClickListener(new ClickListener());
        submitButton.setOnClickListener(new ClickListener());
        initActionBar();
        initNicknameListener();
        updateSubmitState();
        User user = UserSession.getInstance().getUser();
        nicknameEdit.setValue(user.getNickName());
        originalNickname = user.getNickName();
    }

    class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.id_submit:
                    // When offline, a toast is shown and the method returns before the form is
                    // locked, so nothing else changes.
                    if(!NetworkUtils.isNetworkAvailable(NicknameModifyActivity.this)) {
                        NetworkDialogs.showNetworkToast(NicknameModifyActivity.this);
                        return;
                    }
                    submitNickname();
                    break;
                case R.id.rootview:
                    hideKeyboard();
                    clearNicknameFocus();
                    break;
                default:
                    break;
            }
        }
    }

    private void initNicknameListener() {
        nicknameEdit.setEditTextListener(new EditTextWithDel.EditTextListener() {
            @Override
            public void onValid(boolean fromUser) {
                // Re-run the button check on each valid change, since validity alone does not
                // enable submit.
                updateSubmitState();
            }

            @Override
            public void onInvalid(boolean fromUser) {
                // While typing, invalid text disables submit without a tip. Only losing focus with
                // invalid text shows one.
                if(!fromUser){
                    showTip(getResources().getString(R.string.sp_nickname_must_input));
                }
                updateSubmitState();
            }
        });
    }

    private void initActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_nickname_modify;
    }

    private void submitNickname() {
        clearNicknameFocus();
        hideKeyboard();
        // Disabling the button and the field blocks a second submit or further edits while the
        // request is in flight; resetSubmitState undoes it.
        showRequesting();
        Map<String,String> map = new HashMap<>();
        // Trimmed the same way updateSubmitState compares, so typing " Ann " sends "Ann".
        final String nickname = nicknameEdit.getValue().trim();
        map.put("nickName", nickname);
        // The request runs on the IO scheduler and both callbacks run on the Android main thread,
        // since they touch views and finish the activity.
        ServiceManager.INS.getMideNixService().updateUserInfo(map)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> response) throws Exception{
                        // Unlocking comes first so the form is usable again whichever branch
                        // follows.
                        resetSubmitState();
                        // Only code 0 counts as success; any other code keeps the session as it
                        // was.
                        if (response.getCode() == 0){
                            // Store the same trimmed value that was sent, so screens reading the
                            // session, such as ProfileHomeActivity on resume, show it.
                            UserSession.getInstance().setNickName(nickname);
                            finish();
                        } else {
                            showTip(getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void handleError(Throwable t) throws Exception {
                        // A failed request gets the same unlock and tip as a non-zero code.
                        resetSubmitState();
                        showTip(getResources().getString(R.string.sp_request_error));
                    }
                });
    }

    private void showRequesting() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
        nicknameEdit.setEnabled(false);
    }

    /**
     * Rather than enabling the button outright, this re-runs updateSubmitState, so after a failure
     * submit is enabled again only if the text is still valid and changed.
     */
    private void resetSubmitState() {
        updateSubmitState();
        submitButton.setText(getResources().getString(R.string.sp_preservation));
        nicknameEdit.setEnabled(true);
    }

    private void clearNicknameFocus() {
        nicknameEdit.clearFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(rootView, this);
    }

    private void updateSubmitState() {
        // Example: with stored nickname "Ann", field text "Ann " trims to "Ann", which equals it,
        // so the button stays disabled even though the text is valid.
        if(nicknameEdit.getValidate() && !nicknameEdit.getValue().trim().equals(originalNickname)){
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void showTip(String msg) {
        tipBar.show(msg);
    }
}
