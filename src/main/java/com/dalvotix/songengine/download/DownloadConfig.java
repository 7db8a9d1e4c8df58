package com.dalvotix.songengine.download;

import okhttp3.OkHttpClient;

/**
 * What the head check learns and the download keeps up to date: the file's full length and how
 * much of it is already on disk, plus the HTTP client both use.
 */
public class DownloadConfig {

    public long contentLength;
    public long downloadedLength;

    private OkHttpClient client;

    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
