/*
 * The first child added that is not one of the two containers becomes the content.
 * onInterceptTouchEvent catches a pull once the finger passes the touch slop in a direction the
 * content cannot scroll any further. onTouchEvent then sizes the header or bottom container and
 * shifts the content. Releasing at a fraction of 1 or more starts a refresh or a load.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

/**
 * Stand-in for TwinklingRefreshLayout (the library is not served): wraps one content view, shows
 * the header view when the content at its top is pulled down and the bottom view when the content
 * at its end is pulled up, and tells the listener to refresh or to load more.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private final FrameLayout headContainer;
    private final FrameLayout bottomContainer;
    private View content;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private final int headHeight;
    private final int bottomHeight;
    private final int touchSlop;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;
    private boolean floatRefresh;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private int pullDirection; // 1 down, -1 up, 0 none

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headHeight = DensityUtil.dp2px(context, 60);
        bottomHeight = DensityUtil.dp2px(context, 60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headContainer = new FrameLayout(context);
        bottomContainer = new FrameLayout(context);
        // The bottom starts out as a LoadingView, but there is no header view until setHeaderView
        // is called.
        bottomView = new LoadingView(context);
        bottomContainer.addView(bottomView.getView());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachContainers();
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (content == null && child != headContainer && child != bottomContainer) {
            content = child;
            content.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                    if (autoLoadMore && y > oldY && !v.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    private void attachContainers() {
        if (headContainer.getParent() == null) {
            addView(headContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
            addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        }
    }

    public void setHeaderView(IHeaderView headerView) {
        this.headerView = headerView;
        headContainer.removeAllViews();
        if (headerView != null) {
            headContainer.addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.BOTTOM));
        }
        attachContainers();
    }

    public void setBottomView(IBottomView bottomView) {
        this.bottomView = bottomView;
        bottomContainer.removeAllViews();
        if (bottomView != null) {
            bottomContainer.addView(bottomView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, Gravity.TOP));
        }
        attachContainers();
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    /** The header floats over the content, which then stays in place while pulled. */
    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    /** Loads more by itself when the content is scrolled to its end. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void startRefresh() {
        if (!enableRefresh || refreshing) {
            return;
        }
        refreshing = true;
        showHead(headHeight);
        if (headerView != null) {
            headerView.startAnim(headHeight * 2, headHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void startLoadMore() {
        if (!enableLoadmore || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        showBottom(bottomHeight);
        if (bottomView != null) {
            bottomView.startAnim(bottomHeight * 2, bottomHeight);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        if (headerView == null) {
            endRefresh();
            return;
        }
        headerView.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                endRefresh();
            }
        });
    }

    private void endRefresh() {
        refreshing = false;
        showHead(0);
        if (headerView != null) {
            headerView.reset();
        }
        if (listener != null) {
            listener.onFinishRefresh();
        }
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (bottomView != null) {
            bottomView.onFinish();
            bottomView.reset();
        }
        showBottom(0);
        if (listener != null) {
            listener.onFinishLoadMore();
        }
    }

    private void showHead(int height) {
        headContainer.getLayoutParams().height = height;
        headContainer.requestLayout();
        if (content != null && !floatRefresh) {
            content.setTranslationY(height);
        }
    }

    private void showBottom(int height) {
        bottomContainer.getLayoutParams().height = height;
        bottomContainer.requestLayout();
        if (content != null) {
            content.setTranslationY(-height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && (enableRefresh || enableOverScroll) && !content.canScrollVertically(-1)) {
                pullDirection = 1;
                return true;
            }
            if (dy < -touchSlop && (enableLoadmore || enableOverScroll) && !content.canScrollVertically(1)) {
                pullDirection = -1;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullDirection == 0) {
            return super.onTouchEvent(ev);
        }
        // The offset is half the finger's travel, capped at twice the container height. With a
        // height of 180 px, a 500 px drag gives min(250, 360) = 250 and a fraction of 250 / 180 ≈
        // 1.39. Releasing at that point starts the action.
        float offset = Math.min(Math.abs(ev.getY() - downY) / 2, (pullDirection > 0 ? headHeight : bottomHeight) * 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pullDirection > 0) {
                    float fraction = offset / headHeight;
                    showHead((int) offset);
                    if (headerView != null && enableRefresh) {
                        headerView.onPullingDown(fraction, headHeight * 2, headHeight);
                    }
                    if (listener != null) {
                        listener.onPullingDown(this, fraction);
                    }
                } else {
                    float fraction = offset / bottomHeight;
                    showBottom((int) offset);
                    if (bottomView != null && enableLoadmore) {
                        bottomView.onPullingUp(fraction, bottomHeight * 2, bottomHeight);
                    }
                    if (listener != null) {
                        listener.onPullingUp(this, fraction);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = pullDirection;
                pullDirection = 0;
                if (direction > 0) {
                    float fraction = offset / headHeight;
                    if (headerView != null && enableRefresh) {
                        headerView.onPullReleasing(fraction, headHeight * 2, headHeight);
                    }
                    if (listener != null) {
                        listener.onPullDownReleasing(this, fraction);
                    }
                    // The header collapses first. startRefresh then reopens it at headHeight, so
                    // an ongoing refresh always shows exactly one full height.
                    showHead(0);
                    if (fraction >= 1 && enableRefresh) {
                        startRefresh();
                    }
                } else {
                    float fraction = offset / bottomHeight;
                    if (bottomView != null && enableLoadmore) {
                        bottomView.onPullReleasing(fraction, bottomHeight * 2, bottomHeight);
                    }
                    if (listener != null) {
                        listener.onPullUpReleasing(this, fraction);
                    }
                    showBottom(0);
                    if (fraction >= 1 && enableLoadmore) {
                        startLoadMore();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
