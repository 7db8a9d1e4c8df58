package com.dalvotix;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Google Play services on the device. Robolectric's device has none; a test that runs the app on
 * a device that has them (and so the Play Store's billing) sets installed while it runs.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    public static boolean installed;

    @RealObject
    private GoogleApiAvailability realObject;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return installed ? ConnectionResult.SUCCESS
                : reflector(Availability.class, realObject).isGooglePlayServicesAvailable(context);
    }

    @ForType(GoogleApiAvailability.class)
    interface Availability {
        @Direct
        int isGooglePlayServicesAvailable(Context context);
    }
}
