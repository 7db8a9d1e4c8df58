/*
 * Shared setup for the location presenters: the constructor gets the subclass's combined listener
 * through initListeners, then wires it to a Google Play services client when available, a Baidu
 * client and a geocoder. LocationProviderListener merges the four callback interfaces so one
 * object serves every client and the timer. fillCountryCode turns a location's abbreviation into a
 * country code through NationalityManager.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;

import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.MainApplication;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.session.NationalityManager;

/**
 * Base class for location service clients.
 */
public abstract class LocationProviderBase {
    protected boolean gmsAvailable = false;
    protected GmsLocationClient gmsClient;
    protected LocationPresenter baiduClient;
    protected LocationResolver geocoder;
    protected LocationProviderListener listener;

    public LocationProviderBase(Context context) {
        // This must come first: it runs before the subclass constructor body, so listener exists
        // when handed to the clients below, but the subclass's own fields are still unset while it
        // runs.
        initListeners();
        gmsAvailable = isGmsAvailable();
        if (gmsAvailable) {
            // gmsClient stays null when Play services are missing; subclasses check gmsAvailable
            // before using it.
            gmsClient = new GmsLocationClient(context);
            gmsClient.setListener(listener);
        }
        baiduClient = new LocationPresenter(context);
        baiduClient.setCallback(listener);
        geocoder = new LocationResolver(context);
        geocoder.setListener(listener);
    }

    protected abstract void initListeners();

    /**
     * Check if Google Play Service is available.
     */
    public static boolean isGmsAvailable() {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainApplication.getInstance()) == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    /**
     * Interface used to notify the listener that the location service has received location data.
     */
    public interface LocationProviderListener extends LocationPresenter.LocationCallback,
            LocationResolver.GeocodeCallback, GmsLocationClient.LocationCallback, DelayedCallback.TimeoutListener {
    }

    /**
     * Acts only on a non-empty abbreviation. A match with a non-empty country code sets
     * countryCode; otherwise the abbreviation is cleared to an empty string.
     */
    public void fillCountryCode(MideNixLocation location) {
        if (ValidationUtils.isNonEmptyString(location.getAbbreviation())) {
            Nationalitie nationalitie = NationalityManager.getInstance().findByShortCode(location.getAbbreviation());
            if (ValidationUtils.isNonEmptyString(nationalitie.getCountryCode())) {
                location.setCountryCode(nationalitie.getCountryCode());
            } else {
                location.setAbbreviation("");
            }
        }
    }
}
