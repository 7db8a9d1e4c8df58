/*
 * Reads the whole body once in the constructor. It then gathers the query pairs and, by
 * Content-Type, the url-encoded or multipart form fields into a list per name, and multipart parts
 * with a filename go to files instead. get prefers path values, which this class never fills, and
 * otherwise gives the first value sent. need and user turn a blank value or a missing signed-in
 * account into an ApiError. Each account call looks up the session cookie's value, the last one if
 * the cookie repeats, in the Store, and signIn and signOut set or clear that cookie.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the app's API as an endpoint reads it: the values of its path, query and form
 * (url-encoded or multipart), its JSON body, its uploaded files and the signed-in account of its
 * session cookie.
 */
final class ApiCall {

    /**
     * A file part of a multipart request.
     */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final HttpExchange exchange;
    final String method;
    final Map<String, String> path = new HashMap<>();
    private final Map<String, List<String>> values = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();
    final byte[] body;
    final String session;
    private final Store store;

    ApiCall(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        method = exchange.getRequestMethod();
        body = readAll(exchange.getRequestBody());
        addForm(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            addForm(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            addMultipart(type.substring(type.indexOf("boundary=") + 9));
        }
        String cookies = header("Cookie");
        String found = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(AppApi.SESSION_COOKIE + "=")) {
                    found = cookie.substring(AppApi.SESSION_COOKIE.length() + 1);
                }
            }
        }
        session = found;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * A value of the path, query or form, or null.
     */
    String get(String name) {
        if (path.containsKey(name)) {
            return path.get(name);
        }
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * A value that the endpoint can't do without: a missing or empty one refuses the call.
     */
    String need(String name) throws ApiError {
        String value = get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(AppApi.BAD_REQUEST, name + " is needed");
        }
        return value;
    }

    int getInt(String name, int otherwise) {
        String value = get(name);
        try {
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * Every value sent under the name, in order.
     */
    List<String> all(String name) {
        List<String> list = values.get(name);
        return list == null ? new ArrayList<String>() : list;
    }

    Map<String, String> firstValues() {
        Map<String, String> map = new HashMap<>();
        for (String name : values.keySet()) {
            map.put(name, get(name));
        }
        return map;
    }

    Part file(String name) {
        return files.get(name);
    }

    JsonElement json() {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    /**
     * The account signed in with this call's session, or null.
     */
    Store.Account account() {
        return store.accountOfSession(session);
    }

    /**
     * The signed-in account; without one the call is refused as the app expects.
     */
    Store.Account user() throws ApiError {
        Store.Account account = account();
        if (account == null) {
            throw new ApiError(AppApi.LOGIN_NEEDED, "please log in");
        }
        return account;
    }

    /**
     * Opens a session for the account: the cookie of this answer signs its later calls.
     */
    void signIn(Store.Account account) {
        exchange.getResponseHeaders().add("Set-Cookie",
                AppApi.SESSION_COOKIE + "=" + store.openSession(account) + "; Path=/; HttpOnly");
    }

    /**
     * Ends this call's session, here and in the client's cookies.
     */
    void signOut() {
        store.closeSession(session);
        exchange.getResponseHeaders().add("Set-Cookie",
                AppApi.SESSION_COOKIE + "=; Path=/; Max-Age=0; HttpOnly");
    }

    private void addForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            add(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private void add(String name, String value) {
        List<String> list = values.get(name);
        if (list == null) {
            list = new ArrayList<>();
            values.put(name, list);
        }
        list.add(value);
    }

    private void addMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                String type = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                files.put(name, new Part(fileName, type, data));
            } else if (name != null) {
                add(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
