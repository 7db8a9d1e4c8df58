/*
 * Pull-to-refresh header built on the IHeaderView callbacks. While the user pulls, a label
 * switches between a pull-down prompt and a release prompt around the fraction 1.0. When the
 * refresh starts, the label is cleared and an EqualizerLoadingView plays in its place. reset
 * brings back the pull-down prompt and stops the equalizer. The bottom padding is given in dp and
 * turned into pixels once, when the views are built.
 */
package com.dalvotix.view.twinklingRefreshLayoutSupply;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;
import com.dalvotix.utils.DensityUtils;

public class LoadHeaderView extends FrameLayout implements IHeaderView {

    private String pullDownText;
    private String releaseText;
    private TextView titleView;
    private EqualizerLoadingView equalizerView;
    /**
     * In dp; the one-argument constructor uses 10.
     */
    private int bottomPadding = 10;

    public LoadHeaderView(Context context) {
        super(context, null);
        initViews(context);
    }

    public LoadHeaderView(Context context, int bottomPadding) {
        super(context, null);
        this.bottomPadding = bottomPadding;
        initViews(context);
    }


    private void initViews(Context context) {
        View headerView = View.inflate(getContext(), R.layout.refresh_load_header, null);
        headerView.setPadding(0, 0, 0, DensityUtils.dpToPx(context, bottomPadding));
        titleView = (TextView) headerView.findViewById(R.id.tv);
        equalizerView = (EqualizerLoadingView) headerView.findViewById(R.id.equalizer_view);

        pullDownText = getContext().getString(R.string.sp_pull_down_to_refresh);
        releaseText = getContext().getString(R.string.sp_release_refresh);
        addView(headerView);
    }

    /**
     * The text color changes only when the equalizer view was found.
     */
    public void setForegroundColor(int color) {
        if (equalizerView != null) {
            equalizerView.setForegroundColor(color);
            setTextColor(color);
        }
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // A fraction of exactly 1.0 leaves the label unchanged, as does any fraction at or between
        // the two checks.
        if (fraction < 1.0f) {
            titleView.setText(pullDownText);
        } else if (fraction > 1.0f) {
            titleView.setText(releaseText);

        }
        // Kept hidden for the whole pull; only startAnim shows it.
        equalizerView.setVisibility(View.GONE);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        equalizerView.setVisibility(View.GONE);
        if (fraction < 1.0f) {
            titleView.setText(pullDownText);
        }
    }

    @Override
    public void startAnim(float fraction, float maxHeadHeight) {
        titleView.setText("");
        equalizerView.setVisibility(View.VISIBLE);
        equalizerView.start();

    }


    @Override
    public void onFinish(OnAnimEndListener listener) {
        // Reports the end at once, with no finishing animation.
        listener.onAnimEnd();
    }

    @Override
    public void reset() {
        titleView.setText(pullDownText);
        equalizerView.setVisibility(View.GONE);
        // Stopping also plays the equalizer's short settle animation, though the view is already
        // hidden.
        equalizerView.stop();
    }

    @Override
    public View getView() {
        return this;
    }

}
