/*
 * Supplies OkHttp interceptors around XOR-encoded bodies and a cache wipe. EncryptInterceptor
 * encodes JSON GET response bodies and tags them with an encrypt header. CacheInterceptor decodes
 * tagged live responses, and when offline or asked by a getCache header it rebuilds a response
 * from a header file and a body file in its directory. clearCache deletes a DiskLruCache in the
 * versioned .cache directory.
 */
package com.dalvotix.utils;

import android.content.Context;

import com.dalvotix.MainApplication;
import com.dalvotix.common.MideNixLocationManager;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.Md5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.internal.io.FileSystem;

import okio.GzipSource;
import okio.Okio;
import okio.Source;

public class HttpCacheUtil {

    /**
     * The cache is opened only so that delete can discard everything stored in that directory; an
     * IOException is printed and swallowed.
     */
    public static void clearCache() {
        final int appVersion = 201105;
        final int valueCount = 2;
        final long maxSize = 100 * 1024 * 1024; // 100 MB
        File cacheDir = FileHelper.getVersionedCacheDir(MainApplication.getInstance(), ".cache");
        DiskLruCache cache = DiskLruCache.create(FileSystem.SYSTEM, cacheDir, appVersion, valueCount, maxSize);
        try {
            cache.delete();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static class EncryptInterceptor implements Interceptor {
        public EncryptInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response oldResponse = chain.proceed(request);

            String method = request.method();
            if ("GET".equals(method)) {

                if ("application/json".equals(oldResponse.header("Content-Type"))) {
                    MediaType oldMediaType = oldResponse.body().contentType();
                    // bytes() consumes the original body, so a new body with the same media type
                    // replaces it, and the encrypt header is what CacheInterceptor checks before
                    // decoding.
                    byte[] encryptBytes = XorCodec.encrypt(oldResponse.body().bytes());

                    ResponseBody newResponseBody = ResponseBody.create(oldMediaType, encryptBytes);

                    return oldResponse.newBuilder().body(newResponseBody).addHeader("encrypt", "1").build();
                }
            }
            return oldResponse;
        }
    }

    public static class CacheInterceptor implements Interceptor {
        private final String cacheDir;
        private final Context context;

        public CacheInterceptor(Context context, String dir) {
            cacheDir = dir;
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtils.isNetworkConnected(this.context)) {
                Response response = getCachedResponse(request);
                if (response != null) {
                    return response;
                }
            }

            // A getCache header of "true" forces a cache-only answer and returns whatever
            // getCachedResponse gives, including null.
            if (request.header("getCache") != null && request.header("getCache").equals("true")) {
                return getCachedResponse(request);
            } else {
                Response originalResponse = chain.proceed(request);
                // The country code header is only taken from responses whose URL contains
                // common-info.
                if (originalResponse.header("X-RealCountryAbbr") != null && request.url().url().toString().contains("common-info")) {
                    MideNixLocationManager.getInstance().updateShortName(originalResponse.header("X-RealCountryAbbr"));
                }
                // encrypted GET response with content type application/json
                if ("GET".equals(originalResponse.request().method()) && "application/json".equals(originalResponse.header("Content-Type")) && originalResponse.header("encrypt", null) != null) {
                    // Decodes only responses carrying the encrypt header, under the same exact
                    // Content-Type match; the encrypt header stays on the returned response.
                    return originalResponse.newBuilder().body(ResponseBody.create(originalResponse.body().contentType(), XorCodec.decrypt(originalResponse.body().bytes()))).build();
                }

                return originalResponse;
            }
        }

        /**
         * Both files are named by the MD5 of the full URL: the .0 file holds the status line and
         * headers, the .1 file the body. Returns null for non-GET requests, a missing header file
         * or a body that fails to read or decode, but a missing body file throws
         * FileNotFoundException from Okio.source, outside the try.
         */
        private Response getCachedResponse(Request request) throws FileNotFoundException {
            if (!"get".equalsIgnoreCase(request.method()) || cacheDir == null) {
                return null;
            }

            String requestUrl = Md5Utils.md5(request.url().url().toString());
            File headerFile = new File(new File(cacheDir), requestUrl + ".0");
            Response.Builder builder = null;
            if (headerFile.exists()) {
                builder = new Response.Builder();
                builder.request(request);
                parseCacheHeaders(headerFile, builder);
                // The message is always OK, whatever the stored status line says.
                builder.message("OK");
            }
            if (builder != null) {
                Response response = builder.build();
                File file = new File(new File(cacheDir), requestUrl + ".1");

                // A gzip Content-Encoding among the stored headers makes the body unzipped before
                // it is decoded.
                Source source = !"gzip".equalsIgnoreCase(response.header("Content-Encoding")) ? Okio.source(file) : new GzipSource(Okio.source(file));
                RealResponseBody responseBody = new RealResponseBody(response.headers(), Okio.buffer(source));
                try {
                    // The body file is expected to hold XOR-encoded bytes, since it is always
                    // passed through decrypt.
                    byte[] bytes = XorCodec.decrypt(responseBody.bytes());
                    LogUtils.debug("bytes", new String(bytes));
                    response = response.newBuilder().body(ResponseBody.create(responseBody.contentType(), bytes)).build();
                    return response;
                } catch (Exception e) {
                    return null;

                }
            } else {
                return null;
            }
        }

        /**
         * Takes the code from the first line starting with HTTP/1.1: for "HTTP/1.1 200 OK" the
         * text after the first space is "200 OK" and its part before the next space is 200. The
         * line right after the status line is skipped, and each later line with a colon becomes a
         * header split at its first colon.
         */
        private void parseCacheHeaders(File cacheFile, Response.Builder builder) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
                int code = 0;
                boolean parseHeader = false;

                String line;
                while ((line = reader.readLine()) != null) {
                    if (parseHeader) {
                        int index = line.indexOf(":");
                        if (index > -1) {
                            builder.addHeader(line.substring(0, index), line.substring(index + 1).trim());
                        }
                    }

                    if (code != 0) {
                        parseHeader = true;
                    } else if (line.startsWith("HTTP/1.1")) {
                        String codeStr = line.substring(line.indexOf(" ")).trim();
                        String response_code = codeStr.substring(0, codeStr.indexOf(" ")).trim();
                        code = Integer.valueOf(response_code);
                        builder.protocol(Protocol.HTTP_1_1);
                        builder.code(code);
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
