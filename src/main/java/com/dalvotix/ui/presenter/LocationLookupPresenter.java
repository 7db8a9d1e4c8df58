/*
 * Finds the device location for the user to confirm, then saves it on request. requestLocation
 * starts the Google Play services client when available and the Baidu client; each fix goes to the
 * geocoder. A resolved address, or a Google result that yields a country abbreviation, is stored
 * in location and posted to resultListener.onLocationResolved through the main handler.
 * submitLocation is a separate step that uploads a chosen location and reports onLocationSaved. No
 * timer is started and failures only log, so resultListener hears nothing if no source succeeds.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.LocationGoogle;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.List;

/**
 * Looks up location using multiple service locator. i.e. Google location and Baidu location service.
 */
public class LocationLookupPresenter extends LocationProviderBase {

    private LocationResultListener resultListener;
    private Handler mainHandler;
    /**
     * Last resolved location: null until a callback resolves one, then replaced by each later
     * resolution.
     */
    private MideNixLocation location;

    public LocationLookupPresenter(Context context, LocationResultListener resultListener) {
        super(context);
        this.resultListener = resultListener;
        // Handler() binds to the looper of the thread that constructs the presenter, so it must be
        // built on a looper thread, and results are posted back there.
        mainHandler = new Handler();
    }

    @Override
    protected void initListeners() {
        listener = new LocationProviderListener() {
            @Override
            public void onLocationChanged(Location location) {
                AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_gms_success.tagName);
                geocoder.resolveLocation(new MideNixLocation(location.getLongitude(), location.getLatitude()));
            }

            @Override
            public void onLocationError() {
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

            }

            @Override
            public void onAddressResolved(final MideNixLocation location, Address address) {
                // Unlike IpLocationPresenter, this also keeps the city from Address.getLocality.
                location.setAbbreviation(address.getCountryCode());
                location.setCountryName(address.getCountryName());
                location.setCityName(address.getLocality());
                LocationLookupPresenter.this.location = location;

                // Posting runs resultListener on the handler's thread, whatever thread the
                // geocoder called from.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onLocationResolved(location);
                    }
                });
            }

            // A failed geocode is dropped, and resultListener is not told.
            @Override
            public void onGeocodeFailed(MideNixLocation location) {
            }

            @Override
            public boolean onGoogleResult(final MideNixLocation location, LocationGoogle googleLocation) {
                // Reads only the first result; an empty results list returns false.
                if (googleLocation.getResults().isEmpty()) {
                    return false;
                }
                List<LocationGoogle.ResultsBean.AddressComponentsBean> addressComponents = googleLocation.getResults().get(0).getAddress_components();
                // Every component is scanned without stopping at the country, and a "locality"
                // type sets the city. Example: components {locality, "Lyon"} and {country, "FR",
                // "France"} give city Lyon, abbreviation FR and country name France.
                for (int i = 0; i < addressComponents.size(); i++) {
                    List<String> types = addressComponents.get(i).getTypes();
                    for (int j = 0; j < types.size(); j++) {
                        if (types.get(j).equals("country")) {
                            AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.code_google_success.tagName);
                            String shortName = addressComponents.get(i).getShort_name();
                            String longName = addressComponents.get(i).getLong_name();
                            location.setCountryName(longName);
                            location.setAbbreviation(shortName);
                        } else if (types.get(j).equals("locality")) {
                            location.setCityName(addressComponents.get(i).getLong_name());
                        }
                    }
                }

                // The result counts only if the abbreviation is non-empty after the scan;
                // otherwise false is returned and resultListener is not notified.
                if (ValidationUtils.isNonEmptyString(location.getAbbreviation())) {
                    LocationLookupPresenter.this.location = location;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onLocationResolved(location);
                        }
                    });
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Returns the last location passed to onLocationResolved, or null if none has been resolved
     * yet.
     */
    public MideNixLocation getLocation() {
        return location;
    }

    public void requestLocation() {
        AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location.tagName);
        if (gmsAvailable) {
            AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_gms.tagName);
            gmsClient.connect();
        }
        AnalyticsTracker.logEnumEvent("get_location_and_code", LogEventConst.LOCATION_AND_CODE.type, LogEventConst.LOCATION_AND_CODE.Tag.location_baidu.tagName);
        baiduClient.startLocating();
    }

    public void submitLocation(final Context context, final MideNixLocation location) {
        // The dialog is dismissed first in both the response and error paths.
        final ProgressDialog progressDialog = DialogUtil.showDialog(context, context.getString(R.string.sp_requesting));
        // fillCountryCode is not called here, so countryCode is sent as the caller left it; the
        // final argument is 0.
        ServiceManager.INS.getMideNixService()
                .updateLocation(location.getLongitude(),
                        location.getLatitude(),
                        location.getCountryCode(),
                        location.getCountryName(),
                        location.getAbbreviation(),
                        location.getCityName(),
                        0)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> model) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        // Only code 0 reports onLocationSaved; other codes and network errors show
                        // a centered error toast instead.
                        if (model.getCode() == 0) {
                            resultListener.onLocationSaved(location);
                        } else {
                            ToastUtil.showCenteredToast(context, context.getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        ToastUtil.showCenteredToast(context, context.getString(R.string.sp_request_error));
                    }
                });
    }

    public interface LocationResultListener {
        /**
         * Called when location service resolves the client's location (with city and country information) successfully.
         * @param location location with city and country information.
         */
        void onLocationResolved(MideNixLocation location);

        /**
         * Called after the server accepts a location sent by submitLocation.
         */
        void onLocationSaved(MideNixLocation location);
    }
}
