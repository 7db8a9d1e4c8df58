/*
 * Sends comments on works to the server and reports the result. submitComment posts without any UI
 * and hands the raw response or error to an optional callback. showCommentDialog opens a
 * CommentDialog, posts the typed text with the reply and gift ids, shows success or failure toasts
 * and tells a listener the new comment id. Both run the request on the io scheduler and deliver
 * results on the Android main thread.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.CommentResponse;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.comment.CommentDialog;
import com.dalvotix.view.loadingdialog.view.LoadingDialog;
import com.midenix.songengine.utils.ValidationUtils;

public class CommentPresenter {
    /**
     * Comment type codes sent as the type argument of postComment. postCoverTransmit always sends
     * TYPE_COMMENT.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_REPLY = 1;
    public static int TYPE_COMMENT = 2;
    public static int TYPE_SHARE = 3;
    public static int TYPE_REPORT = 4;

    /**
     * The dialog from the most recent showCommentDialog call. onSend reads this field when the
     * send happens; it is not captured when the listener is built.
     */
    private CommentDialog commentDialog;

    /**
     * Passes null for the replied user id and the gift feed id. A response arrives at onResponse
     * whatever its code, so the callback must check getCode itself. A null callback means the
     * outcome is dropped.
     */
    public static void submitComment(String workId, String content, String repliedCommentId, int type, final CommentCallback callback) {
        ServiceManager.INS.getMideNixService()
                .postComment(workId, content, repliedCommentId, type, null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<CommentResponse.DataBean>() {
                    @Override
                    public void onResponse(ServerResponse<CommentResponse.DataBean> dataBeanServerResponse) throws Exception {
                        if (callback != null) {
                            callback.onResponse(dataBeanServerResponse);
                        }
                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onError(throwable);
                        }
                    }
                });
    }

    public static void postCoverTransmit(Context context, String recordId, String target, final CommentCallback callback) {
        // A target other than "facebook" or "whatsapp" posts an empty comment. target must not be
        // null, because equals is called on it.
        String content = getTransmitCoverText(context, target);
        submitComment(recordId, content, null, TYPE_COMMENT, callback);
    }

    public static String getTransmitCoverText(Context context, String target) {
        if (target.equals("facebook")) {
            return context.getResources().getString(R.string.sp_transmit_cover_to_fb);
        } else if (target.equals("whatsapp")) {
            return context.getResources().getString(R.string.sp_transmit_cover_to_whatsapp);
        }
        return "";
    }

    /**
     * Returns sp_reply_to, a space, the user name, then " :". Without a replied comment id the result
     * is empty.
     */
    public String getReplyPrefix(Context context, String repliedCommentId, String repliedUserName) {
        if (ValidationUtils.isNonEmptyString(repliedCommentId)) {
            // Example: repliedUserName "Ann" gives the sp_reply_to text followed by " Ann :".
            return context.getResources().getString(R.string.sp_reply_to) + " " + repliedUserName + " :";
        } else {
            return "";
        }
    }

    public void showCommentDialog(final Context context, FragmentManager fragmentManager, final String repliedCommentId, String replyUserName,
                                     final String workId, final int commentType, final String repliedUserId,
                                  final String giftFeedId, final OnCommentSubmittedListener listener) {
        commentDialog = new CommentDialog(getReplyPrefix(context, repliedCommentId, replyUserName), new CommentDialog.OnSendListener() {
            // Set when a send starts and cleared on both the response and the error path, so extra
            // taps during a request are ignored.
            boolean submitting = false;

            @Override
            public void onSend(final String content) {
                if (submitting) {
                    return;
                }
                submitting = true;
                // The loading dialog is taken from the comment dialog before it is dismissed, and
                // it is closed in every outcome below.
                final LoadingDialog dialog = commentDialog.getLoadingDialog();
                commentDialog.dismiss();
                ServiceManager.INS.getMideNixService()
                        .postComment(workId, content, repliedCommentId, commentType, repliedUserId, giftFeedId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ServerResponseConsumer<CommentResponse.DataBean>() {
                                @Override
                                public void onResponse(ServerResponse<CommentResponse.DataBean> dataBeanServerResponse) throws Exception {
                                    submitting = false;
                                    // Code 0 counts as success. Then getData() must be non-null
                                    // for the listener call to reach getCommentId.
                                    if (dataBeanServerResponse.getCode() == 0) {
                                        dialog.close();
                                        // The toast uses the application context from FacebookSdk,
                                        // while the text still comes from the passed context.
                                        ToastUtil.showCenteredToast(com.facebook.FacebookSdk.getApplicationContext(), context.getString(R.string.sp_submit_success));
                                        if (listener != null)
                                        listener.onCommentSubmitted(dataBeanServerResponse.getData().getCommentId(), content);
                                    } else {
                                        ToastUtil.showCenteredToast(com.facebook.FacebookSdk.getApplicationContext(), context.getString(R.string.sp_submit_failed));
                                        dialog.close();
                                    }
                                }
                                },
                                new ErrorConsumer() {
                                public void handleError(Throwable throwable) throws Exception {
                                    dialog.close();
                                    ToastUtil.showCenteredToast(com.facebook.FacebookSdk.getApplicationContext(), context.getString(R.string.sp_submit_failed));
                                    submitting = false;
                                }
                            }
                        );
            }
        });

        commentDialog.show(fragmentManager, "dialog");
    }

    public interface OnCommentSubmittedListener {
        void onCommentSubmitted(String newCommentId, String content);
    }

    public interface CommentCallback {
        void onResponse(ServerResponse<CommentResponse.DataBean> response);
        void onError(Throwable throwable);
    }
}
