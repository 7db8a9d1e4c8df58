/*
 * Shows one wealth ranking as a vertical list, with the rank type taken from the "type" argument.
 * loadRanks fetches the first twenty entries without a rank id and shows loading, then content or
 * the empty view; a failure also ends in the empty view. The adapter calls onLoadMore, which
 * requests the entries after the last shown rank id and appends them. Paging is turned off when a
 * page is short or empty.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.WealthRankResponse;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.user.adapter.LoadMoreAdapter;
import com.dalvotix.ui.user.adapter.WealthRankAdapter;
import com.dalvotix.view.EasyStatusView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class WealthRankFragment extends BaseFragment implements LoadMoreAdapter.LoadMoreListener {

    private WealthRankAdapter rankAdapter;
    private EasyStatusView statusView;
    private Disposable requestDisposable;
    private String rankType;
    private RecyclerView rankRecyclerView;
    /**
     * Entries per request. A later page with fewer than half of this, under 10, turns paging off.
     */
    private int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wealth_rank, container, false);
        statusView = (EasyStatusView) view.findViewById(R.id.easy_status_view);
        rankRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        rankAdapter = new WealthRankAdapter(getContext());
        rankRecyclerView.setAdapter(rankAdapter);
        // The adapter calls back onLoadMore through this listener.
        rankAdapter.setListener(this);

        Bundle bundle = getArguments();
        // Arguments must be set; the type is passed unchanged to getWealthRanks.
        rankType = bundle.getString("type");
        loadRanks();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rankAdapter.release();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }

    private void loadRanks() {
        statusView.showLoading();
        requestDisposable = ServiceManager.INS.getMideNixService()
                .getWealthRanks(rankType, pageSize, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<WealthRankResponse>() {
                    @Override
                    protected void onResponse(ServerResponse<WealthRankResponse> response) throws Exception {
                        if (response.getCode() == 0) {
                            WealthRankResponse wealthRankResponse = response.getData();
                            ArrayList<WealthRankResponse.RankUser> users = wealthRankResponse.getRanks();
                            // A null or empty list shows the empty view, as do a nonzero code and
                            // any error.
                            if (ValidationUtils.isNonEmptyCollection(users)) {
                                statusView.showContent();
                                rankAdapter.setUsers(users);
                            }
                            else {
                                statusView.showEmpty();
                            }
                        }
                        else {
                            statusView.showEmpty();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable error) throws Exception {
                        statusView.showEmpty();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Reads the last loaded entry, so at least one entry must be loaded before paging.
        String rankId = rankAdapter.getUsers().get(rankAdapter.getUsers().size() - 1).getRankId();
        // Replaces the stored subscription, so onDestroy disposes only the latest request.
        requestDisposable = ServiceManager.INS.getMideNixService()
                .getWealthRanks(rankType, pageSize, rankId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<WealthRankResponse>() {
                    @Override
                    protected void onResponse(ServerResponse<WealthRankResponse> response) throws Exception {
                        // A nonzero code leaves both the list and paging unchanged.
                        if (response.getCode() == 0) {
                            WealthRankResponse wealthRankResponse = response.getData();
                            List<WealthRankResponse.RankUser> users = wealthRankResponse.getRanks();
                            if (ValidationUtils.isNonEmptyCollection(users)) {
                                rankAdapter.addUsers(users);
                                rankAdapter.notifyDataSetChanged();
                                // With pageSize 20, for example, a page of 9 turns paging off and
                                // a page of 10 keeps it on.
                                if (users.size() < pageSize / 2) {
                                    rankAdapter.setEnabled(false);
                                }
                            } else {
                                rankAdapter.setEnabled(false);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable error) throws Exception {
                        // Paging failures are ignored.
                    }
                });
    }
}
