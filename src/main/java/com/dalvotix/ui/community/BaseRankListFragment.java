/*
 * Hosts a ranking list. onCreate builds the RankListAdapter and its click routing, and
 * onCreateView wires the grid, image pausing, pull-to-refresh and the status view before handing
 * control to the subclass loaders. Subclasses report back through stopRefreshing, showSuccess and
 * showError. Those choose between the status view and a toast from the adapter's item count and
 * the network state. Fast scrolling pauses Glide requests, and slow scrolling or an idle list
 * resumes them. Touches on the list are passed to an optional TouchListener without consuming
 * them.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.RankListWork;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.ui.community.adapter.RankListAdapter;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.user.SingerLevelActivity;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;
import com.dalvotix.view.twinklingRefreshLayoutSupply.LoadHeaderView;
import com.midenix.songengine.utils.ValidationUtils;

/**
 * Base for rank lists laid out in a six-span grid. Subclasses supply the three loaders.
 * Pull-to-refresh calls refreshRanks, not loadFirstPage.
 */
public abstract class BaseRankListFragment extends BaseFragment {
    public EasyStatusView statusView;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RankListAdapter adapter;

    /**
     * Pixel distance per onScrolled call above which image requests pause. With 30, dy = 45 pauses
     * and dy = -12 resumes, because the absolute value is compared.
     */
    public int scrollThreshold = 30;

    // controls gridLayout span mode
    public static int spanLimitOne = 0, spanLimitTwo = 8;

    /**
     * With an empty list and no connection, true shows a toast and false shows the status view's
     * no-network state.
     */
    public boolean toastOnNetworkError = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ranklist, container, false);
        statusView = view.findViewById(R.id.esvlayout);
        recyclerView = view.findViewById(R.id.id_recyclerview);
        refreshLayout = view.findViewById(R.id.id_refreshLayout);

        // Returning false leaves the touch unconsumed, so the list still scrolls and takes clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(touchListener != null)
                    touchListener.onTouched();
                return false;
            }
        });

        setupRecycler();
        // setupRecycler runs first so the adapter is attached when results arrive. Responses are
        // delivered on the main thread after this method returns, so the refresh listener set
        // below is already in place when a loader calls startRefresh.
        loadFirstPage();

        //refresh
        refreshLayout.setHeaderView(new LoadHeaderView(getContext(), 0));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshRanks();
            }
        });

        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onErrorClick() {
                onRetry();
            }

            @Override
            public void onNoNetworkClick() {
                onRetry();
            }
        });

        return view;
    }

    private void setupAdapter() {
        if (adapter == null)
            adapter = new RankListAdapter(getContext());

        // A null work is ignored. Otherwise a row click opens the work detail screen with workId,
        // and a level click opens the singer level screen with userId and avatar.
        adapter.setListener(new RankListAdapter.RankClickListener() {
            @Override
            public void onRowClick(RankListWork work) {
                if (work != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("workId", work.getWorkId());
                    ActivityNavigator.startActivity(getContext(), WorkDetailActivity.class, bundle);
                }
            }

            @Override
            public void onLevelClick(RankListWork work) {
                if (work != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", work.getUserId());
                    bundle.putString("avatar", work.getAvatar());
                    ActivityNavigator.startActivity(getContext(), SingerLevelActivity.class, bundle);
                }
            }
        });
    }

    private void setupRecycler() {
        // Six spans allow one, two or three items per row. With spanLimitOne = 0 and spanLimitTwo
        // = 8, position 0 takes all 6 spans. Positions 1 to 8 take 3 each, giving four rows of
        // two, and positions from 9 on take 2 each, giving rows of three.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position <= spanLimitOne) {
                    return 6;
                } else if (position <= spanLimitTwo)
                    return 3;
                else
                    return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The decoration gets copies of the two limits now, while the span lookup reads the static
        // fields on every call. Both limits must therefore be set before setupRecycler runs for
        // spacing and spans to match. The 10 dp spacing is converted to pixels once here.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtils.dpToPx(getContext(), 10.0F), spanLimitOne, spanLimitTwo));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (Math.abs(dy) > scrollThreshold) { // pause image loading while scrolling fast
                    Glide.with(getContext()).pauseRequests();
                } else
                    resumeImageLoading();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滚动停止
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }
        });
    }

    public void stopRefreshing() {
        refreshLayout.finishRefreshing();
    }

    private void resumeImageLoading() {
        // Returns early once the fragment is no longer alive, so Glide is not handed the context
        // of a fragment that is gone.
        if (!ActivityStateUtils.isAlive(this)) {
            return;
        }
        Glide.with(getContext()).resumeRequests();
    }

    /**
     * With an empty list this shows only the offline state, and with a filled list it toasts when
     * offline. Otherwise nothing changes.
     */
    public void showSuccess() {
        showStatus(false, "");
    }

    public void showError(String message) {
        showStatus(true, message);
    }

    /**
     * Decides from the adapter's item count. An empty list uses the status view: no-network first,
     * otherwise the error state with errorMessage placed into the id_content text. A filled list
     * keeps its rows and only toasts when offline. A null context, as after detach, returns at
     * once.
     */
    public void showStatus(boolean showFailureStatus, String errorMessage) {
        if (getContext() == null)
            return;
        if (adapter.getItemCount() <= 0) {
            if (!NetworkUtils.isConnected(getContext())) {
                if (toastOnNetworkError)
                    NetworkDialogs.showNetworkToast(getContext());
                else
                    statusView.noNetwork();
            } else if (showFailureStatus) {
                statusView.error();
                if (ValidationUtils.isNonEmptyString(errorMessage)) {
                    TextView textView = statusView.getErrorView().findViewById(R.id.id_content);
                    if (textView != null) {
                        textView.setText(errorMessage);
                    }
                }
            }
        } else {
            if (!NetworkUtils.isConnected(getContext())) {
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }

    /**
     * Null unless the host sets it; touches are then not reported.
     */
    private TouchListener touchListener;


    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /**
     * Called once, from onCreateView.
     */
    public abstract void loadFirstPage();

    public abstract void refreshRanks();

    public abstract void onRetry();

    public interface TouchListener {
        public void onTouched();
    }
}
