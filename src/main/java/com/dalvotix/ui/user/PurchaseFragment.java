/*
 * Screen for buying coins through a BillingPresenter, which must be supplied through setPresenter
 * before the view is created. With a presenter, it binds the billing service and shows loading. A
 * ready callback then triggers restorePurchases, and product, payment and gold-fix results update
 * the grid or the host's coin count. Without a presenter, it shows the error state and a dialog,
 * and taps on products and the fix button do nothing. The host activity must be a CoinsActivity,
 * because the payment and gold-fix callbacks cast to it.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.PayResult;
import com.dalvotix.bean.Product;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.presenter.BillingPresenter;
import com.dalvotix.ui.product.GridProductAdapter;
import com.dalvotix.ui.product.ProductAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;

import java.util.List;

/**
 * 充值界面
 */
public class PurchaseFragment extends BaseFragment implements View.OnClickListener, ProductAdapter.OnItemClickListener {
    private RecyclerView productList;
    private ProductAdapter adapter;
    private EasyStatusView statusView;
    private View fixNowButton;
    private BillingPresenter presenter;

    /**
     * Must run before onCreateView. A presenter set later is never given a view or bound.
     */
    public void setPresenter(BillingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        statusView = (EasyStatusView) view.findViewById(R.id.easy_status_view);
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onEmptyViewClick() {
            }

            @Override
            public void onRetryClick() {
                statusView.showLoading();
                // Retry re-runs restorePurchases without rebinding the service, so it assumes
                // binding succeeded earlier.
                presenter.restorePurchases();
            }
        });
        fixNowButton = view.findViewById(R.id.fix_now);
        fixNowButton.setOnClickListener(this);

        productList = (RecyclerView) view.findViewById(R.id.product_list);
        productList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new GridProductAdapter(getContext());
        adapter.setOnItemClickListener(this);
        productList.setAdapter(adapter);

        if (presenter != null) {
            // This view is registered before binding starts, so no billing callback is missed.
            presenter.setView(new BillingPresenter.BillingView() {

                @Override
                public void onProductsLoaded(List<Product> products) {
                    statusView.showContent();
                    adapter.setProducts(products);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onQueryFailed() {
                    statusView.showError();
                    if (!NetworkUtils.isNetworkConnected(getContext())) {
                        statusView.showNoNetwork();
                    }
                }

                // Logs the success event, then shows the server-reported gold total, not a locally
                // added amount.
                @Override
                public void onPaymentSuccess(PayResult result) {
                    AnalyticsTracker.logEvent("mine_recharge_success");
                    ((CoinsActivity) getActivity()).setCoinCount(result.getCurrentGold());
                }

                // Purchase restoration waits until the billing service reports ready, so restoring
                // never runs on an unbound service.
                @Override
                public void onBillingReady() {
                    presenter.restorePurchases();
                }

                // A gold fix started by the fix button ends here with the corrected total from the
                // server.
                @Override
                public void onGoldFixed(PayResult bean) {
                    ((CoinsActivity) getActivity()).setCoinCount(bean.getCurrentGold());
                }

                // A failed bind leaves only the error state, and retry then calls
                // restorePurchases.
                @Override
                public void onBindFailed() {
                    statusView.showError();
                }
            });
            statusView.showLoading();
            presenter.bindBillingService();
        } else {
            // Without a billing presenter, nothing loads, so the error state and an explanatory
            // dialog are shown at once.
            statusView.showError();
            CommonDialog.showOkDialog(getChildFragmentManager(), getString(R.string.sp_not_gp_to_pay));
        }
        return view;
    }

    @Override
    public void onItemClick(Product product) {
        if (presenter != null) {
            // The tap is logged only when a purchase can actually start.
            AnalyticsTracker.logEvent("mine_recharge_touch");
            presenter.purchase(product);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fixNowButton && presenter != null) {
            presenter.fixGold();
        }
    }
}
