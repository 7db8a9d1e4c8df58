/*
 * Sells coins through a PayPal payment page on top of the base pay screen. initViews marks prices
 * as micros, creates a ProductPresenter, shows loading and requests products. Results fill the
 * base list, and failures show an error or no-network state depending on connectivity. Clicking a
 * product hands it to the presenter to open the payment page. Each resume shows a progress dialog
 * while the current user is fetched again. The new balance is reported only when it exceeds the
 * locally cached gold, which catches coins credited while the user was away.
 */
package com.dalvotix.ui;

import android.app.Dialog;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Product;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.Callback;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.presenter.ProductPresenter;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;

import java.util.List;

public class PayPalActivity extends BasePayActivity {
    private ProductPresenter presenter;

    @Override
    protected void initViews() {
        super.initViews();
        // The adapter is told that this provider's prices are given in micros.
        productAdapter.setPriceInMicros(true);
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onEmptyViewClick() {

            }

            @Override
            public void onRetry() {
                statusView.showLoading();
                presenter.loadProducts();
            }
        });
        presenter = new ProductPresenter();
        presenter.setView(new ProductPresenter.ProductView() {
            @Override
            public void onProductsLoaded(List<Product> products) {
                statusView.showContent();
                PayPalActivity.super.setProducts(products);
            }

            @Override
            public void onProductsUnavailable() {
                if (NetworkUtils.isNetworkAvailable(PayPalActivity.this)) {
                    statusView.showError();
                } else {
                    statusView.showNoNetwork();
                }
            }
        });
        statusView.showLoading();
        presenter.loadProducts();
    }

    @Override
    public void onItemClick(Product product) {
        if (presenter != null) {
            // The presenter opens the payment page for the chosen product.
            presenter.openPaymentPage(this, product);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Captured before the fetch so the callback can compare the refreshed balance against the
        // value held before resuming.
        int localGold = UserSession.getInstance().getUser().getGold();
        final Dialog dialog = DialogUtil.showDialog(this, getString(R.string.sp_requesting));
        UserSession.getInstance().fetchCurrentUser(new Callback<User>() {
            @Override
            public void accept(User result) {
                DialogUtil.dismissDialog(dialog);
                int gold = UserSession.getInstance().getUser().getGold();
                // For example, a cached 50 and a fetched 80 trigger an update, while an equal or
                // lower value leaves the label and the activity result untouched.
                if (gold > localGold) {
                    onBalanceUpdated(gold);
                }
            }
        }, new Callback<User>() {
            // On failure the dialog is closed and the balance stays as it was.
            @Override
            public void accept(User result) {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }
}
