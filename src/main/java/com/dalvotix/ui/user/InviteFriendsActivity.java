/*
 * Offers three ways to invite friends: a Facebook link share, a WhatsApp text message, and copying
 * the invite link to the clipboard. Each path that completes calls reportInvite, which notifies
 * the daily invite task endpoint and ignores the result. On the Facebook path, shareToFacebook
 * must create the dialog and callback manager before showShareContent uses them, and
 * onActivityResult passes results back to that manager. onResume reloads the avatar and name from
 * the session each time the screen comes back.
 */
package com.dalvotix.ui.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.FacebookException;
import com.facebook.share.widget.ShareDialog;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.SocialCallbackHolder;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.WhatsAppUtils;
import com.dalvotix.view.ToastUtil;

/**
 * Invite friends with Facebook, Whatsapp etc.
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

    private View backView;
    private ImageView avatarView;
    private TextView nameView;
    private View facebookBox;
    private View whatsappBox;
    private View linkBox;

    /**
     * The dialog and callback manager are created together on the first Facebook tap and reused
     * afterwards.
     */
    private ShareDialog shareDialog;
    private com.facebook.CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backView = findViewById(R.id.back);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        facebookBox = findViewById(R.id.facebook_box);
        whatsappBox = findViewById(R.id.whatsapp_box);
        linkBox = findViewById(R.id.link_box);

        backView.setOnClickListener(this);
        facebookBox.setOnClickListener(this);
        whatsappBox.setOnClickListener(this);
        linkBox.setOnClickListener(this);

        // Shows the default round avatar until onResume loads the user's own.
        Glide.with(this).load(R.drawable.default_avatar_round)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)}).into(avatarView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friends;
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = UserSession.getInstance().getUser();
        // Runs on every resume, so changes to the session user show up when the user returns to
        // this screen.
        Glide.with(this).load(user.getAvatar()).placeholder(R.drawable.default_avatar_round)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)}).into(avatarView);
        nameView.setText(user.getNickName());
    }

    @Override
    public void onClick(View v) {
        // The order matters: shareToFacebook creates the dialog that showShareContent needs, and
        // showShareContent returns early if it is missing.
        if (v == facebookBox) {
            shareToFacebook();
            showShareContent();
        } else if (v == whatsappBox) {
            /*********追踪************************/
            AnalyticsTracker.logEvent("invite_whatsapp_touch");
            /************************************/

            String msg = getString(R.string.sp_app_invite_msg,
                    UserSession.getInstance().getUser().getNickName());
            // The invite URL is the sp_app_invite_url resource formatted with this argument; all
            // three paths build the same URL.
            String url = getString(R.string.sp_app_invite_url, "YOUR_PLAY_STORE_APP_ID");
            // Without WhatsApp installed, only a toast appears and no invite is reported.
            // Otherwise the success event is logged before sending, and the message and URL go out
            // as one string.
            if (WhatsAppUtils.isInstalled(this)) {
                AnalyticsTracker.logEvent("whatsapp_invite_success");
                WhatsAppUtils.shareText(this, msg + url);
                reportInvite();
            } else {
                Toast.makeText(this, getResources().getString(R.string.sp_whatsapp_invalid), Toast.LENGTH_SHORT).show();
            }
        } else if (v == linkBox) {
            /*********追踪************************/
            AnalyticsTracker.logEvent("invite_copylink_touch");
            /************************************/
            String url = getString(R.string.sp_app_invite_url, "YOUR_PLAY_STORE_APP_ID");
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copying alone counts as an invite: reportInvite runs right after the clip is set.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("mideNixUri", url));
            ToastUtil.showCenteredToast(this, getString(R.string.sp_clipboard_done));
            reportInvite();
        } else if (v == backView) {
            finish();
        }
    }

    /**
     * Runs on the io scheduler and ignores the response and any error, so the user sees no result
     * from this call.
     */
    private void reportInvite() {
        ServiceManager.INS.getMideNixService().inviteDailyTask()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ServerResponse<Object>>() {
                    @Override
                    public void accept(ServerResponse<Object> response) throws Exception {

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {

                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the Facebook callback manager so the share callbacks below can
        // run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void shareToFacebook() {
        // Registration happens only once; later taps reuse the same dialog and callbacks.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            callbackManager = com.facebook.CallbackManager.Factory.create();
            shareDialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.share.Sharer.Result>() {

                @Override
                public void onCancel() {
                    // Cancel and error only show a toast; neither reports an invite.
                    ToastUtil.showCenteredToast(InviteFriendsActivity.this, getString(R.string.sp_share_cancel));
                }

                @Override
                public void onError(FacebookException error) {
                    ToastUtil.showCenteredToast(InviteFriendsActivity.this, getString(R.string.sp_share_error));
                }

                public void onSuccess(com.facebook.share.Sharer.Result result) {
                    // The success toast and reportInvite run only when result.getPostId() is not null.
                    if (result.getPostId() != null) {
                        ToastUtil.showCenteredToast(InviteFriendsActivity.this, getString(R.string.sp_share_success));

                        reportInvite();
                    }
                }
            });
        }
    }

    private void showShareContent() {
        if (shareDialog == null) return;

        com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getString(R.string.sp_app_invite_url, "YOUR_PLAY_STORE_APP_ID")))
                .build();
        shareDialog.show(content);

        // The callback manager is also stored in SocialCallbackHolder after the dialog is shown.
        SocialCallbackHolder.getInstance().setCallbackManager(callbackManager);
    }
}
