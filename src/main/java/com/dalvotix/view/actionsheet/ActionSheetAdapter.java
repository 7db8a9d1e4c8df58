/*
 * Supplies one text row per string in the array to a list view, reusing rows through a holder kept
 * in each view's tag. Each bind restyles the row's text colour and size from theme attributes
 * before setting its string.
 */
package com.dalvotix.view.actionsheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;

public class ActionSheetAdapter extends BaseAdapter {
    String[] items;
    Context context;

    public ActionSheetAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Throws if the array is null; an empty array gives no rows.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids track only the order of the array.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no row to reuse, so one is inflated without attaching it (the
        // parent adds it) and its holder is cached in the tag; later binds read the holder back
        // instead of searching the view again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_pop, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.pop_desp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Theme values are read on every bind. Index 0 is the text colour, gray if unset, and
        // index 1 is the size in pixels, 14sp if unset. The array is recycled only after both
        // reads.
        TypedArray ta = context.obtainStyledAttributes(null, StyleableRes.StyleableAttrs.SheetParams, R.attr.myThemeStyle, 0);
        holder.text.setTextColor(ta.getColor(0, Color.GRAY));
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(1,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics())));
        holder.text.setText(items[position]);
        ta.recycle();

        return view;
    }

    /**
     * Caches the row's text view so recycled rows skip the id lookup.
     */
    public static class ViewHolder {
        TextView text;
    }
}
