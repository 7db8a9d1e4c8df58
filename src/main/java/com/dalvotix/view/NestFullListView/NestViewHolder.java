/*
 * Wraps one inflated row so that an adapter's convert can look up and fill views inside that row
 * by id.
 */
package com.dalvotix.view.NestFullListView;

import android.view.View;
import android.widget.TextView;

/**
 * The row view of a NestFullListView and lookups inside it.
 */
public class NestViewHolder {

    private final View convertView;

    public NestViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    public View findViewById(int id) {
        return convertView.findViewById(id);
    }

    /**
     * The view with this id must be a TextView in the row; otherwise the cast or the call throws.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) convertView.findViewById(id)).setText(text);
    }
}
