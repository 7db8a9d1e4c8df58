/*
 * Wraps a GoogleApiClient for the fused location API and reports a location to a LocationCallback.
 * connect starts the client; when GmsConnectionCallbacks.onConnected runs, it delivers the last
 * known location, or, if none is cached, requests updates and removes that request after the first
 * fix. A SecurityException from the location calls, or a connection failure, is reported as
 * onLocationError. A suspended connection disconnects the client.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationRequest;

/**
 * Accesses Google location service through GMS API.
 */
public class GmsLocationClient {

    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    private LocationCallback listener;
    private LocationRequest locationRequest;
    private GmsConnectionCallbacks connectionCallbacks;

    public GmsLocationClient(final Context context) {
        locationRequest = new LocationRequest();
        // Used only when no last location is cached: updates every 2 minutes, never faster than
        // every 30 seconds, at balanced power accuracy, though the request is dropped after its
        // first update.
        locationRequest.setInterval(120000L); // 2 min
        locationRequest.setFastestInterval(30000L); // 30 sec
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        connectionCallbacks = new GmsConnectionCallbacks();
        // The same inner object serves as both connection and failure callback, so every outcome
        // reaches listener.
        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionCallbacks)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
    }

    public void connect() {
        apiClient.connect();
    }

    public void disconnect() {
        apiClient.disconnect();
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
        void onLocationError();
    }

    public void setListener(LocationCallback  listener) {
        this.listener = listener;
    }

    private class GmsConnectionCallbacks implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
            com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnected(Bundle bundle) {
            try {
                // A SecurityException here, as when location permission is not granted, lands in
                // the catch below and becomes onLocationError.
                Location lastKnownLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (lastKnownLocation != null) {
                    if (listener != null) {
                        listener.onLocationChanged(lastKnownLocation);
                    }
                } else {    // try to ask for real-time location
                    com.google.android.gms.location.LocationListener locationListener = new com.google.android.gms.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Removing itself first makes this a one-shot request, so listener
                            // sees at most one update for each connection.
                            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                            if (listener != null) {
                                listener.onLocationChanged(location);
                            }
                        }
                    };
                    com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onLocationError();
                }
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // No reconnect is attempted; the caller must call connect again to get another
            // location.
            if (apiClient != null) {
                apiClient.disconnect();
            }
        }

        @Override
        public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
            if (listener != null) {
                listener.onLocationError();
            }
        }
    }
}
