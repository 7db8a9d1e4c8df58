/*
 * Shows bill entries in a RecyclerView with a single row type: each row has a name, a relative
 * time and a signed, coloured value. Data is replaced with setBills or appended with addBills, and
 * neither notifies. After releaseContext, binding returns early and rows stay unfilled.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.BillList;
import com.dalvotix.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends
        RecyclerView.Adapter {

    private Context context;

    /**
     * Starts empty, so getItemCount is 0 before setBills. setBills swaps in the caller's list by
     * reference.
     */
    private List<BillList.Bill> bills = new ArrayList<>();

    public BillAdapter(Context context) {
        this.context = context;
    }

    public BillAdapter.BillViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_item_bill, parent, false);
        return new BillAdapter.BillViewHolder(v);
    }

    /**
     * Returns without filling the row once releaseContext has cleared the context.
     */
    public void bindBill(BillAdapter.BillViewHolder holder, int position) {
        if (context == null) {
            return;
        }

        BillList.Bill bill = bills.get(position);
        holder.nameText.setText(bill.getName());
        holder.timeText.setText(MiscUtils.getTimeAgo(bill.getTime()));
        int value = bill.getValue();
        // A positive value gets a "+" prefix in orange. For example, 5 shows "+5", 0 shows "0",
        // and -3 shows "-3", the last two in black.
        holder.valueText.setText((value > 0 ? "+" : "") + value);
        holder.valueText.setTextColor(
                value > 0 ? Color.parseColor("#fa7321") : Color.BLACK);

        // Only the final row shows the bottom border. After addBills, the previous last row keeps
        // its border until it is rebound.
        if (position == bills.size() - 1) {
            holder.lastBorder.setVisibility(View.VISIBLE);
        } else {
            holder.lastBorder.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindBill((BillAdapter.BillViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    public void setBills(List<BillList.Bill> bills) {
        this.bills = bills;
    }

    public List<BillList.Bill> getBills() {
        return bills;
    }

    /**
     * Drops the context; later binds return early and createHolder would fail.
     */
    public void releaseContext() {
        this.context = null;
    }

    class BillViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private TextView valueText;
        private View lastBorder;

        public BillViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            timeText = itemView.findViewById(R.id.time);
            valueText = itemView.findViewById(R.id.value);
            lastBorder = itemView.findViewById(R.id.last_border);
        }
    }

    /**
     * Appends in place without notifying, so the caller must refresh.
     */
    public void addBills(List<BillList.Bill> newBills) {
        this.bills.addAll(newBills);
    }
}
