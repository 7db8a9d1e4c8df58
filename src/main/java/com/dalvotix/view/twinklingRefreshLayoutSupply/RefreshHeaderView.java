/*
 * Pull-to-refresh header like LoadHeaderView, with an added icon beside the label. The label and
 * icon switch between pull-down and release forms around the fraction 1.0. When the refresh
 * starts, the label is cleared, the icon changes to a loading image and the equalizer starts.
 * reset brings back the pull-down text and stops the equalizer but leaves the icon as it was; the
 * next onPullingDown sets the icon again.
 */
package com.dalvotix.view.twinklingRefreshLayoutSupply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

public class RefreshHeaderView extends FrameLayout implements IHeaderView {

    private TextView titleView;
    private EqualizerLoadingView equalizerView;
    private String pullDownText;
    private String releaseText;
    private ImageView pullIcon;


    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View headerView = View.inflate(getContext(), R.layout.refresh_load_full_header, null);
        titleView = (TextView) headerView.findViewById(R.id.tv);
        pullIcon = (ImageView) headerView.findViewById(R.id.id_pullIcon);
        equalizerView = (EqualizerLoadingView) headerView.findViewById(R.id.equalizer_view);

        pullDownText = getContext().getString(R.string.sp_pull_down_to_refresh);
        releaseText = getContext().getString(R.string.sp_release_refresh);
        addView(headerView);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // A fraction of exactly 1.0 changes neither the text nor the icon.
        if (fraction < 1.0f) {
            titleView.setText(pullDownText);
            pullIcon.setBackgroundResource(R.drawable.refresh_pull_down);

        } else if (fraction > 1.0f) {
            titleView.setText(releaseText);
            pullIcon.setBackgroundResource(R.drawable.refresh_release);
        }
        equalizerView.setVisibility(View.GONE);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // Only the icon goes back to the pull-down form; the label keeps whatever the last
        // onPullingDown set.
        if (fraction < 1.0f) {
            pullIcon.setBackgroundResource(R.drawable.refresh_pull_down);

        }
    }

    @Override
    public void startAnim(float fraction, float maxHeadHeight) {
        titleView.setText("");
        equalizerView.setVisibility(View.VISIBLE);
        equalizerView.start();
        // This icon stays until the next onPullingDown or onPullReleasing call changes it.
        pullIcon.setBackgroundResource(R.drawable.refresh_loading);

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
        equalizerView.stop();
    }

    @Override
    public View getView() {
        return this;
    }

}
