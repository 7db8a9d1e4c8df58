/*
 * Shows the detail screen for one published work and passes user actions to a WorkDetailPresenter,
 * which reports back through the WorkDetailView methods implemented here. onCreate reads the work
 * identifiers from the launch extras and binds the views and the comment and gift lists. It then
 * creates the presenter, attaches this view and initializes it with the current comment cursor.
 * The lifecycle callbacks pause, resume and release the slide renderer and switch the presenter's
 * auto-play; onDestroy detaches the view. Comments load page by page as the scroll view reaches
 * its bottom, and deleting a work or a comment goes through a confirmation dialog before the
 * presenter is called.
 */
package com.dalvotix.ui.community.workdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Comment;
import com.dalvotix.bean.GiftUser;
import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.Callback;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.common.RightSpacingDecoration;
import com.dalvotix.ui.community.FavouritesActivity;
import com.dalvotix.ui.community.JoinCollabsActivity;
import com.dalvotix.ui.community.adapter.CommentAdapter;
import com.dalvotix.ui.community.adapter.GiftAvatarAdapter;
import com.dalvotix.ui.download.SlideImageLoader;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.ButtonFollow;
import com.dalvotix.view.LoadingDialog2;
import com.dalvotix.view.LoadingPanel;
import com.dalvotix.view.MyScrollview;
import com.dalvotix.view.NoMore;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.collab.CollabInfoView;
import com.dalvotix.view.collab.WorkDetailInfoView;
import com.dalvotix.view.collab.WorkJoinCollabInfoView;
import com.dalvotix.view.gift.GiftBarData;
import com.dalvotix.view.gift.GiftShowView;
import com.dalvotix.view.guide.WorkDownloadGuideDialog;
import com.dalvotix.view.player.CusExoplayerView;
import com.dalvotix.view.player.PoorNetworkDialog;
import com.midenix.songengine.utils.ValidationUtils;
import com.midenix.videoengine.view.SlideGlSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Screen for one published work. The presenter loads and drives the data; this class only renders
 * what it is told and forwards clicks.
 */
public class WorkDetailActivity extends BaseActivity implements View.OnClickListener, WorkDetailView {
    public static int pageSize = 12;
    private LoadingPanel loadingPanel;
    private RelativeLayout emptyCommentLayout;
    /**
     * Holds every comment loaded so far, in display order. The id of its last entry is the paging
     * cursor returned by getLastCommentId.
     */
    private CommentAdapter commentAdapter;
    private GiftAvatarAdapter giftAdapter;
    private RelativeLayout musicBox;
    /**
     * Created in bindViews around slideView. onResume, onPause and onDestroy call it without a
     * null check, so bindViews must run in onCreate before any of them.
     */
    private SlideImageLoader slideRenderer;
    private SlideGlSurfaceView slideView;
    private CusExoplayerView musicPlayer;
    private LoadingDialog2 loadingDialog;
    private GiftShowView giftShowView;
    /**
     * Created in onCreate only after all views are bound. Most callers null-check it, because view
     * callbacks can arrive before or after its lifetime.
     */
    private WorkDetailPresenter presenter;
    private NoMore loadAllView;
    private ImageView backButton;
    private ImageView optionImage;
    private TextView titleText;
    private ImageView avatarImage;
    private TextView playNumText;
    private TextView favouriteNumText;
    private TextView giftNumText;
    private TextView goldsNumText;
    private TextView goldsTotalText;
    private ImageView goldsImage;
    private TextView publishDateText;
    private ImageView favouriteButton;
    private ImageView giftButton;
    private ImageView commentButton;
    private ImageView shareButton;
    private TextView joinText;
    private RecyclerView commentRecycler;
    private MyScrollview scrollView;
    private ButtonFollow followButton;
    private RecyclerView giftsRecycler;
    private LinearLayout giftEmptyLayout;
    private ImageView giftTurnRightButton;
    private RelativeLayout giftsContainer;
    private TextView commentNumText;
    private LinearLayout infoContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity was started without extras, bundle is null and the first getString
        // throws a NullPointerException. The catch absorbs it and leaves the Work as its
        // constructor built it. Missing keys fall back to empty strings.
        Bundle bundle = getIntent().getExtras();
        Work work = new Work();
        try {
            work.setWorkId(bundle.getString("workId", ""));
            work.setMusicName(bundle.getString("musicName", ""));
            work.setMusicId(bundle.getString("songId", ""));
            work.setUserId(bundle.getString("userId", ""));
        } catch (Exception e) {
        }


        // Order matters: bindViews fills the fields that setupComments (scrollView), setupGifts
        // and bindWorkInfo use. setupComments must create commentAdapter before getLastCommentId
        // reads it below.
        bindViews();
        setupComments();
        setupGifts();

        // At this point the Work holds only the four extras, so the button states reflect only
        // those values. The presenter can call bindWorkInfo again once fuller data arrives.
        bindWorkInfo(work);
        showMusicName(work);
        presenter = new WorkDetailPresenter(work);
        presenter.attachView(this);
        // The adapter was just built from an empty list, so the first load starts from whatever
        // cursor getLastCommentId returns for no comments.
        presenter.initialize(this, getLastCommentId(), getLocalClassName());

        setupMusicBox();
        removeDuplicateDetails();
        WorkDownloadGuideDialog.show(getSupportFragmentManager());

    }

    @Override
    public void requestNoTitle() {
        super.requestNoTitle();
        // Adds the fullscreen window flag on top of the base no-title setup, so the status bar is
        // hidden on this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected void onResume() {
        super.onResume();
        slideRenderer.resume();
        if (presenter != null) {
            // Playback may start automatically only while the screen is in the foreground. onPause
            // clears the flag again.
            presenter.setAutoPlay(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        slideRenderer.pause();
        if (presenter != null) {
            presenter.setAutoPlay(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer is released before the view is detached, so the GL slideshow stops even if
        // the presenter is null.
        slideRenderer.release();
        if (presenter != null) {
            // Detaching prevents the presenter from calling back into a destroyed activity.
            presenter.detachView(this);
        }
    }

    @Override
    public void showGiftUsers(List<GiftUser> data) {
        giftEmptyLayout.setVisibility(View.GONE);
        giftsRecycler.setVisibility(View.VISIBLE);
        giftTurnRightButton.setVisibility(View.VISIBLE);
        giftNumText.setVisibility(View.VISIBLE);
        goldsNumText.setVisibility(View.VISIBLE);
        goldsImage.setVisibility(View.VISIBLE);
        goldsTotalText.setVisibility(View.VISIBLE);
        // At most four gift users are shown, which matches the 4 passed to GiftAvatarAdapter in
        // setupGifts. For example, 7 users become the first 4 through subList, a view backed by
        // data; 3 users are passed through as they are.
        giftAdapter.setGifts(data.size() > 4 ? data.subList(0, 4) : data);
        giftAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the empty-gift layout and hides the gift list and every gift and coin counter.
     */
    @Override
    public void showGiftEmpty() {
        giftEmptyLayout.setVisibility(View.VISIBLE);
        giftsRecycler.setVisibility(View.GONE);
        giftTurnRightButton.setVisibility(View.GONE);
        giftNumText.setVisibility(View.GONE);
        goldsNumText.setVisibility(View.GONE);
        goldsImage.setVisibility(View.GONE);
        goldsTotalText.setVisibility(View.GONE);
    }

    @Override
    public void showComments(ArrayList<Comment> data) {
        // Each call appends one page. When a page arrives empty while earlier comments exist, the
        // no-more footer appears. For example, a first page of 12 hides the footer, and a later
        // empty page shows it. An empty first page leaves the footer hidden and the empty-comment
        // layout visible.
        if (data != null) {
            commentAdapter.addComments(data);
        }
        updateCommentEmptyView();
        if (data.size() == 0 && commentAdapter != null && commentAdapter.getItemCount() > 0) {
            showNoMore();
        } else {
            hideNoMore();
        }
    }

    @Override
    public void addCommentItem(Comment ci) {
        if (commentAdapter != null) {
            // A newly posted comment goes to the top of the list. updateCommentEmptyView then
            // hides the empty layout, because the count is now at least one.
            commentAdapter.prependComment(ci);
            commentAdapter.notifyDataSetChanged();
        }
        updateCommentEmptyView();
    }

    @Override
    public void removeCommentAt(int position) {
        if (commentAdapter != null) {
            // position is an adapter index. The delete flow captures it at long-press time and
            // passes it to presenter.deleteComment.
            commentAdapter.removeComment(position);
            updateCommentEmptyView();
        }
    }

    @Override
    public void showLoading() {
        loadingPanel.show();
    }

    @Override
    public void hideLoading() {
        loadingPanel.hide();
    }

    public void hideNoMore() {
        loadAllView.setVisibility(View.GONE);
    }

    public void showNoMore() {
        loadAllView.setVisibility(View.VISIBLE);
    }


    @Override
    public void showToast(String str) {
        ToastUtil.showCenteredToast(this, str);
    }

    @Override
    public void showErrorMessage(int resId) {
        ToastUtil.showCenteredToast(this, getString(resId));
    }

    private void showMusicName(Work work) {
        titleText.setText(work.getMusicName());
    }

    @Override
    public void showCommentCount(Work work) {
        if (work == null) {
            return;
        }
        // The count is formatted by CommonUtils.formatNumber rather than printed raw. The play and
        // favourite counts below use the same formatter.
        String commentStr = CommonUtils.formatNumber(work.getCommentNum());
        commentNumText.setText(commentStr);
    }

    public void showPlayCount(Work work) {
        if (work == null) {
            return;
        }
        playNumText.setText(CommonUtils.formatNumber(work.getListenNum()));
    }

    @Override
    public void showFavouriteCount(Work work) {
        if (work == null) {
            return;
        }
        favouriteNumText.setText(CommonUtils.formatNumber(work.getFavouriteNum()));
    }

    @Override
    public void showGiftAmount(Work work) {
        if (work == null) {
            return;
        }

        // Zero and negative amounts both display as "0".
        giftNumText.setText(work.getGiftAmount() > 0 ? "" + work.getGiftAmount() : "0");
    }

    @Override
    public void showGiftCoins(Work work) {
        if (work == null) {
            return;
        }
        // Values of zero or below display as "0".
        goldsNumText.setText(work.getGiftCoins() > 0 ? "" + work.getGiftCoins() : "0");
    }

    @Override
    public void showFavouriteState(Work work) {
        if (work == null) {
            return;
        }
        // A favourited work shows the filled icon; otherwise the outline icon is shown. This is
        // rerun on every showWorkDetail, so the icon follows the latest Work state.
        if (work.isIsFavourite()) {
            favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.favourite_fill));
        } else {
            favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.work_detail_fav));
        }
    }

    @Override
    public void showWorkDetail(Work work) {
        // Rebuilds the whole info block and then refreshes every counter, the title and the
        // publish time.
        if (work == null) {
            return;
        }

        // The chorus type selects one of three info views: 1 and 10 each have their own layout,
        // and any other value uses the plain work view. Each branch clears infoContainer before
        // adding its view, so repeated refreshes replace the block instead of stacking views.
        if (work.getChorusType() == 1) {
            CollabInfoView collabInfoView = new CollabInfoView(this);
            collabInfoView.bind(work, UserSession.getInstance().getUser(), this, this);
            infoContainer.removeAllViews();
            infoContainer.addView(collabInfoView);
            collabInfoView.setOnItemClickListener(new CollabInfoView.OnCollabClickListener() {
                @Override
                public void onAvatarClick() {
                    // A User carrying only the id is enough for openUserHome here. The id is the
                    // work owner's, not the signed-in user's.
                    User user = new User();
                    user.setId(work.getUserId());
                    CommonUtils.openUserHome(WorkDetailActivity.this, user);
                }

                @Override
                public void onJoinClick() {
                    // Starts recording a chorus on this work's song, with the work and its author
                    // as the source. Two analytics events are logged after navigation starts.
                    SongNavigator.openChorus(WorkDetailActivity.this, work.getMusicId(), work.getMusicName(), work.getArtists(), work.getWorkId(), work.getAuthor().getId());
                    AnalyticsTracker.logStringEvent("join_touch", LogEventConst.JoinLocation.locatioin.name(), LogEventConst.JoinLocation.Tag.content.tagName);
                    AnalyticsTracker.logEvent("sing_total_touch");
                }

                @Override
                public void onJoinAreaClick() {
                    Bundle bundle = new Bundle();
                    // The whole Work is passed as a Serializable extra, so the joined-collabs
                    // screen gets its own copy of the current data.
                    bundle.putSerializable("work", work);
                    ActivityNavigator.startActivity(WorkDetailActivity.this, JoinCollabsActivity.class, bundle);
                }
            });

            collabInfoView.setOnFollowListener(new CollabInfoView.OnFollowChangeListener() {
                @Override
                public void onFollowChanged(boolean isFollowing, String studentId) {

                }
            });
        } else if (work.getChorusType() == 10) {
            WorkJoinCollabInfoView workJoinCollabInfoView = new WorkJoinCollabInfoView(this);
            workJoinCollabInfoView.bindWork(work, UserSession.getInstance().getUser(), this, this);
            infoContainer.removeAllViews();
            infoContainer.addView(workJoinCollabInfoView);
            workJoinCollabInfoView.setOnItemClickListener(new WorkJoinCollabInfoView.OnItemClickListener() {
                @Override
                public void onAvatarClick() {
                    User user = new User();
                    user.setId(work.getUserId());
                    CommonUtils.openUserHome(WorkDetailActivity.this, user);
                }

                @Override
                public void onJoinAvatarClick() {
                    User user = new User();
                    // The joined singer's home opens only when join info is present. Otherwise the
                    // tap does nothing.
                    if (work.getChorusJoinInfo() != null) {
                        user.setId(work.getChorusJoinInfo().getAuthor().getId());
                        CommonUtils.openUserHome(WorkDetailActivity.this, user);
                    }

                }
            });

            workJoinCollabInfoView.setOnFollowListener(new WorkJoinCollabInfoView.OnFollowChangeListener() {
                @Override
                public void onFollowChanged(boolean isFollowing, String studentId) {

                }
            });
        } else {
            WorkDetailInfoView workDetailInfoView = new WorkDetailInfoView(this);
            workDetailInfoView.bindWork(work, UserSession.getInstance().getUser(), this, this);
            infoContainer.removeAllViews();
            infoContainer.addView(workDetailInfoView);
            workDetailInfoView.setOnItemClickListener(new WorkDetailInfoView.OnItemClickListener() {
                @Override
                public void onAvatarClick() {
                    User user = new User();
                    user.setId(work.getUserId());
                    CommonUtils.openUserHome(WorkDetailActivity.this, user);
                }

            });

            workDetailInfoView.setOnFollowListener(new WorkDetailInfoView.OnFollowChangeListener() {
                @Override
                public void onFollowChanged(boolean isFollowing, String studentId) {

                }
            });
        }

        // After the info block is rebuilt, every counter, the favourite icon and the title are
        // refreshed from the same Work. This keeps them consistent with the new block.
        showCommentCount(work);
        showPlayCount(work);
        showFavouriteCount(work);
        showGiftAmount(work);
        showGiftCoins(work);
        showFavouriteState(work);
        showMusicName(work);
        publishDateText.setText(MiscUtils.getTimeAgo(work.getPubTimestamp()));
    }

    @Override
    public void showWorkUnavailable() {
        // Closes the screen when the presenter reports that the work can't be shown.
        finish();
    }

    @Override
    public void showLoadFailed() {
        NetworkDialogs.showNetworkToast(this);
    }

    @Override
    public void bindWorkInfo(Work work) {
        // The favourite and comment buttons need a work id to act on. The gift button is dimmed
        // the same way but stays enabled. With an int argument ImageView.setAlpha uses a 0 to 255
        // scale, so 0xe1 is 225 (about 88% opaque) and 0x60 is 96 (about 38%).
        if (ValidationUtils.isNonEmptyString(work.getWorkId())) {
            favouriteButton.setEnabled(true);
            favouriteButton.setAlpha(0xe1);
            commentButton.setEnabled(true);
            commentButton.setAlpha(0xe1);
            giftButton.setAlpha(0xe1);
        } else {
            favouriteButton.setEnabled(false);
            favouriteButton.setAlpha(0x60);
            commentButton.setEnabled(false);
            commentButton.setAlpha(0x60);
            giftButton.setAlpha(0x60);
        }

        // Sharing needs a share link. Without one the button is disabled and dimmed like the
        // others.
        if (ValidationUtils.isNonEmptyString(work.getShareLink())) {
            shareButton.setEnabled(true);
            shareButton.setAlpha(0xe1);

        } else {
            shareButton.setEnabled(false);
            shareButton.setAlpha(0x60);

        }

        // The join text acts only when a song id is known, because opening the work's song needs
        // it.
        if (ValidationUtils.isNonEmptyString(work.getMusicId())) {
            joinText.setEnabled(true);
        } else {
            joinText.setEnabled(false);
        }

    }


    @Override
    public void showSlides(Work work) {
        // Picks the slide source in order of preference: the slide list, then the cover, then the
        // avatar. For example, no slides and a cover of "c.jpg" gives ["c.jpg"]. If none of these
        // is available, an empty list is handed to the renderer.
        List<String> slides = new ArrayList<>();
        if (work.getSlides() != null && work.getSlides().size() > 0) {
            slides.addAll(work.getSlides());
        } else if (work.getCover() != null && !work.getCover().equals("")) {
            slides.add(work.getCover());
        } else if (work.getAvatar() != null && !work.getAvatar().equals("")) {
            slides.add(work.getAvatar());
        }

        slideRenderer.downloadSlides(slides);
    }

    @Override
    public void showDeletingDialog() {
        // A new dialog is created on every call. hideDeletingDialog dismisses only the most recent
        // one.
        loadingDialog = new LoadingDialog2(this, getString(R.string.sp_deleteing));
        // A tap outside the dialog doesn't close it, so it stays up until the presenter calls
        // hideDeletingDialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void hideDeletingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void confirmDeleteWork(String workId) {
        // The argument keys must match the ones CommonDialog reads, spelling included, or the text
        // and buttons will not appear.
        CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        args.putString("song_dialog_content", getString(R.string.sp_sure_delete_work));
        args.putString("song_dialog_positce_btn", getString(R.string.sp_delete_dialog_confirm));
        args.putString("song_dialog_negotive_btn", getString(R.string.sp_delete_dialog_cancel));
        dialog.setArguments(args);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {

            @Override
            public void onPositive() {
                // The dialog is dismissed before the delete request. dismissAllowingStateLoss lets
                // the dismissal go through even if the activity state has already been saved.
                dialog.dismissAllowingStateLoss();
                if (presenter != null) {
                    presenter.deleteWork(workId);
                }
            }

            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onWorkDeleted() {
        // Only a positive button is configured, so the user's only way on is to acknowledge, and
        // that closes the screen because the work no longer exists.
        CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        args.putString("song_dialog_content", getString(R.string.sp_delete_success));
        args.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
        dialog.setArguments(args);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {

            @Override
            public void onPositive() {
                dialog.dismissAllowingStateLoss();
                finish();
            }

            @Override
            public void onNegative() {

            }
        });
        dialog.show(getSupportFragmentManager(), "deletework");
    }

    @Override
    public void showGiftDialog(GiftBarData data) {
        giftShowView.show(data);
    }

    @Override
    public void showPreparingState() {
        musicPlayer.getController().showPreparing();
    }

    @Override
    public void showPlayingState() {
        // While audio plays, the controller shows the pause control; showPausedState shows the
        // play control.
        musicPlayer.getController().showPause();
    }

    @Override
    public void updatePlayProgress(long currentPosition, long totalPosition) {
        // Only this method checks for a null controller. Progress updates can arrive often,
        // including before the controller exists.
        if (musicPlayer.getController() != null) {
            musicPlayer.getController().setCurrentPosition(currentPosition);
            musicPlayer.getController().setDuration(totalPosition);
        }
    }

    @Override
    public void showLyric(String lyric) {
        musicPlayer.setLyric(lyric);
    }

    @Override
    public void showPausedState() {
        musicPlayer.getController().showPlay();
    }

    @Override
    public void resetPlaybackState() {
        musicPlayer.getController().resetToPaused();
    }

    @Override
    public void showPoorNetworkDialog() {
        PoorNetworkDialog.showPoorNetworkDialog(this);
    }

    @Override
    public void runIfLoggedIn(Callback callback) {
        // When the user isn't logged in, only the login flow starts. The callback isn't run in
        // that case, so the user has to trigger the action again after logging in.
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginProcedure.INS.login(WorkDetailActivity.this, new LoginProcedure.Callback() {
                @Override
                public void onLoginSuccess() {

                }
            });
        } else if (callback != null) {
            // The callback receives null; only the fact that it runs matters to callers.
            callback.accept(null);
        }
    }

    public WorkDetailPresenter getPresenter() {
        if (presenter != null) {
            return presenter;
        }
        return null;
    }

    /**
     * 消除重复详情页
     */
    private void removeDuplicateDetails() {
        // Walks the navigator's stack from the top down to index 1 (index 0 is never checked) and
        // finishes every WorkDetailActivity except the topmost entry. It runs only when the stack
        // holds more than two activities. Example: [Main, WorkDetail A, Profile, WorkDetail B] has
        // size 4; i=3 is the top and is kept, i=2 isn't a match, and i=1 finishes A. Classes are
        // matched by simple name.
        Stack<Activity> activityStack = ActivityNavigator.getInstance().getStack();
        if (activityStack.size() > 2) {
            for (int i = activityStack.size() - 1; i > 0; i--) {
                if (activityStack.get(i) != null && activityStack.get(i).getClass().getSimpleName().equals("WorkDetailActivity")) {
                    if (i < activityStack.size() - 1)
                        ActivityNavigator.getInstance().finishActivity(activityStack.get(i));
                }
            }
        }
    }

    private void updateCommentEmptyView() {
        // A non-empty adapter hides the empty layout and triggers a full redraw. An empty one
        // shows the layout, which is itself clickable and opens the comment input.
        if (commentAdapter != null && commentAdapter.getItemCount() > 0) {
            emptyCommentLayout.setVisibility(View.GONE);
            commentAdapter.notifyDataSetChanged();
        } else {
            emptyCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    private String getLastCommentId() {
        // Returns the id of the last loaded comment, which is the cursor for the next page, or
        // null when nothing is loaded yet.
        ArrayList<Comment> comments = commentAdapter.getComments();
        if (comments.size() > 0) {
            return comments.get(comments.size() - 1).getCommentId();
        } else {
            return null;
        }
    }

    public void share() {
        if (presenter != null) {
            presenter.showShareDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        // All registered views share this listener, and the branch is chosen by view id. Ids with
        // no branch here do nothing when tapped.
        int id = v.getId();
        if (id == R.id.backBtn) {
            finish();
        } else if (id == R.id.id_optionImage) {
            if (presenter != null) {
                presenter.showWorkOptions(getSupportFragmentManager(), this);
            }
        } else if (id == R.id.id_favouriteNum) {
            Bundle bundle = new Bundle();
            // The favourites count opens the list of users who favourited this work, keyed by the
            // presenter's work id or an empty string.
            bundle.putString("workId", presenter.getWorkIdOrEmpty());
            ActivityNavigator.startActivity(this, FavouritesActivity.class, bundle);
        } else if (id == R.id.id_favouriteIconBtn) {
            if (presenter != null) {
                presenter.requestFavourite();
            }
        } else if (id == R.id.id_giftIconBtn) {
            if (presenter != null) {
                presenter.requestSendGift(this, getLocalClassName());
            }
        } else if (id == R.id.id_commentIconBtn) {
            if (presenter != null) {
                presenter.requestComment(getSupportFragmentManager());
            }
        } else if (id == R.id.id_emptyCommentRl) {
            if (presenter != null) {
                presenter.requestComment(getSupportFragmentManager());
            }
        } else if (id == R.id.id_shareIconBtn) {
            share();
        } else if (id == R.id.id_gift_turnRight) {
            if (presenter != null) {
                presenter.openGiftRank(this);
            }
        } else if (id == R.id.id_gift_empty) {
            // Tapping the empty-gift layout starts the same send-gift flow as the gift button.
            if (presenter != null) {
                presenter.requestSendGift(this, getLocalClassName());
            }
        } else if (id == R.id.joinTv) {
            if (presenter != null) {
                presenter.openWorkSong(this);
            }
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.backBtn);
        optionImage = (ImageView) findViewById(R.id.id_optionImage);
        titleText = (TextView) findViewById(R.id.title);
        avatarImage = (ImageView) findViewById(R.id.id_avatar);
        playNumText = (TextView) findViewById(R.id.id_playNum);
        favouriteNumText = (TextView) findViewById(R.id.id_favouriteNum);
        giftNumText = (TextView) findViewById(R.id.id_giftNum_tv);
        goldsNumText = (TextView) findViewById(R.id.id_goldsNum_tv);
        goldsTotalText = (TextView) findViewById(R.id.id_golds_total_tv);
        goldsImage = (ImageView) findViewById(R.id.id_golds_iv);
        publishDateText = (TextView) findViewById(R.id.id_publishDate);
        favouriteButton = (ImageView) findViewById(R.id.id_favouriteIconBtn);
        giftButton = (ImageView) findViewById(R.id.id_giftIconBtn);
        commentButton = (ImageView) findViewById(R.id.id_commentIconBtn);
        shareButton = (ImageView) findViewById(R.id.id_shareIconBtn);
        joinText = (TextView) findViewById(R.id.joinTv);
        loadingPanel = (LoadingPanel) findViewById(R.id.id_loadingPanel);
        musicBox = (RelativeLayout) findViewById(R.id.music_box);
        scrollView = (MyScrollview) findViewById(R.id.id_scrollview);
        musicPlayer = (CusExoplayerView) findViewById(R.id.id_musicPlayer);
        slideView = (SlideGlSurfaceView) findViewById(R.id.slide_view);
        // The renderer draws into slideView and needs it already bound, so it must come after the
        // findViewById above.
        slideRenderer = new SlideImageLoader(slideView);
        loadAllView = (NoMore) findViewById(R.id.id_loadAll);
        followButton = (ButtonFollow) findViewById(R.id.id_buttonFollow);
        giftsContainer = (RelativeLayout) findViewById(R.id.id_giftsCon);
        commentNumText = (TextView) findViewById(R.id.id_commentNum1);
        infoContainer = (LinearLayout) findViewById(R.id.id_infoContainer);
        giftEmptyLayout = (LinearLayout) findViewById(R.id.id_gift_empty);
        giftTurnRightButton = (ImageView) findViewById(R.id.id_gift_turnRight);
        emptyCommentLayout = (RelativeLayout) findViewById(R.id.id_emptyCommentRl);

        giftShowView = (GiftShowView) findViewById(R.id.id_giftShow);
        backButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        favouriteNumText.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        joinText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        optionImage.setOnClickListener(this);
        giftsContainer.setOnClickListener(this);
        emptyCommentLayout.setOnClickListener(this);
        giftTurnRightButton.setOnClickListener(this);
        giftEmptyLayout.setOnClickListener(this);
        joinText.setOnClickListener(this);

    }

    private void setupComments() {
        commentAdapter = new CommentAdapter(this, new ArrayList<>());
        commentRecycler = (RecyclerView) findViewById(R.id.id_recyclerview);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this));
        commentRecycler.setAdapter(commentAdapter);
        // The listener returns false, so the scroll view still handles every touch itself. This
        // code only observes movement to detect when the bottom is reached.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (scrollView.getScrollY() <= 0) {
                        System.out.println("已经滑动到屏幕顶部");
                    }
                    // Reached the bottom: load the next page of comments
                    if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {

                        presenter.loadComments(getLastCommentId());
                    }
                }
                return false;
            }
        });

        commentAdapter.setOnCommentClickListener(new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onContentClick(View v, int position) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginProcedure.INS.login(WorkDetailActivity.this, new LoginProcedure.Callback() {
                        @Override
                        public void onLoginSuccess() {

                        }
                    });
                } else {
                    // A logged-in tap on someone else's comment opens the reply menu. A tap on
                    // your own comment does nothing.
                    Comment comment = commentAdapter.getComments().get(position);
                    if (!UserSession.getInstance().isCurrentUser(comment.getAuthorId())) {
                        showCommentMenu(comment);
                    }
                }
            }

            @Override
            public void onAvatarClick(int position) {
                // The tapped comment's author id is sent as the "userId" extra to open that
                // author's home page.
                Comment comment = commentAdapter.getComments().get(position);

                Bundle bundle = new Bundle();
                bundle.putString("userId", comment.getAuthorId());
                ActivityNavigator.openUserHome(WorkDetailActivity.this, bundle);
            }

            @Override
            public void onUserClick(String userId) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                ActivityNavigator.openUserHome(WorkDetailActivity.this, bundle);
            }

            @Override
            public void onContentLongClick(View v, int position) {
                // A long press on your own comment asks to delete it, and on anyone else's opens
                // the reply menu. When logged out, only the login flow starts.
                Comment comment = commentAdapter.getComments().get(position);
                if (UserSession.getInstance().isLoggedIn()) {
                    if (UserSession.getInstance().isCurrentUser(comment.getAuthorId())) {
                        confirmDeleteComment(comment.getCommentId(), position);
                    } else {
                        showCommentMenu(comment);
                    }
                } else {
                    LoginProcedure.INS.login(WorkDetailActivity.this, new LoginProcedure.Callback() {
                        @Override
                        public void onLoginSuccess() {

                        }
                    });
                }
            }
        });
    }

    private void setupGifts() {

        giftsRecycler = (RecyclerView) findViewById(R.id.id_giftsRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftsRecycler.addItemDecoration(new RightSpacingDecoration(this));
        giftsRecycler.setLayoutManager(layoutManager);

        // The gift row's width in dp is the screen width less 60 dp, shared between 4 avatars. For
        // example, a 360 dp wide screen gives 300 dp.
        int giftRowWidthDp = (int) (DensityUtils.pxToDp(this, ScreenUtil.getScreenWidth(this))) - 60;
        giftAdapter = new GiftAvatarAdapter(this, giftRowWidthDp, 4);

        giftAdapter.setOnGiftClickListener(new GiftAvatarAdapter.OnGiftClickListener() {
            @Override
            public void onGiftClick(GiftUser giftUser) {
                // Gift entries without a user id have no home page to open, so the tap is ignored.
                if (giftUser.getUserId() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("userId", giftUser.getUserId());
                ActivityNavigator.openUserHome(WorkDetailActivity.this, bundle);
            }
        });
        giftsRecycler.setAdapter(giftAdapter);
    }

    private void setupMusicBox() {
        // The music box is made square, with both sides set to the screen's pixel width. For
        // example, a 1080 px wide screen gives 1080 by 1080.
        musicBox.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenWidth(this)));
    }

    /**
     * Asks before deleting a comment. Only the positive button passes commentId and the captured
     * adapter position to the presenter.
     */
    private void confirmDeleteComment(String commentId, int position) {
        CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        args.putString("song_dialog_content", getString(R.string.sp_sure_delete_comment));
        args.putString("song_dialog_positce_btn", getString(R.string.sp_delete_dialog_confirm));
        args.putString("song_dialog_negotive_btn", getString(R.string.sp_delete_dialog_cancel));
        dialog.setArguments(args);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {

            @Override
            public void onPositive() {
                dialog.dismissAllowingStateLoss();
                if (presenter != null) {
                    presenter.deleteComment(commentId, position);
                }
            }

            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();

            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    private void showCommentMenu(Comment comment) {
        if (presenter != null) {
            // Opens the reply menu for the given comment through the presenter; nothing happens if
            // the presenter is null.
            presenter.replyComment(comment, getSupportFragmentManager());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // Results from screens the presenter started, such as login or gifting, are passed to
            // it so it can finish those flows.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout resource inflated for this screen. bindViews looks up all of its ids.
        return R.layout.community_work_detail;
    }
}
