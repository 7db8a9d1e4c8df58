/*
 * Screen callbacks through which WorkDetailPresenter renders a work's details, playback and lyric
 * state, comments, favourites, gifts and deletion, and gates actions behind login. The presenter
 * casts the implementation to WorkDetailActivity.
 */
package com.dalvotix.ui.community.workdetail;

import com.dalvotix.bean.Comment;
import com.dalvotix.bean.GiftUser;
import com.dalvotix.bean.Work;
import com.dalvotix.session.Callback;
import com.dalvotix.view.gift.GiftBarData;

import java.util.ArrayList;
import java.util.List;

public interface WorkDetailView {
    void showCommentCount(Work work);
    void showComments(ArrayList<Comment> comments);
    void showErrorMessage(int msgRes);
    void showPreparingState();
    void showLyric(String lyric);
    void updatePlayProgress(long position, long duration);
    void showLoading();
    void hideLoading();
    void showPlayingState();
    void showPausedState();
    void showToast(String message);
    void bindWorkInfo(Work work);
    void showWorkDetail(Work work);
    void showFavouriteCount(Work work);
    void addCommentItem(Comment newComment);
    void showSlides(Work work);
    void showFavouriteState(Work work);
    /**
     * The presenter runs favourite, gift and comment actions through this gate and ignores the
     * value passed to the callback.
     */
    void runIfLoggedIn(Callback callback);
    void removeCommentAt(int position);
    void resetPlaybackState();
    void showPoorNetworkDialog();
    /**
     * Receives the presenter's current work id, or an empty string.
     */
    void confirmDeleteWork(String workId);
    void onWorkDeleted();
    void showDeletingDialog();
    void hideDeletingDialog();
    void showGiftUsers(List<GiftUser> users);
    void showGiftAmount(Work work);
    void showGiftCoins(Work work);
    void showGiftDialog(GiftBarData gift);
    void showGiftEmpty();
    void showWorkUnavailable();
    void showLoadFailed();
}
