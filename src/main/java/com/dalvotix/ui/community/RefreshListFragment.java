/*
 * Adds pull-to-refresh and pull-up paging to the feed fragment it extends by wiring a
 * TwinklingRefreshLayout found in the inflated view. The parent inflates the layout named by
 * getLayoutId, and then this class finds and configures the refresh layout. Pull gestures call the
 * subclass's onRefreshData and loadNextPage, and the two finish methods end the matching
 * animation. The footer can be swapped between a loading view and a no-more view.
 */
package com.dalvotix.ui.community;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalvotix.ui.user.BaseActivityFeedFragment;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;
import com.dalvotix.view.twinklingRefreshLayoutSupply.RefreshHeaderView;

public abstract class RefreshListFragment extends BaseActivityFeedFragment {
    public TwinklingRefreshLayout refreshLayout;

    public abstract void onRefreshData();

    public abstract void loadNextPage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must inflate first. The layout from getLayoutId must contain
        // R.id.id_refreshLayout, which is cast and used without a null check.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (TwinklingRefreshLayout) contentView.findViewById(R.id.id_refreshLayout);
        initRefreshLayout();
        return contentView;
    }

    public void initRefreshLayout() {
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        // The bottom view starts as a loading footer; setNoMoreFooter can later swap it.
        refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(getContext()));
        // Overscroll is turned off, so the header and footer move only for refresh and load-more
        // pulls.
        refreshLayout.setEnableOverScroll(false);
        // The first callback runs onRefreshData and the second runs loadNextPage.
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                onRefreshData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadNextPage();//上拉加载更多
            }
        });
    }

    /**
     * Swaps the footer: true shows the no-more view, and false restores the loading view.
     */
    public void setNoMoreFooter(boolean noMore) {
        // Falls back to com.facebook.FacebookSdk.getApplicationContext() when getActivity() is null, so the footer can still be built.
        Context context = getActivity() != null ? getActivity() : com.facebook.FacebookSdk.getApplicationContext();
        if (noMore) {
            refreshLayout.setBottomView(new NoMoreFooterView(context));
        } else {
            refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(context));
        }
    }

    @Override
    public void onLoadMore() {
        refreshLayout.startLoadMore();
    }

    /**
     * Both this and finishRefreshing show content and set loading to false. They differ only in
     * the refreshLayout call that follows.
     */
    public void finishLoadingMore() {
        statusView.showContent();
        loading = false;
        refreshLayout.finishLoadmore();
    }

    public void finishRefreshing() {
        statusView.showContent();
        loading = false;
        refreshLayout.finishRefreshing();
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout that holds the refresh layout, replacing whatever the parent would
        // otherwise inflate.
        return R.layout.worklist_refresh_default_layout;
    }

}
