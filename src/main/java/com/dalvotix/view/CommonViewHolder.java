/*
 * Wraps a RecyclerView item view in a holder that keeps the given context and root view.
 * HeaderFooterWrapperAdapter calls create() to give its footer and header layouts a holder.
 */
package com.dalvotix.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public
class CommonViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private View rootView;
    private Context context;

    public CommonViewHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        this.views = new SparseArray<View>();
    }

    /**
     * Same as the constructor. The view passed in becomes both the holder's itemView and rootView.
     */
    public static CommonViewHolder create(Context context, View view) {
        return new CommonViewHolder(context, view);
    }

}
