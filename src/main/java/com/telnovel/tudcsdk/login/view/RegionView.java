/*
 * Receives login results and the region map that the presenter-layer LoginPresenter forwards.
 */
package com.telnovel.tudcsdk.login.view;

import com.telnovel.tudcsdk.login.region.model.Country;

import java.util.HashMap;

public interface RegionView {

    void onSuccess(String st, String nickname, String avatar);
    void onError(int code, String message);

    void onRegionsLoaded(HashMap<String, Country> countryMap);
}
