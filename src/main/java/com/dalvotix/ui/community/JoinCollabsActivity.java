/*
 * Shows a collab work's starter, cover, song name and join count above a paged list of the works
 * that joined it, with a join button that opens the chorus recorder. onCreate reads the Work from
 * the "work" extra; if it has no chorus start info, loadWork refetches it and rebinds the header,
 * while loadMore starts paging the joined works at once using the extra's work id. Every loadMore
 * caller (bottom-of-list scrolls, the status view's buttons, onCreate) shares the loading and
 * noMore flags, so one page request runs at a time and paging stops after an empty page. Without a
 * work extra nothing is bound or loaded.
 */
package com.dalvotix.ui.community;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.CollabsData;
import com.dalvotix.bean.Work;
import com.dalvotix.bean.WorkResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ui.community.adapter.FavouriteUserAdapter;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;

public class JoinCollabsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nicknameView;
    private ImageView coverView;
    private TextView musicNameView;
    private TextView numberView;
    private TextView joinView;
    private EasyStatusView statusView;
    private RecyclerView recyclerView;

    private CustomActionBar actionBar;

    /**
     * Vertical scroll per event, in pixels, above which Glide is paused: dy = 45 pauses image
     * requests, dy = 12 resumes them.
     */
    private int scrollThreshold = 30;

    private FavouriteUserAdapter adapter;

    /**
     * Set once a successful page comes back empty and never cleared here, so every later loadMore
     * returns at once.
     */
    private boolean noMore = false;
    /**
     * True from the start of a page request until its response or error arrives; it drops the
     * repeated bottom-of-list scroll events that come in meanwhile.
     */
    private boolean loading = false;
    private boolean pending = false;

    /**
     * The "work" extra at first, replaced by the server copy when loadWork gets code 0; while
     * null, binding, paging and both click actions do nothing.
     */
    private Work work;

    /**
     * The RecyclerView holds this wrapper rather than adapter, so list changes are notified on it
     * and the loading or no-more footer is set on it.
     */
    private HeaderFooterWrapperAdapter adapterWrapper;

    @Override
    protected int getLayoutId() {
        return R.layout.join_collabs_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            work = (Work) extras.getSerializable("work");
        }
        initViews();
        initAdapter();
        // Without chorus start info the join count is missing, so the full work is fetched; the
        // header is still bound now from the partial work and bound again when the fetch returns.
        if (work != null && work.getChorusStartInfo() == null) {
            loadWork(work.getWorkId());
        }
        bindWorkInfo();
        loadMore();
        AnalyticsTracker.logEvent("collab_list_open");
    }

    private void initViews() {
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        avatarView = (ImageView) findViewById(R.id.startAvatarIv);
        nicknameView = (TextView) findViewById(R.id.startNicknameTv);
        coverView = (ImageView) findViewById(R.id.coverIv);
        musicNameView = (TextView) findViewById(R.id.musicnameTv);
        numberView = (TextView) findViewById(R.id.numberTv);
        joinView = (TextView) findViewById(R.id.joinTv);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        avatarView.setOnClickListener(this);
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pause image loading while scrolling fast
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(JoinCollabsActivity.this).pauseRequests();
                } else {
                    resumeImages();
                }
                // canScrollVertically(1) is false once the list cannot move further down, and this
                // fires on every such scroll event; loadMore's loading and noMore guards drop the
                // repeats.
                if (!recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Resuming on idle covers a fast scroll that stopped without a slower onScrolled
                // event to resume Glide.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImages();
                }
            }
        });
        // Both buttons rerun loadMore; with nothing loaded it asks for the first page again with
        // an empty maxId.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetryClick() {
                loadMore();
            }

            @Override
            public void onReloadClick() {
                loadMore();
            }
        });
    }

    private void initAdapter() {
        adapter = new FavouriteUserAdapter(this);
        adapterWrapper = new HeaderFooterWrapperAdapter<>(adapter, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterWrapper);
        adapter.setCollabListener(new FavouriteUserAdapter.CollabListener() {
            @Override
            public void onWorkAvatarClick(CollabsData.CollabWork collabWork) {
                CommonUtils.openUserHome(JoinCollabsActivity.this, collabWork.getAuthor());
            }

            @Override
            public void onWorkTouch(CollabsData.CollabWork collabWork) {
                Bundle bundle = new Bundle();
                bundle.putString("workId", collabWork.getWorkId());
                ActivityNavigator.startActivity(JoinCollabsActivity.this, WorkDetailActivity.class, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startAvatarIv:
                if (work != null) {
                    User user = new User();
                    user.setId(work.getUserId());
                    CommonUtils.openUserHome(this, user);
                }
                break;

            case R.id.joinTv:
                if (work != null) {
                    // This listener is attached only in bindWorkInfo, so the join button does
                    // nothing until a work is bound; the starter's author id is passed along with
                    // the song and the work id.
                    SongNavigator.openChorus(this, work.getMusicId(), work.getMusicName(),
                            work.getArtists(), work.getWorkId(), work.getAuthor().getId());
                    AnalyticsTracker.logStringEvent("join_touch",
                            LogEventConst.JoinLocation.locatioin.name(), LogEventConst.JoinLocation.Tag.collabList.tagName);
                    AnalyticsTracker.logEvent("sing_total_touch");
                }
                break;
        }
    }

    private void resumeImages() {
        // Glide.with throws for a destroyed activity, so resuming is skipped once this one is no
        // longer alive.
        if (!ActivityStateUtils.isActivityAlive(this)) {
            return;
        }
        Glide.with(this).resumeRequests();
    }

    /**
     * Runs from onCreate and again after loadWork succeeds, so each view is set outright, and the
     * join click listener is attached here.
     */
    private void bindWorkInfo() {
        if (work == null) {
            return;
        }
        Glide.with(this)
                .load(work.getAvatar() != null ? work.getAvatar() : R.drawable.default_avatar_round)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)})
                .placeholder(R.drawable.default_avatar_round)
                .into(avatarView);

        // The label is the nickname, a space, then the sp_start_a_collab string; a null nickname
        // leaves just the leading space.
        String nick = (work.getNickname() != null ? work.getNickname() : "") + " " + getString(R.string.sp_start_a_collab);
        SpannableString style = new SpannableString(nick);
        // Spans are split at the nickname length: for "Ann" (3 chars) bold covers 0 to 3 and the
        // lighterxxBlack colour covers 3 to the end, space included; a null nickname gives an
        // empty bold span and colours the whole label.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lighterxxBlack)),
                work.getNickname() != null ? work.getNickname().length() : 0, nick.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.BOLD), 0,
                work.getNickname() != null ? work.getNickname().length() : 0,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nicknameView.setText(style);
        Glide.with(this)
                .load(work.getCover() != null ? work.getCover() : R.drawable.bitmap_square)
                .placeholder(R.drawable.bitmap_square)
                .into(coverView);
        musicNameView.setText(work.getMusicName() != null ? work.getMusicName() : "");
        // Without chorus start info the count part is empty, so the text is a space followed by
        // the sp_joins string.
        numberView.setText((work.getChorusStartInfo() != null
                ? CommonUtils.formatNumber(work.getChorusStartInfo().getChorusCount()) : "")
                + " " + getString(R.string.sp_joins));
        joinView.setOnClickListener(this);
    }

    /**
     * Fetches the full work off the main thread and handles the reply on it. Code 0 replaces work
     * and rebinds only while the activity is alive; code 10402 toasts sp_the_cover_non_exist and
     * finishes 2000 ms later; other codes and failures toast an error, using the throwable's
     * message when it is non-empty, and keep the old work.
     */
    private void loadWork(String id) {
        ServiceManager.INS.getMideNixService()
                .getWorkDetail(id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<WorkResponse.workData>() {
                    @Override
                    public void onResponse(ServerResponse<WorkResponse.workData> response) throws Exception {
                        if (response.getCode() == 0) {
                            work = response.getData().getWork();
                            if (ActivityStateUtils.isActivityAlive(JoinCollabsActivity.this)) {
                                bindWorkInfo();
                            }
                        } else if (response.getCode() == 10402) {
                            ToastUtil.showCenteredToast(JoinCollabsActivity.this, getString(R.string.sp_the_cover_non_exist));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JoinCollabsActivity.this.finish();
                                }
                            }, 2000);
                        } else {
                            ToastUtil.showCenteredToast(JoinCollabsActivity.this, getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        String message = throwable.getMessage() != null && !throwable.getMessage().isEmpty()
                                ? throwable.getMessage() : getResources().getString(R.string.sp_request_error);
                        ToastUtil.showCenteredToast(JoinCollabsActivity.this, message);
                    }
                });
    }

    /**
     * Fetches the next page of joined works for work's id. The first page shows the full loading
     * view and sends an empty maxId; later pages show a footer loading view and send the last
     * work's id, e.g. with 20 works loaded, the 20th work's id.
     */
    private void loadMore() {
        if (work == null) {
            return;
        }
        if (loading || noMore) {
            return;
        }
        loading = true;
        if (adapter.getWorks().size() == 0) {
            statusView.showLoading();
        } else {
            adapterWrapper.setRefreshFooter(new com.lcodecore.tkrefreshlayout.footer.LoadingView(this));
        }
        // The next page is keyed by the id of the last loaded work
        String maxId = adapter.getWorks().size() > 0
                ? adapter.getWorks().get(adapter.getWorks().size() - 1).getId() : "";
        ServiceManager.INS.getMideNixService()
                .getChorusJoins(work.getWorkId(), maxId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<CollabsData>() {
                    @Override
                    public void onResponse(ServerResponse<CollabsData> response) throws Exception {
                        loading = false;
                        statusView.showContent();
                        // Every reply clears loading and shows content first; a non-zero code
                        // stops there with noMore unchanged, so the next bottom scroll asks for
                        // the same page.
                        if (response.getCode() == 0) {
                            // An empty page ends paging: with earlier pages the footer becomes the
                            // no-more view, otherwise the empty state replaces the content just
                            // shown.
                            if (response.getData().getWorks().size() == 0) {
                                noMore = true;
                                if (adapter.getWorks().size() > 0) {
                                    adapterWrapper.setRefreshFooter(new NoMoreFooterView(JoinCollabsActivity.this));
                                } else {
                                    statusView.showEmpty();
                                }
                            } else {
                                adapter.addWorks(response.getData().getWorks());
                                adapterWrapper.notifyDataSetChanged();
                            }
                            // Connectivity is checked even on success, toasting when the device
                            // reports no network.
                            if (!NetworkUtils.isNetworkConnected(JoinCollabsActivity.this)) {
                                NetworkDialogs.showNetworkToast(JoinCollabsActivity.this);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // Errors also leave noMore and the loaded works unchanged, so retry or
                        // scrolling repeats the same request; with nothing loaded the error view
                        // offers the retry.
                        statusView.showContent();
                        if (adapter.getWorks().size() == 0) {
                            statusView.showError();
                        }
                        loading = false;
                        if (!NetworkUtils.isNetworkConnected(JoinCollabsActivity.this)) {
                            NetworkDialogs.showNetworkToast(JoinCollabsActivity.this);
                        }
                    }
                });
    }
}
