/*
 * Shows a list of images given as Integer values passed straight to Glide's load, one per row
 * inflated from item_view_image. setImages swaps in the caller's list and rebinds every row.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts empty so the adapter has zero rows before setImages.
     */
    private List<Integer> images = new ArrayList<>();

    public ImageListAdapter(Context context) {
        this.context = context;
    }

    public void setImages(List<Integer> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageHolder) holder, position);
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_image, parent, false);
        return new ImageHolder(view);
    }

    public void bindHolder(ImageHolder holder, int position) {
        // Each bind starts a Glide load of the Integer at this position into the row's image view.
        Glide.with(context).load(images.get(position)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
