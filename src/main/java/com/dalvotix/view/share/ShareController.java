/*
 * Shows a share-options sheet for a piece of content and carries out the target the user picks:
 * Facebook, copy link, WhatsApp or in-app sharing of a work. A ShareBuilder collects the context,
 * content and type, plus an optional work, callbacks and Facebook dialog. build() constructs the
 * controller, whose constructor wires a ShareOptionsDialog listener and shows the sheet at once.
 * The type decides how content becomes a link: for TYPE_WORK it is passed through
 * CommonUtils.buildUrl, otherwise it is used as the link itself.
 */
package com.dalvotix.view.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.InstationShareHelper;
import com.dalvotix.ui.user.InstationShare;
import com.dalvotix.utils.WhatsAppUtils;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

public class ShareController {
    /**
     * Compared with equals, so any type string with the same value selects the work path; every
     * other value, including TYPE_OTHER, takes the plain-content path.
     */
    public static String TYPE_WORK = "type_work";
    public static String TYPE_OTHER = "type_other";
    private Context context;
    private String content;
    private String type;
    private ShareOptionsDialog shareOptionsDialog;
    private ShareDialog facebookShareDialog;
    private ShareCompleteCallback completeCallback;
    private ShareCallback shareCallback;
    private Work work;
    private boolean hideInstation;
    private String text;


    /**
     * context must be an AppCompatActivity, because it is cast for the fragment manager. type must
     * be non-null.
     */
    public ShareController(ShareBuilder builder) {
        this.context = builder.context;
        this.content = builder.content;
        this.type = builder.type;
        this.text = builder.text;
        this.work = builder.work;
        facebookShareDialog = builder.facebookShareDialog;
        completeCallback = builder.completeCallback;
        shareCallback = builder.shareCallback;
        hideInstation = builder.hideInstation;
        shareOptionsDialog = new ShareOptionsDialog(new ShareOptionsDialog.ShareOptionsListener() {
            @Override
            public void onFacebookClick() {
                // Needs a Facebook dialog from the builder and non-empty content; shareCallback
                // fires before the Facebook dialog opens, and the options sheet closes afterwards.
                if (facebookShareDialog == null)
                    return;
                if (!ValidationUtils.isNonEmptyString(content))
                    return;
                if (shareCallback != null) {
                    shareCallback.onShare();
                }
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(buildLink())).build();
                facebookShareDialog.show(linkContent);
                shareOptionsDialog.dismiss();
                AnalyticsTracker.logEvent("content_fb_touch");
            }

            @Override
            public void onCopyClick() {
                if (context == null)
                    return;
                // The link is copied only for non-empty content, but the copy-done toast is shown
                // either way and the options sheet stays open.
                if (ValidationUtils.isNonEmptyString(content)) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(buildLink());
                }
                showToast(R.string.sp_copy_link_done);
            }

            @Override
            public void onWhatsAppClick() {
                if (context == null)
                    return;
                if (WhatsAppUtils.isInstalled(context)) {
                    if (ValidationUtils.isNonEmptyString(content)) {
                            // The complete callback runs as soon as shareToWhatsApp returns. The
                            // touch event is logged on every click that has a context, and the
                            // share event only when content was present.
                            WhatsAppUtils.shareToWhatsApp(context, buildWhatsAppText());
                            if (completeCallback != null)
                                completeCallback.onShareCompleted();
                        AnalyticsTracker.logEvent("content_whatsapp_share");
                    }
                } else {
                    showToast(R.string.sp_whatsapp_invalid);
                }
                // Closes the sheet whether WhatsApp was missing, content was empty or the share
                // went ahead.
                shareOptionsDialog.dismiss();
                AnalyticsTracker.logEvent("content_whatsapp_touch");
            }

            @Override
            public void onInstationClick() {
                if (work == null)
                    return;
                // The work is passed whole as a Serializable under the key work; when canShare
                // refuses its id, only a limit toast shows. The sheet is left open in both cases.
                if (InstationShareHelper.INS.canShare(work.getWorkId())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("work", work);
                    ActivityNavigator.startActivity(context, InstationShare.class, bundle);
                } else {
                    showToast(R.string.sp_instation_limit_tip);
                }
                AnalyticsTracker.logEvent("content_station_touch");
            }
        });



        // Must be set before the sheet's onCreateDialog runs, because bindViews reads the flag
        // only there.
        if (hideInstation)
            shareOptionsDialog.hideInstationButton();

        // Showing happens inside the constructor, so each build() call both creates and displays a
        // new sheet under the tag sdialog.
        shareOptionsDialog.show(((AppCompatActivity)context).getSupportFragmentManager(),"sdialog");
    }

    /**
     * For TYPE_WORK, builds a formatted message from the work's music name and the built URL, so
     * setWork is needed on that path. For other types it returns the builder's text, or an empty
     * string when that text is null or empty.
     */
    private String buildWhatsAppText() {
        String text = "";
        if (type.equals(TYPE_WORK)) {
            String songName = work.getMusicName();
            text = WhatsAppUtils.formatShareMessage(context, songName, CommonUtils.buildUrl(content));
        } else {
            if (ValidationUtils.isNonEmptyString(this.text))
                text = this.text;
        }
        return text;
    }

    /**
     * Example: TYPE_WORK with content holding a work reference yields
     * CommonUtils.buildUrl(content), while TYPE_OTHER with content that is already a URL returns
     * it unchanged.
     */
    private String buildLink() {
        if (type.equals(TYPE_WORK)) {
            return CommonUtils.buildUrl(content);
        } else {
            return content;
        }

    }
    private void showToast(int id) {
        if (context == null)
            return;
        ToastUtil.showCenteredToast(context, context.getString(id));
    }


    public static class ShareBuilder {
        private Context context;
        private String content;
        private String type;
        private Work work;
        private ShareDialog facebookShareDialog;
        private String text;

        /**
         * These are the three values every controller needs; everything else is optional and is
         * set through the chained setters before build().
         */
        public ShareBuilder(Context context, String content, String type) {
            this.context = context;
            this.content = content;
            this.type = type;
        }

        public ShareBuilder setWork(Work work) {
            this.work = work;
            return this;
        }

        private ShareCompleteCallback completeCallback;
        private ShareCallback shareCallback;
        private boolean hideInstation;

        public ShareBuilder setCompleteCallback(ShareCompleteCallback callback) {
            this.completeCallback = callback;
            return this;
        }

        public ShareBuilder setShareCallback(ShareCallback callback) {
            this.shareCallback = callback;
            return this;
        }

        public ShareBuilder setFacebookShareDialog(ShareDialog dialog) {
            this.facebookShareDialog = dialog;
            return this;
        }

        public ShareBuilder setHideInstation(boolean hide) {
            hideInstation = hide;
            return this;
        }

        public ShareBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public ShareController build() {
            return new ShareController(this);
        }
    }

    public interface ShareCompleteCallback {
        void onShareCompleted();
    }

    public interface ShareCallback {
        void onShare();
    }


}
