/*
 * Footer that shows a fixed, centered no-more-results text. It ignores every pull and load
 * callback, so each IBottomView method is empty except getView, which returns the view itself.
 */
package com.dalvotix.view.twinklingRefreshLayoutSupply;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.IBottomView;

/**
 * 上拉加载更多
 *
 */
@SuppressLint("AppCompatCustomView")
public class NoMoreFooterView extends TextView implements IBottomView {


    public NoMoreFooterView(Context context) {
        this(context, null);
    }

    public NoMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout parameters are set here so the text is centered when the view is added to a
        // FrameLayout parent.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
        setText(getResources().getString(R.string.sp_no_more_results));
        setTextColor(getResources().getColor(R.color.lightBlack));

    }

    /**
     * This footer has no state or animation, so there is nothing to finish, reset or animate in
     * any callback.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
    }

    @Override
    public void reset() {

    }

    @Override
    public void onPullingUp(float fraction, float maxHeadHeight, float headHeight) {
    }

    @Override
    public void startAnim(float fraction, float maxHeadHeight) {

    }

    @Override
    public View getView() {
        return this;
    }

}
