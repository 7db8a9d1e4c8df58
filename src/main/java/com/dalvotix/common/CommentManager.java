package com.dalvotix.common;

import android.content.Context;

import com.dalvotix.bean.Comment;
import com.dalvotix.bean.CommentResponse;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.CommentEvent;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CommentManager {

    private static CommentManager instance;

    public static synchronized CommentManager getInstance() {
        if (CommentManager.instance == null) {
           synchronized (CommentManager.class) {
               if (CommentManager.instance == null) {
                   CommentManager.instance = new CommentManager();
               }
           }
        }
        return CommentManager.instance;
    }

    public void sendComment(final Context context, final String workId, final String channel) {
        if (!ValidationUtils.isNonEmptyString(workId)) {
            return;
        }

        reportShare(workId, channel);

        if (UserSession.getInstance().isLoggedIn()) {
            CommentPresenter.postCoverTransmit(context, workId, channel, new CommentPresenter.CommentCallback() {
                @Override
                public void onResponse(ServerResponse<CommentResponse.DataBean> response) {
                    if (response.getCode() == 0) {
                        User user = UserSession.getInstance().getUser();
                        if (user == null) {
                            return;
                        }
                        Comment comment = new Comment();
                        comment.setCommentId(response.getData().getCommentId());
                        comment.setCommentType(CommentPresenter.TYPE_COMMENT);
                        comment.setAuthorId(user.getId());
                        comment.setNickname(user.getNickName());
                        comment.setAvatar(user.getAvatar());
                        String commentText = CommentPresenter.getTransmitCoverText(context, channel);
                        comment.setContent(commentText);
                        EventNotifier.getInstance().post(new CommentEvent(workId, comment));
                        AnalyticsTracker.logEvent("content_comment");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    }

    public void reportShare(String workId, String channel) {
        ServiceManager.INS.getMideNixService().shareWorkToChannel(workId, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {

                    }
                });
    }

}
