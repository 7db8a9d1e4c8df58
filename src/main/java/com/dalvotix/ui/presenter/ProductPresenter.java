/*
 * Loads the product list from the MideNix service, sorts it by worth in ascending order and passes
 * it to an optional ProductView. It also builds an external payment page URL for a chosen product
 * and opens it with an ACTION_VIEW intent. The view is checked for null before each callback, so
 * results with no view attached are dropped.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.MyPreference;
import com.dalvotix.bean.Product;
import com.dalvotix.bean.ProductList;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ProductPresenter {

    public interface ProductView {
        void onProductsLoaded(List<Product> products);
        void onProductsUnavailable();
    }

    private ProductView view;

    public void setView(ProductView view) {
        this.view = view;
    }

    public void loadProducts() {
        ServiceManager.INS.getMideNixService().getProductList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse<ProductList>>() {
                    @Override
                    public void accept(ServerResponse<ProductList> response) throws Exception {
                        // Only the data is inspected: an empty product list reports unavailable,
                        // and a failed request does the same through the error consumer.
                        List<Product> products = response.getData().getProducts();
                        if (ValidationUtils.isNonEmptyCollection(products)) {
                            // Sorts ascending by worth, so worths 500, 100, 300 become 100, 300,
                            // 500. Equal worths compare as 0 and keep their order because
                            // Collections.sort is stable.
                            Collections.sort(products, new Comparator<Product>() {
                                @Override
                                public int compare(Product o1, Product o2) {
                                    return compareByWorth(o1, o2);
                                }

                                public int compareByWorth(Product left, Product right) {
                                    if (left.getWorth() > right.getWorth()) {
                                        return 1;
                                    } else if (left.getWorth() < right.getWorth()) {
                                        return -1;
                                    }
                                    return 0;
                                }
                            });
                            if (view != null) {
                                view.onProductsLoaded(products);
                            }
                        } else {
                            if (view != null) {
                                view.onProductsUnavailable();
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        if (view != null) {
                            view.onProductsUnavailable();
                        }
                    }
                });
    }

    /**
     * Does nothing when no pay URL is stored. A stored URL without '?' gets '?product_id=…'
     * appended, and one that already has a query gets '&product_id=…', so the existing query is
     * kept.
     */
    public void openPaymentPage(Context context, Product product) {
        String payUrl = MyPreference.INS.loadPayPalBean().getUrl();
        if (ValidationUtils.isNonEmptyString(payUrl)) {
            if (!payUrl.contains("?")) {
                payUrl = payUrl + "?";
            } else {
                payUrl = payUrl + "&";
            }
            String title = product.getTitle();
            String userId = UserSession.getInstance().getUserId();
            String userName = UserSession.getInstance().getUser().getNickName();
            String price = product.getPrice();
            String productId = product.getProductId();
            try {
                // Only the title and the nickname are URL-encoded; productId, price and userId are
                // appended as they are, and an UnsupportedEncodingException skips opening the
                // page.
                title = URLEncoder.encode(title, "UTF-8");
                userName = URLEncoder.encode(userName, "UTF-8");
                payUrl =  payUrl + "product_id=" + productId +"&price=" + price + "&title=" + title +"&user_name=" + userName +"&user_id=" + userId;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                context.startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
