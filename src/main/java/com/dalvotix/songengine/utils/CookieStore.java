/*
 * Keeps OkHttp cookies per host, both in memory and in a private SharedPreferences file, so they
 * outlive the process. The constructor rebuilds the memory map from the stored name lists,
 * saveCookie writes through to both layers, and getCookies reads memory only. To be stored, a
 * cookie is wrapped in OkHttpCookies, Java-serialized and hex-encoded; loading reverses these
 * steps.
 */
package com.dalvotix.songengine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.midenix.songengine.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The preferences hold two kinds of entry. Each host maps to its comma-joined cookie names, and
 * each host and cookie name, joined by "@", maps to the hex of its serialized OkHttpCookies.
 */
public class CookieStore {
    private final static String logTag = "CookieStore";

    private final SharedPreferences prefs;
    /**
     * The outer key is url.host() and the inner key is the cookie name, so within a host a new
     * cookie replaces one of the same name, whatever its domain or path.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookieMap;

    public CookieStore(Context context) {
        prefs = context.getSharedPreferences("Cookies_Prefs", Context.MODE_PRIVATE);
        cookieMap = new HashMap<>();

        Map<String, ?> prefsMap = prefs.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            // Entries of both kinds are walked here; the hex value of a host@name entry splits
            // into one piece whose host@name@piece key is absent, so that entry is skipped below.
            String[] cookieNames = TextUtils.split((String) entry.getValue(), ",");
            for (String name : cookieNames) {
                String encodedCookie = prefs.getString(entry.getKey() + "@" + name, null);
                if (encodedCookie != null) {
                    Cookie decodedCookie = decodeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        if (!cookieMap.containsKey(entry.getKey()))
                            cookieMap.put(entry.getKey(), new ConcurrentHashMap<String, Cookie>());
                        cookieMap.get(entry.getKey()).put(name, decodedCookie);
                    }
                }
            }
        }

    }

    public void saveCookie(HttpUrl url, Cookie cookie) {
        String name = cookie.name();
        LogUtils.debug(logTag,"add cookie is persistent "+cookie.persistent());
        LogUtils.debug(logTag,"add cookie url  is "+url.toString());
        LogUtils.debug(logTag,"add cookie name is "+cookie.name());
        if (!cookieMap.containsKey(url.host()))
            cookieMap.put(url.host(), new ConcurrentHashMap<String, Cookie>());
        ConcurrentHashMap<String, Cookie> cookies = cookieMap.get(url.host());
        if (cookies.containsKey(name)) {
            cookies.remove(name);
        }
        cookies.put(name, cookie);

        SharedPreferences.Editor prefsWriter = prefs.edit();
        // The name list is rebuilt from the key set on each save, so it names every cookie now
        // held for the host.
        prefsWriter.putString(url.host(), TextUtils.join(",", cookies.keySet()));
        prefsWriter.putString(url.host() + "@" + name, encodeCookie(new OkHttpCookies(cookie)));
        // apply updates the preferences in memory at once and writes the file in the background.
        prefsWriter.apply();
    }

    public List<Cookie> getCookies(HttpUrl url) {
        LogUtils.debug(logTag,"get cookie url host is "+url.toString());
        ArrayList<Cookie> ret = new ArrayList<>();
        // Matches the exact host only and copies every stored cookie, with no check of expiry,
        // path or the secure flag; an unknown host gives an empty list.
        if (cookieMap.containsKey(url.host())) {
            Collection<Cookie> cookies = cookieMap.get(url.host()).values();
            ret.addAll(cookies);
        }
        return ret;
    }

    protected String encodeCookie(OkHttpCookies cookie) {
        if (cookie == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            LogUtils.debugWithThrowable(logTag, "IOException in encodeCookie", e);
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    protected Cookie decodeCookie(String cookieString) {
        // A read failure or an unknown class is logged and gives null, which the constructor
        // leaves out of the map.
        byte[] bytes = hexToBytes(cookieString);
        ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(bytes);
        Cookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((OkHttpCookies) objectInputStream.readObject()).getCookie();
        } catch (IOException e) {
            LogUtils.debugWithThrowable(logTag, "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            LogUtils.debugWithThrowable(logTag, "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    protected String bytesToHex(byte[] bytes) {
        final int size = bytes.length;
        StringBuilder ret = new StringBuilder(size * 2);
        for (byte b : bytes) {
            // Masking turns the signed byte into 0 to 255, and values under 16 get a leading zero,
            // so 10 becomes 0A and -1 becomes FF.
            int v = b & 0xFF;
            if (v < 16) {
                ret.append('0');
            }
            ret.append(Integer.toHexString(v));
        }
        return ret.toString().toUpperCase(Locale.US);
    }

    protected byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of digits makes one byte, high digit first: "0A" gives 10, and "FF" gives
            // 255, stored as -1. An odd length throws at the last pair.
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return data;
    }
}
