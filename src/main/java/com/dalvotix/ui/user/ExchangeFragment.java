/*
 * Lists the products that boom coins can be exchanged for and runs the exchange and coin-repair
 * requests, keeping the shown balance in step with UserSession and the host CoinsActivity.
 * loadProducts drives the status view through loading, content, notice or error, and only a
 * successful load reveals the fix box. Notices for two server codes become dialogs at once when
 * this tab is the pager's current item; otherwise they wait in the pending flags until
 * setUserVisibleHint(true). Each request is added to requests, so all of them are disposed
 * together in onDestroy.
 */
package com.dalvotix.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.BoomResponse;
import com.dalvotix.bean.Product;
import com.dalvotix.bean.ProductList;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.Callback;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.product.ExchangeProductAdapter;
import com.dalvotix.ui.product.ProductAdapter;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.ProgressDialog;

public class ExchangeFragment extends BaseFragment implements View.OnClickListener, ProductAdapter.OnItemClickListener {

    private TextView boomCoinsView;
    private View rechargeButton;
    private View fixBox;
    private View fixNowButton;
    private RecyclerView productList;
    private ProductAdapter productAdapter;
    /**
     * Last balance from the server, set only through setBoomCoins. onItemClick compares it with a
     * product's price before offering the exchange.
     */
    private int boomCoinCount = 0;
    private EasyStatusView statusView;
    /**
     * Holds every request of load, exchange or fix; onDestroy() disposes all of them.
     */
    private final io.reactivex.disposables.CompositeDisposable requests = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Set when a notice arrives while another tab is showing; setUserVisibleHint(true) consumes the flag later.
     */
    private boolean pendingBindPrompt = false;
    /**
     * Counterpart flag for code 11001. setUserVisibleHint checks it only when pendingBindPrompt is
     * clear, so with both set the charge notice waits until the tab becomes visible again.
     */
    private boolean pendingChargeNotice = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exchange, container, false);
        boomCoinsView = (TextView) rootView.findViewById(R.id.boom_coins_count);
        rechargeButton = rootView.findViewById(R.id.recharge);
        rechargeButton.setOnClickListener(this);
        fixBox = rootView.findViewById(R.id.fix_box);
        fixNowButton = rootView.findViewById(R.id.fix_now);
        fixNowButton.setOnClickListener(this);
        statusView = (EasyStatusView) rootView.findViewById(R.id.easy_status_view);
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onEmptyClick() {
            }

            @Override
            public void onRetry() {
                // Retry repeats the whole load, which shows loading again and hides the fix box
                // until the load succeeds.
                loadProducts();
            }
        });
        productList = (RecyclerView) rootView.findViewById(R.id.product_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        productList.setLayoutManager(layoutManager);
        productAdapter = new ExchangeProductAdapter(getContext());
        productAdapter.setOnItemClickListener(this);
        productList.setAdapter(productAdapter);
        // Each new view loads again, so a recreated view refreshes both balance and products.
        loadProducts();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops pending load, exchange and fix responses from reaching the views
        // and the host activity afterward.
        requests.dispose();
    }

    private void loadProducts() {
        statusView.showLoading();
        // The fix box stays hidden while loading and after any failure; only the code 0 branch
        // shows it again.
        fixBox.setVisibility(View.GONE);
        requests.add(ServiceManager.INS.getMideNixService().getBoomcoinProducts()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ServerResponse<ProductList>>() {
                    @Override
                    public void accept(ServerResponse<ProductList> response) throws Exception {
                        if (response.getCode() == 0) {
                            statusView.showContent();
                            setBoomCoins(response.getData().getBoomCoins());
                            productAdapter.setProducts(response.getData().getProducts());
                            productAdapter.notifyDataSetChanged();
                            fixBox.setVisibility(View.VISIBLE);
                        } else if (response.getCode() == 10106) {
                            statusView.showNotice();
                            statusView.setErrorText(ExchangeFragment.this.getString(R.string.sp_to_bind_mobile));
                            // Assumes getActivity() is a CoinsActivity; any other host fails the cast.
                            if (((CoinsActivity) getActivity()).getViewPager().getCurrentItem() == CoinsActivity.exchangeTabIndex) {
                                showBindMobileDialog();
                            } else {
                                pendingBindPrompt = true;
                            }
                        } else if (response.getCode() == 11001) {
                            statusView.showNotice();
                            statusView.setErrorText(ExchangeFragment.this.getString(R.string.sp_boom_charge_yet));
                            if (((CoinsActivity) getActivity()).getViewPager().getCurrentItem() == CoinsActivity.exchangeTabIndex) {
                                showChargeYetNotice();
                            } else {
                                pendingChargeNotice = true;
                            }
                        } else {
                            statusView.showError();
                            // Other codes show the error state, which switches to the no-network
                            // state when the device is offline.
                            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                                statusView.showNoNetwork();
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // A failed request shows only the error state; unlike a bad code, it does
                        // not check for a missing network.
                        statusView.showError();
                    }
                }));
    }

    private void setBoomCoins(Integer boomCoins) {
        // boomCoins must be non-null, since it is unboxed into boomCoinCount; the label shows the
        // same number.
        boomCoinCount = boomCoins;
        boomCoinsView.setText(String.valueOf(boomCoins));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Show prompts that were deferred while this tab was not visible
        if (isVisibleToUser) {
            if (pendingBindPrompt) {
                pendingBindPrompt = false;
                showBindMobileDialog();
            } else if (pendingChargeNotice) {
                pendingChargeNotice = false;
                showChargeYetNotice();
            }
        }
    }

    private void showChargeYetNotice() {
        CommonDialog.showOkDialog(getChildFragmentManager(), getString(R.string.sp_boom_charge_yet));
    }

    private void showBindMobileDialog() {
        CommonDialog commonDialog = CommonDialog.create(getString(R.string.sp_to_bind_mobile), getString(R.string.sp_connect), getString(R.string.sp_cancel), new Callback<Object>() {
            @Override
            public void accept(Object o) {
                // Request code 101 is matched in onActivityResult, which reloads the products when
                // binding returns RESULT_OK.
                ActivityNavigator.startActivityForResult(ExchangeFragment.this, MobileBindActivity.class, 101, null);
            }
        }, null);
        commonDialog.show(getChildFragmentManager(), "bind_mobile");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                loadProducts();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rechargeButton) {
            // Recharge only shows an information dialog with a single OK button and starts no
            // request.
            CommonDialog commonDialog = CommonDialog.create(getString(R.string.sp_content_recharge), getString(R.string.sp_ok), null, null, null);
            commonDialog.show(getChildFragmentManager(), "recharge");
        } else if (v == fixNowButton) {
            fixBoomCoins();
        }
    }

    @Override
    public void onItemClick(final Product product) {
        // The comparison is local and uses the last loaded balance. With boomCoinCount 500, a
        // price of 300 opens the confirm dialog and a price of 600 goes straight to the
        // insufficient notice. The server can still answer 11002 on exchange.
        if (boomCoinCount >= product.getPriceAmountMicros()) {
            // The confirm text takes the product's worth and price. Only the confirm button runs
            // exchangeProduct; cancel does nothing.
            CommonDialog commonDialog = CommonDialog.create(getString(R.string.sp_content_exchange, product.getWorth(), product.getPriceAmountMicros()), getString(R.string.sp_exchange2), getString(R.string.sp_cancel), new Callback<Object>() {
                @Override
                public void accept(Object o) {
                    exchangeProduct(product);
                }
            }, null);
            commonDialog.show(getChildFragmentManager(), "exchange");
        } else {
            showInsufficientCoins();
        }
    }

    private void showInsufficientCoins() {
        CommonDialog commonDialog = CommonDialog.create(getString(R.string.sp_insufficient_boom_coins), getString(R.string.sp_ok), null, null, null);
        commonDialog.show(getChildFragmentManager(), "insufficient_boom_coins");
    }

    private void exchangeProduct(Product product) {
        // The progress dialog is closed first in both the response and the error path, before any
        // other dialog appears.
        final ProgressDialog progressDialog = DialogUtil.showDialog(getContext(), getString(R.string.sp_requesting));

        requests.add(ServiceManager.INS.getMideNixService().exchangeBoomcoin(product.getProductId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ServerResponse<BoomResponse>>() {
                    @Override
                    public void accept(ServerResponse<BoomResponse> response) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        if (response.getCode() == 0) {
                            // On success the new total is written to UserSession as an int and to
                            // the host CoinsActivity, and through setBoomCoins it updates the
                            // count shown here.
                            UserSession.getInstance().setGold(response.getData().getTotalCoins().intValue());
                            ((CoinsActivity) getActivity()).setCoinCount(response.getData().getTotalCoins());
                            setBoomCoins(response.getData().getBoomCoins());

                        } else if (response.getCode() == 11002) {
                            // Code 11002 reuses the insufficient-coins dialog; every other
                            // non-zero code shows the generic failure.
                            showInsufficientCoins();
                        } else {
                            showExchangeFailed();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        showExchangeFailed();
                    }
                }));
    }

    private void showExchangeFailed() {
        CommonDialog commonDialog = CommonDialog.create(getString(R.string.sp_exchange_fail_title), getString(R.string.sp_exchange_fail), getString(R.string.sp_yes), null, null, null);
        commonDialog.show(getChildFragmentManager(), "exchange fail");
    }

    public void fixBoomCoins() {
        final ProgressDialog progressDialog = DialogUtil.showDialog(getContext(), getString(R.string.sp_requesting));

        // Asks the server to check boom coin orders. If getOrderWell() is true, only the
        // sp_coins_well message is shown; if false, the returned totals are applied the same way
        // as after a successful exchange.
        requests.add(ServiceManager.INS.getMideNixService().checkBoomcoinOrder()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ServerResponse<BoomResponse>>() {
                    @Override
                    public void accept(ServerResponse<BoomResponse> response) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        if (response.getCode() == 0) {
                            if (response.getData().getOrderWell()) {
                                CommonDialog.showOkDialog(getChildFragmentManager(), ExchangeFragment.this.getString(R.string.sp_coins_well));
                            } else {
                                UserSession.getInstance().setGold(response.getData().getTotalCoins().intValue());
                                ((CoinsActivity) getActivity()).setCoinCount(response.getData().getTotalCoins());
                                setBoomCoins(response.getData().getBoomCoins());
                            }
                        } else {
                            // A non-zero code and a failed request show the same failure message.
                            CommonDialog.showOkDialog(getChildFragmentManager(), ExchangeFragment.this.getString(R.string.sp_fix_fail_exchange));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        CommonDialog.showOkDialog(getChildFragmentManager(), ExchangeFragment.this.getString(R.string.sp_fix_fail_exchange));
                    }
                }));
    }

}
