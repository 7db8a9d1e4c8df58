package com.dalvotix.ui.community.workdetail;

import com.dalvotix.bean.Comment;
import com.dalvotix.bean.GiftUser;
import com.dalvotix.bean.Work;
import com.dalvotix.session.Callback;
import com.dalvotix.view.gift.GiftBarData;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen contract. The presenter casts the attached view to WorkDetailActivity, so that activity
 * implements it.
 */
public interface WorkDetailView {
    void showWorkInfo(Work work);
    void showComments(ArrayList<Comment> comments);
    void showErrorMessage(int msgRes);
    void startPlayback();
    void showTitle(String title);
    /**
     * Receives item.position and item.duration from the player.
     */
    void updatePlayProgress(long progress, long playTime);
    void showLoading();
    void hideLoading();
    void pausePlayback();
    void onPlayCompleted();
    void showLyric(String lyric);
    void bindWorkInfo(Work work);
    void updateCommentCount(Work work);
    void updateWorkView(Work work);
    void addCommentItem(Comment newComment);
    void updateStats(Work work);
    void updateFavouriteCount(Work work);
    /**
     * The presenter routes favourite, gift and comment actions through this gate.
     */
    void runIfLoggedIn(Callback callback);
    void removeCommentAt(int position);
    void onPlayFailed();
    void resetPlayer();
    void showCommentDeleted(String workId);
    void onWorkDeleted();
    void showCommentLoading();
    void hideCommentLoading();
    void showGiftUsers(List<GiftUser> users);
    void updateLikeState(Work work);
    void updateGiftCount(Work work);
    void showGiftDialog(GiftBarData gift);
    void hideGiftEmpty();
    void showWorkUnavailable();
    void showLoadFailed();
}
