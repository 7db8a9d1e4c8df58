/*
 * Gets a location fix through a Baidu LocationClient. The constructor registers this object as the
 * client's listener and sets its options, and startLocating begins a request. Each result stops
 * the client. A fix passes to the callback only if neither coordinate is Double.MIN_VALUE and the
 * point is not (0,0); anything else counts as a failure. Set the callback before a result arrives,
 * or the outcome is dropped.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationPresenter extends BDAbstractLocationListener {
    private LocationClient locationClient = null;

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The client is stopped on every result, so each startLocating yields at most one report,
        // and another fix needs another start.
        locationClient.stop();
        // Example: latitude 0 with longitude 12.5 is accepted, and only an exact 0,0 pair is
        // rejected as a failure.
        if (bdLocation.getLatitude() != Double.MIN_VALUE && bdLocation.getLongitude() != Double.MIN_VALUE
                && (bdLocation.getLatitude() != 0 || bdLocation.getLongitude() != 0)) {
            if (callback != null) {
                callback.onLocationReceived(bdLocation);
            }
        } else {
            if (callback != null) {
                callback.onLocationFailed();
            }
        }
    }

    public interface LocationCallback {
        void onLocationReceived(BDLocation bdLocation);
        void onLocationFailed();
    }

    private LocationCallback callback;

    public LocationPresenter(Context context) {
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);
        configureClient();
    }

    private void configureClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Fixes come in the "gcj02" coordinate type. The GPS is enabled, and address, description
        // and POI data are turned off.
        option.setCoorType("gcj02");
        option.setScanSpan(0);
        option.setIsNeedAddress(false);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(true);
        option.setEnableSimulateGps(false);
        // 5 * 60 * 1000 evaluates to 300000.
        option.setWifiCacheTimeOut(5 * 60 * 1000);

        locationClient.setLocOption(option);
    }

    public void startLocating() {
        locationClient.start();
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }
}
