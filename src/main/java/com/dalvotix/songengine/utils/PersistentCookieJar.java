/*
 * OkHttp CookieJar that passes every received cookie to a CookieStore and answers requests from
 * it.
 */
package com.dalvotix.songengine.utils;

import android.content.Context;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Simple CookieJar to save all cookies in SharedPreferences
 */
public class PersistentCookieJar implements CookieJar {
    /**
     * Static and built only by the first constructor, so all jars share one store and the Context
     * given to later jars goes unused.
     */
    private static CookieStore cookieStore;
    public static String platformHeader = "app-platform";

    public PersistentCookieJar(Context context) {
        if (cookieStore == null) {
            cookieStore = new CookieStore(context);
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if(cookies != null && cookies.size()>0){
            for (Cookie item : cookies) {
                cookieStore.saveCookie(url, item);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieStore.getCookies(url);
        return cookies;
    }
}
