/*
 * Binds products with the list item layout; all binding is done by ProductAdapter.
 */
package com.dalvotix.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;

public class ListProductAdapter extends ProductAdapter {

    public ListProductAdapter(Context context) {
        super(context);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_product_list, parent, false);
        return new ProductViewHolder(view);
    }
}
