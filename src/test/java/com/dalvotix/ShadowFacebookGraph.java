package com.dalvotix;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import server.LocalServer;

/**
 * The device's way to Facebook's Graph. On this host it leads to the server replacement's
 * stand-in at the "local.server" setting, and, as on Android, whose connections send a GET
 * without a body whatever its streaming mode, a request goes without the SDK's chunked mode,
 * which the JVM's connections would take as a body to write.
 */
@Implements(GraphRequest.class)
public class ShadowFacebookGraph {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        URL graph = new URL(LocalServer.ADDRESS + "/graph" + url.getFile());
        HttpURLConnection connection = (HttpURLConnection) graph.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK");
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
