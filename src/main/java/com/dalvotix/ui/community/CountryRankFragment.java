/*
 * Loads the ranking for one country. It asks its CountrySupplier for the country at request time
 * and sends that country's short code, or an empty string when none is known. loadFirstPage can
 * show an early result, but refreshRanks makes the false-flag request that fills the adapter and
 * sets the list's state. onRetry shows the loading state and calls refreshRanks, and the host's
 * drop-down calls it after a new country is picked.
 */
package com.dalvotix.ui.community;

import com.dalvotix.bean.Nationalitie;
import com.dalvotix.bean.RankListWorksData;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;

public class CountryRankFragment extends BaseRankListFragment {
    /**
     * Updated from the supplier on each refreshRanks, so a refresh with no supplier reuses the
     * last country.
     */
    public Nationalitie selectedCountry;

    private CountrySupplier countrySupplier;

    @Override
    public void loadFirstPage() {
        if(statusView != null)
            statusView.loading();

        Nationalitie nationalitie = null;
        if(countrySupplier != null){
            nationalitie = countrySupplier.getCountry();
        }
        // The first request uses the true flag. An empty or failed result, or an error, falls back
        // to refreshRanks, which also sets the empty and error states.
        ServiceManager.INS.getMideNixService().getCountryRanks(nationalitie!=null? nationalitie.getShortX() : "", true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RankListWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<RankListWorksData> response) throws Exception {
                        statusView.content();
                        if (response.getCode() == 0 && response.getData().getRanks().size() > 0) {
                            statusView.content();
                            adapter.setRanks(response.getData().getRanks());
                            adapter.notifyDataSetChanged();
                            // startRefresh runs the refresh listener set in BaseRankListFragment,
                            // which calls refreshRanks, so these rows are soon replaced by the
                            // false-flag result.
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
        if(countrySupplier != null) {
            selectedCountry = countrySupplier.getCountry();
        }
        ServiceManager.INS.getMideNixService().getCountryRanks(selectedCountry!=null? selectedCountry.getShortX() : "",false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RankListWorksData>() {
                    @Override
                    public void onResponse(ServerResponse<RankListWorksData> response) throws Exception {
                        stopRefreshing();
                        if (response.getCode() == 0) {
                            // An empty result switches to the empty view but leaves the adapter's
                            // previous ranks in place.
                            if (response.getData().getRanks().size() == 0) {
                                statusView.empty();
                            } else {
                                statusView.content();
                                adapter.setRanks(response.getData().getRanks());
                                adapter.notifyDataSetChanged();
                            }

                            // showSuccess can still replace the empty view with the offline state,
                            // or show a toast, when the device has no connection.
                            showSuccess();
                        } else {
                            showError(response.getMessage());
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        if (statusView != null) {
                            // content() comes first so that showError decides the final view: the
                            // error or no-network state for an empty list, otherwise the rows
                            // stay.
                            statusView.content();
                            stopRefreshing();
                            throwable.printStackTrace();

                            showError(CommonUtils.getErrorMessage(getContext(), throwable));
                        }
                    }
                });
    }

    @Override
    public void onRetry() {
        if(statusView != null)
            statusView.loading();
        refreshRanks();
    }

    public interface CountrySupplier {
        /**
         * Called on every refresh, so it should return the current selection; null sends an empty
         * country code.
         */
        public Nationalitie getCountry();
    }

    public void setCountrySupplier(CountrySupplier countrySupplier) {
        this.countrySupplier = countrySupplier;
    }
}
