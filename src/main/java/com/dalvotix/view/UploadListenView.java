/*
 * Shows the state of the record upload run by LocalRecordUploadService: a progress bar and
 * percentage while uploading, retry and close buttons on failure, and a share box plus an optional
 * share popup on success. Construction binds the service. Once it connects, the view registers an
 * upload listener whose callbacks post to a main-thread Handler, and each post calls updateView
 * with a RecordHolder. setListener must be called before the service connects, because updateView
 * asks the UploadListener whether to show each record. release must be called to unregister the
 * callback, unbind the service and stop further posts. Facebook and WhatsApp sharing first make
 * sure the holder's Work is loaded, then record the share through CommentManager and analytics
 * events.
 */
package com.dalvotix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookException;
import com.facebook.FacebookCallback;
import com.facebook.share.widget.ShareDialog;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Work;
import com.dalvotix.bean.WorkResponse;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommentManager;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.common.SocialCallbackHolder;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.Callback;
import com.dalvotix.session.UserSession;
import com.dalvotix.uploads.LocalRecordUploadService;
import com.dalvotix.uploads.LocalRecordUploadService.RecordHolder;
import com.dalvotix.uploads.LocalRecordUploadService.UploadBinder;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.utils.WhatsAppUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.lang.ref.WeakReference;

/**
 * Listen upload progress and display process bar, work name and share button if success.
 */
public class UploadListenView extends RelativeLayout implements View.OnClickListener {

    private TextView nameText;
    private TextView progressText;
    private ProgressBar progressBar;
    private View reuploadButton;
    private View closeButton;
    private View facebookButton;
    private View whatsappButton;
    /**
     * Holds the share buttons shown inline after a successful upload.
     */
    private View shareBox;

    /**
     * Consulted by updateView and showSharePopup, and notified by the success callback.
     */
    private UploadListener listener;

    private Context context;

    /**
     * Created on the constructing thread. release sets it to null, and every upload callback
     * checks for null before posting, so callbacks after release change nothing.
     */
    private Handler handler;

    /**
     * Null until onServiceConnected runs. The click handlers read the upload state through it.
     */
    private UploadBinder uploadService;

    private ServiceConnection serviceConnection;

    /**
     * Kept so that release can remove the same listener instance from the service.
     */
    private LocalRecordUploadService.UploadListener recordCallback;

    /**
     * Created lazily by shareToFacebook and reused afterwards. Stays null when the context is not
     * an Activity.
     */
    private ShareDialog shareDialog;
    private com.facebook.CallbackManager callbackManager;

    private FragmentManager fragmentManager;

    /**
     * Only chooses which analytics event names are logged after a share.
     */
    private boolean isPrivate = false;

    public UploadListenView(Context context) {
        super(context);
        init(context);
    }

    public UploadListenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UploadListenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Initialize upload listen view, bind LocalRecordUploadService to listen to upload progress.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_upload_listen, this);

        shareBox = findViewById(R.id.share_box);
        nameText = findViewById(R.id.name);
        // Limit the name width to half of the screen.
        nameText.setMaxWidth(ScreenUtil.getScreenWidth(context) / 2);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        reuploadButton = findViewById(R.id.re_upload);
        closeButton = findViewById(R.id.close);
        facebookButton = findViewById(R.id.facebook);
        whatsappButton = findViewById(R.id.whatsapp);

        facebookButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        reuploadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        this.handler = new Handler();
        // onServiceConnected keeps the binder, registers the callback and draws the current holder
        // at once, so a view created mid-upload shows progress right away.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                uploadService = (UploadBinder) service;
                recordCallback = new LocalRecordUploadService.UploadListener() {
                    // 提升视图刷新的性能优化
                    private long lastUpdateTime = 0l;

                    @Override
                    public void onStart(final RecordHolder holder) {
                        // Progress posts at most once per 100 ms, but a callback at the final
                        // position (currentPos == totalPos) always posts. With a post at time 0
                        // and callbacks at 50 and 120 ms, only the 120 ms one posts, unless the 50
                        // ms one is at the final position.
                        if (handler != null && ((System.currentTimeMillis() - lastUpdateTime > 100) || holder.currentPos == holder.totalPos)) {
                            lastUpdateTime = System.currentTimeMillis();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateView(holder);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(final RecordHolder holder, String message) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateView(holder);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final RecordHolder holder, String path, String shotPath) {
                        if (handler != null) {
                            // After a success, the runnable redraws, tells the listener, then
                            // fetches the Work details so that loadWork can cache them.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateView(holder);
                                    if (listener != null) {
                                        listener.onRecordUpdated(holder);
                                    }
                                    loadWork(holder.localRecord.getWorkId());
                                }
                            });
                        }
                    }

                    @Override
                    public void onClose(final RecordHolder holder) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateView(holder);
                                }
                            });
                        }
                    }
                };
                uploadService.addListener(recordCallback);
                updateView(uploadService.getRecordHolder());
            }

            // Nothing is cleared when the service disconnects, so uploadService and recordCallback
            // keep their last values.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running. The connection is kept so
        // release can unbind it.
        context.bindService(new Intent(context, LocalRecordUploadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fetches the work details on the io scheduler and handles the result on the main thread. Only
     * response code 0 caches the Work, and errors are ignored.
     */
    private void loadWork(String workId) {
        ServiceManager.INS.getMideNixService().getWorkDetail(workId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<WorkResponse.workData>() {
                    @Override
                    public void onResponse(ServerResponse<WorkResponse.workData> response) throws Exception {
                        switch (response.getCode()) {
                            case 0:
                                Work work = response.getData().getWork();
                                CommonUtils.cacheWork(work);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable t) throws Exception {
                    }
                });
    }

    private void updateView(RecordHolder holder) {
        // A missing holder, or one the listener rejects, hides the whole view.
        if (holder == null || !listener.shouldShowRecord(holder)) {
            setVisibility(GONE);
            return;
        }
        // Every visible state shows the record name followed by a dash.
        String nameStr = holder.localRecord.getRecordName() + "-";
        switch (holder.status) {
            case upload:
                setVisibility(View.VISIBLE);
                // While uploading, progress is scaled to the range 0..99, so 100 is never shown in
                // this state. For example, 512 of 1024 gives 512 * 99 / 1024 = 49.
                int progress = (int) (holder.currentPos * 99 / holder.totalPos);
                nameText.setText(nameStr);
                progressText.setText(context.getString(R.string.sp_upload_progress, progress));
                reuploadButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                shareBox.setVisibility(View.GONE);
                break;
            case fail:
                setVisibility(View.VISIBLE);
                nameText.setText(nameStr);
                progressText.setText(context.getString(R.string.sp_upload_fail));
                reuploadButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                // On failure the progress bar stays visible at its last value, next to the retry
                // and close buttons.
                progressBar.setVisibility(View.VISIBLE);
                shareBox.setVisibility(View.GONE);
                break;
            case success:
                setVisibility(View.VISIBLE);
                nameText.setText(nameStr);
                progressText.setText(context.getString(R.string.sp_upload_success));
                reuploadButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                shareBox.setVisibility(View.VISIBLE);
                // Every success redraw calls showSharePopup, which decides on its own whether the
                // popup may appear.
                showSharePopup(holder.work);
                break;
            // Closed and idle uploads hide the view, just as a rejected holder does.
            case close:
            case idle:
                setVisibility(View.GONE);
                break;
        }
    }

    private void showSharePopup(Work work) {
        // The popup needs sharing enabled and a fragment manager whose state is not yet saved,
        // because showing a DialogFragment after state is saved throws IllegalStateException.
        if (listener.isSharingEnabled() && fragmentManager != null && !fragmentManager.isStateSaved()) {
            ShareDialogFragment dialog = new ShareDialogFragment();
            Bundle args = new Bundle();
            // The Work travels as a Serializable argument under "work", which ShareDialogFragment
            // reads back in onCreate. The view itself is passed only as a weak reference.
            args.putSerializable("work", work);
            dialog.setArguments(args);
            dialog.setUploadView(this);
            dialog.show(fragmentManager, "share_pop_window");
        }
    }

    /**
     * Removes the upload callback, unbinds the service, and clears the handler and the fragment
     * manager. Runnables already posted still run, but no new ones are queued and no popup is
     * shown.
     */
    public void release() {
        if (uploadService != null && recordCallback != null)
            uploadService.removeListener(recordCallback);
        if (serviceConnection != null)
            context.unbindService(serviceConnection);
        handler = null;
        fragmentManager = null;
    }

    @Override
    public void onClick(View v) {
        if (v == facebookButton) {
            // Facebook sharing first creates the share dialog, which needs an Activity context,
            // then shows a link. With any other context nothing is shown.
            withCurrentWork(new Callback<Object>() {
                @Override
                public void accept(Object object) {
                    shareToFacebook();
                    shareLinkToFacebook();
                }
            });
        } else if (v == whatsappButton) {
            withCurrentWork(new Callback<Object>() {
                @Override
                public void accept(Object object) {
                    // The holder is read again here because withCurrentWork may have waited for a
                    // network response.
                    RecordHolder holder = uploadService.getRecordHolder();
                    if (holder == null) {
                        return;
                    }
                    // Without a non-empty share link, nothing is shared and no toast appears.
                    if (!ValidationUtils.isNonEmptyString(holder.work.getShareLink())) {
                        return;
                    }

                    if (WhatsAppUtils.isInstalled(context)) {
                        String shareMessage = WhatsAppUtils.buildShareMessage(context, holder.work.getMusicName(),
                                CommonUtils.buildUrl(holder.work.getShareLink()));
                        WhatsAppUtils.share(context, shareMessage);
                        // The WhatsApp share is recorded as soon as WhatsAppUtils.share returns,
                        // without waiting for a result. Facebook shares, by contrast, are recorded
                        // only on a success that has a post id.
                        recordShare(context, "whatsapp");

                        AnalyticsTracker.logEvent("upload_whatsapp_share_sucess");
                        if (isPrivate) {
                            AnalyticsTracker.logEvent("private_whatsapp_share");
                        } else {
                            AnalyticsTracker.logEvent("public_whatsapp_share");
                        }
                    } else {
                        // When WhatsApp is not installed, only the sp_whatsapp_invalid toast is
                        // shown and nothing is recorded.
                        ToastUtil.showCenteredToast(context, context.getString(R.string.sp_whatsapp_invalid));
                    }
                }
            });
        } else if (v == reuploadButton) {
            // Without a network, the alert appears only when the context is an
            // android.support.v4.app.FragmentActivity. Otherwise the click does nothing.
            if (NetworkUtils.isNetworkAvailable(context)) {
                uploadService.retryUpload();
            } else if (context instanceof android.support.v4.app.FragmentActivity) {
                NetworkDialogs.showNetworkAlert((android.support.v4.app.FragmentActivity) context);
            }
        } else if (v == closeButton) {
            // The view hides only when the service reports a close or idle status back through a
            // callback.
            uploadService.closeUpload();
        }
    }

    /**
     * Returns null when no user is logged in.
     */
    public User getCurrentUser() {
        if (UserSession.getInstance().isLoggedIn()) {
            return UserSession.getInstance().getUser();
        }
        return null;
    }

    /**
     * Runs the callback once the holder's Work is known, fetching the Work first when it is
     * missing. The callback always receives null as its argument.
     */
    private void withCurrentWork(final Callback<Object> callback) {
        final RecordHolder holder = uploadService.getRecordHolder();
        if (holder == null) {
            return;
        }
        if (holder.work == null) {
            // A loading dialog covers the fetch and is dismissed on both the response path and the
            // error path.
            final Dialog loadingDialog = DialogUtil.showDialog(context, context.getString(R.string.sp_loading));
            ServiceManager.INS.getMideNixService().getWorkDetail(holder.localRecord.getWorkId())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<WorkResponse.workData>() {
                        @Override
                        public void onResponse(ServerResponse<WorkResponse.workData> response) throws Exception {
                            DialogUtil.dismissDialog(loadingDialog);
                            // Only code 0 stores the Work and continues. Any other code only
                            // closes the loading dialog, and the share stops there.
                            switch (response.getCode()) {
                                case 0:
                                    holder.work = response.getData().getWork();
                                    callback.accept(null);
                                    return;
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable t) throws Exception {
                            DialogUtil.dismissDialog(loadingDialog);
                            ToastUtil.showCenteredToast(context, context.getString(R.string.sp_request_error));
                        }
                    });
        } else {
            callback.accept(null);
        }
    }

    private void shareToFacebook() {
        // The share dialog and its callback manager are created once and reused for later shares.
        if (shareDialog == null) {
            if (!(context instanceof Activity)) {
                return;
            }
            shareDialog = new ShareDialog((Activity) context);
            callbackManager = com.facebook.CallbackManager.Factory.create();
            shareDialog.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
                @Override
                public void onSuccess(com.facebook.share.Sharer.Result result) {
                    // The share is recorded and logged only when result.getPostId() is non-null.
                    if (result.getPostId() != null) {
                        ToastUtil.showCenteredToast(context, context.getString(R.string.sp_share_success));
                        recordShare(context, "facebook");

                        AnalyticsTracker.logEvent("upload_fb_share_sucess");
                        if (isPrivate) {
                            AnalyticsTracker.logEvent("private_fb_share_sucess");
                        } else {
                            AnalyticsTracker.logEvent("public_fb_share_sucess");
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel and error only show a toast; neither records the share.
                    ToastUtil.showCenteredToast(context, context.getString(R.string.sp_share_cancel));
                }

                @Override
                public void onError(FacebookException e) {
                    ToastUtil.showCenteredToast(context, context.getString(R.string.sp_share_error));
                }
            });
        }
    }

    /**
     * Reports the share as a comment on the uploaded work, tagged with the service name, when the
     * local record has a work id.
     */
    private void recordShare(Context context, String service) {
        if (service == null) {
            return;
        }

        RecordHolder holder = uploadService.getRecordHolder();
        if (holder == null) {
            return;
        }

        if (holder.localRecord.getWorkId() != null) {
            CommentManager.getInstance().sendComment(context, holder.localRecord.getWorkId(), service);
        }
    }

    private void shareLinkToFacebook() {
        if (shareDialog == null) {
            return;
        }

        RecordHolder holder = uploadService.getRecordHolder();
        if (holder == null) {
            return;
        }
        if (!ValidationUtils.isNonEmptyString(holder.work.getShareLink())) {
            return;
        }

        // The share link is expanded by CommonUtils.buildUrl before it is parsed into the content
        // URL.
        com.facebook.share.model.ShareLinkContent linkContent = new com.facebook.share.model.ShareLinkContent.Builder()
                .setContentUrl(Uri.parse((CommonUtils.buildUrl(holder.work.getShareLink()))))
                .build();

        shareDialog.show(linkContent);
        // Stores the callback manager registered in shareToFacebook in the SocialCallbackHolder
        // instance.
        SocialCallbackHolder.getInstance().setCallbackManager(callbackManager);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Needed for the share popup; without it, showSharePopup does nothing.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Callbacks the host supplies. updateView and showSharePopup ask shouldShowRecord and
     * isSharingEnabled, and onRecordUpdated runs on the main thread after each upload success.
     */
    public interface UploadListener {
        void onRecordUpdated(RecordHolder holder);

        boolean shouldShowRecord(RecordHolder holder);

        boolean isSharingEnabled();
    }

    /**
     * A popup offering Facebook and WhatsApp shares of the uploaded work. Its share buttons
     * forward to the owning view's buttons, so both paths run the same code.
     */
    public static class ShareDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener {
        private View facebookButton;
        private View whatsappButton;
        private View closeButton;

        private Work work;
        /**
         * Weak, so the popup does not keep the view alive. It is null when the fragment was not
         * set up through showSharePopup, for example after the system recreates it. In that case
         * the logo stays unloaded and the share buttons do nothing.
         */
        private WeakReference<UploadListenView> uploadViewRef;

        public void setUploadView(UploadListenView uploadView) {
            uploadViewRef = new WeakReference<>(uploadView);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // STYLE_NO_FRAME removes the default dialog frame. The arguments must hold the work,
            // as showSharePopup sets them.
            setStyle(STYLE_NO_FRAME, R.style.BaseDialog);
            work = (Work) getArguments().getSerializable("work");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_share_pop, container, false);

            facebookButton = view.findViewById(R.id.facebook);
            whatsappButton = view.findViewById(R.id.whatsapp);
            closeButton = view.findViewById(R.id.close);

            facebookButton.setOnClickListener(this);
            whatsappButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);

            ImageView logo = view.findViewById(R.id.logo);

            if (uploadViewRef != null) {
                UploadListenView uploadView = uploadViewRef.get();
                if (uploadView != null && work != null) {
                    // The cover is loaded with the view's context, and cover_placeholder is shown
                    // until it arrives.
                    Glide.with(uploadView.context).load(work.getCover()).placeholder(R.drawable.cover_placeholder).into(logo);
                }
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            if (v == facebookButton) {
                if (uploadViewRef != null) {
                    UploadListenView uploadView = uploadViewRef.get();
                    if (uploadView != null) {
                        // performClick runs the view's own onClick, so the Work lookup and the
                        // sharing happen there, and the popup stays open.
                        uploadView.facebookButton.performClick();
                    }
                }
            } else if (v == whatsappButton) {
                if (uploadViewRef != null) {
                    UploadListenView uploadView = uploadViewRef.get();
                    if (uploadView != null) {
                        uploadView.whatsappButton.performClick();
                    }
                }
            } else if (v == closeButton) {
                dismiss();
            }
        }
    }
}
