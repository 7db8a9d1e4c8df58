/*
 * Post-publish sharing screen: shows the cover and song name of a Work passed as workDetails and
 * offers sharing to Facebook or WhatsApp. Facebook sharing goes through the SDK ShareDialog built
 * in initFacebookShare. Its callback shows toasts, logs events and, through recordShare, reports
 * confirmed shares of other users' works to CommentManager. WhatsApp receives prebuilt text.
 * Leaving by the back view or the back key restarts MainActivity with the work and a redirect: the
 * user's own page for private works, the feed otherwise.
 */
package com.dalvotix.ui.song;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommentManager;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.utils.WhatsAppUtils;
import com.dalvotix.view.ToastUtil;

public class ShareSelectActivity extends BaseActivity implements View.OnClickListener {

    private ImageView coverView;

    private TextView songNameView;

    private ImageView facebookBtn;

    private ImageView whatsappBtn;

    CallbackManager callbackManager;

    private ShareDialog shareDialog;

    /**
     * Stays empty when no work was passed, so WhatsApp would then receive empty text.
     */
    String shareText = "";

    /**
     * Null when the intent lacks workDetails; the share and exit paths check it before use.
     */
    Work work = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.back).setOnClickListener(this);
        songNameView = (TextView) findViewById(R.id.song_name);
        coverView = (ImageView) findViewById(R.id.work_cover);
        facebookBtn = (ImageView)findViewById(R.id.share_facebook);
        whatsappBtn = (ImageView)findViewById(R.id.share_whatsapp);

        facebookBtn.setOnClickListener(this);
        whatsappBtn.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // The work is bound only when present, but Facebook sharing is initialised either way, so
        // shareDialog is non-null after onCreate.
        if (null != bundle && bundle.getSerializable("workDetails") != null) {
            work = (Work) bundle.getSerializable("workDetails");
            bindWork(work);
        }
        initFacebookShare();
    }

    private void bindWork(Work work) {
        Glide.with(this).load(work.getCover())
                .placeholder(R.drawable.bitmap_square).into(coverView);
        songNameView.setText(work.getMusicName());

        // The WhatsApp text is built once, from the music name and the URL that
        // CommonUtils.buildUrl makes from the share link.
        shareText = WhatsAppUtils.buildShareText(this, work.getMusicName(), CommonUtils.buildUrl(work.getShareLink()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
                case R.id.back:
                    AnalyticsTracker.logEvent("share_close_done");
                    finishWithResult();
                    break;
            case R.id.share_facebook:
                AnalyticsTracker.logEvent("share_fb_touch");
                shareToFacebook();
                break;
            case R.id.share_whatsapp:
                AnalyticsTracker.logEvent("share_whatsapp_touch");
                // WhatsApp sharing requires the app to be installed; the success events are logged
                // right after WhatsAppUtils.share returns, with no confirmation that anything was
                // sent.
                if (WhatsAppUtils.isInstalled(this)) {
                    WhatsAppUtils.share(this, shareText);
                    AnalyticsTracker.logEvent("upload_whatsapp_share_sucess");
                    if(work!=null){
                        if(work.isIsPrivate()){
                            AnalyticsTracker.logEvent("private_whatsapp_share");
                        }else{
                            AnalyticsTracker.logEvent("public_whatsapp_share");
                        }
                    }
                } else {
                    ToastUtil.showCenteredToast(this, getString(R.string.sp_whatsapp_invalid));
                }
                break;
        }
    }

    /**
     * No activity result is set; MainActivity is restarted with the work and a redirect, e.g. a
     * private work opens community_me, and a null work goes to the feed.
     */
    private void finishWithResult(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("workDetails", work);
        if(work!=null&&work.isIsPrivate()){
            bundle.putString("redirectTo", "community_me");
        }else{
            bundle.putString("redirectTo", "community_feed");
        }
        ActivityNavigator.restartActivity(ShareSelectActivity.this, MainActivity.class, bundle);
    }

    /**
     * Does nothing when the dialog, work or share link is missing or the link is empty; otherwise
     * it shares the built URL as link content.
     */
    private void shareToFacebook() {
        if (shareDialog == null) {
            return;
        }
        if(work==null) return;
        if (work.getShareLink() == null || work.getShareLink().equals("")) return;
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(CommonUtils.buildUrl(work.getShareLink()))).build();
        shareDialog.show(content);
    }


    private void initFacebookShare() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Only a result carrying a post id counts as a confirmed share for the toast and
                // the server report; the success events below are logged either way.
                if (result.getPostId() != null) {
                    ToastUtil.showCenteredToast(ShareSelectActivity.this, getString(R.string.sp_share_success));
                    recordShare("facebook");
                }
                Bundle bundle = new Bundle();
                bundle.putString("type", "弹窗分享");
                AnalyticsTracker.logEvent("upload_fb_share_sucess", bundle);
                if(work!=null){
                    if(work.isIsPrivate()){
                        AnalyticsTracker.logEvent("private_fb_share_sucess", bundle);
                    }else{
                        AnalyticsTracker.logEvent("public_fb_share_sucess", bundle);
                    }
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showCenteredToast(ShareSelectActivity.this, getString(R.string.sp_share_cancel));
            }

            @Override
            public void onError(FacebookException e) {
                ToastUtil.showCenteredToast(ShareSelectActivity.this, getString(R.string.sp_share_error));
            }
        });
    }
    /**
     * Reports a share only for works that have an id and belong to another user, so sharing one's
     * own work is not counted. It reads work without a null check; the dialog is shown only from
     * shareToFacebook, which returns early when work is null.
     */
    private void recordShare(String channel) {
        if(channel==null) return;
        if(work.getWorkId()!=null&&!UserSession.getInstance().isCurrentUser(work.getUserId())){
            CommentManager.getInstance().reportShare(work.getWorkId(), channel);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_select;
    }

    @Override
    public void onBackPressed(){
        // The back key takes the same exit path as the back view, without logging
        // share_close_done.
        finishWithResult();
    }
}
