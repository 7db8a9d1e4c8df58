/*
 * Shows a list of gifts in a four-column grid for picking. The caller can hand over the gifts and
 * a selection listener at any time, but both reach the adapter only in onCreateView. The adapter
 * itself exists from onCreate on.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.Gift;
import com.dalvotix.ui.community.adapter.GiftSelectAdapter;

import java.util.List;

public class GiftSelectFragment extends BaseFragment {
    private List<Gift> gifts;
    private GiftSelectAdapter adapter;
    private RecyclerView recyclerView;
    private GiftSelectAdapter.GiftSelectionListener adapterListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is created before the super call, so getAdapter is non-null as soon as
        // onCreate has run, even before any view exists.
        adapter = new GiftSelectAdapter(getContext());
        super.onCreate(savedInstanceState);
    }


    /**
     * Stored only. It reaches the adapter the next time the view is created, and a call after that
     * needs getAdapter to take effect.
     */
    public void setSelectionListener(GiftSelectAdapter.GiftSelectionListener listener){
        adapterListener = listener;
    }

    public GiftSelectAdapter getAdapter() {
        return adapter;
    }

    /**
     * Kept until onCreateView passes the list to the adapter. Later calls do not update a view
     * that already exists.
     */
    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_select_list, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.id_recyclerview);
        // Each grid row holds four gifts.
        GridLayoutManager grid = new GridLayoutManager(getContext(), 4);
        if (adapterListener != null) {
            adapter.setSelectionListener(adapterListener);
        }
        recyclerView.setLayoutManager(grid);
        recyclerView.setAdapter(adapter);
        // With no gifts set, the adapter is left with whatever it already holds.
        if (gifts != null){
            adapter.setGifts(gifts);
            adapter.notifyDataSetChanged();
        }
        return view;
    }
}
