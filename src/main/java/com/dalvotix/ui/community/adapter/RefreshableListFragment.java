/*
 * Adds pull-to-refresh and load-more to the followed-works list fragment. onCreateView looks up
 * the refresh layout in the view built by the base class and routes pull and load gestures to the
 * subclass's reloadList and loadNextPage. Subclasses deliver results through showFirstPage and
 * appendPage, which stop the spinner, merge details into the works and hand them to the base
 * class's replaceWorks or appendWorks. refreshLayout is null until onCreateView has run, so every
 * other method here must be called after it.
 */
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
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.id_refreshLayout);
        // Must follow the lookup above, because initRefreshLayout dereferences refreshLayout.
        initRefreshLayout();
        return view;
    }

    public void initRefreshLayout() {
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(getContext()));
        // Over-scroll is turned off, so the layout only reacts to real refresh and load-more
        // pulls.
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                reloadList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
    }

    public abstract void reloadList();

    public abstract void loadNextPage();

    public void setNoMoreFooter(boolean noMore) {
        Context context;
        // When getActivity() returns null the application context is used, so a bottom view is still built.
        if (getActivity() != null) {
            context = getActivity();
        } else {
            context = FacebookSdk.getApplicationContext();
        }
        // True puts NoMoreFooterView at the bottom to show the end of the list; false restores the
        // loading footer.
        if (noMore) {
            refreshLayout.setBottomView(new NoMoreFooterView(context));
        } else {
            refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(context));
        }
    }

    @Override
    public void loadMore() {
        // Starts the layout's load-more, which reaches loadNextPage through the onLoadMore
        // listener set in initRefreshLayout.
        refreshLayout.startLoadMore();
    }

    /**
     * Both stop methods hide the status view and clear isRefreshing before calling into
     * refreshLayout.
     */
    public void stopLoadingMore() {
        statusView.hide();
        isRefreshing = false;
        refreshLayout.finishLoadmore();
    }

    public void stopRefreshing() {
        statusView.hide();
        isRefreshing = false;
        refreshLayout.finishRefreshing();
    }

    /**
     * A new page clears toastOnNetworkError and resets the footer. Details are merged only when both
     * lists are present, and works is passed on even when null.
     */
    public void showFirstPage(ArrayList<FollowingsWork> works, ArrayList<CommentGift.DataBean> dataList) {
        // After an earlier page showed the no-more footer, a reload brings back the loading footer
        // so paging can continue.
        setNoMoreFooter(false);
        toastOnNetworkError = false;
        stopRefreshing();
        if (works != null && dataList != null) {
            mergeWorkDetails(works, dataList);
        }
        // Details are merged before the list is replaced, so rows bind with comments and gifts
        // already attached.
        replaceWorks(works);
    }

    public void appendPage(ArrayList<FollowingsWork> works, ArrayList<CommentGift.DataBean> dataList) {
        // Leaves the footer unchanged; whether more pages are offered is decided only through
        // setNoMoreFooter.
        stopLoadingMore();
        if (dataList != null && works != null) {
            mergeWorkDetails(works, dataList);
        }
        appendWorks(works);
    }

    @Override
    public int getListLayoutId() {
        // Layout that holds the view with id id_refreshLayout, which onCreateView looks up.
        return R.layout.worklist_refresh_default_layout;
    }

}
