package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Plain stand-in for Google Play services' AdvertisingIdClient (an ad service; the library is
 * not on the registry): only the calls the device-id library makes. Google Play services are not
 * on this host, so it fails the way the real client does then.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static final class Info {
        private String id;

        public String getId() {
            return id;
        }
    }
}
