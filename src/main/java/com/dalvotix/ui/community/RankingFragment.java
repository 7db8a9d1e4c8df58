/*
 * Shows a ranking list by calling getNewPersonalityRanks twice in a chain. loadFirstPage asks with
 * true, and only a non-empty successful answer fills the adapter before it calls
 * refreshLayout.startRefresh(). Every other outcome goes to refreshRanks, which asks with false
 * and is the only path that shows the empty or error state. Both requests subscribe on the io
 * scheduler and deliver on the Android main thread, so all view updates run on the UI thread. The
 * inherited statusView, adapter and refreshLayout are shared by all three methods.
 */
package com.dalvotix.ui.community;

import com.dalvotix.bean.RankListWorksData;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;

public class RankingFragment extends BaseRankListFragment {

    /**
     * Starts in the loading state, which stays visible on the error path until refreshRanks
     * answers.
     */
    @Override
    public void loadFirstPage() {
        statusView.showLoading();
        ServiceManager.INS
                .getMideNixService()
                .getNewPersonalityRanks(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RankListWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<RankListWorksData> response)
                            throws Exception {
                        // Dismisses the loading view before branching, because refreshRanks does
                        // not show or hide loading on its success path.
                        statusView.showContent();
                        // Only a successful response with at least one rank fills the list here. A
                        // non-zero code, an empty rank list or a request error all fall through to
                        // refreshRanks, so the user still gets either the second fetch's result or
                        // its error.
                        if (response.getCode() == 0
                                && response.getData().getRanks().size() > 0) {
                            statusView.showContent();
                            adapter.setRanks(response.getData().getRanks());
                            adapter.notifyDataSetChanged();
                            // Called only after the ranks are in the adapter.
                            refreshLayout.startRefresh();
                        } else {
                            refreshRanks();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        refreshRanks();
                    }
                });
    }

    /**
     * Calls stopRefreshing first on both callbacks. For code 0 it picks empty or content by rank
     * count and calls showSuccess either way. For example, code 0 with 0 ranks gives showEmpty and
     * then showSuccess. A non-zero code passes the server message to showError.
     */
    @Override
    public void refreshRanks() {
        ServiceManager.INS
                .getMideNixService()
                .getNewPersonalityRanks(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RankListWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<RankListWorksData> response)
                            throws Exception {
                        stopRefreshing();
                        if (response.getCode() == 0) {
                            if (response.getData().getRanks().size() == 0) {
                                statusView.showEmpty();
                            } else {
                                statusView.showContent();
                                adapter.setRanks(response.getData().getRanks());
                                adapter.notifyDataSetChanged();
                            }
                            showSuccess();
                        } else {
                            showError(response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // Switches to content before reporting, so a loading view left by onRetry
                        // or by loadFirstPage's error path is cleared.
                        statusView.showContent();
                        stopRefreshing();
                        throwable.printStackTrace();
                        showError(CommonUtils.getErrorMessage(getContext(), throwable));
                    }
                });
    }

    @Override
    public void onRetry() {
        // refreshRanks never shows loading itself, so the retry shows it here first.
        statusView.showLoading();
        refreshRanks();
    }

}
