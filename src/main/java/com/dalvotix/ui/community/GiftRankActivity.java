/*
 * Shows the gift ranking of one work: a header with the work's name, nickname and coin total, a
 * paged list of users who sent gifts, and the logged-in user's own rank. onCreate reads the work
 * from the "work" extra, binds views and starts both loads. loadGiftUsers fetches pages of 20,
 * using the last loaded user's gold number as the cursor, and runs again on status-view retry or
 * when the list reaches its bottom. A gift event carrying this activity's label adds to the work
 * totals and re-runs loadUserRank with reload set, which can clear the list and restart paging.
 * The flags loadingGiftUsers and noMoreUsers are shared by the scroll, retry and reload paths.
 */
package com.dalvotix.ui.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.GiftUserData;
import com.dalvotix.bean.UserWorkRank;
import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.GiftManager;
import com.dalvotix.ui.community.adapter.GiftUserRankingAdapter;
import com.dalvotix.ui.user.OtherUserHomeActivity;
import com.dalvotix.ui.user.UserHomeActivity;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.gift.GiftShowView;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GiftRankActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout userRankLayout;
    private ImageView avatarView;
    private ImageView turnView;
    private TextView giftTextView;
    private TextView workNameView;
    private TextView nicknameView;
    private TextView goldNumView;
    private TextView giftButtonView;
    private ImageView backButtonView;
    private TextView userTipView;
    private RecyclerView recyclerView;
    private EasyStatusView statusView;
    private GiftShowView giftShowView;

    /**
     * Limit on the per-callback vertical scroll delta in pixels: a dy of 45 pauses Glide requests,
     * while a dy of 10 resumes them.
     */
    private int scrollThreshold = 30;

    /**
     * This flag guards loadGiftUsers and not loadUserRank. It stays true from sending a page
     * request until its response or error arrives, or until a reload cancels that request.
     */
    private boolean loadingGiftUsers = false;
    /**
     * Holds only the latest page request, so a reload and onDestroy can dispose the one still in
     * flight.
     */
    private Disposable giftUsersRequest;
    private Disposable userRankRequest;
    /**
     * Set once a page comes back empty and blocks further page loads; only a reload in
     * loadUserRank sets it back to false.
     */
    private boolean noMoreUsers = false;

    private HeaderFooterWrapperAdapter refreshHelper;
    private GiftUserRankingAdapter adapter;

    /**
     * Stays null when the extras are missing, and then both loads and the gift dialog return
     * without doing anything.
     */
    private Work work;
    /**
     * Kept in a field so that onDestroy can delete the same instance from EventNotifier.
     */
    private Observer giftObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            work = (Work) getIntent().getExtras().getSerializable("work");
        }

        userRankLayout = (RelativeLayout)findViewById(R.id.id_user_rl);
        avatarView = (ImageView)findViewById(R.id.id_user_avatar_iv);
        turnView = (ImageView)findViewById(R.id.id_user_turn_iv);
        giftTextView = (TextView)findViewById(R.id.id_user_gift_tv);
        workNameView = (TextView)findViewById(R.id.id_workname_tv);
        nicknameView = (TextView)findViewById(R.id.id_nickname_tv);
        goldNumView = (TextView)findViewById(R.id.id_goldNum_tv);
        giftButtonView = (TextView)findViewById(R.id.giftButton_tv);
        backButtonView = (ImageView)findViewById(R.id.backBtn_iv);
        userTipView = (TextView)findViewById(R.id.id_user_tip_tv);
        recyclerView = (RecyclerView)findViewById(R.id.id_recyclerview);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);
        // Retry from the error or no-network state re-runs only the page load, not the user rank.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onErrorClick() {
                loadGiftUsers();
            }

            @Override
            public void onNoNetworkClick() {
                loadGiftUsers();
            }
        });
        giftShowView = (GiftShowView)findViewById(R.id.id_giftShow);

        giftButtonView.setOnClickListener(this);
        backButtonView.setOnClickListener(this);
        turnView.setOnClickListener(this);
        giftTextView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // setupAdapter must run before loadGiftUsers, because loadGiftUsers reads the adapter's
        // item count to choose the loading view and the cursor.
        showWorkInfo(work);
        setupScrollListener();
        setupAdapter();
        //load gift users
        loadGiftUsers();
        loadUserRank(false);

        giftObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof GiftEvent) {
                    GiftEvent giftEvent = (GiftEvent) data;
                    // Only events labelled with this activity's local class name are handled, and
                    // openGiftDialog passes that same name as its label, so gifts sent from other
                    // screens are ignored.
                    if (giftEvent.getLabel().equals(getLocalClassName())) {
                        work.setGiftAmount(work.getGiftAmount() + giftEvent.getGift().getCount());
                        // Coins grow by count times unit coins: sending 3 gifts worth 10 coins
                        // each adds 3 to the gift amount and 30 to the gift coins.
                        work.setGiftCoins(work.getGiftCoins() + giftEvent.getGift().getCount() * giftEvent.getGift().getCoins());
                        showWorkInfo(work);
                        // With reload true, a top-100 rank reply rebuilds the list so that the
                        // sender's new position shows.
                        loadUserRank(true);
                        giftShowView.show(giftEvent.getGift());
                    }
                }
            }
        };
        EventNotifier.getInstance().addObserver(giftObserver);
        AnalyticsTracker.logEvent("gift_ranking_open");
    }

    @Override
    public void onClick(View v) {
        // The gift button, the turn icon and the gift text all open the same gift list dialog.
        if(v.getId() == R.id.giftButton_tv) {
            openGiftDialog();

        } else if(v.getId() == R.id.backBtn_iv) {
            finish();

        } else if(v.getId() == R.id.id_user_turn_iv) {
            openGiftDialog();

        } else if(v.getId() == R.id.id_user_gift_tv) {
            openGiftDialog();

        } else if(v.getId() == R.id.id_user_avatar_iv) {
            // The avatar sits inside userRankLayout, which loadUserRank hides when no user is
            // logged in, so this click reads the session user's id.
            Bundle bundle = new Bundle();
            bundle.putString("userId", UserSession.getInstance().getUser().getId());
            ActivityNavigator.startActivity(this, UserHomeActivity.class, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer and disposing both requests keeps responses and gift events from
        // updating views after the activity is gone.
        EventNotifier.getInstance().deleteObserver(giftObserver);
        if (giftUsersRequest != null) {
            giftUsersRequest.dispose();
        }
        if (userRankRequest != null) {
            userRankRequest.dispose();
        }
    }

    private void openGiftDialog() {
        if (work == null) {
            return;
        }
        // A work without a non-empty id gets no dialog. The local class name is the label that
        // giftObserver later checks.
        if (ValidationUtils.isNonEmptyString(work.getWorkId())) {
            GiftManager.getInstance().openGiftList(work.getWorkId(), this, getLocalClassName(), "giftRanking");
        }
    }

    /**
     * 显示作品基本信息
     */
    private void showWorkInfo(Work mWork) {
        if (mWork == null) {
            return;
        }
        workNameView.setText(mWork.getMusicName());
        nicknameView.setText(mWork.getNickname());
        // The empty string turns the coin count into text, so the int is not taken as a resource
        // id.
        goldNumView.setText(mWork.getGiftCoins() + "");
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Image loading is paused during fast scrolling and resumed on slow scrolling or
                // when scrolling stops.
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(GiftRankActivity.this).pauseRequests();
                } else {
                    resumeImageLoading();
                }

                // A false result for direction 1 means the list cannot scroll further down, so the
                // next page is requested. Repeated calls are absorbed by the loading and no-more
                // flags.
                if (!recyclerView.canScrollVertically(1)) {
                    loadGiftUsers();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The last onScrolled of a fling may have paused Glide, so loading resumes here
                // once scrolling goes idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }
        });
    }

    private void resumeImageLoading() {
        // Scroll callbacks can arrive while the activity is no longer valid, and then Glide is not
        // touched.
        if (!ActivityStateUtils.isActivityValid(this)) {
            return;
        }
        Glide.with(this).resumeRequests();
    }

    private void setupAdapter() {
        adapter = new GiftUserRankingAdapter(this);
        // The wrapper owns the footer view, so list refreshes are notified on refreshHelper rather
        // than on the inner adapter.
        refreshHelper = new HeaderFooterWrapperAdapter(adapter, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(refreshHelper);

        adapter.setRankingListener(new GiftUserRankingAdapter.RankingListener() {
            @Override
            public void onUserClick(String userId) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                ActivityNavigator.startActivity(GiftRankActivity.this, OtherUserHomeActivity.class, bundle);
            }

            @Override
            public Context getContext() {
                return GiftRankActivity.this;
            }

            @Override
            public HeaderFooterWrapperAdapter getListController() {
                return refreshHelper;
            }
        });
    }

    private void showEmptyStatus() {
        // Acts only on an empty list and chooses between the no-network and error states. When
        // rows are already shown, a failed page leaves them as they are.
        if (adapter.getItemCount() <= 0) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                statusView.showNoNetwork();
            } else {
                statusView.showError();
            }
        }
    }

    private void loadGiftUsers() {
        // Offline with rows already shown does not return here, so the request is still sent and
        // its failure goes through showEmptyStatus.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (adapter.getItemCount() <= 0) {
                statusView.showNoNetwork();
                return;
            }
        }
        if (work == null) {
            return;
        }
        if (loadingGiftUsers || noMoreUsers) {
            return;
        }
        // The flag is cleared in both the response and error callbacks, or by a reload before it
        // disposes this request.
        loadingGiftUsers = true;
        // the gold number of the last loaded user is the paging cursor
        int lastGold = 0;
        // The first page shows the full-screen loading state and sends cursor 0. Later pages show
        // a footer spinner and send the last row's gold number, so a last row with 150 gold sends
        // (workId, 20, 150).
        if (adapter.getItemCount() == 0) {
            statusView.showLoading();
        } else {
            refreshHelper.setRefreshFooter(new com.lcodecore.tkrefreshlayout.footer.LoadingView(this));
            lastGold = adapter.getUsers().get(adapter.getUsers().size() - 1).getGoldNumber();
        }
        giftUsersRequest = ServiceManager.INS.getMideNixService()
                .getGiftUsers(work.getWorkId(), 20, lastGold)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<GiftUserData>() {
                    @Override
                    public void onResponse(ServerResponse<GiftUserData> response) throws Exception {
                        // Content is shown first, and showEmpty or showEmptyStatus below may then
                        // replace it.
                        statusView.showContent();
                        loadingGiftUsers = false;
                        if (response.getCode() == 0) {
                            // Only an empty page ends paging. A page shorter than 20 rows does
                            // not, so the next scroll to the bottom sends one more request.
                            if (response.getData().getUsers().size() == 0) {
                                if (adapter.getItemCount() == 0) {
                                    statusView.showEmpty();
                                }
                                noMoreUsers = true;
                                refreshHelper.setRefreshFooter(new NoMoreFooterView(GiftRankActivity.this));
                            } else {
                                adapter.addUsers(response.getData().getUsers());
                                refreshHelper.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero code is handled like a network error.
                            showEmptyStatus();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        statusView.showContent();
                        loadingGiftUsers = false;
                        showEmptyStatus();
                    }
                });
    }

    /**
     * reload is true only from the gift event path. From onCreate it is false, so the list is
     * never reset there.
     */
    private void loadUserRank(final boolean reload) {
        if (work == null) {
            return;
        }
        // Logged-out users get no request and a hidden rank layout.
        if (UserSession.getInstance().isLoggedIn()) {
            userRankRequest = ServiceManager.INS.getMideNixService()
                    .getUserWorkRank(work.getWorkId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<UserWorkRank>() {
                        @Override
                        public void onResponse(ServerResponse<UserWorkRank> response) throws Exception {
                            if (response.getCode() == 0) {
                                userRankLayout.setVisibility(View.VISIBLE);
                                // No coins sent gives the plain tip. A rank of 100 or better shows
                                // the gift amount and the rank. A worse rank shows only the
                                // amount.
                                if (response.getData().getCoinAmount() == 0) {
                                    userTipView.setText(getString(R.string.sp_no_sent_gifts));

                                } else {
                                    if (response.getData().getRank() <= 100) {
                                        userTipView.setText(getString(R.string.sp_gifts_send_and_rank_top,
                                                response.getData().getGiftAmount(), response.getData().getRank()));
                                        // The order matters. The pending page is disposed and both
                                        // flags are cleared before loadGiftUsers, which would
                                        // otherwise return early. The list is cleared first, so
                                        // the new load sees 0 items, shows full-screen loading and
                                        // starts again from cursor 0.
                                        if (reload) {
                                            if (giftUsersRequest != null) {
                                                giftUsersRequest.dispose();
                                            }
                                            loadingGiftUsers = false;
                                            adapter.clearUsers();
                                            refreshHelper.notifyDataSetChanged();
                                            noMoreUsers = false;
                                            loadGiftUsers();
                                        }
                                    } else {
                                        userTipView.setText(getString(R.string.sp_gfits_send_no_rank,
                                                response.getData().getGiftAmount()));
                                    }
                                }
                            }
                        }
                    }, new ErrorConsumer() {
                        // Rank errors are ignored, so the layout keeps whatever it showed before.
                        @Override
                        public void handleError(Throwable e) throws Exception {
                        }
                    });

            // The avatar loads at once, alongside the rank request and not after its reply, and is
            // cropped to a circle.
            Glide.with(this).load(UserSession.getInstance().getUser().getAvatar())
                    .placeholder(R.drawable.default_avatar_round)
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)})
                    .into(avatarView);
        } else {
            userRankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.gift_ranking;
    }
}
