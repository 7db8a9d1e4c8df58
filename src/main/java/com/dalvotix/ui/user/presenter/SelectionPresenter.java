/*
 * Runs a multi-select mode over a SelectableAdapter, with a bar that holds a select-all toggle, a
 * count label and a delete box. It handles clicks on the toggle and the delete box, keeps the
 * toggle and the count in step with the adapter's selection, and reports delete requests and empty
 * or non-empty state to a SelectionView. The bar stays hidden until enterSelectionMode succeeds.
 */
package com.dalvotix.ui.user.presenter;

import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.ui.user.adapter.SelectableAdapter;

import java.util.List;

public class SelectionPresenter<Model> implements View.OnClickListener {

    private View container;
    private SelectableAdapter<Model, ?, ?> adapter;
    private View selectAllImage;
    private TextView selectAllText, selectAllCount;
    private View deleteBox;
    private SelectionView<Model> listener;

    /**
     * The container must hold all four view ids looked up here; the bar starts hidden.
     */
    public SelectionPresenter(SelectionView<Model> view, View container,
                              SelectableAdapter<Model, ?, ?> adapter) {
        this.listener = view;
        this.container = container;
        this.adapter = adapter;
        container.setVisibility(View.GONE);
        selectAllImage = container.findViewById(R.id.select_all_image);
        selectAllImage.setOnClickListener(this);
        selectAllText = (TextView) container.findViewById(R.id.select_all_text);
        selectAllCount = (TextView) container.findViewById(R.id.select_all_count);
        deleteBox = container.findViewById(R.id.delete_box);
        deleteBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == selectAllImage) {
            // The toggle flips first, and its new state decides whether everything or nothing is
            // selected.
            selectAllImage.setSelected(!selectAllImage.isSelected());
            adapter.selectAll(selectAllImage.isSelected());
            int count = adapter.getSelectedIds().size();
            updateSelectionText(count);
        } else if (view == deleteBox) {
            // A delete is reported only when something is selected. This presenter removes nothing
            // itself; the caller is expected to call removeItems afterwards.
            if (ValidationUtils.isNonEmptyCollection(adapter.getSelectedIds())) {
                listener.onDelete(adapter.getSelectedItems());
            }
        }
    }


    /**
     * For example, a count of 0 shows the select-all label with an empty count, and 3 shows the
     * selected label with "3".
     */
    private void updateSelectionText(int count) {
        if (count == 0) {
            selectAllText.setText(R.string.sp_select_all);
            selectAllCount.setText("");
        } else {
            selectAllText.setText(R.string.sp_selected);
            selectAllCount.setText(String.valueOf(count));
        }
    }


    /**
     * Returns false and keeps the bar hidden when the list is empty. Otherwise the count shows any
     * selection the adapter still holds.
     */
    public boolean enterSelectionMode() {
        if (ValidationUtils.isNonEmptyCollection(adapter.getItems())) {
            adapter.setSelectionMode(true);
            adapter.notifyDataSetChanged();
            container.setVisibility(View.VISIBLE);
            int count = adapter.getSelectedIds().size();
            updateSelectionText(count);
            return true;
        }
        return false;
    }

    public void exitSelectionMode() {
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
        container.setVisibility(View.GONE);
        // The selection is cleared and the toggle reset, so the next entry starts with nothing
        // selected.
        adapter.clearSelection();
        selectAllImage.setSelected(false);
    }

    /**
     * The toggle is lit only when the count matches the adapter's item count, for example 5 of 5
     * items.
     */
    public void onSelectionCountChanged(int count) {
        if (count == adapter.getItemCount()) {
            selectAllImage.setSelected(true);
        } else {
            selectAllImage.setSelected(false);
        }
        updateSelectionText(count);
    }



    public void removeItem(Model item) {
        adapter.removeItem(item);
        refreshButtons();
    }

    /**
     * Unlike removeItem, this also refreshes the count, because the removed items may have been
     * selected.
     */
    public void removeItems(List<Model> items) {
        for (Model record : items) {
            adapter.removeItem(record);
        }
        refreshButtons();
        updateSelectionText(adapter.getSelectedIds().size());
    }

    public void refreshButtons() {
        if (ValidationUtils.isNonEmptyCollection(adapter.getItems())) {
            listener.onHasItems();
        } else {
            listener.onNoItems();
        }
    }
}
