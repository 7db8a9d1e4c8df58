package com.dalvotix.ui.presenter;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationRequest;

/**
 * Accesses Google location service through GMS API.
 */
public class GmsLocationClient {

    private com.google.android.gms.common.api.d_2 apiClient;
    private LocationCallback listener;
    private LocationRequest locationRequest;
    private GmsConnectionCallbacks connectionCallbacks;

    public GmsLocationClient(final Context context) {
        locationRequest = new LocationRequest();
        locationRequest.a(120000L); // 2 min
        locationRequest.b(30000L); // 30 sec
        locationRequest.a(102);

        connectionCallbacks = new GmsConnectionCallbacks();
        // One GmsConnectionCallbacks object is registered for both callback interfaces.
        apiClient = new com.google.android.gms.common.api.d_2.a_2(context)
                .a((com.google.android.gms.common.api.d_2.b_2) connectionCallbacks)
                .a((com.google.android.gms.common.api.d_2.c_2) connectionCallbacks)
                .a(com.google.android.gms.location.e.a)
                .b();
    }

    public void disconnect() {
        apiClient.b();
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
        void onLocationError();
    }

    public void setListener(LocationCallback  listener) {
        this.listener = listener;
    }

    /**
     * Handles both connection callbacks. Location results go to listener, which may be null and is
     * then skipped.
     */
    private class GmsConnectionCallbacks implements com.google.android.gms.common.api.d_2.b_2,
            com.google.android.gms.common.api.d_2.c_2 {
        @Override
        public void a(Bundle bundle) {
            try {
                Location lastKnownLocation = com.google.android.gms.location.e.b.a(apiClient);
                if (lastKnownLocation != null) {
                    if (listener != null) {
                        listener.onLocationChanged(lastKnownLocation);
                    }
                } else {    // try to ask for real-time location
                    com.google.android.gms.location.d_2 locationListener = new com.google.android.gms.location.d_2() {
                        @Override
                        public void a(Location location) {
                            com.google.android.gms.location.e.b.a(apiClient, this);
                            if (listener != null) {
                                listener.onLocationChanged(location);
                            }
                        }
                    };
                    com.google.android.gms.location.e.b.a(apiClient, locationRequest, locationListener);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onLocationError();
                }
            }
        }

        @Override
        public void a(int i) {
            // Drops the connection here instead of keeping it.
            if (apiClient != null) {
                apiClient.b();
            }
        }

        @Override
        public void a(com.google.android.gms.common.b_2 connectionResult) {
            // Any result delivered here is reported to the listener as a location error.
            if (listener != null) {
                listener.onLocationError();
            }
        }
    }
}
