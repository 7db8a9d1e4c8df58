/*
 * Loads the global ranking through the same two-step path as the country list, with no country
 * code. loadFirstPage makes the true-flag request and hands over to refreshRanks, whose false-flag
 * result fills the adapter and sets the empty, error or content state. onRetry shows loading and
 * runs refreshRanks again. statusView is used without a null check, so each method needs the view
 * built by onCreateView.
 */
package com.dalvotix.ui.community;

import com.dalvotix.bean.RankListWorksData;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;

public class WorldRankListFragment extends BaseRankListFragment {

    @Override
    public void loadFirstPage() {
        statusView.loading();
        ServiceManager.INS.getMideNixService().getGlobalRanks(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RankListWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<RankListWorksData> response) throws Exception {
                        // content() runs before the check, so the loading state is cleared even
                        // when the request falls back to refreshRanks.
                        statusView.content();
                        // Only a successful, non-empty first response is shown. Anything else is
                        // retried through refreshRanks, which sets the empty or error state.
                        if (response.getCode() == 0 && response.getData().getRanks().size() > 0) {
                            adapter.setRanks(response.getData().getRanks());
                            adapter.notifyDataSetChanged();
                            // startRefresh runs the base class's refresh listener, so refreshRanks
                            // follows and replaces these rows with the false-flag result.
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

    @Override
    public void refreshRanks() {
        ServiceManager.INS.getMideNixService().getGlobalRanks(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RankListWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<RankListWorksData> response) throws Exception {
                        stopRefreshing();
                        if (response.getCode() == 0) {
                            statusView.content();
                            // An empty result shows the empty view and leaves the adapter's
                            // previous ranks untouched.
                            if (response.getData().getRanks().size() == 0) {
                                statusView.empty();
                            } else {
                                adapter.setRanks(response.getData().getRanks());
                                adapter.notifyDataSetChanged();
                            }

                            showSuccess();
                        } else {
                            // For a non-zero code the error view appears only if the list is
                            // empty. A filled list stays as it is and only toasts when offline.
                            showError(response.getMessage());
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // content() comes first so that showError picks the final state from the
                        // adapter's item count.
                        statusView.content();
                        stopRefreshing();
                        throwable.printStackTrace();

                        showError(CommonUtils.getErrorMessage(getContext(), throwable));
                    }
                });
    }

    @Override
    public void onRetry() {
        statusView.loading();
        refreshRanks();
    }

}
