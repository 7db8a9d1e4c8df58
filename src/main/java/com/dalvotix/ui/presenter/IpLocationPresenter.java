/*
 * Finds the device location for upload to the server, starting Google Play services and Baidu
 * clients side by side with a 60-second timer. Each fix goes to the shared geocoder, whose
 * callbacks pass a location with country names to commitLocation with a source code: 0 for a
 * resolved address or Google result, 1 for a failed geocode, 2 for the timeout fallback.
 * commitLocation fills the country code and uploads only for a logged-in user. It stores the
 * location in MideNixLocationManager in every case. onTimeout runs on the timer's background
 * thread, not the main thread.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.dalvotix.MyPreference;
import com.dalvotix.bean.LocationGoogle;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;

import java.util.List;

public class IpLocationPresenter extends LocationProviderBase {

    private DelayedCallback timer;

    public IpLocationPresenter(Context context) {
        super(context);
        // listener is already set here because the base constructor calls initListeners before
        // this body runs.
        timer = new DelayedCallback();
        timer.setListener(listener);
    }

    @Override
    protected void initListeners() {
        listener = new LocationProviderListener() {
            @Override
            public void onLocationChanged(Location location) {
                AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_gms_success.tagName);
                // Longitude comes first in the MideNixLocation constructor, in both the GMS and
                // Baidu paths.
                geocoder.resolveLocation(new MideNixLocation(location.getLongitude(), location.getLatitude()));
            }

            @Override
            public void onLocationError() {
                // Client failures only log an event; the timer's fallback covers the case where no
                // client succeeds.
                AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_gms_fail.tagName);
            }

            @Override
            public void onLocationReceived(BDLocation location) {
                AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_baidu_success.tagName);
                geocoder.resolveLocation(new MideNixLocation(location.getLongitude(), location.getLatitude()));
            }

            @Override
            public void onLocationFailed() {
                AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_baidu_fail.tagName);
            }

            @Override
            public void onTimeout() {
                // Runs 60 seconds after requestLocation. If the geocoder already holds a location,
                // only an event is logged; otherwise null coordinates are committed with source 2.
                if (geocoder.isLocated()) {
                    AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_success_limit.tagName);
                } else {
                    // if all client cannot retrieve location, use IP to get location (from server).
                    commitLocation(new MideNixLocation(null, null), 2);
                }
            }

            @Override
            public void onAddressResolved(MideNixLocation location, Address address) {
                // Android's Address country code becomes the abbreviation, which fillCountryCode
                // later maps to countryCode.
                location.setCountryName(address.getCountryName());
                location.setAbbreviation(address.getCountryCode());
                commitLocation(location, 0);
            }

            @Override
            public void onGeocodeFailed(MideNixLocation location) {
                commitLocation(location, 1);
            }

            @Override
            public boolean onGoogleResult(MideNixLocation location, LocationGoogle googleLocation) {
                // Takes the first result only; the first component typed "country" supplies the
                // long and short names, commits with source 0 and returns true. If no component is
                // typed "country", nothing is committed and false is returned.
                List<LocationGoogle.ResultsBean.AddressComponentsBean> addressComponents = googleLocation.getResults().get(0).getAddress_components();
                for (int i = 0; i < addressComponents.size(); i++) {
                    List<String> types = addressComponents.get(i).getTypes();
                    for (int j = 0; j < types.size(); j++) {
                        if (types.get(j).equals("country")) {
                            AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.code_google_success.tagName);
                            String shortName = addressComponents.get(i).getShort_name();
                            String longName = addressComponents.get(i).getLong_name();
                            location.setCountryName(longName);
                            location.setAbbreviation(shortName);
                            commitLocation(location, 0);
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    public void requestLocation() {
        AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location.tagName);
        if (gmsAvailable) {
            AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_gms.tagName);
            gmsClient.connect();
        }
        AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_baidu.tagName);
        baiduClient.startLocating();
        // 60 * 1000 ms is 60 seconds; the timer fires even after a commit, and onTimeout checks
        // geocoder.isLocated so that only an event is logged then.
        timer.startDelayedCallback(60 * 1000);
    }

    /**
     * src selects the analytics tags; after a successful upload only src 0 also marks the client
     * location as obtained in preferences.
     */
    private void commitLocation(final MideNixLocation location, final int src) {
        if (src == 2) {
            AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_ip.tagName);
        } else {
            AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.commit.tagName);
        }
        fillCountryCode(location);
        // Without a logged-in user nothing is uploaded, but the location is still stored locally
        // below.
        if (UserSession.getInstance().isLoggedIn()) {
            // The final argument is 1 here, where LocationLookupPresenter.submitLocation passes 0.
            ServiceManager.INS.getMideNixService()
                    .updateLocation(location.getLongitude(),
                            location.getLatitude(),
                            location.getCountryCode(),
                            location.getCountryName(),
                            location.getAbbreviation(),
                            location.getCityName(),
                            1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<Object>() {
                        @Override
                        public void onResponse(ServerResponse<Object> model) throws Exception {
                            // Non-zero codes are ignored and network errors only print a stack
                            // trace; nothing retries.
                            if (model.getCode() == 0) {
                                switch (src) {
                                    case 0:
                                        MyPreference.INS.setClientLocationGot(true);
                                        AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.commit_success.tagName);
                                        break;
                                    case 1:
                                        AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.commit_success.tagName);
                                        break;
                                    case 2:
                                        AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_ip_success.tagName);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable e) throws Exception {
                            e.printStackTrace();
                        }
                    });
        }
        // Runs whether or not an upload was made, and before any server answer arrives.
        MideNixLocationManager.getInstance().setLocation(location);
    }
}
