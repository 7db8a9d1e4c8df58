/*
 * Screen for buying products through PayPal, shown as a two-column grid. onCreateView wires a
 * ProductPresenter whose view callbacks switch the status view between loading, content, error and
 * no-network. It then asks for products, and retry asks again. Tapping a product hands it to the
 * presenter to open the payment page.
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
import com.dalvotix.bean.Product;
import com.dalvotix.ui.presenter.ProductPresenter;
import com.dalvotix.ui.product.GridProductAdapter;
import com.dalvotix.ui.product.ProductAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;

import java.util.List;

/**
 * 贝宝充值界面
 */
public class PayPalFragment extends BaseFragment implements ProductAdapter.OnItemClickListener {
    private RecyclerView productList;
    private ProductAdapter adapter;
    private EasyStatusView statusView;

    private ProductPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_pal, container, false);
        presenter = new ProductPresenter();
        // Callbacks refer to statusView and adapter, which are assigned below. The first
        // loadProducts call comes only after both exist.
        presenter.setView(new ProductPresenter.ProductView() {

            @Override
            public void onProductsLoaded(List<Product> products) {
                statusView.showContent();
                adapter.setProducts(products);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProductsUnavailable() {
                // The general error shows first. When there is no connection it is replaced by the
                // more specific no-network state.
                statusView.showError();
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    statusView.showNoNetwork();
                }
            }
        });

        statusView = (EasyStatusView) view.findViewById(R.id.easy_status_view);
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onEmptyViewClick() {
            }

            @Override
            public void onRetryClick() {
                statusView.showLoading();
                presenter.loadProducts();
            }
        });

        productList = (RecyclerView) view.findViewById(R.id.product_list);
        productList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new GridProductAdapter(getContext());
        // Tells the adapter that product prices are given in micro-units, not in display units.
        adapter.setPriceInMicros(true);
        adapter.setOnItemClickListener(this);
        productList.setAdapter(adapter);
        statusView.showLoading();
        // Loading state shows before the request so the grid is hidden until products or an error
        // arrive.
        presenter.loadProducts();
        return view;
    }

    @Override
    public void onItemClick(Product product) {
        // A tap before onCreateView has created the presenter is ignored.
        if (presenter != null) {
            presenter.openPaymentPage(getContext(), product);
        }
    }
}
