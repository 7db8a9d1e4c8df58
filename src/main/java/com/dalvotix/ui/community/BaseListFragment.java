/*
 * Provides the base for a pull-to-refresh list screen. It inflates one layout, keeps the root view
 * across view re-creation, and wires a status view, a vertical RecyclerView and a
 * TwinklingRefreshLayout whose pull and load-more gestures call the subclass's refresh and
 * loadMore. The first load goes through loadDataIfEmpty, which needs an empty list, isEmptyAllowed
 * false, no refresh in flight and the visibility flag from setUserVisibleHint.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.ui.common.TopSpacingDecoration;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.twinklingRefreshLayoutSupply.LoadHeaderView;

/**
 *
 * 封装列表基类
 */
public abstract class BaseListFragment extends Fragment {


    public EasyStatusView statusView;
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    private View rootView;
    /**
     * Read by the gesture handlers and by loadDataIfEmpty, but never set inside this class, so
     * whoever starts a request has to raise and clear it.
     */
    public boolean isRefreshing = false;
    //   此字段用来标识container 是否可以为空
    public boolean isEmptyAllowed = false;
    /**
     * Written only by setUserVisibleHint, so it stays false until that is called with true.
     */
    public boolean isVisibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is built and initViews runs once per fragment instance, and later calls
        // reuse the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.news_base, container, false);
            initViews(rootView);
        }
        // A reused root view can still be attached to the container it joined last time. Android
        // throws IllegalStateException when a view that already has a parent is added again, so it
        // is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Tapping the empty or error state retries the first load, subject to the conditions in
        // loadDataIfEmpty.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onEmptyClick() {
                loadDataIfEmpty();
            }

            @Override
            public void onErrorClick() {
                loadDataIfEmpty();
            }
        });
        return rootView;
    }


    public abstract void loadMore();
    public abstract void refresh();
    public abstract void loadData();
    public abstract void initSubviews(View rootView);
    /**
     * Asked only in initViews, before initSubviews, to decide whether the top spacing decoration
     * is added.
     */
    public abstract boolean hasHeaderItems();
    /**
     * Size used by the empty checks. showEmptyState treats zero or less as empty, while
     * loadDataIfEmpty treats only exactly zero as empty.
     */
    public abstract int itemCount();


    public void showEmptyState(boolean failed) {

        // Returns early when getActivity() returns null.
        if (getActivity() == null) {
            return;
        }
        // With an empty list offline, it toasts when empty is allowed and shows the no-network
        // state otherwise. With an empty list online, it shows the empty state only when failed
        // is true. With items, going offline only toasts.
        if (itemCount() <= 0) {
            if (!NetworkUtils.isConnected(getContext())) {
                if (isEmptyAllowed) {
                    NetworkDialogs.showNetworkToast(getContext());
                } else {
                    statusView.noNetwork();
                }
            }else if (failed){
                statusView.empty();
            }
        } else {
            if (!NetworkUtils.isConnected(getContext())) {
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }

    public void initViews(View rootV) {
        statusView =(EasyStatusView) rootV.findViewById(R.id.esvlayout);
        recyclerView = (RecyclerView)rootV.findViewById(R.id.id_recyclerview);
        if(hasHeaderItems()) {
            recyclerView.addItemDecoration(new TopSpacingDecoration(getContext()));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // refreshLayout is assigned here, before initSubviews, so subclasses can use it while
        // setting up their own views.
        initRefreshLayout(rootV);
        initSubviews(rootV);
        // Loads here only if setUserVisibleHint(true) has already set isVisibleToUser.
        loadDataIfEmpty();
    }

    /**
     * Example: the list is empty and visible and empty is not allowed, but isRefreshing is true,
     * so no request is made.
     */
    public void loadDataIfEmpty() {
        if (itemCount() == 0 && !isEmptyAllowed && !isRefreshing && isVisibleToUser) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        this.isVisibleToUser = isVisible;
    }

    /**
     * 初始化刷新控件
     * @param rootView
     */
    private void initRefreshLayout(View rootView) {
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.id_refreshLayout);
        refreshLayout.setHeaderView(new LoadHeaderView(getContext()));
        refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(getContext()));
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {



            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull made while a request is still running is closed at once instead of
                // starting a second refresh.
                if(!isRefreshing) {
                    refresh();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more is also refused while isEmptyAllowed is true, so those screens never
                // page.
                if(!isRefreshing && !isEmptyAllowed) {
                    loadMore();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

        });
    }

    public void showLoading() {
        statusView.loading();
    }

    public void showContent() {
        statusView.content();
    }

    public void showError() {
        statusView.error();
    }
}
