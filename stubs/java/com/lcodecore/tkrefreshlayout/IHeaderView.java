package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Stand-in for TwinklingRefreshLayout's header contract (the library is not served): the view
 * shown above the content while it is pulled down and while it refreshes.
 */
public interface IHeaderView {
    View getView();

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
