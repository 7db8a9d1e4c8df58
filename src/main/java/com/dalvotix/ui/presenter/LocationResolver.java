/*
 * Turns a MideNixLocation into address data, once per instance, on a new background thread. It
 * uses the platform Geocoder when one exists. It falls back to the Google Geocoding web API when
 * there is no Geocoder, when the Geocoder finds nothing or when it throws an IOException. Each
 * stage logs a "get_location_and_code" analytics tag. Results go to the GeocodeCallback on that
 * background thread, not on the main thread.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.Gson;
import com.dalvotix.bean.LocationGoogle;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.constants.LogEventConst;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LocationResolver {
    /**
     * Null when Geocoder.isPresent() is false, and then resolveLocation goes straight to the
     * Google path.
     */
    private Geocoder geocoder;

    /**
     * Set on the first resolveLocation call before any geocoding runs. Later calls are ignored
     * even if that first attempt failed, so true means an attempt started, not that it succeeded.
     */
    private boolean located = false;

    public boolean isLocated() {
        return located;
    }

    /**
     * onGoogleResult returns true when it has used the Google result. Returning false makes the
     * resolver log a failure and call onGeocodeFailed.
     */
    public interface GeocodeCallback {
        void onGeocodeFailed(MideNixLocation location);
        void onAddressResolved(MideNixLocation location, Address address);
        boolean onGoogleResult(MideNixLocation location, LocationGoogle result);
    }

    public LocationResolver(Context context) {
        if (Geocoder.isPresent()) {
            geocoder = new Geocoder(context, Locale.ENGLISH);
        }
    }

    public void resolveLocation(final MideNixLocation location) {
        LogUtils.debug("Location", location.getLatitude() + "," + location.getLongitude());
        if (!located) {
            located = true;
            AnalyticsTracker.logStringEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type.name(),
                    LogEventConst.LOCATION_AND_CODE.Tag.location_success.tagName);
            // Geocoder lookups and the HTTP call block, so they run on this thread, and the
            // callbacks are invoked from it as well.
            new Thread() {
                @Override
                public void run() {
                    if (geocoder != null) {
                        AnalyticsTracker.logStringEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type.name(),
                                LogEventConst.LOCATION_AND_CODE.Tag.code_geo.tagName);
                        reverseGeocodeSystem(location);
                    } else {
                        AnalyticsTracker.logStringEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type.name(),
                                LogEventConst.LOCATION_AND_CODE.Tag.code_google.tagName);
                        reverseGeocodeGoogle(location);
                    }
                }
            }.start();
        }
    }

    /**
     * Succeeds only when the body parses, the status is "OK" and the listener returns true. A null
     * body, a parse error, another status, a null status (whose NPE is caught here), a null
     * listener or a false return all end in the fail tag. Then onGeocodeFailed is called if there
     * is a listener.
     */
    private void reverseGeocodeGoogle(MideNixLocation location) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        String url = "https://maps.googleapis.com/maps/api/geocode/json?language=en_us&sensor=false&latlng=" + location.getLatitude() + "," + location.getLongitude();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            // execute() is synchronous and must not run on the main thread, which the worker
            // thread in resolveLocation ensures.
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body != null) {
                // The body is read fully into a string before closing, because it can be read only
                // once.
                String bodyStr = body.string();
                body.close();
                LocationGoogle googleResp = new Gson().fromJson(bodyStr, LocationGoogle.class);
                if (googleResp != null && googleResp.getStatus().equals("OK")) {
                    if (listener != null && listener.onGoogleResult(location, googleResp)) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsTracker.logStringEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type.name(),
                LogEventConst.LOCATION_AND_CODE.Tag.code_google_fail.tagName);

        if (listener != null) {
            listener.onGeocodeFailed(location);
        }
    }

    private void reverseGeocodeSystem(MideNixLocation location) {
        try {
            // Asks for at most one address. Only an IOException is caught here, and it goes to the
            // Google fallback like an empty result does.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);

            if (ValidationUtils.isNonEmptyCollection(addresses)) {
                AnalyticsTracker.logStringEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type.name(),
                        LogEventConst.LOCATION_AND_CODE.Tag.code_geo_success.tagName);
                // The first address goes to onAddressResolved, and the Google API is not
                // contacted.
                Address address = addresses.get(0);
                if (listener != null) {
                    listener.onAddressResolved(location, address);
                }
            } else {
                AnalyticsTracker.logStringEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type.name(),
                        LogEventConst.LOCATION_AND_CODE.Tag.code_geo_fail.tagName);
                reverseGeocodeGoogle(location);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AnalyticsTracker.logStringEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type.name(),
                    LogEventConst.LOCATION_AND_CODE.Tag.code_geo_fail.tagName);
            reverseGeocodeGoogle(location);
        }
    }

    /**
     * May be null, in which case results are not delivered. It is read from the worker thread, so
     * set it before calling resolveLocation.
     */
    private GeocodeCallback listener;

    public void setListener(GeocodeCallback listener) {
        this.listener = listener;
    }
}
