/*
 * Builds the app's OkHttp client with a disk cache in a versioned cache directory, 10-second
 * connect and read timeouts, persistent cookies and three interceptors. Application interceptors
 * run in the order they are added, so the header interceptor sees each request before the cache
 * interceptor. The network interceptor runs only on calls that actually reach the network.
 */
package com.dalvotix;

import android.content.Context;

import com.dalvotix.network.AppHeaderInterceptor;
import com.dalvotix.songengine.utils.PersistentCookieJar;
import com.dalvotix.utils.FileHelper;
import com.dalvotix.utils.HttpCacheUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 网络请求客户端创建工厂
 */

public class HttpClientFactory {

    public static OkHttpClient createHttpClient(Context context) {
        File cacheDir = FileHelper.getVersionedCacheDir(context, ".cache");//缓存目录
        // The cache is capped at 1024 * 1024 * 100 = 104,857,600 bytes.
        Cache cache = new Cache(cacheDir, 1024 * 1024 * 100); //100Mb
        return new OkHttpClient.Builder()
                .cache(cache)//设置Cache
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(new HttpCacheUtil.EncryptInterceptor())
                .addInterceptor(new AppHeaderInterceptor(context))
                .addInterceptor(new HttpCacheUtil.CacheInterceptor(context, cacheDir.getAbsolutePath()))
                .cookieJar(new PersistentCookieJar(context))
                .build();
    }

    // 原样返回传入的字符串
    public static String passThrough(String value) {
        return value;
    }
}
