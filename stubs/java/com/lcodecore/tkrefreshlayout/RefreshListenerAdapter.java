/*
 * No-op pull, release, refresh and load-more callbacks; subclasses override only the ones they
 * need.
 */
package com.lcodecore.tkrefreshlayout;

/**
 * Stand-in for TwinklingRefreshLayout's listener (the library is not served): every callback
 * does nothing unless overridden.
 */
public abstract class RefreshListenerAdapter {
    public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    public void onPullingUp(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    public void onPullDownReleasing(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    public void onPullUpReleasing(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    public void onFinishRefresh() {
    }

    public void onFinishLoadMore() {
    }
}
