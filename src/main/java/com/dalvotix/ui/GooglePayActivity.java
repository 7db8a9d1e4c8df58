/*
 * Sells coins through Google Play billing on top of the base pay screen. When Play services are
 * available, initViews creates a BillingPresenter, registers its view callbacks, shows the loading
 * state and binds the billing service. Once billing is ready, it restores purchases. Loaded
 * products go to the base list, and failed queries show either an error or a no-network state
 * depending on connectivity. Payment successes and gold corrections both pass the new balance to
 * onBalanceUpdated. Without Play services the presenter stays null: the screen shows an error plus
 * an OK dialog, and item clicks, teardown and activity results skip the presenter.
 */
package com.dalvotix.ui;

import android.content.Intent;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.PayResult;
import com.dalvotix.bean.Product;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.presenter.BillingPresenter;
import com.dalvotix.ui.presenter.LocationProviderBase;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;

import java.util.List;

public class GooglePayActivity extends BasePayActivity {
    private BillingPresenter presenter;

    @Override
    protected void initViews() {
        super.initViews();
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onEmptyViewClick() {

            }

            @Override
            public void onRetry() {
                statusView.showLoading();
                presenter.restorePurchases();
            }
        });
        // The presenter is created only on this branch, so every later use is guarded by a null
        // check.
        if (LocationProviderBase.isGmsAvailable()) {
            presenter = new BillingPresenter(this);
            presenter.setView(new BillingPresenter.BillingView() {
                @Override
                public void onBillingReady() {
                    presenter.restorePurchases();
                }

                @Override
                public void onProductsLoaded(List<Product> products) {
                    statusView.showContent();
                    // Calls the base implementation explicitly, which keeps at most three products
                    // before refreshing the adapter.
                    GooglePayActivity.super.setProducts(products);
                }

                @Override
                public void onQueryFailed() {
                    if (NetworkUtils.isNetworkAvailable(GooglePayActivity.this)) {
                        statusView.showError();
                    } else {
                        statusView.showNoNetwork();
                    }
                }

                @Override
                public void onPaymentSuccess(PayResult payResult) {
                    AnalyticsTracker.logEvent("pop_recharge_success");
                    onBalanceUpdated(payResult.getCurrentGold());
                }

                @Override
                public void onGoldFixed(PayResult payResult) {
                    // Same balance update as a successful payment, but without the purchase
                    // analytics event.
                    onBalanceUpdated(payResult.getCurrentGold());
                }

                @Override
                public void onBindFailed() {
                    statusView.showError();
                }
            });
            // Loading stays visible until one of the callbacks switches the status view.
            statusView.showLoading();
            presenter.bindBillingService();
        } else {
            statusView.showError();
            CommonDialog.showOkDialog(getSupportFragmentManager(), getString(R.string.sp_not_gp_to_pay));
        }
    }

	@Override
	protected void onResume() {
		// Shows the locally cached gold on every resume. Through onBalanceUpdated this also
		// refreshes the activity result and may close the screen if the target is already met.
		super.onResume();
		// update current balance
		onBalanceUpdated(UserSession.getInstance().getUser().getGold());
	}

    @Override
    public void onItemClick(Product product) {
        if (presenter != null) {
            AnalyticsTracker.logEvent("pop_recharge_touch");
            presenter.purchase(product);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Clears the callbacks before releasing the billing service during teardown.
            presenter.setView(null);
            presenter.unbindBillingService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // Forwards results so the presenter can handle the outcome of the purchase flow it
            // started.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
