/*
 * Caches one Retrofit per base URL. All of them are built on the single shared OkHttp client, with
 * scalar and Gson converters and an RxJava 2 call adapter.
 */
package com.dalvotix.network;

import retrofit2.Retrofit;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public enum  RetroFactory {
    INS;

    private OkHttpClient httpClient;
    private Map<String, Retrofit> retrofitMap = new HashMap<>();


    /**
     * Call this before the first getRetrofit. Each cached instance keeps the client it was built
     * with, so later calls only affect base URLs not yet seen.
     */
    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = null;
        if (retrofitMap.containsKey(baseUrl)) {
           retrofit = retrofitMap.get(baseUrl);
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .build();
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
