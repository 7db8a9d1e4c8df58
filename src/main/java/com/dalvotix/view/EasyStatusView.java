package com.dalvotix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the content declared inside it in the layout and switches between that content and a
 * loading, empty, error or no-network view. The empty view's layout can be set with the first
 * attribute of the EasyStatusView styleable; the others are fixed. Taps on the empty, error and
 * no-network views go to the listener.
 */
public class EasyStatusView extends FrameLayout {

    private final List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private View emptyView;
    private View errorView;
    private View noNetworkView;
    private int emptyLayout;
    private EasyStatusListener listener;

    public EasyStatusView(Context context) {
        this(context, null);
    }

    public EasyStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.EasyStatusView);
        // index 0: layout of the empty view
        emptyLayout = a.getResourceId(0, R.layout.esv_empty);
        a.recycle();
    }

    /**
     * The children from the layout are the content; the status views are added after them,
     * hidden, so the content shows until a state is chosen.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        loadingView = new FullLoading(getContext());
        emptyView = inflater.inflate(emptyLayout, this, false);
        errorView = inflater.inflate(R.layout.esv_error, this, false);
        noNetworkView = inflater.inflate(R.layout.esv_no_network, this, false);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onEmptyClick();
            }
        });
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onErrorClick();
            }
        });
        noNetworkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNoNetworkClick();
            }
        });
        for (View status : new View[]{loadingView, emptyView, errorView, noNetworkView}) {
            status.setVisibility(GONE);
            addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows the one status view given, or the content when it is null, and hides the rest.
     */
    private void show(View status) {
        setVisibility(VISIBLE);
        for (View content : contentViews) {
            content.setVisibility(status == null ? VISIBLE : GONE);
        }
        for (View view : new View[]{loadingView, emptyView, errorView, noNetworkView}) {
            if (view != null) view.setVisibility(view == status ? VISIBLE : GONE);
        }
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showNoNetwork() {
        show(noNetworkView);
    }

    /** A message in the error view, its text set by setErrorText. */
    public void showNotice() {
        showError();
    }

    public void setErrorText(String text) {
        ((TextView) errorView.findViewById(R.id.id_content)).setText(text);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getErrorView() {
        return errorView;
    }

    public void setEasyStatusListener(EasyStatusListener listener) {
        this.listener = listener;
    }

    // The same states under the other names the screens call them by.

    public void content() { showContent(); }
    public void hide() { showContent(); }
    public void hideStatus() { showContent(); }
    public void loading() { showLoading(); }
    public void error() { showError(); }
    public void noNetwork() { showNoNetwork(); }
    public void showNetworkError() { showNoNetwork(); }
    public void empty() { showEmpty(); }

    /**
     * Screens override two of these under various names. A tap on the no-network view runs down
     * the no-network names into the error names, a tap on the error view down the error names, a
     * tap on the empty view down the empty names, each stopping at the first one overridden.
     */
    public interface EasyStatusListener {
        default void onNoNetworkClick() { onNoNetworkViewClick(); }
        default void onNoNetworkViewClick() { onReload(); }
        default void onReload() { onReloadClick(); }
        default void onReloadClick() { onRefresh(); }
        default void onRefresh() { onErrorClick(); }
        default void onErrorClick() { onErrorViewClick(); }
        default void onErrorViewClick() { onRetryClick(); }
        default void onRetryClick() { onRetry(); }
        default void onRetry() { }
        default void onEmptyClick() { onEmptyViewClick(); }
        default void onEmptyViewClick() { onEmptyRetry(); }
        default void onEmptyRetry() { onEmptyAction(); }
        default void onEmptyAction() { }
    }
}
