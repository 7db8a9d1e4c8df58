/*
 * Shows the quantity choices for a gift, one string per cell from the array given to the
 * constructor. The adapter keeps no selection. A tap is reported to the NumberSelectListener and
 * then redraws every cell, and each bind highlights the cell whose string equals the listener's
 * selected number. The entry that equals the localized custom label is drawn in a smaller text
 * size.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.midenix.songengine.utils.ValidationUtils;

public class NumberSelectAdapter extends RecyclerView.Adapter<NumberSelectAdapter.NumberViewHolder> {
    /**
     * Stored by reference as the caller passed it. Positions index straight into it.
     */
    private String[] numbers;
    private LayoutInflater inflater;
    private NumberSelectListener selectListener;
    private String customLabel;

    public NumberSelectAdapter(Context context, String[] strings) {
        inflater = LayoutInflater.from(context);
        numbers = strings;
        customLabel = context.getString(R.string.sp_custom);
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        bindNumberHolder(holder, position);
    }

    public NumberViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so RecyclerView supplies layout params in place of the root
        // attributes in the layout file.
        View itemView = inflater.inflate(R.layout.gift_selectnumber_item, null, false);
        return new NumberViewHolder(itemView);
    }

    public void bindNumberHolder(NumberViewHolder holder, int position) {
        final String number = numbers[position];
        holder.numberText.setText(number);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onNumberClick(number);
                    // After the listener updates its selection, a full redraw moves the highlight
                    // to the tapped cell. Without a listener nothing is reported or redrawn.
                    NumberSelectAdapter.this.notifyDataSetChanged();
                }
            }
        });
        // Highlighted only when a listener exists, its selected number is non-empty, and that
        // number equals this cell's string exactly.
        if (selectListener == null || !ValidationUtils.isNonEmptyString(selectListener.getSelectedNumber()) ||
                !selectListener.getSelectedNumber().equals(number)) {
            holder.itemView.setBackgroundResource(R.drawable.gift_number_item_bg);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.gift_number_selected_item_bg);
        }
        // setTextSize with a bare number uses sp, so the custom entry shows at 16 and the numbers
        // at 20.
        if (number.equals(customLabel)) {
            holder.numberText.setTextSize(16F);
        } else {
            holder.numberText.setTextSize(20);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 if the array is null.
        return numbers != null ? numbers.length : 0;
    }

    public void setSelectListener(NumberSelectListener listener) {
        selectListener = listener;
    }

    public interface NumberSelectListener {
        void onNumberClick(String number);

        String getSelectedNumber();
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView numberText;

        public NumberViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            numberText = (TextView) itemView.findViewById(R.id.id_number_tv);
        }
    }
}
