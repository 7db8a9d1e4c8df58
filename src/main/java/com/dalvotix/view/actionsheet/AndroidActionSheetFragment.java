/*
 * Builds a dialog anchored to the bottom of the screen and reports the user's choice through two
 * listeners. A Builder creates the fragment up front and writes the title, items and listeners
 * straight into its fields. show() then adds the fragment to the given FragmentManager.
 * onCreateDialog reads those fields to build a vertical sheet: an optional title, the item list
 * and a cancel line. An item tap dismisses the sheet and passes the position. The cancel line and
 * system cancels call the cancel listener.
 */
package com.dalvotix.view.actionsheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.karaoke.boomsing.R;

/**
 * A sheet at the bottom of the screen: an optional title, a list of items and a cancel line.
 * Tapping an item reports its index; cancel, back or a tap outside report a cancel.
 */
public class AndroidActionSheetFragment extends DialogFragment {

    private String title;
    private String[] items;
    private OnItemClickListener itemClickListener;
    private OnCancelListener cancelListener;

    public static Builder build(FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public static Builder newBuilder(FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        LinearLayout sheet = new LinearLayout(getActivity());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFFFFFFF);
        // Converts 12 dp to pixels for the title and cancel line; a density of 3.0 gives 36 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        // A null or empty title leaves the title line out.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(getActivity());
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(padding, padding, padding, padding);
            sheet.addView(titleView);
        }

        ListView list = new ListView(getActivity());
        // Null items show as an empty list.
        list.setAdapter(new ActionSheetAdapter(getActivity(), items == null ? new String[0] : items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dismiss is requested before the listener runs.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        sheet.addView(list);

        TextView cancel = new TextView(getActivity());
        cancel.setText(R.string.sp_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not call onCancel, so this click calls the cancel listener
                // itself. Back presses and outside taps reach the listener through onCancel
                // instead, so each path reports a cancel once.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        sheet.addView(cancel);

        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity with full width and wrapped height pins the sheet to the bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * This runs for back presses and outside taps, not for dismiss().
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static class Builder {

        /** How items are picked; a tap on one item is the only way. */
        public enum CHOICE {ITEM}

        private final FragmentManager fragmentManager;
        /**
         * The fragment is made together with the builder, and each setter writes into it, so one
         * builder shows one fragment instance.
         */
        private final AndroidActionSheetFragment fragment = new AndroidActionSheetFragment();
        private String tag;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /**
         * The choice is accepted and ignored, because item taps are the only mode.
         */
        public Builder setChoice(CHOICE choice) {
            return this;
        }

        public Builder setTitle(String title) {
            fragment.title = title;
            return this;
        }

        public Builder setTag(String tag) {
            // The tag is passed to the FragmentManager when show() runs.
            this.tag = tag;
            return this;
        }

        public Builder setItems(String[] items) {
            fragment.items = items;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            fragment.itemClickListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            fragment.cancelListener = listener;
            return this;
        }

        public AndroidActionSheetFragment show() {
            fragment.show(fragmentManager, tag);
            // Returned so the caller can keep a handle on the shown sheet.
            return fragment;
        }
    }
}
