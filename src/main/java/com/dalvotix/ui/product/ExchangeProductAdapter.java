/*
 * Binds products with the exchange item layout and, after the base binding, replaces the price
 * text with the product's getPriceAmountMicros value as a plain number.
 */
package com.dalvotix.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Product;

public class ExchangeProductAdapter extends ProductAdapter {

    public ExchangeProductAdapter(Context context) {
        super(context);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_product_exchange, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Product product = products.get(position);
        // Overwrites the base class price text, including its dollar format, so the raw digits are
        // shown.
        holder.priceText.setText(String.valueOf(product.getPriceAmountMicros()));
    }
}
