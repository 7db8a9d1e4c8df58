/*
 * Base fragment for a selectable list of items of type M, with a manage/done mode for batch
 * deletion and an empty state. onCreateView builds the layout and the subclass's adapter, then a
 * SelectionPresenter that holds both this fragment and the bottom action box. Subclasses supply
 * the adapter, the item listener, the empty layout, the delete message and the real per-item
 * deletion. Deletions pass through a confirmation dialog and then ask the presenter to drop the
 * items from the list.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.song.adapter.BaseSongAdapter;
import com.dalvotix.ui.user.adapter.SelectableAdapter;
import com.dalvotix.ui.user.presenter.SelectionPresenter;
import com.dalvotix.ui.user.presenter.SelectionView;

import java.util.List;

public abstract class BaseSongListFragment<M, L extends SelectableAdapter.SelectionListener<M>> extends Fragment
        implements View.OnClickListener, SelectionView<M> {

    /**
     * Both stay null until onCreateView runs, so code that uses them, including subclass listeners
     * and deletion, must run after it.
     */
    protected BaseSongAdapter<M, ?, L> adapter;
    protected SelectionPresenter<M> presenter;

    /**
     * Only grows, by whatever subclasses add after each file deletion, and is never reset here, so
     * it totals every deletion made through this fragment instance.
     */
    protected long deletedSize = 0;
    private View contentView;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private View manageButton;
    private View doneButton;

    public long getDeletedSize() {
        return deletedSize;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_accompaniment_fragment, container, false);
        contentView = view.findViewById(R.id.content);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        emptyView = (LinearLayout) view.findViewById(R.id.id_noContent);
        manageButton = view.findViewById(R.id.manage);
        manageButton.setOnClickListener(this);
        doneButton = view.findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        // The adapter must exist before the presenter, which is built around it and the bottom
        // box; the item listener is attached only after both exist.
        adapter = createAdapter();
        presenter = new SelectionPresenter<>(this, view.findViewById(R.id.bottom_box), adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(getItemListener());

        // The subclass receives the empty-state container and fills it with its own layout.
        setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the items each time the fragment comes back to the foreground, then lets the
        // presenter update its buttons for the new data.
        adapter.refresh();
        presenter.refreshButtons();
    }

    @Override
    public void onHasItems() {
        contentView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onNoItems() {
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void updateSelectionCount(int selectionCount) {
        presenter.onSelectionCountChanged(selectionCount);
    }

    private void deleteItem(final M item) {
        performDelete(item);
    }

    private void deleteItems(final List<M> items) {
        for (final M item : items) {
            deleteItem(item);
        }
    }

    /**
     * Single-item path: once confirmed, the subclass deletes the item, then the presenter removes
     * it from the list. onDelete follows the same order for a batch, deleting every item before
     * asking the presenter to remove them all.
     */
    protected void confirmDeleteItem(final M item) {
        showConfirmDialog(new Callback<Object>() {
            @Override
            public void accept(Object aVoid) {
                deleteItem(item);
                presenter.removeItem(item);
            }
        });
    }

    @Override
    public void onDelete(final List<M> items) {
        showConfirmDialog(new Callback<Object>() {
            @Override
            public void accept(Object aVoid) {
                deleteItems(items);
                presenter.removeItems(items);
            }
        });
    }

    /**
     * The callback is only handed to the dialog, so nothing is deleted until the dialog invokes
     * it.
     */
    private void showConfirmDialog(final Callback<Object> callback) {
        CommonDialog.create(getDeleteMessage(),
                getString(R.string.sp_delete), getString(R.string.sp_delete_dialog_cancel),
                callback, null).show(getFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        if (v == manageButton) {
            // The buttons swap only when the presenter reports that selection mode was entered;
            // pressing done always leaves selection mode and restores the manage button.
            if (presenter.enterSelectionMode()) {
                manageButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            }
        } else if (v == doneButton) {
            presenter.exitSelectionMode();
            manageButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        }
    }

    protected abstract BaseSongAdapter<M, ?, L> createAdapter();

    protected abstract L getItemListener();

    protected abstract void setEmptyView(ViewGroup parent);

    protected abstract void performDelete(M item);

    protected abstract String getDeleteMessage();
}
