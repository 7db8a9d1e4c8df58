/*
 * Gates IM actions behind a logged-in IM session, then either opens a chat screen or sends
 * collaboration invites. Both public methods hand a callback to ensureLoggedIn. That method either
 * answers at once or registers a login listener, which shows a progress dialog and reports the
 * login outcome. The single enum constant keeps no state of its own and relies on ImAdapter.INS
 * for login state and sending.
 */
package com.dalvotix.im;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;
import android.support.v4.app.FragmentActivity;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Work;
import com.dalvotix.bean.im.CustomMsg;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.community.ChatActivity;
import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.utils.DialogUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

public enum ImHelper {
    INS;

    /**
     * There are three cases. If a login is already in flight, only a listener is added, so no
     * second login starts. If there is no current IM user, a listener is registered before login()
     * is called. If a user already exists, the callback gets true at once, on the caller's thread
     * and with no dialog.
     */
    private void ensureLoggedIn(Context context, Callback<Boolean> callback) {
        if (ImAdapter.INS.isLoggingIn()) {
            ImAdapter.INS.addLoginListener(createLoginListener(context, callback));
        } else {
            if (!ValidationUtils.isNonEmptyString(TIMManager.getInstance().getLoginUser())) {
                ImAdapter.INS.addLoginListener(createLoginListener(context, callback));
                ImAdapter.INS.login();
            } else {
                callback.accept(true);
            }
        }
    }

    /**
     * The progress dialog appears as soon as the listener is built, before it is registered. Only
     * the success or failure callback dismisses it.
     */
    private ImAdapter.ImLoginListener createLoginListener(Context context, Callback<Boolean> callback) {
        Dialog dialog = DialogUtil.showDialog(context, context.getString(R.string.sp_logining));
        return new ImAdapter.ImLoginListener() {
            @Override
            public void onLoginSuccess() {
                DialogUtil.dismissDialog(dialog);
                // Each listener unregisters itself after its first result, so a later login does
                // not call this callback again.
                ImAdapter.INS.removeLoginListener(this);
                callback.accept(true);
            }

            @Override
            public void onLoginFailed() {
                DialogUtil.dismissDialog(dialog);
                ImAdapter.INS.removeLoginListener(this);
                callback.accept(false);
            }

            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {

            }
        };
    }

    public void openChat(FragmentActivity activity, String peer, String name, String avatar) {

        ensureLoggedIn(activity, new Callback<Boolean>() {
            @Override
            public void accept(Boolean loggedIn) {
                if (loggedIn) {
                    Bundle extras = new Bundle();
                    extras.putString("peer", peer);
                    extras.putString("name", name);
                    extras.putString("avatar", avatar);
                    ActivityNavigator.startActivity(activity, ChatActivity.class, extras);
                } else {
                    // A failed login shows a dialog under the fragment tag "im_login_fail" instead
                    // of opening the chat.
                    CommonDialog.create(activity.getString(R.string.sp_im_login_fail),
                            activity.getString(R.string.sp_ok), null, null, null).show(activity.getSupportFragmentManager(), "im_login_fail");
                }
            }
        });
    }

    public void sendCollabInvites(Context context, Work work, List<String> peers, ImAdapter.OnImSendListener listener) {
        ensureLoggedIn(context, new Callback<Boolean>() {
            @Override
            public void accept(Boolean loginResult) {
                // A failed login shows a toast and sends nothing. An empty peers list still
                // triggers the login but sends nothing.
                if (!loginResult) {
                    Toast.makeText(context, R.string.sp_im_login_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                for (String id : peers) {

                    // Each peer id gets its own one-to-one conversation and a fresh message, so
                    // every recipient receives a separate copy of the invite.
                    TIMConversation conversation = TIMManager.getInstance()
                            .getConversation(TIMConversationType.C2C, id);

                    TIMMessage timMessage = new TIMMessage();
                    TIMCustomElem customElem = new TIMCustomElem();
                    String summary = context.getString(R.string.sp_collab_invite);
                    // The same localized summary is used as the element's description and is also
                    // passed to sendMessage below.
                    customElem.setDesc(summary);

                    try {
                        // The payload is the work's collab-invite JSON as UTF-8 bytes. An encoding
                        // or JSON error returns from accept, so this peer and all later peers get
                        // no message.
                        customElem.setData(CustomMsg.buildCollabInvite(work).toString().getBytes("utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A non-zero result from addElement also ends the loop, which skips the
                    // remaining peers.
                    if (timMessage.addElement(customElem) != 0) {
                        return;
                    }

                    ImAdapter.INS.sendMessage(conversation, timMessage, summary, listener);
                }
            }
        });
    }
}
