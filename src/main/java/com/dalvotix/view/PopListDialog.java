/*
 * A dialog that lists PopItems, each with an icon and text. Tapping an enabled item reports its
 * index and item to the listener, then dismisses the dialog. Disabled items ignore taps. Because
 * the dialog is not cancelable, the back key does not close it. It goes away only through an
 * enabled selection or a call to dismiss.
 */
package com.dalvotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.karaoke.boomsing.R;

import java.util.List;

public
class PopListDialog extends Dialog {
    private Context context;
    private List<PopItem> items;
    private OnPopItemSelectedListener listener;

    public PopListDialog(Context context, List<PopItem> items, OnPopItemSelectedListener listener) {
        super(context, R.style.theme_pop_dialog);
        // The back key will not close the dialog.
        setCancelable(false);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * One row. key is an identifier chosen by the caller and passed back with the selection.
     * enabled decides whether a tap selects the row.
     */
    public static class PopItem {
        public String text;
        public String key;
        public int iconRes;
        public boolean enabled = true;

        public PopItem(String key, int iconRes, String text, boolean enabled) {
            this.key = key;
            this.iconRes = iconRes;
            this.text = text;
            this.enabled = enabled;
        }

        /**
         * Shortcut for an enabled item.
         */
        public PopItem(String key, int iconRes, String text) {
            this(key, iconRes, text, true);
        }
    }

    public interface OnPopItemSelectedListener {
        void onItemSelected(int index, PopItem item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pop_list);
        ListView list = (ListView) findViewById(R.id.list_view);
        PopListAdapter adapter = new PopListAdapter();
        list.setAdapter(adapter);
        // The same adapter supplies the rows and handles the clicks.
        list.setOnItemClickListener(adapter);
    }

    private class PopListAdapter extends BaseAdapter
                                 implements AdapterView.OnItemClickListener {

        @Override
        public Object getItem(int position) {
            return getPopItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public PopItem getPopItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            PopItem item = getPopItem(position);
            PopListViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_pop_list, null);
                holder = new PopListViewHolder();
                holder.icon  = (ImageView) view.findViewById(R.id.icon);
                holder.label = (TextView)  view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (PopListViewHolder) view.getTag();
            }
            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.text);
            // Only the icon and label enabled states change. The row itself still receives clicks,
            // so onItemClick does the filtering.
            holder.icon.setEnabled(item.enabled);
            holder.label.setEnabled(item.enabled);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read back through the list's adapter, so its position matches the one
            // passed to the listener.
            PopItem item = (PopItem) parent.getAdapter().getItem(position);
            if (item.enabled) {
                if (listener != null) {
                    listener.onItemSelected(position, item);
                }
                // Dismissed after the listener returns, so the listener runs while the dialog is
                // still showing.
                dismiss();
            }
        }

        private class PopListViewHolder {
            ImageView icon;
            TextView label;
        }
    }
}
