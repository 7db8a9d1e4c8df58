package com.dalvotix.network;

import d.l;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public enum  RetroFactory {
    INS;

    private OkHttpClient httpClient;
    /**
     * One instance per base URL; repeat calls with the same URL reuse it.
     */
    private Map<String, l> retrofitMap = new HashMap<>();


    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Call setHttpClient first: the client is fixed when an instance is built and cached.
     */
    public l getRetrofit(String baseUrl) {
        l r = null;
        if (retrofitMap.containsKey(baseUrl)) {
           r = retrofitMap.get(baseUrl);
        } else {
            r = new l.a_2()
                    .a(baseUrl)
                    .a(d.a.b.c_2.a())
                    .a(d.a.a.a_2.a())
                    .a(com.jakewharton.retrofit2.adapter.rxjava2.f.a())
                    .a(httpClient)
                    .a();
            retrofitMap.put(baseUrl, r);
        }
        return r;
    }
}
