/*
 * Lists server-backed preference switches, each with a name, an optional description and a
 * checkbox whose value lives in the item's CheckState. Toggling a checkbox calls setSwitchState,
 * which shows a progress dialog and sends the new value as 1 or 0 through updatePreference on an
 * IO thread. The reply is handled on the main thread. CheckState is updated and the user
 * preferences are saved only when the server replies with code 0; any other code or an error
 * resets the checkbox to the stored state. Divider lines and their indents depend on whether a row
 * and the row before it have descriptions.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.CheckBoxView;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SwitchAdapter extends RecyclerView.Adapter<SwitchAdapter.SwitchViewHolder> {

    private Context context;
    private List<SwitchItem> items = new ArrayList<>();

    public SwitchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list and redraws every row.
     */
    public void setItems(List<SwitchItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SwitchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_switch, parent, false));
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, final int position) {
        final SwitchItem item = items.get(position);
        holder.nameView.setText(item.getName());

        // A description brings its bottom line with it. Rows without one hide both, so recycled
        // rows do not keep stale text.
        if (ValidationUtils.isNonEmptyString(item.getDesc())) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(item.getDesc());
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        }

        // The top line runs full width on the first row and after a row with a description, and is
        // indented 30 px otherwise. Example: three rows where only the first has a description get
        // margins 0, 0, 30.
        if (position == 0 || ValidationUtils.isNonEmptyString(items.get(position - 1).getDesc())) {
            ((LinearLayout.LayoutParams) holder.topLine.getLayoutParams()).leftMargin = 0;
        } else {
            ((LinearLayout.LayoutParams) holder.topLine.getLayoutParams()).leftMargin = 30;
        }

        // The listener captures the position of this bind, and setSwitchState looks the item up
        // again by that position when the click happens.
        holder.checkBox.setChecked(item.getState().isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CheckBoxView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBoxView view, boolean value) {
                setSwitchState(view, position, value);
            }
        });
    }

    /**
     * The checkbox shows the new value while the request runs, but CheckState keeps the old value
     * until the server confirms. That is what lets both failure paths restore the previous value.
     */
    private void setSwitchState(final CheckBoxView checkBox, final int position, final boolean value) {
        final ProgressDialog progressDialog = DialogUtil.showDialog(context, context.getString(R.string.sp_requesting));
        final SwitchItem item = items.get(position);
        ServiceManager.INS.getMideNixService().updatePreference(item.getId(), value ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    protected void onResponse(ServerResponse<Object> serverResponse) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        // Code 0 is the only reply treated as success. The confirmed value is
                        // written to CheckState and then persisted through UserSession.
                        if (serverResponse.getCode() == 0) {
                            item.getState().setChecked(value);
                            UserSession.getInstance().saveUserPreference();
                        } else {
                            ToastUtil.showCenteredToast(context, context.getString(R.string.sp_request_error));
                            checkBox.setChecked(item.getState().isChecked());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // A transport failure is handled like a non-zero reply: dismiss the
                        // dialog, show a toast and reset the checkbox.
                        DialogUtil.dismissDialog(progressDialog);
                        ToastUtil.showCenteredToast(context, context.getString(R.string.sp_request_error));
                        checkBox.setChecked(item.getState().isChecked());
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SwitchViewHolder extends RecyclerView.ViewHolder {

        private View topLine;
        private View bottomLine;
        private TextView nameView;
        private TextView descView;
        private CheckBoxView checkBox;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            nameView = (TextView) itemView.findViewById(R.id.name);
            descView = (TextView) itemView.findViewById(R.id.desc);
            checkBox = (CheckBoxView) itemView.findViewById(R.id.check_box);
        }
    }

    /**
     * Describes one row; only its CheckState is mutable, and the adapter writes to it only after a
     * successful update.
     */
    public static class SwitchItem {

        /**
         * Sent to updatePreference to identify which preference changes.
         */
        private String id;
        private String name;
        private String desc;
        private CheckState state;

        public SwitchItem(String id, String name, String desc, CheckState state) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.state = state;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public CheckState getState() {
            return state;
        }
    }

    /**
     * Supplied by the caller to read and store the switch's value; setChecked is called on the
     * main thread after the server accepts a change.
     */
    public interface CheckState {
        boolean isChecked();
        void setChecked(boolean checked);
    }
}
