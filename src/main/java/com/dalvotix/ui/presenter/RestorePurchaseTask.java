/*
 * Both callbacks reach the presenter only through a weak reference and read its billingService,
 * activity and view fields, so the task can outlive its screen and then does nothing. The
 * background step turns the product ids into one detail query, collects the ids in the reply, and
 * keeps the input products found among them.
 */
package com.dalvotix.ui.presenter;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalvotix.MainApplication;
import com.dalvotix.bean.Product;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the billing service, off the main thread, which of the server's products it sells, and
 * hands those to the view in the server's order; none, or a failed query, reports onQueryFailed.
 */
public class RestorePurchaseTask extends AsyncTask<Product, Void, List<Product>> {

    /**
     * Weak so a queued or running task does not keep a closed presenter and its screen alive.
     */
    private WeakReference<BillingPresenter> presenterRef;

    RestorePurchaseTask(BillingPresenter presenter) {
        presenterRef = new WeakReference<>(presenter);
    }

    @Override
    protected List<Product> doInBackground(Product... products) {
        List<Product> sold = new ArrayList<>();
        BillingPresenter presenter = presenterRef.get();
        if (presenter == null || presenter.billingService == null) {
            return sold;
        }
        try {
            ArrayList<String> ids = new ArrayList<>();
            for (Product product : products) {
                ids.add(product.getProductId());
            }
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", ids);
            Bundle details = presenter.billingService.getSkuDetails(3,
                    MainApplication.getInstance().getPackageName(), "inapp", query);
            // Any nonzero response code ends the query with the empty list.
            if (details.getInt("RESPONSE_CODE") != 0) {
                return sold;
            }
            Set<String> soldIds = new HashSet<>();
            List<String> detailList = details.getStringArrayList("DETAILS_LIST");
            if (detailList != null) {
                for (String detail : detailList) {
                    soldIds.add(new JSONObject(detail).optString("productId"));
                }
            }
            // Walking the input, not the reply, keeps the server's order: products A, B, C with B
            // and A in the reply give A, B.
            for (Product product : products) {
                if (soldIds.contains(product.getProductId())) {
                    sold.add(product);
                }
            }
        } catch (Exception e) {
            // An exception leaves sold as filled so far, which is empty unless it came in the
            // final loop.
            e.printStackTrace();
        }
        return sold;
    }

    @Override
    protected void onPostExecute(List<Product> sold) {
        BillingPresenter presenter = presenterRef.get();
        // A presenter without an activity or view drops the result.
        if (presenter == null || presenter.activity == null || presenter.view == null) {
            return;
        }
        if (sold.isEmpty()) {
            presenter.view.onQueryFailed();
        } else {
            presenter.view.onProductsLoaded(sold);
        }
    }
}
