/*
 * Base RecyclerView adapter for product items. Subclasses only choose the item layout, which must
 * contain name and price views for ProductViewHolder. Binding puts the product's worth in the name
 * view and shows the price either as given or, when priceInMicros is set, parsed from micros into
 * dollars. A click passes the bound product to the listener set at that moment. setProducts swaps
 * in a new list without notifying the adapter, so callers must trigger the redraw.
 */
package com.dalvotix.ui.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setProducts is called.
     */
    protected List<Product> products = new ArrayList<>();
    protected Context context;
    private OnItemClickListener listener;
    /**
     * Off by default, so the price string is shown as it comes.
     */
    private boolean priceInMicros = false;

    public interface OnItemClickListener {
        void onItemClick(Product product);
    }

    public ProductAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final Product product = products.get(position);
        // The worth goes into the name view; the empty string turns it into text.
        holder.nameText.setText("" + product.getWorth());
        if (priceInMicros) {
            // A price that is not a whole number makes parseLong throw NumberFormatException.
            long amount = Long.parseLong(product.getPrice());
            // Shown with cents: "4990000" shows as "$4.99".
            holder.priceText.setText("$" + String.format(Locale.US, "%.2f", amount / 1000000.0));
        } else {
            holder.priceText.setText(product.getPrice());
        }
        // The listener is read at click time, so one set after binding still applies; with none
        // set, clicks do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(product);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void setProducts(List<Product> products) {
        // Stores the given list itself; no notify call is made here.
        this.products = products;
    }

    public void setPriceInMicros(boolean priceInMicros) {
        this.priceInMicros = priceInMicros;
    }

    /**
     * Looks up the name and price views once per created item view.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView priceText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            priceText = (TextView) itemView.findViewById(R.id.price);
        }
    }
}
