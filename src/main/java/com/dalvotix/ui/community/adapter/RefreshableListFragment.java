package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.ui.community.FollowingWorkListFragment;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;
import com.dalvotix.view.twinklingRefreshLayoutSupply.RefreshHeaderView;

import java.util.ArrayList;

/**
 * Work list fragment with pull-to-refresh and load-more support
 */

public abstract class RefreshableListFragment extends FollowingWorkListFragment {

    public TwinklingRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the superclass, and refreshLayout must be found before
        // initRefreshLayout, which uses it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.id_refreshLayout);
        initRefreshLayout();
        return view;
    }

    public void initRefreshLayout() {
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(getContext()));
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                registerDataObserver();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                resumeGlideRequests();
            }
        });
    }

    public abstract void registerDataObserver();

    public abstract void resumeGlideRequests();

    public void setFooterMode(boolean footerMode) {
        Context context;
        // When getActivity() returns null the application context is used, so a bottom view is still built.
        if (getActivity() != null) {
            context = getActivity();
        } else {
            context = FacebookSdk.getApplicationContext();
        }
        // True shows the no-more footer; false restores the same bottom view that
        // initRefreshLayout installs.
        if (footerMode) {
            refreshLayout.setBottomView(new NoMoreFooterView(context));
        } else {
            refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(context));
        }
    }

    @Override
    public void loadMore() {
        refreshLayout.startLoadMore();
    }

    /**
     * Both finish methods hide the status view and clear isRefreshing before calling into
     * refreshLayout.
     */
    public void finishRefresh() {
        statusView.hide();
        isRefreshing = false;
        refreshLayout.finishLoadmore();
    }

    public void finishLoadMore() {
        statusView.hide();
        isRefreshing = false;
        refreshLayout.finishRefreshing();
    }

    /**
     * A new page clears the error flag and resets the footer. Details are merged only when both
     * lists are present, and works is passed on even when null.
     */
    public void onLoadMoreResult(ArrayList<FollowingsWork> works, ArrayList<CommentGift.DataBean> dataList) {
        setFooterMode(false);
        hasError = false;
        finishLoadMore();
        if (works != null && dataList != null) {
            mergeWorkDetails(works, dataList);
        }
        replaceWorks(works);
    }

    public void onRefreshResult(ArrayList<FollowingsWork> works, ArrayList<CommentGift.DataBean> dataList) {
        finishRefresh();
        if (dataList != null && works != null) {
            mergeWorkDetails(works, dataList);
        }
        appendWorks(works);
    }

    @Override
    public int getListLayoutId() {
        return R.layout.worklist_refresh_default_layout;
    }

}
